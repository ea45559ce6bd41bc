/*
 * Exercises the discovery screens of LoyaltyServer (around me, my offers, home, deals and multiple
 * offers) by building request objects and reading the arrays in the replies. load() runs before
 * every test and builds a new Store and a server over it. The tests then edit that store's user,
 * offer, reward and config rows directly before calling, so each call sees the changed data. call
 * signs each request with a new session for the given user id, and column flattens a reply array
 * into one string, so a whole list, its order and its end marker are checked in one assertion.
 */
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static com.tellelin.server.Store.str;
import static org.junit.Assert.assertEquals;

public class DiscoveryApiTest {
    private Store store;
    private LoyaltyServer server;

    @Before
    public void load() throws Exception {
        store = Store.load();
        server = new LoyaltyServer(store);
    }

    /**
     * A null userId sends the fixed token "0123", which the last test expects the server to
     * reject; any other id opens a new session for the user row with that id. keyValues are read
     * in pairs, key then value, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private JsonObject call(String path, String userId, String... keyValues) {
        JsonObject request = new JsonObject();
        request.addProperty("white_label_name", "Stamp Me");
        request.addProperty("user_token", userId == null ? "0123" : store.newSession(store.find("users", "id", userId)));
        for (int i = 0; i < keyValues.length; i += 2) {
            request.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return server.call(path, request);
    }

    /** The rows' values of one key, "|" for an end_of_list entry. */
    private static String column(JsonArray rows, String key) {
        // For the rows {venue_name: A}, {venue_name: B}, {end_of_list: ...} this gives "A;B;|". A
        // row that has end_of_list adds only "|", whatever other keys it holds.
        StringBuilder values = new StringBuilder();
        for (JsonElement row : rows) {
            values.append(row.getAsJsonObject().has("end_of_list") ? "|" : str(row.getAsJsonObject(), key) + ";");
        }
        return values.toString();
    }

    @Test
    public void aroundMeKeepsVenuesWithinTheUsersDistanceInTheUsersUnitNearestFirst() {
        // The search radius is set on the stored user row itself before the call, and the reply is
        // expected to list two venues, nearest first, and then the end marker.
        JsonObject anna = store.find("users", "id", "1");
        anna.addProperty("around_me_distance", "5");
        JsonObject reply = call("screens/around_me_screen.php", "1", "longitude", "151.2100", "latitude", "-33.8610", "load_page", "1");
        assertEquals("Harbour Coffee;Park Bakery;|", column(reply.getAsJsonArray("venues"), "venue_name"));
        assertEquals("[1,6,7]", str(reply.getAsJsonArray("venues").get(0).getAsJsonObject(), "venue_offers_ids"));

        // The radius value stays 5 but is now read in miles, so a third venue at 4.4 mi falls
        // inside it. Distances are expected with one decimal and the suffix mi.
        anna.addProperty("distance_unit", "Miles");
        reply = call("screens/around_me_screen.php", "1", "longitude", "151.2100", "latitude", "-33.8610", "load_page", "1");
        assertEquals("0.0 mi;1.8 mi;4.4 mi;|", column(reply.getAsJsonArray("venues"), "venue_distance"));
    }

    @Test
    public void myOffersComeAPageAtATimeAndTheLastPageEndsTheList() {
        // A page size of 1 in the store config puts one offer on each page.
        store.config().addProperty("page_size", 1);
        JsonObject deal = new JsonObject();
        deal.addProperty("user_id", 2);
        deal.addProperty("offer_id", 5);
        deal.addProperty("joined_venue_id", 2);
        store.insert("memberships", deal);
        // Expected offer_id column for each page: the end marker comes on the page that holds the
        // last offer, and a page past the end holds only the marker.
        String[] pages = {"1;", "2;|", "|"};
        for (int page = 1; page <= 3; page++) {
            JsonObject reply = call("screens/my_offers_screen.php", "2", "longitude", "N-A", "latitude", "N-A", "load_page", String.valueOf(page));
            // offers_per_page is expected to echo the page_size config as text.
            assertEquals("1", str(reply, "offers_per_page"));
            assertEquals(pages[page - 1], column(reply.getAsJsonArray("offers"), "offer_id"));
        }
    }

    @Test
    public void homeCountsTheRewardsNeitherRedeemedNorExpired() {
        // One reward is marked redeemed and a new card_full reward of offer 6 is backdated to
        // expire yesterday; neither may be counted, so one open reward remains.
        store.find("rewards", "id", "1").addProperty("redeemed_at", "2026-03-01");
        JsonObject expired = store.issueReward(store.find("users", "id", "2"), store.find("offers", "id", "6"), "1", "card_full");
        expired.addProperty("expires_on", Store.today().minusDays(1).toString());
        JsonObject reply = call("screens/home_screen.php", "2");
        assertEquals("1", str(reply, "number_of_rewards"));
        assertEquals("2", str(reply, "number_of_offers"));
    }

    @Test
    public void dealsCountTheUsersClaimsAndLeaveOutExpiredDeals() {
        // After this deal reward of offer 5 is issued, the one listed deal is expected to show
        // user_claimed 1 and total_claims 2.
        store.issueReward(store.find("users", "id", "2"), store.find("offers", "id", "5"), "2", "deal");
        JsonObject reply = call("actions/retrieve_deals.php", "2", "longitude", "151.2260", "latitude", "-33.8840");
        assertEquals("1;", column(reply.getAsJsonArray("deals"), "user_claimed"));
        assertEquals("2;", column(reply.getAsJsonArray("deals"), "total_claims"));

        // An expiry_date of yesterday must drop the deal from the list entirely, leaving an empty
        // array rather than a marked entry.
        store.find("offers", "id", "5").addProperty("expiry_date", Store.today().minusDays(1).toString());
        reply = call("actions/retrieve_deals.php", "2", "longitude", "151.2260", "latitude", "-33.8840");
        assertEquals(0, reply.getAsJsonArray("deals").size());
    }

    @Test
    public void anUnknownSessionOrVenueIsAnErrorThatStillSendsEveryKey() {
        // With the rejected token the home reply still carries every key, and N-A stands in the
        // count it cannot give.
        JsonObject home = call("screens/home_screen.php", null);
        assertEquals("ERROR", str(home, "status"));
        assertEquals("N-A", str(home, "number_of_offers"));
        // An unknown venue id gives ERROR with the offers array present and empty.
        JsonObject venue = call("screens/multiple_offers_screen.php", "1", "venue_id", "99");
        assertEquals("ERROR", str(venue, "status"));
        assertEquals(0, venue.getAsJsonArray("offers").size());
        // Even for a rejected session the my-offers reply gives 10 per page and a list that holds
        // only the end marker.
        JsonObject myOffers = call("screens/my_offers_screen.php", null, "longitude", "N-A", "latitude", "N-A", "load_page", "1");
        assertEquals("10", str(myOffers, "offers_per_page"));
        assertEquals("|", column(myOffers.getAsJsonArray("offers"), "offer_id"));
    }
}
