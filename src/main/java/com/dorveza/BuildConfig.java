/**
 * Automatically generated file by the Android build; written here by hand, as the Maven build does
 * not generate it.
 */
package com.dorveza;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dorveza";
  public static final String BUILD_TYPE = "debug";
}
