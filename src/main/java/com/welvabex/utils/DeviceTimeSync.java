/*
 * Keeps an estimate of server time on the device by storing how far the device clock was from a
 * server-supplied timestamp. updateOffset records that difference as mSyncDiff and writes it, with
 * the device time, to the "WelvabexSyncTime" preferences. getTime then adds getTimeOffset to the
 * device clock to give the adjusted now. An empty timestamp restores the stored difference
 * instead, and getServerTime lazily caches a last-known server Date. All state is static and
 * shared by every caller.
 */
package com.welvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceTimeSync {
    private static final String TAG = "DeviceTimeSync";
    /**
     * Device milliseconds minus server milliseconds at the last sync, so device 10,000 against
     * server 8,000 stores 2,000, which getTimeOffset subtracts.
     */
    private static long mSyncDiff;
    private static SimpleDateFormat sf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US
    );
    private static SimpleDateFormat sfDisplay = new SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss", Locale.US
    );
    /**
     * How far the device clock read behind the last stored device time; it is added back so
     * adjusted time does not fall below that stored moment.
     */
    private static long mDeviceOffset = 0;
    private static Date mServerTime = null;

    /**
     * Compares in milliseconds the adjusted now with the cached server time; a non-positive
     * duration turns the check off and returns false.
     */
    public static boolean checkTimeToServer(int duration, Context ctx) {
        if (duration <= 0)
            return false;

        long diff = getTime() - getServerTime(ctx).getTime();
        return Math.abs(diff) > duration;
    }

    /**
     * The stored string keeps only whole seconds, so milliseconds of the shifted time are lost
     * when it is read back from preferences.
     */
    public static void updateServerTimeBy(long duration, Context context) {
        long t = getServerTime(context).getTime();
        t += duration;
        mServerTime = new Date(t);
        CommonUtil.savePrefData(
                context, "serverTime", sf.format(t)
        );
    }

    /**
     * Treats the input as seconds and drops its sign, so 90061 or -90061 becomes "1 days -
     * 01:01:01".
     */
    public static String formatDuration(long duration) {
        duration = Math.abs(duration);
        long days = duration / (24 * 3600L);
        long hours = duration % (24 * 3600L) / 3600L;
        long minutes = duration % 3600L / 60L;
        long seconds = duration % 60L;
        return String.format("%d days - %02d:%02d:%02d", days, hours, minutes, seconds);
    }

    public static void resetTimeToServer(Context context) {
        // Passing the cached server time back in recomputes mSyncDiff against the current device
        // clock, so adjusted now matches that cached time; save is false so the stored string is
        // not rewritten.
        updateOffset(sf.format(getServerTime(context)), context, false);
    }

    public static void updateOffset(String serverTime, Context context) {
        updateOffset(serverTime, context, true);
    }

    /**
     * The save flag only controls the "serverTime" string; the sync difference and device time are
     * written whenever parsing succeeds.
     */
    public static void updateOffset(String serverTime, Context context, boolean save) {
        long deviceTime = System.currentTimeMillis();

        // An empty string means no new server time: reload the stored difference instead of
        // syncing.
        if (serverTime.equals("")) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "WelvabexSyncTime", Context.MODE_PRIVATE
            );

            mSyncDiff = prefs.getLong("SyncTime", 0);
            // Defaulting to the current device time sends a first run into the else branch, which
            // stores it.
            long localTime = prefs.getLong("deviceTime", deviceTime);

            // With a stored device time of 5,000 and a clock now at 3,000, the 2,000 gap becomes
            // mDeviceOffset; otherwise the current time is stored and the offset cleared.
            if (localTime > deviceTime) {
                mDeviceOffset = localTime - deviceTime;
            }
            else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("deviceTime", deviceTime);
                editor.apply();
                mDeviceOffset = 0;
            }

            if (ConfigSetting.DEBUG) {

                Log.i(TAG, "*********** my sync time(" + mSyncDiff +
                        ") :" + sf.format(new Date(CheckCurrentSyncTime(System.currentTimeMillis())))
                );

            }

            return;
        }

        try {
            // A string not matching the yyyy-MM-dd HH:mm:ss pattern throws here and leaves all
            // cached state unchanged.
            mServerTime = sf.parse(serverTime);
            mDeviceOffset = 0;
            mSyncDiff = deviceTime - mServerTime.getTime();

            if (ConfigSetting.DEBUG) {

                Log.i(TAG, "*********** my server time :" + mServerTime);
                Log.i(TAG, "*********** my server time :" + mServerTime.getTime());
                Log.i(TAG, "*********** my local time : " + deviceTime);
                Log.i(TAG, "*********** my local time : " + sf.format(
                        new Date(deviceTime)
                ));
                Log.i(TAG, "*********** my sync mDeviceOffset(" + mDeviceOffset +
                        ") "
                );
                Log.i(TAG, "*********** my sync time(" + mSyncDiff +
                        ") :" + sf.format(new Date(CheckCurrentSyncTime(deviceTime)))
                );

            }

            // Persisting both values lets a later call with an empty string restore mSyncDiff.
            SharedPreferences prefs = context.getSharedPreferences(
                    "WelvabexSyncTime", Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = prefs.edit();

            editor.putLong("SyncTime", mSyncDiff);
            editor.putLong("deviceTime", deviceTime);
            editor.apply();

            if (save) {
                CommonUtil.savePrefData(context, "serverTime", serverTime);
            }
        } catch (ParseException ignore) {
        }
    }

    public static Date getServerTime(Context ctx) {
        if (mServerTime == null) {
            try {
                String tmp = CommonUtil.getPrefData(ctx, "serverTime", "");
                mServerTime = sf.parse(tmp);
            } catch (ParseException es) {
                // With no parseable stored string, server time is rebuilt as the last device time
                // minus the stored difference, so 10,000 and 2,000 give 8,000; with nothing stored
                // it is the current device time.
                SharedPreferences prefs = ctx.getSharedPreferences(
                        "WelvabexSyncTime", Context.MODE_PRIVATE
                );
                long oldSyncDiff = prefs.getLong("SyncTime", 0);
                long oldDeviceTime = prefs.getLong("deviceTime", System.currentTimeMillis());
                long oldServerTime = oldDeviceTime - oldSyncDiff;
                mServerTime = new Date(oldServerTime);
            }
        }

        return mServerTime;
    }

    public static long getTime() {
        return CheckCurrentSyncTime(
                System.currentTimeMillis()
        );
    }

    public static long CheckCurrentSyncTime(long deviceTime) {
        return deviceTime + getTimeOffset();
    }

    /**
     * An offset of 0 and a sync difference of 2,000 give -2,000, moving device time back to server
     * time.
     */
    public static long getTimeOffset() {
        return mDeviceOffset - mSyncDiff;
    }

    /**
     * Any formatting failure yields an empty string rather than an exception.
     */
    public static String getDisplayTime() {
        String datetime_now = "";

        try {
            Date now = new Date(getTime());
            datetime_now = sfDisplay.format(now);
        } catch (Exception e) {
        }

        return datetime_now;
    }

    public static String getSqlTime() {
        return getSqlTime(getTime());
    }

    /**
     * Formats in the same pattern that updateOffset parses, with an empty string on failure.
     */
    public static String getSqlTime(long timeStamp) {
        String datetime_now = "";

        try {
            Date now = new Date(timeStamp);
            datetime_now = sf.format(now);
        } catch (Exception e) {
        }

        return datetime_now;
    }

}
