package com.valtavo.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valtavo.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
  public static final String HOST = "https://vpn.example";
  public static final String PATH = "/wc-api/v3";
  public static final String PATH_GET_SERVERS = "https://servers.example/api_v3/welcome121a.php";
  public static final String PATH_CHECKING_LOGIN = "/wp-json/users";
  public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
  public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
  public static final String HOST_GEOLOCATION = "http://ip-api.com";
  public static final String PATH_GEOLOCATION = "/json";
}
