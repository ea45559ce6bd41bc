package com.tellelin.android;

import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.tellelin.android_v2.models.BeaconData;
import com.tellelin.android_v2.models.BeaconNewData;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.android_v2.models.NfcDevice;
import com.tellelin.android_v2.models.OfferType;
import com.tellelin.apicalls.API_BeaconScreen_GetBeaconData;
import com.tellelin.apicalls.API_BeaconScreen_StampBeacon;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_Report_Stamping;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.DisplayTutorialImage;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.FoundTheRightBeaconToStamp;
import com.tellelin.helpers.GeoLocationManager;
import com.tellelin.helpers.SMAlert;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Stamps the selected offer with one of its venue's beacons or NFC tags. The offer type, the
 * number of stamps and points, and the offer's beacons and tags come from ApplicationManager; the
 * beacon UUID is the one the bootstrap screen saved. A validation from My Rewards (FromMyRewards)
 * loads the beacons and tags of the selected offer and venue itself and ends in Congratulations,
 * a stamp on the card.
 */
public class BeaconScreenActivity extends GenericScreen implements IAPICall {

    Boolean FromMyRewards = false;
    String mNumberOfStamps = "1";
    String mNumberOfPoints = "0";
    String mBeaconUuid;
    List<BeaconData> mOfferBeacons;
    List<NfcBeaconData> mOfferNfcTags;
    /**
     * The latest reading of each beacon seen, in the order they were first seen.
     */
    ArrayList<BeaconNewData> mBeacons = new ArrayList<BeaconNewData>();
    /**
     * Set while a stamp request is out, so the beacons and tags seen meanwhile are ignored.
     */
    boolean mStamping = false;
    BluetoothLeScanner mScanner;
    NfcAdapter mNfcAdapter;

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            beaconSeen(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                beaconSeen(result);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_screen);

        // ScratchCardActivity passes "True" as text; My Rewards sets only the validation flag.
        Bundle extras = getIntent().getExtras();
        if (extras != null && "True".equals(extras.getString("FromMyRewards"))) {
            FromMyRewards = true;
        }
        if (Boolean.TRUE.equals(ApplicationManager.getInstance().getMyRewardsValidation())) {
            FromMyRewards = true;
        }

        // A validation sends 0 stamps, as the QR scan does. A single stamp leaves num unset.
        OfferType offerType = ApplicationManager.getInstance().getOfferType();
        if (FromMyRewards) {
            mNumberOfStamps = "0";
        } else if (offerType != null) {
            if ("points".equals(offerType.getTypeOfOffer())) {
                mNumberOfPoints = offerType.getNumberOfPoints();
            } else if ("stamp".equals(offerType.getTypeOfOffer()) && offerType.getNum() != null) {
                mNumberOfStamps = offerType.getNum();
            }
        }

        mBeaconUuid = FilesManager.getInstance(this).retrieveBeaconUuidFile();
        if (FromMyRewards) {
            // A validation matches the beacons and tags of the reward's offer at its venue, which
            // are loaded here; until then nothing matches.
            setOfferBeacons(null, null);
            loadBeaconData();
        } else {
            setOfferBeacons(ApplicationManager.getInstance().getBeaconsList(), ApplicationManager.getInstance().getNfcBeaconsDataList());
        }
    }

    private void setOfferBeacons(List<BeaconData> beacons, List<NfcBeaconData> nfcTags) {
        mOfferBeacons = beacons == null ? new ArrayList<BeaconData>() : beacons;
        mOfferNfcTags = nfcTags == null ? new ArrayList<NfcBeaconData>() : nfcTags;

        // Where this phone's NFC reader is, when the offer has tags and the phone is known.
        String deviceName = ApplicationManager.getInstance().getDeviceName();
        NfcDevice nfcDevice = DisplayTutorialImage.getImage(deviceName == null ? "" : deviceName, Build.MANUFACTURER);
        if (!mOfferNfcTags.isEmpty() && nfcDevice.getImage() != 0) {
            ImageView nfcImage = (ImageView) findViewById(R.id.beaconScreen_nfcImage);
            nfcImage.setImageResource(nfcDevice.getImage());
            nfcImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStamping) {
            startRanging();
        }
        enableNfc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRanging();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void startRanging() {
        mScanner = startScan(mScanCallback);
    }

    /**
     * Starts a Bluetooth LE scan, as BeaconService does too. Returns the scanner, or null when
     * Bluetooth is off or missing and nothing is scanned.
     */
    static BluetoothLeScanner startScan(ScanCallback callback) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return null;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
        return scanner;
    }

    private void stopRanging() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    /**
     * Keeps the beacon's latest reading and stamps with the first beacon of the offer that is near
     * enough.
     */
    void beaconSeen(ScanResult result) {
        if (mStamping || result.getScanRecord() == null) {
            return;
        }
        BeaconNewData beacon = BeaconNewData.fromScanRecord(result.getScanRecord().getBytes(), result.getRssi());
        if (beacon == null) {
            return;
        }
        for (int i = 0; i < mBeacons.size(); i++) {
            BeaconNewData seen = mBeacons.get(i);
            if (seen.getProximityUUID().equals(beacon.getProximityUUID()) && seen.getMajor().equals(beacon.getMajor()) && seen.getMinor().equals(beacon.getMinor())) {
                mBeacons.set(i, beacon);
                beacon = null;
                break;
            }
        }
        if (beacon != null) {
            mBeacons.add(beacon);
        }

        BeaconData beaconToStamp = FoundTheRightBeaconToStamp.handle(mBeacons, mBeaconUuid, mOfferBeacons);
        if (beaconToStamp != null) {
            mStamping = true;
            stopRanging();
            postStamp(beaconToStamp.getOfferVenue(), beaconToStamp.getMajor(), beaconToStamp.getMinor(), beaconToStamp.getKontaktData(), "N-A", "N-A");
        }
    }

    private void enableNfc() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null || mOfferNfcTags.isEmpty()) {
            return;
        }
        if (!mNfcAdapter.isEnabled()) {
            SMAlert.show(getResources().getString(R.string.PleaseTurnNfcOnInOrderToStampThisOffer), this);
            return;
        }
        // The tags hold a text record; the system hands them to this screen while it is in front.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        mNfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[] {ndef}, null);
    }

    /**
     * A tag stamps when its text and serial number match one of the offer's tags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null || mStamping) {
            return;
        }
        String serialNumber = "";
        for (byte b : tag.getId()) {
            serialNumber += String.format("%02X", b);
        }
        String tagText = readTagText(intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));

        for (NfcBeaconData nfcTag : mOfferNfcTags) {
            if (tagText.equals(nfcTag.getTagText()) && nfcTag.getSerialNumbers() != null && nfcTag.getSerialNumbers().contains(serialNumber)) {
                mStamping = true;
                stopRanging();
                postStamp(nfcTag.getOfferVenue(), "N-A", "N-A", "N-A", tagText, serialNumber);
                return;
            }
        }
    }

    /**
     * The text of the first NDEF text record: a status byte (UTF-16 flag and the length of the
     * language code), the language code, then the text. "N-A" when there is none.
     */
    private String readTagText(Parcelable[] messages) {
        if (messages == null || messages.length == 0) {
            return "N-A";
        }
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length == 0 || records[0].getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(records[0].getType(), NdefRecord.RTD_TEXT)) {
            return "N-A";
        }
        byte[] payload = records[0].getPayload();
        String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
        int languageLength = payload[0] & 0x3F;
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, Charset.forName(encoding));
    }

    /**
     * The parameters are positional: app name, token, latitude, longitude, offer venue, major,
     * minor, points, scan data, stamps, tag text, tag serial number.
     */
    private void postStamp(Object offerVenue, Object major, Object minor, Object kontaktData, String tagText, String serialNumber) {
        List<Object> params = new ArrayList<Object>();
        params.add(C.kAppWhiteLabelName);
        params.add(FilesManager.getInstance(this).retrieveTokenFile());
        params.add(GeoLocationManager.getInstance(this).getLatitude());
        params.add(GeoLocationManager.getInstance(this).getLongitude());
        params.add(offerVenue);
        params.add(major);
        params.add(minor);
        params.add(mNumberOfPoints);
        params.add(kontaktData);
        params.add(mNumberOfStamps);
        params.add(tagText);
        params.add(serialNumber);

        API_BeaconScreen_StampBeacon api = new API_BeaconScreen_StampBeacon();
        try {
            api.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // data list is: white label key, token, offer id, venue id
    private List<Object> selectedOfferParams() {
        List<Object> params = new ArrayList<Object>();
        params.add(C.kAppWhiteLabelName);
        params.add(FilesManager.getInstance(this).retrieveTokenFile());
        params.add(ApplicationManager.getInstance().getSelectedOfferId());
        params.add(ApplicationManager.getInstance().getSelectedVenueId());
        return params;
    }

    private void loadBeaconData() {
        try {
            new API_BeaconScreen_GetBeaconData().postData(selectedOfferParams(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void beaconNotWorkingClicked(View v) {
        try {
            new API_Report_Stamping().postData(selectedOfferParams(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back on the card, the flag makes it open the QR scan or Stamp Mate instead. A validation has
     * no card behind it, so it goes to the QR scan, and Congratulations clears the flag.
     */
    public void alternativeScanClicked(View v) {
        ApplicationManager.getInstance().setAlternativeScan(true);
        if (FromMyRewards) {
            moveToQuickScanScreen();
        }
        finish();
    }

    @Override
    public void loadDataSuccess(API_Generic data) {
        if (data instanceof API_BeaconScreen_GetBeaconData) {
            API_BeaconScreen_GetBeaconData beaconData = (API_BeaconScreen_GetBeaconData) data;
            setOfferBeacons(beaconData.getBeaconsList(), beaconData.getNfcBeaconDataList());
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                enableNfc();
            }
            return;
        }
        if (data instanceof API_Report_Stamping) {
            SMAlert.show(((API_Report_Stamping) data).getMessage(), this);
            return;
        }
        API_BeaconScreen_StampBeacon api = (API_BeaconScreen_StampBeacon) data;

        if (!"OK".equals(api.getStatus())) {
            // Shows the server's message and ranges again.
            SMAlert.show(api.getMessage(), this);
            mStamping = false;
            mBeacons.clear();
            startRanging();
            return;
        }

        if (FromMyRewards) {
            // Congratulations redeems the reward with this label.
            ApplicationManager.getInstance().setFromMyRewards(api.getmStampLabel());
            startActivity(new Intent(this, CongratulationsScreenActivity.class));
            finish();
            return;
        }

        ApplicationManager.getInstance().setSelectedVenueId(api.getVenueId());
        ApplicationManager.getInstance().setSelectedOfferId(api.getOfferId());
        Intent intent = new Intent(this, StampCardScreenActivity.class);
        // "N-A" means no message for the card.
        if (!api.getMessage().equals("N-A")) {
            intent.putExtra("New_Reward", api.getMessage());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void loadDataFail(API_Generic data) {
        SMAlert.showGenericMessage(this);
        if (data instanceof API_BeaconScreen_StampBeacon) {
            mStamping = false;
            startRanging();
        }
    }
}
