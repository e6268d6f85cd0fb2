package com.garbetec;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.garbetec";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.21";
  public static final String NODE_ENV = "production";
  public static final String GEMINI_API_KEY = "YOUR_GEMINI_API_KEY";
}
