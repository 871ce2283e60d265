package com.meltenor.vpn;

public class Constants {

    /**
     * Constants for the application*
     */

    //Login Maximum length(combined for registration and login)
    public static final int LOGIN_MAX_LENGTH = 30;

    //Level of the application(free, authorized, bought)
    public static final int LEVEL_FREE = 0;
    public static final int LEVEL_REGISTRATION = 1;
    public static final int LEVEL_BOUGHT = 2;

    public static final int REGION_BLUE = 0;
    public static final int REGION_GRAY = 100;


    public static final String VPNKEYWORD = "1234567890";
    public static final String DEFAULT_VPN_PASSWORD = "<DEFAULT_VPN_PASSWORD>";
    public static final String SUFFIX_AUTH = "@TRYNET";
    public static final String SUFFIX_BOUGHT = "@TRUENET";


    /**
     * Constants for Preferences*
     */
    public static final String COM_MELTENOR = "com.meltenor";
    public static final String SERVER_PRIORITY = "SERVER_PRIORITY";
    public static final String FREE_PRIORITY_FIRST_LAUNCH = "FREE_PRIORITY_FIRST_LAUNCH";
    public static final String AUTHORIZED_PRIORITY_FIRST_LAUNCH = "AUTHORIZED_PRIORITY_FIRST_LAUNCH";
    public static final String BOUGHT_PRIORITY_FIRST_LAUNCH = "BOUGHT_PRIORITY_FIRST_LAUNCH";
    public static final String REGISTRATION_COMPLETED = "REGISTRATION_COMPLETED";
    public static final String BTN_ACTION = "check_btn";
    public static final String PRIVACY_POLICY_ACCEPTED = "PRIVACY_POLICY_ACCEPTED";
    public static final String PASSWORD = "password";

    //Boolean for Payment, if payment was been made
    public static final String IS_PAYED = "IS_PAYED";
    public static final String PURCHASE_TAG = "PURCHASE_TAG";


    //ID of current Ad from API server
    public static final String AD_CURRENT_COUNT_CLICK = "AD_CURRENT_COUNT_CLICK";
    //Interval from received ID
    public static final String AD_INTERVAL_COUNT_CLICK = "AD_INTERVAL_COUNT_CLICK";
    public static final String AD_AFTER_COUNT_CLICK = "AD_AFTER_COUNT_CLICK";
    //Delay
    public static final String AD_DELAY = "AD_DELAY";

    /**
     * Constants for API server*
     */
    public static final String SHOW_STEALTH_MODE = "SHOW_STEALTH_MODE";
    public static final String SERVER_NAME = "serverName";
    public static final String EMAIL = "email";
    public static final String IP = "ip";

    public static final String REAL_IP = "REAL_IP";
    public static final String REAL_COUNTRY = "REAL_COUNTRY";
    public static final String REAL_CITY = "REAL_CITY";

    public static final int REG_RESPONSE_ERROR_INVALID_EMAIL = 1;
    public static final int REG_RESPONSE_ERROR_EMAIL_ABSENT = 2;
    public static final int REG_RESPONSE_ERROR_MIN_COUNT_PASSWORD = 3;
    public static final int REG_RESPONSE_ERROR_PASSWORD_ABSENT = 4;
    public static final int REG_RESPONSE_ERROR_OS_ABSENT = 5;
    public static final int REG_RESPONSE_ERROR_DEVICE_ABSENT = 6;
    public static final int REG_RESPONSE_ERROR_FORGOT_PASSWORD = 8;

    /**
     * Constants for SharedPreferences
     */
    public static final String COUNTRY = "COUNTRY";
    public static final String CITY = "CITY";
    public static final String DNS = "dns";

    /**
     * Constants for check Location
     */
    public static final String MY_REAL_IP = "MY_REAL_IP";
    public static final String MY_REAL_LOCATION = "MY_REAL_LOCATION";
    public static final int LOCATION_RESULT_CODE = 1;


    //Request code for UPDATE My LOCATION
    public static final int UPDATE_MY_LOCATION = 1;

    public static final String LOCATION_STATUS_FAILURE = "failure";


    public static final String LEVEL_TAG = "LEVEL_TAG";
    public static final String GOOGLE_TYPE_ACCOUNT = "com.google";

    public static final int INSERT_PURCHASE = 0;
    public static final int SEND_PURCHASE = 1;

    public static final String INTENT_TAG = "INTENT_TAG";

    //Tag for send ARGS to LoaderService
    public static final String RECEIVER_TAG = "RECEIVER_TAG";

    //id из макета для указания на каком макета происходит загрузка рекламы Status Fragment или выпадающем меню
    //при выводе RootGroup
    public static final String BANNER_LAYOUT_ID_TAG = "BANNER_LAYOUT_ID_TAG";


}
