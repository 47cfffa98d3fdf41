package com.fendatix.evpop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fendatix.evpop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 234;
  public static final String VERSION_NAME = "2.3.4";
  public static final int BUILD_NUMBER = 1;
}
