// Part of the stand-in loyalty server: the endpoints of one group of screens (home, my offers,
// deals, around me and a venue's offers). Distances are measured from the request's latitude and
// longitude in the user's unit; without a position ("N-A") they read 0 and nothing is left out.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.tellelin.server.Store.str;

class DiscoveryApi {

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("screens/home_screen.php", request -> home(store, request));
        server.route("screens/my_offers_screen.php", request -> myOffers(store, request));
        server.route("actions/retrieve_deals.php", request -> deals(store, request));
        server.route("screens/around_me_screen.php", request -> aroundMe(store, request));
        server.route("screens/multiple_offers_screen.php", request -> venueOffers(store, request));
    }

    static JsonObject home(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        reply.addProperty("number_of_rewards", user == null ? "N-A" : String.valueOf(openRewards(store, user, null)));
        reply.addProperty("number_of_offers", user == null ? "N-A" : String.valueOf(store.findAll("memberships", "user_id", str(user, "id")).size()));
        return reply;
    }

    // The offers the user joined, in the order joined, a page of page_size at a time. Deals are
    // left to retrieve_deals, which gives their claims.
    static JsonObject myOffers(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        int size = store.config().get("page_size").getAsInt();
        reply.addProperty("offers_per_page", String.valueOf(size));
        reply.addProperty("end_of_list_message", "That is all of your offers.");
        reply.addProperty("scroll_down_for_more_message", "Scroll down for more offers.");
        reply.addProperty("not_joined_offers_message", "You have not joined any offers yet. Find one in Around me.");
        List<JsonObject> rows = new ArrayList<>();
        if (user != null) {
            for (JsonObject membership : store.findAll("memberships", "user_id", str(user, "id"))) {
                JsonObject offer = store.find("offers", "id", str(membership, "offer_id"));
                if (offer == null || str(offer, "type").equals("Deal")) {
                    continue;
                }
                JsonObject venue = store.find("venues", "id", str(membership, "joined_venue_id"));
                if (venue == null) {
                    venue = store.find("venues", "id", str(store.find("offer_venues", "offer_id", str(offer, "id")), "venue_id"));
                }
                JsonObject row = new JsonObject();
                row.addProperty("offer_name", str(offer, "name"));
                row.addProperty("venue_name", str(venue, "name"));
                row.addProperty("venue_suburb", str(venue, "suburb"));
                row.addProperty("venue_distance", distance(user, km(request, venue)) + " " + unit(user));
                row.addProperty("venue_logo_url", str(venue, "logo_url"));
                row.addProperty("offer_id", str(offer, "id"));
                row.addProperty("venue_id", str(venue, "id"));
                row.addProperty("number_of_rewards", String.valueOf(openRewards(store, user, str(offer, "id"))));
                row.addProperty("stamp_type", str(offer, "stamp_type"));
                row.addProperty("offer_type", str(offer, "type"));
                rows.add(row);
            }
        }
        reply.add("offers", page(rows, request, size));
        return reply;
    }

    // The deals not yet expired at venues within the user's radius, nearest first, with how many
    // of the deal's claims the user has used.
    static JsonObject deals(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        JsonArray deals = new JsonArray();
        if (user != null) {
            List<JsonObject> offerVenues = new ArrayList<>(store.table("offer_venues"));
            offerVenues.sort(Comparator.comparingDouble(offerVenue -> km(request, store.find("venues", "id", str(offerVenue, "venue_id")))));
            for (JsonObject offerVenue : offerVenues) {
                JsonObject offer = store.find("offers", "id", str(offerVenue, "offer_id"));
                JsonObject venue = store.find("venues", "id", str(offerVenue, "venue_id"));
                String expiry = str(offer, "expiry_date");
                if (!str(offer, "type").equals("Deal") || (!expiry.equals("N-A") && LocalDate.parse(expiry).isBefore(Store.today()))
                        || !inRadius(store, user, km(request, venue))) {
                    continue;
                }
                int claimed = 0;
                for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
                    claimed += str(reward, "offer_id").equals(str(offer, "id")) && str(reward, "origin").equals("deal") ? 1 : 0;
                }
                JsonObject deal = new JsonObject();
                deal.addProperty("deal_name", str(offer, "name"));
                deal.addProperty("venue_name", str(venue, "name"));
                deal.addProperty("venue_suburb", str(venue, "suburb"));
                deal.addProperty("venue_distance", distance(user, km(request, venue)));
                deal.addProperty("venue_logo_url", str(venue, "logo_url"));
                deal.addProperty("offer_id", str(offer, "id"));
                deal.addProperty("venue_id", str(venue, "id"));
                deal.addProperty("offer_type", "Deal");
                deal.addProperty("reward_name", str(offer, "reward_name"));
                deal.addProperty("expiry_date", expiry);
                deal.addProperty("total_claims", str(offer, "total_claims").equals("N-A") ? "0" : str(offer, "total_claims"));
                deal.addProperty("user_claimed", String.valueOf(claimed));
                deal.addProperty("distance_unit", unit(user));
                deals.add(deal);
            }
        }
        reply.add("deals", deals);
        return reply;
    }

    // The venues with offers within the user's around-me distance, nearest first, a page at a time.
    static JsonObject aroundMe(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        reply.addProperty("end_of_list_message", "There are no more venues near you.");
        reply.addProperty("scroll_down_for_more_message", "Scroll down for more venues.");
        reply.addProperty("no_offers_nearby_message", "There are no offers near you yet.");
        reply.addProperty("location_services_disabled_message", "Please turn on location services to see the offers near you.");
        List<JsonObject> rows = new ArrayList<>();
        if (user != null) {
            List<JsonObject> venues = new ArrayList<>(store.table("venues"));
            venues.sort(Comparator.comparingDouble(venue -> km(request, venue)));
            for (JsonObject venue : venues) {
                List<JsonObject> offers = offersAt(store, venue);
                if (offers.isEmpty() || !inRadius(store, user, km(request, venue))) {
                    continue;
                }
                JsonArray ids = new JsonArray();
                List<String> types = new ArrayList<>();
                for (JsonObject offer : offers) {
                    ids.add(offer.get("id").getAsInt());
                    types.add(str(offer, "type"));
                }
                JsonObject row = new JsonObject();
                row.addProperty("venue_name", str(venue, "name"));
                row.addProperty("venue_suburb", str(venue, "suburb"));
                row.addProperty("venue_distance", distance(user, km(request, venue)) + " " + unit(user));
                row.addProperty("venue_logo_url", str(venue, "logo_url"));
                row.addProperty("no_of_offers_for_the_venue", String.valueOf(offers.size()));
                row.addProperty("venue_id", str(venue, "id"));
                row.addProperty("has_deal", String.valueOf(types.contains("Deal")));
                row.addProperty("has_stamps", String.valueOf(types.contains("Offer")));
                row.addProperty("has_vip", String.valueOf(types.contains("VIP")));
                row.addProperty("has_points", String.valueOf(types.contains("Points")));
                row.addProperty("has_check_in", String.valueOf(types.contains("CheckIn")));
                row.addProperty("has_pre_pay", String.valueOf(types.contains("PrePay")));
                row.addProperty("venue_offers_ids", ids.toString());
                rows.add(row);
            }
        }
        reply.add("venues", page(rows, request, store.config().get("page_size").getAsInt()));
        return reply;
    }

    static JsonObject venueOffers(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject venue = store.find("venues", "id", str(request, "venue_id"));
        JsonObject reply = Store.reply(user == null || venue == null ? "ERROR" : "OK",
                user == null ? Store.EXPIRED : venue == null ? "This venue is no longer available." : "N-A");
        reply.addProperty("venue_name", str(venue, "name"));
        JsonArray offers = new JsonArray();
        if (user != null) {
            for (JsonObject offer : offersAt(store, venue)) {
                JsonObject row = new JsonObject();
                row.addProperty("offer_id", str(offer, "id"));
                row.addProperty("offer_name", str(offer, "name"));
                row.addProperty("offer_logo_url", str(offer, "logo_url"));
                row.addProperty("venue_id", str(venue, "id"));
                row.addProperty("offer_type", str(offer, "type"));
                offers.add(row);
            }
        }
        reply.add("offers", offers);
        return reply;
    }

    private static List<JsonObject> offersAt(Store store, JsonObject venue) {
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject offerVenue : store.findAll("offer_venues", "venue_id", str(venue, "id"))) {
            offers.add(store.find("offers", "id", str(offerVenue, "offer_id")));
        }
        return offers;
    }

    // The user's rewards neither redeemed nor expired, of one offer or (offerId null) of all.
    static int openRewards(Store store, JsonObject user, String offerId) {
        int count = 0;
        for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
            if (str(reward, "redeemed_at").equals("N-A") && !LocalDate.parse(str(reward, "expires_on")).isBefore(Store.today())
                    && (offerId == null || offerId.equals(str(reward, "offer_id")))) {
                count++;
            }
        }
        return count;
    }

    // One page (load_page, from 1) of the rows, each marked with its page; the last page ends
    // with an end_of_list entry.
    private static JsonArray page(List<JsonObject> rows, JsonObject request, int size) {
        int page = Math.max(1, Integer.parseInt(str(request, "load_page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            rows.get(i).addProperty("page", String.valueOf(page));
            out.add(rows.get(i));
        }
        if (page * size >= rows.size()) {
            JsonObject end = new JsonObject();
            end.addProperty("end_of_list", "1");
            out.add(end);
        }
        return out;
    }

    // Kilometres from the request's position to the venue (haversine), or 0 without a position.
    static double km(JsonObject request, JsonObject venue) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(str(request, "latitude")));
            double lat2 = Math.toRadians(venue.get("lat").getAsDouble());
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(venue.get("lng").getAsDouble() - Double.parseDouble(str(request, "longitude")));
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean miles(JsonObject user) {
        return str(user, "distance_unit").equals("Miles");
    }

    private static String unit(JsonObject user) {
        return miles(user) ? "mi" : "km";
    }

    // The distance in the user's unit, with one decimal.
    private static String distance(JsonObject user, double km) {
        return String.format(Locale.US, "%.1f", miles(user) ? km / 1.609344 : km);
    }

    // Within the user's around-me distance (in the user's unit), or the white label's default.
    private static boolean inRadius(Store store, JsonObject user, double km) {
        String radius = str(user, "around_me_distance");
        if (radius.equals("N-A") || radius.isEmpty()) {
            radius = str(store.config(), "default_around_me_distance");
        }
        return (miles(user) ? km / 1.609344 : km) <= Double.parseDouble(radius);
    }
}
