// Part of the stand-in loyalty server: the endpoints of one group of screens.
// The offer card (computed from the user's membership of the offer), joining an offer, the
// beacons and NFC tags of an offer's venue, and the birthday club.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

import static com.tellelin.server.Store.bool;
import static com.tellelin.server.Store.str;

class OfferCardApi {

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("screens/offer_card_screen.php", request -> offerCard(server, request));
        server.route("actions/join_an_offer.php", request -> join(store, request));
        server.route("screens/beaconScreen_getBeaconData.php", request -> beaconData(store, request));
        server.route("actions/update_customer_birthday_club.php", request -> birthdayClub(store, request));
    }

    /**
     * The card of one offer at one venue. An unknown token or offer gives ERROR without
     * offer_details. The stamps, points, check-ins and prepaid state are the membership's; a user
     * who has not joined sees an empty card.
     */
    static JsonObject offerCard(LoyaltyServer server, JsonObject request) {
        Store store = server.store();
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        JsonObject offer = store.find("offers", "id", str(request, "offer_id"));
        if (offer == null) {
            return Store.reply("ERROR", "This offer is no longer available.");
        }
        JsonObject offerVenue = offerVenue(store, offer, str(request, "venue_id"));
        JsonObject venue = store.find("venues", "id", str(offerVenue, "venue_id"));
        JsonObject member = store.membership(user, offer);

        JsonObject card = new JsonObject();
        card.addProperty("offer_max_stamps", str(offer, "max_stamps"));
        card.addProperty("offer_more_details", server.baseUrl() + str(offer, "more_details_url"));
        card.addProperty("offer_name", str(offer, "name"));
        card.addProperty("offer_stamped", member == null ? "[]" : member.getAsJsonArray("card_stamps").toString());
        card.addProperty("venue_address", str(venue, "address"));
        card.addProperty("venue_latitude", str(venue, "lat"));
        card.addProperty("venue_longitude", str(venue, "lng"));
        card.addProperty("venue_logo_url", str(venue, "logo_url"));
        card.addProperty("distance_to_venue", String.valueOf(Math.round(DiscoveryApi.km(request, venue) * 100) / 100.0));
        card.addProperty("venue_name", str(venue, "name"));
        card.addProperty("offer_long_description", str(offer, "long_description"));
        card.addProperty("offer_long_description_normal_letters", str(offer, "long_description_plain"));
        card.addProperty("offer_terms", str(offer, "terms"));
        card.addProperty("is_customer_joined_this_offer", String.valueOf(member != null));
        card.addProperty("number_of_rewards", String.valueOf(openRewards(store, user, offer)));
        card.addProperty("offer_id", str(offer, "id"));
        card.addProperty("venue_id", str(venue, "id"));
        card.addProperty("stamp_type", str(offer, "stamp_type"));
        card.addProperty("offer_type", str(offer, "type"));
        card.addProperty("offer_points_collected", member == null ? "0" : str(member, "points_collected"));
        card.addProperty("offer_currency", str(offer, "currency"));
        card.addProperty("offer_points_to_dollars_ratio", str(offer, "points_to_dollars_ratio"));
        card.addProperty("offer_has_beacon_option", bool(offer, "has_beacon_option") ? "YES" : "NO");
        card.addProperty("allow_multiple_stamps", String.valueOf(bool(offer, "allow_multiple_stamps")));
        JsonObject scratch = member != null && member.has("scratch") ? member.getAsJsonObject("scratch") : new JsonObject();
        boolean playing = bool(offer, "scratch_enabled") && bool(scratch, "participating") && !bool(scratch, "played");
        card.addProperty("is_participating_in_scratch_card_game", String.valueOf(playing));
        card.addProperty("is_winning_in_scratch_card_game", String.valueOf(playing && bool(scratch, "winning")));
        for (String image : new String[] {"win", "lost", "reward", "background", "scratch"}) {
            String field = "scratch_card_game_" + image + "_image";
            card.addProperty(field, image(offer, field));
        }
        card.addProperty("deal_image1", image(offer, "deal_image1"));
        card.addProperty("deal_image2", image(offer, "deal_image2"));
        card.addProperty("show_claim_button_for_deals", String.valueOf(bool(offer, "show_claim_button") && dealClaimsLeft(store, offer) > 0));
        card.addProperty("all_time_check_ins", member == null ? "0" : str(member, "all_time_check_ins"));
        card.addProperty("pre_pay_card_state", member == null ? "not_paid" : str(member, "prepay_state"));
        // Asked once a member has joined, until the member answers yes or no.
        card.addProperty("is_ask_for_birthday_club", String.valueOf(member != null && bool(offer, "ask_birthday_club")
                && !bool(member, "birthday_club_answered")));
        card.addProperty("customer_birthday", str(user, "birth_date"));
        card.addProperty("nfc_tags_list", offerVenue.getAsJsonArray("nfc_tags").toString());
        card.addProperty("is_shared_offer", String.valueOf(bool(offer, "is_shared")));
        card.addProperty("is_require_validation_before_redeem", String.valueOf(bool(offer, "require_validation_before_redeem")));
        JsonArray venues = new JsonArray();
        for (JsonObject other : store.findAll("offer_venues", "offer_id", str(offer, "id"))) {
            JsonObject place = store.find("venues", "id", str(other, "venue_id"));
            JsonObject row = new JsonObject();
            row.addProperty("id", str(place, "id"));
            row.addProperty("name", str(place, "name"));
            row.addProperty("address", str(place, "address"));
            row.addProperty("suburb", str(place, "suburb"));
            venues.add(row);
        }
        card.addProperty("offer_venues_list", venues.toString());

        JsonObject reply = Store.reply("OK", "N-A");
        reply.add("offer_details", card);
        return reply;
    }

    /**
     * Makes the user a member of the offer. A Deal is claimed by joining: while claims are left it
     * gives its reward at once, and when none are left nobody can join it.
     */
    static JsonObject join(Store store, JsonObject request) {
        JsonArray given = new JsonArray();
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject offer = store.find("offers", "id", str(request, "offer_id"));
        JsonObject reply;
        if (user == null) {
            reply = Store.reply("ERROR", Store.EXPIRED);
        } else if (offer == null) {
            reply = Store.reply("ERROR", "This offer is no longer available.");
        } else if (store.membership(user, offer) != null) {
            reply = Store.reply("OK", "You have already joined " + str(offer, "name") + ".");
        } else if (str(offer, "type").equals("Deal") && dealClaimsLeft(store, offer) <= 0) {
            reply = Store.reply("ERROR", "Sorry, this deal has been fully claimed.");
        } else {
            String venueId = str(offerVenue(store, offer, str(request, "venue_id")), "venue_id");
            JsonObject member = newMembership(store, user, offer, venueId);
            if (str(offer, "type").equals("Deal")) {
                member.addProperty("deal_claims", 1);
                JsonObject reward = store.issueReward(user, offer, venueId, "deal");
                JsonObject entry = new JsonObject();
                entry.addProperty("customerRewardId", str(reward, "id"));
                entry.addProperty("venueId", venueId);
                given.add(entry);
                reply = Store.reply("OK", "You have claimed " + str(offer, "reward_name") + ". Redeem it now or save it to My Rewards.");
            } else {
                reply = Store.reply("OK", "You have joined " + str(offer, "name") + ".");
            }
        }
        reply.add("rewards_given", given);
        return reply;
    }

    /** A new membership of the offer with an empty card, joined at the venue. */
    static JsonObject newMembership(Store store, JsonObject user, JsonObject offer, String venueId) {
        JsonObject member = new JsonObject();
        member.add("user_id", user.get("id"));
        member.add("offer_id", offer.get("id"));
        member.addProperty("joined_at", Store.today().toString());
        member.addProperty("joined_venue_id", Integer.parseInt(venueId));
        member.add("card_stamps", new JsonArray());
        member.addProperty("points_collected", 0);
        member.addProperty("all_time_check_ins", 0);
        member.addProperty("prepay_state", "not_paid");
        member.addProperty("birthday_club", false);
        JsonObject scratch = new JsonObject();
        scratch.addProperty("participating", bool(offer, "scratch_enabled"));
        scratch.addProperty("winning", str(offer, "scratch_win_rule").equals("always"));
        scratch.addProperty("played", false);
        member.add("scratch", scratch);
        member.addProperty("deal_claims", 0);
        return store.insert("memberships", member);
    }

    /**
     * The beacons and NFC tags of the offer at the venue. With no beacon the single-beacon keys
     * carry the venue's NFC tags ("N-A" beacon); with neither they are left out, so the app falls
     * back to a QR scan.
     */
    static JsonObject beaconData(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject offer = store.find("offers", "id", str(request, "offer_id"));
        JsonObject offerVenue = null;
        for (JsonObject row : store.findAll("offer_venues", "offer_id", str(offer, "id"))) {
            if (str(row, "venue_id").equals(str(request, "venue_id"))) {
                offerVenue = row;
            }
        }
        JsonObject reply = user == null ? Store.reply("ERROR", Store.EXPIRED)
                : offerVenue == null ? Store.reply("ERROR", "This offer is not available at this venue.") : Store.reply("OK", "N-A");
        reply.addProperty("allow_multiple_stamps", String.valueOf(offer != null && bool(offer, "allow_multiple_stamps")));
        JsonArray beacons = new JsonArray();
        JsonArray tags = new JsonArray();
        if (user != null && offerVenue != null) {
            for (JsonElement element : offerVenue.getAsJsonArray("beacons")) {
                JsonObject beacon = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("major", str(beacon, "major"));
                row.addProperty("minor", str(beacon, "minor"));
                row.addProperty("offer_venue", str(offerVenue, "id"));
                row.addProperty("proximity", str(beacon, "proximity"));
                beacons.add(row);
            }
            tags = offerVenue.getAsJsonArray("nfc_tags");
        }
        reply.addProperty("beacons_list", beacons.toString());
        if (beacons.size() == 0 && tags.size() > 0) {
            reply.addProperty("major", "N-A");
            reply.addProperty("minor", "N-A");
            reply.addProperty("offer_venue", str(offerVenue, "id"));
            reply.addProperty("proximity", "N-A");
        }
        reply.addProperty("nfc_tags_list", tags.toString());
        return reply;
    }

    /**
     * The member's answer to the birthday club. Yes stores the picked date (YYYY-MM-DD) as the
     * user's birthday; no keeps the birthday as it was.
     */
    static JsonObject birthdayClub(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        boolean participating = bool(request, "is_participating");
        String birthdate = str(request, "birthdate");
        if (participating) {
            try {
                LocalDate.parse(birthdate);
            } catch (RuntimeException e) {
                return Store.reply("ERROR", "Please pick your birthday.");
            }
            user.addProperty("birth_date", birthdate);
        }
        JsonObject offer = store.find("offers", "id", str(request, "offer_id"));
        JsonObject member = offer == null ? null : store.membership(user, offer);
        if (member != null) {
            member.addProperty("birthday_club", participating);
            member.addProperty("birthday_club_answered", true);
        }
        return Store.reply("OK", participating ? "Welcome to the birthday club!" : "N-A");
    }

    // The offer at the requested venue, or at its first venue when the offer is not there.
    private static JsonObject offerVenue(Store store, JsonObject offer, String venueId) {
        List<JsonObject> rows = store.findAll("offer_venues", "offer_id", str(offer, "id"));
        for (JsonObject row : rows) {
            if (str(row, "venue_id").equals(venueId)) {
                return row;
            }
        }
        return rows.get(0);
    }

    // The user's rewards of the offer that are neither redeemed nor expired.
    private static int openRewards(Store store, JsonObject user, JsonObject offer) {
        int count = 0;
        for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
            if (str(reward, "offer_id").equals(str(offer, "id")) && !reward.has("redeemed_at")
                    && !LocalDate.parse(str(reward, "expires_on")).isBefore(Store.today())) {
                count++;
            }
        }
        return count;
    }

    // Claims a Deal still has: its total less those of all members, none once it has expired.
    static int dealClaimsLeft(Store store, JsonObject offer) {
        if (!offer.has("total_claims") || (offer.has("expiry_date") && LocalDate.parse(str(offer, "expiry_date")).isBefore(Store.today()))) {
            return 0;
        }
        int left = offer.get("total_claims").getAsInt();
        for (JsonObject member : store.findAll("memberships", "offer_id", str(offer, "id"))) {
            left -= member.has("deal_claims") ? member.get("deal_claims").getAsInt() : 0;
        }
        return left;
    }

    // An image address, or "" when the offer has none (the app then shows no image).
    private static String image(JsonObject offer, String field) {
        String url = str(offer, field);
        return url.equals("N-A") ? "" : url;
    }
}
