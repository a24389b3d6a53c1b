/*
 * Walks a JSON array of package entries and either asks the separate com.welvabex.service package
 * to install or remove an APK through a broadcast, or hands the entry to UpdaterPackageThread for
 * in-app installation. All work runs inside the constructor, so creating an instance is the call
 * that does it. An entry is handled only if it arrived via broadcast or has type serversettings,
 * and never when it carries device_info. Version checks compare the entry's apk_version with the
 * installed versionCode, where a missing package counts as 0. An error in one entry is swallowed
 * and the loop moves on to the next.
 */
package com.welvabex.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.welvabex.common.AppConfig;
import com.welvabex.common.Ver;
import com.welvabex.installer.UpdaterPackageThread;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoInstall
{
    private final static String TAG = "AutoInstall";

    private static int exec_no = 0;

    /**
     * res must be JSON array text; if it does not parse, the outer catch swallows the error and
     * nothing happens. from_broadcast widens both the accept filter and the final install branch,
     * so broadcast entries install without a type or apk_install flag. mHandler is not read here.
     */
    public AutoInstall(Activity activity, Handler mHandler, String res, boolean from_broadcast)
    {
        try
        {
            JSONArray module = new JSONArray(res);
            for (int i = 0; i < module.length(); i++)
            {
                // an element that is not an object ends the whole run
                JSONObject json = module.getJSONObject(i);
                try
                {
                    // Example: with from_broadcast false and type "settings" the entry is skipped;
                    // type serversettings with a device_info key is skipped too, whatever else it
                    // holds.
                    if ((from_broadcast || JSONHandler.getJsonParam(json, "type", "").equals("serversettings")) && !JSONHandler.hasJsonParam(json, "device_info"))
                    {
                        // if package_remove
                        if (JSONHandler.hasJsonParam(json, "package_name") && JSONHandler.getJsonParam(json, "package_remove", false))
                        {
                            // The removal is logged whether or not the service path below handles
                            // it.
                            LogDevice.code(136, new String[]{JSONHandler.getJsonParam(json, "package_name", "")});
                        }
                        // A missing use_service key reads false here, so the service path needs
                        // the key set true and com.welvabex.service installed; otherwise the entry
                        // falls through to the in-app logic below.
                        if (JSONHandler.getJsonParam(json, "use_service", false) && hasCybService(activity))
                        {
                            Intent intent = null;
                            if (JSONHandler.getJsonParam(json, "package_remove", false))
                            {
                                intent = new Intent("com.welvabex.service.REMOVE_APK");
                                intent.putExtra("package_name", JSONHandler.getJsonParam(json, "package_name", ""));
                            }
                            else
                            {
                                // Only upgrades go to the service: apk_version 12 against
                                // installed 12 continues, while 13 sends UPDATE_APK. An
                                // uninstalled package reads as 0, so any positive apk_version
                                // installs.
                                if (JSONHandler.getJsonParam(json, "apk_version", 0) <= apkVersion(activity, JSONHandler.getJsonParam(json, "package_name", "")))
                                {
                                    continue;
                                }
                                else
                                {
                                    intent = new Intent("com.welvabex.service.UPDATE_APK");
                                    intent.putExtra("installUrl", JSONHandler.getJsonParam(json, "url_download", ""));
                                    intent.putExtra("auto_run", JSONHandler.getJsonParam(json, "auto_run", false));
                                }
                            }
                            // use_session and the target package are set on both the removal and
                            // the update intent.
                            intent.putExtra("use_session", JSONHandler.getJsonParam(json, "use_session", false));
                            intent.setPackage("com.welvabex.service");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            {
                                CommonUtil.sendImplicitBroadcast(activity, intent);
                            }
                            else
                            {
                                activity.sendBroadcast(intent);
                            }
                        }
                        else
                        {
                            // An entry naming this app's package, or flagged app_update, is
                            // treated as a self update even if package_name names another app; the
                            // version compared is always this app's own.
                            if (JSONHandler.getJsonParam(json, "package_name", "").equals(activity.getPackageName())
                                || JSONHandler.getJsonParam(json, "app_update", false))
                            {
                                // player self update, only to a newer version
                                int cur_version = apkVersion(activity, activity.getPackageName());
                                int up_version = JSONHandler.getJsonParam(json, "apk_version", 0);
                                // Both must hold: a strictly newer apk_version and the auto_update
                                // device setting, which defaults to true when absent.
                                if (up_version > cur_version && AppConfig.APP_Context.mInitializecheck.getDeviceInfo("auto_update", true))
                                {
                                    // A missing use_service key reads false above but true here,
                                    // so with the service installed a self update without that key
                                    // still goes through the service; an explicit false keeps it
                                    // in-app.
                                    if (hasCybService(activity) && JSONHandler.getJsonParam(json, "use_service", true))
                                    {
                                        try
                                        {
                                            Intent intent = new Intent("com.welvabex.service.UPDATE_APK");
                                            intent.setPackage("com.welvabex.service");

                                            if (Ver.getVersion() >= Build.VERSION_CODES.HONEYCOMB_MR1)
                                            {
                                                intent.setFlags(0x00000020);
                                            }

                                            intent.putExtra("installUrl", JSONHandler.getJsonParam(json, "url_download", ""));
                                            intent.putExtra("use_session", JSONHandler.getJsonParam(json, "use_session", false));
                                            // auto_run defaults to true here, unlike the false
                                            // default on the general service path.
                                            intent.putExtra("auto_run", JSONHandler.getJsonParam(json, "auto_run", true));

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                            {
                                                CommonUtil.sendImplicitBroadcast(activity, intent);
                                            }
                                            else
                                            {
                                                activity.sendBroadcast(intent);
                                            }

                                            // Log 131 carries package, current and target version;
                                            // if building or sending the intent throws, log 132
                                            // goes out with the same values instead.
                                            LogDevice.code(131, true, new String[]{activity.getPackageName(), "" + cur_version, "" + up_version});
                                        }
                                        catch (Exception e)
                                        {
                                            LogDevice.code(132, true, new String[]{activity.getPackageName(), "" + cur_version, "" + up_version});
                                        }
                                    }
                                    else
                                    {
                                        try
                                        {
                                            // package_version is written into the entry as a
                                            // string before the handoff; any error here is dropped
                                            // silently.
                                            json.put("package_version", "" + up_version);
                                            UpdaterPackageThread.updatePackage(AppConfig.APP_Context, AppConfig.APP_Context.mInstallEvent, json);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                }
                            }
                            else if (from_broadcast || JSONHandler.getJsonParam(json, "apk_install", false))
                            {
                                // Other packages install in-app only for broadcast entries or ones
                                // with apk_install true; the entry is passed unchanged.
                                UpdaterPackageThread.updatePackage(AppConfig.APP_Context, AppConfig.APP_Context.mInstallEvent, json);
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                }

            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not installed, which makes any
     * positive requested version count as newer.
     */
    private int apkVersion(Context ctx, String package_name)
    {
        try
        {
            return ctx.getPackageManager().getPackageInfo(package_name, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return 0;
    }

    /**
     * True only if com.welvabex.service is installed; getApplicationInfo serves purely as an
     * existence probe.
     */
    private boolean hasCybService(Context ctx)
    {
        try
        {
            ctx.getPackageManager().getApplicationInfo("com.welvabex.service", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
