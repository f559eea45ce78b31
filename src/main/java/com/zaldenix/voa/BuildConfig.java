package com.zaldenix.voa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldenix.voa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "voa";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "5.2.30723";
}
