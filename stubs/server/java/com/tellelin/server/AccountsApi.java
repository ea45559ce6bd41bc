// Part of the stand-in loyalty server: accounts and the session (bootstrap, sign-in, register).
package com.tellelin.server;

import com.google.gson.JsonObject;

import static com.tellelin.server.Store.str;

class AccountsApi {

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("screens/bootstrap_screen.php", request -> bootstrap(store, request));
    }

    static JsonObject bootstrap(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? "Your session has expired, please sign in again." : "N-A");
        reply.addProperty("user_has_offers", user != null && !store.findAll("memberships", "user_id", str(user, "id")).isEmpty() ? "YES" : "NO");
        reply.addProperty("beacon_uuid", str(store.config(), "beacon_uuid"));
        reply.addProperty("email", str(user, "email"));
        reply.addProperty("phone_number", str(user, "mobile"));
        reply.addProperty("birth_date", str(user, "birth_date"));
        String lastStamp = "N-A";
        int redeemed = 0;
        if (user != null) {
            user.addProperty("gcm_token", str(request, "gcm_token"));
            user.addProperty("language", str(request, "language"));
            user.add("last_device_data", request.get("device_data"));
            for (JsonObject stamp : store.findAll("stamps", "user_id", str(user, "id"))) {
                lastStamp = str(stamp, "at");
            }
            for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
                redeemed += reward.has("redeemed_at") ? 1 : 0;
            }
        }
        reply.addProperty("last_stamp_date", lastStamp);
        reply.addProperty("total_redeems", String.valueOf(redeemed));
        return reply;
    }
}
