package com.fendatro.android.assetcontrol;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fendatro.android.assetcontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "assetControl";
  public static final int PRODUCT_ID = 1;
  public static final boolean SYNC_ASSETS = true;
  public static final boolean ENROLL_ASSETS = true;
  public static final boolean MUST_SELECT_SHIPPING_DESTINATION = true;
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "1.1.30";
}
