/*
 * Checks the settings flows of LoyaltyServer: posting settings and then reading the settings
 * screen, changing the email, and deactivating an account. setUp makes a new Store and server
 * before every test, keeps user 2's stored row in ben and opens a session for it, so the
 * assertions can read that row directly after each call. settings posts a full settings request
 * and then sends the same object to the settings screen, so each reply shows the state just
 * written.
 */
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The stand-in server's settings rules, called without HTTP. */
public class SettingsApiTest {
    private Store store;
    private LoyaltyServer server;
    private JsonObject ben;
    private String token;

    @Before
    public void setUp() throws Exception {
        store = Store.load();
        server = new LoyaltyServer(store);
        ben = store.find("users", "id", "2");
        token = store.newSession(ben);
    }

    /**
     * Every settings key starts as N-A, which the server is expected to treat as no change. The
     * given pairs then overwrite those keys, because addProperty replaces an existing member.
     */
    private JsonObject settings(String... pairs) {
        JsonObject request = new JsonObject();
        request.addProperty("white_label_name", "Stamp Me");
        request.addProperty("user_token", token);
        for (String key : new String[] {"gender", "birthdate", "country", "phone", "postcode", "date_format", "distance", "around_me_distance"}) {
            request.addProperty(key, "N-A");
        }
        for (int i = 0; i < pairs.length; i += 2) {
            request.addProperty(pairs[i], pairs[i + 1]);
        }
        server.call("actions/post_settings_manager.php", request);
        return server.call("screens/settings_screen.php", request);
    }

    /**
     * Each settings row is a JSON array held as a string, and this returns its second element: the
     * text ["a","3"] gives 3. A row that is not an array throws.
     */
    private static String detail(JsonObject reply, String section, String row) {
        JsonArray pair = JsonParser.parseString(reply.getAsJsonObject(section).get(row).getAsString()).getAsJsonArray();
        return pair.get(1).getAsString();
    }

    @Test
    public void birthdateIsShownInTheUsersDateFormat() {
        // User 2's stored format shows the month first without leading zeros; DD/MM/YYYY swaps day
        // and month.
        assertEquals("4/12/1990", detail(settings(), "your_details", "birth_date"));
        assertEquals("12/4/1990", detail(settings("date_format", "DD/MM/YYYY"), "your_details", "birth_date"));
        // A birthdate given without zero padding is stored as zero-padded ISO text, while it is
        // shown in the chosen format.
        JsonObject reply = settings("date_format", "YYYY/MM/DD", "birthdate", "1985-1-31");
        assertEquals("1985/1/31", detail(reply, "your_details", "birth_date"));
        assertEquals("1985-01-31", ben.get("birth_date").getAsString());
    }

    @Test
    public void notApplicableEmptyOrUnknownValuesLeaveSettingsUnchanged() {
        String before = ben.toString();
        // Empty strings, the unknown unit Leagues, an around-me distance of 7, the format DD-MM
        // and an impossible month 13 must all change nothing. The row is compared as its whole
        // JSON text.
        settings("gender", "", "birthdate", "", "postcode", "", "distance", "Leagues", "around_me_distance", "7", "date_format", "DD-MM");
        settings("birthdate", "1990-13-40");
        assertEquals(before, ben.toString());
        // The valid postcode and gender are written, while phone, still sent as N-A, leaves the
        // stored mobile as it was.
        settings("postcode", "2010", "gender", "Female");
        assertEquals("2010", ben.get("postcode").getAsString());
        assertEquals("0298765432", ben.get("mobile").getAsString());
        assertEquals("Female", ben.get("gender").getAsString());
    }

    @Test
    public void usageCountsTheUsersStampsAndRedeemedRewards() {
        // total_stamps is expected to add up the count field rather than count rows, so this one
        // row gives 3.
        JsonObject stamp = new JsonObject();
        stamp.addProperty("user_id", 2);
        stamp.addProperty("count", 3);
        stamp.addProperty("at", "2026-03-05 10:15:00");
        store.insert("stamps", stamp);
        // find returns one reward row of user 2, and marking it redeemed gives one redeem.
        // last_stamp shows only the date part of the stamp's time.
        store.find("rewards", "user_id", "2").addProperty("redeemed_at", "2026-03-06");
        JsonObject reply = settings();
        assertEquals("3", detail(reply, "your_usage", "total_stamps"));
        assertEquals("1", detail(reply, "your_usage", "total_redeems"));
        assertEquals("3/5/2026", detail(reply, "your_usage", "last_stamp"));
    }

    @Test
    public void takenEmailIsRefusedAndTheOldOneReturned() {
        // The email differs from an existing user's only in letter case, so the clash check is
        // expected to ignore case, and the reply returns user 2's current email.
        JsonObject request = new JsonObject();
        request.addProperty("white_label_name", "Stamp Me");
        request.addProperty("user_token", token);
        request.addProperty("email", "ANNA@example.com");
        JsonObject reply = server.call("screens/email_settings_screen.php", request);
        assertEquals("ERROR", reply.get("status").getAsString());
        assertEquals("ben@example.com", reply.get("email").getAsString());
    }

    @Test
    public void deactivatedAccountCannotSignInAndItsSessionsEnd() {
        JsonObject request = new JsonObject();
        request.addProperty("white_label_name", "Stamp Me");
        request.addProperty("user_token", token);
        // Deactivation must delete the session row for this token. Afterwards bootstrap, sign-in
        // and the settings screen are all refused.
        assertEquals("OK", server.call("actions/deactivate_account.php", request).get("status").getAsString());
        assertNull(store.find("sessions", "token", token));
        assertEquals("ERROR", server.call("screens/bootstrap_screen.php", request).get("status").getAsString());

        // Sign-in sends the white label under app_white_label and uses the stored row's own
        // password, so only the deactivation can explain the refusal.
        JsonObject signIn = new JsonObject();
        signIn.addProperty("app_white_label", "Stamp Me");
        signIn.addProperty("email", "ben@example.com");
        signIn.addProperty("password", ben.get("password").getAsString());
        assertEquals("ERROR", server.call("screens/signin_screen.php", signIn).get("status").getAsString());
        assertEquals("ERROR", server.call("screens/settings_screen.php", request).get("status").getAsString());
    }
}
