package net.eltetor.kalatuner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.eltetor.kalatuner";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 282;
  public static final String VERSION_NAME = "3.15.5";
}
