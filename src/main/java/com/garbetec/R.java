package com.garbetec;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f030002;
    public static int purple_200 = 0x7f03001b;
    public static int purple_500 = 0x7f03001c;
    public static int purple_700 = 0x7f03001d;
    public static int teal_200 = 0x7f03001f;
    public static int teal_700 = 0x7f030020;
    public static int white = 0x7f030023;
    private color() {}
  }

  public static final class drawable {
    public static int banner = 0x7f050003;
    public static int ic_launcher_background = 0x7f050072;
    public static int ic_launcher_foreground = 0x7f050073;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0002;
    public static int ic_launcher_round = 0x7f0a0003;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d0001;
    public static int empty = 0x7f0d0020;
    public static int gcm_defaultSenderId = 0x7f0d0055;
    public static int google_api_key = 0x7f0d0056;
    public static int google_app_id = 0x7f0d0057;
    public static int google_crash_reporting_api_key = 0x7f0d0058;
    public static int google_storage_bucket = 0x7f0d0059;
    public static int media_playback_label = 0x7f0d0095;
    public static int project_id = 0x7f0d0098;
    private string() {}
  }

  public static final class style {
    public static int Theme_App_Starting = 0x7f0e0036;
    public static int Theme_MyApplication = 0x7f0e0037;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;
    public static int data_extraction_rules = 0x7f100001;
    private xml() {}
  }
}
