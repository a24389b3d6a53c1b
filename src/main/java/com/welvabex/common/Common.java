package com.welvabex.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.welvabex.R;
import com.welvabex.activities.BaseActivity;
import com.welvabex.utils.AppStatus;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class Common {

	private static int INSTALL_REPLACE_EXISTING = 2;

	public static boolean IsConnected() {
		return AppStatus.getInstance(AppConfig.APP_Context).isOnline();
	}

	@TargetApi(23)
	public static boolean checkDrawOverlayPermission(BaseActivity Context, int result) {
		/*
		 * check if we already have the draw overlay permission.
		 */
		if (Build.VERSION.SDK_INT >= 29) {
			if (!Settings.canDrawOverlays(Context)) {
				Context.runInBackground();
				/* if not let's check it out! */
				// Request permission!
				Toast.makeText(Context, Context.getResources().getString(R.string.overlay_permission_required), Toast.LENGTH_LONG).show();
				Context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Context.getPackageName())), result);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Set Keyboard Show or Hide
	 */
	public static boolean setHiddenKeyboard(boolean show) {
		Intent intent;
		if (show)
			intent = new Intent("com.welvabex.keyboards.SHOW");
		else
			intent = new Intent("com.welvabex.keyboards.HIDE");

		if (Ver.getVersion() >= 12)
			intent.setFlags(0x00000020);
		AppConfig.APP_Context.sendBroadcast(intent);
		return false;
	}

	public static boolean isKeyboardShown() {
		View mRootView = AppConfig.APP_Context.mRootView;
		Rect r = new Rect();

		// r will be populated with the coordinates of your view that area still visible.
		mRootView.getWindowVisibleDisplayFrame(r);

		DisplayMetrics dm = mRootView.getResources().getDisplayMetrics();
		int heightDiff = mRootView.getBottom() - r.bottom;
		/* Threshold size: dp to pixels, multiply with display density */

		boolean isKeyboardShown = heightDiff > 128 * dm.density;
		return isKeyboardShown;
	}

	public static void silentInstall(Activity Context, File f) {
		PackageManager pm = Context.getPackageManager();

		Class[] types = { Uri.class, IPackageInstallObserver.class, int.class, String.class };

		try {
			Runtime.getRuntime().exec("chmod 755 " + f.getAbsolutePath());
			CommonUtil.chmod(f, 0755);
			IPackageInstallObserver.Stub pio = new IPackageInstallObserver.Stub() {
				@Override
				public void packageInstalled(String packageName, int returnCode) throws RemoteException {

				}
			};

			Method pi = pm.getClass().getMethod("installPackage", types);
			// 呼叫安装
			pi.invoke(pm, Uri.fromFile(f), pio, Common.INSTALL_REPLACE_EXISTING, "com.heran.market");

		} catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | SecurityException ite) {
			// if the silent install failed, fall back to the normal installer
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			Context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static String getRotationUrl(String src) {
		int r = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("rotation", 0);
		if (r != 0) {
			String filename = new File(src).getName();
			src = src.substring(0, src.length() - filename.length()) + r + "_" + filename;
		}
		return src;
	}

	public static String getRotationFile(String src) {
		String filename = new File(src).getName();
		int r = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("rotation", 0);

		if (r != 0)
			return FileDetector.getDirElement() + "/video/" + r + "_" + filename;
		else
			return FileDetector.getDirElement() + "/video/" + filename;
	}

	public static void clearApplicationData(Context Context) {
		File cache = Context.getCacheDir();
		File appDir = new File(FileDetector.getDirElement()).getParentFile();
		if (appDir.exists()) {
			CommonUtil.deleteDir(appDir);
		}

		appDir = new File(cache.getParent());
		if (appDir.exists()) {
			for (String s : appDir.list()) {
				if (!s.equals("lib")) {
					CommonUtil.deleteDir(new File(appDir, s));
				}
			}
		}
	}

	public static HashMap<String, String> getDeviceParam() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("network_connected", AppStatus.getInstance(AppConfig.APP_Context).isOnline() ? "1" : "0");
		params.put("device_online", !AppConfig.APP_Context.getServerStatus() ? "0" : "1");
		return CommonUtil.getParams(AppConfig.APP_Context, AppConfig.APP_Context.mInitializecheck.getDeviceInfo(), params);
	}

	public static JSONObject getDeviceParamToJson() {
		return JSONHandler.hashMapToJson(getDeviceParam());
	}

}
