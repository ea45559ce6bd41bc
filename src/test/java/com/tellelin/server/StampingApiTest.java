/*
 * Checks how LoyaltyServer adds stamps and points: QR quick scans, beacon and tag sticker stamps,
 * prepaid cards and stamp mate touch patterns. load() makes a new Store and server before every
 * test and opens a session for user 2, and member reads user 2's membership of an offer back from
 * the store to see each call's effect. Beacon and tag calls go through request, which fills every
 * key that screen expects with N-A or zero where unused, and signs a fixed timestamp with
 * StampingApi.sha256.
 */
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stamping rules of the stand-in server, asked as the app asks them. */
public class StampingApiTest {
    Store store;
    LoyaltyServer server;
    JsonObject ben;
    String token;

    @Before
    public void load() throws Exception {
        store = Store.load();
        server = new LoyaltyServer(store);
        ben = store.find("users", "id", "2");
        token = store.newSession(ben);
    }

    @Test
    public void aCardGivesARewardEachTimeItFillsAndAPrepaidCardIsBoughtThenUsedUp() {
        JsonObject request = new JsonObject();
        request.addProperty("user_token", token);
        request.addProperty("qrcode", "HC-COFFEE-01");
        request.addProperty("number_of_stamps", "7");
        // Three rewards of offer 1 afterwards means one existed before the two new ones.
        JsonObject reply = server.call("screens/quick_scan_screen.php", request);
        assertTrue(reply.get("message").getAsString().contains("new reward"));
        // 3 + 7 stamps on a card of 5: two rewards and an empty card
        assertEquals(0, member("1").getAsJsonArray("card_stamps").size());
        assertEquals(3, store.findAll("rewards", "offer_id", "1").size());
        // the VIP card takes one stamp a scan
        request.addProperty("qrcode", "HC-VIP-06");
        server.call("screens/quick_scan_screen.php", request);
        assertEquals(1, member("6").getAsJsonArray("card_stamps").size());

        // The first single-stamp beacon on offer venue 4 buys the prepaid card, which then holds
        // only the PAID marker.
        assertEquals("OK", beacon("4", "100", "2", "1").get("status").getAsString());
        assertEquals("paid", member("4").get("prepay_state").getAsString());
        assertEquals("[\"PAID\"]", member("4").getAsJsonArray("card_stamps").toString());
        // Nine more stamps make 1 marker plus 9 items, which is 10 entries, and the card stays
        // paid.
        beacon("4", "100", "2", "9");
        assertEquals("paid", member("4").get("prepay_state").getAsString());
        // the marker and the card's 10 items
        assertEquals(10, member("4").getAsJsonArray("card_stamps").size());
        // One more stamp uses the card up: the state returns to not_paid, the card is emptied and
        // the message is N-A.
        assertEquals("N-A", beacon("4", "100", "2", "1").get("message").getAsString());
        assertEquals("not_paid", member("4").get("prepay_state").getAsString());
        assertEquals(0, member("4").getAsJsonArray("card_stamps").size());
    }

    @Test
    public void pointsGiveARewardForEachFullAmountAndNeedTheVenuesStampMate() {
        JsonObject request = new JsonObject();
        request.addProperty("user_token", token);
        // An empty points array holds no touches to match, so the stamp mate check fails.
        request.add("points", new JsonArray());
        request.addProperty("venue_id", "2");
        request.addProperty("offer_id", "2");
        request.addProperty("number_of_points", "120");
        assertEquals("ERROR", server.call("screens/stamp_mate_screen.php", request).get("status").getAsString());
        // another venue's Stamp Mate
        request.add("points", touches("7", 0, 1));
        assertEquals("ERROR", server.call("screens/stamp_mate_screen.php", request).get("status").getAsString());
        // The refused calls leave the 35 points the membership already had.
        assertEquals(35, member("2").get("points_collected").getAsInt());
        // this venue's, turned and three times the size, at another place on the screen
        request.add("points", touches("2", 2, 3));
        assertEquals("OK", server.call("screens/stamp_mate_screen.php", request).get("status").getAsString());
        // 35 + 120 = 155: three rewards of 50 points, 5 left
        assertEquals(5, member("2").get("points_collected").getAsInt());
        // Four rewards of offer 2 means one existed before the three new ones.
        assertEquals(4, store.findAll("rewards", "offer_id", "2").size());
    }

    @Test
    public void onlyTheVenuesOwnBeaconOrTagStampsAndTheRequestMustBeSigned() {
        // This major and minor pair is refused for offer venue 7.
        assertEquals("ERROR", beacon("7", "200", "4", "1").get("status").getAsString());
        // Tag TRAIL-MC with this serial is refused for offer venue 8, and the same request with
        // another serial is accepted below.
        JsonObject tag = request("8", "N-A", "N-A", "1");
        tag.addProperty("tag_sticker_text", "TRAIL-MC");
        tag.addProperty("tag_sticker_serial_number", "04C3D4E5F60718");
        assertEquals("ERROR", server.call("screens/beaconScreen_stampBeacon.php", tag).get("status").getAsString());
        // The token hashes "1" while the timestamp sent is 1700000000, so the signature check must
        // fail.
        JsonObject unsigned = request("7", "200", "1", "1");
        unsigned.addProperty("timestamp_token", StampingApi.sha256("1"));
        assertEquals("ERROR", server.call("screens/beaconScreen_stampBeacon.php", unsigned).get("status").getAsString());
        // no reward of offer 7 to validate
        assertEquals("ERROR", beacon("7", "200", "1", "0").get("status").getAsString());
        // None of the refused calls may write a stamp row.
        assertEquals(0, store.table("stamps").size());

        // With this serial the same tag request is accepted, and the reply names the venue and the
        // label it matched.
        tag.addProperty("tag_sticker_serial_number", "04D4E5F6071829");
        JsonObject reply = server.call("screens/beaconScreen_stampBeacon.php", tag);
        assertEquals("4", reply.get("venue_id").getAsString());
        assertEquals("TRAIL-MC", reply.get("stamp_label").getAsString());
    }

    // The offer venue's Stamp Mate pattern turned by the angle (radians), scaled and moved.
    private JsonArray touches(String offerVenue, double angle, double scale) {
        JsonArray pattern = store.find("offer_venues", "id", offerVenue).getAsJsonArray("stampmate_pattern");
        JsonArray points = new JsonArray();
        // The first ten numbers of the pattern are read as five x,y pairs. Each pair is rotated,
        // multiplied by scale and shifted to (300, 500), so the pair (1, 0) with angle 0 and scale
        // 3 becomes (303, 500). A pattern of fewer than ten numbers throws.
        for (int i = 0; i < 10; i += 2) {
            double x = pattern.get(i).getAsDouble();
            double y = pattern.get(i + 1).getAsDouble();
            points.add(300 + scale * (x * Math.cos(angle) - y * Math.sin(angle)));
            points.add(500 + scale * (x * Math.sin(angle) + y * Math.cos(angle)));
        }
        return points;
    }

    private JsonObject beacon(String offerVenue, String major, String minor, String stamps) {
        return server.call("screens/beaconScreen_stampBeacon.php", request(offerVenue, major, minor, stamps));
    }

    /**
     * The timestamp_token is the hash of the timestamp sent, which is the pairing the unsigned
     * test breaks. Tag tests overwrite the two tag fields, and beacon tests keep them as N-A.
     */
    private JsonObject request(String offerVenue, String major, String minor, String stamps) {
        JsonObject request = new JsonObject();
        request.addProperty("user_token", token);
        request.addProperty("offer_venue", offerVenue);
        request.addProperty("major", major);
        request.addProperty("minor", minor);
        request.addProperty("number_of_points", "0");
        request.addProperty("number_of_stamps", stamps);
        request.addProperty("timestamp", "1700000000");
        request.addProperty("timestamp_token", StampingApi.sha256("1700000000"));
        request.addProperty("tag_sticker_text", "N-A");
        request.addProperty("tag_sticker_serial_number", "N-A");
        return request;
    }

    /**
     * Looks up the offer row by id and returns user 2's membership of it.
     */
    private JsonObject member(String offerId) {
        return store.membership(ben, store.find("offers", "id", offerId));
    }
}
