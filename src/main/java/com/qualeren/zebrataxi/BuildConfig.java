package com.qualeren.zebrataxi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.qualeren.taximaxdrive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fl_taxi_max_drive";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "1.1.10";
}
