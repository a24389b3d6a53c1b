package com.welvabex.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.welvabex.localstorage.TemplateImporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide helpers: the shared preference store, files, bitmaps, intents/broadcasts, the standard
 * request fields and the schedule decryption.
 */
public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * One app-wide preference file. Its name does not depend on the calling context, so a
     * BroadcastReceiver and the activity read and write the same values.
     */
    public static final String PREF_NAME = "WelvabexPreferences";

    /*==========Preferences===============*/

    public static String getPrefData(Context context, String key, String defValue) {
        return getPrefData(context, key, defValue, false);
    }

    /**
     * @param async the flag of the matching savePrefData call; it only decides how that call
     *              writes, reading is the same
     */
    public static String getPrefData(Context context, String key, String defValue, boolean async) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void savePrefData(Context context, String key, String value) {
        savePrefData(context, key, value, false);
    }

    /**
     * @param async true writes with apply(), false (also the 3-argument form) with commit(), so the
     *              value is on disk when this returns, e.g. in a BroadcastReceiver or before a
     *              restart
     */
    public static void savePrefData(Context context, String key, String value, boolean async) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        if (async)
            editor.apply();
        else
            editor.commit();
    }

    /*==========Request parameters===============*/

    private static HashMap<String, String> sParams = null;

    /**
     * The standard POST fields of every server request. Built once from the device, the app and
     * the device info, then kept until resetParams(). Each call returns a new map.
     */
    public static HashMap<String, String> getParams(Context context, JSONObject deviceInfo) {
        synchronized (CommonUtil.class) {
            if (sParams == null)
                sParams = buildParams(context, deviceInfo);
            return new HashMap<String, String>(sParams);
        }
    }

    /**
     * The standard fields plus (and overridden by) the given extra fields.
     */
    public static HashMap<String, String> getParams(Context context, JSONObject deviceInfo, HashMap<String, String> extra) {
        HashMap<String, String> params = getParams(context, deviceInfo);
        if (extra != null)
            params.putAll(extra);
        return params;
    }

    /**
     * Drops the kept fields (device info, storage or USB changed); the next getParams rebuilds them.
     */
    public static void resetParams() {
        synchronized (CommonUtil.class) {
            sParams = null;
        }
    }

    private static HashMap<String, String> buildParams(Context context, JSONObject deviceInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        String appVer = "";
        int appCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = info.versionName != null ? info.versionName : "";
            appCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        params.put("app_ver", appVer);
        params.put("app_code", appCode + "");
        params.put("app_package", context.getPackageName());
        params.put("device_model", getDeviceModel());
        params.put("device_manufacturer", getDeviceManufacturer());
        params.put("android_ver", Build.VERSION.RELEASE);
        params.put("api_level", Build.VERSION.SDK_INT + "");
        params.put("mac", DeviceInfo.getMacAddress(context, "eth0"));
        params.put("lan_ip", getLanIp());
        params.put("screen_width", DeviceInfo.Width + "");
        params.put("screen_height", DeviceInfo.Height + "");
        String dataDir = FileDetector.getDataDir();
        params.put("data_dir", dataDir);
        File dir = new File(dataDir);
        params.put("storage_free", dir.getUsableSpace() + "");
        params.put("storage_total", dir.getTotalSpace() + "");
        params.put("has_external", hasExternal(context) + "");
        params.put("device_id", JSONHandler.getJsonParam(deviceInfo, "device_id", "0"));
        params.put("user_id", JSONHandler.getJsonParam(deviceInfo, "user_id", "0"));
        params.put("group_id", JSONHandler.getJsonParam(deviceInfo, "group_id", "0"));
        params.put("username", JSONHandler.getJsonParam(deviceInfo, "username", ""));
        return params;
    }

    /*==========Intents and broadcasts===============*/

    /**
     * Builds the intent described by the JSON (JSONHandler.getIntent: package_name [class_name],
     * uri, or the "intent" action; flags; extras) and starts it as an activity. When no activity
     * takes it, it is sent as a broadcast.
     */
    public static void intent(Context context, JSONObject json) {
        Intent intent = JSONHandler.getIntent(json, context);
        if (intent == null)
            return;
        try {
            if (!(context instanceof android.app.Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                sendImplicitBroadcast(context, intent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the intent explicitly to every manifest receiver that matches it (implicit broadcasts
     * do not reach manifest receivers from API 26 on).
     */
    public static void sendImplicitBroadcast(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }

    /**
     * Broadcast inside this app only.
     */
    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts an action to other apps: to their runtime receivers and, from API 26 on, to the
     * manifest receivers that declare it.
     */
    public static void sendIntent(Context context, String action) {
        Intent intent = new Intent(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            sendImplicitBroadcast(context, intent);
        context.sendBroadcast(intent);
    }

    /*==========Device and packages===============*/

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * value when the device runs API level api or later, else !value.
     */
    public static boolean checkApi(int api, boolean value) {
        return Build.VERSION.SDK_INT >= api ? value : !value;
    }

    /**
     * Rewrites an http:// URL to https:// when secure, an https:// URL to http:// when not.
     */
    public static String secureUrl(String url, boolean secure) {
        if (url == null)
            return null;
        if (secure && url.regionMatches(true, 0, "http://", 0, 7))
            return "https://" + url.substring(7);
        if (!secure && url.regionMatches(true, 0, "https://", 0, 8))
            return "http://" + url.substring(8);
        return url;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * First non-loopback IPv4 address of an interface that is up; "" if none.
     */
    public static String getLanIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isOnline(Context context) {
        return AppStatus.getInstance(context).isOnline();
    }

    /**
     * A removable volume (USB drive, SD card) is mounted.
     */
    public static boolean hasExternal(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()))
                        return true;
                }
            }
            return false;
        }
        return ExternalSources.getUsbDrive() != null;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSystemApp(Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package owns the top activity of the foreground task. From API 21 on the task list only
     * shows this app's own tasks (and the launcher), so other packages then read as not in front.
     */
    @SuppressWarnings("deprecation")
    public static boolean getCurRunningActivityPackageNameTuning(Context context, String packageName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null)
                return tasks.get(0).topActivity.getPackageName().equals(packageName);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Whether a process of the package runs (true/false, usable as a JavaScript literal).
     */
    public static boolean getRunningPackage(Context context, String packageName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName.equals(packageName))
                        return true;
                    if (process.pkgList != null) {
                        for (String pkg : process.pkgList) {
                            if (pkg.equals(packageName))
                                return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return getCurRunningActivityPackageNameTuning(context, packageName);
    }

    /**
     * Installed packages as [{package_name, name, version_name, version_code, system}].
     */
    public static JSONArray getInstalledApk(Context context) {
        JSONArray list = new JSONArray();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            try {
                JSONObject apk = new JSONObject();
                apk.put("package_name", info.packageName);
                apk.put("name", info.applicationInfo != null ? pm.getApplicationLabel(info.applicationInfo).toString() : info.packageName);
                apk.put("version_name", info.versionName != null ? info.versionName : "");
                apk.put("version_code", info.versionCode);
                apk.put("system", info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                list.put(apk);
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    /**
     * Runs the command with "su -c" and returns its standard output ("" on failure).
     */
    public static String sudoForResult(String command) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            String output = new String(readStream(process.getInputStream()), "UTF-8");
            process.waitFor();
            return output;
        } catch (Exception e) {
            return "";
        }
    }

    /*==========Files===============*/

    /**
     * Writes the text (UTF-8) to dir/name, creating dir; replaces an existing file.
     */
    public static void writeToFile(String content, String dir, String name) {
        try {
            File folder = new File(dir);
            if (!folder.exists())
                folder.mkdirs();
            writeBytes(new File(folder, name), content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text into the web folder of the elements, where local web pages are loaded from.
     */
    public static void writeToFile(Context context, String content, String name) {
        writeToFile(content, FileDetector.getDirElement() + "/web/", name);
    }

    /**
     * Decodes base64 content and writes the bytes to path/file, creating path.
     */
    public static void writeBase64File(String content, String file, String path) {
        try {
            File folder = new File(path);
            if (!folder.exists())
                folder.mkdirs();
            writeBytes(new File(folder, file), base64ToBytes(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file's text (UTF-8); "" when it cannot be read.
     */
    public static String readFromFile(File file) {
        try {
            return new String(readBytes(file), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The file's lines joined by separator; "" when it cannot be read.
     */
    public static String readFromFile(File file, String separator) {
        List<String> lines = readAllLines(file);
        return lines == null ? "" : TextUtils.join(separator, lines);
    }

    /**
     * The file's bytes; empty when it cannot be read.
     */
    public static byte[] readBytesFromFile(File file) {
        try {
            return readBytes(file);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * Number of lines in the file (0 when it cannot be read).
     */
    public static long readLines(File file) {
        List<String> lines = readAllLines(file);
        return lines == null ? 0 : lines.size();
    }

    /**
     * Removes count lines starting at line start (0-based) and writes the rest back, each line
     * ended by separator.
     */
    public static void deleteLines(File file, int start, int count, String separator) {
        List<String> lines = readAllLines(file);
        if (lines == null)
            return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i >= start && i < start + count)
                continue;
            sb.append(lines.get(i)).append(separator);
        }
        try {
            writeBytes(file, sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last line of the file.
     */
    public static void deleteLastLine(File file) {
        List<String> lines = readAllLines(file);
        if (lines == null || lines.isEmpty())
            return;
        deleteLines(file, lines.size() - 1, 1, System.getProperty("line.separator"));
    }

    public static void copyFile(File source, File destination) {
        TemplateImporter.copyFile(source, destination);
    }

    /**
     * Deletes the file or the directory with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists())
            return false;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children)
                    deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * Empties the directory (it stays).
     */
    public static void deleteFiles(String dir) {
        deleteFiles(dir, new ArrayList<String>());
    }

    /**
     * Empties the directory except the entries whose name or absolute path is in keep.
     */
    public static void deleteFiles(String dir, ArrayList<String> keep) {
        File[] children = new File(dir).listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (keep != null && (keep.contains(child.getName()) || keep.contains(child.getAbsolutePath())))
                continue;
            deleteDir(child);
        }
    }

    /**
     * The entries of the directory; empty when it cannot be listed.
     */
    public static File[] fileFromDir(String dir) {
        File[] files = new File(dir).listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * Same as FileInfo.chmod.
     */
    public static int chmod(File file, int permissions) throws Exception {
        return FileInfo.chmod(file, permissions);
    }

    /**
     * A byte count as text, e.g. "1.2 GB".
     */
    public static String bytesToHuman(long size) {
        if (size < 1024)
            return size + " B";
        String units = "KMGTPE";
        int exp = (int) (Math.log(size) / Math.log(1024));
        if (exp > units.length())
            exp = units.length();
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, exp), units.charAt(exp - 1));
    }

    /*==========Base64 and bitmaps===============*/

    public static String bytesToBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] base64ToBytes(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * JPEG of the bitmap as base64.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return bytesToBase64(out.toByteArray());
    }

    /**
     * Scales to width x height. A size of 0 or less keeps the aspect ratio from the other size; both
     * 0 or less return the bitmap unchanged.
     */
    public static Bitmap bitmapScale(Bitmap bitmap, int width, int height) {
        if (width <= 0 && height <= 0)
            return bitmap;
        if (width <= 0)
            width = Math.max(1, Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight())));
        if (height <= 0)
            height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns a capture of a view whose content is turned clockwise by angle degrees (RotateLayout)
     * back upright. The result is always mutable (it is drawn on).
     */
    public static Bitmap bitmapRotate(Bitmap bitmap, float angle) {
        Bitmap rotated = bitmap;
        if (angle % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-angle);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (!rotated.isMutable()) {
            Bitmap copy = rotated.copy(rotated.getConfig() != null ? rotated.getConfig() : Bitmap.Config.ARGB_8888, true);
            if (rotated != bitmap)
                rotated.recycle();
            rotated = copy;
        }
        return rotated;
    }

    /*==========Crypto===============*/

    /**
     * Decryption of the encrypted (".md5") schedule files: base64 text, AES/CBC/PKCS5Padding with
     * ConfigSetting.KEY_SECRET as key and ConfigSetting.VI_SECRET as IV.
     */
    public static class Crypto {
        /**
         * The plain text, or "" when it cannot be decrypted (no key, bad data), which the callers
         * then fail to parse as JSON.
         */
        public static String decrypt(String encrypted) {
            try {
                String key = ConfigSetting.KEY_SECRET;
                String iv = ConfigSetting.VI_SECRET;
                if (encrypted == null || key == null || iv == null || key.isEmpty() || iv.isEmpty())
                    return "";
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                        new IvParameterSpec(iv.getBytes("UTF-8")));
                return new String(cipher.doFinal(Base64.decode(encrypted.trim(), Base64.DEFAULT)), "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /*==========Private helpers===============*/

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void writeBytes(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static List<String> readAllLines(File file) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null)
                    lines.add(line);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return lines;
    }
}
