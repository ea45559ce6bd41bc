/*
 * Saves the user's settings, then loads the settings screen and turns the reply into a flat list
 * of SettingsFieldData rows for display. postData packs ten positional values into one JSON body.
 * postSettingsManager posts that body to the save endpoint and, whatever the outcome, calls
 * postToServer with the same body to fetch the screen. postToServer's handler stores the status
 * and messages, then five section parsers append rows to mSettingsFields in a fixed order. The
 * caller hears only from this second request, through returnToClassSuccess or returnToClassFail,
 * and success depends on parsing, not on the status value.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android.App;
import com.tellelin.android.R;
import com.tellelin.android_v2.models.SettingsFieldData;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.Language;
import com.tellelin.helpers.SettingsManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_SettingsScreen extends API_Generic {

    /**
     * Filled only by postToServer's handler, which reads this field when the reply arrives, so a
     * list installed with setSettingsFields before then is the one that receives the rows.
     */
    private List<SettingsFieldData>     mSettingsFields = new ArrayList<SettingsFieldData>();
    private String                      mStatus;
    private String                      mMessage;
    private String                      mLogoutMessage;
    private String                      mDeactivateAccountMessage;

    /**
     * Returns the live list, so the caller sees rows as later replies append them.
     */
    public List<SettingsFieldData> getSettingsFields() {
        return mSettingsFields;
    }

    /**
     * Replacing the list changes where later replies append, and the old list is no longer
     * updated.
     */
    public void setSettingsFields(List<SettingsFieldData> mSettingsFields) {
        this.mSettingsFields = mSettingsFields;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getLogoutMessage() {
        return mLogoutMessage;
    }

    public String getDeactivateAccountMessage() {
        return mDeactivateAccountMessage;
    }

    /**
     * Indexes 0 to 9 map in order to the ten keys below, so the list needs at least ten entries,
     * or IndexOutOfBoundsException is thrown before anything is posted.
     */
    public void postData(List<Object> parameterData, final IAPICall returnClass) throws JSONException {

        JSONObject jsonParams   = new JSONObject();

        jsonParams.put("white_label_name",  parameterData.get(0));
        jsonParams.put("user_token",        parameterData.get(1));
        jsonParams.put("gender",            parameterData.get(2));
        jsonParams.put("birthdate",         parameterData.get(3));
        jsonParams.put("country",           parameterData.get(4));
        jsonParams.put("phone",             parameterData.get(5));
        jsonParams.put("postcode",          parameterData.get(6));
        jsonParams.put("date_format",       parameterData.get(7));
        jsonParams.put("distance",          parameterData.get(8));
        jsonParams.put("around_me_distance",parameterData.get(9));

        postSettingsManager(jsonParams, returnClass);
    }

    /**
     * The save reply is never parsed. Both callbacks forward the same jsonParams, which already
     * holds the token and all settings, to the screen request.
     */
    public void postSettingsManager(final JSONObject jsonParams, final IAPICall returnClass) throws JSONException {

        //the settings screen is loaded whether or not saving the settings succeeded
        post("https://api.loyalty.example/v2_api/actions/post_settings_manager.php", jsonParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringJSON) {

                try {
                    postToServer(jsonParams, returnClass);
                } catch (JSONException e) {
                    // The exception is only printed, so if postToServer throws here, returnClass
                    // receives no callback from this chain.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                try {
                    postToServer(jsonParams, returnClass);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can also be called directly to load the screen without the save step first.
     */
    public void postToServer(JSONObject jsonParams, final IAPICall returnClass) throws JSONException {

        post("https://api.loyalty.example/v2_api/screens/settings_screen.php", jsonParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringJSON) {

                try {
                    JSONObject parentObj = new JSONObject(stringJSON);

                    // Written before the sections are parsed, so they keep these values even when
                    // a section then fails.
                    mStatus  = parentObj.getString("status");
                    mMessage = parentObj.getString("message");
                    // All four top-level strings must be present; a missing one fails before any
                    // row is added.
                    mLogoutMessage              = parentObj.getString("logout_message");
                    mDeactivateAccountMessage   = parentObj.getString("deactivate_account_message");

                    // This call order fixes the row positions: usage 0 to 2, details 3 to 9,
                    // preferences 10 to 12, account and information 13 to 18, app version and
                    // links 19 to 23, so 24 rows in all. Rows are appended to the existing list,
                    // so a repeated call on the same instance adds another 24 after the first. If
                    // a section throws, the caller is told of a failure.
                    getYourUsageSectionFromReturnData(parentObj, mSettingsFields);
                    getYourDetailsSectionFromReturnData(parentObj, mSettingsFields);
                    getYourPreferencesSectionFromReturnData(parentObj, mSettingsFields);
                    getYourAccountSectionFromReturnData(parentObj, mSettingsFields);
                    getPrivacyPolicySectionFromReturnData(parentObj, mSettingsFields);

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }
                returnToClassSuccess(returnClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // The status code and body are ignored, and rows from earlier replies remain in
                // the list.
                returnToClassFail(returnClass);
            }

            //part of parsing json data
            private void getYourUsageSectionFromReturnData(JSONObject jsonObject, List<SettingsFieldData> fields) throws JSONException {

                // Each value in this section is a string holding a JSON array, which is parsed a
                // second time: element 0 becomes the title and element 1 the detail. For example,
                // a value such as ["Total stamps","12"] gives the title Total stamps and the
                // detail 12.
                JSONObject jsonSectionSub = jsonObject.getJSONObject("your_usage");

                //total stamps
                SettingsFieldData sectionField = new SettingsFieldData();
                // If total_stamps is not a string holding an array, or the array has fewer than
                // two elements, JSONException is thrown and the whole reply is reported as a
                // failure.
                JSONArray         totalStamps  = new JSONArray(jsonSectionSub.getString("total_stamps"));

                sectionField.setTitle(totalStamps.get(0).toString());
                sectionField.setDetail(totalStamps.get(1).toString());

                //total redeems
                SettingsFieldData sectionField2 = new SettingsFieldData();
                JSONArray         totalRedeems  = new JSONArray(jsonSectionSub.getString("total_redeems"));

                sectionField2.setTitle(totalRedeems.get(0).toString());
                sectionField2.setDetail(totalRedeems.get(1).toString());

                //last stamp
                SettingsFieldData sectionField3 = new SettingsFieldData();
                JSONArray         lastStamp     = new JSONArray(jsonSectionSub.getString("last_stamp"));

                sectionField3.setTitle(lastStamp.get(0).toString());
                sectionField3.setDetail(lastStamp.get(1).toString());

                // Rows are added only after all three parse, so a bad last_stamp adds none of
                // these three rows.
                fields.add(sectionField);
                fields.add(sectionField2);
                fields.add(sectionField3);
            }

            //part of parsing json data
            private void getYourDetailsSectionFromReturnData(JSONObject jsonObject, List<SettingsFieldData> fields) throws JSONException {

                JSONObject jsonSectionSub = jsonObject.getJSONObject("your_details");

                //full name
                SettingsFieldData sectionField = new SettingsFieldData();
                JSONArray         fullName     = new JSONArray(jsonSectionSub.getString("full_name"));

                sectionField.setTitle(fullName.get(0).toString());
                sectionField.setDetail(fullName.get(1).toString());

                //email
                SettingsFieldData sectionField2 = new SettingsFieldData();
                JSONArray         email         = new JSONArray(jsonSectionSub.getString("email_address"));

                sectionField2.setTitle(email.get(0).toString());
                sectionField2.setDetail(email.get(1).toString());
                // The email detail is pushed to the SettingsManager singleton as soon as it
                // parses, even if a later key in this section then fails and no row of the section
                // is added.
                SettingsManager.getInstance().setmEmail(email.get(1).toString());

                //gender
                SettingsFieldData sectionField3 = new SettingsFieldData();
                JSONArray         gender        = new JSONArray(jsonSectionSub.getString("gender"));

                sectionField3.setTitle(gender.get(0).toString());

                // getLanguage gives the lowercase language code, such as "fr"; only a code other
                // than "en" triggers translation.
                String locale = Locale.getDefault().getLanguage();

                if (! locale.equals("en")) {

                    String male     = Language.getStringByLocal(R.string.Male, locale);
                    String female   = Language.getStringByLocal(R.string.Female, locale);

                    // The match is case-sensitive. With locale "fr", the server value "Male"
                    // becomes R.string.Male looked up for "fr", while "male" or any other value
                    // passes through unchanged.
                    if (gender.get(1).toString().equals("Male")) {
                        sectionField3.setDetail(male);
                    } else if (gender.get(1).toString().equals("Female")) {
                        sectionField3.setDetail(female);
                    } else {
                        sectionField3.setDetail(gender.get(1).toString());
                    }

                } else {
                    sectionField3.setDetail(gender.get(1).toString());
                }

                // Runs after translation, so a value matching C.kNoneAvailable in any letter case
                // is shown as an empty detail rather than as text.
                if(sectionField3.getDetail().equalsIgnoreCase(C.kNoneAvailable)) {
                    sectionField3.setDetail("");
                }

                //birth date
                SettingsFieldData sectionField4 = new SettingsFieldData();
                // Birth date uses the same blanking rule as gender, but without translation.
                JSONArray         birthDate     = new JSONArray(jsonSectionSub.getString("birth_date"));

                sectionField4.setTitle(birthDate.get(0).toString());
                sectionField4.setDetail(birthDate.get(1).toString());

                if(sectionField4.getDetail().equalsIgnoreCase(C.kNoneAvailable)) {
                    sectionField4.setDetail("");
                }

                //country
                SettingsFieldData sectionField5 = new SettingsFieldData();
                // The country detail is shown exactly as the server sends it; no blanking rule
                // applies.
                JSONArray         country     = new JSONArray(jsonSectionSub.getString("country"));

                sectionField5.setTitle(country.get(0).toString());
                sectionField5.setDetail(country.get(1).toString());

                //cell number
                SettingsFieldData sectionField6 = new SettingsFieldData();
                JSONArray         cellNumber    = new JSONArray(jsonSectionSub.getString("phone"));

                // The title comes from a string resource, not from element 0 of the server array.
                // Only element 1 is read, though the whole array must still parse.
                sectionField6.setTitle(App.getContext().getResources().getString(R.string.CellNumber));
                sectionField6.setDetail(cellNumber.get(1).toString());

                //zip code
                SettingsFieldData sectionField7 = new SettingsFieldData();
                JSONArray         zipcode       = new JSONArray(jsonSectionSub.getString("postcode"));

                sectionField7.setTitle(App.getContext().getResources().getString(R.string.Zipcode));
                sectionField7.setDetail(zipcode.get(1).toString());

                // This order sets rows 3 to 9: full name, email, gender, birth date, country,
                // phone, postcode.
                fields.add(sectionField);
                fields.add(sectionField2);
                fields.add(sectionField3);
                fields.add(sectionField4);
                fields.add(sectionField5);
                fields.add(sectionField6);
                fields.add(sectionField7);
            }

            //part of parsing json data
            private void getYourPreferencesSectionFromReturnData(JSONObject jsonObject, List<SettingsFieldData> fields) throws JSONException {

                JSONObject jsonSectionSub = jsonObject.getJSONObject("your_preferences");

                //date format
                SettingsFieldData sectionField  = new SettingsFieldData();
                // Each of these three keys follows the same two-element array form as the usage
                // section, with the server supplying both title and detail.
                JSONArray         dateFormat    = new JSONArray(jsonSectionSub.getString("date_settings"));

                sectionField.setTitle(dateFormat.get(0).toString());
                sectionField.setDetail(dateFormat.get(1).toString());

                //distance format
                SettingsFieldData sectionField2 = new SettingsFieldData();
                JSONArray         distanceFormat= new JSONArray(jsonSectionSub.getString("distance_settings"));

                sectionField2.setTitle(distanceFormat.get(0).toString());
                sectionField2.setDetail(distanceFormat.get(1).toString());

                //around me distance
                SettingsFieldData sectionField3 = new SettingsFieldData();
                JSONArray         aroundMeDistance= new JSONArray(jsonSectionSub.getString("around_me_distance"));

                sectionField3.setTitle(aroundMeDistance.get(0).toString());
                sectionField3.setDetail(aroundMeDistance.get(1).toString());

                fields.add(sectionField);
                fields.add(sectionField2);
                fields.add(sectionField3);
            }

            //part of parsing json data
            private void getYourAccountSectionFromReturnData(JSONObject jsonObject, List<SettingsFieldData> fields) throws JSONException {

                // This section reads two objects, your_account and information; a missing key in
                // either adds none of its six rows.
                JSONObject jsonSectionSub = jsonObject.getJSONObject("your_account");

                //change password
                SettingsFieldData sectionField  = new SettingsFieldData();
                // The server supplies these titles directly as plain strings, not as arrays, and
                // their details are blank.
                sectionField.setTitle(jsonSectionSub.getString("change_password"));
                sectionField.setDetail("");

                //logout
                SettingsFieldData sectionField2  = new SettingsFieldData();
                sectionField2.setTitle(jsonSectionSub.getString("logout"));
                sectionField2.setDetail("");

                /* ---- part 2 for deactivate account ---- */
                // The terms URL is read from the information object, which the privacy section
                // below reads again.
                jsonSectionSub = jsonObject.getJSONObject("information");

                SettingsFieldData sectionField3 = new SettingsFieldData();
                // Three of the four extra rows take their titles from string resources. Only the
                // terms row takes its title, a URL, from the server.
                sectionField3.setTitle(App.getContext().getResources().getString(R.string.Deactivate));
                sectionField3.setDetail("");

                SettingsFieldData sectionField4 = new SettingsFieldData();
                sectionField4.setTitle(jsonSectionSub.getString("terms_and_conditions_url"));
                sectionField4.setDetail("");

                SettingsFieldData sectionField5 = new SettingsFieldData();
                sectionField5.setTitle(App.getContext().getResources().getString(R.string.PrivacyPolicy));
                sectionField5.setDetail("");

                SettingsFieldData sectionField6 = new SettingsFieldData();
                sectionField6.setTitle(App.getContext().getResources().getString(R.string.RequestData));
                sectionField6.setDetail("");

                // The add order differs from the creation order: row 13 is the privacy policy, 14
                // the terms URL, 15 request data, 16 deactivate, 17 change password and 18 logout.
                fields.add(sectionField5);
                fields.add(sectionField4);
                fields.add(sectionField6);

                fields.add(sectionField3);

                fields.add(sectionField);
                fields.add(sectionField2);

            }

            //part of parsing json data
            private void getPrivacyPolicySectionFromReturnData(JSONObject jsonObject, List<SettingsFieldData> fields) throws JSONException {

                // A missing information object would already have failed the account section, so
                // this parser is reached only when that object exists.
                JSONObject jsonSectionSub = jsonObject.getJSONObject("information");

                SettingsFieldData sectionField = new SettingsFieldData();
                sectionField.setTitle(App.getContext().getString(R.string.AppVersion));
                // The app version comes from ApplicationManager, not from the reply, and it
                // becomes row 19.
                sectionField.setDetail(ApplicationManager.getInstance().getAppVersion());

                SettingsFieldData sectionField2 = new SettingsFieldData();
                // The four URLs are stored as titles with blank details, and become rows 20 to 23
                // in the order added below.
                sectionField2.setTitle(jsonSectionSub.getString("how_it_works_url"));
                sectionField2.setDetail("");

                SettingsFieldData sectionField3 = new SettingsFieldData();
                sectionField3.setTitle(jsonSectionSub.getString("refer_a_business_url"));
                sectionField3.setDetail("");

                SettingsFieldData sectionField4 = new SettingsFieldData();
                sectionField4.setTitle(jsonSectionSub.getString("feedback_url"));
                sectionField4.setDetail("");

                SettingsFieldData sectionField5 = new SettingsFieldData();
                sectionField5.setTitle(jsonSectionSub.getString("faqs_url"));
                sectionField5.setDetail("");

                fields.add(sectionField);
                fields.add(sectionField2);
                fields.add(sectionField3);
                fields.add(sectionField4);
                fields.add(sectionField5);
            }
        });
    }
}
