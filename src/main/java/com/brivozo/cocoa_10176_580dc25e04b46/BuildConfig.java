package com.brivozo.cocoa_10176_580dc25e04b46;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brivozo.cocoa_10176_580dc25e04b46";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 61500;
  public static final String VERSION_NAME = "6.1.5";
}
