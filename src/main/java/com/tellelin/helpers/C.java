/*
 * Gathers compile-time constants for the app: server endpoint addresses, user-facing strings, a
 * corner radius, file-related strings, offer-type labels and permission request codes. ServerAPI
 * holds one address per screen or action, and request classes such as the two update calls pass
 * one of them to post. The other groups are plain string or int values that callers read by name.
 * The nested classes are non-static, carry no instance members and serve only as namespaces for
 * their static final fields.
 */
package com.tellelin.helpers;

@SuppressWarnings({"RedundantClassCall", "ConstantConditions", "unused", "WeakerAccess"})
public class C {

    // ------------------
    // Server APIs

    public class ServerAPI {

        /**
         * Kept as the text "true", not a boolean, so any check must compare strings. Nothing in
         * this class reads it, and the endpoints below do not depend on it.
         */
        public static final String kIsProductionMode = "true";
        /**
         * Each address is a complete absolute URL under either a screens or an actions path. None
         * is built from a shared base, so changing the host means editing every entry.
         */
        public static final String kBootstrapPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/bootstrap_screen.php";
        public static final String kHowItWorksPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/how_it_works_screen.php";
        public static final String kReferABusinessPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/refer_a_business_screen.php";
        public static final String kPrivacyPolicyPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/privacy_policy_screen.php";
        public static final String kTermsAndConditionsPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/terms_and_conditions_screen.php";
        public static final String kCreateAccountPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/create_account_screen.php";
        public static final String kStampMateScreenPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/stamp_mate_screen.php";
        public static final String kJoinAnOffer = "https://apiv2.loyalty.example/loyalty_v2_api/actions/join_an_offer.php";
        public static final String kReportStamping = "https://apiv2.loyalty.example/loyalty_v2_api/actions/report_beacon_not_working.php";
        public static final String kOfferCardPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/offer_card_screen.php";
        public static final String kChangePasswordPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/change_password_screen.php";
        public static final String kLogInScreenPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/signin_screen.php";
        public static final String kLogInScreenCheckPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/get_user_by_email.php";
        public static final String kRetrieveLegacyUserPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/retrieve_legacy_customer.php";
        public static final String kQuickScanScreenPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/quick_scan_screen.php";
        public static final String kFAQsPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/faqs_screen.php";
        public static final String kFeedbackPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/feedback_screen.php";
        public static final String kMyOffersPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/my_offers_screen.php";
        public static final String kMultipleOffersPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/multiple_offers_screen.php";
        public static final String kForgotMyPasswordPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/forgot_my_password.php";
        public static final String kAroundMePOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/around_me_screen.php";
        public static final String kSettingsScreenPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/settings_screen.php";
        public static final String kSettingsFullName = "https://apiv2.loyalty.example/loyalty_v2_api/screens/full_name_settings_screen.php";
        public static final String kSettingsEmail = "https://apiv2.loyalty.example/loyalty_v2_api/screens/email_settings_screen.php";
        public static final String kSettingsRequestData = "https://apiv2.loyalty.example/loyalty_v2_api/actions/request_user_data.php";
        public static final String kSettingsDeleteData = "https://apiv2.loyalty.example/loyalty_v2_api/actions/delete_user_data.php";
        public static final String kMyRewardsPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/my_rewards_screen.php";
        public static final String kLogoutPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/logout.php";
        public static final String kSettingsManagerPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/post_settings_manager.php";
        public static final String kCongratulationsPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/congratulations_screen.php";
        /**
         * These three names lack the k prefix the other endpoints use, so a search by prefix will
         * miss them.
         */
        public static final String BeaconScreen_GetBeaconDataPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/beaconScreen_getBeaconData.php";
        public static final String BeaconScreen_StampBeaconPOST = "https://apiv2.loyalty.example/loyalty_v2_api/screens/beaconScreen_stampBeacon.php";
        public static final String BeaconsNotificationsActionsPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/beacons_notifications_actions.php";
        /**
         * The post target of API_UpdateCustomerBirthday.postData.
         */
        public static final String kUpdateCustomerBirthday = "https://apiv2.loyalty.example/loyalty_v2_api/actions/update_customer_birthday_club.php";
        public static final String kDeactivateAccountPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/deactivate_account.php";
        public static final String kHomeScreenPost = "https://apiv2.loyalty.example/loyalty_v2_api/screens/home_screen.php";
        public static final String kCountriesListPOST = "https://apiv2.loyalty.example/loyalty_v2_api/actions/countries_list.php";
        public static final String kGetAppLanguages = "https://apiv2.loyalty.example/loyalty_v2_api/actions/get_app_languages.php";
        public static final String kRetrieveDeals = "https://apiv2.loyalty.example/loyalty_v2_api/actions/retrieve_deals.php";
        /**
         * The post target of API_UpdateAnonymous.postData.
         */
        public static final String kUpdateAnonymous = "https://apiv2.loyalty.example/loyalty_v2_api/actions/update_anonymous_user_data.php";
        public static final String kScratchCard = "https://apiv2.loyalty.example/loyalty_v2_api/actions/scratch_card_game_win.php";


    }

    // request params
    public class RequiredFields {
    }

    // ------------------
    // Notifications
    public static final String GcmProjectNumber = "YOUR_GCM_PROJECT_NUMBER";

    // ------------------
    // Strings
    static public final String kGenericErrorMessage = "Network Error\nPlease check your connection\nor try again later";
    static public final String kError = "ERROR";
    static public final String kOK = "OK";
    // A short non-empty marker string, distinct from both null and the empty string.
    static public final String kNoneAvailable = "N-A";
    public static final String kNo = "NO";
    public static final String kYes = "YES";
    public static final String kLogout = "Logout";
    // Ends with a line break, so any text appended to it starts on a new line.
    public static final String kSendNewPasswordToEmail = "Send a new password to\n";
    public static final String kAppWhiteLabelName = "Stamp Me";
    public static final String kBeacon = "Beacon";
    public static final String kQRCode = "QR Code";

    // ------------------
    // Sizes
    public static final int RoundedCornersRadius = 20;

    // ------------------
    // Files
    public static final String kTelleLinFirstTimeRunFile = "true";
    public static final String kTelleLinTokenFile = "stampmetoken";
    public static final String kTelleLinStartTimeFile = "0";
    public static final String kTelleLinAnonymousFile = "Anonymous";
    public static final String kTelleLinAnonymousFileRedeem = "New";

    // ------------------
    // Offers Type
    static public final String kNormalOfferType = "Offer";
    // Offer-type labels are plain case-sensitive strings, so a comparison must match spellings
    // such as PrePay exactly, and that needs equals rather than ==.
    static public final String kPointsOfferType = "Points";
    static public final String kCheckInOfferType = "CheckIn";
    static public final String kPrepaidOfferType = "PrePay";
    static public final String kRedeem = "Redeem";


    // ------------------
    // Permissions
    public static final int CAMERA_PERMISSION_CODE = 1;
    // The four request codes are distinct, 1 through 4, so a permission result can be matched to
    // its request by code. A new code needs a value not already used here.
    public static final int BLUETOOTH_PERMISSION_CODE = 2;
    public static final int LOCATION_AND_STORAGE_PERMISSION_CODE = 3;
    public static final int STORAGE_PERMISSION_CODE = 4;

}
