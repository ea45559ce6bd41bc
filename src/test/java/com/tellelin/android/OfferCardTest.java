/*
 * Drives the offer card screen end to end against the fake server and store inherited from
 * ScreenTestBase. Each test signs a user in, may seed or edit store rows, sets the selected offer
 * and venue on the ApplicationManager singleton, starts the card and waits for its layout to
 * become visible. Assertions then read the rendered views, the dialogs and toasts Robolectric
 * recorded, the next started activity and the store rows the server calls changed. signIn must
 * come before joined or openCard, because both use the token it sets. Rows edited in place through
 * store.find or joined are what later requests in the same test see, so edits take effect on the
 * next card opened.
 */
package com.tellelin.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SettingsManager;
import com.tellelin.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferCardTest extends ScreenTestBase {

    /**
     * Session token of the signed-in user. It is written by signIn and read by joined, so joined
     * sends no valid token unless signIn ran first.
     */
    private String mToken;

    private void signIn(String userId) {
        // Creates a session in the store for the user row found by id, then writes its token to
        // the token file so the app under test starts signed in as that user.
        mToken = store.newSession(store.find("users", "id", userId));
        FilesManager.getInstance(App.getContext()).writeTokenFile(mToken);
    }

    // The signed-in user joins as the server would (the join screen flow is its own test).
    private JsonObject joined(int offerId, int venueId) {
        JsonObject request = new JsonObject();
        request.addProperty("user_token", mToken);
        request.addProperty("offer_id", offerId);
        request.addProperty("venue_id", venueId);
        // The join goes through the real action endpoint. The membership returned is the store's
        // own row, so callers can add properties to it, as the check-in and prepaid tests do, and
        // the next card request reflects them.
        server.call("actions/join_an_offer.php", request);
        return store.membership(store.userByToken(mToken), store.find("offers", "id", String.valueOf(offerId)));
    }

    // Opens the card as the screens before it do: the selected offer and venue, then the screen.
    private StampCardScreenActivity openCard(int offerId, int venueId) throws Exception {
        // start is given only the class, so the card takes its offer and venue from the singleton
        // and both ids must be set before it starts.
        ApplicationManager.getInstance().setSelectedOfferId(offerId);
        ApplicationManager.getInstance().setSelectedVenueId(venueId);
        return shown(start(StampCardScreenActivity.class));
    }

    private StampCardScreenActivity shown(final StampCardScreenActivity card) throws Exception {
        // The screen layout stays hidden until the card's reply has been applied; on a bad reply
        // it stays INVISIBLE, as the error test shows. Waiting for VISIBLE means the views read
        // afterwards hold loaded data.
        waitUntil(() -> card.findViewById(R.id.stampcard_screenLayout).getVisibility() == View.VISIBLE);
        return card;
    }

    // The dialog that a server reply brings up (the progress dialog is not it).
    private Dialog replyDialog() throws Exception {
        // Waiting on the dialog type rather than on any dialog keeps this from returning while the
        // request is still running.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        // The button is looked up by the SweetAlert library's resource id, not the app's R,
        // because the view belongs to that library's layout.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Intent intent) {
        // Class name of the activity an intent targets, used to check which screen a click
        // started.
        return intent.getComponent().getClassName();
    }

    @Test
    public void cardShowsTheStampsOfEachOfferType() throws Exception {
        signIn("2");
        StampCardScreenActivity card = openCard(1, 1);
        // Offer 1 renders as a stamp grid of five cells: the third (index 2) carries its stamp
        // date and the fourth (index 3) is still empty text.
        assertEquals("Buy 5 coffees, get 1 free", card.getTitle().toString());
        GridView grid = card.findViewById(R.id.stamps_box_grid);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("15/03", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.stamp_icon_text)).getText().toString());
        assertEquals("", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.stamp_icon_text)).getText().toString());
        assertEquals("1", text(card, R.id.badgeTextView));
        assertEquals("Stamp Mate", text(card, R.id.stampButton));

        // Offer 2 is shown with its collected points count in a visible view.
        card = openCard(2, 2);
        assertEquals("35", text(card, R.id.stampcard_pointsCollected));
        assertEquals(View.VISIBLE, card.findViewById(R.id.stampcard_pointsCollected).getVisibility());

        // The check-in count is set on the live membership after joining, so the card must read it
        // from that field. visibleTexts gathers on-screen text, where the count and its label
        // appear as one string split by a newline.
        joined(3, 3).addProperty("all_time_check_ins", 7);
        card = openCard(3, 3);
        assertTrue(visibleTexts(card).contains("7\nCHECK-INS"));
    }

    @Test
    public void dealShowsItsImageInsteadOfTheCard() throws Exception {
        signIn("1");
        // A file URL to a drawable in the source tree gives the deal an image that loads without
        // the network.
        store.find("offers", "id", "5").addProperty("deal_image1", "file://" + new File("src/main/res/drawable/card.png").getAbsolutePath());
        StampCardScreenActivity card = openCard(5, 2);
        // The deal image becomes visible only once it has loaded, so it is awaited separately from
        // the screen layout.
        waitUntil(() -> card.findViewById(R.id.stampcard_dealImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.stampcard_topLayout).getVisibility());
        assertEquals("Claim", text(card, R.id.stampButton));
    }

    @Test
    public void joiningReloadsTheCardAsJoined() throws Exception {
        signIn("1");
        StampCardScreenActivity card = openCard(6, 1);
        // User 1 has no membership for offer 6 yet, which is why the button reads Join.
        assertEquals("Join", text(card, R.id.stampButton));
        card.findViewById(R.id.stampButton).performClick();
        confirm(replyDialog());
        // Confirming the join reply finishes this card and starts a fresh one, which follow picks
        // up. On the reloaded card the stamp button is gone and the store now holds the
        // membership.
        assertTrue(card.isFinishing());
        StampCardScreenActivity reloaded = shown((StampCardScreenActivity) follow(card));
        assertEquals(View.GONE, reloaded.findViewById(R.id.stampButton).getVisibility());
        assertNotNull(store.membership(store.find("users", "id", "1"), store.find("offers", "id", "6")));
    }

    @Test
    public void joiningADealGivesItsRewardToRedeemNow() throws Exception {
        signIn("1");
        StampCardScreenActivity card = openCard(5, 2);
        card.findViewById(R.id.stampButton).performClick();
        // Two confirmations are needed: the join reply, then the dialog shown after it. Only then
        // does the card start the congratulations screen.
        confirm(replyDialog());
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(CongratulationsScreenActivity.class.getName(), started(nextStarted(card)));
        // The reward created for user 1 is marked as coming from the deal, and its id and venue 2
        // are handed on through the ApplicationManager singleton.
        JsonObject reward = store.findAll("rewards", "user_id", "1").get(0);
        assertEquals("deal", Store.str(reward, "origin"));
        assertEquals(reward.get("id").getAsInt(), (int) ApplicationManager.getInstance().getSelectedCustomerRewardId());
        assertEquals(2, (int) ApplicationManager.getInstance().getSelectedVenueId());
    }

    @Test
    public void birthdayClubStoresThePickedDate() throws Exception {
        signIn("2");
        // The date format is set before the card opens, so the local birth date below comes out in
        // month/day/year order.
        SettingsManager.getInstance().setDateFormat("MM/DD/YYYY");
        StampCardScreenActivity card = openCard(1, 1);
        // The first dialog on opening offer 1 is the birthday club question. Confirming it opens a
        // date picker preset to 12 April 1990, since DatePicker months are zero-based and 3 is
        // April.
        confirm(ShadowDialog.getLatestDialog());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        assertEquals(3, picker.getDatePicker().getMonth());
        assertEquals(12, picker.getDatePicker().getDayOfMonth());
        // Picking 5 January 1991 (month 0) is saved on the server as 1991-01-05 and locally as
        // 1/5/1991, without leading zeros. It also sets birthday_club on membership 1.
        picker.updateDate(1991, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "1991-01-05".equals(store.find("users", "id", "2").get("birth_date").getAsString()));
        assertEquals("1/5/1991", SettingsManager.getInstance().getBirthDate());
        assertTrue(store.find("memberships", "id", "1").get("birthday_club").getAsBoolean());

        // Offer 2 is made to ask as well. Declining marks membership 2 as answered and leaves
        // birthday_club false, and the birth date stored above stays unchanged.
        store.find("offers", "id", "2").addProperty("ask_birthday_club", true);
        openCard(2, 2);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitUntil(() -> store.find("memberships", "id", "2").has("birthday_club_answered"));
        assertFalse(store.find("memberships", "id", "2").get("birthday_club").getAsBoolean());
        assertEquals("1991-01-05", store.find("users", "id", "2").get("birth_date").getAsString());
    }

    @Test
    public void cardReplyWithoutItsDetailsOrWithAPlaceholderCountShowsTheNetworkError() throws Exception {
        signIn("2");
        // Two malformed replies are tried in turn: a bare status reply with no offer_details, and
        // one whose offer_max_stamps is the text N-A instead of a number.
        JsonObject placeholderCount = Store.reply("OK", "N-A");
        placeholderCount.add("offer_details", new JsonObject());
        placeholderCount.getAsJsonObject("offer_details").addProperty("offer_max_stamps", "N-A");
        for (JsonObject reply : new JsonObject[] {Store.reply("OK", "N-A"), placeholderCount}) {
            // Toasts are reset on each pass so the wait below sees only the toast from this pass.
            ShadowToast.reset();
            server.route("screens/offer_card_screen.php", request -> reply);
            ApplicationManager.getInstance().setSelectedOfferId(1);
            ApplicationManager.getInstance().setSelectedVenueId(1);
            // The card is started directly rather than through openCard, because shown() would
            // wait forever on a layout that stays hidden.
            StampCardScreenActivity card = start(StampCardScreenActivity.class);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
            assertEquals(View.INVISIBLE, card.findViewById(R.id.stampcard_screenLayout).getVisibility());
        }
    }

    @Test
    public void birthdayClubReplyWithoutAMessageShowsTheNetworkError() throws Exception {
        signIn("2");
        // The birthday club action answers with nothing but a status field. The card then toasts a
        // network error after the date is accepted.
        JsonObject statusOnly = new JsonObject();
        statusOnly.addProperty("status", "OK");
        server.route("actions/update_customer_birthday_club.php", request -> statusOnly);
        openCard(1, 1);
        confirm(ShadowDialog.getLatestDialog());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
    }

    @Test
    public void stampButtonRoutesByStampTypeAndOfferType() throws Exception {
        signIn("2");
        StampCardScreenActivity card = openCard(1, 1);
        card.findViewById(R.id.stampButton).performClick();
        // Offer 1 with its seeded stamp type starts the quick stamp screen.
        assertEquals(QuickStampScreenActivity_before.class.getName(), started(nextStarted(card)));

        card = openCard(2, 2);
        card.findViewById(R.id.stampButton).performClick();
        // A points offer starts the screen for choosing how many points to collect.
        assertEquals(SelectNumberOfPointsScreenActivity.class.getName(), started(nextStarted(card)));

        joined(3, 3);
        card = openCard(3, 3);
        card.findViewById(R.id.stampButton).performClick();
        // Joined check-in offer 3 goes to the beacon screen with the offer type set to checkin.
        assertEquals(BeaconScreenActivity.class.getName(), started(nextStarted(card)));
        assertEquals("checkin", ApplicationManager.getInstance().getOfferType().getTypeOfOffer());
        // The card hands the offer's beacons and tags on to the beacon screen.
        waitUntil(() -> ApplicationManager.getInstance().getBeaconsList() != null && ApplicationManager.getInstance().getBeaconsList().size() == 1);
        assertEquals(Integer.valueOf(100), ApplicationManager.getInstance().getBeaconsList().get(0).getMajor());
        assertEquals("BJ-TAG-1", ApplicationManager.getInstance().getNfcBeaconsDataList().get(0).getTagText());

        joined(7, 1);
        // Offer 7 is shared across venues. With the location set to venue 1's own coordinates
        // (-33.861, 151.21, the Harbour Coffee marker in the map test), the card goes straight to
        // the beacon screen as a stamp offer. The venueList helper below uses a location away from
        // the venue and gets the venue list instead.
        ApplicationManager.getInstance().setLatitude("-33.861");
        ApplicationManager.getInstance().setLongitude("151.21");
        card = openCard(7, 1);
        card.findViewById(R.id.stampButton).performClick();
        assertEquals(BeaconScreenActivity.class.getName(), started(nextStarted(card)));
        assertEquals("stamp", ApplicationManager.getInstance().getOfferType().getTypeOfOffer());

        // Changing stamp_type on the live offer row reroutes the same offer to the StampMate
        // screen.
        store.find("offers", "id", "1").addProperty("stamp_type", "StampMate");
        card = openCard(1, 1);
        card.findViewById(R.id.stampButton).performClick();
        assertEquals(StampMateScreenActivity.class.getName(), started(nextStarted(card)));

        // stamp_type is still StampMate here, yet has_beacon_option routes to the number of stamps
        // screen, so the beacon option takes precedence.
        store.find("offers", "id", "1").addProperty("has_beacon_option", true);
        card = openCard(1, 1);
        card.findViewById(R.id.stampButton).performClick();
        assertEquals(NumberOfStampsActivity.class.getName(), started(nextStarted(card)));
    }

    @Test
    public void prepaidCardRoutesByPaidState() throws Exception {
        signIn("2");
        joined(4, 3);
        StampCardScreenActivity card = openCard(4, 3);
        // Before payment the prepaid card offers Purchase and hands the beacon screen a notpaid
        // state.
        assertEquals("Purchase", text(card, R.id.stampButton));
        card.findViewById(R.id.stampButton).performClick();
        assertEquals(BeaconScreenActivity.class.getName(), started(nextStarted(card)));
        assertEquals("notpaid", ApplicationManager.getInstance().getOfferType().getPaid());

        // Marking the membership paid and giving it a PAID first stamp switches the button to
        // Stamp Mate. The PAID stamp shows as cell text, and the hand-off state becomes paid.
        JsonObject member = store.membership(store.find("users", "id", "2"), store.find("offers", "id", "4"));
        JsonArray stamps = new JsonArray();
        stamps.add("PAID");
        stamps.add("02/04");
        member.add("card_stamps", stamps);
        member.addProperty("prepay_state", "paid");
        card = openCard(4, 3);
        assertEquals("Stamp Mate", text(card, R.id.stampButton));
        GridView grid = card.findViewById(R.id.stamps_box_grid);
        assertEquals("PAID", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.stamp_icon_text)).getText().toString());
        card.findViewById(R.id.stampButton).performClick();
        assertEquals(BeaconScreenActivity.class.getName(), started(nextStarted(card)));
        assertEquals("paid", ApplicationManager.getInstance().getOfferType().getPaid());
    }

    @Test
    public void detailsPageAndMapFromTheBottomNavigation() throws Exception {
        signIn("2");
        StampCardScreenActivity card = openCard(1, 1);
        // The details item finishes the card and starts the about screen. That screen loads the
        // offer's page from the server base URL (offer1.html for offer 1) and repeats the card's
        // title and badge.
        card.findViewById(R.id.action_more_details).performClick();
        assertTrue(card.isFinishing());
        StampCardScreenAboutActivity about = (StampCardScreenAboutActivity) follow(card);
        assertEquals(server.baseUrl() + "/pages/offer1.html", shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Buy 5 coffees, get 1 free", about.getTitle().toString());
        assertEquals("1", text(about, R.id.badgeTextView));

        about.findViewById(R.id.action_map).performClick();
        final MapScreenActivity map = (MapScreenActivity) follow(about);
        // googleMap is set asynchronously, so it is awaited before any marker is read.
        waitUntil(() -> map.googleMap != null);
        Marker marker = map.googleMap.getMarkers().get(0);
        // Marker coordinates are compared within a tolerance of 0.0001 degrees.
        assertEquals(-33.861, marker.getPosition().latitude, 0.0001);
        assertEquals(151.21, marker.getPosition().longitude, 0.0001);
        assertEquals("Harbour Coffee", marker.getTitle());
        assertTrue(marker.isInfoWindowShown());
        // No toast shows that the map opened without an error message.
        assertNull(ShadowToast.getLatestToast());

        // The map's own bottom navigation starts the rewards screen and the card screen.
        map.findViewById(R.id.action_reward).performClick();
        assertEquals(MyRewardsScreenActivity.class.getName(), started(nextStarted(map)));
        map.findViewById(R.id.action_offer).performClick();
        assertEquals(StampCardScreenActivity.class.getName(), started(nextStarted(map)));

        card = openCard(2, 2);
        // Opened from offer 2's card at venue 2, the map shows that venue's marker and position
        // instead of venue 1's.
        card.findViewById(R.id.action_map).performClick();
        final MapScreenActivity bakery = (MapScreenActivity) follow(card);
        waitUntil(() -> bakery.googleMap != null);
        assertEquals("Park Bakery", bakery.googleMap.getMarkers().get(0).getTitle());
        assertEquals(-33.884, bakery.googleMap.getMarkers().get(0).getPosition().latitude, 0.0001);
    }

    // A shared offer far from the selected venue asks for the venue to stamp at.
    private StampCardScreenVenueList venueList() throws Exception {
        signIn("2");
        joined(7, 1);
        // The location -33.891, 151.277 lies away from venue 1's marker at -33.861, 151.21, so the
        // stamp button on offer 7 starts the venue list rather than the beacon screen.
        ApplicationManager.getInstance().setLatitude("-33.891");
        ApplicationManager.getInstance().setLongitude("151.277");
        StampCardScreenActivity card = openCard(7, 1);
        card.findViewById(R.id.stampButton).performClick();
        return (StampCardScreenVenueList) follow(card);
    }

    @Test
    public void venueListSearchesAndLoadsTheChosenVenuesBeacons() throws Exception {
        StampCardScreenVenueList list = venueList();
        ListView venues = list.findViewById(R.id.stampcardvenue_ListView);
        // Two venues are listed. A search with no match hides the list and shows the reminder
        // text, while katoomba narrows it to Mountain Cafe.
        assertEquals(2, venues.getAdapter().getCount());
        EditText search = list.findViewById(R.id.search_vet);
        search.setText("zzz");
        assertEquals(View.VISIBLE, list.findViewById(R.id.reminderInfo).getVisibility());
        assertEquals(View.INVISIBLE, venues.getVisibility());
        search.setText("katoomba");
        venues = list.findViewById(R.id.stampcardvenue_ListView);
        assertEquals(View.VISIBLE, venues.getVisibility());
        assertEquals(1, venues.getAdapter().getCount());
        View row = venues.getAdapter().getView(0, null, venues);
        assertEquals("Mountain Cafe", ((TextView) row.findViewById(R.id.stampcardvenue)).getText().toString());
        // Choosing the venue makes it the selected venue (4) and loads that venue's beacons and
        // tags before starting the beacon screen as a stamp offer.
        venues.performItemClick(row, 0, 0);
        assertEquals(BeaconScreenActivity.class.getName(), started(nextStarted(list)));
        assertEquals(4, (int) ApplicationManager.getInstance().getSelectedVenueId());
        assertEquals(4, (int) ApplicationManager.getInstance().getBeaconsList().get(0).getMinor());
        assertEquals("TRAIL-MC", ApplicationManager.getInstance().getNfcBeaconsDataList().get(0).getTagText());
        assertEquals("stamp", ApplicationManager.getInstance().getOfferType().getTypeOfOffer());
    }

    @Test
    public void paidSharedPrepaidCardIsStampedAsPaidFromTheVenueList() throws Exception {
        // The type change comes before the join, so both the membership and the card treat offer 7
        // as prepaid. The membership is then marked paid, with PAID added to its existing
        // card_stamps array.
        store.find("offers", "id", "7").addProperty("type", "PrePay");
        signIn("2");
        JsonObject member = joined(7, 1);
        member.addProperty("prepay_state", "paid");
        member.getAsJsonArray("card_stamps").add("PAID");
        ApplicationManager.getInstance().setLatitude("-33.891");
        ApplicationManager.getInstance().setLongitude("151.277");
        StampCardScreenActivity card = openCard(7, 1);
        card.findViewById(R.id.stampButton).performClick();
        StampCardScreenVenueList list = (StampCardScreenVenueList) follow(card);
        ListView venues = list.findViewById(R.id.stampcardvenue_ListView);
        venues.performItemClick(venues.getAdapter().getView(0, null, venues), 0, 0);
        // Picking the first listed venue still hands the paid state on to the beacon screen.
        assertEquals(BeaconScreenActivity.class.getName(), started(nextStarted(list)));
        assertEquals("paid", ApplicationManager.getInstance().getOfferType().getPaid());
    }

    @Test
    public void venueWithoutBeaconsOrTagsIsStampedByQrCode() throws Exception {
        // Offer 7 becomes a check-in offer, and offer venue 8 gets empty beacon and tag lists.
        store.find("offers", "id", "7").addProperty("type", "CheckIn");
        JsonObject mountain = store.find("offer_venues", "id", "8");
        mountain.add("beacons", new JsonArray());
        mountain.add("nfc_tags", new JsonArray());
        StampCardScreenVenueList list = venueList();
        ListView venues = list.findViewById(R.id.stampcardvenue_ListView);
        venues.performItemClick(venues.getAdapter().getView(0, null, venues), 0, 0);
        // With nothing to scan at that venue, choosing it starts the QR quick stamp screen and
        // sets no beacon list.
        assertEquals(QuickStampScreenActivity_before.class.getName(), started(nextStarted(list)));
        assertNull(ApplicationManager.getInstance().getBeaconsList());
    }

    @Test
    public void venueBeaconsReplyWithoutItsTagsShowsTheNetworkErrorAndStays() throws Exception {
        JsonObject withoutTags = Store.reply("OK", "N-A");
        // The beacon endpoint answers with beacons but no tag list. allow_multiple_stamps is a
        // string, and beacons_list is a JSON array encoded as a string.
        withoutTags.addProperty("allow_multiple_stamps", "false");
        withoutTags.addProperty("beacons_list", "[{\"major\":\"200\",\"minor\":\"4\",\"offer_venue\":\"8\",\"proximity\":\"IMMEDIATE\"}]");
        server.route("screens/beaconScreen_getBeaconData.php", request -> withoutTags);
        StampCardScreenVenueList list = venueList();
        // The card's own beacon request got the same reply; only the list's toast counts.
        ShadowToast.reset();
        ListView venues = list.findViewById(R.id.stampcardvenue_ListView);
        venues.performItemClick(venues.getAdapter().getView(0, null, venues), 0, 0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        // After the error toast the list starts no activity, so the user stays on it.
        assertNull(shadowOf(list).peekNextStartedActivity());
    }
}
