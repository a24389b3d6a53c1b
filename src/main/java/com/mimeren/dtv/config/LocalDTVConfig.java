/*
 * Reads and writes DTV configuration values through the HiDtvMediaPlayer, checking the key-based
 * calls for null arguments before delegating. Setters report a rejected null as -1, while getters
 * fall back to the caller's default, so a null key never reaches the player.
 */
package com.mimeren.dtv.config;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.config.DTVConfig;

public class LocalDTVConfig extends DTVConfig {
    private static final String TAG = "LocalDTVConfig";
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;

    public LocalDTVConfig(LocalDTV localDTV) {
        Log.v(TAG, "LocalDTV construct");
        // The player is taken from the LocalDTV once; later calls use this reference.
        mHiDtvMediaPlayer = localDTV.getHiDtvMediaPlayer();
    }

    /**
     * Only the key is checked; any int value, negative ones included, passes through.
     */
    public int setInt(String key, int value) {
        Log.v(TAG, "LocalDTVConfig: set int value " + key + " " + value);
        if (null == key) {
            Log.e(TAG, "the key is null");
            return -1;
        }
        return mHiDtvMediaPlayer.setInt(key, value);
    }

    public int setString(String key, String value) {
        Log.v(TAG, "LocalDTVConfig: set string value");
        if ((null == key) || (null == value)) {
            Log.e(TAG, "the key or the value is null");
            return -1;
        }
        return mHiDtvMediaPlayer.setString(key, value);
    }

    /**
     * When the key or the default is null, the default is returned as it is, so the result can
     * itself be null.
     */
    public String getString(String key, String defaultValue) {
        Log.v(TAG, "LocalDTVConfig: get string value");
        if ((null == key) || (null == defaultValue)) {
            Log.e(TAG, "the key or the value is null");
            return defaultValue;
        }
        return mHiDtvMediaPlayer.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        Log.v(TAG, "LocalDTVConfig: get int value");
        if (null == key) {
            Log.e(TAG, "the key is null");
            return defaultValue;
        }
        return mHiDtvMediaPlayer.getInt(key, defaultValue);
    }

    /**
     * No argument checks apply; the player's return code is passed back directly.
     */
    public int restoreDefaultConfig() {
        Log.v(TAG, "LocalDTVConfig: restoreDefaultConfig");
        return mHiDtvMediaPlayer.restoreDefaultConfig();
    }

    /**
     * The key is checked before the section, so with both null only the key error is logged;
     * either way the default comes back.
     */
    public int getConfigFileInt(String section, String key, int defaultValue) {
        if (null == key) {
            Log.e(TAG, "the key is null");
            return defaultValue;
        }
        if (null == section) {
            Log.e(TAG, "the section is null");
            return defaultValue;
        }
        Log.v(TAG, "getConfigFileInt  " + section + " tag " + key);
        return mHiDtvMediaPlayer.getConfigFileInt(section, key, defaultValue);
    }

    /**
     * Ignores both arguments and always returns 0 without contacting the player.
     */
    public int switchTunerSignal(int mode, int tuner) {
        return 0;
    }
}
