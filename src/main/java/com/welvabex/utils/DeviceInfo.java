package com.welvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;

/**
 * Device facts (screen size, MAC, build.prop) and device actions (system bars, reboot).
 */
public class DeviceInfo {

    private static final String BUILD_PROP = "/system/build.prop";

    /**
     * Screen size in pixels, set by init / setDeviceDimension.
     */
    public static int Width = 0;
    public static int Height = 0;

    /**
     * Reads the screen size of the activity's display.
     */
    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Width = metrics.widthPixels;
        Height = metrics.heightPixels;
    }

    /**
     * Reads the screen size of the default display.
     */
    public static void setDeviceDimension(Context context) {
        if (context instanceof Activity) {
            init((Activity) context);
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        Width = metrics.widthPixels;
        Height = metrics.heightPixels;
    }

    /**
     * MAC address of the network interface (e.g. "eth0"), as "aa:bb:cc:dd:ee:ff".
     * Read from /sys/class/net/&lt;iface&gt;/address, else from NetworkInterface; "" if unknown.
     */
    public static String getMacAddress(Context context, String iface) {
        try {
            File file = new File("/sys/class/net/" + iface + "/address");
            if (file.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line = reader.readLine();
                    if (line != null && !line.trim().isEmpty())
                        return line.trim();
                } finally {
                    reader.close();
                }
            }
        } catch (Exception ignored) {
        }
        try {
            NetworkInterface ni = NetworkInterface.getByName(iface);
            byte[] mac = ni != null ? ni.getHardwareAddress() : null;
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0)
                        sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Value after key (given with its "=", e.g. "ro.product.SWName=") in build.prop; "" if absent.
     */
    public static String getBuildProp(String key) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(BUILD_PROP));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(key))
                        return line.substring(key.length()).trim();
                }
            } finally {
                reader.close();
            }
        } catch (IOException ignored) {
        }
        return "";
    }

    /**
     * The whole build.prop.
     */
    public static String getBuildProp() throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(BUILD_PROP));
        try {
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Shows the system bars when show is true and the show_action_bar setting allows it, hides them
     * (immersive) otherwise. Needs an Activity context.
     */
    public static void showNavigationBar(Context context, boolean showActionBar, boolean show) {
        showNavigationBar(context, showActionBar, show, false);
    }

    /**
     * @param force apply show regardless of the setting (used when the player is destroyed, to
     *              give the bars back)
     */
    public static void showNavigationBar(Context context, final boolean showActionBar, final boolean show, final boolean force) {
        if (!(context instanceof Activity))
            return;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getWindow() == null)
                    return;
                View decor = activity.getWindow().getDecorView();
                boolean visible = show && (showActionBar || force);
                if (visible) {
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Reboots the device. The reboot_setting may name an "intent" (JSONHandler.getIntent form) to
     * broadcast instead, for devices whose firmware reboots on a broadcast. Otherwise
     * PowerManager.reboot (needs the system REBOOT permission), then "su -c reboot".
     */
    public static void reboot(Context context, JSONObject rebootSetting) throws Exception {
        if (rebootSetting != null && rebootSetting.has("intent")) {
            Intent intent = JSONHandler.getIntent(rebootSetting, context);
            if (intent != null) {
                context.sendBroadcast(intent);
                return;
            }
        }
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.reboot(null);
        } catch (SecurityException e) {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
            process.waitFor();
        }
    }
}
