// Part of the stand-in loyalty server: the endpoints of one group of screens.
// Settings (the user's profile and preferences, shown as the settings rows), the account actions
// (name, email, password, logout, data requests, deactivation) and the information pages.
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static com.tellelin.server.Store.str;

class SettingsApi {

    static final List<String> DATE_FORMATS = Arrays.asList("DD/MM/YYYY", "MM/DD/YYYY", "YYYY/MM/DD");
    static final List<String> GENDERS = Arrays.asList("Male", "Female");
    static final List<String> DISTANCES = Arrays.asList("Kilometres", "Miles");
    static final List<String> AROUND_ME = Arrays.asList("10", "100", "200");

    static void register(LoyaltyServer server) {
        final Store store = server.store();
        server.route("actions/post_settings_manager.php", request -> postSettings(store, request));
        server.route("screens/settings_screen.php", request -> settingsScreen(store, request));
        server.route("screens/full_name_settings_screen.php", request -> fullName(store, request));
        server.route("screens/email_settings_screen.php", request -> email(store, request));
        server.route("screens/change_password_screen.php", request -> changePassword(store, request));
        server.route("actions/logout.php", request -> logout(store, request));
        server.route("actions/request_user_data.php", request -> requestUserData(store, request));
        server.route("actions/delete_user_data.php", request -> deleteUserData(store, request));
        server.route("actions/deactivate_account.php", request -> deactivate(store, request));
        page(server, "screens/terms_and_conditions_screen.php", "terms");
        page(server, "screens/privacy_policy_screen.php", "privacy");
        page(server, "screens/how_it_works_screen.php", "how_it_works");
        page(server, "screens/refer_a_business_screen.php", "refer_a_business");
        page(server, "screens/feedback_screen.php", "feedback");
        page(server, "screens/faqs_screen.php", "faqs");
    }

    // Each page screen answers with the page's address in "message"; no sign-in is needed.
    private static void page(final LoyaltyServer server, String path, final String name) {
        server.route(path, request -> Store.reply("OK", server.baseUrl() + str(server.store().config().getAsJsonObject("page_urls"), name)));
    }

    /** Saves the values sent; "N-A", "" and values outside their domain leave a setting unchanged. */
    static JsonObject postSettings(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        setIf(user, "gender", str(request, "gender"), GENDERS);
        setIf(user, "country", str(request, "country"), null);
        setIf(user, "mobile", str(request, "phone"), null);
        setIf(user, "postcode", str(request, "postcode"), null);
        setIf(user, "date_format", str(request, "date_format"), DATE_FORMATS);
        setIf(user, "distance_unit", str(request, "distance"), DISTANCES);
        setIf(user, "around_me_distance", str(request, "around_me_distance"), AROUND_ME);
        LocalDate birthDate = parseYmd(str(request, "birthdate"));
        if (birthDate != null) {
            user.addProperty("birth_date", birthDate.toString());
        }
        return Store.reply("OK", "N-A");
    }

    private static void setIf(JsonObject user, String field, String value, List<String> domain) {
        if (!value.equals("N-A") && !value.trim().isEmpty() && (domain == null || domain.contains(value))) {
            user.addProperty(field, value.trim());
        }
    }

    /** "1990-3-5" or "1990-03-05" as a date; null for "N-A", "" or anything that is no date. */
    static LocalDate parseYmd(String text) {
        String[] parts = text.split("-");
        try {
            return parts.length == 3 ? LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The date in the app's format, parts unpadded as the app writes them: 1990-04-12 as "12/4/1990" for DD/MM/YYYY. */
    static String formatDate(LocalDate date, String dateFormat) {
        if (date == null) {
            return "N-A";
        }
        int d = date.getDayOfMonth(), m = date.getMonthValue(), y = date.getYear();
        switch (dateFormat) {
            case "MM/DD/YYYY": return m + "/" + d + "/" + y;
            case "YYYY/MM/DD": return y + "/" + m + "/" + d;
            default: return d + "/" + m + "/" + y;
        }
    }

    static JsonObject settingsScreen(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply(user == null ? "ERROR" : "OK", user == null ? Store.EXPIRED : "N-A");
        JsonObject config = store.config();
        reply.addProperty("logout_message", "Do you want to log out of " + str(user, "email") + "?");
        reply.addProperty("deactivate_account_message", "Your account " + str(user, "email") + " and its data will be deleted.");

        String dateFormat = orDefault(user, "date_format", config, "default_date_format");
        int stamps = 0;
        String lastStamp = "N-A";
        int redeems = 0;
        if (user != null) {
            for (JsonObject stamp : store.findAll("stamps", "user_id", str(user, "id"))) {
                stamps += stamp.has("count") ? stamp.get("count").getAsInt() : 1;
                lastStamp = formatDate(parseYmd(str(stamp, "at").length() >= 10 ? str(stamp, "at").substring(0, 10) : ""), dateFormat);
            }
            for (JsonObject reward : store.findAll("rewards", "user_id", str(user, "id"))) {
                redeems += reward.has("redeemed_at") ? 1 : 0;
            }
        }
        JsonObject usage = new JsonObject();
        usage.addProperty("total_stamps", pair("Total stamps", String.valueOf(stamps)));
        usage.addProperty("total_redeems", pair("Total redeems", String.valueOf(redeems)));
        usage.addProperty("last_stamp", pair("Last stamp", lastStamp));
        reply.add("your_usage", usage);

        JsonObject details = new JsonObject();
        String name = (str(user, "first_name") + " " + str(user, "last_name")).replace("N-A", "").trim();
        details.addProperty("full_name", pair("Name", name.isEmpty() ? "N-A" : name));
        details.addProperty("email_address", pair("Email", str(user, "email")));
        details.addProperty("gender", pair("Gender", str(user, "gender")));
        details.addProperty("birth_date", pair("Birth date", formatDate(parseYmd(str(user, "birth_date")), dateFormat)));
        details.addProperty("country", pair("Country", str(user, "country")));
        details.addProperty("phone", pair("Phone", str(user, "mobile")));
        details.addProperty("postcode", pair("Postcode", str(user, "postcode")));
        reply.add("your_details", details);

        JsonObject preferences = new JsonObject();
        preferences.addProperty("date_settings", pair("Date format", dateFormat));
        preferences.addProperty("distance_settings", pair("Distance", orDefault(user, "distance_unit", config, "default_distance")));
        preferences.addProperty("around_me_distance", pair("Around me distance", orDefault(user, "around_me_distance", config, "default_around_me_distance")));
        reply.add("your_preferences", preferences);

        JsonObject account = new JsonObject();
        account.addProperty("change_password", "Change password");
        account.addProperty("logout", "Log out");
        reply.add("your_account", account);

        // Shown as the rows' titles: the pages' own titles.
        JsonObject pages = config.getAsJsonObject("pages");
        JsonObject information = new JsonObject();
        information.addProperty("terms_and_conditions_url", str(pages.getAsJsonObject("terms"), "title"));
        information.addProperty("how_it_works_url", str(pages.getAsJsonObject("how_it_works"), "title"));
        information.addProperty("refer_a_business_url", str(pages.getAsJsonObject("refer_a_business"), "title"));
        information.addProperty("feedback_url", str(pages.getAsJsonObject("feedback"), "title"));
        information.addProperty("faqs_url", str(pages.getAsJsonObject("faqs"), "title"));
        reply.add("information", information);
        return reply;
    }

    private static String orDefault(JsonObject user, String field, JsonObject config, String defaultField) {
        return str(user, field).equals("N-A") ? str(config, defaultField) : str(user, field);
    }

    // A settings row: a string holding the JSON array [title, detail].
    private static String pair(String title, String detail) {
        JsonArray array = new JsonArray();
        array.add(title);
        array.add(detail);
        return array.toString();
    }

    /** Reads the names, or saves them first when both are sent; a blank name is refused. */
    static JsonObject fullName(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply("OK", "N-A");
        if (user == null) {
            reply = Store.reply("ERROR", Store.EXPIRED);
        } else if (request.has("first_name") || request.has("last_name")) {
            String first = str(request, "first_name").trim();
            String last = str(request, "last_name").trim();
            if (first.isEmpty() || last.isEmpty() || first.equals("N-A") || last.equals("N-A")) {
                reply = Store.reply("ERROR", "Please enter your first and last name.");
            } else {
                user.addProperty("first_name", first);
                user.addProperty("last_name", last);
                reply = Store.reply("OK", "Your name has been updated.");
            }
        }
        reply.addProperty("first_name", str(user, "first_name"));
        reply.addProperty("last_name", str(user, "last_name"));
        return reply;
    }

    /** Reads the email, or saves it first when sent; an invalid or taken email is refused and the old one returned. */
    static JsonObject email(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        JsonObject reply = Store.reply("OK", "N-A");
        if (user == null) {
            reply = Store.reply("ERROR", Store.EXPIRED);
        } else if (request.has("email")) {
            String email = str(request, "email").trim();
            JsonObject owner = null;
            for (JsonObject other : store.table("users")) {
                owner = str(other, "email").equalsIgnoreCase(email) && other != user ? other : owner;
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                reply = Store.reply("ERROR", "Please enter a valid email address.");
            } else if (owner != null) {
                reply = Store.reply("ERROR", "This email address is already in use.");
            } else {
                user.addProperty("email", email);
                reply = Store.reply("OK", "Your email has been updated.");
            }
        }
        reply.addProperty("email", str(user, "email"));
        return reply;
    }

    static JsonObject changePassword(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        String password = str(request, "password");
        if (password.equals("N-A") || password.isEmpty()) {
            return Store.reply("ERROR", "Please enter a new password.");
        }
        user.addProperty("password", password);
        return Store.reply("OK", "Your password has been changed.");
    }

    static JsonObject logout(Store store, JsonObject request) {
        JsonObject session = store.find("sessions", "token", str(request, "user_token"));
        if (session == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        store.delete("sessions", session);
        return Store.reply("OK", "You have been logged out.");
    }

    static JsonObject requestUserData(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        JsonObject data = user.deepCopy();
        data.remove("password");
        log(store, user, "export", data);
        return Store.reply("OK", "A report of your data will be sent to " + str(user, "email") + ".");
    }

    // Wipes the profile; the email stays so the account can still be told apart until it is deactivated.
    static JsonObject deleteUserData(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        for (String field : new String[] {"first_name", "last_name", "mobile", "postcode", "country", "gender", "birth_date", "gcm_token", "last_device_data"}) {
            user.addProperty(field, "N-A");
        }
        log(store, user, "delete", null);
        return Store.reply("OK", "Your personal data has been deleted.");
    }

    static JsonObject deactivate(Store store, JsonObject request) {
        JsonObject user = store.userByToken(str(request, "user_token"));
        if (user == null) {
            return Store.reply("ERROR", Store.EXPIRED);
        }
        user.addProperty("is_active", false);
        for (JsonObject session : store.findAll("sessions", "user_id", str(user, "id"))) {
            store.delete("sessions", session);
        }
        return Store.reply("OK", "Your account has been deactivated.");
    }

    private static void log(Store store, JsonObject user, String kind, JsonObject data) {
        JsonObject entry = new JsonObject();
        entry.add("user_id", user.get("id"));
        entry.addProperty("kind", kind);
        entry.addProperty("at", Store.today().toString());
        entry.add("data", data);
        store.insert("requests_log", entry);
    }
}
