/*
 * Drives the rewards screens end to end under Robolectric against a seeded local loyalty server,
 * started fresh for each test by the base class. A user is signed in by writing a new session
 * token to the app's token file, and then a screen is started. Helpers run the main looper until
 * list rows, dialogs, toasts or the next started intent appear. Assertions check the texts on
 * screen and also the server store's JSON records, such as a reward's redeemed_at or the scratch
 * membership's played flag. Scratch-card tests reach the game through the stamp card's dialog and
 * rub the cover with synthetic touch events.
 */
package com.tellelin.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.FlipCount;
import com.tellelin.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My rewards, redeeming, the scratch card. The scratch view measures real pixels: native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardsTest extends ScreenTestBase {

    /**
     * Opens a new server session for the user with this id and writes its token where the app
     * keeps its credentials. The tests call it before any screen starts. It returns the store's
     * user record so that later store calls, such as issueReward or membership, can take it.
     */
    private JsonObject signIn(String userId) {
        JsonObject user = store.find("users", "id", userId);
        FilesManager.getInstance(App.getContext()).writeTokenFile(store.newSession(user));
        return user;
    }

    /**
     * Waits for the expected row count and also for the item click listener. Without the second
     * condition, a tap made right after the rows appear could land before the listener is
     * attached, and performItemClick would then do nothing.
     */
    private MyRewardsScreenActivity rewardsScreen(int count) throws Exception {
        final MyRewardsScreenActivity screen = start(MyRewardsScreenActivity.class);
        waitUntil(() -> list(screen).getAdapter().getCount() == count && list(screen).getOnItemClickListener() != null);
        return screen;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.myRewardsListView);
    }

    /**
     * Builds a fresh cell through getView with no recycled view. It reads the reward, venue,
     * suburb and validity texts in that order, each followed by '|'. A text that is not visible
     * adds only its separator, so a row with a hidden suburb reads "A|B||C|".
     */
    private static String row(Activity screen, int position) {
        ListView list = list(screen);
        View cell = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.myRewardsCell_reward, R.id.myRewardCell_venue, R.id.myRewardsCell_suburb, R.id.myRewardsCell_valid}) {
            TextView text = (TextView) cell.findViewById(id);
            texts.append(text.getVisibility() == View.VISIBLE ? text.getText() : "").append('|');
        }
        return texts.toString();
    }

    private static void tap(Activity screen, int position) {
        ListView list = list(screen);
        // The id passed is the position, so a listener that reads either value sees the same row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // Presses a button of the latest SweetAlert dialog once it shows.
    private void press(int button) throws Exception {
        // The dialog can appear only after work that is still queued on the main looper, so a
        // plain getLatestDialog could return null or an older dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Idling after the click runs the work the click posted, such as starting the next screen,
        // before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * SweetAlert's confirm and cancel button ids, which are passed to press.
     */
    private static final int YES = cn.pedant.SweetAlert.R.id.confirm_button;
    private static final int NO = cn.pedant.SweetAlert.R.id.cancel_button;

    /**
     * Expects an explicit intent. One without a component would throw NullPointerException here.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void myRewardsListsTheUsersOpenRewardsWithTheirExpiry() throws Exception {
        signIn("2");
        // The seeded user "2" has exactly two open rewards.
        MyRewardsScreenActivity screen = rewardsScreen(2);
        // The server sends MM/DD/YYYY; the list shows the app's date format, day first by default.
        assertEquals("Free coffee|Harbour Coffee|Sydney|Valid until 30/06/2027|", row(screen, 0));
        assertEquals("Free loaf|Park Bakery|Paddington|Valid until 31/05/2027|", row(screen, 1));
    }

    @Test
    public void aUserWithoutRewardsIsToldSo() throws Exception {
        // The seeded user "1" has no rewards. No rows load, so the test waits for the toast, and
        // rewardsScreen would only time out here.
        signIn("1");
        start(MyRewardsScreenActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have no rewards yet. Fill a card to earn one.", ShadowToast.getTextOfLatestToast());
    }

    // An anonymous quick start, as sign-in leaves it: the account, its token, the local marker.
    private String anonymous() {
        // A sign-up with an email and an empty password creates the anonymous account. The
        // returned user_token and the "Anonymous" marker are written as the app's quick start
        // would leave them.
        JsonObject request = new JsonObject();
        request.addProperty("email", "1@anon.example");
        request.addProperty("password", "");
        String token = Store.str(server.call("screens/create_account_screen.php", request), "user_token");
        FilesManager.getInstance(App.getContext()).writeTokenFile(token);
        FilesManager.getInstance(App.getContext()).writeAnonymousFile("Anonymous");
        return token;
    }

    @Test
    public void anAnonymousUserAskedToRedeemIsSentToRegister() throws Exception {
        // The reward is put straight into the store before the screen loads, so the list has one
        // row. Confirming the redeem must record "Redeem" as the anonymous user's pending action
        // and leave the reward unredeemed.
        JsonObject reward = store.issueReward(store.userByToken(anonymous()), store.find("offers", "id", "2"), "2", "points");
        MyRewardsScreenActivity screen = rewardsScreen(1);
        tap(screen, 0);
        press(YES);
        assertEquals(SignInScreenActivity.class.getName(), started(nextStarted(screen)));
        assertEquals("Redeem", FilesManager.getInstance(App.getContext()).retrieveAnonymousFileRedeem());
        assertFalse(reward.has("redeemed_at"));
    }

    @Test
    public void redeemingShowsTheVenueAndCountdownOrAsksForValidationFirst() throws Exception {
        // Setting require_validation on the returned record makes this third reward ask for
        // validation, as the beacon test shows when it taps the same reward.
        JsonObject trail = store.issueReward(signIn("2"), store.find("offers", "id", "7"), "4", "card_full");
        trail.addProperty("require_validation", true);
        MyRewardsScreenActivity screen = rewardsScreen(3);
        // Row 1 needs no validation, so confirming redeems it at once and opens the
        // congratulations screen.
        tap(screen, 1);
        press(YES);
        final Activity congrats = follow(screen);
        waitUntil(() -> congrats.findViewById(R.id.congratulations_screenLayout).getVisibility() == View.VISIBLE);
        String texts = visibleTexts(congrats);
        // The issue date comes out in MM/dd/yyyy, the server's order, unlike the day-first
        // validity dates in the list.
        assertTrue(texts, texts.contains("Bakery points\nPark Bakery\n20 Oxford St\nDate of issue: "
                + Store.today().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + "\n"));
        assertTrue(congrats.getFragmentManager().findFragmentById(R.id.container) instanceof FlipCount);
        // The countdown counts as drawn once the image view up_back4 holds a drawable.
        waitUntil(() -> ((ImageView) congrats.findViewById(R.id.up_back4)).getDrawable() != null);
        // The server stamps redeemed_at with today's date in ISO order.
        assertEquals(Store.today().toString(), Store.str(store.find("rewards", "id", "2"), "redeemed_at"));
        ViewGroup layout = (ViewGroup) congrats.findViewById(R.id.congratulations_screenLayout);
        // The layout's last child acts as the close control. Clicking it must finish the
        // congratulations screen.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertTrue(congrats.isFinishing());

        // The free coffee is validated by a QR scan at the venue before it is redeemed.
        tap(screen, 0);
        press(YES);
        // Validation goes through the QuickStamp screen, with the validation flag set and the
        // reward's id 1 selected, and the reward stays unredeemed until then.
        assertEquals(QuickStampScreenActivity_before.class.getName(), started(nextStarted(screen)));
        assertTrue(ApplicationManager.getInstance().getMyRewardsValidation());
        assertEquals(1, (int) ApplicationManager.getInstance().getSelectedCustomerRewardId());
        assertFalse(store.find("rewards", "id", "1").has("redeemed_at"));
    }

    @Test
    public void aRewardIsValidatedByTheBeaconOfItsOwnVenueOnly() throws Exception {
        JsonObject trail = store.issueReward(signIn("2"), store.find("offers", "id", "7"), "4", "card_full");
        trail.addProperty("require_validation", true);
        // Bluetooth on and the location permissions granted are what the beacon scan needs to
        // start. Android requires location permission for Bluetooth LE scan results.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The first screen that Bootstrap starts is followed as Home.
        Activity home = follow(start(BootstrapScreenActivity.class));
        // Ben has offers: Home opens My offers 200 ms later, and he comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // nextStarted takes this intent off the queue. Without that, the follow(home) below would
        // start My offers instead of My rewards.
        assertEquals(MyOffersScreenActivity.class.getName(), started(nextStarted(home)));
        clickText(home, "My rewards");
        MyRewardsScreenActivity screen = (MyRewardsScreenActivity) follow(home);
        // The same wait as rewardsScreen, done inline because this list belongs to the activity
        // that was followed rather than to a new one.
        waitUntil(() -> list(screen).getAdapter().getCount() == 3 && list(screen).getOnItemClickListener() != null);
        tap(screen, 2);
        press(YES);
        final BeaconScreenActivity beacons = (BeaconScreenActivity) follow(screen);
        // The screen must first load the offer's beacons. Advertisements sent earlier would have
        // nothing to match against.
        waitUntil(() -> !beacons.mOfferBeacons.isEmpty());

        // The UUID is read from the file the beacon screen uses, so the advertisements carry the
        // UUID the app scans for.
        String uuid = FilesManager.getInstance(App.getContext()).retrieveBeaconUuidFile();
        beacon(uuid, 200, 1, -45);          // the trail's beacon at the other venue validates nothing
        // At -45 dBm the beacon is 14 dB stronger than its -59 dBm one-metre figure, so it reads
        // as closer than a metre. Major 200 with minor 4 is the reward's own venue, as the "200-4"
        // stamp label confirms.
        beacon(uuid, 200, 4, -45);
        assertEquals(CongratulationsScreenActivity.class, follow(beacons).getClass());
        // The redemption finishes after the congratulations screen opens, so the test waits for
        // it.
        waitUntil(() -> trail.has("redeemed_at"));
        assertEquals("200-4", Store.str(trail, "redeem_stamp_label"));
    }

    @Test
    public void aRewardAlreadyRedeemedElsewhereIsNotRedeemedAgain() throws Exception {
        signIn("2");
        MyRewardsScreenActivity screen = rewardsScreen(2);
        // The reward is marked redeemed after the list has loaded, so the row still offers it but
        // the server refuses it.
        store.find("rewards", "id", "2").addProperty("redeemed_at", "2026-01-01");
        tap(screen, 1);
        press(YES);
        final Activity congrats = follow(screen);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        // On the refusal the congratulations layout must stay hidden and the earlier date must be
        // kept.
        assertEquals(View.INVISIBLE, congrats.findViewById(R.id.congratulations_screenLayout).getVisibility());
        assertEquals("2026-01-01", Store.str(store.find("rewards", "id", "2"), "redeemed_at"));
    }

    // Opens Ben's coffee card, which offers a winning scratch card, and plays it.
    private ScratchCardActivity scratchCard() throws Exception {
        // The stamp card screen opens the offer and venue selected here, both with id 1.
        ApplicationManager.getInstance().setSelectedOfferId(1);
        ApplicationManager.getInstance().setSelectedVenueId(1);
        final Activity card = start(StampCardScreenActivity.class);
        // The peek check makes sure the card screen has not gone on to another screen before the
        // scratch dialog is found.
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() == null && scratchDialog() != null);
        // The dialog is found by its title rather than as the latest one, because other dialogs
        // may be shown too.
        scratchDialog().findViewById(YES).performClick();
        final ScratchCardActivity game = (ScratchCardActivity) follow(card);
        waitUntil(() -> game.findViewById(R.id.scratchcard_screenLayout).getVisibility() == View.VISIBLE);
        return game;
    }

    private static Dialog scratchDialog() {
        // Walks every dialog shown so far and keeps only the one still showing with the scratch
        // card title. It returns null until that dialog appears, which keeps waitUntil polling.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
            if (dialog.isShowing() && title != null && App.getContext().getString(R.string.ScratchCardTitle).contentEquals(title.getText())) {
                return dialog;
            }
        }
        return null;
    }

    // Rubs the cover from top to bottom, a row each eraser width, down to the given fraction.
    private void scratch(ScratchCardActivity game, float fraction) {
        View view = game.findViewById(R.id.scratch_view);
        // Every event shares one timestamp as both down and event time, so the gesture reads as a
        // single stroke.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Rows are 100 px apart. For a view 1000 px high and a fraction of 0.3, strokes run at y =
        // 0, 100, 200 and 300, each from x = 0 to the full width.
        for (float y = 0; y <= view.getHeight() * fraction; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), view.getHeight() * fraction, 0));
        // Advances the looper clock by 2.5 s, so work the view posted with a delay runs before the
        // test checks the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void aWinningScratchCardClaimsItsRewardThenRedeemsThroughValidation() throws Exception {
        JsonObject ben = signIn("2");
        ScratchCardActivity game = scratchCard();
        // A zero width would mean the view was never measured, and every stroke would land on one
        // point.
        assertTrue(game.findViewById(R.id.scratch_view).getWidth() > 0);
        scratch(game, 0.3f);
        // Clearing 30% of the cover must not claim the reward.
        assertNull(store.find("rewards", "origin", "scratch"));
        scratch(game, 1f);
        // The first confirm claims the won reward. The second confirm, further down, chooses to
        // redeem it now.
        press(YES);
        JsonObject won = store.find("rewards", "origin", "scratch");
        assertNotNull(won);
        assertTrue(Store.bool(store.membership(ben, store.find("offers", "id", "1")).getAsJsonObject("scratch"), "played"));
        press(YES);
        // Redeeming a scratch win goes through validation with the new reward selected, and the
        // game screen closes.
        assertEquals(QuickStampScreenActivity_before.class.getName(), started(nextStarted(game)));
        assertEquals(Store.str(won, "id"), String.valueOf(ApplicationManager.getInstance().getSelectedCustomerRewardId()));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aScratchWinSavedIsKeptInMyRewards() throws Exception {
        signIn("2");
        ScratchCardActivity game = scratchCard();
        scratch(game, 1f);
        // Declining to redeem now keeps the reward. It becomes the third row, valid for 30 days
        // from today and shown day first.
        press(NO);
        assertTrue(game.isFinishing());
        assertEquals("Free coffee|Harbour Coffee|Sydney|Valid until "
                + Store.today().plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "|", row(rewardsScreen(3), 2));
    }

    @Test
    public void aLosingScratchCardEndsWithoutAReward() throws Exception {
        JsonObject ben = signIn("2");
        // Marking the seeded membership's scratch as losing before the card opens makes the game
        // end with no reward.
        store.membership(ben, store.find("offers", "id", "1")).getAsJsonObject("scratch").addProperty("winning", false);
        ScratchCardActivity game = scratchCard();
        scratch(game, 1f);
        assertTrue(game.isFinishing());
        assertNull(store.find("rewards", "origin", "scratch"));
    }

    @Test
    public void aWinningCardWhoseRewardRequestFailsTellsSoAndCloses() throws Exception {
        signIn("2");
        // A route that throws makes the win request fail. The app must then show a "Network Error"
        // toast and close.
        server.route("actions/scratch_card_game_win.php", request -> {
            throw new IllegalStateException("the server is down");
        });
        ScratchCardActivity game = scratchCard();
        scratch(game, 1f);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aWinningCardAlreadyPlayedGivesNoRewardTellsSoAndCloses() throws Exception {
        JsonObject ben = signIn("2");
        ScratchCardActivity game = scratchCard();
        // Played meanwhile on another device: the server answers without a reward.
        store.membership(ben, store.find("offers", "id", "1")).getAsJsonObject("scratch").addProperty("played", true);
        // The server answers the win without a reward. A toast must appear and the game must
        // close.
        scratch(game, 1f);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void anAnonymousWinnerAskedToRedeemNowIsSentToRegister() throws Exception {
        JsonObject join = new JsonObject();
        // The anonymous user joins offer 1 at venue 1 through the server, so the stamp card and
        // its scratch game exist for that account.
        join.addProperty("user_token", anonymous());
        join.addProperty("offer_id", 1);
        join.addProperty("venue_id", 1);
        server.call("actions/join_an_offer.php", join);
        ScratchCardActivity game = scratchCard();
        scratch(game, 1f);
        // Claim, then redeem now. An anonymous user is sent to sign in, with "Redeem" recorded as
        // the pending action.
        press(YES);
        press(YES);
        assertEquals(SignInScreenActivity.class.getName(), started(nextStarted(game)));
        assertEquals("Redeem", FilesManager.getInstance(App.getContext()).retrieveAnonymousFileRedeem());
    }

    @Test
    public void scratchCardWinShowsItsRewardWhenStartedDirectly() throws Exception {
        // The reward's image is not on the server: the bundled one shows.
        Intent intent = new Intent().putExtra("mtext", "You won a free coffee").putExtra("mScratchCardReward", server.baseUrl() + "/none.png");
        // The mtext extra becomes the window title, and mScratchCardReward is the image URL the
        // screen tries to load.
        ScratchCardWinActivity win = start(ScratchCardWinActivity.class, intent);
        assertEquals("You won a free coffee", win.getTitle().toString());
        waitUntil(() -> win.findViewById(R.id.scratchcard_win_screenLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, win.findViewById(R.id.scratchcard_win_screenLayout).getVisibility());
        assertNotNull(((ImageView) win.findViewById(R.id.scratchcard_win)).getDrawable());
        ViewGroup layout = (ViewGroup) win.findViewById(R.id.scratchcard_win_screenLayout);
        // The layout's last child closes the win screen and returns to the stamp card.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertEquals(StampCardScreenActivity.class.getName(), started(nextStarted(win)));
    }
}
