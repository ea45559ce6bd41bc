/*
 * Drives the offer card screen of LoyaltyServer together with the actions that change what the
 * card shows: quick scans, joining a deal and answering the birthday club. request builds the
 * shared body with an offer, a venue and N-A coordinates. token opens a new session for a user id,
 * and card returns only the offer_details object of the card screen's reply. Each test changes
 * state with one call and then reads the card again to check the effect.
 */
package com.tellelin.server;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static com.tellelin.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the offer card rests on, called as the app calls the stand-in server. */
public class OfferCardApiTest {

    private Store store;
    private LoyaltyServer server;

    @Before
    public void load() throws Exception {
        store = Store.load();
        server = new LoyaltyServer(store);
    }

    /**
     * newSession is called each time, so one user can hold several tokens within a test.
     */
    private String token(String userId) {
        return store.newSession(store.find("users", "id", userId));
    }

    private static JsonObject request(String token, int offerId, int venueId) {
        JsonObject request = new JsonObject();
        request.addProperty("white_label_name", "Stamp Me");
        request.addProperty("user_token", token);
        request.addProperty("offer_id", offerId);
        request.addProperty("venue_id", venueId);
        request.addProperty("latitude", "N-A");
        request.addProperty("longitude", "N-A");
        return request;
    }

    /**
     * Gives null when the reply has no offer_details key, since Gson's getAsJsonObject returns
     * null for a missing member.
     */
    private JsonObject card(String token, int offerId, int venueId) {
        return server.call("screens/offer_card_screen.php", request(token, offerId, venueId)).getAsJsonObject("offer_details");
    }

    @Test
    public void fullCardGivesARewardAndStartsAnEmptyCard() {
        String ben = token("2");
        // User 2 starts with 3 stamps on the 5-stamp card of offer 1. The first one-stamp scan
        // makes 4 and leaves the reward count at the fixture's 1; the same scan again makes 5,
        // which fills the card, adds a second reward and empties offer_stamped.
        JsonObject scan = request(ben, 1, 1);
        scan.addProperty("qrcode", "HC-COFFEE-01");
        scan.addProperty("number_of_stamps", "1");
        server.call("screens/quick_scan_screen.php", scan);
        assertEquals("1", str(card(ben, 1, 1), "number_of_rewards"));
        JsonObject reply = server.call("screens/quick_scan_screen.php", scan);
        JsonObject full = card(ben, 1, 1);
        assertEquals("[]", str(full, "offer_stamped"));
        assertEquals("Collect 5 stamps for a free coffee.", str(full, "offer_long_description"));
        assertEquals("2", str(full, "number_of_rewards"));
        assertEquals("OK", str(reply, "status"));
    }

    @Test
    public void dealClaimsRunOut() {
        String anna = token("1");
        String ben = token("2");
        // Before any claim, user 1 sees the claim button on deal offer 5 at venue 2. The joins by
        // user 1 and user 2 then use up the deal's claims.
        assertEquals("true", str(card(anna, 5, 2), "show_claim_button_for_deals"));
        JsonObject claimed = server.call("actions/join_an_offer.php", request(anna, 5, 2));
        assertEquals(1, claimed.getAsJsonArray("rewards_given").size());
        server.call("actions/join_an_offer.php", request(ben, 5, 2));

        // The third user is a deep copy of user 1's row, so the stored row stays untouched. Its id
        // is removed and its email changed before insert.
        JsonObject third = store.find("users", "id", "1").deepCopy();
        third.remove("id");
        third.addProperty("email", "carl@example.com");
        String carl = store.newSession(store.insert("users", third));
        assertEquals("false", str(card(carl, 5, 2), "show_claim_button_for_deals"));
        // The late join is refused, gives no rewards and leaves the third user not joined.
        JsonObject late = server.call("actions/join_an_offer.php", request(carl, 5, 2));
        assertEquals("ERROR", str(late, "status"));
        assertEquals(0, late.getAsJsonArray("rewards_given").size());
        assertEquals("false", str(card(carl, 5, 2), "is_customer_joined_this_offer"));
    }

    @Test
    public void birthdayClubIsAskedUntilAnsweredAndYesNeedsADate() {
        String ben = token("2");
        assertEquals("true", str(card(ben, 1, 1), "is_ask_for_birthday_club"));
        // A yes answer with birthdate N-A is refused, and the question keeps being asked.
        JsonObject yes = request(ben, 1, 1);
        yes.addProperty("birthdate", "N-A");
        yes.addProperty("is_participating", true);
        assertEquals("ERROR", str(server.call("actions/update_customer_birthday_club.php", yes), "status"));
        assertEquals("true", str(card(ben, 1, 1), "is_ask_for_birthday_club"));
        // The same request with a no answer is accepted. It stops the question and keeps the
        // birthday already stored for user 2.
        yes.addProperty("is_participating", false);
        server.call("actions/update_customer_birthday_club.php", yes);
        JsonObject card = card(ben, 1, 1);
        assertEquals("false", str(card, "is_ask_for_birthday_club"));
        assertEquals("1990-04-12", str(card, "customer_birthday"));
    }

    @Test
    public void unknownTokenGetsNoCard() {
        // A token that no session matches gives ERROR and no offer_details key at all.
        JsonObject reply = server.call("screens/offer_card_screen.php", request("0123456789abcdef", 1, 1));
        assertEquals("ERROR", str(reply, "status"));
        assertNull(reply.get("offer_details"));
    }
}
