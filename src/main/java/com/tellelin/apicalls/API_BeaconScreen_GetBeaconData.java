/*
 * Posts an offer id and venue id and turns the reply into beacon entries and NFC tag entries for
 * that offer. The response handler reads the status fields and builds mBeaconsList from
 * beacons_list or, when that array is empty, from the single beacon's top-level keys. It then
 * builds the NFC list, using the venue taken from the beacons. Whether an exception is reported as
 * a failure depends on whether mBeaconsList had already been created, so the order of these steps
 * decides the outcome.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.BeaconData;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the beacon and NFC tag information of an offer.
 */
public class API_BeaconScreen_GetBeaconData extends API_Generic {
    private String mStatus;
    private String mMessage;
    private boolean allowMultipleStamps;
    private List<BeaconData> mBeaconsList;
    private String offerVenue;

    private List<NfcBeaconData> nfcBeaconDataList;

    public boolean isAllowMultipleStamps() {
        return allowMultipleStamps;
    }

    /**
     * A reply handled by postData replaces this value once allow_multiple_stamps is read.
     */
    public void setAllowMultipleStamps(boolean allowMultipleStamps) {
        this.allowMultipleStamps = allowMultipleStamps;
    }

    public String getOfferVenue() {
        return offerVenue;
    }

    public void setOfferVenue(String offerVenue) {
        this.offerVenue = offerVenue;
    }


    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<BeaconData> getBeaconsList() {
        return mBeaconsList;
    }

    public List<NfcBeaconData>getNfcBeaconDataList(){
       return nfcBeaconDataList;
    }

    /**
     * objects must hold the white_label_name value, user token, offer id and venue id at indexes 0
     * to 3.
     */
    public void postData(List<Object> objects, final IAPICall returnClass) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("white_label_name", objects.get(0));
        params.put("user_token", objects.get(1));
        params.put("offer_id", objects.get(2));
        params.put("venue_id", objects.get(3));



        post("https://api.loyalty-service.example/v2_api/screens/beaconScreen_getBeaconData.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    mStatus = object.getString("status");
                    mMessage = object.getString("message");
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text means false.
                    allowMultipleStamps = Boolean.valueOf(object.getString("allow_multiple_stamps"));
                    // beacons_list is read as text and parsed as a JSON array, so a missing key or
                    // unparseable text throws before mBeaconsList is created.
                    JSONArray beaconsArray = new JSONArray(object.getString("beacons_list"));

                    //handle the case that only one beacon is available -> it is not returned as array
                    if (beaconsArray.length() == 0) {
                        JSONObject beaconObject = new JSONObject();
                        beaconObject.put("major",object.getString("major"));
                        beaconObject.put("minor",object.getString("minor"));
                        beaconObject.put("offer_venue",object.getString("offer_venue"));
                        beaconObject.put("proximity",object.getString("proximity"));

                        offerVenue = object.getString("offer_venue");
                        //put this obj into an array
                        beaconsArray.put(beaconObject);
                    }

                    // Creating the list here marks the point after which the catch below reports
                    // exceptions as failures.
                    mBeaconsList = new ArrayList<BeaconData>();
                    if(mBeaconsList.isEmpty()) {
                        for(int i = 0; i < beaconsArray.length(); i++) {
                            BeaconData generatedBeacon = new BeaconData();

                            // get the major value
                            String majorValue = beaconsArray.getJSONObject(i).getString("major");
                            // A major of "null" or C.kNoneAvailable is stored as -1; other text is
                            // parsed, e.g. "12" gives 12, and non-numeric text throws
                            // NumberFormatException.
                            if (majorValue.equals("null") || majorValue.equals(C.kNoneAvailable)) {
                                generatedBeacon.setMajor(-1);
                            } else {
                                generatedBeacon.setMajor(Integer.parseInt(beaconsArray.getJSONObject(i).getString("major")));
                            }

                            // get the minor value
                            String minorValue = beaconsArray.getJSONObject(i).getString("minor");
                            if (minorValue.equals("null") || minorValue.equals(C.kNoneAvailable)) {
                                generatedBeacon.setMinor(-1);
                            } else {
                                generatedBeacon.setMinor(Integer.parseInt(beaconsArray.getJSONObject(i).getString("minor")));
                            }

                            // get the venue value
                            String venueValue = beaconsArray.getJSONObject(i).getString("offer_venue");
                            // offerVenue is overwritten for each beacon, so the NFC entries
                            // receive the last beacon's value, or "-1" when that beacon has none.
                            if (venueValue.equals("null") || venueValue.equals(C.kNoneAvailable)) {
                                generatedBeacon.setOfferVenue(-1);
                                offerVenue = "-1";
                            } else {
                                generatedBeacon.setOfferVenue(Integer.parseInt(beaconsArray.getJSONObject(i).getString("offer_venue")));
                                offerVenue = beaconsArray.getJSONObject(i).getString("offer_venue");
                            }


                            // get the proximity value
                            generatedBeacon.setProximity(beaconsArray.getJSONObject(i).getString("proximity"));


                            mBeaconsList.add(generatedBeacon);

                        }

                    }

                    // If nfc_tags_list is missing, getString throws here and the failure is
                    // reported. If it is present but malformed, the list becomes null.
                    nfcBeaconDataList = arrangeNfcTagsList(object.getString("nfc_tags_list"),offerVenue);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // A reply without beacons or tags leaves out the single beacon's keys: the
                    // lists stay null and callers scan by QR code instead. A failure once the
                    // beacon list is being read is reported.
                    if (mBeaconsList != null) {
                        returnToClassFail(returnClass);
                        return;
                    }
                }
                returnToClassSuccess(returnClass);
            }
        });
    }
/**
 * Builds one NfcBeaconData per element of the tags array, each given the same offerVenue, its
 * tag_text and its serial numbers; any JSONException, from the outer text, a missing key or a bad
 * serial list, discards every entry and returns null.
 */
private List<NfcBeaconData>arrangeNfcTagsList(String nfcDataString ,String offerVenue){
    
    List<NfcBeaconData>nfcBeaconData = new ArrayList<NfcBeaconData>();
    try {
        JSONArray nfcDataJsonArray = new JSONArray(nfcDataString);
        for (int i = 0; i < nfcDataJsonArray.length();i++){
            JSONObject nfcJsonObj = nfcDataJsonArray.getJSONObject(i);
            NfcBeaconData nfcData = new NfcBeaconData();
            nfcData.setOfferVenue(offerVenue);
            nfcData.setTagText(nfcJsonObj.getString("tag_text"));
            // serial_numbers is read as text and parsed again, e.g. "["a1","b2"]" gives two
            // strings.
            JSONArray serialNumbersJsonArray = new JSONArray(nfcJsonObj.getString("serial_numbers"));
            List<String>serialNumbers = new ArrayList<String>();

            for (int j = 0; j < serialNumbersJsonArray.length(); j++){
                serialNumbers.add(serialNumbersJsonArray.getString(j));
                nfcData.setSerialNumbers(serialNumbers);
            }
            nfcBeaconData.add(nfcData);

        }
    } catch (JSONException e){
        return null;
    }
    return nfcBeaconData;

    }
}
