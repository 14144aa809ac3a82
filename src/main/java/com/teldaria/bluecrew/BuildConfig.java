/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.teldaria.bluecrew;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.0.1";
}
