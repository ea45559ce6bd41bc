// Part of the stand-in loyalty server: its state in memory, as tables of JSON rows. The tables
// and their fields are those of stubs/server/seed.json, which seeds them.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Store {
    /** The message for a token that signs no active user in. */
    public static final String EXPIRED = "Your session has expired, please sign in again.";

    private final JsonObject mData;
    private final SecureRandom mRandom = new SecureRandom();

    public Store(JsonObject data) {
        mData = data;
    }

    /** Reads the seed file, stubs/server/seed.json under the working folder unless tellelin.seed names another. */
    public static Store load() throws IOException {
        String path = System.getProperty("tellelin.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    public JsonObject config() {
        return mData.getAsJsonObject("app_config");
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> rows = new ArrayList<>();
        if (!mData.has(name)) {
            mData.add(name, new JsonArray());
        }
        for (JsonElement row : mData.getAsJsonArray(name)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** A table of plain values (countries), as the seed holds it. */
    public JsonArray values(String name) {
        return mData.getAsJsonArray(name);
    }

    /** Rows whose field, read as text, equals value. */
    public List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = findAll(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row, giving it the next free id when it has none. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            int max = 0;
            for (JsonObject other : table(table)) {
                max = Math.max(max, other.get("id").getAsInt());
            }
            row.addProperty("id", max + 1);
        }
        mData.getAsJsonArray(table).add(row);
        return row;
    }

    public void delete(String table, JsonObject row) {
        mData.getAsJsonArray(table).remove(row);
    }

    /** The active user that the token signs in, or null. */
    public JsonObject userByToken(String token) {
        JsonObject session = find("sessions", "token", token);
        if (session == null) {
            return null;
        }
        JsonObject user = find("users", "id", str(session, "user_id"));
        return user != null && bool(user, "is_active") ? user : null;
    }

    public String newSession(JsonObject user) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        JsonObject session = new JsonObject();
        session.addProperty("token", token.toString());
        session.add("user_id", user.get("id"));
        insert("sessions", session);
        return token.toString();
    }

    public JsonObject membership(JsonObject user, JsonObject offer) {
        for (JsonObject row : findAll("memberships", "user_id", str(user, "id"))) {
            if (str(row, "offer_id").equals(str(offer, "id"))) {
                return row;
            }
        }
        return null;
    }

    /** Gives the user a reward of the offer, valid for the offer's reward_valid_days. */
    public JsonObject issueReward(JsonObject user, JsonObject offer, String venueId, String origin) {
        JsonObject reward = new JsonObject();
        reward.add("user_id", user.get("id"));
        reward.add("offer_id", offer.get("id"));
        reward.addProperty("venue_id", Integer.parseInt(venueId));
        reward.addProperty("name", str(offer, "reward_name"));
        reward.addProperty("type", str(offer, "type"));
        reward.addProperty("logo_url", str(offer, "reward_logo_url"));
        reward.addProperty("stamp_type", str(offer, "stamp_type"));
        reward.addProperty("require_validation", bool(offer, "require_validation_before_redeem"));
        reward.addProperty("expires_on", today().plusDays(offer.get("reward_valid_days").getAsInt()).toString());
        reward.addProperty("origin", origin);
        reward.addProperty("created_at", today().toString());
        return insert("rewards", reward);
    }

    /** Today's date; tellelin.server.today (yyyy-MM-dd) fixes it. */
    public static LocalDate today() {
        String fixed = System.getProperty("tellelin.server.today");
        return fixed != null ? LocalDate.parse(fixed) : LocalDate.now();
    }

    /** The field as text; "N-A" when it is missing or null. */
    public static String str(JsonObject row, String field) {
        if (row == null || !row.has(field) || row.get(field).isJsonNull()) {
            return "N-A";
        }
        JsonElement value = row.get(field);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static boolean bool(JsonObject row, String field) {
        return Boolean.parseBoolean(str(row, field));
    }

    public static JsonObject reply(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
