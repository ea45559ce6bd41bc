/*
 * Drives the stamping screens under Robolectric from start to finish, against the store and server
 * that the tests share. Each test puts selections on the shared ApplicationManager and starts a
 * screen. It then feeds that screen a device-side input: a decoded QR code, a multitouch Stamp
 * Mate gesture, beacon sightings or an NFC intent. Finally it follows the started intents and
 * checks the screen reached, the toasts and the store's tables. signIn runs before every test, so
 * each one starts as user 2 with the same flags. The helpers build the input events, and
 * membership and countRewards read the results back from the store.
 */
package com.tellelin.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tellelin.android_v2.models.BeaconData;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.server.LoyaltyServer;
import com.tellelin.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StampingTest extends ScreenTestBase {
    /**
     * Written to the beacon UUID file in signIn; beacon sightings made with it are the ones
     * matched against the offer's beacons, and a sighting with any other UUID is not.
     */
    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * Singleton shared by every screen: tests set the selected offer, venue and flags on it before
     * starting a screen and read the outcome from it afterwards.
     */
    ApplicationManager am;

    @Before
    public void signIn() {
        FilesManager files = FilesManager.getInstance(App.getContext());
        // Signs in as user 2 by writing a fresh session token from the store, so every request a
        // screen makes is made as that user.
        files.writeTokenFile(store.newSession(store.find("users", "id", "2")));
        files.writeBeaconUuidFile(UUID);
        am = ApplicationManager.getInstance();
        // The singleton keeps its state from one test to the next, so reward validation and the
        // offer type are reset here; tests that validate a reward turn validation back on.
        am.setMyRewardsValidation(false);
        am.setOfferTypeClean();
        // The device plays the scanner's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    // ---- QR code

    @Test
    public void qrScanWithThreeStampsFillsTheCardToANewReward() throws Exception {
        // With multiple stamps allowed the scanner shows its plus button; the unknown-code test
        // leaves this unset and finds the button GONE.
        am.setmAllowMultipleStamps(true);
        Activity xing = openScanner();
        assertEquals(View.VISIBLE, xing.findViewById(R.id.plus).getVisibility());
        // Two clicks take the count from 1 to the 3 checked next.
        xing.findViewById(R.id.plus).performClick();
        xing.findViewById(R.id.plus).performClick();
        assertEquals("3", ((TextView) xing.findViewById(R.id.numberOfStamps)).getText().toString());

        // scan delivers the decoded code, follow moves to the screen the scanner opens, and
        // nextStarted takes the intent that screen starts in turn.
        Intent card = nextStarted(follow(scan(xing, "HC-COFFEE-01")));
        assertEquals(StampCardScreenActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra("New_Reward").contains("new reward"));
        // 3 on the card + 3 = a full card of 5 (a reward) and 1 on the next
        assertEquals(1, membership("2", "1").getAsJsonArray("card_stamps").size());
        assertEquals(3, store.findAll("rewards", "user_id", "2").size());
        // The scanned code selects offer 1 on the shared manager.
        assertEquals(Integer.valueOf(1), am.getSelectedOfferId());
    }

    @Test
    public void beaconTutorialOpensAndCompleteOpensTheBeaconScreen() throws Exception {
        Activity tutorial = start(BeaconScreenTutorialActivity.class);
        clickText(tutorial, "Complete");
        assertEquals(BeaconScreenActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
    }

    @Test
    public void unknownQrCodeShowsTheServersErrorAndScansAgain() throws Exception {
        Activity xing = openScanner();
        // Multiple stamps are not allowed here, so there is no plus button.
        assertEquals(View.GONE, xing.findViewById(R.id.plus).getVisibility());
        Intent next = nextStarted(follow(scan(xing, "NOT-OURS")));
        assertEquals(QuickStampScreenActivity_before.class.getName(), next.getComponent().getClassName());
        assertEquals("This QR code is not one of ours. Please scan again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.table("stamps").size());
    }

    @Test
    public void qrScanOfARewardValidatesItWithoutStamping() throws Exception {
        // With validation on, the same code validates a reward instead: the card keeps its 3
        // stamps, where the first test left 1.
        am.setMyRewardsValidation(true);
        Intent next = nextStarted(follow(scan(openScanner(), "HC-COFFEE-01")));
        assertEquals(CongratulationsScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HC-COFFEE-01", am.getFromMyRewards());
        assertEquals(3, membership("2", "1").getAsJsonArray("card_stamps").size());
    }

    private Activity openScanner() throws Exception {
        Activity before = start(QuickStampScreenActivity_before.class);
        // The screen must ask for the camera first; the first requested permission is checked.
        assertEquals(Manifest.permission.CAMERA, shadowOf(before).getLastRequestedPermission().requestedPermissions[0]);
        // The system asks the user (its dialog may show as a started intent), who allows it.
        shadowOf(before).getNextStartedActivity();
        // The grant is recorded in the application shadow and then reported through the callback,
        // so a later permission check and the callback agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        before.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The screen started after the grant is the scanner, which scan needs.
        return follow(before);
    }

    // The camera sees the QR code: zxing decodes it, and the scanner view hands the result on.
    private Activity scan(Activity xing, String code) throws Exception {
        // Renders the code as a 200 by 200 module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major, as RGBLuminanceSource reads them: i = 403 gives x = 3, y = 2,
            // and dark modules become opaque black while light ones become opaque white.
            pixels[i] = matrix.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // Decoding the rendered image gives a real zxing Result, with its points, as the camera
        // path would.
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
        BarcodeView view = ((DecoratedBarcodeView) xing.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // resultHandler is private and has no public way to post a result, so it is read by
        // reflection; if the library renamed the field, getDeclaredField would throw.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // Posts zxing_decode_succeeded with the result and no source image, as the decoder thread
        // does, so the view passes it to the screen's callback.
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(result, null)).sendToTarget();
        // Runs that message and anything the screen posts from it before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return xing;
    }

    // ---- Stamp Mate and points

    @Test
    public void fiveFingersOnStampMateStampTheCard() throws Exception {
        // Offer 7 at venue 1; the gesture uses offer venue 7's pattern, the venue that
        // offerBeacons pairs with venue 1's beacon.
        am.setSelectedOfferId(7);
        am.setSelectedVenueId(1);
        // Multitouch must be declared before the screen starts, or it shows the unsupported dialog
        // instead.
        Activity mate = withMultitouch(StampMateScreenActivity.class, new Intent());
        touchFiveFingers(mate, "7");
        assertEquals(StampCardScreenActivity.class.getName(), nextStarted(mate).getComponent().getClassName());
        assertEquals(1, membership("2", "7").getAsJsonArray("card_stamps").size());
        // The stamp row records where it came from.
        assertEquals("stampmate", store.table("stamps").get(0).get("source").getAsString());
    }

    @Test
    public void sixFingersOnStampMateFailAndFiveThenStampTheCard() throws Exception {
        am.setSelectedOfferId(7);
        am.setSelectedVenueId(1);
        Activity mate = withMultitouch(StampMateScreenActivity.class, new Intent());
        // The sixth finger reuses the first point, so the shape does not match; 100 ms of idle
        // lets the failure text appear.
        touch(mate, "7", 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(visibleTexts(mate).contains("Failed :-("));
        // A correct gesture still works after the failure, so the failure leaves the screen ready.
        touchFiveFingers(mate, "7");
        assertEquals(1, membership("2", "7").getAsJsonArray("card_stamps").size());
    }

    @Test
    public void stampMateTakesANewCaptureAfterAFailedRequest() throws Exception {
        am.setSelectedOfferId(7);
        am.setSelectedVenueId(1);
        // A real LoyaltyServer on the same store answers once the outage ends.
        LoyaltyServer up = new LoyaltyServer(store);
        // A one-element array lets the lambda see the flag change.
        boolean[] down = {true};
        // Overrides this endpoint: while down, the handler throws, and the app sees that as a
        // failed request.
        server.route("screens/stamp_mate_screen.php", request -> {
            if (down[0]) {
                throw new IllegalStateException("the server is down");
            }
            return up.call("screens/stamp_mate_screen.php", request);
        });
        Activity mate = withMultitouch(StampMateScreenActivity.class, new Intent());
        // Waits for a toast instead of a started screen, because a failed request starts none.
        touchFiveFingers(mate, "7", () -> ShadowToast.getTextOfLatestToast() != null);
        down[0] = false;
        // A second gesture is sent and accepted, which shows that the screen takes a new capture
        // after the failure.
        touchFiveFingers(mate, "7");
        assertEquals(1, membership("2", "7").getAsJsonArray("card_stamps").size());
    }

    @Test
    public void stampMateReplyWithIdsThatAreNotNumbersShowsTheNetworkErrorAndStays() throws Exception {
        server.route("screens/stamp_mate_screen.php", request -> {
            JsonObject reply = Store.reply("OK", "N-A");
            // Status OK, but the ids are empty strings, which cannot be read as numbers.
            reply.addProperty("offer_id", "");
            reply.addProperty("venue_id", "");
            return reply;
        });
        am.setSelectedOfferId(7);
        am.setSelectedVenueId(1);
        Activity mate = withMultitouch(StampMateScreenActivity.class, new Intent());
        touchFiveFingers(mate, "7", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        // No screen is started, so the user stays on Stamp Mate.
        assertNull(shadowOf(mate).peekNextStartedActivity());
    }

    @Test
    public void stampMateWithoutMultitouchShowsTheError() {
        // No multitouch feature is set, so starting the screen shows the alert.
        Activity mate = start(StampMateScreenActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfortunately this phone version does not support Stamp Mate", shadowOf(dialog).getMessage().toString());
        // Pressing the button finishes the screen once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mate.isFinishing());
    }

    @Test
    public void pointsAreTheAmountTimesTheRatioRoundedDownAndStampMateAddsThem() throws Exception {
        am.setSelectedOfferId(2);
        am.setSelectedVenueId(2);
        // 1.5 points per unit of the amount typed.
        am.setSelectedOfferVenuePointsToDollarsRatio(1.5f);
        am.setSelectedOfferCurrency("$");
        // With no beacon option, validating goes straight to Stamp Mate; the next test sets YES
        // and reaches the beacon screen instead.
        am.setOfferHasBeaconOption("NO");
        am.setCameFromStampScreen(1);
        Activity points = start(SelectNumberOfPointsScreenActivity.class);
        EditText amount = (EditText) points.findViewById(R.id.amountTextField);
        for (String digit : new String[] {"1", "9", "9", "9"}) {
            // Digits are appended one at a time, as typing does; 1, 9, 9, 9 show as 19.99, so the
            // last two digits become the cents.
            amount.append(digit);
        }
        assertEquals("19.99", amount.getText().toString());
        // 19.99 × 1.5 = 29.985, rounded down to 29.
        assertEquals("29", ((TextView) points.findViewById(R.id.pointsLabel)).getText().toString());
        points.findViewById(R.id.validateButton).performClick();

        Intent toMate = nextStarted(points);
        // The points travel to Stamp Mate as a string extra.
        assertEquals("29", toMate.getStringExtra("number_of_points"));
        // The same intent starts Stamp Mate, so the screen sees the extra.
        Activity mate = withMultitouch(StampMateScreenActivity.class, toMate);
        assertTrue(visibleTexts(mate).contains("29"));
        touchFiveFingers(mate, "2");
        nextStarted(mate);
        // 35 + 29 = 64: one reward of 50 points, 14 left
        assertEquals(14, membership("2", "2").get("points_collected").getAsInt());
        assertEquals(2, countRewards("2", "2"));
    }

    @Test
    public void validatedPointsGoToTheBeaconScreenWhenTheOfferHasBeacons() throws Exception {
        offerBeacons(2);
        am.setSelectedOfferVenuePointsToDollarsRatio(2f);
        am.setOfferHasBeaconOption("YES");
        am.setSelectedStampType("StampMate");
        am.setCameFromStampScreen(1);
        // Built with a controller so the points screen can be taken through its lifecycle after
        // the beacon screen.
        ActivityController<SelectNumberOfPointsScreenActivity> screen = Robolectric.buildActivity(SelectNumberOfPointsScreenActivity.class).setup();
        Activity points = screen.get();
        ((EditText) points.findViewById(R.id.amountTextField)).append("5");
        // "5" reads as 0.05, and 0.05 × 2 = 0.1 rounds down to 0 points, so validate stays hidden.
        assertEquals(View.INVISIBLE, points.findViewById(R.id.validateButton).getVisibility());
        ((EditText) points.findViewById(R.id.amountTextField)).append("0");
        // "50" reads as 0.50, and 0.50 × 2 = 1 point, the value checked below.
        points.findViewById(R.id.validateButton).performClick();
        // With the beacon option YES, validate opens the beacon screen instead of Stamp Mate.
        Activity beacons = follow(points);
        assertEquals(BeaconScreenActivity.class, beacons.getClass());
        // The points and the offer type are left on the shared manager for the beacon screen.
        assertEquals("1", am.getOfferType().getNumberOfPoints());
        assertEquals("points", am.getOfferType().getTypeOfOffer());

        // No beacon answers: scanned another way, Stamp Mate takes the points typed here.
        clickText(beacons, "Scan another way");
        // Brings the points screen back as the system does after the beacon screen finishes; on
        // coming back it starts Stamp Mate with the typed points.
        screen.pause().stop().restart().start().resume();
        Intent toMate = nextStarted(points);
        assertEquals(StampMateScreenActivity.class.getName(), toMate.getComponent().getClassName());
        assertEquals("1", toMate.getStringExtra("number_of_points"));
    }

    private Activity withMultitouch(Class<? extends Activity> screen, Intent intent) {
        // The jazzhand feature declares five or more independent touches, enough for the
        // five-finger pattern.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND, true);
        return start(screen, intent);
    }

    private void touchFiveFingers(Activity mate, String offerVenue) throws Exception {
        // By default the gesture succeeds once the screen starts another one.
        touchFiveFingers(mate, offerVenue, () -> shadowOf(mate).peekNextStartedActivity() != null);
    }

    private void touchFiveFingers(Activity mate, String offerVenue, Callable<Boolean> until) throws Exception {
        touch(mate, offerVenue, 5);
        waitUntil(() -> {
            // Each poll moves the main looper on 500 ms, so delayed posts and the server's reply
            // are handled; waitUntil repeats until the condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return until.call();
        });
    }

    // The offer venue's Stamp Mate pattern, four times its size, put down one foot after another
    // (a sixth finger lands on the first foot's place).
    private void touch(Activity mate, String offerVenue, int fingers) {
        // A flat array of x, y pairs, one pair for each of the five points.
        JsonArray pattern = store.find("offer_venues", "id", offerVenue).getAsJsonArray("stampmate_pattern");
        View view = mate.findViewById(R.id.stampMateView);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger i uses pair i % 5, so the sixth finger reuses pair 0; a point at (10, 20)
            // lands at (140, 280).
            coords[i].x = 100 + 4 * pattern.get(2 * (i % 5)).getAsFloat();
            coords[i].y = 200 + 4 * pattern.get(2 * (i % 5) + 1).getAsFloat();
            // After the first finger, each ACTION_POINTER_DOWN carries its pointer index; for i =
            // 2 the action is 5 | (2 << 8) = 0x205.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            long now = SystemClock.uptimeMillis();
            // Each event reports i + 1 pointers, all fingers that are down so far; no up event is
            // sent.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, i + 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    // ---- Beacons and NFC

    @Test
    public void numberOfStampsGoesToTheBeaconScreenWhichStampsAtTheNearBeaconOfTheOffer() throws Exception {
        // Lets offer 7 take more than one stamp, so the Plus button works.
        store.find("offers", "id", "7").addProperty("allow_multiple_stamps", true);
        offerBeacons(7);
        Activity number = start(NumberOfStampsActivity.class);
        clickText(number, "Plus");
        clickText(number, "Plus");
        // The count starts at 1, and two clicks on Plus make 3.
        assertTrue(visibleTexts(number).contains("3\nStamps"));
        clickText(number, "Start");
        Activity beacons = follow(number);

        beacon(UUID, 200, 4, -90);          // the other venue's beacon, too far
        beacon("00000000-0000-0000-0000-000000000000", 200, 1, -40);   // another UUID
        beacon(UUID, 200, 1, -45);          // near: stamps offer venue 7
        // Only the near sighting with the right UUID matches beacon (200, 1), which offerBeacons
        // pairs with offer venue 7; that sighting stamps.
        Intent card = nextStarted(beacons);
        assertEquals(StampCardScreenActivity.class.getName(), card.getComponent().getClassName());
        assertNull(card.getStringExtra("New_Reward"));
        assertEquals(3, membership("2", "7").getAsJsonArray("card_stamps").size());
        // The stamp is made at venue 1, where offerBeacons places the beacon with minor 1.
        assertEquals("1", store.table("stamps").get(0).get("venue_id").getAsString());
        assertEquals(Integer.valueOf(7), am.getSelectedOfferId());
    }

    @Test
    public void withNoBeaconNearTheUserReportsItAndScansAnotherWay() throws Exception {
        offerBeacons(7);
        // The beacon screen reads the offer type from the shared manager.
        am.getOfferType().setTypeOfOffer("stamp");
        Activity beacons = start(BeaconScreenActivity.class);
        beacon(UUID, 200, 1, -80);           // the offer's beacon, but 0.22 m is the limit
        beacon(UUID, 300, 1, -40);           // near, but not the offer's
        // Handles every pending sighting; neither qualifies, so no screen is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(beacons).peekNextStartedActivity());

        clickText(beacons, "Beacon not working");
        // The report goes to the server, and its toast only comes with the reply.
        waitUntil(() -> "Thank you, we will look at this beacon.".equals(ShadowToast.getTextOfLatestToast()));
        // The report is logged with the selected offer's id.
        assertEquals("7", store.table("requests_log").get(0).getAsJsonObject("data").get("offer_id").getAsString());
        clickText(beacons, "Scan another way");
        // Scanning another way sets the flag on the shared manager and closes the beacon screen.
        assertTrue(am.getAlternativeScan());
        assertTrue(beacons.isFinishing());
        assertEquals(0, store.table("stamps").size());
    }

    @Test
    public void stampReplyWithoutItsLabelAndIdsShowsTheNetworkErrorAndRangesAgain() throws Exception {
        // Status OK, but the reply has no label and no ids.
        server.route("screens/beaconScreen_stampBeacon.php", request -> Store.reply("OK", "N-A"));
        offerBeacons(7);
        am.getOfferType().setTypeOfOffer("stamp");
        Activity beacons = start(BeaconScreenActivity.class);
        beacon(UUID, 200, 1, -45);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error"));
        assertNull(shadowOf(beacons).peekNextStartedActivity());
        // The selection is left as it was after the error, so ranging goes on for the same offer.
        assertEquals(Integer.valueOf(7), am.getSelectedOfferId());
    }

    @Test
    public void anNfcTagOfTheOfferChecksIn() throws Exception {
        am.setSelectedOfferId(3);
        am.setSelectedVenueId(3);
        // With no BLE beacons, only an NFC tag can check in.
        am.setBeaconsList(Collections.<BeaconData>emptyList());
        NfcBeaconData tag = new NfcBeaconData();
        tag.setOfferVenue("3");
        tag.setTagText("BJ-TAG-1");
        tag.setSerialNumbers(Arrays.asList("04A1B2C3D4E5F6"));
        am.setNfcBeaconsDataList(Collections.singletonList(tag));
        am.getOfferType().setTypeOfOffer("checkin");
        // NFC hardware, the NFC feature and an enabled adapter are all set, and the check below
        // expects the screen to be the adapter's enabled activity.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(App.getContext())).setEnabled(true);
        // Built with a controller so that tag intents reach the running screen through newIntent.
        ActivityController<BeaconScreenActivity> screen = Robolectric.buildActivity(BeaconScreenActivity.class, new Intent()).setup();
        assertEquals(screen.get(), shadowOf(NfcAdapter.getDefaultAdapter(App.getContext())).getEnabledActivity());

        // The right text but a different serial, so nothing is started.
        screen.newIntent(nfcIntent("BJ-TAG-1", new byte[] {4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
        // Bytes 04 A1 B2 C3 D4 E5 F6 spell the hex serial given to the tag data, so this tag
        // checks in.
        screen.newIntent(nfcIntent("BJ-TAG-1", new byte[] {4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6}));
        assertEquals(StampCardScreenActivity.class.getName(), nextStarted(screen.get()).getComponent().getClassName());
        // A check-in raises the membership's all-time count.
        assertEquals(1, membership("2", "3").get("all_time_check_ins").getAsInt());
        assertEquals("nfc", store.table("stamps").get(0).get("source").getAsString());
    }

    @Test
    public void aBeaconValidatesARewardFromTheScratchCardAndEndsInCongratulations() throws Exception {
        // Gives user 2 a reward of offer 7 from the scratch card before the screen starts.
        store.issueReward(store.find("users", "id", "2"), store.find("offers", "id", "7"), "1", "scratch");
        offerBeacons(7);
        am.setMyRewardsValidation(true);
        BeaconScreenActivity beacons = start(BeaconScreenActivity.class, new Intent().putExtra("FromMyRewards", "True"));
        // Sighting before the screen has loaded its offer beacons would leave nothing to match.
        waitUntil(() -> !beacons.mOfferBeacons.isEmpty());
        beacon(UUID, 200, 1, -45);
        assertEquals(CongratulationsScreenActivity.class.getName(), nextStarted(beacons).getComponent().getClassName());
        // The validated beacon is recorded as major-minor.
        assertEquals("200-1", am.getFromMyRewards());
        // Validating creates no membership, so it adds no stamp.
        assertNull(membership("2", "7"));
    }

    // The offer's beacons at its venues 1 and 4, as the venue list loads them.
    private void offerBeacons(int offerId) {
        am.setSelectedOfferId(offerId);
        am.setSelectedVenueId(1);
        // Two beacons with major 200: minor 1 belongs to offer venue 7 and minor 4 to offer venue
        // 8, both at IMMEDIATE proximity.
        am.setBeaconsList(Arrays.asList(offerBeacon(200, 1, 7), offerBeacon(200, 4, 8)));
        // Clears NFC tags that an earlier test left on the singleton.
        am.setNfcBeaconsDataList(Collections.<NfcBeaconData>emptyList());
        // Bluetooth must be on for the beacon screen to range.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static BeaconData offerBeacon(int major, int minor, int offerVenue) {
        BeaconData beacon = new BeaconData();
        beacon.setMajor(major);
        beacon.setMinor(minor);
        beacon.setOfferVenue(offerVenue);
        beacon.setProximity("IMMEDIATE");
        return beacon;
    }

    private static Intent nfcIntent(String text, byte[] serial) {
        // A mock tag whose id is the serial, with one technology entry, an empty extras bundle and
        // handle 0.
        Tag tag = Tag.createMockTag(serial, new int[] {1}, new Bundle[] {new Bundle()}, 0L);
        // An NDEF_DISCOVERED intent carrying the tag and one English text record with the given
        // text.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(NdefRecord.createTextRecord("en", text))});
    }

    // ---- helpers

    private JsonObject membership(String userId, String offerId) {
        // Null when the user has no membership of the offer.
        return store.membership(store.find("users", "id", userId), store.find("offers", "id", offerId));
    }

    private int countRewards(String userId, String offerId) {
        int count = 0;
        for (JsonObject reward : store.findAll("rewards", "user_id", userId)) {
            // findAll already filters by user; this adds the offer filter.
            count += reward.get("offer_id").getAsString().equals(offerId) ? 1 : 0;
        }
        return count;
    }
}
