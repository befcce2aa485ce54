package com.brisatec.mobile;

/** Application resource identifiers. */
public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;
  }

  public static final class style {
    private style() {}

    public static int Theme_ShiaMobile = 0x7f110153;

    public static int Theme_ShiaMobile_Starting = 0x7f110154;
  }

  public static final class drawable {
    private drawable() {}

    public static int brand_logo = 0x7f08004f;

    public static int ic_notify = 0x7f0801aa;

    public static int icon_app = 0x7f0801b4;

    public static int splash_bg = 0x7f08020a;

    public static int splash_icon = 0x7f08020b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_background = 0x7f0e0001;

    public static int ic_launcher_foreground = 0x7f0e0002;

    public static int ic_launcher_round = 0x7f0e0003;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f130000;
  }
}
