/*
 * Loads the detail screen for one loyalty offer. postData sends the white label, user token,
 * offer, venue and location, and the response handler copies the reply's offer_details object into
 * the fields that the getters expose. Most values arrive as strings and are converted here with
 * parseInt, parseDouble, parseFloat or parseBoolean. The stamp list, NFC tag list and venue list
 * are read with getString and parsed a second time as JSON arrays. The supplied IAPICall gets
 * returnToClassSuccess only after every field was read, and returnToClassFail on a transport
 * error, a missing key or a bad number; the setters let callers replace single values after
 * loading.
 */
package com.tellelin.apicalls;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.android_v2.models.VenueData;
import com.tellelin.helpers.UIHelpers;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_StampcardScreen extends API_Generic {

    private String mStatus;
    private String mMessage;

    private String mOfferName;
    private String mVenueName;
    private String mVenueAddress;
    private String mVenueLatitude;
    private String mVenueLongitude;
    private String mVenueLogoUrl;
    private String mOfferMoreDetailsUrl;
    private String mOfferLongDescription;
    private String mOfferLongDescriptionNormalLetters;
    private String mOfferTerms;
    /**
     * Like the other Boolean and Integer fields, this stays null until a reply assigns it; the
     * parse methods used in the handler never produce null.
     */
    private Boolean isCustomerJoinedThisOffer;

    private Integer mNumberOfRewards;
    private Integer mOfferMaxStamps;
    private Integer mOfferId;
    private Integer mVenueId;
    private String mStampType;
    private String mOfferType;
    private Integer mOfferPointsCollected;

    private String mOfferCurrency;
    private Float mOfferPointsToDollarsRatio;

    private String mOfferHasBeaconOption;

    /**
     * Starts as an empty list so getOfferStamped never returns null before a reply; each
     * successful parse swaps in a new list rather than adding to this one.
     */
    private List<String> mOfferStamped = new ArrayList<>();

    private boolean mAllowMultipleStamps;

    private Integer mAllTimeCheckIns;
    private Boolean mIsParticipatingInScratch;
    private Boolean mIsWinningInScratch;

    private String mScratchCardWin;
    private String mScratchCardLost;
    private String mScratchCardReward;
    private String mScratchCardBackground;
    private String mScratchCardScratch;
    private String mPrePayCardState;
    private String mCustomerBirthday;
    private String mDealImage1;
    private String mDealImage2;
    private boolean mShowClaimButtonForDeals;
    private Boolean mIsSharedOffer;
    private Boolean mIsAskForBirthdayClub;
    /**
     * Null before the first reply, and also after a reply whose nfc_tags_list could not be parsed,
     * since arrangeNfcTagsList returns null in that case without failing the whole load.
     */
    private List<NfcBeaconData> nfcBeaconDataList;
    private Double mDistanceToVenue;
    /**
     * Null until a reply is parsed; each reply builds a fresh list instead of appending.
     */
    private List<VenueData> stampcardVenueList;

    public List<VenueData> getStampcardVenueList() {
        return stampcardVenueList;
    }

    public void setStampcardVenueList(List<VenueData> stampcardVenueList) {
        this.stampcardVenueList = stampcardVenueList;
    }

    public Double getmDistanceToVenue() {
        return mDistanceToVenue;
    }

    public void setmDistanceToVenue(Double mDistanceToVenue) {
        this.mDistanceToVenue = mDistanceToVenue;
    }

    public Boolean getmIsSharedOffer() {
        return mIsSharedOffer;
    }

    public void setmIsSharedOffer(Boolean mIsSharedOffer) {
        this.mIsSharedOffer = mIsSharedOffer;
    }

    public String getmScratchCardBackground() {
        return mScratchCardBackground;
    }

    public void setmScratchCardBackground(String mScratchCardBackground) {
        this.mScratchCardBackground = mScratchCardBackground;
    }

    public String getmScratchCardScratch() {
        return mScratchCardScratch;
    }

    public void setmScratchCardScratch(String mScratchCardScratch) {
        this.mScratchCardScratch = mScratchCardScratch;
    }

    public Boolean getmIsAskForBirthdayClub() {
        return mIsAskForBirthdayClub;
    }

    public void setmIsAskForBirthdayClub(Boolean mIsAskForBirthdayClub) {
        this.mIsAskForBirthdayClub = mIsAskForBirthdayClub;
    }

    public String getmCustomerBirthday() {
        return mCustomerBirthday;
    }

    public void setmCustomerBirthday(String mCustomerBirthday) {
        this.mCustomerBirthday = mCustomerBirthday;
    }

    public String getmOfferLongDescriptionNormalLetters() {
        return mOfferLongDescriptionNormalLetters;
    }

    public void setmOfferLongDescriptionNormalLetters(String mOfferLongDescriptionNormalLetters) {
        this.mOfferLongDescriptionNormalLetters = mOfferLongDescriptionNormalLetters;
    }

    public String getmPrePayCardState() {
        return mPrePayCardState;
    }

    public void setmPrePayCardState(String mPrePayCardState) {
        this.mPrePayCardState = mPrePayCardState;
    }

    public String getScratchCardReward() {
        return mScratchCardReward;
    }

    public void setScratchCardReward(String mScratchCardReward) {
        this.mScratchCardReward = mScratchCardReward;
    }

    public String getScratchCardLost() {
        return mScratchCardLost;
    }

    public void setScratchCardLost(String mScratchCardLost) {
        this.mScratchCardLost = mScratchCardLost;
    }

    public String getScratchCardWin() {
        return mScratchCardWin;
    }

    public void setScratchCardWin(String mScratchCardWin) {
        this.mScratchCardWin = mScratchCardWin;
    }

    public Boolean getIsWinningInScratch() {
        return mIsWinningInScratch;
    }

    public void setIsWinningInScratch(Boolean mIsWinningInScratch) {
        this.mIsWinningInScratch = mIsWinningInScratch;
    }

    public Boolean getIsParticipatingInScratch() {
        return mIsParticipatingInScratch;
    }

    public void setIsParticipatingInScratch(Boolean mIsParticipatingInScratch) {
        this.mIsParticipatingInScratch = mIsParticipatingInScratch;
    }

    public boolean isAllowMultipleStamps() {
        return mAllowMultipleStamps;
    }

    public void setAllowMultipleStamps(boolean mAllowMultipleStamps) {
        this.mAllowMultipleStamps = mAllowMultipleStamps;
    }

    public Integer getmAllTimeCheckIns() {
        return mAllTimeCheckIns;
    }

    public void setmAllTimeCheckIns(Integer mAllTimeCheckIns) {
        this.mAllTimeCheckIns = mAllTimeCheckIns;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getOfferName() {
        return mOfferName;
    }

    public String getVenueName() {
        return mVenueName;
    }

    public String getVenueAddress() {
        return mVenueAddress;
    }

    public String getVenueLatitude() {
        return mVenueLatitude;
    }

    public String getVenueLongitude() {
        return mVenueLongitude;
    }

    public String getVenueLogoUrl() {
        return mVenueLogoUrl;
    }

    public Integer getOfferMaxStamps() {
        return mOfferMaxStamps;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in later reads until the
     * next reply replaces it.
     */
    public List<String> getOfferStamped() {
        return mOfferStamped;
    }

    public String getOfferMoreDetailsUrl() {
        return mOfferMoreDetailsUrl;
    }

    public String getOfferLongDescription() {
        return mOfferLongDescription;
    }

    public String getOfferTerms() {
        return mOfferTerms;
    }

    public Boolean getIsCustomerJoinedThisOffer() {
        return isCustomerJoinedThisOffer;
    }

    public Integer getNumberOfRewards() {
        return mNumberOfRewards;
    }

    public Integer getOfferId() {
        return mOfferId;
    }

    public Integer getVenueId() {
        return mVenueId;
    }

    public String getStampType() {
        return mStampType;
    }

    public String getOfferType() {
        return mOfferType;
    }

    public void setOfferType(String mOfferType) {
        this.mOfferType = mOfferType;
    }

    public Integer getOfferPointsCollected() {
        return mOfferPointsCollected;
    }

    public void setOfferPointsCollected(Integer mOfferPointsCollected) {
        this.mOfferPointsCollected = mOfferPointsCollected;
    }

    public String getOfferCurrency() {
        return mOfferCurrency;
    }

    public void setOfferCurrency(String mOfferCurrency) {
        this.mOfferCurrency = mOfferCurrency;
    }

    public Float getOfferPointsToDollarsRatio() {
        return mOfferPointsToDollarsRatio;
    }

    public void setOfferPointsToDollarsRatio(Float mOfferPointsToDollarsRatio) {
        this.mOfferPointsToDollarsRatio = mOfferPointsToDollarsRatio;
    }

    public String getmDealImage1() {
        return mDealImage1;
    }

    public void setmDealImage1(String mDealImage1) {
        this.mDealImage1 = mDealImage1;
    }

    public String getmDealImage2() {
        return mDealImage2;
    }

    public void setmDealImage2(String mDealImage2) {
        this.mDealImage2 = mDealImage2;
    }

    public boolean ismShowClaimButtonForDeals() {
        return mShowClaimButtonForDeals;
    }

    public void setmShowClaimButtonForDeals(boolean mShowClaimButtonForDeals) {
        this.mShowClaimButtonForDeals = mShowClaimButtonForDeals;
    }

    public List<NfcBeaconData> getNfcBeaconDataList() {
        return nfcBeaconDataList;
    }

    /**
     * Filled from is_require_validation_before_redeem in the response handler.
     */
    private Boolean isRequireValidation;

    public Boolean getRequireValidation() {
        return isRequireValidation;
    }

    public void setRequireValidation(Boolean requireValidation) {
        isRequireValidation = requireValidation;
    }

    /**
     * packetData needs at least six items in this order: white label, user token, offer id, venue
     * id, latitude, longitude. app_support_check_in_offers is always sent as the string "true",
     * not a JSON boolean.
     */
    public void postData(List<Object> packetData, final IAPICall returnClass) throws JSONException {
        Log.i("Lifecycle", "onResume--api_stampcardscreen");
        JSONObject mJO = new JSONObject();
        mJO.put("white_label_name",packetData.get(0));
        mJO.put("user_token",packetData.get(1));
        mJO.put("offer_id",packetData.get(2));
        mJO.put("venue_id",packetData.get(3));
        mJO.put("latitude",packetData.get(4));
        mJO.put("longitude",packetData.get(5));
        mJO.put("app_support_check_in_offers","true");
        Log.i("Lifecycle", "onResume--api_stampcardscreen");
        post("https://api.loyaltycards.example/app_v2_api/screens/offer_card_screen.php",mJO,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("Lifecycle", "onResume--api_stampcardscreen-fail");
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("Lifecycle", "onResume--api_stampcardscreen-success1");
                try {
                    Log.i("Lifecycle", "onResume--api_stampcardscreen-success2");
                    JSONObject reader = new JSONObject(res);

                    // Status and message are read before offer_details, so a reply without that
                    // object still leaves them set when the failure is reported.
                    mStatus = reader.getString("status");
                    mMessage = reader.getString("message");

                    JSONObject obj = reader.getJSONObject("offer_details");

                    // offer_max_stamps arrives as a string, so "10" becomes 10; text that is not a
                    // whole number throws NumberFormatException and ends the load in the catch
                    // below.
                    mOfferMaxStamps = Integer.parseInt(obj.getString("offer_max_stamps"));
                    mOfferMoreDetailsUrl = obj.getString("offer_more_details");
                    mOfferName = obj.getString("offer_name");

                    // offer_stamped is read as a string and parsed again as an array; every
                    // element is cast to String as it is copied.
                    JSONArray subtypeJson = new JSONArray(obj.getString("offer_stamped"));
                    List<String> stamped = new ArrayList<String>();
                    for (int z=0; z<subtypeJson.length(); z++)
                    {
                        stamped.add((String) subtypeJson.get(z));
                    }
                    mOfferStamped = stamped;

                    mVenueAddress = obj.getString("venue_address");
                    mVenueLatitude = obj.getString("venue_latitude");
                    mVenueLongitude = obj.getString("venue_longitude");
                    mVenueLogoUrl = obj.getString("venue_logo_url");
                    // distance_to_venue must be a decimal string such as "1.25", which becomes
                    // 1.25, or the load fails.
                    mDistanceToVenue = Double.parseDouble(obj.getString("distance_to_venue"));
                    mVenueName = obj.getString("venue_name");
                    mOfferLongDescription = obj.getString("offer_long_description");
                    mOfferLongDescriptionNormalLetters = obj.getString("offer_long_description_normal_letters");
                    mOfferTerms = obj.getString("offer_terms");
                    // parseBoolean gives true only for "true" in any letter case; "1", "yes" or an
                    // empty value give false and never fail the load.
                    isCustomerJoinedThisOffer = Boolean.parseBoolean(obj.getString("is_customer_joined_this_offer"));
                    mNumberOfRewards = Integer.parseInt(obj.getString("number_of_rewards"));

                    // When UIHelpers.checkNull accepts the text, the id is stored as -1; otherwise
                    // it must parse as an integer or the load fails.
                    if(UIHelpers.checkNull(obj.getString("offer_id"))) {
                        mOfferId = -1;
                    } else {
                        mOfferId = Integer.parseInt(obj.getString("offer_id"));
                    }

                    if(UIHelpers.checkNull(obj.getString("venue_id"))) {
                        mVenueId = -1;
                    } else {
                        mVenueId = Integer.parseInt(obj.getString("venue_id"));
                    }

                    mStampType = obj.getString("stamp_type");
                    mOfferType = obj.getString("offer_type");
                    // offer_points_collected follows the same rule as the other counts: an integer
                    // string such as "120", or the whole load fails.
                    mOfferPointsCollected = Integer.parseInt(obj.getString("offer_points_collected"));

                    mOfferCurrency = obj.getString("offer_currency");
                    // A ratio such as "0.5" is parsed as a float; a non-numeric string fails the
                    // load.
                    mOfferPointsToDollarsRatio = Float.parseFloat(obj.getString("offer_points_to_dollars_ratio"));

                    // Kept as the raw string and not converted to a boolean, unlike the flags
                    // around it.
                    mOfferHasBeaconOption = obj.getString("offer_has_beacon_option");

                    mAllowMultipleStamps = Boolean.parseBoolean(obj.getString("allow_multiple_stamps"));

                    mIsParticipatingInScratch = Boolean.parseBoolean(obj.getString("is_participating_in_scratch_card_game"));
                    mIsWinningInScratch = Boolean.parseBoolean(obj.getString("is_winning_in_scratch_card_game"));
                    mScratchCardWin = obj.getString("scratch_card_game_win_image");
                    mScratchCardLost = obj.getString("scratch_card_game_lost_image");
                    mScratchCardReward = obj.getString("scratch_card_game_reward_image");
                    mScratchCardBackground = obj.getString("scratch_card_game_background_image");
                    mScratchCardScratch = obj.getString("scratch_card_game_scratch_image");
                    mDealImage1 = obj.getString("deal_image1");
                    mDealImage2 = obj.getString("deal_image2");
                    mShowClaimButtonForDeals = Boolean.parseBoolean(obj.getString("show_claim_button_for_deals"));

                    // all_time_check_ins must also be an integer string; this is one of several
                    // late keys whose absence fails a load after most fields are already set.
                    mAllTimeCheckIns = Integer.parseInt(obj.getString("all_time_check_ins"));

                    mPrePayCardState = obj.getString("pre_pay_card_state");

                    mIsAskForBirthdayClub = Boolean.parseBoolean(obj.getString("is_ask_for_birthday_club"));
                    mCustomerBirthday = obj.getString("customer_birthday");

                    // Unlike the other lists, bad tag data does not fail the load; the field
                    // becomes null instead.
                    nfcBeaconDataList = arrangeNfcTagsList(obj.getString("nfc_tags_list"));

                    mIsSharedOffer = Boolean.parseBoolean(obj.getString("is_shared_offer"));

                    isRequireValidation = Boolean.parseBoolean(obj.getString("is_require_validation_before_redeem"));

                    // offer_venues_list is read as a string and parsed again as an array. Each
                    // entry must have id, name, address and suburb, and id must be an integer
                    // string; a missing key in any one entry fails the whole load.
                    JSONArray venueDataArray = new JSONArray(obj.getString("offer_venues_list"));
                    stampcardVenueList = new ArrayList<>();
                    for( int z=0; z<venueDataArray.length(); z++) {
                        VenueData venueData = new VenueData();
                        // getJSONObject(z) is called once per field, and each call returns the
                        // same entry.
                        venueData.setVenueId(Integer.parseInt(venueDataArray.getJSONObject(z).getString("id")));
                        venueData.setName(venueDataArray.getJSONObject(z).getString("name"));
                        venueData.setmAddress(venueDataArray.getJSONObject(z).getString("address"));
                        venueData.setSuburb(venueDataArray.getJSONObject(z).getString("suburb"));
                        stampcardVenueList.add(venueData);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A missing key or a value that is not a number where one is needed stops
                    // parsing here and is reported as a failure.
                    Log.i("Lifecycle", "onResume--api_stampcardscreen-exception");
                    e.printStackTrace();
                    // Fields assigned before the failing key keep their new values, while later
                    // ones keep those from any earlier reply, so after a failure the object can
                    // mix data from two replies.
                    returnToClassFail(returnClass);
                    return;
                }
                Log.i("Lifecycle", "onResume--api_stampcardscreen-return");
                // Reached only after every key above was read and converted.
                returnToClassSuccess(returnClass);
            }
        });
    }

    public String getOfferHasBeaconOption() {
        return mOfferHasBeaconOption;
    }

    public void setOfferHasBeaconOption(String mOfferHasBeaconOption) {
        this.mOfferHasBeaconOption = mOfferHasBeaconOption;
    }

    // Returns null if the tags JSON cannot be parsed
    private List<NfcBeaconData> arrangeNfcTagsList(String nfcArrayStringAsJson) {
        JSONArray subJsonTagsArray;
        JSONObject tagDetails;
        try {
            // Each tag object needs tag_text and serial_numbers, the latter read as a string and
            // parsed again as an array. For example, one tag with text "A" and serials "x" and "y"
            // yields one NfcBeaconData holding A and [x, y].
            JSONArray subtypeJson = new JSONArray(nfcArrayStringAsJson);
            List<NfcBeaconData> tempList = new ArrayList<>();
            for(int i=0;i<subtypeJson.length();i++){
                tagDetails = subtypeJson.getJSONObject(i);
                NfcBeaconData singleTag = new NfcBeaconData();
                singleTag.setTagText(tagDetails.getString("tag_text"));
                subJsonTagsArray = new JSONArray(tagDetails.getString("serial_numbers"));
                List<String> serialNumbers = new ArrayList<>();
                for (int z = 0; z < subJsonTagsArray.length(); z++) {
                    serialNumbers.add(subJsonTagsArray.getString(z));
                    // setSerialNumbers receives the same list on every pass, so the result equals
                    // one call after the loop; for a tag with an empty serial array it is never
                    // called at all.
                    singleTag.setSerialNumbers(serialNumbers);
                }
                // A JSONException from any entry discards the whole list, not only that tag.
                tempList.add(singleTag);
            }
            return tempList;
        } catch (JSONException e) {
            return null;
        }
    }
}
