/*
 * Builds a list of writable storage root directories for the app. getStorageDirectories asks the
 * StorageManager on Android 7 and later, or scans environment variables and known paths on older
 * releases, then appends the app's writable external files directories. The older scan also draws
 * on getExtSdCardPathsForActivity, getUsbDrive and the SingletonUsbOtg state. That state holds the
 * connected OTG device and its root Uri, and setConnectedDevice must come before setUsbOtgRoot.
 * UsbOtgRepresentation identifies a USB device by product id, vendor id and serial number, and its
 * equals and hashCode agree.
 */
package com.welvabex.utils;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ExternalSources {
    public final static String PREFIX_OTG = "otg:/";
    /**
     * Splits absolute paths into segments in the legacy scan to find the trailing user id.
     */
    public static final Pattern DIR_SEPARATOR = Pattern.compile("/");
    /**
     * Used only when neither EXTERNAL_STORAGE nor EMULATED_STORAGE_TARGET is set and this path
     * exists.
     */
    private static final String DEFAULT_FALLBACK_STORAGE_PATH = "/storage/sdcard0";

    /**
     * Returns the writable storage directories, including the app's external files directories.
     */
    public synchronized static File[] getStorageDirectories(
            final Context context, final boolean hideInternalStorage) {
        ArrayList<File> files = null;

        // Final set of paths
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            files = getStorageDirectoriesNew(context, hideInternalStorage);

        } else {
            files = getStorageDirectoriesLegacy(context, hideInternalStorage);
        }

        // The app directories are added after the volume roots without removing duplicates, so a
        // volume can appear both as its root and as the app directory on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Add every writable app-specific external files directory
            File externalAppDirs[] = context.getExternalFilesDirs(null);

            // getExternalFilesDirs returns null entries for volumes that are not available, hence
            // the null check.
            for (File file : externalAppDirs) {
                if (file != null && file.canWrite()) {
                    files.add(file);
                }
            }
        } else {
            // Return App external storage directory, that might be on a removable sd card
            File appDir = context.getExternalFilesDir(null);

            if (appDir != null && appDir.canWrite()) {
                files.add(appDir);
            }
        }

        return files.toArray(new File[0]);
    }

    /**
     * Lists the writable mounted volumes through the StorageManager (Android 7 and later).
     */
    private static synchronized ArrayList<File> getStorageDirectoriesNew(
            final Context context,
            final boolean hideInternalStorage) {
        final ArrayList<File> files = new ArrayList<>();

        final StorageManager storageManager = context.getSystemService(StorageManager.class);
        final List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

        for (final StorageVolume volume : storageVolumes) {
            // Volumes in any other state, such as unmounted or removed, are skipped; read-only
            // ones normally fail the canWrite check that follows.
            if (!volume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)
                    && !volume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                continue;
            }

            // A reflection failure here throws a RuntimeException that is not caught, so it
            // escapes getStorageDirectories.
            final File path = getVolumeDirectory(volume);
            if (!path.canWrite()) {
                continue;
            }

            final String description = volume.getDescription(context);
            final boolean removable = volume.isRemovable();

            // Every removable branch adds the path in the same way, so any writable removable
            // volume is kept; only non-removable volumes depend on hideInternalStorage.
            if (removable) {
                if (description.toUpperCase().contains("USB")) {
                    // USB
                    files.add(path);
                } else if (path.getPath().toUpperCase().contains("USB")) {
                    //USB non standard
                    files.add(path);
                } else {
                    // SD Card
                    files.add(path);
                }
            } else {
                if (!hideInternalStorage) {
                    // Internal Storage
                    files.add(path);
                }
            }
        }

        return files;
    }

    /**
     * Collects the storage directories from environment variables and known paths
     * on devices older than Android 7.
     */
    public synchronized static ArrayList<File> getStorageDirectoriesLegacy(
            final Context context, final boolean hideInternalStorage) {
        // Raw path strings gathered from all sources; they become File objects and are filtered
        // for writability only at the end.
        final List<String> rv = new ArrayList<>();

        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");

        // All Secondary SD-CARDs (all exclude primary): Separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

        // All Emulated SD-CARDs
        final String rawEmulatedStorageP23 = System.getenv("EMULATED_STORAGE_TARGET");

        // When EMULATED_STORAGE_TARGET is set, the emulated branch is used and EXTERNAL_STORAGE is
        // ignored.
        if (TextUtils.isEmpty(rawEmulatedStorageP23)) {
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // Neither EXTERNAL_STORAGE nor EMULATED_STORAGE_TARGET is set; fall back to a known path
                if (new File(DEFAULT_FALLBACK_STORAGE_PATH).exists()) {
                    rv.add(DEFAULT_FALLBACK_STORAGE_PATH);
                } else {
                    rv.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
            } else {
                // Device has physical external storage; use it
                rv.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage.
            // Append the numeric user id (last segment of the primary external storage path) if present
            String rawUserId;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                // A primary path of "/storage/emulated/0" ends in the numeric segment "0", so the
                // added entry becomes the emulated target plus "/0"; a non-numeric last segment
                // adds the target alone.
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = DIR_SEPARATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;

                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }

                rawUserId = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageP23);
            } else {
                rv.add(rawEmulatedStorageP23 + File.separator + rawUserId);
            }
        }

        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // A value such as "/storage/sdcard1:/storage/usbdisk" yields two entries on Android,
            // where the path separator is ":".
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }

        // On Android 6 and later, when the write-permission check returns true, every path
        // gathered so far is dropped and only the sources below remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && CommonUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            rv.clear();
        }

        // Add the external sd card roots found through getExternalFilesDirs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each sd card root is added once, and only if it is a readable directory.
            final String[] extSdCardPaths = getExtSdCardPathsForActivity(context);
            if (extSdCardPaths != null) {
                for (String path : extSdCardPaths) {
                    final File extSdcard = new File(path);
                    if (!rv.contains(path) && canListFiles(extSdcard)) {
                        rv.add(path);
                    }
                }
            }
        }

        final File usbDrive = getUsbDrive();
        if (usbDrive != null && !rv.contains(usbDrive.getPath())) {
            rv.add(usbDrive.getPath());
        }

        // The OTG marker is added only while SingletonUsbOtg holds a connected device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && SingletonUsbOtg.getInstance().isDeviceConnected()) {
            rv.add("otg://");
        }

        final ArrayList<File> files = new ArrayList<>();

        // Well-known internal paths and "/" are skipped when internal storage is hidden,
        // "/storage/sdcard1" is never skipped, and whatever remains survives only if writable.
        for (String file : rv) {
            final File dir = new File(file);

            if ("/storage/emulated/legacy".equals(file)
                    || "/storage/emulated/0".equals(file)
                    || "/mnt/sdcard".equals(file)) {
                if (hideInternalStorage) {
                    continue;
                }
            } else if ("/storage/sdcard1".equals(file)) {
                //NO-OP
            } else if ("/".equals(file)) {
                if (hideInternalStorage) {
                    continue;
                }
            }

            if (dir.canWrite()) {
                // Add external storage (USB and SdCard)
                files.add(dir);
            }
        }

        return files;
    }

    /**
     * Returns the first child of /storage whose name contains "usb" and that is searchable, then
     * tries two fixed paths, and returns null if none qualify.
     */
    public static File getUsbDrive() {
        File parent = new File("/storage");

        // listFiles returns null when /storage cannot be listed; the resulting exception is
        // swallowed so the fixed fallbacks are still tried.
        try {
            for (File f : parent.listFiles()) {
                if (f.exists() && f.getName().toLowerCase().contains("usb") && f.canExecute()) {
                    return f;
                }
            }
        } catch (Exception ignore) {
        }

        parent = new File("/mnt/sdcard/usbStorage");
        if (parent.exists() && parent.canExecute()) {
            return parent;
        }

        parent = new File("/mnt/sdcard/usb_storage");
        if (parent.exists() && parent.canExecute()) {
            return parent;
        }

        return null;
    }

    public static boolean canListFiles(File f) {
        return f.canRead() && f.isDirectory();
    }

    /**
     * Reads the hidden mPath field of the volume via reflection.
     */
    public static File getVolumeDirectory(final StorageVolume volume) {
        try {
            // mPath is a private field of StorageVolume, so access depends on the platform keeping
            // that field; any failure is rethrown unchecked.
            final Field fieldPath = StorageVolume.class.getDeclaredField("mPath");
            fieldPath.setAccessible(true);
            return (File) fieldPath.get(volume);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses getExternalFilesDirs(String) to find the roots of the external sd cards.
     *
     * @return The paths to external storage (to any of the sd cards). The "external" directory
     * under the app's files directory is created if it does not exist
     */
    public static String[] getExtSdCardPathsForActivity(Context context) {
        // Creating the "external" directory under the app's internal files directory is a side
        // effect; the returned paths come only from getExternalFilesDirs.
        List<String> paths = new ArrayList<>();
        File internalSdcard = new File(context.getFilesDir(), "external");

        if (!internalSdcard.exists()) {
            internalSdcard.mkdirs();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File file : context.getExternalFilesDirs("external")) {
                if (file != null) {
                    // A directory such as "/storage/sdcard1/Android/data/<package>/files/external"
                    // is cut back to "/storage/sdcard1"; directories without that segment are
                    // logged and skipped.
                    int index = file.getAbsolutePath().lastIndexOf("/Android/data");

                    if (index < 0) {
                        Log.w("External Sources", "Unexpected external file dir: " + file.getAbsolutePath());
                    } else {
                        String path = file.getAbsolutePath().substring(0, index);

                        try {
                            // Resolving symbolic links lets different spellings of one volume
                            // compare equal in the caller's contains checks.
                            path = new File(path).getCanonicalPath();
                        } catch (IOException e) {
                            // Keep non-canonical path.
                        }

                        paths.add(path);
                    }
                }
            }
        }

        // With no usable directory found, the fixed "/storage/sdcard1" path is returned so callers
        // always receive at least one entry.
        if (paths.isEmpty()) {
            paths.add("/storage/sdcard1");
        }

        return paths.toArray(new String[0]);
    }

    /**
     * Holds the OTG state for the process in a lazily created single instance shared by every
     * caller.
     */
    public static class SingletonUsbOtg {
        private static SingletonUsbOtg instance;
        private UsbOtgRepresentation connectedDevice = null;
        private Uri usbOtgRoot;

        private SingletonUsbOtg() {
        }

        public static SingletonUsbOtg getInstance() {
            if (instance == null) {
                instance = new SingletonUsbOtg();
            }

            return instance;
        }

        public void setConnectedDevice(UsbOtgRepresentation device) {
            connectedDevice = device;
        }

        public boolean isDeviceConnected() {
            return connectedDevice != null;
        }

        public void setUsbOtgRoot(Uri root) {
            // A root Uri can only be attached after setConnectedDevice has stored a device.
            if (connectedDevice == null) {
                throw new IllegalStateException("No device connected!");
            }

            this.usbOtgRoot = root;
        }

        public void resetUsbOtgRoot() {
            connectedDevice = null;
            usbOtgRoot = null;
        }

        public Uri getUsbOtgRoot() {
            return usbOtgRoot;
        }

        public boolean checkIfRootIsFromDevice(UsbOtgRepresentation device) {
            // Returns false whenever no root is set; otherwise it compares hash codes, which
            // combine product id, vendor id and serial number.
            return usbOtgRoot != null && (connectedDevice.hashCode() == device.hashCode());
        }
    }

    /**
     * Being a non-static inner class, each instance needs an enclosing ExternalSources instance to
     * be created.
     */
    public class UsbOtgRepresentation {
        public final int productID;
        public final int vendorID;
        public final String serialNumber;

        public UsbOtgRepresentation(int productId, int vendorId, String serialNumber) {
            this.productID = productId;
            this.vendorID = vendorId;
            this.serialNumber = serialNumber;
        }

        @Override
        public boolean equals(Object o) {
            // A null argument fails the instanceof test and returns false.
            if (!(o instanceof UsbOtgRepresentation)) {
                return false;
            }

            UsbOtgRepresentation other = (UsbOtgRepresentation) o;
            return productID == other.productID && vendorID == other.vendorID &&
                    (serialNumber == null ? other.serialNumber == null : serialNumber.equals(other.serialNumber));
        }

        @Override
        public int hashCode() {
            // Product 2, vendor 3 and a null serial give (2 * 37 + 3) * 37 = 2849; the same fields
            // as equals keep equal objects hashing alike.
            return ((productID * 37 + vendorID) * 37) + (serialNumber == null ? 0 : serialNumber.hashCode());
        }

    }
}
