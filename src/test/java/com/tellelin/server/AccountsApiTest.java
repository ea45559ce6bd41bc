/*
 * Calls the LoyaltyServer's account endpoints directly with JSON requests and checks each reply's
 * status and token as well as the store's tables. A fresh Store is loaded before every test, so
 * the accounts and sessions one test creates never reach another. request builds the body from key
 * and value pairs. createAccount, signIn and upgrade fill in the fixed fields each screen sends,
 * so a test only varies the email, the password or the token.
 */
package com.tellelin.server;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static com.tellelin.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The accounts rules of the stand-in server, called as the app calls them. */
public class AccountsApiTest {
    private static final String ANNA_PASS = "4485cfb5d34bc800f39bb90b7962457c4e582c81641963281720090617e449ea";

    private Store store;
    private LoyaltyServer server;

    @Before
    public void load() throws Exception {
        // Loading the store anew for each test keeps created accounts and sessions from leaking
        // into the next test.
        store = Store.load();
        server = new LoyaltyServer(store);
    }

    private static JsonObject request(String... keysAndValues) {
        JsonObject request = new JsonObject();
        // Reads the arguments in pairs; an odd count would throw at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return request;
    }

    private JsonObject createAccount(String email, String password) {
        // All profile fields are blank; an empty password makes the account anonymous, as the
        // tests below show.
        return server.call("screens/create_account_screen.php", request("first_name", "", "last_name", "", "mobile", "",
                "postcode", "", "country", "", "email", email, "password", password));
    }

    private JsonObject signIn(String email, String password) {
        return server.call("screens/signin_screen.php", request("app_white_label", "Stamp Me", "email", email, "password", password));
    }

    private JsonObject upgrade(String token, String email) {
        // A fixed profile; only the token and the email vary.
        return server.call("actions/update_anonymous_user_data.php", request("white_label_name", "Stamp Me",
                "anonymous_user_token", token, "first_name", "Dan", "last_name", "Ho", "mobile", "1", "postcode", "2",
                "country", "Australia", "user_email", email, "password", "hash"));
    }

    @Test
    public void emailLookupIgnoresCaseAndAnonymousAccounts() {
        assertEquals("OK", str(server.call("actions/get_user_by_email.php", request("user_email", "ANNA@example.com")), "status"));
        // An empty password creates an anonymous account, which the email lookup then does not
        // find.
        createAccount("123@anon.example", "");
        assertEquals("ERROR", str(server.call("actions/get_user_by_email.php", request("user_email", "123@anon.example")), "status"));
    }

    @Test
    public void eachSignInOpensANewSessionAndAnEmptyPasswordNeverSignsIn() {
        String first = str(signIn("anna@example.com", ANNA_PASS), "user_token");
        String second = str(signIn("anna@example.com", ANNA_PASS), "user_token");
        // Each sign-in gives a new token, and both tokens resolve to user 1.
        assertNotEquals(first, second);
        assertEquals("1", str(store.userByToken(first), "id"));
        assertEquals("1", str(store.userByToken(second), "id"));

        createAccount("123@anon.example", "");
        JsonObject reply = signIn("123@anon.example", "");
        assertEquals("ERROR", str(reply, "status"));
        // A refused sign-in still returns the token field, set to an empty string.
        assertEquals("", str(reply, "user_token"));
    }

    @Test
    public void anEmailTakenInAnyCaseIsRefusedAndOnlyAQuickStartIsAnonymous() {
        assertEquals("ERROR", str(createAccount("BEN@example.com", "hash"), "status"));
        assertEquals(2, store.table("users").size());
        createAccount("cara@example.com", "hash");
        assertEquals("false", str(store.find("users", "email", "cara@example.com"), "is_anonymous"));
        createAccount("123@anon.example", "");
        assertEquals("true", str(store.find("users", "email", "123@anon.example"), "is_anonymous"));
    }

    @Test
    public void onlyAnAnonymousSessionIsUpgradedAndOnlyToAFreeEmail() {
        String anonymous = str(createAccount("123@anon.example", ""), "user_token");
        // Refused when the email is taken, when the token is unknown, and when the session is not
        // anonymous; user 1's email is left unchanged.
        assertEquals("ERROR", str(upgrade(anonymous, "ben@example.com"), "status"));
        assertEquals("ERROR", str(upgrade("0123456789abcdef", "dan@example.com"), "status"));
        String anna = store.newSession(store.find("users", "id", "1"));
        assertEquals("ERROR", str(upgrade(anna, "dan@example.com"), "status"));
        assertEquals("anna@example.com", str(store.find("users", "id", "1"), "email"));

        JsonObject reply = upgrade(anonymous, "dan@example.com");
        // The upgraded account keeps the anonymous session's token.
        assertEquals(anonymous, str(reply, "user_token"));
        assertEquals("OK", str(signIn("dan@example.com", "hash"), "status"));
    }

    @Test
    public void forgotPasswordForAnUnknownEmailChangesNothing() {
        JsonObject reply = server.call("screens/forgot_my_password.php", request("email", "nobody@example.com",
                "new_password", "1234", "encrypted_new_password", "x", "white_label_name", "Stamp Me"));
        assertEquals("ERROR", str(reply, "status"));
        // No mail is queued, and the old password still signs in.
        assertTrue(store.table("outbox").isEmpty());
        assertEquals("OK", str(signIn("anna@example.com", ANNA_PASS), "status"));
    }

    @Test
    public void countriesAreTheSeedsInOrder() {
        // The JSON array is compared as text, so the order counts.
        assertEquals("[\"Australia\",\"New Zealand\",\"United Kingdom\",\"United States\"]",
                server.call("actions/countries_list.php", request("white_label_name", "Stamp Me")).get("countries").toString());
    }
}
