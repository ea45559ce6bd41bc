/*
 * Tests the settings screen and its editors under Robolectric against the seeded local server.
 * Before each test, user "2" is signed in through the token file, the app's launch screen runs,
 * and Settings is built with a controller and waited on until all its rows load. A test taps a row
 * by its index constant from SettingsScreenActivity, follows the editor it starts, changes a
 * control and presses Done. It then pauses and resumes Settings so the rows reload, and checks
 * both the row's detail and the store's user record. Some tests sign in against the server
 * directly or read its request log to confirm the app's calls took effect there.
 */
package com.tellelin.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellelin.android_v2.models.SettingsFieldData;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tellelin.android.SettingsScreenActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ScreenTestBase {
    /**
     * The controller is kept rather than only the activity, so done can pause and resume Settings
     * to make it reload.
     */
    private ActivityController<SettingsScreenActivity> settings;
    /**
     * The store's user record. Assertions read fields from it after each edit to see what the
     * server saved.
     */
    private JsonObject ben;
    /**
     * Kept so the logout test can check that this session no longer resolves to a user.
     */
    private String token;

    @Before
    public void openSettings() throws Exception {
        ben = store.find("users", "id", "2");
        token = store.newSession(ben);
        FilesManager.getInstance(App.getContext()).writeTokenFile(token);
        // The app's launch (Bootstrap) notes the app version; Home then opens Settings with a plain intent.
        start(BootstrapScreenActivity.class);
        // setup runs the whole create, start and resume sequence, so the screen starts loading its
        // rows.
        settings = Robolectric.buildActivity(SettingsScreenActivity.class, new Intent()).setup();
        waitForRows();
    }

    private ListView list() {
        return (ListView) settings.get().findViewById(R.id.settingsListView);
    }

    private void waitForRows() throws Exception {
        // 24 is the full row count. Waiting for the exact count avoids reading a list that has not
        // finished loading.
        waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 24);
    }

    private String detail(int row) {
        // Reads the item's data rather than the drawn cell, so rows scrolled out of view can still
        // be checked.
        return ((SettingsFieldData) list().getAdapter().getItem(row)).getDetail();
    }

    private Activity tap(int row) throws Exception {
        ListView list = list();
        // A freshly built view is clicked with the row as both position and id. The editor the row
        // starts is then launched and returned.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return follow(settings.get());
    }

    /** Done on the editor; once it has closed, Settings resumes and loads again. */
    private void done(Activity editor) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.settings_done);
        // Saving can finish after the click, so the test waits for the editor to close before
        // going on.
        waitUntil(editor::isFinishing);
        // The pause and resume make Settings load its rows again, as it would after a real return
        // from the editor.
        settings.pause().resume();
        waitForRows();
    }

    /** A radio editor: the stored choice is checked; tapping another and Done saves it. */
    private void choose(Activity editor, int group, int checkedNow, int choice) throws Exception {
        // Checks first that the editor shows the stored value as checked, so a later detail change
        // proves the new choice was saved.
        assertEquals(checkedNow, ((RadioGroup) editor.findViewById(group)).getCheckedRadioButtonId());
        editor.findViewById(choice).performClick();
        done(editor);
    }

    private void confirm() {
        // Does not wait. A dialog must already have been shown, because getLatestDialog returns
        // null when none has, and the call would then throw.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private JsonObject signIn(String password) {
        // Posts straight to the server's sign-in, bypassing the app, with the password exactly as
        // the caller passes it.
        JsonObject request = new JsonObject();
        request.addProperty("app_white_label", "Stamp Me");
        request.addProperty("email", "ben@example.com");
        request.addProperty("password", password);
        return server.call("screens/signin_screen.php", request);
    }

    @Test
    public void settingsShowsProfileUsageAndPreferences() {
        String texts = visibleTexts(settings.get());
        // The usage section shows a total of 0 stamps for this user.
        assertTrue(texts, texts.contains("Account info\nTotal stamps\n0\n"));
        assertEquals("Ben Okafor", detail(NAME));
        assertEquals("ben@example.com", detail(EMAIL));
        // With the MM/DD/YYYY format, the birthdate is shown month first without leading zeros:
        // April 12 becomes "4/12/1990".
        assertEquals("4/12/1990", detail(BIRTHDATE));
        assertEquals("MM/DD/YYYY", detail(DATE));
        assertEquals("100", detail(DISTANCE));
        assertEquals("1.0 (build 1)", detail(APP_VERSION));
        assertEquals("Terms and conditions", ((SettingsFieldData) list().getAdapter().getItem(TERMS)).getTitle());
        assertEquals("4/12/1990", SettingsManager.getInstance().getBirthDate());
        assertEquals("Kilometres", SettingsManager.getInstance().getDistance());
    }

    @Test
    public void genderEditorSavesTheChoice() throws Exception {
        choose(tap(GENDER), R.id.radio_gender_group, R.id.radio_male, R.id.radio_female);
        assertEquals("Female", detail(GENDER));
        assertEquals("Female", ben.get("gender").getAsString());
    }

    @Test
    public void birthdateEditorSavesInTheChosenFormat() throws Exception {
        Activity editor = tap(BIRTHDATE);
        DatePicker picker = (DatePicker) editor.findViewById(R.id.datePicker);
        assertEquals(1990, picker.getYear());
        // DatePicker months count from 0, so 3 is April, and updateDate(1985, 0, 31) below sets
        // January 31.
        assertEquals(3, picker.getMonth());
        assertEquals(12, picker.getDayOfMonth());
        picker.updateDate(1985, 0, 31);
        done(editor);
        assertEquals("1/31/1985", detail(BIRTHDATE));
        // The row shows the chosen format, while the server stores the date in ISO order.
        assertEquals("1985-01-31", ben.get("birth_date").getAsString());
    }

    @Test
    public void countryEditorSavesTheTappedCountry() throws Exception {
        Activity editor = tap(COUNTRY);
        final ListView countries = (ListView) editor.findViewById(R.id.countrySettingsListView);
        // The country rows are read as drawn child views, so the test waits for all four to be
        // laid out. The first row's radio marks the current country.
        waitUntil(() -> countries.getAdapter() != null && countries.getChildCount() == 4);
        assertTrue(((RadioButton) countries.getChildAt(0).findViewById(R.id.countryNameRadioButton)).isChecked());
        View newZealand = countries.getChildAt(1);
        assertEquals("New Zealand", ((TextView) newZealand.findViewById(R.id.countryName)).getText().toString());
        newZealand.findViewById(R.id.countryNameRadioButton).performClick();
        done(editor);
        assertEquals("New Zealand", detail(COUNTRY));
        assertEquals("New Zealand", ben.get("country").getAsString());
    }

    @Test
    public void phoneEditorRefusesABadNumberThenSavesAGoodOne() throws Exception {
        Activity editor = tap(CELLNUMBER);
        EditText phone = (EditText) editor.findViewById(R.id.cellNumberText);
        assertEquals("0298765432", phone.getText().toString());
        phone.setText("12ab");
        // Done with an invalid number must show the toast and keep the editor open. Numbers with
        // spaces are accepted and saved as typed.
        shadowOf(editor).clickMenuItem(R.id.settings_done);
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        phone.setText("0400 111 222");
        done(editor);
        assertEquals("0400 111 222", detail(CELLNUMBER));
        assertEquals("0400 111 222", ben.get("mobile").getAsString());
    }

    @Test
    public void postcodeEditorSavesThePostcode() throws Exception {
        Activity editor = tap(ZIPCODE);
        ((EditText) editor.findViewById(R.id.zipcodeText)).setText("2010");
        done(editor);
        assertEquals("2010", detail(ZIPCODE));
        assertEquals("2010", ben.get("postcode").getAsString());
    }

    @Test
    public void dateFormatEditorAlsoConvertsTheBirthdate() throws Exception {
        // The date format editor uses the radio group id radio_distance_group. Its day-first
        // choice changes how the birthdate is shown but not the stored ISO date.
        choose(tap(DATE), R.id.radio_distance_group, R.id.radio_month, R.id.radio_day);
        assertEquals("DD/MM/YYYY", detail(DATE));
        assertEquals("12/4/1990", detail(BIRTHDATE));
        assertEquals("DD/MM/YYYY", ben.get("date_format").getAsString());
        assertEquals("1990-04-12", ben.get("birth_date").getAsString());
    }

    @Test
    public void aroundMeEditorSavesTheDistance() throws Exception {
        // The twenty-five button is checked for the seeded 100, and choosing the fifty button
        // stores 200.
        choose(tap(DISTANCE), R.id.radio_distance_group, R.id.radio_twentyfive, R.id.radio_fifty);
        assertEquals("200", detail(DISTANCE));
        assertEquals("200", ben.get("around_me_distance").getAsString());
    }

    @Test
    public void distanceEditorStartedDirectlySavesTheUnit() throws Exception {
        // Started straight from a plain intent rather than from a row. The done step still reloads
        // the Settings screen opened in setup.
        choose(start(SettingsScreenDistanceActivity.class), R.id.radio_distance_group, R.id.radio_kilometres, R.id.radio_miles);
        assertEquals("Miles", detail(DISTANCESETTINGS));
        assertEquals("Miles", ben.get("distance_unit").getAsString());
    }

    @Test
    public void nameEditorSavesBothNames() throws Exception {
        final Activity editor = tap(NAME);
        // The name editor fills its fields only after loading, so the test waits for the layout to
        // show before reading the first name.
        waitUntil(() -> editor.findViewById(R.id.fullNameTextLayout).getVisibility() == View.VISIBLE);
        EditText first = (EditText) editor.findViewById(R.id.fullNameText);
        assertEquals("Ben", first.getText().toString());
        first.setText("Benjamin");
        ((EditText) editor.findViewById(R.id.lastNameText)).setText("Okafor-Smith");
        done(editor);
        // The row's detail is the first and last names joined by a space.
        assertEquals("Benjamin Okafor-Smith", detail(NAME));
    }

    @Test
    public void emailEditorWhoseLoadFailsTellsSoWithoutTheProgressDialog() throws Exception {
        // The route throws so that loading the email editor fails. The app must show a "Network
        // Error" toast and dismiss its progress dialog.
        server.route("screens/email_settings_screen.php", request -> {
            throw new IllegalStateException("the server is down");
        });
        tap(EMAIL);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emailEditorRefusesABadEmailThenSavesAGoodOne() throws Exception {
        Activity editor = tap(EMAIL);
        waitUntil(() -> ((EditText) editor.findViewById(R.id.emailText)).getText().toString().equals("ben@example.com"));
        ((EditText) editor.findViewById(R.id.emailText)).setText("ben.example.com");
        done(editor);
        assertEquals("ben@example.com", detail(EMAIL));

        Activity again = tap(EMAIL);
        waitUntil(() -> again.findViewById(R.id.emailTextLayout).getVisibility() == View.VISIBLE);
        ((EditText) again.findViewById(R.id.emailText)).setText("benjamin@example.com");
        done(again);
        assertEquals("benjamin@example.com", detail(EMAIL));
        assertEquals("benjamin@example.com", ben.get("email").getAsString());
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        String oldPassword = ben.get("password").getAsString();
        Activity editor = tap(CHANGEPASSWORD);
        ((EditText) editor.findViewById(R.id.changePasswordText)).setText("n3w-Secret");
        done(editor);
        // The server accepts the SHA-256 hash of the new password and refuses the stored value
        // from before the change.
        assertEquals("OK", signIn(EncryptionManager.getInstance().sha256("n3w-Secret")).get("status").getAsString());
        assertEquals("ERROR", signIn(oldPassword).get("status").getAsString());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() throws Exception {
        // Only the position is given and the view is null, which is enough to reach the logout
        // handler.
        list().performItemClick(null, LOGOUT, LOGOUT);
        confirm();
        Intent root = nextStarted(settings.get());
        assertEquals(BootstrapScreenActivity.class.getName(), root.getComponent().getClassName());
        // The restart of Bootstrap carries FLAG_ACTIVITY_CLEAR_TOP. The token file holds "N-A"
        // again and the server no longer knows the session.
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("N-A", FilesManager.getInstance(App.getContext()).retrieveTokenFile());
        assertNull(store.userByToken(token));
        // Started with the same intent, Bootstrap finds no session and sends the user to sign in.
        Activity bootstrap = start(BootstrapScreenActivity.class, root);
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(bootstrap).getComponent().getClassName());
    }

    @Test
    public void requestMyDataIsLoggedByTheServer() throws Exception {
        list().performItemClick(null, REQUESTDATA, REQUESTDATA);
        confirm();
        // The export request reaches the server's log for user "2" before the confirmation message
        // shows.
        waitUntil(() -> !store.findAll("requests_log", "kind", "export").isEmpty());
        assertEquals("2", store.findAll("requests_log", "kind", "export").get(0).get("user_id").getAsString());
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().equals("We are generating your report and will email it to you shortly."));
    }

    @Test
    public void deleteThenDeactivateAfterTwoConfirmations() throws Exception {
        String password = ben.get("password").getAsString();
        list().performItemClick(null, DEACTIVATE, DEACTIVATE);
        // Two confirmations are needed before the request is sent. The server then deactivates the
        // account, resets the mobile number to "N-A" and logs one delete request.
        confirm();
        confirm();
        waitUntil(() -> !ben.get("is_active").getAsBoolean());
        assertEquals("N-A", ben.get("mobile").getAsString());
        assertEquals(1, store.findAll("requests_log", "kind", "delete").size());
        waitUntil(() -> "N-A".equals(FilesManager.getInstance(App.getContext()).retrieveTokenFile()));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Closing the final dialog returns the app to Bootstrap, and the old password no longer
        // signs in.
        confirm();
        assertEquals(BootstrapScreenActivity.class.getName(), nextStarted(settings.get()).getComponent().getClassName());
        assertEquals("ERROR", signIn(password).get("status").getAsString());
    }

    @Test
    public void informationRowsShowTheServersPages() throws Exception {
        int[] rows = {PRIVACY, TERMS, HOW_IT_WORKS, REFER_A_BUSINESS, FEEDBACK, FAQ};
        // The page names match the rows by index. Each row must load the page of that name from
        // the server's base URL.
        String[] pages = {"privacy", "terms", "how_it_works", "refer_a_business", "feedback", "faqs"};
        for (int i = 0; i < rows.length; i++) {
            final WebView web = (WebView) tap(rows[i]).findViewById(R.id.webView);
            waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals(server.baseUrl() + "/pages/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
        }
        // Fetches the terms page over HTTP to check that the server really serves it. The "\\A"
        // delimiter reads the whole stream as one token.
        java.util.Scanner page = new java.util.Scanner(new java.net.URL(server.baseUrl() + "/pages/terms.html").openStream(), "UTF-8");
        assertTrue(page.useDelimiter("\\A").next().contains("<h1>Terms and conditions</h1>"));
    }
}
