/*
 * Build constants for the core SDK: a release build, debug off, version name 1.1.33 and version
 * code 1.
 */
package com.valderia.core;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.valderia.core";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.33";
}
