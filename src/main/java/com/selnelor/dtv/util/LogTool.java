package com.selnelor.dtv.util;

import android.util.Log;

/**
 * Log wrapper of the DTV screens. The mask names the module or level of a message; it is put in
 * front of the message and does not filter anything.
 */
public class LogTool {

    private static final String TAG = "DTV";

    public static void d(int mask, String msg) {
        Log.d(TAG, "[" + mask + "] " + msg);
    }

    public static void e(int mask, String msg) {
        Log.e(TAG, "[" + mask + "] " + msg);
    }
}
