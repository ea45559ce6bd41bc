// Part of the stand-in loyalty server: the endpoints of one group of screens.
// Stamping by QR code, Stamp Mate, beacon and NFC tag, the validation of a reward by QR code or
// beacon, and the report of a beacon that does not work.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import static com.tellelin.server.Store.str;

class StampingApi {

    static final String NEW_REWARD = "Congratulations, you have earned a new reward!";

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("screens/quick_scan_screen.php", request -> quickScan(store, request));
        server.route("screens/stamp_mate_screen.php", request -> stampMate(store, request));
        server.route("screens/beaconScreen_stampBeacon.php", request -> stampBeacon(store, request));
        server.route("actions/report_beacon_not_working.php", request -> reportBeacon(store, request));
    }

    /** A scanned QR code stamps its offer venue; "0" stamps only validates a reward there. */
    static JsonObject quickScan(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject offerVenue = null;
        for (JsonObject row : store.table("offer_venues")) {
            for (JsonElement code : row.getAsJsonArray("qr_codes")) {
                if (code.getAsString().equals(str(request, "qrcode"))) {
                    offerVenue = row;
                }
            }
        }
        if (user == null) {
            return withIds(Store.reply("ERROR", Store.EXPIRED), null);
        }
        if (offerVenue == null) {
            return withIds(Store.reply("ERROR", "This QR code is not one of ours. Please scan again."), null);
        }
        int stamps = number(str(request, "number_of_stamps"));
        JsonObject reply = stamps == 0 ? validate(store, user, offerVenue)
                : stamp(store, user, offerVenue, "qr", stamps, 0, request, str(request, "qrcode"));
        return withIds(reply, offerVenue);
    }

    /**
     * Five touches of the staff's Stamp Mate stamp the offer at the venue, or add its points. The
     * touches must be the venue's pattern of five feet, anywhere on the screen, turned and scaled.
     */
    static JsonObject stampMate(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject offerVenue = null;
        for (JsonObject row : store.findAll("offer_venues", "offer_id", str(request, "offer_id"))) {
            if (str(row, "venue_id").equals(str(request, "venue_id"))) {
                offerVenue = row;
            }
        }
        JsonElement points = request.get("points");
        if (user == null) {
            return withIds(Store.reply("ERROR", Store.EXPIRED), null);
        }
        if (offerVenue == null || points == null || !points.isJsonArray() || points.getAsJsonArray().size() != 10
                || !(offerVenue.get("stampmate_pattern") instanceof JsonArray)
                || !samePattern(points.getAsJsonArray(), offerVenue.getAsJsonArray("stampmate_pattern"))) {
            return withIds(Store.reply("ERROR", "Stamp Mate was not recognised."), null);
        }
        JsonObject reply = stamp(store, user, offerVenue, "stampmate", 1, number(str(request, "number_of_points")), request, "Stamp Mate");
        return withIds(reply, offerVenue);
    }

    /**
     * Whether two sets of five points (x, y in turn) are one shape: their ten pairwise distances,
     * sorted and each divided by the largest, differ by 5% at most.
     */
    static boolean samePattern(JsonArray touches, JsonArray pattern) {
        double[] a = shape(touches);
        double[] b = shape(pattern);
        for (int i = 0; i < a.length; i++) {
            if (!(Math.abs(a[i] - b[i]) <= 0.05)) {
                return false;
            }
        }
        return true;
    }

    private static double[] shape(JsonArray points) {
        double[] distances = new double[10];
        int n = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = i + 1; j < 5; j++) {
                distances[n++] = Math.hypot(points.get(2 * i).getAsDouble() - points.get(2 * j).getAsDouble(),
                        points.get(2 * i + 1).getAsDouble() - points.get(2 * j + 1).getAsDouble());
            }
        }
        Arrays.sort(distances);
        for (int i = 0; i < distances.length; i++) {
            distances[i] /= distances[distances.length - 1];
        }
        return distances;
    }

    /**
     * A beacon (major, minor) or an NFC tag (text, serial number) of the offer venue stamps it, or
     * with "0" stamps validates a reward there. The timestamp must come with its sha256.
     */
    static JsonObject stampBeacon(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject offerVenue = store.find("offer_venues", "id", str(request, "offer_venue"));
        JsonObject reply;
        String label = null;
        if (user == null) {
            reply = Store.reply("ERROR", Store.EXPIRED);
        } else if (!sha256(str(request, "timestamp")).equals(str(request, "timestamp_token"))) {
            reply = Store.reply("ERROR", "This stamp could not be verified. Please try again.");
        } else if (offerVenue == null) {
            reply = Store.reply("ERROR", "This offer is not available at this venue.");
        } else {
            String tagText = str(request, "tag_sticker_text");
            if (!tagText.equals("N-A")) {
                for (JsonElement tag : offerVenue.getAsJsonArray("nfc_tags")) {
                    if (str(tag.getAsJsonObject(), "tag_text").equals(tagText)
                            && tag.getAsJsonObject().getAsJsonArray("serial_numbers").toString().contains("\"" + str(request, "tag_sticker_serial_number") + "\"")) {
                        label = tagText;
                    }
                }
            } else {
                for (JsonElement beacon : offerVenue.getAsJsonArray("beacons")) {
                    if (str(beacon.getAsJsonObject(), "major").equals(str(request, "major"))
                            && str(beacon.getAsJsonObject(), "minor").equals(str(request, "minor"))) {
                        label = str(request, "major") + "-" + str(request, "minor");
                    }
                }
            }
            int stamps = number(str(request, "number_of_stamps"));
            String source = tagText.equals("N-A") ? "beacon" : "nfc";
            reply = label == null ? Store.reply("ERROR", "This " + (tagText.equals("N-A") ? "beacon" : "tag") + " is not one of this venue's.")
                    : stamps == 0 ? validate(store, user, offerVenue)
                    : stamp(store, user, offerVenue, source, stamps, number(str(request, "number_of_points")), request, label);
        }
        reply.addProperty("stamp_label", label == null ? "N-A" : label);
        return withIds(reply, "OK".equals(str(reply, "status")) ? offerVenue : null);
    }

    /** Logs the user's report that the beacon of an offer at a venue does not work. */
    static JsonObject reportBeacon(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offer_id", str(request, "offer_id"));
        data.addProperty("venue_id", str(request, "venue_id"));
        JsonObject report = new JsonObject();
        report.add("user_id", user.get("id"));
        report.addProperty("kind", "report");
        report.addProperty("at", now());
        report.add("data", data);
        store.insert("requests_log", report);
        return Store.reply("OK", "Thank you, we will look at this beacon.");
    }

    /**
     * Adds to the user's card of the offer, joining it first when needed. Stamp cards take one
     * label per stamp and give a reward each time they fill; points give a reward for each
     * points_per_reward; a check-in is counted; a prepaid card is bought, then stamped until full.
     */
    static JsonObject stamp(Store store, JsonObject user, JsonObject offerVenue, String source, int stamps, int points, JsonObject request, String label) {
        JsonObject offer = store.find("offers", "id", str(offerVenue, "offer_id"));
        String venueId = str(offerVenue, "venue_id");
        JsonObject member = store.membership(user, offer);
        if (member == null) {
            member = OfferCardApi.newMembership(store, user, offer, venueId);
        }
        JsonArray card = member.getAsJsonArray("card_stamps");
        String today = Store.today().format(DateTimeFormatter.ofPattern("dd/MM"));
        String type = str(offer, "type");
        int max = offer.get("max_stamps").getAsInt();
        int rewards = 0;
        if (!Store.bool(offer, "allow_multiple_stamps")) {
            stamps = Math.min(stamps, 1);
        }
        if (type.equals("Points")) {
            int collected = member.get("points_collected").getAsInt() + points;
            int perReward = offer.get("points_per_reward").getAsInt();
            for (; perReward > 0 && collected >= perReward; collected -= perReward, rewards++) {
                store.issueReward(user, offer, venueId, "points");
            }
            member.addProperty("points_collected", collected);
        } else if (type.equals("CheckIn")) {
            member.addProperty("all_time_check_ins", member.get("all_time_check_ins").getAsInt() + 1);
        } else if (type.equals("PrePay") && !str(member, "prepay_state").equals("paid")) {
            member.addProperty("prepay_state", "paid");
            card = new JsonArray();
            card.add("PAID");
        } else {
            for (int i = 0; i < stamps; i++) {
                card.add(today);
            }
            // A prepaid card holds the "PAID" marker and its items; it gives no reward.
            if (type.equals("PrePay") && card.size() > max) {
                member.addProperty("prepay_state", "not_paid");
                card = new JsonArray();
            }
            for (; max > 0 && !type.equals("PrePay") && card.size() >= max; rewards++) {
                store.issueReward(user, offer, venueId, "card_full");
                JsonArray rest = new JsonArray();
                for (int i = max; i < card.size(); i++) {
                    rest.add(card.get(i));
                }
                card = rest;
            }
        }
        member.add("card_stamps", card);

        JsonObject log = new JsonObject();
        log.add("user_id", user.get("id"));
        log.add("offer_id", offer.get("id"));
        log.add("venue_id", offerVenue.get("venue_id"));
        log.add("offer_venue_id", offerVenue.get("id"));
        log.addProperty("source", source);
        log.addProperty("count", stamps);
        log.addProperty("points", points);
        log.addProperty("lat", str(request, request.has("lat") ? "lat" : "latitude"));
        log.addProperty("lng", str(request, request.has("lng") ? "lng" : "longitude"));
        log.addProperty("stamp_label", label);
        log.addProperty("at", now());
        store.insert("stamps", log);
        return Store.reply("OK", rewards > 0 ? NEW_REWARD : "N-A");
    }

    /** A validation passes when the user holds an unredeemed reward of the offer. */
    static JsonObject validate(Store store, JsonObject user, JsonObject offerVenue) {
        for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
            if (str(reward, "offer_id").equals(str(offerVenue, "offer_id")) && !reward.has("redeemed_at")) {
                return Store.reply("OK", "N-A");
            }
        }
        return Store.reply("ERROR", "You have no reward of this offer to redeem here.");
    }

    private static JsonObject withIds(JsonObject reply, JsonObject offerVenue) {
        reply.addProperty("offer_id", str(offerVenue, "offer_id"));
        reply.addProperty("venue_id", str(offerVenue, "venue_id"));
        return reply;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
