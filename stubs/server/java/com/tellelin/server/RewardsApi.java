// Part of the stand-in loyalty server: the endpoints of one group of screens.
// The user's rewards, redeeming one (the congratulations screen), and the reward a winning
// scratch card gives.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import static com.tellelin.server.Store.bool;
import static com.tellelin.server.Store.str;

class RewardsApi {

    static final String NO_REWARDS = "You have no rewards yet. Fill a card to earn one.";

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("screens/my_rewards_screen.php", request -> myRewards(store, request));
        server.route("screens/congratulations_screen.php", request -> redeem(store, request));
        server.route("actions/scratch_card_game_win.php", request -> scratchWin(store, request));
    }

    // A reward the user can still redeem: not redeemed and not past its expiry date.
    static boolean open(JsonObject reward) {
        return !reward.has("redeemed_at") && !LocalDate.parse(str(reward, "expires_on")).isBefore(Store.today());
    }

    // The requested venue when the offer is served there, otherwise the fallback.
    private static String venueOf(Store store, JsonObject offer, String requested, String fallback) {
        for (JsonObject offerVenue : store.findAll("offer_venues", "offer_id", str(offer, "id"))) {
            if (str(offerVenue, "venue_id").equals(requested)) {
                return requested;
            }
        }
        return fallback;
    }

    // The label that validated the reward: a QR code, a beacon's "major-minor" or a tag's text of
    // the offer at the venue.
    private static boolean isLabelOf(Store store, JsonObject offer, String venueId, String label) {
        for (JsonObject offerVenue : store.findAll("offer_venues", "offer_id", str(offer, "id"))) {
            if (!str(offerVenue, "venue_id").equals(venueId)) {
                continue;
            }
            for (JsonElement code : offerVenue.getAsJsonArray("qr_codes")) {
                if (code.getAsString().equals(label)) {
                    return true;
                }
            }
            for (JsonElement beacon : offerVenue.getAsJsonArray("beacons")) {
                if ((str(beacon.getAsJsonObject(), "major") + "-" + str(beacon.getAsJsonObject(), "minor")).equals(label)) {
                    return true;
                }
            }
            for (JsonElement tag : offerVenue.getAsJsonArray("nfc_tags")) {
                if (str(tag.getAsJsonObject(), "tag_text").equals(label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The user's open rewards, oldest first. The list reads the expiry as MM/DD/YYYY
     * (reward_expiry_date_readable) and turns it into the user's date format itself.
     */
    static JsonObject myRewards(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "Do you want to redeem this reward?");
        reply.addProperty("no_rewards_yet_message", user == null ? Store.EXPIRED : NO_REWARDS);
        reply.addProperty("end_of_list_message", "No more rewards.");
        JsonArray rewards = new JsonArray();
        if (user != null) {
            for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
                if (!open(reward)) {
                    continue;
                }
                JsonObject venue = store.find("venues", "id", str(reward, "venue_id"));
                LocalDate expires = LocalDate.parse(str(reward, "expires_on"));
                JsonObject row = new JsonObject();
                row.addProperty("customer_reward_id", str(reward, "id"));
                row.addProperty("venue_id", str(reward, "venue_id"));
                row.addProperty("offer_id", str(reward, "offer_id"));
                row.addProperty("reward_name", str(reward, "name"));
                row.addProperty("venue_name", str(venue, "name"));
                row.addProperty("venue_suburb", str(venue, "suburb"));
                row.addProperty("venue_logo_url", str(venue, "logo_url"));
                row.addProperty("reward_logo_url", str(reward, "logo_url"));
                row.addProperty("reward_type", str(reward, "type"));
                row.addProperty("reward_expiry_date", expires.toString());
                row.addProperty("reward_expiry_date_readable", expires.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
                row.addProperty("is_require_validation_before_redeem", String.valueOf(bool(reward, "require_validation")));
                row.addProperty("stamp_type", str(reward, "stamp_type"));
                rewards.add(row);
            }
        }
        reply.add("rewards", rewards);
        return reply;
    }

    /**
     * Redeems the reward once: it must be the user's, open, and the venue one of its offer's
     * (any other venue id counts as the reward's own venue); one that needs validation, with a
     * label of the offer at that venue. The reply shows the venue and today's
     * date in the user's date format; an ERROR has no reward_details.
     */
    static JsonObject redeem(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        JsonObject reward = store.find("rewards", "id", str(request, "reward_id_to_redeem"));
        if (reward == null || !str(reward, "user_id").equals(str(user, "id"))) {
            return Store.reply("ERROR", "This reward is not yours.");
        }
        if (reward.has("redeemed_at")) {
            return Store.reply("ERROR", "This reward has already been redeemed.");
        }
        if (!open(reward)) {
            return Store.reply("ERROR", "This reward has expired.");
        }
        JsonObject offer = store.find("offers", "id", str(reward, "offer_id"));
        String venueId = venueOf(store, offer, str(request, "venue_id"), str(reward, "venue_id"));
        if (bool(reward, "require_validation") && !isLabelOf(store, offer, venueId, str(request, "stamp_label"))) {
            return Store.reply("ERROR", "Please validate this reward at the venue before you redeem it.");
        }
        JsonObject venue = store.find("venues", "id", venueId);
        reward.addProperty("redeemed_at", Store.today().toString());
        reward.addProperty("redeemed_venue_id", Integer.parseInt(venueId));
        reward.addProperty("redeem_lat", str(request, "latitude"));
        reward.addProperty("redeem_lng", str(request, "longitude"));
        reward.addProperty("redeem_stamp_label", str(request, "stamp_label"));

        String format = str(user, "date_format").equals("N-A") ? str(store.config(), "default_date_format") : str(user, "date_format");
        JsonObject details = new JsonObject();
        details.addProperty("offer_name", str(offer, "name"));
        details.addProperty("venue_address", str(venue, "address"));
        details.addProperty("venue_logo_url", str(venue, "logo_url"));
        details.addProperty("venue_name", str(venue, "name"));
        details.addProperty("time_at_venue", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        details.addProperty("date_at_venue", Store.today().format(DateTimeFormatter.ofPattern(format.replace("DD", "dd").replace("YYYY", "yyyy"))));
        details.addProperty("offer_type", str(offer, "type"));
        details.addProperty("deal_image1", str(offer, "deal_image1"));
        details.addProperty("deal_image2", str(offer, "deal_image2"));
        JsonObject reply = Store.reply("OK", "Show this screen to the staff to claim your " + str(reward, "name") + ".");
        reply.add("reward_details", details);
        return reply;
    }

    /**
     * A winning scratch card of the user's membership gives the offer's reward once; the card is
     * then played. A card that is not winning, or already played, gives ERROR without a reward.
     */
    static JsonObject scratchWin(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        JsonObject offer = store.find("offers", "id", str(request, "offer_id"));
        JsonObject member = offer == null ? null : store.membership(user, offer);
        JsonObject scratch = member != null && member.has("scratch") ? member.getAsJsonObject("scratch") : new JsonObject();
        if (!bool(offer, "scratch_enabled") || !bool(scratch, "participating") || !bool(scratch, "winning")) {
            return Store.reply("ERROR", "This scratch card is not a winning one.");
        }
        if (bool(scratch, "played")) {
            return Store.reply("ERROR", "This scratch card has already been played.");
        }
        String venueId = venueOf(store, offer, str(request, "venue_id"), str(member, "joined_venue_id"));
        scratch.addProperty("played", true);
        JsonObject reward = store.issueReward(user, offer, venueId, "scratch");
        JsonObject given = new JsonObject();
        given.addProperty("customerRewardId", str(reward, "id"));
        given.addProperty("cameFromVenueId", str(reward, "venue_id"));
        given.addProperty("is_require_validation_before_redeem", String.valueOf(bool(reward, "require_validation")));
        given.addProperty("stamp_type", str(reward, "stamp_type"));
        JsonObject reply = Store.reply("OK", "You won: " + str(reward, "name") + "!");
        reply.add("reward", given);
        return reply;
    }
}
