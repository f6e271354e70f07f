package com.obvevex.photos_uploader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvevex.demo_photo_uploader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 10204;
  public static final String VERSION_NAME = "1.02.04";
}
