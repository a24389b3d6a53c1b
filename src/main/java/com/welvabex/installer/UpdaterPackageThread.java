package com.welvabex.installer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.welvabex.activities.BaseActivity;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.FileInfo;
import com.welvabex.utils.JSONHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads (url_download) or takes a local (url_path) APK and installs it, or removes a package
 * (package_remove), on its own thread. Every outcome goes to the EventHandling.
 * With use_session (API 21+) the APK is installed through a PackageInstaller session whose status
 * arrives as the broadcast from getStatusIntent; otherwise the system installer is started for
 * result 224321 and BaseActivity hands the result to onInstallResponse.
 */
public class UpdaterPackageThread extends Thread
{
    private final static String TAG = "UpdaterPackageThread";

    public final static int REQUEST_INSTALL = 224321;

    private final static String APK_MIME = "application/vnd.android.package-archive";

    public interface EventHandling
    {
        void onDownloadingProgress(String packageName, long downloaded, long total);

        void onDownloading(String packageName, String filePath);

        void onDownloadSuccess(String packageName, String filePath);

        void onDownloadFailed(String packageName, String filePath, Exception e);

        void onInstallFailed(String packageName, String filePath, Exception e);

        void onInstallSuccess(String packageName, boolean autoRun);

        void onUninstallSuccess(String packageName, int status);

        void onUninstallFailed(String packageName, Exception e);

        void onLog(String message);

        void onBeforeInstalling(String packageName, JSONObject details, boolean autoRun);

        Uri getFileUri(File file);

        PendingIntent getStatusIntent(int requestCode, boolean autoRun);

        PendingIntent getRemoveStatusIntent(String packageName);
    }

    // The install started for result, waiting for onInstallResponse.
    private static EventHandling sPendingEvent;
    private static String sPendingPackage;
    private static String sPendingPath;
    private static boolean sPendingAutoRun;

    private final BaseActivity mActivity;
    private final EventHandling mEvent;
    private final JSONObject mJson;

    private UpdaterPackageThread(BaseActivity activity, EventHandling event, JSONObject json)
    {
        super(TAG);
        mActivity = activity;
        mEvent = event;
        mJson = json;
    }

    public static void updatePackage(BaseActivity activity, EventHandling event, JSONObject json)
    {
        new UpdaterPackageThread(activity, event, json).start();
    }

    /**
     * Returns the APK's version code when the APK is this app and newer than the installed
     * version, 0 when it is another app or not newer, and -1 when the APK cannot be read.
     */
    public static int isNewerFromAPK(File apk, Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null)
            return -1;
        if (!ctx.getPackageName().equals(info.packageName))
            return 0;
        try
        {
            int current = pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
            return info.versionCode > current ? info.versionCode : 0;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return -1;
        }
    }

    /**
     * The result of the system installer started by the legacy path.
     */
    public static void onInstallResponse(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_INSTALL || sPendingEvent == null)
            return;
        EventHandling event = sPendingEvent;
        sPendingEvent = null;
        if (resultCode == Activity.RESULT_OK)
            event.onInstallSuccess(sPendingPackage, sPendingAutoRun);
        else
            event.onInstallFailed(sPendingPackage, sPendingPath,
                    new Exception("Installer returned result " + resultCode));
    }

    @Override
    public void run()
    {
        String packageName = JSONHandler.getJsonParam(mJson, "package_name", "");
        boolean autoRun = JSONHandler.getJsonParam(mJson, "auto_run", false);
        boolean useSession = JSONHandler.getJsonParam(mJson, "use_session", false);

        if (JSONHandler.getJsonParam(mJson, "package_remove", false))
        {
            uninstall(packageName);
            return;
        }
        // As AutoInstall's use_service and self-update branches: an installed version that is not
        // older than the record's apk_version stays (without apk_version, an installed package stays).
        try
        {
            if (mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode
                    >= JSONHandler.getJsonParam(mJson, "apk_version", 0))
                return;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        File apk;
        String localPath = JSONHandler.getJsonParam(mJson, "url_path", "");
        if (!localPath.isEmpty())
        {
            apk = new File(localPath);
            if (!apk.isFile())
            {
                mEvent.onInstallFailed(packageName, localPath, new FileNotFoundException(localPath));
                return;
            }
        }
        else
        {
            apk = download(packageName, JSONHandler.getJsonParam(mJson, "url_download", ""));
            if (apk == null)
                return;
        }

        mEvent.onLog("Installing " + packageName + " version "
                + JSONHandler.getJsonParam(mJson, "package_version", JSONHandler.getJsonParam(mJson, "apk_version", ""))
                + " from " + apk.getAbsolutePath());
        mEvent.onBeforeInstalling(packageName, mJson, autoRun);
        if (useSession && Build.VERSION.SDK_INT >= 21)
            installWithSession(packageName, apk, autoRun);
        else
            installWithActivity(packageName, apk, autoRun);
    }

    private File downloadDir()
    {
        File base = mActivity.getExternalFilesDir(null);
        if (base == null)
            base = mActivity.getFilesDir();
        File dir = new File(base, "apk");
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns the downloaded APK, or null after onDownloadFailed.
     */
    private File download(final String packageName, String url)
    {
        FileInfo fileInfo = new FileInfo(downloadDir().getAbsolutePath(),
                (packageName.isEmpty() ? "package" : packageName) + ".apk");
        final String path = fileInfo.getFile().getAbsolutePath();
        if (url.isEmpty())
        {
            mEvent.onDownloadFailed(packageName, path, new IOException("No url_download"));
            return null;
        }
        mEvent.onLog("Downloading " + url + " to " + path);
        mEvent.onDownloading(packageName, path);
        final long[] downloaded = {0};
        boolean success = fileInfo.downloadFile(url, new FileDetector.OnReadBytes()
        {
            @Override
            public void trigger(long read, long total)
            {
                // read is the increase since the last call
                downloaded[0] += read;
                if (total > 0)
                    mEvent.onDownloadingProgress(packageName, downloaded[0], total);
            }

            @Override
            public void onComplete(File file)
            {
            }

            @Override
            public void onError(Exception e)
            {
            }

            @Override
            public void reloadFile(File file)
            {
            }
        });
        if (!success || !fileInfo.isFile())
        {
            mEvent.onDownloadFailed(packageName, path, new IOException("Download failed: " + url));
            return null;
        }
        mEvent.onDownloadSuccess(packageName, path);
        return fileInfo.getFile();
    }

    private void installWithSession(String packageName, File apk, boolean autoRun)
    {
        PackageInstaller.Session session = null;
        try
        {
            PackageInstaller installer = mActivity.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            if (!packageName.isEmpty())
                params.setAppPackageName(packageName);
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            try
            {
                InputStream in = new FileInputStream(apk);
                OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
                try
                {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                    session.fsync(out);
                }
                finally
                {
                    in.close();
                    out.close();
                }
                session.commit(mEvent.getStatusIntent(sessionId, autoRun).getIntentSender());
            }
            catch (Exception e)
            {
                session.abandon();
                throw e;
            }
            mEvent.onLog("Install session " + sessionId + " committed for " + packageName);
        }
        catch (Exception e)
        {
            mEvent.onInstallFailed(packageName, apk.getAbsolutePath(), e);
        }
        finally
        {
            if (session != null)
                session.close();
        }
    }

    private void installWithActivity(final String packageName, final File apk, final boolean autoRun)
    {
        final Intent intent;
        if (Build.VERSION.SDK_INT >= 14)
        {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setDataAndType(mEvent.getFileUri(apk), APK_MIME);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        sPendingEvent = mEvent;
        sPendingPackage = packageName;
        sPendingPath = apk.getAbsolutePath();
        sPendingAutoRun = autoRun;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mActivity.startActivityForResult(intent, REQUEST_INSTALL);
                }
                catch (Exception e)
                {
                    sPendingEvent = null;
                    mEvent.onInstallFailed(packageName, apk.getAbsolutePath(), e);
                }
            }
        });
    }

    private void uninstall(String packageName)
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            try
            {
                mActivity.getPackageManager().getPackageInstaller().uninstall(packageName,
                        mEvent.getRemoveStatusIntent(packageName).getIntentSender());
                mEvent.onLog("Uninstall requested for " + packageName);
            }
            catch (Exception e)
            {
                mEvent.onUninstallFailed(packageName, e);
            }
        }
        else
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
            catch (Exception e)
            {
                mEvent.onUninstallFailed(packageName, e);
            }
        }
    }
}
