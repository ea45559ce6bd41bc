/*
 * Holds app-wide session state in one lazily created shared instance: the selected offer, venue
 * and reward, notification target ids, beacon lists, location, scan options and several flags.
 * Screens store values through the setters and later read them back via getInstance, so every
 * caller shares the data for as long as the process lives. Most members are plain accessors. The
 * few with logic create or empty the around-beacon list, reset the notification ids, build the app
 * version label and send the user to the home screen.
 */
package com.tellelin.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tellelin.android_v2.models.BeaconData;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.android_v2.models.Offer2Data;
import com.tellelin.android_v2.models.OfferType;
import com.tellelin.android_v2.models.ScratchCardData;
import com.tellelin.android_v2.models.VenueData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ApplicationManager {

    /**
     * Created by the first getInstance call and never replaced, so all callers read and write the
     * same fields.
     */
    private static ApplicationManager mInstance = null;
    private Integer mCameFromStampScreen = 0;
    private boolean mIsVisible = false;
    private String mSelectedStampType;
    /**
     * Unlike the notification ids, these start as null, so unboxing one into an int before its
     * setter runs throws NullPointerException.
     */
    private Integer mSelectedOfferId, mSelectedVenueId, mSelectedCustomerRewardId;
    /**
     * All three start at zero, and resetNotif returns them to zero.
     */
    private Integer mNotifOfferVenueId = 0, mNotifOfferId = 0, mNotifVenueId = 0;
    private String mSelectedOfferCurrency;
    private Float mSelectedOfferVenuePointsToDollarsRatio;
    private Boolean mAlternativeScan = false;
    private String mOfferHasBeaconOption;
    private String mAppVersion;
    private Boolean customerJustJoined = false;
    private List<NfcBeaconData> nfcBeaconsDataList;
    private List<BeaconData> beaconsList;
    private String deviceName;
    /**
     * Stays null until setAroundBeaconsList runs. Until then addAroundBeacons and
     * clearAroundBeacons do nothing, and getAroundBeaconsList returns null.
     */
    private List<BeaconData> aroundBeaconsList;
    private Offer2Data offer2Data;
    private Integer mNumberOfRewards = 0;
    private Boolean prepaidComplete = false;
    private OfferType offerType;
    private ScratchCardData scratchCardData;
    private String latitude;
    private String longitude;
    private List<VenueData> stampcardVenueList;
    /**
     * Starts as null rather than false, as do mAllowMultipleStamps and MyRewardsValidation. Code
     * that unboxes these in a plain condition needs their setter to have run first.
     */
    private Boolean dealStatus;
    private String adid;
    private String bluetoothoption;
    /**
     * A plain string kept apart from the OfferType object in offerType; setting one never updates
     * the other.
     */
    private String mOfferType;
    private String mPrePayCardState;
    private int mMultipleStampsNum;
    private Boolean mAllowMultipleStamps;
    private String FromMyRewards;
    private Boolean MyRewardsValidation;

    /**
     * Static, so a single message is shared at class level. The instance accessors below read and
     * write this one value.
     */
    private static String errorMessage;



    public List<BeaconData> getAroundBeaconsList() {
        return aroundBeaconsList;
    }

    /**
     * Replaces any earlier list with a new empty one and drops the beacons added before. A caller
     * still holding the old list keeps its old contents.
     */
    public void setAroundBeaconsList() {
        this.aroundBeaconsList = new ArrayList<>();
    }

    /**
     * Null-guarded, so a beacon added before setAroundBeaconsList is dropped instead of throwing.
     * There is no duplicate check, so the same beacon added twice appears twice.
     */
    public void addAroundBeacons(BeaconData beaconData) {
        if (this.aroundBeaconsList != null) {
            this.aroundBeaconsList.add(beaconData);
        }
    }

    /**
     * Empties the list in place, so references obtained earlier from getAroundBeaconsList also see
     * it empty. Unlike setAroundBeaconsList, it never creates a list.
     */
    public void clearAroundBeacons() {
        if (this.aroundBeaconsList != null) {
            this.aroundBeaconsList.clear();
        }
    }

    /**
     * Returns the stored string as set, or null until setBluetoothoption runs.
     */
    public String isBluetoothoption() {
        return bluetoothoption;
    }

    public void setBluetoothoption(String bluetoothoption) {
        this.bluetoothoption = bluetoothoption;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public Boolean getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(Boolean dealStatus) {
        this.dealStatus = dealStatus;
    }

    public List<VenueData> getStampcardVenueList() {
        return stampcardVenueList;
    }

    public void setStampcardVenueList(List<VenueData> stampcardVenueList) {
        this.stampcardVenueList = stampcardVenueList;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getmOfferType() {
        return mOfferType;
    }

    public void setmOfferType(String mOfferType) {
        this.mOfferType = mOfferType;
    }

    public int getmMultipleStampsNum() {
        return mMultipleStampsNum;
    }

    public void setmMultipleStampsNum(int multipleStampsNum) {
        this.mMultipleStampsNum = multipleStampsNum;
    }

    public String getmPrePayCardState() {
        return mPrePayCardState;
    }

    public void setmPrePayCardState(String mPrePayCardState) {
        this.mPrePayCardState = mPrePayCardState;
    }

    public Boolean getmAllowMultipleStamps() {
        return mAllowMultipleStamps;
    }

    public void setmAllowMultipleStamps(Boolean mAllowMultipleStamps) {
        this.mAllowMultipleStamps = mAllowMultipleStamps;
    }

    public OfferType getOfferType() {
        return offerType;
    }

    public void setOfferType(OfferType offerType) {
        this.offerType = offerType;
    }

    /**
     * Puts a new OfferType in place of the current one, so getOfferType returns a non-null value
     * until setOfferType stores something else.
     */
    public void setOfferTypeClean()
    {
        this.offerType = new OfferType();
    }

    public ScratchCardData getScratchCardData() {
        return scratchCardData;
    }

    public void setScratchCardData(ScratchCardData scratchCardData) {
        this.scratchCardData = scratchCardData;
    }

    public Boolean getPrepaidComplete() {
        return prepaidComplete;
    }

    public void setPrepaidComplete(Boolean prepaidComplete) {
        this.prepaidComplete = prepaidComplete;
    }


    public Boolean getCustomerJustJoined() {
        return customerJustJoined;
    }

    public void setCustomerJustJoined(Boolean customerJustJoined) {
        this.customerJustJoined = customerJustJoined;
    }


    public Integer getmNumberOfRewards() {
        return mNumberOfRewards;
    }

    public void setmNumberOfRewards(Integer mNumberOfRewards) {
        this.mNumberOfRewards = mNumberOfRewards;
    }

    public Integer getNotifOfferVenueId() {
        return mNotifOfferVenueId;
    }

    public void setNotifOfferVenueId(Integer mNotifOfferVenueId) {
        this.mNotifOfferVenueId = mNotifOfferVenueId;
    }

    public Integer getNotifOfferId() {
        return mNotifOfferId;
    }

    public void setNotifOfferId(Integer mNotifOfferId) {
        this.mNotifOfferId = mNotifOfferId;
    }

    public Integer getNotifVenueId() {
        return mNotifVenueId;
    }

    public void setNotifVenueId(Integer mNotifVenueId) {
        this.mNotifVenueId = mNotifVenueId;
    }

    public String getSelectedStampType() {
        return mSelectedStampType;
    }

    public void setSelectedStampType(String selectedStampType) {
        this.mSelectedStampType = selectedStampType;
    }

    public void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public boolean getIsVisible() {
        return mIsVisible;
    }

    public Integer getSelectedOfferId() {
        return mSelectedOfferId;
    }

    public void setSelectedOfferId(Integer mSelectedOfferId) {
        this.mSelectedOfferId = mSelectedOfferId;
    }

    public Integer getSelectedVenueId() {
        return mSelectedVenueId;
    }

    public void setSelectedVenueId(Integer mSelectedVenueId) {
        this.mSelectedVenueId = mSelectedVenueId;
    }

    public Integer getSelectedCustomerRewardId() {
        return mSelectedCustomerRewardId;
    }

    public void setSelectedCustomerRewardId(Integer mSelectedCustomerRewardId) {
        this.mSelectedCustomerRewardId = mSelectedCustomerRewardId;
    }

    public Integer getCameFromStampScreen() {
        return mCameFromStampScreen;
    }

    public void setCameFromStampScreen(Integer mCameFromStampScreen) {
        this.mCameFromStampScreen = mCameFromStampScreen;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ApplicationManager getInstance()
    {
        if (mInstance == null)
            mInstance = new ApplicationManager();

        return mInstance;
    }

    /**
     * Starts the launcher with a MAIN action and HOME category intent, which moves the app to the
     * background. The given activity is not finished. FLAG_ACTIVITY_NEW_TASK lets the home screen
     * open in its own task.
     */
    public void closeTheApp(Activity a) {
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(i);
    }


    public void setErrorMessage(String message){
        this.errorMessage = message;
    }

    public String getErrorMessage(){

        return this.errorMessage;
    }

    public String getSelectedOfferCurrency() {
        return mSelectedOfferCurrency;
    }

    public void setSelectedOfferCurrency(String mSelectedOfferCurrency) {
        this.mSelectedOfferCurrency = mSelectedOfferCurrency;
    }

    public Float getSelectedOfferVenuePointsToDollarsRatio() {
        return mSelectedOfferVenuePointsToDollarsRatio;
    }

    public void setSelectedOfferVenuePointsToDollarsRatio(Float mSelectedOfferVenuePointsToDollarsRatio) {
        this.mSelectedOfferVenuePointsToDollarsRatio = mSelectedOfferVenuePointsToDollarsRatio;
    }

    /**
     * Sets only the three notification ids back to zero and leaves the selected offer, venue and
     * reward ids unchanged.
     */
    public void resetNotif() {
        mNotifOfferId = 0;
        mNotifOfferVenueId = 0;
        mNotifVenueId = 0;
    }

    public Boolean getAlternativeScan() {
        return mAlternativeScan;
    }

    public void setAlternativeScan(Boolean alternativeScan) {
        this.mAlternativeScan = alternativeScan;
    }

    public String getOfferHasBeaconOption() {
        return mOfferHasBeaconOption;
    }

    public void setOfferHasBeaconOption(String mOfferHasBeaconOption) {
        this.mOfferHasBeaconOption = mOfferHasBeaconOption;
    }

    /**
     * Builds versionName, then " (build ", then versionCode, then ")", so a name X with code 5
     * gives "X (build 5)". Flags 0 asks the package manager for no extra details.
     */
    public void setAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAppVersion = info.versionName + " (build " + info.versionCode + ")";
    }

    /**
     * Null until setAppVersion has run once.
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    public List<BeaconData> getBeaconsList() {
        return beaconsList;
    }

    public void setBeaconsList(List<BeaconData> beaconsList) {
        this.beaconsList = beaconsList;
    }

    public void setDeviceName(String device_name) {
        this.deviceName = device_name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<NfcBeaconData> getNfcBeaconsDataList() {
        return nfcBeaconsDataList;
    }

    public void setNfcBeaconsDataList(List<NfcBeaconData> nfcBeaconsDataList) {
        this.nfcBeaconsDataList = nfcBeaconsDataList;
    }

    public Offer2Data getOffer2Data() {
        return offer2Data;
    }

    public void setOffer2Data(Offer2Data offer2Data) {
        this.offer2Data = offer2Data;
    }

    public String getFromMyRewards() {
        return FromMyRewards;
    }

    public void setFromMyRewards(String fromMyRewards) {
        FromMyRewards = fromMyRewards;
    }

    public Boolean getMyRewardsValidation() {
        return MyRewardsValidation;
    }

    public void setMyRewardsValidation(Boolean myRewardsValidation) {
        MyRewardsValidation = myRewardsValidation;
    }
}
