/*
 * Holds global static settings: the app context, the secret strings, the debug flag and the
 * ordered list of login server URLs. setContext must be called at startup; until then getContext
 * returns null. On its first call it copies the secrets from KeepSafe if they are still empty,
 * records the device size, orders the login servers by language and starts PRDownloader. Later
 * calls only update DEBUG.
 */
package com.welvabex.utils;

import android.content.Context;
import android.util.Log;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

public class ConfigSetting {
    /**
     * Empty until setContext copies it from KeepSafe; a value set earlier that is not empty is
     * kept.
     */
    public static String KEY_SECRET = "";
    public static String VI_SECRET = "";

    private static Context _Context;
    public static Context getContext() {
        // Only logs; it still returns null to the caller.
        if (_Context == null)
            Log.e("ConfigSetting", "Context Required!");
        return _Context;
    }
    public static boolean DEBUG;
    public static void setContext (Context context,boolean debug) {
        // Updated on every call, even though the rest of setup runs only once.
        DEBUG = debug;
        if (_Context != null) return;
        if (KEY_SECRET.isEmpty())
            KEY_SECRET = KeepSafe.KEY_SECRET;
        if (VI_SECRET.isEmpty())
            VI_SECRET = KeepSafe.VI_SECRET;
        _Context = context;
        DeviceInfo.setDeviceDimension(context);

        // Default order: the main server, then the alternate, then the China server.
        URL_SERVER_LOGINS[0] = SERVER_LOGIN;
        URL_SERVER_LOGINS[1] = SERVER_LOGIN_ALT;
        URL_SERVER_LOGINS[2] = SERVER_LOGIN_CHINA;
        // Chinese locales try the China login server first
        if (CommonUtil.getLanguage().equals("zh") || CommonUtil.getLanguage().equals("zh_TW") || CommonUtil.getLanguage().equals("zh_CN")) {
            URL_SERVER_LOGINS[0] = SERVER_LOGIN_CHINA;
            URL_SERVER_LOGINS[1] = SERVER_LOGIN;
            URL_SERVER_LOGINS[2] = SERVER_LOGIN_ALT;
        }

        // Database support makes PRDownloader keep download progress in a database.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(_Context, config);
    }

    private static final String SERVER_LOGIN = "https://login.alpha.example";
    private static final String SERVER_LOGIN_ALT = "http://login.alpha.example";
    private static final String SERVER_LOGIN_CHINA = "http://login.beta.example";
    public static String URL_SERVER = "";
    /**
     * Stays null until something assigns it.
     */
    public static String[] URL_SERVERS;
    public static final String URL_GET_SERVER = "/getserver.php";
    public static final String URL_CHECK_DEVICE = "/webservices/getdevice.php";
    /**
     * The three slots stay null until setContext fills them in priority order.
     */
    public static String[] URL_SERVER_LOGINS = new String[3];
}
