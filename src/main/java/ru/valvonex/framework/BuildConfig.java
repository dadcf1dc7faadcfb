package ru.valvonex.framework;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.valvonex.framework";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liteArm";
  public static final int VERSION_CODE = 1230;
  public static final String VERSION_NAME = "2.0";
}
