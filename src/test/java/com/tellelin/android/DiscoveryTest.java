/*
 * Robolectric tests of the screens a signed-in user reaches from Home: My offers, Around me, the
 * multiple offers list and Info. A session is created in the test store and its token saved as the
 * app's token file; the screens are then started from Bootstrap or directly. Location comes from
 * the shadow LocationManager with both permissions granted, so the tests can drive distance order,
 * a late first fix and the location-off path. Rows are read through each ListView's adapter after
 * waiting for an exact count. A tapped card is checked through the started intent and the offer
 * and venue ids left in ApplicationManager.
 */
package com.tellelin.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellelin.android_v2.models.VenueData;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoveryTest extends ScreenTestBase {

    private void signIn(String userId) {
        // Writes a fresh session token for the stored user, so Bootstrap finds a valid sign-in.
        FilesManager.getInstance(App.getContext()).writeTokenFile(store.newSession(store.find("users", "id", userId)));
    }

    private static ShadowLocationManager locationManager() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions before the screens ask for updates, then returns the
        // shadow for further setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** The device's network provider is on and has this fix. */
    private static void locationAt(double latitude, double longitude) {
        ShadowLocationManager manager = locationManager();
        // Only the network provider is switched on; simulateLocation reports the fix as that
        // provider's location.
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        manager.simulateLocation(fix(latitude, longitude));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static Button button(View view, String text) {
        // Matches only a Button, on its exact text, so plain text views carrying the same words
        // are ignored.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Home, reached from Bootstrap as the app starts. */
    private Activity home() throws Exception {
        Activity home = follow(start(BootstrapScreenActivity.class));
        assertEquals(HomeScreenActivity.class, home.getClass());
        return home;
    }

    private Activity open(Activity home, String buttonText) throws Exception {
        button(home.getWindow().getDecorView(), buttonText).performClick();
        return follow(home);
    }

    private ListView rows(Activity screen, int listId, final int count) throws Exception {
        final ListView list = screen.findViewById(listId);
        // Waits for an exact count, so a screen that stops short or keeps loading past it fails
        // the wait.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void tap(ListView list, int position) {
        // Builds the row view through the adapter and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String venues(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            VenueData venue = (VenueData) list.getAdapter().getItem(i);
            // Each venue becomes name and distance, for example "Park Bakery 0.0 km; ", so one
            // comparison checks both order and distances.
            names.append(venue.getName()).append(" ").append(venue.getDistance()).append("; ");
        }
        return names.toString();
    }

    private void assertCardOpened(Activity from, int offerId, int venueId) throws Exception {
        assertEquals(StampCardScreenActivity.class.getName(), started(nextStarted(from)));
        // Besides the started screen, checks the offer and venue ids the tap left in
        // ApplicationManager.
        assertEquals(Integer.valueOf(offerId), ApplicationManager.getInstance().getSelectedOfferId());
        assertEquals(Integer.valueOf(venueId), ApplicationManager.getInstance().getSelectedVenueId());
    }

    @Test
    public void homeOpensEachScreenAndShowsTheRewardsCountOnReturn() throws Exception {
        signIn("1");
        // One full-card reward for user 1, which the badge counts after the return.
        store.issueReward(store.find("users", "id", "1"), store.find("offers", "id", "1"), "1", "card_full");
        Intent intent = nextStarted(start(BootstrapScreenActivity.class));
        // Built through a controller so the test can later run Home's lifecycle again.
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        HomeScreenActivity home = controller.get();
        String[][] moves = {{"Quick scan", QuickStampScreenActivity_before.class.getName()},
                {"My offers", MyOffersScreenActivity.class.getName()}, {"Around me", AroundMeScreenActivity.class.getName()},
                {"Info", InfoActivity.class.getName()}, {"My rewards", MyRewardsScreenActivity.class.getName()}};
        // Each started intent is taken as soon as it appears, so every move is checked on its own.
        for (String[] move : moves) {
            button(home.getWindow().getDecorView(), move[0]).performClick();
            assertEquals(move[1], started(nextStarted(home)));
        }
        home.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsScreenActivity.class.getName(), started(nextStarted(home)));
        final TextView badge = home.findViewById(R.id.badgeTextView);
        // Still hidden before the return, even though a reward is waiting.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // Back from My rewards.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void homeCountsThatAreNotNumbersShowTheNetworkError() throws Exception {
        signIn("1");
        // Empty strings cannot be read as counts; Home reports that as a network error instead of
        // crashing.
        server.route("screens/home_screen.php", request -> {
            JsonObject reply = Store.reply("OK", "N-A");
            reply.addProperty("number_of_rewards", "");
            reply.addProperty("number_of_offers", "");
            return reply;
        });
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class,
                nextStarted(start(BootstrapScreenActivity.class))).setup();
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
    }

    @Test
    public void anonymousUserHasNoSettingsButton() throws Exception {
        signIn("1");
        // Guest mode plus a current start time, so the session has not expired and Home opens as a
        // guest.
        FilesManager.getInstance(App.getContext()).writeAnonymousFile("Anonymous");
        FilesManager.getInstance(App.getContext()).writeStartTimeFile(String.valueOf(System.currentTimeMillis()));
        assertEquals(View.GONE, home().findViewById(R.id.settingsButton).getVisibility());
    }

    @Test
    public void myOffersOpensByItselfListsDealsThenJoinedOffersAndOpensTheTappedCard() throws Exception {
        signIn("2");
        locationManager();
        Activity home = home();
        // After 200 ms on the main looper, Home has opened My offers by itself for this user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity myOffers = follow(home);
        assertEquals(MyOffersScreenActivity.class, myOffers.getClass());
        // Three rows for user 2.
        ListView list = rows(myOffers, R.id.myOffersListView, 3);
        // Deal rows come first, with their claim progress shown as "Claimed 0 of 2".
        assertTrue(visibleTexts(myOffers).startsWith("Half price croissant\nPark Bakery\nDeal\nClaimed 0 of 2\n"));
        assertTrue(visibleTexts(myOffers).contains("Buy 5 coffees, get 1 free\nHarbour Coffee\nStamps\nSydney\n"));
        tap(list, 1);
        assertCardOpened(myOffers, 1, 1);
    }

    /** User 2 also joins offers 3, 4, 6 and 7. */
    private void joinFourMore() {
        // Each membership's joined venue is a venue the store links to that offer.
        for (int offerId : new int[] {3, 4, 6, 7}) {
            JsonObject membership = new JsonObject();
            membership.addProperty("user_id", 2);
            membership.addProperty("offer_id", offerId);
            membership.add("joined_venue_id", store.find("offer_venues", "offer_id", String.valueOf(offerId)).get("venue_id"));
            store.insert("memberships", membership);
        }
    }

    @Test
    public void myOffersLoadsTheNextPageAtTheEndOfTheListUntilTheLastPage() throws Exception {
        signIn("2");
        // Pages of two rows: with seven offers the list grows 3, 5, 7, and each step is triggered
        // by selecting the last row.
        store.config().addProperty("page_size", 2);
        joinFourMore();
        Activity myOffers = start(MyOffersScreenActivity.class);
        ListView list = rows(myOffers, R.id.myOffersListView, 3);
        assertEquals("Scroll down for more offers.", ShadowToast.getTextOfLatestToast());
        for (int count : new int[] {5, 7}) {
            list.setSelection(list.getAdapter().getCount() - 1);
            rows(myOffers, R.id.myOffersListView, count);
        }
        // Selecting the last row after the final page adds nothing and shows the end message.
        list.setSelection(6);
        waitUntil(() -> "That is all of your offers.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void aFullyClaimedDealsImageStaysOnItsRowWhenTheListScrolls() throws Exception {
        signIn("2");
        joinFourMore();
        // Two deal rewards use up both of offer 5's claims, which shows the full-claim image on
        // its row.
        for (int i = 0; i < 2; i++) {
            store.issueReward(store.find("users", "id", "2"), store.find("offers", "id", "5"), "2", "deal");
        }
        ListView list = rows(start(MyOffersScreenActivity.class), R.id.myOffersListView, 7);
        // Row 0 is the fully claimed deal.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.myOffersCell_background).getVisibility());
        // Scrolling recycles row views; afterwards no visible row may still carry the image from
        // the claimed deal.
        for (int position : new int[] {3, 6}) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.myOffersCell_background).getVisibility());
        }
    }

    @Test
    public void myOffersWithNothingJoinedNorNearShowsTheServersMessage() throws Exception {
        signIn("1");
        // A fix in London, far from every stored venue, for a user with nothing joined.
        locationAt(51.5072, -0.1276);
        Activity myOffers = open(home(), "My offers");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have not joined any offers yet. Find one in Around me.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) myOffers.findViewById(R.id.myOffersListView)).getAdapter().getCount());
    }

    @Test
    public void aroundMeListsVenuesNearestFirstAndOpensTheCardOfAVenueWithOneOffer() throws Exception {
        signIn("2");
        locationAt(-33.7120, 150.3110);
        Activity aroundMe = open(home(), "Around me");
        ListView list = rows(aroundMe, R.id.aroundMeListView, 4);
        // Sorted nearest first; the 0.0 km venue sits at the fix itself.
        assertEquals("Mountain Cafe 0.0 km; Harbour Coffee 84.7 km; Park Bakery 86.7 km; Beach Juice Bar 91.4 km; ", venues(list));
        tap(list, 0);
        // Mountain Cafe has one offer, so the tap goes straight to its card: offer 7 at venue 4.
        assertCardOpened(aroundMe, 7, 4);
    }

    @Test
    public void aroundMeWaitsForTheFirstFixWhenTheLocationIsNotYetKnown() throws Exception {
        signIn("1");
        // Provider on but with no fix yet, so the screen has nothing to load.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity aroundMe = start(AroundMeScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds in there is still no adapter; the list is set only once a location arrives.
        assertNull(((ListView) aroundMe.findViewById(R.id.aroundMeListView)).getAdapter());

        locationAt(-33.8840, 151.2260);
        ListView list = rows(aroundMe, R.id.aroundMeListView, 3);
        assertEquals("Park Bakery 0.0 km; Harbour Coffee 3.0 km; Beach Juice Bar 4.8 km; ", venues(list));
    }

    @Test
    public void aroundMeWithLocationOffAsksForItAndLoadsOnceItIsOn() throws Exception {
        signIn("1");
        ShadowLocationManager manager = locationManager();
        // With both providers off, the screen sends the user to the system location settings.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity aroundMe = start(AroundMeScreenActivity.class);
        Intent settings = nextStarted(aroundMe);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Switched on in the settings screen; the network provider has a fix by the time the user is back.
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A last known fix alone does not load the list; the settings result coming back is what
        // triggers it.
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(-33.8610, 151.2100));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) aroundMe.findViewById(R.id.aroundMeListView)).getAdapter());
        shadowOf(aroundMe).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Harbour Coffee 0.0 km; Park Bakery 3.0 km; Beach Juice Bar 7.0 km; ", venues(rows(aroundMe, R.id.aroundMeListView, 3)));
    }

    @Test
    public void aroundMeLeftStopsItsLocationUpdates() throws Exception {
        signIn("1");
        locationAt(-33.8840, 151.2260);
        ActivityController<AroundMeScreenActivity> screen = Robolectric.buildActivity(AroundMeScreenActivity.class).setup();
        rows(screen.get(), R.id.aroundMeListView, 3);
        assertFalse(locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        screen.pause().stop().destroy();
        // Destroying the screen must remove its network provider request.
        assertTrue(locationManager().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void aroundMeWithNoOffersNearbyShowsTheServersMessage() throws Exception {
        signIn("1");
        locationAt(51.5072, -0.1276);
        Activity aroundMe = start(AroundMeScreenActivity.class);
        // Zero rows: the adapter is set but empty, and the server's message becomes the toast.
        rows(aroundMe, R.id.aroundMeListView, 0);
        assertEquals("There are no offers near you yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void venueWithSeveralOffersListsThemAndOpensTheTappedOnesCard() throws Exception {
        signIn("1");
        locationAt(-33.8840, 151.2260);
        Activity aroundMe = open(home(), "Around me");
        // Row 1 is Harbour Coffee at 3.0 km, which has several offers, so the tap opens the offer
        // list instead of a card.
        tap(rows(aroundMe, R.id.aroundMeListView, 3), 1);
        Activity offers = follow(aroundMe);
        assertEquals(MultipleOffersScreenActivity.class, offers.getClass());
        ListView list = rows(offers, R.id.multipleOffersListView, 3);
        // Each row shows an offer's name and type, for example "VIP lounge" with "VIP".
        assertTrue(visibleTexts(offers).contains("Buy 5 coffees, get 1 free\nStamps\nVIP lounge\nVIP\n"));
        tap(list, 1);
        // Row 1 is offer 6 at venue 1.
        assertCardOpened(offers, 6, 1);
    }

    @Test
    public void infoPagesCloseWhenTheLastPageIsTouched() throws Exception {
        signIn("1");
        Activity info = open(home(), "Info");
        ViewPager pager = info.findViewById(R.id.view_pager);
        // Five pages.
        assertEquals(5, pager.getAdapter().getCount());
        touchEachPage(pager);
        // Touching pages before the last one leaves Info open.
        assertFalse(info.isFinishing());
        // false skips the scroll animation; idling lets the pager lay out the last page and its
        // neighbours.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        touchEachPage(pager);
        // Touching the last page's image finishes Info.
        assertTrue(info.isFinishing());
    }

    private static void touchEachPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A bare ACTION_DOWN at (1, 1) on each page's image; only the pages the pager has
            // created as children are touched.
            pager.getChildAt(i).findViewById(R.id.image_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }
}
