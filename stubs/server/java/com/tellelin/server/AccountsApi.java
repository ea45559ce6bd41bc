// Part of the stand-in loyalty server: accounts and the session (bootstrap, sign-in, register).
package com.tellelin.server;

import com.google.gson.JsonObject;

import static com.tellelin.server.Store.bool;
import static com.tellelin.server.Store.str;

class AccountsApi {

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("screens/bootstrap_screen.php", request -> bootstrap(store, request));
        server.route("actions/get_user_by_email.php", request -> userByEmail(store, request));
        server.route("screens/signin_screen.php", request -> signIn(store, request));
        server.route("screens/create_account_screen.php", request -> createAccount(store, request));
        server.route("actions/update_anonymous_user_data.php", request -> updateAnonymous(store, request));
        server.route("screens/forgot_my_password.php", request -> forgotMyPassword(store, request));
        server.route("actions/retrieve_legacy_customer.php", request -> retrieveLegacyCustomer(store, request));
        server.route("actions/countries_list.php", request -> countries(store));
    }

    // The account holding the email, compared without case, active or not; null when none does.
    static JsonObject account(Store store, String email) {
        for (JsonObject user : store.table("users")) {
            if (str(user, "email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    // A registered account that can sign in: active and not anonymous.
    private static boolean registered(JsonObject user) {
        return user != null && bool(user, "is_active") && !bool(user, "is_anonymous");
    }

    static JsonObject userByEmail(Store store, JsonObject request) {
        boolean known = registered(account(store, str(request, "user_email")));
        return Store.reply(known ? "OK" : "ERROR", known ? "N-A" : "No account uses this email.");
    }

    // The password is compared as the app sends it (its sha256); each sign-in opens a new session.
    static JsonObject signIn(Store store, JsonObject request) {
        JsonObject user = account(store, str(request, "email"));
        String password = str(request, "password");
        boolean ok = registered(user) && !password.isEmpty() && password.equals(str(user, "password"));
        JsonObject reply = Store.reply(ok ? "OK" : "ERROR", ok ? "N-A" : "The email or password is incorrect.");
        if (ok) {
            user.add("last_device_data", request.get("device_data"));
        }
        reply.addProperty("user_token", ok ? store.newSession(user) : "");
        return reply;
    }

    // A quick start sends an <millis>@anon.example email and no password: that account is anonymous.
    static JsonObject createAccount(Store store, JsonObject request) {
        String email = str(request, "email").trim();
        String password = str(request, "password");
        if (account(store, email) != null) {
            JsonObject reply = Store.reply("ERROR", "An account with this email already exists.");
            reply.addProperty("user_token", "");
            return reply;
        }
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        for (String field : new String[] {"first_name", "last_name", "mobile", "postcode", "country"}) {
            user.addProperty(field, str(request, field));
        }
        user.addProperty("gender", "N-A");
        user.addProperty("birth_date", "N-A");
        user.addProperty("date_format", str(store.config(), "default_date_format"));
        user.addProperty("distance_unit", str(store.config(), "default_distance"));
        user.addProperty("around_me_distance", str(store.config(), "default_around_me_distance"));
        user.addProperty("is_anonymous", password.isEmpty() && email.endsWith("@anon.example"));
        user.addProperty("is_active", true);
        user.addProperty("legacy_token", "N-A");
        user.addProperty("created_at", Store.today().toString());
        user.add("last_device_data", request.get("device_data"));
        store.insert("users", user);
        JsonObject reply = Store.reply("OK", "N-A");
        reply.addProperty("user_token", store.newSession(user));
        return reply;
    }

    // The anonymous account behind the token gets the profile and keeps its id, so its cards,
    // stamps and rewards stay with it; the token stays the same.
    static JsonObject updateAnonymous(Store store, JsonObject request) {
        String token = str(request, "anonymous_user_token");
        JsonObject user = store.userByToken(token);
        JsonObject holder = account(store, str(request, "user_email"));
        String error = user == null || !bool(user, "is_anonymous") ? "Your guest session has expired, please sign in again."
                : holder != null && holder != user ? "An account with this email already exists." : null;
        JsonObject reply = Store.reply(error == null ? "OK" : "ERROR", error == null ? "N-A" : error);
        if (error == null) {
            for (String field : new String[] {"first_name", "last_name", "mobile", "postcode", "country", "password"}) {
                user.addProperty(field, str(request, field));
            }
            user.addProperty("email", str(request, "user_email").trim());
            user.addProperty("is_anonymous", false);
        }
        reply.addProperty("user_token", error == null ? token : "");
        return reply;
    }

    // The app makes the new password: its hash becomes the account's password and the password
    // itself goes out by email (the outbox).
    static JsonObject forgotMyPassword(Store store, JsonObject request) {
        String email = str(request, "email");
        JsonObject user = account(store, email);
        if (!registered(user)) {
            return Store.reply("ERROR", "No account uses " + email + ".");
        }
        user.addProperty("password", str(request, "encrypted_new_password"));
        JsonObject mail = new JsonObject();
        mail.addProperty("email", str(user, "email"));
        mail.addProperty("new_password", str(request, "new_password"));
        mail.addProperty("at", Store.today().toString());
        store.insert("outbox", mail);
        return Store.reply("OK", "A new password has been sent to " + email + ".");
    }

    // A customer of the old app, found by the token it kept; the message is the account's email.
    static JsonObject retrieveLegacyCustomer(Store store, JsonObject request) {
        String legacyToken = str(request, "legacy_token");
        JsonObject user = "N-A".equals(legacyToken) ? null : store.find("users", "legacy_token", legacyToken);
        boolean found = registered(user);
        return Store.reply(found ? "OK" : "ERROR", found ? str(user, "email") : "No customer has this legacy token.");
    }

    static JsonObject countries(Store store) {
        JsonObject reply = Store.reply("OK", "N-A");
        reply.add("countries", store.values("countries").deepCopy());
        return reply;
    }

    static JsonObject bootstrap(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        // Only a registered user's offers count: an anonymous session stays under the app's time limit.
        boolean hasOffers = user != null && !Store.bool(user, "is_anonymous") && !store.findAll("memberships", "user_id", str(user, "id")).isEmpty();
        reply.addProperty("user_has_offers", hasOffers ? "YES" : "NO");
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
