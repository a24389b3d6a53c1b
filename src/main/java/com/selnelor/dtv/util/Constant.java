/*
 * Shared compile-time constants for logging, display timing, a progress-bar length, the DTV plugin
 * URI and an ATV intent action.
 */
package com.selnelor.dtv.util;

public class Constant {
  public static final boolean LOG_TAG = false;
  public static final int DISPEAR_TIME = 10000;
  public static final int BARLENGTH = 100;
  public static final String DTV_PLUGIN_NAME = "dtv-live://plugin.libhidtv_multiroom_plugin.libhidtv_plugin."
              + "libhipvr_plugin";
  public static final String INTENT_ATV = "android.intent.hisiaction.HisiATV";

  /**
   * Written as 20 * 1000, so it is twice DISPEAR_TIME's 10000.
   */
  public static final int DTV_DISPEAR_TIME = 20 * 1000;
  public static final int SETTING_UI_REFRESH_VIEWS = 0;
}
