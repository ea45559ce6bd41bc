/*
 * Checks the rewards flows of LoyaltyServer: the my-rewards list, redeeming on the congratulations
 * screen and winning a scratch card. load() runs before every test; it loads a new Store, wraps it
 * in a server and opens a session for user 2, who owns the fixture rewards 1 and 2. Requests are
 * built by call from alternating keys and values. The tests read both the replies and the reward
 * rows in the store to see what each call changed.
 */
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static com.tellelin.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rewards rules of the stand-in server, called as the app calls them. */
public class RewardsApiTest {

    private Store store;
    private LoyaltyServer server;
    private String mBen;

    @Before
    public void load() throws Exception {
        store = Store.load();
        server = new LoyaltyServer(store);
        mBen = store.newSession(store.find("users", "id", "2"));
    }

    // The request as the app sends it: the keys in order, ids of the redeem call as numbers.
    private JsonObject call(String path, Object... keysAndValues) {
        JsonObject request = new JsonObject();
        request.addProperty("white_label_name", "Stamp Me");
        // Any value that is not a Number is cast to String, so another type throws
        // ClassCastException, and an odd count of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Number) {
                request.addProperty((String) keysAndValues[i], (Number) keysAndValues[i + 1]);
            } else {
                request.addProperty((String) keysAndValues[i], (String) keysAndValues[i + 1]);
            }
        }
        return server.call(path, request);
    }

    private JsonObject myRewards(String token) {
        return call("screens/my_rewards_screen.php", "user_token", token, "longitude", "N-A", "latitude", "N-A");
    }

    /**
     * Uses the label HC-COFFEE-01, which the validation test shows is accepted for reward 1 at
     * venue 1.
     */
    private JsonObject redeem(String token, int rewardId, int venueId) {
        return redeem(token, rewardId, venueId, "HC-COFFEE-01");
    }

    private JsonObject redeem(String token, int rewardId, int venueId, String stampLabel) {
        return call("screens/congratulations_screen.php", "user_token", token, "reward_id_to_redeem", rewardId,
                "latitude", "N-A", "longitude", "N-A", "venue_id", venueId, "stamp_label", stampLabel);
    }

    /**
     * The ids go as strings here, unlike the numbers redeem sends.
     */
    private JsonObject scratchWin(String token, String offerId, String venueId) {
        return call("actions/scratch_card_game_win.php", "user_token", token, "offer_id", offerId, "venue_id", venueId);
    }

    @Test
    public void theListGivesOpenRewardsWithTheirExpiryAsMonthDayYear() {
        // Expiring reward 2 yesterday leaves reward 1 as the only open reward. Its expiry is
        // expected as month/day/year with slashes.
        store.find("rewards", "id", "2").addProperty("expires_on", Store.today().minusDays(1).toString());
        JsonArray rewards = myRewards(mBen).getAsJsonArray("rewards");
        assertEquals(1, rewards.size());
        JsonObject coffee = rewards.get(0).getAsJsonObject();
        assertEquals("1", str(coffee, "customer_reward_id"));
        assertEquals("06/30/2027", str(coffee, "reward_expiry_date_readable"));
        assertEquals("true", str(coffee, "is_require_validation_before_redeem"));
        assertEquals("QR Code", str(coffee, "stamp_type"));

        // Redeeming reward 1 empties the list, and an unknown token still gets an empty rewards
        // array alongside ERROR.
        redeem(mBen, 1, 1);
        assertEquals(0, myRewards(mBen).getAsJsonArray("rewards").size());
        JsonObject unknown = myRewards("0123");
        assertEquals("ERROR", str(unknown, "status"));
        assertEquals(0, unknown.getAsJsonArray("rewards").size());
    }

    @Test
    public void aRewardIsRedeemedOnceAndOnlyByItsOwner() {
        String anna = store.newSession(store.find("users", "id", "1"));
        // Reward 2 belongs to user 2, so user 1's attempt is refused and no redeemed_at is
        // written.
        assertEquals("ERROR", str(redeem(anna, 2, 2), "status"));
        assertFalse(store.find("rewards", "id", "2").has("redeemed_at"));

        JsonObject first = redeem(mBen, 2, 2);
        assertEquals("OK", str(first, "status"));
        assertEquals("Park Bakery", str(first.getAsJsonObject("reward_details"), "venue_name"));
        assertEquals("Points", str(first.getAsJsonObject("reward_details"), "offer_type"));
        // A second redeem of the same reward is refused and carries no reward_details.
        JsonObject second = redeem(mBen, 2, 2);
        assertEquals("ERROR", str(second, "status"));
        assertFalse(second.has("reward_details"));
    }

    @Test
    public void aRedeemAtAVenueOutsideTheOfferCountsAtTheRewardsOwnVenue() {
        // Redeeming reward 1 at venue 3 is expected to record venue 1 as the redeem venue and to
        // keep the stamp label as sent.
        redeem(mBen, 1, 3);
        JsonObject reward = store.find("rewards", "id", "1");
        assertEquals("1", str(reward, "redeemed_venue_id"));
        assertEquals("HC-COFFEE-01", str(reward, "redeem_stamp_label"));
    }

    @Test
    public void aRewardThatNeedsValidationTakesALabelOfItsOfferAtTheVenue() {
        // HC-VIP-06 is the QR label that stamps offer 6 in the stamping tests, not a label of
        // reward 1's offer, so it is refused.
        JsonObject coffee = redeem(mBen, 1, 1, "HC-VIP-06");
        assertEquals("ERROR", str(coffee, "status"));
        assertFalse(coffee.has("reward_details"));
        // The card_full reward of offer 7 gets require_validation set directly on its row. The
        // labels 200-1 and TRAIL-HC are then refused, while TRAIL-MC, the tag that the stamping
        // tests match to venue 4, is accepted.
        JsonObject trail = store.issueReward(store.find("users", "id", "2"), store.find("offers", "id", "7"), "4", "card_full");
        trail.addProperty("require_validation", true);
        int trailId = trail.get("id").getAsInt();
        assertEquals("ERROR", str(redeem(mBen, trailId, 4, "200-1"), "status"));
        assertEquals("ERROR", str(redeem(mBen, trailId, 4, "TRAIL-HC"), "status"));
        // The refused attempts must leave the reward unredeemed.
        assertFalse(trail.has("redeemed_at"));
        assertEquals("OK", str(redeem(mBen, trailId, 4, "TRAIL-MC"), "status"));
        // Reward 1 still redeems with its own label after another reward's failures.
        assertEquals("OK", str(redeem(mBen, 1, 1, "HC-COFFEE-01"), "status"));
    }

    @Test
    public void aWinningScratchCardGivesItsRewardOnce() {
        // The new reward row is found through the customerRewardId of the reply, and its origin
        // must be scratch.
        JsonObject win = scratchWin(mBen, "1", "1");
        assertEquals("OK", str(win, "status"));
        JsonObject reward = store.find("rewards", "id", str(win.getAsJsonObject("reward"), "customerRewardId"));
        assertEquals("scratch", str(reward, "origin"));
        assertEquals("1", str(win.getAsJsonObject("reward"), "cameFromVenueId"));
        assertEquals("true", str(win.getAsJsonObject("reward"), "is_require_validation_before_redeem"));

        // A second win of the same card is refused with no reward. User 2 then holds exactly three
        // rewards: fixture rewards 1 and 2 plus the scratch one.
        JsonObject again = scratchWin(mBen, "1", "1");
        assertEquals("ERROR", str(again, "status"));
        assertFalse(again.has("reward"));
        assertEquals(3, store.findAll("rewards", "user_id", "2").size());
    }

    @Test
    public void aCardThatIsNotWinningGivesNoReward() {
        // Offer 2 at venue 2 gives no win for user 2. Offer 1's membership then has
        // scratch.winning set false directly, so its win is refused too, and no scratch reward
        // exists at all.
        assertEquals("ERROR", str(scratchWin(mBen, "2", "2"), "status"));
        store.membership(store.find("users", "id", "2"), store.find("offers", "id", "1"))
                .getAsJsonObject("scratch").addProperty("winning", false);
        JsonObject lost = scratchWin(mBen, "1", "1");
        assertEquals("ERROR", str(lost, "status"));
        assertFalse(lost.has("reward"));
        assertTrue(store.findAll("rewards", "origin", "scratch").isEmpty());
    }
}
