/*
 * Provides a single shared object that checks network connectivity and stores an auto-boot flag.
 * getInstance must run first because it sets the static context that every other method uses.
 * isOnline asks the system ConnectivityManager for the active network and calls a disconnect
 * listener when offline, while the auto-boot methods read and write one boolean in a separate
 * preferences file.
 */
package com.welvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
    /**
     * Created eagerly; every getInstance call returns this same object and only swaps the static
     * context.
     */
    private static AppStatus instance = new AppStatus();
    static Context context;
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;
    /**
     * Holds the result of the last check, which the catch branch in isOnline returns.
     */
    boolean connected = false;
    /**
     * The listener is private and does nothing, so the disconnect calls in isOnline have no
     * visible effect.
     */
    private static DisconnectedListener listener = new DisconnectedListener() {
        @Override
        public void onDisconnectedListener() {

        }
    };
    private static final String TAG = AppStatus.class.getSimpleName();
    public static AppStatus getInstance(Context ctx) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held.
        context = ctx.getApplicationContext();
        return instance;
    }
    public boolean isOnline() {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // False when there is no active network, because getActiveNetworkInfo then returns
            // null.
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            if (!connected)
                listener.onDisconnectedListener();

            return connected;

        } catch (Exception e) {
            // Returns the previous result; for example, if the first call throws, connected is
            // still false, so it returns false.
            if (!connected)
                listener.onDisconnectedListener();
            return connected;
        }
    }

    /*==========Begin Check Auto Run Status===============*/
    private static final String WELVABEX_ACTIVE = "WelvabexActive";
    private static final String AUTO_BOOT = "auto_boot";

    /**
     * If no auto boot value is stored, returns the given default.
     */
    public boolean isAutoBoot(boolean value) {
        // Uses the "WelvabexActive" file, which is separate from the class-named files of
        // AppPreference.
        return context
                .getApplicationContext()
                .getSharedPreferences(WELVABEX_ACTIVE, Context.MODE_PRIVATE)
                .getBoolean(AUTO_BOOT, value);
    }

    public void clearAutoBoot() {
        // apply() writes in the background, while setAutoBoot uses commit() and blocks until the
        // write is done.
        context.getApplicationContext()
                .getSharedPreferences(WELVABEX_ACTIVE, Context.MODE_PRIVATE)
                .edit()
                .remove(AUTO_BOOT)
                .apply();
    }

    public void setAutoBoot(boolean autoBoot) {
        context.getApplicationContext()
                .getSharedPreferences(WELVABEX_ACTIVE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(AUTO_BOOT, autoBoot)
                .commit();
    }

    /*===========End Check Auto Run Status================*/
    public interface DisconnectedListener {
        void onDisconnectedListener();
    }
}
