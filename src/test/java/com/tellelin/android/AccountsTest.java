/*
 * Robolectric tests that drive the account screens through their own views: text goes into fields
 * by id, buttons are clicked by the label they show, and each started screen is followed to the
 * next one. Results are checked against the test server's store and against the files the app
 * writes through FilesManager; the store supplies the user the saved token maps to, the outbox and
 * the memberships. A few tests replace one server route to force a particular reply. The emailStep
 * and register helpers chain the email step, both registration screens and the country spinner, so
 * each test starts from a known path.
 */
package com.tellelin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_RetrieveLegacyCustomer;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.tellelin.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick start, the email step, sign-in, forgot password, registration and the anonymous upgrade. */
public class AccountsTest extends ScreenTestBase {

    /**
     * The FilesManager on the application context; the tests read the token, guest flag, start
     * time and redeem marker through it.
     */
    private FilesManager files() {
        return FilesManager.getInstance(App.getContext());
    }

    /** Sign-in as the app reaches it: Bootstrap with no token. */
    private Activity signInScreen() throws Exception {
        // With no token saved, Bootstrap leads to sign-in. The assertion checks this before any
        // test builds on that screen.
        Activity signIn = follow(start(BootstrapScreenActivity.class));
        assertEquals(SignInScreenActivity.class, signIn.getClass());
        return signIn;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the visible view that shows the text. */
    private static void click(Activity screen, String text) {
        // Searches the whole window from the decor view, so a label inside any nested layout is
        // found. The failure message names the missing text.
        View view = find(screen.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Buttons match too, since Button is a TextView. contentEquals compares the held
        // CharSequence, which may be styled text rather than a String. The search is depth-first,
        // so if a label appears twice the earlier view wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so no
        // child walk is attempted on them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void waitForToast(String text) throws Exception {
        // Only the latest toast counts, so an earlier toast with the same text stops matching once
        // another has replaced it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject userOfToken() {
        // Maps the token the app saved to the store's user, so assertions check who the app is
        // actually signed in as.
        return store.userByToken(files().retrieveTokenFile());
    }

    private static String screenOf(Intent intent) {
        // Started intents name their target as a component; comparing class names avoids launching
        // the target screen.
        return intent.getComponent().getClassName();
    }

    /** Email step, as the user types it on the sign-in screen. */
    private Activity emailStep(Activity signIn, String email) throws Exception {
        type(signIn, R.id.emailText, email);
        click(signIn, "Log in");
        // follow returns the screen the click started. That screen depends on whether the store
        // knows the email.
        return follow(signIn);
    }

    /** NewA then NewB for an unknown email, up to the Register tap on NewB. */
    private Activity register(Activity signIn, String email, String password, String country) throws Exception {
        Activity newA = emailStep(signIn, email);
        assertEquals(SignInScreenActivityNewA.class, newA.getClass());
        type(newA, R.id.passwordText, password);
        type(newA, R.id.firstnameText, "Carla");
        type(newA, R.id.lastnameText, "Diaz");
        click(newA, "Register");
        Activity newB = follow(newA);
        Spinner countries = (Spinner) newB.findViewById(R.id.countrySpinner);
        // The country list arrives from the server after the screen starts, so selection waits
        // until all four names are in. indexOf then turns the name into a position; for example,
        // "New Zealand" gives 1.
        waitUntil(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4);
        countries.setSelection(Arrays.asList("Australia", "New Zealand", "United Kingdom", "United States").indexOf(country));
        // Fixed mobile and postcode values; registrationMakesAnAccountAndSignsItIn checks them
        // back as 0211112222 and 6011.
        type(newB, R.id.mobilenumberText, "0211112222");
        type(newB, R.id.postcodeText, "6011");
        click(newB, "Register");
        // Returns NewB without following it, so each caller decides whether a next screen should
        // appear.
        return newB;
    }

    // Job 1
    @Test
    public void quickStartMakesAnAnonymousAccountAndBootstrapOpensHome() throws Exception {
        Activity signIn = signInScreen();
        click(signIn, "Quick start");
        Activity bootstrap = follow(signIn);

        JsonObject user = userOfToken();
        // A guest gets a generated address under anon.example and is_anonymous set; both are
        // stored as text and read as text.
        assertTrue(str(user, "email").endsWith("@anon.example"));
        assertTrue(Boolean.parseBoolean(str(user, "is_anonymous")));
        // Guest mode is recorded in the app's own file as the text "Anonymous".
        assertEquals("Anonymous", files().retrieveAnonymousFile());
        Intent home = nextStarted(bootstrap);
        assertEquals(HomeScreenActivity.class.getName(), screenOf(home));
        // A guest reaches Home with no "Has Offer" extra at all.
        assertNull(home.getStringExtra("Has Offer"));
    }

    @Test
    public void anonymousSessionExpiresAfter100Seconds() throws Exception {
        Activity signIn = signInScreen();
        click(signIn, "Quick start");
        nextStarted(signIn);
        // Backdates the session start by 100000 ms, which is 100 seconds, so the next Bootstrap
        // treats the guest session as expired and returns to sign-in.
        files().writeStartTimeFile(String.valueOf(System.currentTimeMillis() - 100000));

        assertEquals(SignInScreenActivity.class.getName(), screenOf(nextStarted(start(BootstrapScreenActivity.class))));
    }

    // Job 2
    @Test
    public void knownEmailOpensThePasswordPrompt() throws Exception {
        Activity exist = emailStep(signInScreen(), "ben@example.com");
        assertEquals(SignInScreenActivityExist.class, exist.getClass());
        assertEquals("ben@example.com", exist.getIntent().getStringExtra("Email"));
    }

    @Test
    public void unknownEmailOpensRegistrationAndAnInvalidOneIsRefused() throws Exception {
        Activity signIn = signInScreen();
        // An address with no dot after the @ is refused on the spot: a toast appears and no screen
        // is started.
        type(signIn, R.id.emailText, "anna@example");
        click(signIn, "Log in");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        Activity newA = emailStep(signIn, "nobody@example.com");
        assertEquals(SignInScreenActivityNewA.class, newA.getClass());
        assertEquals("nobody@example.com", newA.getIntent().getStringExtra("Email"));
    }

    // Job 3
    @Test
    public void rightPasswordSignsInAndBootstrapOpensHome() throws Exception {
        // Fixes the device's Android id so the identifier sent with the sign-in can be checked
        // later in the stored device data.
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity exist = emailStep(signInScreen(), "ben@example.com");
        type(exist, R.id.passwordText, "ben-pass");
        click(exist, "Log in");
        Activity bootstrap = follow(exist);

        assertEquals("2", str(userOfToken(), "id"));
        Intent home = nextStarted(bootstrap);
        assertEquals(HomeScreenActivity.class.getName(), screenOf(home));
        // User 2 reaches Home with "Has Offer" set to the text "true".
        assertEquals("true", home.getStringExtra("Has Offer"));
        // The device's Android id goes out as its id for this vendor; there is no advertising id here.
        JsonObject device = userOfToken().getAsJsonObject("last_device_data");
        assertEquals("9774d56d682e549c", str(device, "device_identifier_for_vendor"));
        assertFalse(device.has("device_advertising_identifier"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity exist = emailStep(signInScreen(), "anna@example.com");
        // Ben's password against Anna's email, so the server refuses and its own message becomes
        // the toast.
        type(exist, R.id.passwordText, "ben-pass");
        click(exist, "Log in");

        waitForToast("The email or password is incorrect.");
        // No session token was stored: the file reads "N-A", the value checkNull treats as no
        // value.
        assertEquals("N-A", files().retrieveTokenFile());
        assertNull(shadowOf(exist).getNextStartedActivity());
    }

    // Job 4
    @Test
    public void forgotPasswordStoresTheNewPasswordThatThenSignsIn() throws Exception {
        Activity exist = emailStep(signInScreen(), "anna@example.com");
        click(exist, "Forgot my password");
        // Confirms the dialog that the link opens; the reset request and its toast follow this
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitForToast("A new password has been sent to anna@example.com.");

        // The store's outbox keeps what was mailed, so the test can read the generated password:
        // twelve letters or digits.
        String mailed = str(store.find("outbox", "email", "anna@example.com"), "new_password");
        assertTrue(mailed.matches("[A-Za-z0-9]{12}"));
        type(exist, R.id.passwordText, mailed);
        click(exist, "Log in");
        nextStarted(exist);
        assertEquals("1", str(userOfToken(), "id"));
    }

    // Job 5
    @Test
    public void registrationMakesAnAccountAndSignsItIn() throws Exception {
        Activity newB = register(signInScreen(), "carla@example.com", "carla-pass", "New Zealand");
        Activity bootstrap = follow(newB);

        JsonObject user = userOfToken();
        assertEquals("carla@example.com", str(user, "email"));
        // The store holds the SHA-256 hex of the password, so registration sends the hash and not
        // the plain text.
        assertEquals(EncryptionManager.getInstance().sha256("carla-pass"), str(user, "password"));
        // Joined into one string so a single failed assertion shows all five fields at once.
        assertEquals("Carla Diaz New Zealand 0211112222 6011", str(user, "first_name") + " " + str(user, "last_name") + " "
                + str(user, "country") + " " + str(user, "mobile") + " " + str(user, "postcode"));
        assertFalse(Boolean.parseBoolean(str(user, "is_anonymous")));
        assertEquals(HomeScreenActivity.class.getName(), screenOf(nextStarted(bootstrap)));
    }

    @Test
    public void registeringAnEmailAlreadyTakenIsRefused() throws Exception {
        Intent intent = new Intent(App.getContext(), SignInScreenActivityNewB.class);
        intent.putExtra("Email", "Anna@example.com").putExtra("FirstName", "A").putExtra("LastName", "B").putExtra("Password", "x");
        Activity newB = start(SignInScreenActivityNewB.class, intent);
        waitUntil(() -> ((Spinner) newB.findViewById(R.id.countrySpinner)).getAdapter() != null);
        click(newB, "Register");

        waitForToast("An account with this email already exists.");
        assertEquals("N-A", files().retrieveTokenFile());
        // Still the two seeded users, so nothing was inserted.
        assertEquals(2, store.table("users").size());
    }

    // Job 6
    @Test
    public void anonymousAccountBecomesRegisteredWithItsTokenAndHistory() throws Exception {
        Activity signIn = signInScreen();
        click(signIn, "Quick start");
        nextStarted(signIn);
        String token = files().retrieveTokenFile();
        JsonObject anonymous = userOfToken();
        // Gives the guest one joined offer, a membership for offer 1, so the test can check it
        // survives the upgrade.
        JsonObject card = new JsonObject();
        card.add("user_id", anonymous.get("id"));
        card.addProperty("offer_id", 1);
        store.insert("memberships", card);
        // Marks a pending redeem; the upgrade appends "Register" to it, giving "RedeemRegister".
        files().writeAnonymousFileRedeem("Redeem");

        Activity bootstrap = follow(register(signIn, "dan@example.com", "dan-pass", "Australia"));

        // The upgrade keeps the guest's token and user id and rewrites that same account rather
        // than creating another one.
        assertEquals(token, files().retrieveTokenFile());
        assertEquals("N-A", files().retrieveAnonymousFile());
        assertEquals("RedeemRegister", files().retrieveAnonymousFileRedeem());
        JsonObject user = userOfToken();
        assertEquals(str(anonymous, "id"), str(user, "id"));
        assertEquals("dan@example.com", str(user, "email"));
        assertFalse(Boolean.parseBoolean(str(user, "is_anonymous")));
        assertEquals(1, store.findAll("memberships", "user_id", str(user, "id")).size());
        assertEquals("true", nextStarted(bootstrap).getStringExtra("Has Offer"));
    }

    @Test
    public void anonymousUpgradeReplyWithoutATokenShowsTheNetworkErrorAndKeepsTheGuestSession() throws Exception {
        Activity signIn = signInScreen();
        click(signIn, "Quick start");
        nextStarted(signIn);
        String token = files().retrieveTokenFile();
        // The upgrade route now answers OK but carries no token, and the app shows that as a
        // network error.
        server.route("actions/update_anonymous_user_data.php", request -> Store.reply("OK", "N-A"));
        Activity newB = register(signIn, "dan@example.com", "dan-pass", "Australia");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        assertEquals(token, files().retrieveTokenFile());
        assertEquals("Anonymous", files().retrieveAnonymousFile());
        // peekNextStartedActivity leaves the queue untouched; nothing was started from NewB, so
        // the guest stays where it was.
        assertNull(shadowOf(newB).peekNextStartedActivity());
    }

    // Job 7: the other versions' screens, started directly
    @Test
    public void oldSignInScreenSignsInSendsANewPasswordAndOffersRegistration() throws Exception {
        Activity old = start(SignInScreenActivityOld.class);
        type(old, R.id.emailText, "anna@example.com");
        type(old, R.id.passwordText, "anna-pass");
        click(old, "Log in");
        // After sign-in this screen opens Bootstrap, not Home.
        assertEquals(BootstrapScreenActivity.class.getName(), screenOf(nextStarted(old)));
        assertEquals("1", str(userOfToken(), "id"));

        click(old, "Forgot my password");
        // This screen asks through a plain AlertDialog, so its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("A new password has been sent to anna@example.com.");
        assertTrue(str(store.find("outbox", "email", "anna@example.com"), "new_password").matches("[A-Za-z0-9]{12}"));
        assertEquals(CreateAccountScreenActivity.class.getName(), screenOf(nextAfterClick(old, "Create new account")));
    }

    private Intent nextAfterClick(Activity screen, String text) throws Exception {
        click(screen, text);
        return nextStarted(screen);
    }

    @Test
    public void oldCreateAccountScreenMakesAnAccount() throws Exception {
        Activity create = start(CreateAccountScreenActivity.class);
        waitUntil(() -> ((Spinner) create.findViewById(R.id.countrySpinner)).getAdapter() != null);
        type(create, R.id.firstNameText, "Eve");
        type(create, R.id.lastNameText, "Fox");
        type(create, R.id.mobileNumberText, "0400000000");
        type(create, R.id.postcodeText, "2010");
        type(create, R.id.emailText, "eve@example.com");
        // A different domain from the email field, so the first Register is refused with the
        // mismatch toast.
        type(create, R.id.confirmEmailText, "eve@example.org");
        type(create, R.id.passwordText, "eve-pass");
        click(create, "Register");
        assertEquals("Email and confirm email don't match", ShadowToast.getTextOfLatestToast());

        type(create, R.id.confirmEmailText, "eve@example.com");
        assertEquals(BootstrapScreenActivity.class.getName(), screenOf(nextAfterClick(create, "Register")));
        assertEquals("eve@example.com", str(userOfToken(), "email"));
        // Australia is first of the four countries, so it is what the spinner holds when the user
        // picks nothing.
        assertEquals("Australia", str(userOfToken(), "country"));
    }

    @Test
    public void registeringWithNoCountriesToPickSendsNoCountry() throws Exception {
        // The countries route answers OK with an empty list, so the spinner has nothing to pick
        // from.
        server.route("actions/countries_list.php", request -> {
            JsonObject reply = Store.reply("OK", "N-A");
            reply.add("countries", new JsonArray());
            return reply;
        });
        Activity create = start(CreateAccountScreenActivity.class);
        waitUntil(() -> ((Spinner) create.findViewById(R.id.countrySpinner)).getAdapter() != null);
        // Fills the remaining fields with "x"; only the email pair needs real, matching values
        // here.
        for (int id : new int[] {R.id.firstNameText, R.id.lastNameText, R.id.mobileNumberText, R.id.postcodeText, R.id.passwordText}) {
            type(create, id, "x");
        }
        type(create, R.id.emailText, "eve@example.com");
        type(create, R.id.confirmEmailText, "eve@example.com");
        assertEquals(BootstrapScreenActivity.class.getName(), screenOf(nextAfterClick(create, "Register")));
        // With nothing to pick, the account is stored with an empty country.
        assertEquals("", str(userOfToken(), "country"));

        // NewB must also register without a country, on the same empty list.
        Intent intent = new Intent(App.getContext(), SignInScreenActivityNewB.class);
        intent.putExtra("Email", "fay@example.com").putExtra("FirstName", "F").putExtra("LastName", "G").putExtra("Password", "x");
        Activity newB = start(SignInScreenActivityNewB.class, intent);
        waitUntil(() -> ((Spinner) newB.findViewById(R.id.countrySpinner)).getAdapter() != null);
        assertEquals(BootstrapScreenActivity.class.getName(), screenOf(nextAfterClick(newB, "Register")));
        assertEquals("fay@example.com", str(userOfToken(), "email"));
    }

    @Test
    public void termsGateOpensTheTermsOrGoesOn() throws Exception {
        Activity terms = start(SignInScreenTerms.class);
        // The screen has two ways on: "Tap here" opens the terms, and "Log in" goes on to
        // Bootstrap.
        assertEquals(TermsAndConditionsActivity.class.getName(), screenOf(nextAfterClick(terms, "Tap here")));
        assertEquals(BootstrapScreenActivity.class.getName(), screenOf(nextAfterClick(terms, "Log in")));
    }

    // Job 8: no screen calls it; its reply is parsed
    @Test
    public void legacyCustomerIsLookedUpByItsToken() throws Exception {
        // Status and message joined by a space: the known token gives OK with the customer's
        // email, and the unknown one gives ERROR with the server's text.
        assertEquals("OK anna@example.com", retrieveLegacy("legacy-anna-7f3a"));
        assertEquals("ERROR No customer has this legacy token.", retrieveLegacy("legacy-nobody"));
    }

    private String retrieveLegacy(String legacyToken) throws Exception {
        final API_RetrieveLegacyCustomer api = new API_RetrieveLegacyCustomer();
        // A one-element array lets the anonymous callback set the flag the wait polls. The ERROR
        // reply must also arrive through loadDataSuccess, since the second lookup gets past this
        // wait too.
        final boolean[] done = new boolean[1];
        // Two arguments in this order: the text "Stamp Me", then the legacy token.
        api.postData(Arrays.<Object>asList("Stamp Me", legacyToken), new IAPICall() {
            public void loadDataSuccess(API_Generic data) {
                done[0] = true;
            }

            public void loadDataFail(API_Generic data) {
            }
        });
        waitUntil(() -> done[0]);
        return api.getStatus() + " " + api.getMessage();
    }
}
