// Part of the stand-in loyalty server: the app's languages and the notifications for beacons seen.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.tellelin.server.Store.str;

class MiscApi {

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("actions/get_app_languages.php", request -> languages(store, request));
        server.route("actions/beacons_notifications_actions.php", request -> beaconNotifications(store, request));
    }

    static JsonObject languages(Store store, JsonObject request) {
        boolean known = str(store.config(), "white_label_name").equals(str(request, "app_name"));
        JsonObject reply = Store.reply(known ? "OK" : "ERROR", known ? "N-A" : "Unknown app");
        JsonArray languages = new JsonArray();
        if (known) {
            for (JsonObject language : store.table("languages")) {
                languages.add(language);
            }
        }
        reply.add("languages", languages);
        return reply;
    }

    // One message for each offer whose venue has a beacon among those seen ({major, minor} each).
    static JsonObject beaconNotifications(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        JsonArray messages = new JsonArray();
        JsonElement seen = request.get("beacons");
        if (user != null && seen != null) {
            JsonArray beacons = seen.isJsonArray() ? seen.getAsJsonArray() : JsonParser.parseString(seen.getAsString()).getAsJsonArray();
            for (JsonObject offerVenue : store.table("offer_venues")) {
                if (sees(beacons, offerVenue)) {
                    JsonObject offer = store.find("offers", "id", str(offerVenue, "offer_id"));
                    JsonObject venue = store.find("venues", "id", str(offerVenue, "venue_id"));
                    JsonObject message = new JsonObject();
                    message.addProperty("message", str(offer, "name") + " at " + str(venue, "name"));
                    message.addProperty("offerId", str(offer, "id"));
                    message.addProperty("venueId", str(venue, "id"));
                    message.addProperty("offerVenueId", str(offerVenue, "id"));
                    message.addProperty("sound", "default");
                    messages.add(message);
                }
            }
        }
        reply.add("messages", messages);
        return reply;
    }

    private static boolean sees(JsonArray beacons, JsonObject offerVenue) {
        for (JsonElement venueBeacon : offerVenue.getAsJsonArray("beacons")) {
            for (JsonElement beacon : beacons) {
                if (str(beacon.getAsJsonObject(), "major").equals(str(venueBeacon.getAsJsonObject(), "major"))
                        && str(beacon.getAsJsonObject(), "minor").equals(str(venueBeacon.getAsJsonObject(), "minor"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
