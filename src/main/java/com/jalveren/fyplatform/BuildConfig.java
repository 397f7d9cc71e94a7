package com.jalveren.fyplatform;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.jalveren.goldtoadfishg.bd";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "baidusingle10014";

  public static final int VERSION_CODE = 20080001;

  public static final String VERSION_NAME = "2.8.1";
}
