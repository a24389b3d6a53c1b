/*
 * Dispatches on the intent action: boot, package install and removal, USB attach and detach,
 * connectivity changes and several com.welvabex actions. Each call first sets the ConfigSetting
 * context, updates the time offset and reads the saved device_info JSON, which decides login
 * state, debug logging and auto boot. Most branches forward work to WelvabexService or rebroadcast
 * a com.welvabex action through CommonUtil rather than doing it here.
 */
package com.welvabex.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.service.WelvabexService;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.ConfigSetting;
import com.welvabex.utils.DeviceTimeSync;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import org.json.JSONObject;

public class EventBroadcastReceiver extends BroadcastReceiver
{
    private final static String TAG = "EventBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConfigSetting.setContext(context, false);

        String action = intent.getAction();

        DeviceTimeSync.updateOffset("", context);

        // Read once per broadcast; an empty or unparseable device_info yields an empty object, so
        // every lookup below falls back to its default.
        JSONObject jsonBuff = deviceSetting(context);

        if (JSONHandler.getJsonParam(jsonBuff, "enable_debug", false))
        {
            // EXTERNAL_DRAW is the only action left out of the debug log.
            if (!action.equals("com.welvabex.EXTERNAL_DRAW"))
            {
                LogDevice.code(500, new String[]{TAG, action});
            }
        }

        if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("com.tv.action.BOOT"))
        {
            try
            {
                // Clearing WelvabexBootReset on each boot drops whatever the previous run stored
                // there.
                context.getSharedPreferences("WelvabexBootReset", Context.MODE_PRIVATE).edit().clear().apply();
                String packageName = context.getPackageName();

                CommonUtil.savePrefData(context, "device_start", "1", false);
                LogDevice.code(103);
                final boolean autoBoot = isAutoBoot(jsonBuff);

                // After 5000 ms the current network state is rebroadcast and, if a username is
                // saved, the service gets its boot start; the activity launch below does not wait
                // for this.
                new Handler().postDelayed(() -> {
                    if (CommonUtil.isOnline(context))
                    {
                        CommonUtil.sendBroadcast(context, new Intent("com.welvabex.CONNECTIVITY_ON"));
                    }
                    else
                    {
                        CommonUtil.sendBroadcast(context, new Intent("com.welvabex.CONNECTIVITY_OFF"));
                    }
                    if (isLogin(jsonBuff))
                    {
                        WelvabexService.actionBootStart(context);
                    }
                }, 5000);

                // An activity is launched only when neither this app nor the other listed package
                // is already running in front, so a boot broadcast does not replace them.
                if (!CommonUtil.getCurRunningActivityPackageNameTuning(context, packageName)
                        && !CommonUtil.getCurRunningActivityPackageNameTuning(context, "com.soniq.addevice.guide"))
                {
                    // autoBoot opens DisplayActivity; otherwise the startup package is launched if
                    // installed, and nothing opens when it is not.
                    if (autoBoot)
                    {
                        context.startActivity(new Intent(context, DisplayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    else if (isPackageInstalled("com.welvabex.startup", context))
                    {
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.welvabex.startup"));
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REPLACED") || action.equals("android.intent.action.PACKAGE_RESTARTED"))
        {
            // The package name is the scheme-specific part of the broadcast's package: URI.
            String pname = intent.getData().getEncodedSchemeSpecificPart();

            // For this app itself the logged version is the fixed string in the code, not one read
            // from the PackageManager.
            if (context.getPackageName().equals(pname))
            {
                LogDevice.code(135, 1000, new String[]{pname, "2.6.62" + " (" + 2662 + ")"});
            }
            else
            {
                PackageInfo packageInfo = null;
                int ver = 0;
                String verName = "";

                // If the lookup fails the log still goes out with version 0 and an empty name.
                try
                {
                    packageInfo = context.getPackageManager().getPackageInfo(pname, PackageManager.GET_META_DATA);
                    ver = packageInfo.versionCode;
                    verName = packageInfo.versionName;
                }
                catch (Exception e)
                {
                }

                // Replacements of other packages skip log 135 while adds and restarts are logged;
                // all three actions still notify the player below.
                if (!action.equals("android.intent.action.PACKAGE_REPLACED"))
                {
                    LogDevice.code(135, 1000, new String[]{pname, verName + " (" + ver + ")"});
                }
            }
            // Notifies the player of the install with a 2000 ms delay extra.
            triggerToPlayer(context, "APP_INSTALL", pname, 2000);
        }
        else if (action.equals("android.intent.action.PACKAGE_REMOVED") || action.equals("android.intent.action.PACKAGE_FULLY_REMOVED"))
        {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            LogDevice.code(138, new String[]{packageName});
        }
        else if (action.equals("com.welvabex.START_SERVICE"))
        {
            WelvabexService.actionStartService(context);
        }
        else if (action.equals("com.welvabex.START_APP"))
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Intent launchIntent = null;
                String package_name = bundle.getString("package_name", "");
                if (!package_name.isEmpty())
                {
                    try
                    {
                        // The inner catch covers NoSuchMethodError from the leanback lookup; a
                        // null leanback intent falls back to the normal launcher intent, and a
                        // null from both is only logged.
                        try
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                launchIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage(package_name);
                            }
                        }
                        catch (NoSuchMethodError e)
                        {
                        }
                        if (launchIntent == null)
                        {
                            launchIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
                        }

                        if (launchIntent != null)
                        {
                            // NEW_TASK is required because the start comes from a receiver context
                            // rather than an activity.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        }
                        else
                        {
                            Log.e(TAG, "ERROR LAUNCH :" + package_name);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "ERROR LAUNCH " + e.getMessage());
                    }
                }
            }
        }
        else if (action.equals("com.welvabex.EVENT_TRIGGER"))
        {
            // EVENT_TRIGGER is ignored unless enable_debug is set in device_info.
            if (!JSONHandler.getJsonParam(jsonBuff, "enable_debug", false))
            {
                return;
            }

            JSONObject jsonTrigger = null;
            // A missing or malformed json extra leaves jsonTrigger null, and the trigger is still
            // forwarded with that null.
            try
            {
                jsonTrigger = new JSONObject(intent.getStringExtra("json"));
            }
            catch (Exception e)
            {
            }
            if (intent.getStringExtra("trigger") != null)
            {
                WelvabexService.actionTrigger(context, intent.getStringExtra("trigger"), jsonTrigger);
            }
        }
        else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED"))
        {
            CommonUtil.sendBroadcast(context, new Intent("com.welvabex.USB_DEVICE_DETACHED"));
        }
        else if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED"))
        {
			CommonUtil.sendBroadcast(context, new Intent("com.welvabex.USB_DEVICE_ATTACHED"));
        }
        else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            // Connectivity changes start the service only when a username is saved.
            if (isLogin(jsonBuff))
            {
                WelvabexService.actionStart(context);
            }
        }
    }

    /**
     * Broadcasts com.welvabex.TRIGGER with trigger and data extras; the delay extra is added only
     * for positive values, so 0 leaves it unset.
     */
    private void triggerToPlayer(Context context, String trigger, String data, int delay)
    {
        Intent trigger_intent = new Intent("com.welvabex.TRIGGER");
        trigger_intent.putExtra("trigger", trigger);
        trigger_intent.putExtra("data", data);
        if (delay > 0)
        {
            trigger_intent.putExtra("delay", delay);
        }
        CommonUtil.sendBroadcast(context, trigger_intent);
    }

    /**
     * Logged in means device_info holds a non-empty username.
     */
    private boolean isLogin(JSONObject jsonBuff)
    {
        String username = JSONHandler.getJsonParam(jsonBuff, "username", "");
        if (username.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * An explicit auto_boot key always wins; without it a logged-in device boots into the display,
     * otherwise the default false applies. Example: {username: "x"} gives true, {username: "x",
     * auto_boot: false} gives false.
     */
    private boolean isAutoBoot(JSONObject jsonBuff)
    {
        if (jsonBuff.has("auto_boot"))
        {
            return JSONHandler.getJsonParam(jsonBuff, "auto_boot", false);
        }
        else if (isLogin(jsonBuff))
        {
            return true;
        }
        else
        {
            return JSONHandler.getJsonParam(jsonBuff, "auto_boot", false);
        }
    }

    private JSONObject deviceSetting(Context context)
    {
        try
        {
            String res = CommonUtil.getPrefData(context, "device_info", "");
            if (!res.isEmpty())
            {
                return new JSONObject(res);
            }
        }
        catch (Exception e)
        {
        }

        return new JSONObject();
    }

    /**
     * Only NameNotFoundException from the lookup counts as not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packagename, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }
}
