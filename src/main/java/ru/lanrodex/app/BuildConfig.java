package ru.lanrodex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.lanrodex.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.13";
  public static final java.lang.Boolean PUSH_FCM = true;
  public static final java.lang.Boolean SELF_UPDATE = BuildConfig.PUSH_FCM;
  public static final String UPDATE_URL = "https://app.service.example";
  public static final String APP_URL = "https://service.example";
  public static final String RUSTORE_PUSH_PROJECT = "";
  public static final String STORE = "";
}
