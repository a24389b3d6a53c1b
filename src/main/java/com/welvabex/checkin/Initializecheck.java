/*
 * Keeps the player's server-provided settings and runs its check-in exchange with the server. Each
 * check-in response is a JSON array. Entries flagged save_offline are stored under
 * "server_settings", and the device_info entry becomes the object stored under "device_info"; both
 * are then applied to shared AppConfig values, scheduled handlers and dialogs. Every setting read
 * goes through the getDeviceInfo overloads, which prefer mDeviceInfo, then the first
 * "devicesettings" entry, then the caller's default. Server addresses are stored under "server"
 * and copied into AppConfig.URL_SERVER and URL_SERVERS by loadCheckInServer, which every request
 * path depends on; a "change server" entry replaces that store and wipes device_info.
 */
package com.welvabex.checkin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.welvabex.R;
import com.welvabex.activities.BaseActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.factory.AutoInstall;
import com.welvabex.service.WelvabexService;
import com.welvabex.service.PushNotification;
import com.welvabex.utils.AppPreference;
import com.welvabex.utils.AppStatus;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.DeviceInfo;
import com.welvabex.utils.DeviceTimeSync;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;
import com.welvabex.utils.SendToServer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.welvabex.activities.BaseActivity.MSG_ACTION.CHECKIN;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.CHECK_SERVER_CACHE;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.CONNECTED;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.IN_APP_UPDATE;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.ONLINE_STATUS;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.PLAYER_STATUS;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.REBOOT;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.RELOADTEMPLATE;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.SAVE_SCREENSHOT;
import static com.welvabex.activities.BaseActivity.MSG_ACTION.SPLASH_SCREEN;

public class Initializecheck {
    private static final String TAG = "Initializecheck";

    /**
     * Assigned when getServer builds its request and set back to null inside that request's
     * response callback, so while it is non-null a get-server request is still outstanding.
     */
    public SendToServer mConnectingServer;
    /**
     * Only showLoginDialog creates this, and only removeDialogs or removeDialog set it back to
     * null. While a dismissed instance is still held here, no new login dialog is shown.
     */
    private RegisterDialog mRegisterDialog;
    private AlertDialog mOnlineHelpDialog;
    /**
     * Read once in the constructor from the eth0 interface. It is sent in the check-in query
     * string and used as the default for the "mac_address" key.
     */
    private String mMac = "";
    /**
     * Cache number the player currently holds. saveUserLogin compares it with the server's
     * group_cache, and any difference starts onCampaignAddonChanged. loadDeviceData refreshes it
     * only on auto boot.
     */
    public int mCacheNo = 0;
    /**
     * contract_end_date must match this exact pattern. Any other text throws ParseException and
     * leaves mContractTime at 0, which hasContractEnded treats as having no end date.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * mDeviceInfo is the persisted device_info object and wins every lookup. mDeviceSetting is the
     * first "devicesettings" entry of mServerResponse and is used only as a fallback layer.
     */
    private JSONObject mDeviceInfo = new JSONObject(), mDeviceSetting = new JSONObject();
    /**
     * mContractTime holds the contract end in epoch milliseconds; 0 means no end date is known, so
     * the contract never counts as ended.
     */
    private long mScreenshotModTime = 0, mLogModTime = 0, mContractTime = 0;
    /**
     * Holds only entries whose save_offline flag is true. It is loaded from preferences on auto
     * boot and replaced by each successful check-in.
     */
    private JSONArray mServerResponse = new JSONArray();
    /**
     * mCheckInit stays true until the first successful check-in. After a reboot it makes boot_init
     * true and turns in_app_update on by default.
     */
    private boolean mHasShownExpiry = false, mHasConnectedOnce = false, mCheckInit = true;
    /**
     * Wall-clock time of the last successful check-in; it stays 0 until the first one.
     * recheckInDevice compares it with CHECKIN_INTERVAL.
     */
    private long mLastCheckInTime = 0;

    /**
     * AppConfig.APP_Context must already be set, because the MAC lookup runs here.
     */
    public Initializecheck() {
        mMac = DeviceInfo.getMacAddress(AppConfig.APP_Context, "eth0");
    }

    /**
     * Checks for contract ends
     *
     * @return Returns whether contract end
     */
    public boolean hasContractEnded() {
        // The current time comes from DeviceTimeSync.getTime(), not from
        // System.currentTimeMillis().
        return hasContractEnded(DeviceTimeSync.getTime());
    }

    /**
     * Checks for contract ends
     *
     * @param time Current timestamp
     * @return Returns whether contract end
     */
    public boolean hasContractEnded(long time) {
        // Check for contract ends
        if (mContractTime != 0 && time > mContractTime) {
            // The expiry dialog is shown only when the state changes to expired. Example: with
            // mContractTime 100, a call with time 150 shows the dialog, and a second call with
            // time 160 just returns true.
            if (!mHasShownExpiry) {
                AppConfig.APP_Context.runOnUiThread(() -> showExpiryDelog());
            }
            mHasShownExpiry = true;
            return true;
        } else AppConfig.APP_Context.runOnUiThread(() -> {
            if (WebDialog.isShown())
                if (JSONHandler.getJsonParam(WebDialog.getInstanceWebDialog().getData(), "condition", "").equalsIgnoreCase("expire"))
                    WebDialog.remove();
        });
        // Resetting the flag here lets a later expiry show the dialog again.
        mHasShownExpiry = false;
        return false;
    }

    /**
     * Has expiry dialog shown
     *
     * @return boolean
     */
    public boolean contractExpired() {
        return mHasShownExpiry;
    }

    /**
     * Show Expiry Dialog Options
     */
    private void showExpiryDelog() {
        // The dialog content comes only from saved offline entries with type display_offline and
        // condition expire. Expiry content therefore needs a save_offline entry from an earlier
        // check-in, and every matching entry is shown.
        for (int i = 0; i < mServerResponse.length(); i++) {
            try {
                JSONObject jsonObject = mServerResponse.getJSONObject(i);
                if (JSONHandler.getJsonParam(jsonObject, "type", "").equalsIgnoreCase("display_offline") && JSONHandler.getJsonParam(jsonObject, "condition", "").equalsIgnoreCase("expire"))
                    WebDialog.showData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * concrete implementation for player internet change list
     *
     * @param isConnected {@code true} has connection
     */
    public void loadDeviceOnConnect(boolean isConnected) {
        // Once a connection has been reported, the flag stays true for the life of this object.
        if (isConnected || mHasConnectedOnce) {
            mHasConnectedOnce = true;
        }
    }

    /**
     * Loads all the server settings and upgrade to player
     *
     * @param autoBoot Is Auto Boot
     */
    public void loadDeviceData(boolean autoBoot) {
        // Server addresses are reloaded first, so that AppConfig reflects the stored server before
        // clearServer may be called below.
        loadCheckInServer();
        String deviceData = CommonUtil.getPrefData(AppConfig.APP_Context, "device_info", "");

        // Only auto boot rereads offline settings and the cache number. Otherwise mServerResponse
        // keeps whatever saveDeviceSetting last set.
        if (autoBoot) {
            loadServerSettings(autoBoot);
            mCacheNo = AppConfig.APP_Context.getCacheNo();
        }

        // The first "devicesettings" entry becomes the fallback layer. If there is none,
        // mDeviceSetting keeps its previous value, which starts as an empty object.
        for (int i = 0; i < mServerResponse.length(); i++)
            try {
                JSONObject jsonObject = mServerResponse.getJSONObject(i);
                if (JSONHandler.getJsonParam(jsonObject, "type", "").equalsIgnoreCase("devicesettings")) {
                    mDeviceSetting = jsonObject;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        try {
            // With no stored device_info, the settings object is reset and the log cap and data
            // directory take defaults. The rest is skipped by the early return, which is why the
            // auto-boot registration check is repeated inside this branch.
            if (deviceData.isEmpty()) {
                mDeviceInfo = new JSONObject();
                if (autoBoot && isRegisterRequire())
                    clearServer();
                LogDevice.MAX_LOGS = getDeviceInfo("max_logs", 1000);
                FileDetector.saveDataDir(AppConfig.APP_Context, "", false);
                return;
            } else mDeviceInfo = new JSONObject(deviceData);
            // Reset before parsing, so a removed or unparsable contract_end_date means no expiry
            // rather than the old date.
            mContractTime = 0;

            if (!getDeviceInfo("contract_end_date", "").isEmpty())
                try {
                    mContractTime = sf.parse(getDeviceInfo("contract_end_date", "")).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            //Check for Change of Cache Time Interval

            if (AppConfig.CACHE_INTERVAL != getDeviceInfo("cache_interval", 3600000)) {
                AppConfig.APP_Context.triggerStopHandler(CHECK_SERVER_CACHE);
                AppConfig.CACHE_INTERVAL = getDeviceInfo("cache_interval", 3600000);
                AppConfig.APP_Context.triggerHandler(AppConfig.CACHE_INTERVAL, CHECK_SERVER_CACHE);
            }
            if (AppConfig.SCHEDULE_INTERVAL != getDeviceInfo("schedule_interval", 1000))
                AppConfig.SCHEDULE_INTERVAL = getDeviceInfo("schedule_interval", 1000);
            //Check for Check-in Interval Changes
            if (AppConfig.CHECKIN_INTERVAL != getDeviceInfo("checkin_interval", 180000)) {
                AppConfig.APP_Context.triggerStopHandler(CHECKIN);
                AppConfig.CHECKIN_INTERVAL = getDeviceInfo("checkin_interval", 180000);
                AppConfig.APP_Context.triggerHandler(AppConfig.CHECKIN_INTERVAL, CHECKIN);
            }
            //Check for Screenshot Interval Change
            if (AppConfig.SCREENSHOT_INTERVAL != getDeviceInfo("screenshot_interval", 180000)) {
                AppConfig.APP_Context.triggerStopHandler(SAVE_SCREENSHOT);
                AppConfig.SCREENSHOT_INTERVAL = getDeviceInfo("screenshot_interval", 180000);
                if (getDeviceInfo("enable_screenshot", false)) {
                    AppConfig.APP_Context.triggerHandler(AppConfig.SCREENSHOT_INTERVAL, SAVE_SCREENSHOT);
                }
            }
            // Assign Log Status
            AppConfig.DEBUG = getDeviceInfo("enable_debug", false);
            // Only the first login server is replaced. getServerList still uses every entry of
            // URL_SERVER_LOGINS.
            AppConfig.URL_SERVER_LOGINS[0] = getDeviceInfo("login_server_url", AppConfig.URL_SERVER_LOGINS[0]);
            AppStatus.getInstance(AppConfig.APP_Context).setAutoBoot(getDeviceInfo("auto_boot", true));

            //Start Intents for some action from server
            triggerIntent(getDeviceInfo("intents", new JSONArray()), autoBoot);

            // Set Storage Values
            FileDetector.saveDataDir(AppConfig.APP_Context,
                    getDeviceInfo("storage_path", ""),
                    getDeviceInfo("use_external_storage", false));
            LogDevice.MAX_LOGS = getDeviceInfo("max_logs", 1000);
            // If neither settings layer has secure_ssl, the value comes from
            // CommonUtil.checkApi(28, true).
            AppConfig.APP_Context.mIsSecureUrl = getDeviceInfo("secure_ssl", CommonUtil.checkApi(28, true));

        } catch (JSONException e) {
            // If the stored device_info is not valid JSON, an empty object is used. Any interval
            // or storage settings not yet reached keep their earlier values.
            mDeviceInfo = new JSONObject();
        }
        // On auto boot with no resolvable username, the stored server is cleared, so the next
        // request goes back through getServer.
        if (autoBoot && isRegisterRequire())
            clearServer();
    }

    /**
     * Set/Add new key & value pair to server settings
     *
     * @param key   Key name
     * @param value Key value
     */
    public void setDeviceInfo(String key, Object value) {
        // Each call writes the whole object back to preferences, so loadDeviceData rereads the
        // change. A failed put leaves both the memory copy and the stored copy unchanged.
        try {
            mDeviceInfo.put(key, value);
            CommonUtil.savePrefData(AppConfig.APP_Context, "device_info", mDeviceInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets Overall Current Server Settings
     *
     * @return Device Settings
     */
    public JSONObject getDeviceInfo() {
        // This returns the live object. Callers that modify it change the in-memory settings
        // without saving them; saveUserLogin copies it through toString before comparing.
        return mDeviceInfo;
    }

    /**
     * Check device settings has the key
     *
     * @param key Server Setting Key
     * @return Returns whether the key found or not
     */
    public boolean hasDeviceInfo(String key) {
        // Only mDeviceInfo is checked, not the devicesettings fallback, so this can return false
        // while getDeviceInfo still returns a server value.
        return JSONHandler.hasJsonParam(mDeviceInfo, key);
    }

    /**
     * Gets Device Setting with Key
     *
     * @param key          Server Setting Key
     * @param defaultValue Default Value if key not available in server settings
     */
    public String getDeviceInfo(String key, String defaultValue) {
        // For "mac_address", the caller's default is replaced by the eth0 MAC, which is used
        // whenever neither layer holds that key.
        if (key.equals("mac_address")) {
            defaultValue = mMac;
        }
        // The value from mDeviceSetting, or the default, is the fallback for the lookup in
        // mDeviceInfo. Example: if only mDeviceSetting has "username" set to "x", the result is
        // "x".
        return JSONHandler.getJsonParam(mDeviceInfo, key, JSONHandler.getJsonParam(mDeviceSetting, key, defaultValue));
    }

    /**
     * Gets Device Setting with Key
     *
     * @param key          Server Setting Key
     * @param defaultValue Default Value if key not available in server settings
     */
    public int getDeviceInfo(String key, int defaultValue) {
        // Same two-layer lookup as the String overload. The mac_address override does not apply
        // here.
        return JSONHandler.getJsonParam(mDeviceInfo, key, JSONHandler.getJsonParam(mDeviceSetting, key, defaultValue));
    }

    /**
     * Gets Device Setting with Key
     *
     * @param key          Server Setting Key
     * @param defaultValue Default Value if key not available in server settings
     */
    public boolean getDeviceInfo(String key, boolean defaultValue) {
        return JSONHandler.getJsonParam(mDeviceInfo, key, JSONHandler.getJsonParam(mDeviceSetting, key, defaultValue));
    }

    /**
     * Gets Device Settings with json format
     *
     * @param key          Key Setting Key
     * @param defaultValue Default Value if key not available in server Settings
     */
    public JSONObject getDeviceInfo(String key, JSONObject defaultValue) {
        try {
            // The result is rebuilt from its text, so the caller gets a new object. Any failure,
            // including a value that is not object text, returns defaultValue.
            return new JSONObject(JSONHandler.getJsonParam(mDeviceInfo, key, JSONHandler.getJsonParam(mDeviceSetting, key, defaultValue)).toString());
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Gets Device Setting with json format
     *
     * @param key          Key Setting Key
     * @param defaultValue Default Value if key not available in server Settings
     */
    public JSONArray getDeviceInfo(String key, JSONArray defaultValue) {
        try {
            // Only JSONException is caught: a value whose text is not an array returns
            // defaultValue, and a found value is returned as a new array.
            return new JSONArray(JSONHandler.getJsonParam(mDeviceInfo, key, JSONHandler.getJsonParam(mDeviceSetting, key, defaultValue)).toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Check Key is disabled
     *
     * @param keycode Key code to be checked
     * @return {@code true} when the key needs to be disabled
     */
    public boolean isKeyDeactived(int keycode) {
        // While the login dialog is visible, every key is allowed, so registration input is never
        // blocked.
        if (isLoginDialogShowing())
            return false;
        // disabled_keycodes holds JSON array text. Example: "[3,4]" with keycode 4 returns true,
        // while malformed text or keycode 5 returns false.
        if (getDeviceInfo("disabled_keycodes", "") != "")
            try {
                JSONArray json = new JSONArray(getDeviceInfo("disabled_keycodes", ""));
                for (int i = 0; i < json.length(); i++)
                    if (json.getInt(i) == keycode)
                        return true;
            } catch (JSONException e) {
            }
        return false;
    }

    /**
     * Clean stored server settings
     */
    public void clearDeviceInfo() {
        // Both the stored device_info and the whole "WelvabexWEB" preference file are cleared.
        // mDeviceSetting and mServerResponse are kept, so fallback values still resolve.
        CommonUtil.savePrefData(AppConfig.APP_Context, "device_info", "");
        AppConfig.APP_Context.getSharedPreferences("WelvabexWEB", 0).edit().clear().apply();
        mDeviceInfo = new JSONObject();
    }

    /**
     * Save and Process Server Settings
     *
     * @param strResults Server data/message
     * @param isCheckIn  Can use checkin settigns
     */
    public boolean saveDeviceSetting(String strResults, boolean isCheckIn) {
        // An empty response is rejected before anything else runs. For check-ins, a response that
        // is not an array with an object at index 0 returns false before the later steps run. Each
        // step afterwards parses the same text on its own.
        if (strResults.isEmpty()) {
            return false;
        }
        if (isCheckIn) {
            try {
                JSONArray json = new JSONArray(strResults);
                JSONObject obj = json.getJSONObject(0);
                if (obj == null) {
                    return false;
                }
                // Offline entries are replaced by this response's flagged entries, so entries
                // missing from a later response are dropped from storage too.
                mServerResponse = saveServerSettings(json);
            } catch (JSONException e) {
                return false;
            }
        }
        // These steps run for get-server responses as well: change-server handling, handling by
        // managenondisplayJSON, then device_info processing. Display messages follow only for
        // check-ins.
        checkServerJson(strResults);
        AppConfig.APP_Context.managenondisplayJSON(strResults);
        saveUserLogin(strResults);

        if (isCheckIn) displayUserMessage(strResults);

        return true;
    }

    /**
     * If the stored text cannot be parsed, mServerResponse is left as it was.
     */
    private void loadServerSettings(boolean autoBoot) {
        String response = CommonUtil.getPrefData(AppConfig.APP_Context, "server_settings", "");
        try {
            if (!response.isEmpty())
                mServerResponse = new JSONArray(response);
        } catch (Exception e) {
        }
    }

    /**
     * Entries that are not objects are skipped. If no entry has save_offline true, an empty array
     * is stored, which erases the earlier offline entries.
     */
    private JSONArray saveServerSettings(JSONArray jsonArray) {
        JSONArray jsonOffline = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++)
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (JSONHandler.getJsonParam(jsonObject, "save_offline", false))
                    jsonOffline.put(jsonObject);
            } catch (JSONException e) {
            }
        CommonUtil.savePrefData(AppConfig.APP_Context, "server_settings", jsonOffline.toString());
        return jsonOffline;
    }

    /**
     * Display Message From Server
     *
     * @param message From Server
     */
    public void displayUserMessage(String message) {
        // Entries with type "display" are shown. Their "show" value defaults to web-dialog, and
        // only "login" opens the register dialog. Any display entry suppresses the fallback login
        // dialog; without one, an unregistered device gets the login dialog. A parse failure is
        // ignored.
        try {
            JSONArray mJsonArray = new JSONArray(message);
            boolean hasRegRequest = false;
            for (int i = 0; i <
                    mJsonArray.length(); i++) {
                JSONObject jsonObject = mJsonArray.getJSONObject(i);
                if (JSONHandler.getJsonParam(jsonObject, "type", "").equals("display")) {
                    if (JSONHandler.getJsonParam(jsonObject, "show", "web-dialog").equals("login"))
                        showLoginDialog();
                    else showWebDialog(jsonObject);
                    hasRegRequest = true;
                }
            }
            if (!hasRegRequest && isRegisterRequire())
                showLoginDialog();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the cacheno of the first "groupsetting" entry that has both keys. Example:
     * [{"type":"groupsetting","cacheno":7}] gives 7; no such entry or bad JSON gives -1.
     */
    public int getGroupCacheJson(String message) {
        try {
            JSONArray json = new JSONArray(message);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                if (!obj.has("type") ||
                        !obj.has("cacheno") ||
                        !obj.getString("type").equals("groupsetting"))
                    continue;
                return obj.getInt("cacheno");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The first entry with a type and a device_info of exactly "true" or "false" decides the
     * result. Other values such as "change server" are skipped, and the result defaults to false.
     */
    public static boolean checkLoginDeviceInfo(String message) {
        if (message == null) {
            return false;
        }
        try {
            JSONArray json = new JSONArray(message);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                if (!obj.has("type") ||
                        !obj.has("device_info")) {
                    continue;
                }
                if (obj.getString("device_info").equals("false")) {
                    return false;
                } else if (obj.getString("device_info").equals("true")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first entry with a type and a device_info other than "change server" carries the device
     * settings. A value of "false" clears all data and stops; any other value makes that entry the
     * new settings once its envelope keys are removed.
     */
    public void saveUserLogin(String respData) {
        try {
            JSONArray mJsonArray = new JSONArray(respData);
            for (int i = 0; i <
                    mJsonArray.length(); i++) {
                JSONObject jsonObject = mJsonArray.getJSONObject(i);
                if (jsonObject.has("type") && jsonObject.has("device_info") && !jsonObject.getString("device_info").equals("change server")) {

                    if (jsonObject.getString("device_info").equals("false")) {
                        AppConfig.APP_Context.clearData(true, true, true);
                        return;
                    } else {
                        jsonObject.remove("device_info");
                        jsonObject.remove("type");
                        jsonObject.remove("message");
                        // The broadcast is sent through the implicit-broadcast helper on API 26
                        // and later, then removed so it is not stored as a setting.
                        if (jsonObject.has("intent_broadcast")) {
                            Intent intent = new Intent(jsonObject.getString("intent_broadcast"));
                            if (Build.VERSION.SDK_INT >= 26)
                                CommonUtil.sendImplicitBroadcast(AppConfig.APP_Context, intent);
                            else
                                AppConfig.APP_Context.sendBroadcast(intent);
                            jsonObject.remove("intent_broadcast");
                        }
                        // device_time is copied into the current settings before the comparison,
                        // so a new device_time alone never makes them differ. If the entry has no
                        // device_time, get throws and the outer catch ends processing.
                        mDeviceInfo.put("device_time", jsonObject.get("device_time"));
                        AppConfig.APP_Context.setScheduleTimer(getDeviceInfo("device_time", ""));
                        // Apps listed in install_app are passed to AutoInstall on every response,
                        // whether the settings changed or not; an absent list gives an empty
                        // array.
                        new AutoInstall(AppConfig.APP_Context, null, JSONHandler.getJsonParam(jsonObject, "install_app", new JSONArray()).toString(), true);
                        JSONObject appUpdate = null;
                        // in_app_update defaults to true only on the first check-in after a
                        // reboot. latest_version defaults to 0. The key is removed before the
                        // comparison so it never counts as a settings change.
                        if (JSONHandler.getJsonParam(jsonObject, "in_app_update", (AppConfig.APP_Context.mHasRebooted && mCheckInit))) {
                            appUpdate = new JSONObject();
                            appUpdate.put("latest_version", JSONHandler.getJsonParam(jsonObject, "latest_version", 0));
                        }
                        jsonObject.remove("in_app_update");
                        // Settings unchanged: nothing is reloaded. The cache is switched if the
                        // server's group_cache is set and differs from mCacheNo; otherwise a cache
                        // check runs in 10 s. The service is told to update, and CONNECTED follows
                        // in 1 s.
                        if (JSONHandler.jsonEqual(jsonObject, mDeviceInfo)) {
                            if (getDeviceInfo("group_cache", -1) != -1 && getDeviceInfo("group_cache", -1) != mCacheNo)
                                AppConfig.APP_Context.onCampaignAddonChanged(getDeviceInfo("group_cache", -1));
                            else
                                AppConfig.APP_Context.triggerHandler(10 * 1000, CHECK_SERVER_CACHE);
                            CommonUtil.savePrefData(AppConfig.APP_Context, "device_info", jsonObject.toString());
                            WelvabexService.actionUpdateSetting(AppConfig.APP_Context); // reconnects a lost broker
                            if (AppConfig.DEBUG) Log.i(TAG, "DeviceInfo is the Same");
                            AppConfig.APP_Context.triggerHandler(1000, CONNECTED);
                            if (appUpdate != null)
                                AppConfig.APP_Context.triggerHandler(1000, IN_APP_UPDATE, appUpdate);
                            return;
                        } else if (AppConfig.DEBUG) Log.i(TAG, "DeviceInfo is the Different");
                        // Settings changed: unless remove_dialogs is false, open dialogs are
                        // closed before the new settings are applied.
                        if (getDeviceInfo("remove_dialogs", true))
                            removeDialogs();

                        // A snapshot of the old settings. loadDeviceData replaces mDeviceInfo, so
                        // every comparison below is old value against new value.
                        JSONObject prevServerInfo = new JSONObject(getDeviceInfo().toString());
                        try {
                            // Saving first lets loadDeviceData(false) read the new object from
                            // preferences. Passing false keeps the current offline entries and
                            // cache number.
                            CommonUtil.savePrefData(AppConfig.APP_Context, "device_info", jsonObject.toString());
                            loadDeviceData(false);
                            hasContractEnded();

                            AppConfig.APP_Context.triggerHandler(1000, CONNECTED);
                            if (appUpdate != null)
                                AppConfig.APP_Context.triggerHandler(1000, IN_APP_UPDATE, appUpdate);

                            // restart 1 restarts through the service, 2 triggers REBOOT, and 3
                            // calls clearData(false, true, false); other values do nothing. Any
                            // exception is swallowed, so the change handling below still runs.
                            if (getDeviceInfo("restart", 0) == 1)
                                WelvabexService.actionTrigger(AppConfig.APP_Context, "RESTART");
                            else if (getDeviceInfo("restart", 0) == 2)
                                AppConfig.APP_Context.triggerHandler(REBOOT);
                            else if (getDeviceInfo("restart", 0) == 3)
                                AppConfig.APP_Context.clearData(false, true, false);
                        } catch (Exception ex) {
                        }

                        WelvabexService.actionUpdateSetting(AppConfig.APP_Context);
                        if (JSONHandler.getJsonParam(prevServerInfo, "rotation", 0) != getDeviceInfo("rotation", 0))
                            AppConfig.APP_Context.onRotationChange(true);

                        // A change in schedule_urls forces a campaign reload even when group_cache
                        // stays the same.
                        boolean mForceRefresh = !JSONHandler.jsonEqual(JSONHandler.getJsonParam(prevServerInfo, "schedule_urls", new JSONArray()), getDeviceInfo("schedule_urls", new JSONArray()));
                        // A username change takes precedence: status 1, log code 111 and
                        // clearData. A group change is checked only when the username is the same;
                        // group_id 0 logs 153, and other ids log 150 with the group name and id.
                        if (!JSONHandler.getJsonParam(prevServerInfo, "username", "").equals(getDeviceInfo("username", ""))) {
                            BaseActivity.CURRENT_STATUS = 1;
                            AppConfig.APP_Context.triggerHandler(2 * 1000, PLAYER_STATUS);
                            LogDevice.code(111, new String[]{getDeviceInfo("username", ""), AppConfig.URL_SERVER});
                            AppConfig.APP_Context.clearData(false, false, false);
                        } else if (JSONHandler.getJsonParam(prevServerInfo, "group_id", 0) != getDeviceInfo("group_id", 0)) {
                            if (getDeviceInfo("group_id", 0) == 0)
                                LogDevice.code(153);
                            else
                                LogDevice.code(150, new String[]{getDeviceInfo("group_name", ""), getDeviceInfo("group_id", 0) + ""});

                            AppConfig.APP_Context.clearData(false, false, false);
                            mForceRefresh = true;
                        }
                        // A change in either padding axis triggers one onPaddingChange call.
                        if (JSONHandler.getJsonParam(prevServerInfo, "padding_h", 0) != getDeviceInfo("padding_h", 0) || JSONHandler.getJsonParam(prevServerInfo, "padding_v", 0) != getDeviceInfo("padding_v", 0))
                            AppConfig.APP_Context.onPaddingChange();

                        // The storage path is recomputed when the path or the external-storage
                        // flag changes; loadDeviceData has already saved the new directory
                        // settings.
                        if (!JSONHandler.getJsonParam(prevServerInfo, "storage_path", "").equals(getDeviceInfo("storage_path", "")) || JSONHandler.getJsonParam(prevServerInfo, "use_external_storage", false) != getDeviceInfo("use_external_storage", false))
                            AppConfig.APP_Context.updateStoragePath();

                        CommonUtil.resetParams();

                        AppConfig.APP_Context.onDeviceChanged(prevServerInfo);
                        // Any change in media settings reloads the template. An image_view change
                        // also deletes the scaled image cache, so images are resized again for the
                        // new view.
                        if (JSONHandler.getJsonParam(prevServerInfo, "video_allows", 1) != getDeviceInfo("video_allows", 1) ||
                                !JSONHandler.getJsonParam(prevServerInfo, "video_player", "").equals(getDeviceInfo("video_player", ""))
                                || !JSONHandler.getJsonParam(prevServerInfo, "video_view", "").equals(getDeviceInfo("video_view", ""))
                                || !JSONHandler.getJsonParam(prevServerInfo, "image_player", "").equals(getDeviceInfo("image_player", ""))
                                || !JSONHandler.getJsonParam(prevServerInfo, "image_view", "").equals(getDeviceInfo("image_view", ""))
                        ) {
                            if (!JSONHandler.getJsonParam(prevServerInfo, "image_view", "").equals(getDeviceInfo("image_view", "")))
                                CommonUtil.deleteDir(new File(FileDetector.getDirElement("image"), "scaled")); // Delete Resized Image Files in image directory
                            AppConfig.APP_Context.triggerHandler(RELOADTEMPLATE);
                        }

                        AppConfig.APP_Context.updateDeviceInfo();

                        // The checks run in order. Example: previous group_cache -1, new 5 and
                        // mCacheNo 5 fails the mCacheNo test but passes the changed-value test, so
                        // cache 5 is loaded. -1 means a full refresh, and the last branch only
                        // schedules a cache check.
                        if (JSONHandler.getJsonParam(prevServerInfo, "group_cache", -1) != getDeviceInfo("group_cache", -1) || (getDeviceInfo("group_cache", -1) != -1 && getDeviceInfo("group_cache", -1) != mCacheNo))
                            AppConfig.APP_Context.onCampaignAddonChanged(getDeviceInfo("group_cache", -1));
                        else if (mForceRefresh)
                            AppConfig.APP_Context.onCampaignAddonChanged(-1);
                        else if (JSONHandler.getJsonParam(prevServerInfo, "group_cache", -1) == -1)
                            AppConfig.APP_Context.triggerHandler(10 * 1000, CHECK_SERVER_CACHE);

                        DeviceInfo.showNavigationBar(AppConfig.APP_Context, getDeviceInfo("show_action_bar", true), false);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Entries without "intent" are skipped. On auto boot, entries with boot_reload false are
     * skipped, and all others run by default. run_background is honoured only outside boot. A
     * non-object entry is logged and skipped without stopping the loop.
     */
    public void triggerIntent(JSONArray jsonArray, boolean autoBoot) {
        if (jsonArray == null) return;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("intent")) continue;
                if (autoBoot && !JSONHandler.getJsonParam(jsonObject, "boot_reload", true))
                    continue;
                if (!autoBoot && JSONHandler.getJsonParam(jsonObject, "run_background", false))
                    AppConfig.APP_Context.runInBackground();
                CommonUtil.intent(AppConfig.APP_Context, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs on the UI thread. Resetting mHasShownExpiry lets the next expired hasContractEnded call
     * show the expiry dialog again.
     */
    public void removeDialogs() {
        AppConfig.APP_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebDialog.remove();
                mHasShownExpiry = false;
                if (mRegisterDialog != null) {
                    mRegisterDialog.dismiss();
                    mRegisterDialog = null;
                }
                if (mOnlineHelpDialog != null) {
                    mOnlineHelpDialog.dismiss();
                    mOnlineHelpDialog = null;
                }
            }
        });
    }

    /**
     * Closes only the register dialog. The expiry flag, web dialogs and the online-help dialog are
     * left as they are.
     */
    public void removeDialog(boolean b) {
        AppConfig.APP_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRegisterDialog != null) {
                        mRegisterDialog.dismiss();
                        mRegisterDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Registration counts as required whenever "username" resolves to empty in both settings
     * layers.
     */
    public boolean isRegisterRequire() {
        if (getDeviceInfo("username", "").isEmpty()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Check for the Login Dialog is Opened for not showing any other dialog
     *
     * @return Is show it
     */
    public boolean isLoginDialogShowing() {
        // Returns false when no register dialog has been created.
        return mRegisterDialog != null ? mRegisterDialog.isShowing() : false;
    }


    /**
     * Called when a status check or check-in finds no username. The splash trigger is posted from
     * the calling thread; template teardown and the info refresh run on the UI thread.
     */
    private void ClearAndLoginDialog() {
        AppConfig.APP_Context.triggerHandler(SPLASH_SCREEN, true);

        AppConfig.APP_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.APP_Context.destroyalltemplates();
                AppConfig.APP_Context.updateError(0, true);
                AppConfig.APP_Context.updateDeviceInfo();
            }
        });
    }


    public void showWebDialog(final JSONObject display) {
        AppConfig.APP_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebDialog.showData(display);
            }
        });
    }

    /**
     * Load register dialog on UI thread
     */
    public void showLoginDialog() {
        // The check runs on the UI thread, so overlapping calls are handled one at a time and at
        // most one register dialog exists.
        AppConfig.APP_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoginDialogShowing()) return;
                if (mRegisterDialog == null)
                    (mRegisterDialog = new RegisterDialog()).show();
            }
        });

    }

    /**
     * Gets Server List
     *
     * @param postfix Appened URL with the server list
     * @return Server with URL format
     */
    public String[] getServerList(String postfix) {
        // Built from the login servers in their order, with postfix appended to each. Only
        // getServer uses this list.
        String postList[] = new String[AppConfig.URL_SERVER_LOGINS.length];
        for (int i = 0; i < AppConfig.URL_SERVER_LOGINS.length; i++)
            postList[i] = AppConfig.URL_SERVER_LOGINS[i] + postfix;
        return postList;
    }

    /**
     * Gets Server from welvabex
     *
     * @param isCheck Continue with Check-In with response
     */
    public void getServer(boolean isCheck) {
        getServer(AppConfig.URL_GET_SERVER, isCheck);
    }


    /**
     * Gets Server from welvabex
     *
     * @param url     URL to be used to get server
     * @param isCheck Continue with Check-In with response
     */
    public void getServer(String url, boolean isCheck) {
        getServer(url, true, isCheck);
    }

    /**
     * Gets Server from welvabex
     *
     * @param url     URL to be used to get server
     * @param execute Execute task
     * @param isCheck Continue with Check-In with response
     */
    public void getServer(String url, boolean execute, final boolean isCheck) {
        // With no server in memory, the stored one is reloaded. If one is found, no request is
        // sent, and when isCheck is set a check-in starts instead.
        if (AppConfig.URL_SERVER.isEmpty()) {
            loadCheckInServer();
            if (!AppConfig.URL_SERVER.isEmpty()) {
                if (isCheck) checkDeviceToServer();
                return;
            }
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("device_firmware", DeviceInfo.getBuildProp("ro.product.SWName="));
            params.put("server", AppConfig.URL_SERVER);
            params.put("device_online", AppConfig.APP_Context.getServerStatus() + "");
            params.put("cyb_player_online", "true");
            params.put("cyb_service_online", "true");
            params.put("system_time", DeviceTimeSync.getSqlTime(System.currentTimeMillis()));
            if (AppConfig.DEBUG) {
                Log.i(TAG, "Sending to server getServer: + " + getServerList(url)[0]);
            }
            (mConnectingServer = new SendToServer(new SendToServer.OnPostResponse() {
                @Override
                public void trigger(String response, SendToServer.ResponseInfo info) {
                    if (response != null) {
                        if (AppConfig.DEBUG)
                            Log.i(TAG, "Sending to server data: + " + response);
                        saveDeviceSetting(response, false);
                        if (checkServerJson(response) && isCheck) checkDeviceToServer();
                        AppConfig.APP_Context.triggerHandler(ONLINE_STATUS, 1);
                    } else
                        AppConfig.APP_Context.triggerHandler(ONLINE_STATUS, 0);
                    mConnectingServer = null;
                }
            }, CommonUtil.getParams(AppConfig.APP_Context, mDeviceInfo, params))).setRetry(0, 3000);
            // When execute is false, the request is built but not sent, and mConnectingServer
            // holds it for the caller.
            if (execute)
                mConnectingServer.execute(getServerList(url));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Check Server online status
     */
    public void checkServerStatus() {
        // With no server known, this fetches one without checking in afterwards. Otherwise param=0
        // is posted to every server in URL_SERVERS.
        if (AppConfig.URL_SERVER.equals("")) {
            if (AppConfig.DEBUG) {
                Log.i(TAG, "Getting Device server");
            }
            getServer(false);
            return;
        } else {
            String postlist[] = getCheckInUrl(AppConfig.URL_CHECK_DEVICE + "?param=0");
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("device_firmware", DeviceInfo.getBuildProp("ro.product.SWName="));
                params.put("server", AppConfig.URL_SERVER);
                params.put("device_online", AppConfig.APP_Context.getServerStatus() + "");
                params.put("cyb_player_online", "true");
                params.put("cyb_service_online", "true");
                params.put("system_time", DeviceTimeSync.getSqlTime(System.currentTimeMillis()));
                if (AppConfig.DEBUG)
                    Log.i(TAG, "Sending to server status: + " + Arrays.toString(postlist));
                SendToServer sendToServer = new SendToServer(new SendToServer.OnPostResponse() {
                    @Override
                    public void trigger(String response, SendToServer.ResponseInfo info) {
                        if (response != null && !response.equals("")) {
                            // info.index is used against URL_SERVERS because postlist was built
                            // from that array in the same order. Switching to a different
                            // responding server is logged with code 102.
                            if (!AppConfig.URL_SERVER.isEmpty() && !AppConfig.URL_SERVER.equals(AppConfig.URL_SERVERS[info.index]))
                                LogDevice.code(102, new String[]{AppConfig.URL_SERVERS[info.index]});
                            AppConfig.URL_SERVER = AppConfig.URL_SERVERS[info.index];
                            AppConfig.APP_Context.triggerHandler(ONLINE_STATUS, 1);
                            // A responding server with no username behind it starts the
                            // unregistered flow.
                            if (isRegisterRequire()) ClearAndLoginDialog();
                        } else
                            AppConfig.APP_Context.triggerHandler(ONLINE_STATUS, 0);
                    }
                }, CommonUtil.getParams(AppConfig.APP_Context, mDeviceInfo, params));

                sendToServer.setRetry(0, 3000);
                sendToServer.execute(postlist);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Recheck in device then time interval
     **/
    public void recheckInDevice() {
        // Example: last check-in at 1000, interval 180000, now 181001 gives a check-in in 5 s. On
        // the first call the time is stamped, so later calls before any success schedule nothing
        // until the interval passes.
        if (mLastCheckInTime == 0 || mLastCheckInTime + AppConfig.CHECKIN_INTERVAL < System.currentTimeMillis())
            AppConfig.APP_Context.triggerHandler(5 * 1000, CHECKIN);
        if (mLastCheckInTime == 0) mLastCheckInTime = System.currentTimeMillis();
    }


    /**
     * Send device related information to server
     */
    public void checkDeviceToServer() {

        // With no server known, getServer(true) finds one and checks in afterwards. An
        // unregistered device starts the splash flow but still sends this check-in.
        if (AppConfig.URL_SERVER.isEmpty()) {
            if (AppConfig.DEBUG) Log.i(TAG, "Getting Device server");
            getServer(true);
            return;
        } else if (isRegisterRequire()) {
            ClearAndLoginDialog();
        }

        // device_id and user_id default to 0. The username is URL-encoded; UTF-8 must be supported
        // by every Java platform, so the fallback branch only guards the checked exception.
        String url = AppConfig.URL_CHECK_DEVICE + "?device_id=" + getDeviceInfo("device_id", 0)
                + "&mac=" + mMac + "&user_id=" + getDeviceInfo("user_id", 0) + "&param=1";
        try {
            url += "&username=" + URLEncoder.encode(getDeviceInfo("username", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url += "&username=" + getDeviceInfo("username", "");
        }

        String postlist[] = getCheckInUrl(url);

        if (AppConfig.DEBUG)
            Log.i(TAG, "Sending to server status: + " + Arrays.toString(postlist));

        HashMap<String, File> fileParam = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_firmware", DeviceInfo.getBuildProp("ro.product.SWName="));
        params.put("server", AppConfig.URL_SERVER);
        params.put("device_online", AppConfig.APP_Context.getServerStatus() + "");
        params.put("cyb_player_online", "true");
        params.put("cyb_service_online", "true");
        params.put("system_time", DeviceTimeSync.getSqlTime(System.currentTimeMillis()));
        params.put("device_time", DeviceTimeSync.getSqlTime());
        params.put("player_status", BaseActivity.CURRENT_STATUS + "");
        params.put("push_connected", PushNotification.isConnected() + "");
        params.put("external_requests", AppConfig.APP_Context.getExternalList());
        params.put("boot_init", (AppConfig.APP_Context.mHasRebooted && mCheckInit) + "");
        // The screenshot is attached whenever its file exists. The log is attached only for
        // registered devices and only when getLogFile returns a file.
        final File screenShot = getScreenShotImg();
        if (screenShot != null)
            fileParam.put("screenshot", screenShot);

        final File logFile = getLogFile();
        if (!isRegisterRequire() && logFile != null)
            fileParam.put("logfile", logFile);

        SendToServer sendToServer = new SendToServer(new SendToServer.OnPostResponse() {
            @Override
            public void trigger(String response, SendToServer.ResponseInfo info) {
                // The screenshot is deleted only after a non-null response, so a failed upload is
                // retried at the next check-in.
                if (response != null) {
                    if (screenShot != null)
                        screenShot.delete(); // Delete ScreenShot Image After Upload Successfully
                    if (AppConfig.DEBUG)
                        Log.i(TAG, "Sending to server check-in: + " + postlist[info.index]);
                    if (!AppConfig.URL_SERVER.isEmpty() && !AppConfig.URL_SERVER.equals(AppConfig.URL_SERVERS[info.index]))
                        LogDevice.code(102, new String[]{AppConfig.URL_SERVERS[info.index]});
                    // The server that answered becomes the main URL_SERVER for the requests that
                    // follow.
                    AppConfig.URL_SERVER = AppConfig.URL_SERVERS[info.index];
                    // The log is deleted only if send_log is still true, so a pending sendLog.json
                    // survives failed uploads.
                    if (!isRegisterRequire() && getDeviceInfo("send_log", true) && logFile != null)
                        logFile.delete(); // Delete LogFile After Upload Successfully
                    saveDeviceSetting(response, true);
                    AppConfig.APP_Context.triggerHandler(ONLINE_STATUS, 1);
                    // After the first success, mCheckInit becomes false, so boot_init is sent as
                    // false and in_app_update no longer defaults to true.
                    mLastCheckInTime = System.currentTimeMillis();
                    mCheckInit = false;
                    if (AppConfig.DEBUG) {
                        Log.e(TAG, "Sending to server check-in: success" + PushNotification.isConnected() + "");
                    }
                } else {
                    if (AppConfig.DEBUG)
                        Log.e(TAG, "Sending to server check-in failed: + " + postlist[info.index]);
                    AppConfig.APP_Context.triggerHandler(ONLINE_STATUS, 0);
                }
            }
        }, CommonUtil.getParams(AppConfig.APP_Context, mDeviceInfo, params), fileParam);
        sendToServer.setRetry(0, 3000);
        sendToServer.execute(postlist);

    }

    /**
     * Get Server (change server) JSON Response
     */
    public static String getServerJson(String strResults) {
        // Returns the server_url of the first "change server" entry. The loop stops at the first
        // null element; null input, bad JSON or no match gives "".
        if (strResults == null) return "";
        try {
            JSONArray json = new JSONArray(strResults);
            for (int i = 0; i < json.length() && !json.isNull(i); i++) {
                JSONObject obj = json.getJSONObject(i);
                if (!obj.has("type") ||
                        !obj.has("device_info") ||
                        !obj.getString("device_info").equals("change server") ||
                        !obj.has("server_url"))
                    continue;
                return obj.getString("server_url");
            }
        } catch (JSONException e) {
        }

        return "";
    }

    /**
     * Save and set Server
     */
    boolean checkServerJson(String strResults) {
        // Each change-server entry replaces the stored server, wipes device_info and refreshes the
        // info display. It returns true when reload is absent or "true"; any other value moves on
        // to later entries. Example: reload "false" returns false, but the server has already
        // changed.
        if (strResults.isEmpty()) return false;
        try {
            JSONArray json = new JSONArray(strResults);
            for (int i = 0; i < json.length() && !json.isNull(i); i++) {
                JSONObject obj = json.getJSONObject(i);
                if (!obj.has("type") ||
                        !obj.has("device_info") ||
                        !obj.getString("device_info").equals("change server") ||
                        !obj.has("server_url"))
                    continue;
                setCheckinServer(obj);
                clearDeviceInfo();
                AppConfig.APP_Context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.APP_Context.updateDeviceInfo();
                    }
                });
                if (!obj.has("reload"))
                    return true;
                if (obj.getString("reload").equals("true"))
                    return true;
            }
        } catch (JSONException e) {
            if (AppConfig.DEBUG)
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Load Check In Server
     *
     * @return Server Value
     */
    public JSONObject loadCheckInServer() {
        // Memory is reset first, so a missing or bad store leaves an empty server. Example:
        // server_url "a" with server_list ["b","c"] gives URL_SERVERS {"a","b","c"}; index 0
        // always holds the main server.
        String strServer = CommonUtil.getPrefData(AppConfig.APP_Context, "server", "");
        AppConfig.URL_SERVER = "";
        AppConfig.URL_SERVERS = new String[1];
        AppConfig.URL_SERVERS[0] = AppConfig.URL_SERVER;
        JSONObject json = new JSONObject();
        try {
            if (!strServer.isEmpty()) {
                json = new JSONObject(strServer);
                AppConfig.URL_SERVER = JSONHandler.getJsonParam(json, "server_url", "");
                JSONArray array = JSONHandler.getJsonParam(json, "server_list", new JSONArray());
                if (array.length() > 0) {
                    AppConfig.URL_SERVERS = new String[array.length() + 1];
                    // Index 0 is reserved for the main server
                    for (int i = 0; i < array.length(); i++)
                        AppConfig.URL_SERVERS[i + 1] = (String) array.get(i);
                }
                AppConfig.URL_SERVERS[0] = AppConfig.URL_SERVER;
            } else {
                // Fallback: a plain URL in the AppPreference "server" key is moved into the JSON
                // store. setCheckinServer then reloads it, so later calls take the first branch.
                String url = AppPreference.getPrefData(AppConfig.APP_Context, "server", "");
                if (!url.isEmpty()) {
                    json.put("server_url", url);
                    setCheckinServer(json);
                }
            }
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return json;
    }


    /**
     * Save Json object with Server and Server list
     *
     * @param server Server Json
     */
    public void setCheckinServer(String server) {
        // The current store is reloaded so its server_list is kept; only server_url is replaced.
        JSONObject jsonObject = loadCheckInServer();
        try {
            jsonObject.put("server_url", server);
            setCheckinServer(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Saving and then reloading keeps AppConfig's server fields in step with the stored value.
     */
    public void setCheckinServer(JSONObject jsonObject) {
        CommonUtil.savePrefData(AppConfig.APP_Context, "server", jsonObject.toString()); // Save Server JSON Format
        loadCheckInServer(); // Get That value to Additional Server List;
    }

    /**
     * Gets Check-In URL from URL_SERVERS Base URL
     *
     * @param url Padding string for URL
     * @return URL array with all base URl
     */
    public String[] getCheckInUrl(String url) {
        // Example: URL_SERVERS {"a","b"} with url "/x" gives {"a/x","b/x"}. Callers rely on this
        // order when they read info.index.
        String postList[] = new String[AppConfig.URL_SERVERS.length];
        for (int i = 0; i < AppConfig.URL_SERVERS.length; i++)
            postList[i] = AppConfig.URL_SERVERS[i] + url;
        return postList;
    }

    /**
     * Clear value from server
     */
    public void clearServer() {
        // Both stores are cleared, so loadCheckInServer's fallback cannot bring the server back.
        CommonUtil.savePrefData(AppConfig.APP_Context, "server", "");
        AppPreference.savePrefData(AppConfig.APP_Context, "server", "");
        AppConfig.URL_SERVER = "";
        AppConfig.URL_SERVERS = new String[1];
        AppConfig.URL_SERVERS[0] = AppConfig.URL_SERVER;
    }

    /**
     * Sets CheckIn Parameters to the requested Params
     *
     * @param params Extra parmas for checkin
     */
    public void setParams(HashMap<String, String> params) {
        // user_name and server are set first, then every key of mDeviceInfo is added as a string.
        // A device_info key such as "server" overwrites the earlier value.
        params.put("user_name", getDeviceInfo("username", ""));
        params.put("server", AppConfig.URL_SERVER);
        if (mDeviceInfo == null) return;
        Iterator<String> DeviceInfoIterator = mDeviceInfo.keys();
        while (DeviceInfoIterator.hasNext()) {
            String key = DeviceInfoIterator.next();
            params.put(key, getDeviceInfo(key, ""));
        }
    }

    /**
     * Gets SCreenShot Image File to send to server
     *
     * @return Screen Shot Image File
     */
    private File getScreenShotImg() {
        // Only the single fixed file logimg0.jpg in the log directory is considered.
        File file = new File(FileDetector.getDirLog() + "/logimg0.jpg");
        if (file.exists()) {
            return file;
        }
        return null;
    }


    /**
     * Gets Log File to send to server
     *
     * @return Log File
     */
    private File getLogFile() {
        // A pending sendLog.json from a failed upload is reused first. Otherwise, if enable_log is
        // false the live log is deleted; a readable, non-empty log whose modified time differs
        // from mLogModTime is copied to sendLog.json and then cleared.
        if (!getDeviceInfo("send_log", true)) return null;
        File logFile = new File(FileDetector.getDirLog() + "/sendLog.json");

        if (logFile.exists())
            return logFile;

        logFile = LogDevice.getLogFile();

        if (logFile.exists()) {
            if (!getDeviceInfo("enable_log", true)) {
                logFile.delete();
                return null;
            }
            if (logFile.canRead()) {
                if (AppConfig.DEBUG)
                    Log.i(TAG, " Sending log " + logFile.lastModified());
                if (mLogModTime != logFile.lastModified() && logFile.length() > 0) {
                    CommonUtil.copyFile(logFile, new File(FileDetector.getDirLog() + "/sendLog.json"));
                    LogDevice.clearLogFile();
                    return new File(FileDetector.getDirLog() + "/sendLog.json");
                }
            }
        }

        return null;
    }

    public void notifyErrorToAdmin(String reason) {
    }


    /**
     * Shown only when no such dialog is held and registration is required. Yes sends the app to
     * the background and opens the Wi-Fi picker; No just closes the dialog. The field stays set
     * until hideOnlineHelpDialog or removeDialogs clears it, so the dialog is not shown twice.
     */
    public void showOnlineHelpDialog() {
        if (mOnlineHelpDialog == null && isRegisterRequire()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppConfig.APP_Context);
            builder.setTitle("Internet Connection required");
            builder.setMessage("Open network settings?")
                    .setIcon(R.drawable.signal_wifi_off)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.APP_Context.runInBackground();
                            try {
                                AppConfig.APP_Context.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                            } catch (Exception ex) {
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            mOnlineHelpDialog = builder.create();
            mOnlineHelpDialog.show();
            // Focus starts on Yes, so key navigation lands on the settings action.
            mOnlineHelpDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Returns true only when a held dialog was dismissed and released.
     */
    public boolean hideOnlineHelpDialog() {
        if (mOnlineHelpDialog != null) {
            mOnlineHelpDialog.dismiss();
            mOnlineHelpDialog = null;
            return true;
        }
        return false;
    }

    public void finishing() {
    }
}
