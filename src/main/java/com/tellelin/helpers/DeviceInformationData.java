/*
 * Gathers hardware, OS, carrier and app details about the running Android device and turns them
 * into a flat JSONObject. The constructor fills most fields once through getDeviceInformation, so
 * those values, the timestamp included, reflect construction time. Latitude and longitude are
 * instead fetched from GeoLocationManager on every toJSON call. The advertising identifier gets a
 * value only from outside, through its setter.
 */
package com.tellelin.helpers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInformationData {

    private String mLongitude;
    private String mLatitude;
    private String mDeviceName;
    private String mDeviceModel;
    private String mDeviceLocalizedModel;
    private String mDeviceSystemName;
    private String mDeviceSystemVersion;
    private String mDeviceDateAndTime;
    private String mDeviceTimeZone;
    private String mDeviceCarrierName;
    private String mDeviceAdvertisingIdentifier;
    private String mDeviceIdentifierForVendor;
    private String mAppVersion;
    /**
     * Kept after construction because toJSON needs it again for the location lookup, on top of the
     * system-service calls made while the fields are filled.
     */
    private Context mContext;

    public DeviceInformationData(Context context) {

        this.mContext = context;
        getDeviceInformation();
    }

    /**
     * This is the only way the advertising identifier gets a value. If it is never called, the
     * field stays null, and Android's JSONObject.put with a null value leaves that key out of the
     * output.
     */
    public void setmDeviceAdvertisingIdentifier(String mDeviceAdvertisingIdentifier) {
        this.mDeviceAdvertisingIdentifier = mDeviceAdvertisingIdentifier;
    }

    public String getmDeviceAdvertisingIdentifier() {
        return mDeviceAdvertisingIdentifier;
    }

    /**
     * Public, so it can be called again to refresh every captured value. The fields store
     * Build.MANUFACTURER as the model, Build.MODEL as the localized model and Build.PRODUCT as the
     * system name, and the JSON keys carry those values.
     */
    public void getDeviceInformation() {

        mDeviceName = Build.DEVICE;
        mDeviceModel = Build.MANUFACTURER;
        mDeviceLocalizedModel = Build.MODEL;
        mDeviceSystemName = Build.PRODUCT;
        mDeviceSystemVersion = Build.VERSION.RELEASE;
        mDeviceDateAndTime = getDeviceDateAndTime();
        mDeviceTimeZone = getDeviceTimeZone();
        mDeviceCarrierName = getDeviceCarrierName();
        mDeviceIdentifierForVendor = getAndroidId();
        mAppVersion = getAppVersion();

    }

    private int osVersion() {

        return Build.VERSION.SDK_INT;
    }

    private String getDeviceTimeZone() {

        Time time = new Time(Time.getCurrentTimezone());

        return time.timezone;
    }

    private String getAppVersion() {

        // Any failure, a missing package entry included, is logged, and the result is the empty
        // string.
        String appVersion = "";
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            Log.i("Failed app version", "");
        }
        return appVersion;
    }

    private String getAndroidSerialNumber() {

        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getDeviceDateAndTime() {

        // The US locale keeps the digits and layout the same whatever the user's language. The
        // result is local wall-clock time without a zone; device_time_zone supplies the zone
        // separately.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    private String getDeviceCarrierName() {

        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public JSONObject toJSON() {

        // Read fresh on each call, so repeated serializations follow location changes while the
        // other fields stay as captured at construction.
        mLatitude = GeoLocationManager.getInstance(mContext).getLatitude();
        mLongitude = GeoLocationManager.getInstance(mContext).getLongitude();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longitude", mLongitude.toString());
            jsonObject.put("latitude", mLatitude.toString());
            jsonObject.put("device_name", mDeviceName);
            jsonObject.put("device_model", mDeviceModel);
            jsonObject.put("device_localized_model", mDeviceLocalizedModel);
            jsonObject.put("device_system_name", mDeviceSystemName);
            jsonObject.put("device_system_version", mDeviceSystemVersion);
            jsonObject.put("device_date_and_time", mDeviceDateAndTime);
            jsonObject.put("device_time_zone", mDeviceTimeZone);
            jsonObject.put("device_carrier_name", mDeviceCarrierName);
            jsonObject.put("device_advertising_identifier", mDeviceAdvertisingIdentifier);
            jsonObject.put("device_identifier_for_vendor", mDeviceIdentifierForVendor);
            jsonObject.put("app_version", mAppVersion);

        } catch (JSONException e) {
            // A JSONException keeps the keys put so far, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
