/*
 * Runs a full-screen player that loads a schedule (from attached USB storage or the stored
 * schedule JSON), downloads the media it references, and stacks one FrameLayout per template
 * inside mTemplateLayers. Almost all work is funnelled through one Handler keyed by MSG_ACTION,
 * where posting an action first drops any pending message of the same action, so repeated requests
 * merge into one. The broadcast receiver, the installer callbacks and remote "trigger" messages
 * all turn into handler actions. Two worker threads feed it: the download thread persists
 * schedule_json and posts GET_JSON, and the setup thread reads that JSON and posts DISPLAY_DATA.
 * Tile maths scales and shifts the layers so each device of a multi-screen wall shows its own
 * slice.
 */
package com.welvabex.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welvabex.R;
import com.welvabex.checkin.Initializecheck;
import com.welvabex.checkin.WebDialog;
import com.welvabex.common.AppConfig;
import com.welvabex.common.Common;
import com.welvabex.common.KeepAlive;
import com.welvabex.common.Ver;
import com.welvabex.dialogs.DiagnosticDialog;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.RotateLayout;
import com.welvabex.elementviews.Template;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImage;
import com.welvabex.elementviews.mixmedia.MixAudio;
import com.welvabex.elementviews.mixmedia.MixExternal;
import com.welvabex.elementviews.mixmedia.MixVideo;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.factory.AutoInstall;
import com.welvabex.installer.UpdaterPackageThread;
import com.welvabex.localstorage.TemplateImporter;
import com.welvabex.nfc.NfcHandler;
import com.welvabex.otherlibs.Falcon.Falcon;
import com.welvabex.schedule.ScheduleJSON;
import com.welvabex.schedule.ScheduleTime;
import com.welvabex.serversync.SyncBoardcast;
import com.welvabex.serversync.SyncElement;
import com.welvabex.serversync.SyncListener;
import com.welvabex.service.WelvabexService;
import com.welvabex.utils.AppPreference;
import com.welvabex.utils.AppStatus;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.ConfigSetting;
import com.welvabex.utils.DeviceInfo;
import com.welvabex.utils.DeviceTimeSync;
import com.welvabex.utils.ExternalSources;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.FileInfo;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;
import com.welvabex.utils.SendToServer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members here are shared between the UI thread, the setup thread and the download thread.
 * Handler messages are the usual way to move work back to the UI thread.
 */
public class BaseActivity extends Activity implements KeyEvent.Callback
{
	/**
	 * Holds the schedule array that the setup runnable chose most recently. SCHEDULE_DATA
	 * publishes it as is, and it keeps its old value when a setup pass finds no new data.
	 */
	private JSONArray data;
	protected static final String TAG = "DisplayActivity";
	/**
	 * Player state that PLAYER_STATUS reports to the service. clearData puts it back to 1, and
	 * onDestroy reports 0 directly.
	 */
	public static int CURRENT_STATUS = 1;
	/**
	 * The whole wall canvas, before translation, as computed by calcTileCanvas. On a single device
	 * it equals the base width and height.
	 */
	public Rect mRectFull;
	protected ProgressBar mDownloadProgress;
	public static final int REQUEST_CAMERA = 226372;
	private static final int REQUEST_CODE_PERMISSIONS = 123;
	private static final int REQUEST_OVERLAY_CODE = 5525;
	/**
	 * When this array is empty, checkPermissions finds nothing ungranted and calls
	 * onRequestPermissionsResult with zero-length arrays, so the exit loop there never runs.
	 */
	private static final String[] REQUIRED_PERMISSIONS = new String[]{
	};
	private static final int REQUEST_STORAGE = 223;

	private TextView mDisplayClock, mDisplayInfo, mTxtMessage;
	private View mImageLogo, mSplashScreen;
	/**
	 * mIntentFilters is built lazily by monitorBroadcast for actions that web elements ask for.
	 * The mount filter holds system storage and USB actions. The own filter is always registered
	 * with the OWN_BROADCAST permission.
	 */
	private IntentFilter mIntentFilters, mIntentMountFilters, mIntentOwnFilters;
	private static final String OWN_BROADCAST = "com.welvabex.permission.OWN_BROADCAST"; // signature: held by this app alone
	/**
	 * The looping rotation uses these two fields. goNextCampaign picks the current and the next
	 * looping template, and startNextCampaign cross-fades between them.
	 */
	private Template mCurrentCampaign;
	private Template mNextCampaign;
	private ScheduleJSON mScheduler;
	protected FrameLayout mTemplateLayers;
	public boolean mIsSecureUrl;
	/**
	 * Set true whenever setup loads new data and cleared at the end of showActiveTemplates.
	 * createLayerCampaign reloads an existing template's data only while it is true.
	 */
	private boolean mDataChanged = true;
	/**
	 * Receives callbacks from UpdaterPackageThread. It turns them into progress-bar updates,
	 * status strings for web elements and device log codes. The receiver also calls it when an
	 * INSTALL_STATUS or UNINSTALL_STATUS broadcast arrives.
	 */
	public UpdaterPackageThread.EventHandling mInstallEvent = new UpdaterPackageThread.EventHandling()
	{
		@Override
		public void onDownloadingProgress(String packageName, long downloaded, long total)
		{
			// The percentage is computed in float and then rounded. For example, 512 of 2048 bytes
			// gives 0.25 * 100 = 25, and DOWNLOADPROGRESS shows that value on the progress bar.
			int percentage = Math.round((float) downloaded / total * 100);
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, percentage);
		}

		@Override
		public void onDownloading(String packageName, String filePath)
		{
			for (MixWeb me : MixWeb.getAllWebElement())
			{
				me.installedApp(packageName, "downloading");
			}
		}

		@Override
		public void onDownloadSuccess(String packageName, String filePath)
		{
			// -1 tells setProgressIndicator to hide the bar rather than show a value.
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
			// This opens a short background window, so the pause caused by the installer screen
			// does not schedule RESUME_TIMER and finish the player.
			runInBackground();
			for (MixWeb me : MixWeb.getAllWebElement())
			{
				me.installedApp(packageName, "downloaded");
			}
			LogDevice.code(130, new String[]{new File(filePath).getName(), packageName});
		}

		@Override
		public void onDownloadFailed(String packageName, String filePath, Exception e)
		{
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
			for (MixWeb me : MixWeb.getAllWebElement())
			{
				me.installedApp(packageName, "failed download");
			}
			LogDevice.code(133, true, new String[]{new File(filePath).getName(), packageName});
		}

		@Override
		public void onInstallFailed(String packageName, String filePath, Exception e)
		{
			for (MixWeb me : MixWeb.getAllWebElement())
			{
				me.installedApp(packageName, "failed Install");
			}
			LogDevice.code(134, new String[]{filePath});
		}

		@Override
		public void onInstallSuccess(String packageName, boolean autoRun)
		{
			try
			{
				if (autoRun)
				{
					runInBackground();
					// Asks, by broadcast, for the installed package to be launched. It runs only
					// when the install was requested with autoRun.
					Intent intent = new Intent("com.welvabex.START_APP");
					intent.putExtra("package_name", packageName);
					sendBroadcast(intent);
				}
				// The 2000 ms delay lets the install settle before APP_INSTALL reports "success"
				// to every web and external element.
				triggerHandler(2000, MSG_ACTION.APP_INSTALL, packageName);
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onUninstallSuccess(String packageName, int status)
		{
			LogDevice.code(138, new String[]{packageName});
		}

		@Override
		public void onUninstallFailed(String packageName, Exception e)
		{
			LogDevice.code(137, new String[]{packageName});
		}

		@Override
		public void onLog(String message)
		{
			if (AppConfig.DEBUG)
				Log.d("UpdaterPackageThread", message);
		}

		@Override
		public void onBeforeInstalling(String packageName, JSONObject details, boolean autoRun)
		{
			if (autoRun)
				runInBackground();
		}

		@Override
		public Uri getFileUri(File file)
		{
			// Below API 24 a plain file: URI is returned. From API 24 on, the file goes through
			// the FileProvider whose authority is the package name plus ".provider".
			if (Build.VERSION.SDK_INT < 24)
				return Uri.fromFile(file);
			return FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".provider", file);
		}

		@Override
		public PendingIntent getStatusIntent(int requestCode, boolean autoRun)
		{
			// The INSTALL_STATUS broadcast comes back to myreceiver through the own filter. The
			// auto_run extra is read there and passed to onInstallSuccess.
			Intent intent = new Intent("com.welvabex.INSTALL_STATUS");
			intent.putExtra("auto_run", autoRun);
			return PendingIntent.getBroadcast(BaseActivity.this, requestCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		@Override
		public PendingIntent getRemoveStatusIntent(String packageName)
		{
			// The receiver reads the package name from the PackageInstaller extras on the result,
			// not from this intent.
			return PendingIntent.getBroadcast(BaseActivity.this, 0, new Intent("com.welvabex.UNINSTALL_STATUS"),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
	};
	/**
	 * Runs on mTemplateSetupThread, which startTemplateThread creates for each GET_JSON. It picks
	 * the schedule source (USB, stored JSON marked as USB mode, or plain stored JSON), splits it
	 * into templates and schedules, then posts DISPLAY_DATA. It returns early on registration, on
	 * an empty group, or when interrupted.
	 */
	private Runnable setup = new Runnable()
	{
		@Override
		public void run()
		{
			if (AppConfig.DEBUG)
				Log.i(TAG, "Setup Start Running " + mSetupCounter);
			mSetupCounter++;

			// The overrideusb value is written by managenondisplayJSON from a server-settings
			// object. "2" turns off reading from USB here, and "1" makes stored USB-mode data
			// preferred when no new USB data was read.
			SharedPreferences mPrefs = getSharedPreferences("overrideusb", 0);
			String overrideusb = mPrefs.getString("overrideusb", "0");
			mloadedfromusb = false;
			JSONArray jtemp = null;

			if (AppConfig.DEBUG)
				Log.i(TAG, "usbpref:" + overrideusb + ", loadedfromusb = " + usbjustconnected);

			// USB is scanned only when storage was seen (usbjustconnected), USB is not overridden
			// off, and the device setting allow_USB, which defaults to true, permits it.
			if (usbjustconnected && !overrideusb.equals("2")
					&& mInitializecheck.getDeviceInfo("allow_USB", true))
			{
				String cybpath = TemplateImporter.scanStorage(BaseActivity.this);
				if (AppConfig.DEBUG)
					Log.i(TAG, "cybpath path:" + cybpath);
				if (!cybpath.equals(""))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "cybpath exists:" + cybpath);
					updateError(R.string.downloadingSources, true);

					// A directory gets a basic template built from its contents. Any other path is
					// parsed as a package file. A null result is logged as a failure and leaves
					// mloadedfromusb false.
					if (new File(cybpath).isDirectory())
					{
						jtemp = TemplateImporter.createBasicTemplate(cybpath, BaseActivity.this);
					}
					else
					{
						jtemp = TemplateImporter.parseCYB(cybpath, BaseActivity.this);
					}
					if (jtemp == null)
					{
						LogDevice.code(331);
					}
					else
					{
						mloadedfromusb = true;
						LogDevice.code(330);
					}
				}
				else
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "cybpath not found");
				}
				// Clears the downloading message whether or not the scan found anything.
				updateError(R.string.downloadingSources, false);
			}
			if (overrideusb.equals("1"))
			{
				if (AppConfig.DEBUG)
					Log.i(TAG, "Should prefer usb data");
				// With override "1" and nothing read from USB, the stored schedule_json is used.
				// It counts as USB data only when its first object carries usbmode "1".
				if (jtemp == null)
				{
					try
					{
						String cybpath = CommonUtil.getPrefData(AppConfig.APP_Context,
								"schedule_json", "");
						jtemp = new JSONArray(cybpath);
						// An empty or non-array stored value throws here. The catch leaves jtemp
						// as whatever was parsed, or null, and mloadedfromusb false.
						JSONObject one = jtemp.getJSONObject(0);
						if (one.has("usbmode")
								&& one.getString("usbmode").equals("1"))
						{
							mloadedfromusb = true;
							LogDevice.code(330);
							if (AppConfig.DEBUG)
								Log.i(TAG, "Loaded from usb = true");
						}
					}
					catch (Exception e)
					{
						if (AppConfig.DEBUG)
							Log.e(TAG, "error reading prefs for json");
					}
				}
			}
			try
			{
				if (isSplashScreenShown()) updateDeviceInfo();
				// An unregistered device shows no campaign. All layers are destroyed and nothing
				// is posted.
				if (mInitializecheck.isRegisterRequire())
				{
					LogDevice.code(110);
					destroyalltemplates();
					return;
				}
				// loadJSON reads jtemp when mloadedfromusb is set, and the stored schedule_json
				// otherwise. It also applies server settings and passes the data to AutoInstall.
				JSONArray jlocal = loadJSON(mloadedfromusb, jtemp);
				// Precedence works like this. USB data is taken first, and local data replaces it
				// unless the USB load succeeded. For example, jtemp null and an empty stored value
				// give data = [], which leads to the group check below. If both are null, data
				// keeps the previous pass's value.
				if (jtemp != null) data = jtemp;
				if (jlocal != null && !mloadedfromusb) data = jlocal;
				if (data != null)
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "JTEMP LENGTH=" + data.length());
					// An empty schedule only counts as "not in a group" when group_id is 0. An
					// empty schedule with a group falls through and clears the display through an
					// empty template list.
					if (data.length() == 0
							&& mInitializecheck.getDeviceInfo("group_id", 0) == 0)
					{
						if (AppConfig.DEBUG)
							Log.w(TAG, "DEVICE NOT PART OF A GROUP ON WELVABEX");
						updateError(R.string.devicenotingroup, true);
						destroyalltemplates();
						mJSONTemplates = new JSONArray();
						mSchedules = new ArrayList<ScheduleTime>();
						return;
					}
					else
					{
						// New data marks templates for reload in createLayerCampaign, and both
						// lists are replaced before the display is redrawn.
						mDataChanged = true;
						mJSONTemplates = getTemplateJSON(data);
						mSchedules = loadSchedules(data);

						// Thread.interrupted() also clears the flag. stopTemplateThread interrupts
						// and nulls the field, so a superseded pass stops here instead of posting
						// a stale display.
						if (Thread.interrupted() || mTemplateSetupThread == null)
							return;
						// Dropping the scheduler makes getScheduler build a fresh ScheduleJSON on
						// the next DISPLAY_DATA, so schedules from the old data are not kept.
						mScheduler = null;
						{
							updateError(R.string.downloadingSources, false);
							triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
							triggerHandler(MSG_ACTION.DISPLAY_DATA, null);
							if (mInitializecheck.getDeviceInfo("enable_screenshot", false))
								triggerHandler(5000, MSG_ACTION.SAVE_SCREENSHOT);
							// Master sync is requested 5 s after the new data is in place, after
							// the first DISPLAY_DATA has been queued.
							triggerHandler(5000, MSG_ACTION.REQUEST_TILE_SYNC);
						}
						return;
					}
				}
			}
			catch (Exception e)
			{
				LogDevice.code(350);
				e.printStackTrace();
			}
		}
	};

	public boolean autorestart = true;
	/**
	 * Every intent is first passed to all web elements, including actions they registered through
	 * monitorBroadcast. The action is then mapped to handler work. An intent with a null action
	 * stops after that forwarding.
	 */
	private BroadcastReceiver myreceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			for (MixWeb me : MixWeb.getAllWebElement())
			{
				me.notifyBroadcastIntent(intent);
			}

			if (intent.getAction() == null)
				return;
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
					|| intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)
					|| intent.getAction().equals("com.welvabex.USB_DEVICE_ATTACHED"))
			{
				// USB_CHECK runs after 3 s and USB_UPDATE after 5 s. The has_requested extra is
				// present only when onRequestPermissionsResult replays this broadcast, and in that
				// case USB_UPDATE skips its permission check.
				triggerHandler(3000, MSG_ACTION.USB_CHECK);
				triggerHandler(5000, MSG_ACTION.USB_UPDATE,
						intent.hasExtra("has_requested"));
			}
			else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)
					|| intent.getAction().equals("com.welvabex.USB_DEVICE_DETACHED"))
			{
				triggerHandler(3000, MSG_ACTION.USB_CHECK);
			}
			else if (intent.getAction().equals("com.welvabex.CONNECTIVITY_OFF"))
			{
				// Online status goes through AppConfig.APP_Context, which onResume sets to the
				// current activity instance.
				AppConfig.APP_Context.triggerHandler(MSG_ACTION.ONLINE_STATUS, 0);
			}
			else if (intent.getAction().equals("com.welvabex.CONNECTIVITY_ON"))
			{
				triggerHandler(1000, MSG_ACTION.CONNECTED, true);

				AppConfig.APP_Context.triggerHandler(MSG_ACTION.ONLINE_STATUS, 1);
				// The device is checked in again only if it is still in the CHECKED_ONLINE state
				// or the online help dialog reports it was hidden.
				if (mRunStatus == APP_STATUS.CHECKED_ONLINE || mInitializecheck.hideOnlineHelpDialog())
					mInitializecheck.recheckInDevice();
			}
			else if (intent.getAction().equals("com.welvabex.INSTALL_STATUS"))
			{
				if (Build.VERSION.SDK_INT >= 21)
				{
					// A missing status extra defaults to 1, which is not
					// PackageInstaller.STATUS_SUCCESS (0), so it is reported as a failure.
					if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 1) == PackageInstaller.STATUS_SUCCESS)
					{
						mInstallEvent.onInstallSuccess(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
								intent.getBooleanExtra("auto_run", false));
					}
					else
					{
						mInstallEvent.onInstallFailed(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
								intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME) + ".apk", null);
					}
				}
			}
			else if (intent.getAction().equals("com.welvabex.UNINSTALL_STATUS"))
			{
				if (Build.VERSION.SDK_INT >= 21)
				{
					if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 1) == PackageInstaller.STATUS_SUCCESS)
					{
						mInstallEvent.onUninstallSuccess(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
								0);
					}
					else
					{
						mInstallEvent.onUninstallFailed(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME), null);
					}
				}
			}
			else if (intent.getAction().equals("com.welvabex.TRIGGER"))
			{
				// TRIGGER needs a "trigger" extra naming a MSG_ACTION (case-insensitive). "data"
				// is parsed as a JSON object if possible and otherwise kept as a string. An
				// unknown name makes valueOf throw, and that exception is swallowed.
				Bundle extra = intent.getExtras();
				if (extra != null)
					try
					{
						Object data = null;
						try
						{
							data = new JSONObject(extra.getString("data", ""));
						}
						catch (JSONException e)
						{

							data = extra.getString("data", "");
						}
						// The optional "delay" extra is the handler delay in milliseconds.
						if (extra.containsKey("delay"))
							AppConfig.APP_Context.triggerHandler(extra.getInt("delay"),
									MSG_ACTION.valueOf(extra.getString("trigger").toUpperCase()), data);
						else
							AppConfig.APP_Context.triggerHandler(
									MSG_ACTION.valueOf(extra.getString("trigger").toUpperCase()), data);
					}
					catch (IllegalArgumentException e)
					{

					}
			}
			else if (intent.getAction().equals("com.welvabex.RECEIVED_MSG"))
			{
				Bundle extra = intent.getExtras();
				if (extra != null)
					try
					{
						String topic = extra.getString("topic", "");
						String message = extra.getString("payload", "");
						// Web elements get the raw payload before any parsing, so they see
						// messages that are not valid JSON arrays too.
						AppConfig.APP_Context.pushWebMessage(topic, message);
						JSONArray jArray = new JSONArray(message);
						if (AppConfig.DEBUG)
							Log.d(TAG, TAG + " - payload (" + jArray.length() + ") :" + message);
						// Each payload item with type "trigger" posts its action. Because
						// triggerHandler drops a pending message of the same action, two items
						// naming the same action leave only the last one queued.
						for (int i = 0; i < jArray.length(); i++)
						{
							JSONObject d = jArray.getJSONObject(i);
							if (JSONHandler.getJsonParam(d, "type", "").equalsIgnoreCase("trigger"))
							{
								try
								{
									Object data = null;
									if (d.has("data"))
									{
										data = d.get("data");
									}
									triggerHandler(JSONHandler.getJsonParam(d, "delay", 0),
											MSG_ACTION.valueOf(JSONHandler.getJsonParam(d, "trigger", "")
													.toUpperCase()), data);
									if (AppConfig.DEBUG)
										Log.d(TAG, TAG + " - " + MSG_ACTION.valueOf(JSONHandler.getJsonParam(d, "trigger", "")
												.toUpperCase()));
								}
								catch (IllegalArgumentException e)
								{

								}
							}
						}
					}
					catch (JSONException e)
					{

					}

			}
			else if (intent.getAction().equals("com.welvabex.EXTERNAL_MSG")
					|| intent.getAction().equals("com.welvabex.EXTERNAL_DRAW")
					|| intent.getAction().equals("com.welvabex.EXTERNAL_STOP"))
			{
				// All three external actions are passed unchanged to every external element, which
				// tells them apart itself.
				for (MixExternal me : MixExternal.getAllExternalElement())
				{
					me.notifyExternalEvent(intent);
				}
			}
		}
	};

	/**
	 * Written on the UI thread by USB_CHECK and onCreate, and read on the setup thread. That is
	 * why it is volatile.
	 */
	protected volatile boolean usbjustconnected = false;
	protected int mSetupCounter;
	/**
	 * String resource ids listed on the splash screen. updateError adds and removes ids, and
	 * hiding the splash clears them.
	 */
	protected ArrayList<Integer> mErrorMessageIds = new ArrayList<>(0);
	protected ArrayList<Integer> mErrorToServerIds = new ArrayList<>(0);
	/**
	 * mFilesToDelete is filled by a successful download pass and emptied by removeUnusedFiles.
	 * mFilesToReload and mFilesToCheck are filled by the download queue callbacks.
	 */
	public List<File> mFilesToDelete = new ArrayList<File>();
	public List<File> mFilesToReload = new ArrayList<File>();
	public List<File> mFilesToCheck = new ArrayList<File>();
	/**
	 * A wall-clock time in ms. Requests to hide the splash are ignored until it passes. 0 means no
	 * hold.
	 */
	protected long mDelayShowingSplashScreen = 0;
	protected boolean mServerStatus = false;
	protected Thread mFileDownloadThread = null;
	protected boolean mloadedfromusb = false;
	protected int mNumOfThreadDownload = 0;
	protected SparseArray<String> mKeyName = new SparseArray<>();
	/**
	 * Set when media cannot fit even after deleting unused files. While it is set,
	 * startFileDownloadThread returns at once, and no code in this class clears it.
	 */
	protected boolean mIsMaxSpaceReach = false;
	/**
	 * Counts cache lookups in a row that the server did not resolve. checkServerCacheChanged logs
	 * once this goes past 10 and then resets it.
	 */
	protected int mNumOfCacheFailed = 0;
	protected Thread mTemplateSetupThread;
	protected boolean mShowingSplashInitDelay = false;
	public boolean mIsActive = false;
	private NfcHandler mNfcHandler;
	public View mRootView;
	public Initializecheck mInitializecheck = null;
	public Rect mRectViewable = null, mRectViewableWithOffset = null;
	public float mScaleW = 1, mScaleH = 1;
	/**
	 * Each listener receives every down and up key event in dispatchKeyEvent, whether or not an
	 * earlier one consumed it.
	 */
	public List<View.OnKeyListener> mKeyListeners = new ArrayList<View.OnKeyListener>();
	public boolean mHasRebooted = false;
	/**
	 * Starts as INITIAL. ONLINE_STATUS moves it to ONLINE or OFFLINE, and onResume uses it to
	 * decide whether to schedule check-ins.
	 */
	public APP_STATUS mRunStatus = APP_STATUS.INITIAL;
	private FileDetector mFileDownloadQueue = null;
	/**
	 * While true, onPause does not schedule RESUME_TIMER and onResume skips its full restart work.
	 * runInBackground sets it for a limited time.
	 */
	private boolean mStayInBackgroud = false;
	/**
	 * Caches the external_requests preference. requestExternal sets it back to null so the next
	 * read goes to preferences again.
	 */
	private String mExternalList = null;
	/**
	 * The URL list the running download thread works on. startFileDownloadThread compares new
	 * lists against it to decide whether to keep, restart or skip that thread.
	 */
	private JSONArray mProcessingScheduleUrls = null;
	public RotateLayout mScreenOverlay = null;
	public JSONArray mJSONTemplates = new JSONArray();
	public ArrayList<ScheduleTime> mSchedules = new ArrayList<ScheduleTime>();


	public enum APP_STATUS
	{
		INITIAL, CHECKED_ONLINE, HAS_ONLINE, ONLINE, OFFLINE
	}

	/*
	 * Stop runnables from running in background on device that are set to keep alive, but allow them to run in background for some time
	 */
	public void runInBackground()
	{
		// The default window is 5000 ms.
		runInBackground(5000);
	}

	public void runInBackground(int milliseconds)
	{
		mStayInBackgroud = true;
		// Each call posts its own clearing runnable, so the earliest one to expire wins.
		// runInBackground(10000) followed by runInBackground() clears the flag after 5 s.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mStayInBackgroud = false;
			}
		}, milliseconds);
	}

	public void pushWebMessage(String topic, String message)
	{
		for (MixWeb me : MixWeb.getAllWebElement())
		{
			me.pushMessage(topic, message);
		}
	}

	public void notifyWebLogging(int logType, String tag, String message)
	{
		for (MixWeb me : MixWeb.getAllWebElement())
		{
			me.logNotify(logType, tag, message);
		}
	}

	public void activateNfcReader()
	{
		// The reader is created once and then reused. destroyalltemplates pauses it and sets it to
		// null, so the next call builds a new one.
		if (mNfcHandler == null)
		{
			mNfcHandler = new NfcHandler(this, new NfcHandler.OnReceiveNFC()
			{
				@Override
				public void processMessage(String tagNdef)
				{
					for (MixWeb me : MixWeb.getAllWebElement())
					{
						me.nfcMessage(tagNdef);
					}
				}
			});
		}
	}

	public void writeNfc(String data)
	{
		if (mNfcHandler != null)
		{
			mNfcHandler.writeTag(data);
		}
	}

	/**
	 * Adds an action to the lazily built dynamic filter and does nothing if the action is already
	 * there. To grow an existing filter, the receiver is unregistered, which removes all its
	 * registrations, so the mount and own filters are registered again before the enlarged filter.
	 */
	public void monitorBroadcast(String action)
	{
		if (mIntentFilters == null)
		{
			mIntentFilters = new IntentFilter();
		}
		else if (mIntentFilters.hasAction(action))
		{
			return;
		}
		else
		{
			unregisterReceiver(myreceiver);
			registerReceiver(myreceiver, mIntentMountFilters);
			registerReceiver(myreceiver, mIntentOwnFilters, OWN_BROADCAST, null);
		}
		mIntentFilters.addAction(action);
		registerReceiver(myreceiver, mIntentFilters);
	}

	public void requestDownload(String url)
	{
		// Setting the number to -1 means the next CHECK_SERVER_CACHE finds a server index
		// different from mCacheNo and downloads again. A value of -1 does not itself schedule a
		// check.
		saveCacheNo(-1);
	}

	public void showLogo(boolean show)
	{
		mImageLogo.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Created while the activity is constructed on the main thread, so every action below runs on
	 * the UI thread. Message numbers are ordinal + 1 through what().
	 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Drops a copy of this action queued after this one, so an action re-posted while
			// waiting runs once. SPLASH_SCREEN is exempt so that show and hide requests queued in
			// sequence all run.
			if (msg.what != what(MSG_ACTION.SPLASH_SCREEN))
				handler.removeMessages(msg.what);
			// Subtracting 1 reverses what(). Runnables posted on this handler use what 0 and never
			// reach handleMessage.
			switch (MSG_ACTION.values()[msg.what - 1])
			{
				case DISPLAY_DATA:
					// Schedule evaluation runs off the UI thread in an AsyncTask. This case then
					// re-posts itself every SCHEDULE_INTERVAL, which keeps the display loop going.
					new AsyncTask<Void, Void, Void>()
					{

						@Override
						protected Void doInBackground(Void... params)
						{
							try
							{
								getScheduler().updatetemplates(mSchedules);
							}
							catch (Exception e)
							{
								if (ConfigSetting.DEBUG)
									e.printStackTrace();
							}
							return null;
						}
					}.execute();

					if (isSplashScreenShown())
						mDisplayClock.setText(DeviceTimeSync.getDisplayTime());
					triggerHandler(AppConfig.SCHEDULE_INTERVAL, MSG_ACTION.DISPLAY_DATA);
					break;
				case DRAWTEMPLATES:
					showActiveTemplates();
					break;
				case RELOADTEMPLATE:
					// Closes only the visible templates, clears every layer view and resets the
					// scheduler, so the next DISPLAY_DATA builds the layers again from scratch.
					getActiveTemplates(new RunTemplate()
					{

						@Override
						public void trigger(Template currentTemplate)
						{
							currentTemplate.closetemplate(false);
						}
					});
					mTemplateLayers.removeAllViews();
					MixVideo.destroyActiveVideoPlayer();
					getScheduler().reset();
					break;
				case GET_JSON:
					if (AppConfig.DEBUG)
						Log.w(TAG, "setup start GET_JSON ");
					startTemplateThread();
					break;
				case CHECK_SERVER_CACHE:
					// The next check is always rescheduled first. An Integer payload, or a numeric
					// String, starts a download for that cache number directly. A non-numeric
					// String would make parseInt throw.
					triggerHandler(AppConfig.CACHE_INTERVAL, MSG_ACTION.CHECK_SERVER_CACHE);
					String cacheno = "-1";
					if(msg.obj instanceof Integer)
					{
						startFileDownloadThread((Integer)msg.obj);
						return;
					}
					else if(msg.obj instanceof String)
					{
						cacheno = (String)msg.obj;
						startFileDownloadThread(Integer.parseInt(cacheno));
						return;
					}

					else if(AppConfig.DEBUG)
					{
						SharedPreferences mSharedPrefs = getSharedPreferences(
								"com.welvabex.cache", 0);
						Log.w(TAG, mRunStatus.name() + " setup start CHECK_SERVER_CACHE ("
								+ mSharedPrefs.getInt("cacheno", -1) + ")");
					}
					if (mIsActive)
						CommonUtil.savePrefData(BaseActivity.this, "check_cache_time", DeviceTimeSync.getTime() + "", false);
					if (mRunStatus != APP_STATUS.CHECKED_ONLINE)
						checkServerCacheChanged();
					break;
				case PLAYER_STATUS:
					WelvabexService.actionPlayerStatus(BaseActivity.this, BaseActivity.CURRENT_STATUS, mServerStatus, AppConfig.URL_SERVER);
					break;
				case ONLINE_STATUS:
					// The payload is 0 or 1 and compared as text. Only a real change reports
					// player status, notifies templates and logs the new state. A repeated value
					// just refreshes the device info.
					boolean isOnline = Integer.parseInt(msg.obj.toString()) == 1;
					if (isOnline != mServerStatus)
					{
						mServerStatus = isOnline;
						triggerHandler(3000, MSG_ACTION.PLAYER_STATUS);
						getActiveTemplates(new RunTemplate()
						{
							@Override
							public void trigger(Template currentTemplate)
							{
								currentTemplate.deviceOnlineChanged();
							}
						});
						triggerHandler(1000, MSG_ACTION.LOG_ONLINE_STATUS);
						if (mServerStatus)
						{
							// A device that had only checked online gets a CONNECTED load when it
							// first reaches the server.
							if (mRunStatus == APP_STATUS.CHECKED_ONLINE)
							{
								triggerHandler(1000, MSG_ACTION.CONNECTED, true);
							}
							mRunStatus = APP_STATUS.ONLINE;
							if (mInitializecheck.hideOnlineHelpDialog())
								triggerHandler(2000, MSG_ACTION.CHECKIN);
						}
						else
							mRunStatus = APP_STATUS.OFFLINE;
					}
					else if (mRunStatus == APP_STATUS.CHECKED_ONLINE && !isOnline)
					{
						// Covers the case where the status did not change but the device never got
						// past CHECKED_ONLINE. It still ends up marked offline.
						mRunStatus = APP_STATUS.OFFLINE;
					}

					updateDeviceInfo();
					break;
				case LOG_ONLINE_STATUS:
					LogDevice.code(mServerStatus ? 171 : 170, new String[]{
							mInitializecheck.getDeviceInfo("group_name", ""),
							getScheduler().mTmplShowing,
							getScheduler().mScheDateStarts,
							getScheduler().mScheDateEnds
					});
					break;
				case CHECKIN:
					// A JSONArray payload is saved as device settings without asking the server,
					// and the next check-in is rescheduled. Any other payload, or an empty one,
					// falls through to a server check-in.
					if(msg.obj instanceof JSONArray)
					{
						String deviceIntel = "";
						try
						{
							deviceIntel =((JSONArray) msg.obj).toString();
						}
						catch(Exception e){}
						if(!"".equals(deviceIntel))
						{
							mInitializecheck.saveDeviceSetting(deviceIntel,false);
							triggerHandler(AppConfig.CHECKIN_INTERVAL, MSG_ACTION.CHECKIN);
							break;
						}
					}
					if (AppStatus.getInstance(BaseActivity.this).isOnline())
					{
						try
						{
							mInitializecheck.checkDeviceToServer();
						}
						catch(Exception e)
						{

						}

					}
					else if (mRunStatus == APP_STATUS.INITIAL)
					{
						mInitializecheck.showOnlineHelpDialog();
					}
					// Both the time sync and the next check-in use CHECKIN_INTERVAL, so this case
					// repeats itself.
					DeviceTimeSync.updateServerTimeBy(AppConfig.CHECKIN_INTERVAL, AppConfig.APP_Context);
					triggerHandler(AppConfig.CHECKIN_INTERVAL, MSG_ACTION.CHECKIN);
					break;
				case KEEPALIVEMESSAGE:
					// Runs every 10000 ms while the handler is alive, each time calling
					// KeepAlive.notifyRestart with 20000 ms.
					KeepAlive.notifyRestart(BaseActivity.this,
							20000, "Routine Restart check");
					triggerHandler(10000, MSG_ACTION.KEEPALIVEMESSAGE);
					break;
				case REQUEST_TILE_SYNC:
					SyncElement.requestMasterSync();
					break;
				case CLEAR_CACHE:
					clearData(true, true, true);
					mInitializecheck.clearServer();
					break;
				case SPLASH_SCREEN:
					if (msg.obj != null && msg.obj instanceof Boolean)
					{
						showSplashScreen((Boolean) msg.obj);
					}
					else
					{
						showSplashScreen(true);
					}
					break;
				case KEY_EVENT:
					// The key code arrives as text. A zero or missing code does nothing, and any
					// other code is replayed as a down and an up event through dispatchKeyEvent,
					// so key listeners see a full press.
					int keyCode = msg.obj != null ? Integer.parseInt(msg.obj.toString()) : 0;
					if (keyCode != 0)
					{
						if (AppConfig.DEBUG)
							Toast.makeText(BaseActivity.this, "KEY_EVENT " + keyCode, Toast.LENGTH_SHORT).show();
						dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								keyCode));
						dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								keyCode));
					}
					break;
				case SCREENSHOT:
					JSONObject data = new JSONObject();
					if (msg.obj != null)
					{
						try
						{
							// The payload JSON supplies the scale size and the publish target for
							// savescreenshot. Without a payload, an empty object is used, which
							// still takes the publish path.
							data = (JSONObject) msg.obj;
						}
						catch (Exception e)
						{
							data = new JSONObject();
						}
					}
					savescreenshot(data);
					break;
				case SAVE_SCREENSHOT:
					savescreenshot(null);
					// savescreenshot(null) writes the log image. The loop keeps running only while
					// enable_screenshot stays on.
					if (mInitializecheck.getDeviceInfo("enable_screenshot", false))
						triggerHandler(AppConfig.SCREENSHOT_INTERVAL,
								MSG_ACTION.SAVE_SCREENSHOT);
					break;
				case DOWNLOADPROGRESS:
					if (msg.obj != null)
					{
						int progress = Integer.parseInt(msg.obj.toString());
						setProgressIndicator(progress);
					}
					break;
				case CHANGE_SERVER:
					if (msg.obj instanceof JSONObject)
					{
						if (((JSONObject) msg.obj).has("server_url"))
						{
							// Only a JSON object that contains server_url is used. A String
							// payload is passed on as it is.
							mInitializecheck.setCheckinServer((JSONObject) msg.obj);
							updateDeviceInfo();
							refreshSplashScreen();
						}
					}
					else if (msg.obj instanceof String)
					{
						mInitializecheck.setCheckinServer((String) msg.obj);
						updateDeviceInfo();
						refreshSplashScreen();
					}
					break;
				case SET_ACTIVE:
					mIsActive = true;
					break;
				// Needs element_id and index. A "transition" key switches to the MixElement form,
				// with timer defaulting to -1. Elements that are not MixElement instances are
				// ignored.
				case SET_ACTIVE_SOURCE:
				{
					JSONObject data2 = new JSONObject();
					if (msg.obj != null)
					{
						try
						{
							data2 = (JSONObject) msg.obj;
						}
						catch (Exception e)
						{
							data2 = new JSONObject();
						}
					}
					if (data2.has("element_id") && data2.has("index"))
					{
						int element_id = JSONHandler.getJsonParam(data2,
								"element_id", 0);
						Element e = MixWeb.getElementById(element_id);
						if (e != null && e instanceof MixElement)
						{
							if (data2.has("transition"))
								((MixElement) e).setActiveSource(
										JSONHandler.getJsonParam(data2, "index",
												0),
										JSONHandler.getJsonParam(data2,
												"transition", ""),
										JSONHandler.getJsonParam(data2, "timer",
												-1));
							else
								e.setActiveSource(JSONHandler.getJsonParam(
										data2, "index", 0));
						}
					}
					break;
				}
				case SET_TEXT_SOURCE:
				{
					JSONObject data3 = new JSONObject();
					if (msg.obj != null)
					{
						try
						{
							data3 = (JSONObject) msg.obj;
						}
						catch (Exception e)
						{
							data3 = new JSONObject();
						}
					}
					if (data3.has("element_id") && data3.has("index"))
					{
						int element_id = JSONHandler.getJsonParam(data3,
								"element_id", 0);
						Element e = MixWeb.getElementById(element_id);
						if (e != null && e instanceof MixElement)
						{
							((MixElement) e).setSourceText(JSONHandler
									.getJsonParam(data3, "index", 0),
									JSONHandler.getJsonParam(data3, "text", ""));
						}
					}
					break;
				}
				case PACKAGE:
					if (msg.obj != null)
					{
						if (msg.obj instanceof JSONObject)
						{
							try
							{
								new AutoInstall(BaseActivity.this, handler,
										"[" + msg.obj.toString() + "]", true);
							}
							catch (Exception e)
							{
							}
						}
						if (msg.obj instanceof JSONArray)
							try
							{
								new AutoInstall(BaseActivity.this, handler,
										msg.obj.toString(), true);
							}
							catch (Exception e)
							{
							}
					}
					break;
				case SHOW_DIALOG:
					if (msg.obj != null && msg.obj instanceof JSONObject)
					{
						try
						{
							WebDialog.showData((JSONObject) msg.obj);
							WelvabexService.sendPushMessage(BaseActivity.this,
									MSG_ACTION.SHOW_DIALOG.toString(), "showing",
									(JSONObject) msg.obj);
						}
						catch (Exception e)
						{
						}
					}
					break;
				case HIDE_DIALOG:
					WebDialog.remove();
					break;
				case INTENT:
					if (msg.obj != null && msg.obj instanceof JSONObject)
					{
						try
						{
							CommonUtil.intent(BaseActivity.this, (JSONObject) msg.obj);
						}
						catch (Exception e)
						{
						}
					}
					break;
				case CONNECTED:
					if (msg.obj instanceof Boolean)
						mInitializecheck.loadDeviceOnConnect((Boolean) msg.obj);
					else
						mInitializecheck.loadDeviceOnConnect(false);
					break;
				case GO_NEXT_CAMPAIGN:
					goNextCampaign(false);
					break;
				case START_NEXT_CAMPAIGN:
					startNextCampaign();
					break;
				case REBOOT:
					try
					{
						DeviceInfo.reboot(
								BaseActivity.this,
								mInitializecheck.getDeviceInfo("reboot_setting", new JSONObject()));
						if (msg.obj instanceof JSONObject)
							WelvabexService.sendPushMessage(BaseActivity.this,
									MSG_ACTION.REBOOT.toString(), "rebooting",
									(JSONObject) msg.obj);
					}
					catch (Exception e)
					{
						if (msg.obj instanceof JSONObject)
							WelvabexService.sendPushError(BaseActivity.this, MSG_ACTION.REBOOT.toString(), "rebooting",
									(JSONObject) msg.obj);
					}
					break;
				case RESUME_TIMER:
					// Fires 5 s after an onPause that kept the player alive. If the activity is
					// still inactive it finishes with autorestart true, so onDestroy schedules a
					// restart. If it is active again, only the background flag is cleared.
					if (!mIsActive)
					{
						autorestart = true;
						if (mInitializecheck.isKeyDeactived(3))
							LogDevice.code(122);
						restartApp(false);
					}
					else
						mStayInBackgroud = false;
					break;
				case ERROR_CHECK:
					checkForErrors();
					// ERROR_CHECK repeats every 15 s until destroyalltemplates or
					// showActiveTemplates stops it.
					triggerHandler(15000, MSG_ACTION.ERROR_CHECK);
					break;
				case ACTIVE_CAMPAIGN:
					JSONObject aData;
					try
					{
						aData = new JSONObject();
						aData.put("type", "active_campaign");
						// Includes templates that are not visible, so the report shows every
						// loaded layer with its state.
						ArrayList<Template> temps = getActiveTemplates(null, false);
						JSONArray cArray = new JSONArray();
						JSONObject cItem;
						for (Template temp : temps)
						{
							cItem = new JSONObject();
							cItem.put("name", temp.name);
							cItem.put("user_template_id", temp.user_template_id);
							cItem.put("visible", temp.visible);
							cItem.put("active", temp.getActive());
							cItem.put("duration", temp.getDuration());
							cItem.put("layer", temp.getOrdering());
							cItem.put("require_schedule", temp.mRequireSchedule);
							cItem.put("schedule", temp.getSchedule() != null ? temp.getSchedule().mData
									: null);
							cArray.put(cItem);
						}
						aData.put("data", cArray);
						WelvabexService.publish(BaseActivity.this, msg.obj, aData);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				case SCHEDULE_DATA:
					try
					{
						aData = new JSONObject();
						aData.put("type", "schedule_data");
						aData.put("data", BaseActivity.this.data);
						WelvabexService.publish(BaseActivity.this, msg.obj, aData);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				case STOP_PLAYER:
					finishNoRestart();
					break;
				case STAY_IN_BACKGROUND:
					// The payload must be a JSONObject. "duration" defaults to 5000 ms.
					JSONObject d = (JSONObject) msg.obj;
					runInBackground(JSONHandler.getJsonParam(d, "duration", 5000));
					break;
				case USB_UPDATE:
					// The payload is false unless this broadcast was replayed after a permission
					// request. In that case, if the first storage root cannot be listed, write
					// permission is requested and this pass stops, and the replay runs the rest.
					if (msg.obj instanceof Boolean && (Boolean) msg.obj == false)
					{
						File[] files = ExternalSources.getStorageDirectories(BaseActivity.this, true);
						if (files.length == 0)
							return;
						if (ExternalSources.canListFiles(files[0]) == false)
						{
							runInBackground();
							ActivityCompat.requestPermissions(
									BaseActivity.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									REQUEST_STORAGE
							);
							return;
						}
					}
					// Reloads the schedule from the new storage, then looks for APKs on it.
					CommonUtil.resetParams();
					triggerHandler(MSG_ACTION.GET_JSON);
					List<File> apks = FileDetector.searchExtension(ExternalSources.getStorageDirectories(
							BaseActivity.this, true), "apk");
					// Only the first APK newer than the installed version is queued, as a
					// self-update with use_service false.
					for (File f : apks)
					{
						int newverion = UpdaterPackageThread.isNewerFromAPK(f, BaseActivity.this);
						if (newverion > 0)
						{
							try
							{
								JSONObject apk = new JSONObject();
								apk.put("url_path", f.getAbsolutePath());
								apk.put("package_name", getPackageName());
								apk.put("apk_version", "" + newverion);
								apk.put("app_update", true);
								apk.put("use_service", false);
								JSONArray aj = new JSONArray();
								aj.put(apk);
								triggerHandler(MSG_ACTION.PACKAGE, aj);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							break;
						}
					}
					break;
				case WEB_REQUEST:
					if (msg.obj instanceof JSONObject)
						try
						{
							for (MixWeb me : MixWeb.getAllWebElement())
							{
								me.notifyWebHttpRequest((JSONObject) msg.obj);
							}
						}
						catch (Exception e)
						{

						}
					break;
				case IN_APP_UPDATE:
					checkInAppUpdate(msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject());
					break;
				case APP_INSTALL:
					if (msg.obj instanceof String)
					{
						String packagename = (String) msg.obj;
						for (MixWeb me : MixWeb.getAllWebElement())
							me.installedApp(packagename, "success");
						for (MixExternal mex : MixExternal.getAllExternalElement())
							mex.installedApp(packagename, "success");
					}
					break;
				case BRING_TO_FRONT:
					// The package restriction is removed from the launch intent before it is
					// started.
					Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
					i.setPackage(null);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(i);
					break;
				case BRING_TO_BACK:
					Intent b = getPackageManager().getLaunchIntentForPackage(getPackageName());
					b.setPackage(null);
					b.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(b);
					break;
				case USB_CHECK:
					// Rechecks storage. When storage is gone, imported package data is cleaned,
					// and code 332 is logged if the current schedule came from USB. GET_JSON then
					// reloads from the remaining source.
					usbjustconnected = CommonUtil.hasExternal(BaseActivity.this);
					if (!usbjustconnected)
					{
						TemplateImporter.parseCYBClean();
						if (mloadedfromusb)
						{
							LogDevice.code(332);
						}
					}
					updateStoragePath();
					triggerHandler(1000, MSG_ACTION.GET_JSON);
					break;
			}
		}

	};

	/**
	 * Keeps a comma-separated list of names in preferences. With "a,b", adding "c" stores "a,b,c",
	 * while adding "b" changes nothing. Any change triggers a check-in 10 s later.
	 */
	public void requestExternal(String name)
	{
		String list = getExternalList();
		List<String> items = Arrays.asList(list.split(","));
		if (list.isEmpty() || !items.contains(name))
		{
			if (list.isEmpty())
				CommonUtil.savePrefData(this, "external_requests", name);
			else
				CommonUtil.savePrefData(this, "external_requests", list + "," + name);
			mExternalList = null;
			triggerHandler(10000, MSG_ACTION.CHECKIN);
		}
	}

	public String getExternalList()
	{
		if (mExternalList == null)
			mExternalList = CommonUtil.getPrefData(this, "external_requests", "");
		return mExternalList;
	}

	/**
	 * A negative cacheNo is replaced by the cache stored for the current schedule_url in
	 * schedule_urls, and -1 is used when none matches. A value still negative after that becomes
	 * mCacheNo. The stored number is then reset before the download starts.
	 */
	public void onCampaignAddonChanged(int cacheNo)
	{
		if (cacheNo < 0)
		{
			String url = mInitializecheck.getDeviceInfo("schedule_url", "");
			if (!url.isEmpty())
			{
				try
				{
					JSONArray urls = new JSONArray(mInitializecheck.getDeviceInfo("schedule_urls", new JSONArray()).toString());
					boolean exists = false;
					for (int i = 0; i < urls.length(); i++)
					{
						if (compareEqualUrl(JSONHandler.getJsonParam(urls.getJSONObject(i), "url", ""), url))
						{
							exists = true;
							cacheNo = JSONHandler.getJsonParam(urls.getJSONObject(i), "cache", -1);
							break;
						}
					}
					if (!exists)
						cacheNo = -1;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		cacheNo = cacheNo < 0 ? mInitializecheck.mCacheNo : cacheNo;
		saveCacheNo(-1);
		startFileDownloadThread(cacheNo);
	}

	/**
	 * Compares two URLs with everything from the last dot removed. "s/a.json" and "s/a.md5" are
	 * equal. The cut is at the last dot anywhere in the string, and a dot at index 0 is kept.
	 */
	private boolean compareEqualUrl(String A, String B)
	{
		if (A.isEmpty() && B.isEmpty())
			return true;
		if (A.isEmpty() || B.isEmpty())
			return false;
		int position = A.lastIndexOf('.');
		A = position > 0 ? A.substring(0, position) : A;
		position = B.lastIndexOf('.');
		B = position > 0 ? B.substring(0, position) : B;
		if (A.equals(B))
			return true;
		return false;
	}

	/**
	 * Builds the download list from the device's schedule_urls plus the current schedule_url,
	 * adding it if missing. Each entry then takes the saved data and loaded flag from the stored
	 * list, but only when the cache numbers match. When JSON is invalid, an empty array is
	 * returned and nothing downloads.
	 */
	public JSONArray getScheduleUrls(int cacheNo)
	{
		try
		{
			JSONArray urls = new JSONArray(mInitializecheck.getDeviceInfo("schedule_urls", new JSONArray()).toString());
			String url = mInitializecheck.getDeviceInfo("schedule_url", "");
			int position = -1;
			if (!url.isEmpty())
			{
				for (int i = 0; i < urls.length(); i++)
				{
					if (compareEqualUrl(JSONHandler.getJsonParam(urls.getJSONObject(i), "url", ""), url))
					{
						position = i;
						break;
					}
				}
			}
			if (position < 0)
			{
				JSONObject object = new JSONObject();
				object.put("url", url);
				// For a missing URL, -1 and 0 both store mCacheNo. For example, cacheNo 7 stores
				// 7, and -1 stores the current mCacheNo.
				cacheNo = cacheNo == -1 ? 0 : cacheNo;
				object.put("cache", cacheNo == 0 ? mInitializecheck.mCacheNo : cacheNo);
				urls.put(object);
			}
			else if (position >= 0 && cacheNo != -1)
			{
				JSONObject object = urls.getJSONObject(position);
				// An existing entry is updated only when a specific cache number was given. 0 maps
				// to mCacheNo.
				cacheNo = cacheNo == 0 ? mInitializecheck.mCacheNo : cacheNo;
				object.put("cache", cacheNo == 0 ? mInitializecheck.mCacheNo : cacheNo);
			}


			JSONArray data = new JSONArray(CommonUtil.getPrefData(
					AppConfig.APP_Context, "schedule_urls", "[]"));
			JSONObject one, two;
			for (int i = 0; i < urls.length(); i++)
			{
				one = urls.getJSONObject(i);
				for (int x = 0; x < data.length(); x++)
				{
					two = data.getJSONObject(x);
					if (compareEqualUrl(JSONHandler.getJsonParam(one, "url", ""),
							JSONHandler.getJsonParam(two, "url", "")))
					{
						// Reusing the saved data only on matching cache numbers means a changed
						// number leaves the entry without "data" or "loaded", so startFileDownload
						// fetches it again.
						if (JSONHandler.getJsonParam(one, "cache", 0) == JSONHandler.getJsonParam(two, "cache", 0)
								&& two.has("data"))
						{
							one.put("data", JSONHandler.getJsonParam(two, "data", new JSONArray()));
							if (JSONHandler.getJsonParam(two, "loaded", false))
								one.put("loaded", true);
						}
						break;
					}
				}
				urls.put(i, one);
			}
			return urls;
		}
		catch (JSONException e)
		{
		}
		return new JSONArray();
	}

	/**
	 * Moves media storage when the configured path differs from the saved one. It clears the
	 * files, deletes the old elements folder, switches FileDetector to the new folder, saves it,
	 * and checks the server cache after 10 s to download again.
	 */
	public void updateStoragePath()
	{
		final String oldDir = CommonUtil.getPrefData(this, "storage_path", FileDetector.getDataDir());
		final String newDir = FileDetector.getDataDir(this,
				mInitializecheck.getDeviceInfo("storage_path", ""),
				mInitializecheck.getDeviceInfo("use_external_storage", false));
		if (newDir.equals(oldDir))
			return;
		AppConfig.APP_Context.clearData(false, true, false);
		try
		{
			CommonUtil.deleteFiles(oldDir + "/welvabex/elements", new ArrayList<String>());
		}
		catch (Exception e)
		{
		}
		FileDetector.setDataDir(newDir);
		LogDevice.code(241, new String[]{newDir});
		CommonUtil.savePrefData(this, "storage_path", newDir);
		CommonUtil.resetParams();
		triggerHandler(10000, MSG_ACTION.CHECK_SERVER_CACHE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order matters here. Config and device data are loaded before any view reads device
		// settings, and the receivers' filters are built before onResume registers them.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_display);
		// These names label keys in key logs. onKeyUp logs code 120 only for keys listed here.
		mKeyName.put(184, "Recent button");
		mKeyName.put(KeyEvent.KEYCODE_BACK, "BACK KEY");
		mKeyName.put(KeyEvent.KEYCODE_GUIDE, "LOGIN KEY - Remote");
		mKeyName.put(124, "LOGIN KEY - Keyboard");
		AppConfig.initConfig(this);
		cleanOldVersionData();
		mTemplateLayers = ((FrameLayout) findViewById(R.id.templatelayout));
		mTemplateLayers.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
						MixWeb.notifyDeviceTouched(view, event);
						break;
				}
				return false;
			}
		});
		mRootView = findViewById(R.id.activity_display).getRootView();
		mScreenOverlay = (RotateLayout) findViewById(R.id.screenoverlay);
		mSplashScreen = findViewById(R.id.splashscreen);
		mDisplayInfo = (TextView) findViewById(R.id.txtdeviceinfo);
		mDisplayClock = (TextView) findViewById(R.id.txtClock);
		mTxtMessage = (TextView) findViewById(R.id.txtMessage);
		mImageLogo = findViewById(R.id.imagelogo);
		mInitializecheck = new Initializecheck();
		if (getPackageName().endsWith("lite"))
		{
			try
			{
				getPackageManager().getPackageInfo("com.welvabex", 0);
				clearData(true, true, true);
				startActivity(getPackageManager().getLaunchIntentForPackage("com.welvabex"));
				finish();
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		mInitializecheck.loadDeviceData(true);
		MixImage.initializeSettings();
		// Every device log entry is also passed to web elements.
		LogDevice.setListener((code, tag, message) -> notifyWebLogging(code, tag, message));
		triggerHandler(5000, MSG_ACTION.PLAYER_STATUS);
		mTemplateLayers.setBackgroundColor(mInitializecheck.getDeviceInfo("background", -1));
		// A missing or "1" device_start sets mHasRebooted. This method then always writes "0".
		if (CommonUtil.getPrefData(this, "device_start", "1", false).equals("1"))
			mHasRebooted = true;

		CommonUtil.savePrefData(this, "device_start", "0", false);
		if (mInitializecheck.getDeviceInfo("restart", 0) == 1)
		{
			mInitializecheck.setDeviceInfo("restart", 0);
			mDelayShowingSplashScreen = System.currentTimeMillis() + 5000;
			AppConfig.APP_Context.triggerHandler(MSG_ACTION.SPLASH_SCREEN, true);
		}

		File logs = new File(FileDetector.getDirLog() + "/log.txt");
		if (logs.exists())
			logs.delete();
		((TextView) findViewById(R.id.txtVersion))
				.setText("v" + (String) CommonUtil.getParams(AppConfig.APP_Context, mInitializecheck.getDeviceInfo())
						.get("app_ver"));
		((TextView) findViewById(R.id.txterrorstatus)).setText("");
		updateDeviceInfo();
		usbjustconnected = CommonUtil.hasExternal(this);
		// intent filters to receive SD card events
		mIntentMountFilters = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mIntentMountFilters.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mIntentMountFilters.addAction(Intent.ACTION_ATTACH_DATA);
		mIntentMountFilters.addDataScheme("file"); // the MEDIA_ actions come with the volume's file: uri
		mIntentMountFilters.addDataScheme(""); // and the others without data
		mIntentOwnFilters = new IntentFilter(); // the player's own broadcasts: registered with OWN_BROADCAST
		mIntentOwnFilters.addAction("com.welvabex.CONNECTIVITY_ON");
		mIntentOwnFilters.addAction("com.welvabex.CONNECTIVITY_OFF");
		mIntentOwnFilters.addAction("com.welvabex.TRIGGER");
		mIntentOwnFilters.addAction("com.welvabex.RECEIVED_MSG");
		mIntentOwnFilters.addAction("com.welvabex.USB_DEVICE_DETACHED");
		mIntentOwnFilters.addAction("com.welvabex.USB_DEVICE_ATTACHED");
		mIntentMountFilters.addAction("com.welvabex.EXTERNAL_MSG");
		mIntentMountFilters.addAction("com.welvabex.EXTERNAL_DRAW");
		mIntentMountFilters.addAction("com.welvabex.EXTERNAL_STOP");
		mIntentOwnFilters.addAction("com.welvabex.INSTALL_STATUS");
		mIntentOwnFilters.addAction("com.welvabex.UNINSTALL_STATUS");
		mIntentMountFilters.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mIntentMountFilters.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		// A detected package or folder on storage counts as newly connected, so the first setup
		// pass reads it.
		if (!TemplateImporter.scanStorage(this).equals(""))
		{
			usbjustconnected = true;
		}
		KeepAlive.notifyRestart(this, 20000, "Start up");
		setupDefaultUncaughtExceptionHandler();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DeviceInfo.init(this);
		if (AppConfig.DEBUG)
			Log.i(TAG, "Actual Window Width and Height:" + Integer.toString(DeviceInfo.Width) + " , " + Integer.toString(DeviceInfo.Height));
		this.findViewById(R.id.splashscreen).setVisibility(View.VISIBLE);

		mDownloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
		mDownloadProgress.setVisibility(View.INVISIBLE);
		triggerHandler(10000, MSG_ACTION.KEEPALIVEMESSAGE);
		updateTilePosition();
		SyncListener.start();
		mSetupCounter = 0;
		mRootView.setPadding(mInitializecheck.getDeviceInfo("padding_h", 0),
				mInitializecheck.getDeviceInfo("padding_v", 0),
				mInitializecheck.getDeviceInfo("padding_h", 0),
				mInitializecheck.getDeviceInfo("padding_v", 0));
		showSplashScreen(true);
		mRunStatus = APP_STATUS.INITIAL;
		triggerStopHandler(MSG_ACTION.DISPLAY_DATA); // never display old
		Common.setHiddenKeyboard(false);
		if (AppStatus.getInstance(this).isOnline())
			triggerHandler(1000, MSG_ACTION.CONNECTED, true);
		onRotationChange(false);
		// By default, permissions are requested only when the app is not a system app.
		if (mInitializecheck.getDeviceInfo("request_permissions", !CommonUtil.isSystemApp(this))) checkPermissions();
	}


	protected void checkPermissions()
	{
		final List<String> ungranted = new ArrayList<String>();
		for (String permission : REQUIRED_PERMISSIONS)
		{
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			ungranted.add(permission);
		}
		if (!ungranted.isEmpty())
		{
			ActivityCompat.requestPermissions(this,
					ungranted.toArray(new String[ungranted.size()]),
					REQUEST_CODE_PERMISSIONS);
		}
		else
		{
			int[] results = new int[REQUIRED_PERMISSIONS.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			onRequestPermissionsResult(REQUEST_CODE_PERMISSIONS, REQUIRED_PERMISSIONS, results);
		}
	}

	/**
	 * For REQUEST_CODE_PERMISSIONS, any denied permission ends the player without restart. The
	 * camera and storage codes fall through to the shared tail, which reloads the templates when
	 * the first result is granted.
	 */
	@Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_PERMISSIONS:
				for (int index = permissions.length - 1; index >= 0 ; --index)
				{
					if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
					{
						Toast.makeText(this, "Required permission '" + permissions[index] + "' not granted, exiting", Toast.LENGTH_LONG).show();
						finishNoRestart();
						return;
					}
				}
				return;
			case REQUEST_CAMERA:
				break;
			case REQUEST_STORAGE:
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Replays a mount broadcast with has_requested set, so USB_UPDATE goes on without
				// asking for permission again.
				Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED);
				mounted.putExtra("has_requested", true);
				myreceiver.onReceive(this, mounted);
				break;
			default:
				return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			triggerHandler(MSG_ACTION.RELOADTEMPLATE);
		}
	}

	/**
	 * Treats the device as part of a wall when the layout has more than one device or several
	 * device entries. It finds its own entry, becomes master when parent_id equals its own id, and
	 * converts the 1-based pos_row and pos_col to 0-based. Otherwise it falls back to
	 * single-screen defaults.
	 */
	private void updateTilePosition()
	{
		JSONObject tile;
		tile = mInitializecheck.getDeviceInfo("device_tile", new JSONObject());
		if (tile.has("layout")
				&& JSONHandler.getJsonParam(tile, "layout", new JSONObject()) != null
				&& tile.has("devices"))
		{
			JSONObject layout = JSONHandler.getJsonParam(tile, "layout", new JSONObject());
			JSONArray devices = JSONHandler.getJsonParam(tile, "devices", new JSONArray());
			JSONObject device;
			if (JSONHandler.getJsonParam(layout, "number_of_device", 1) > 1
					|| devices.length() > 1)
			{
				SyncElement.IsDeviceMirroring = JSONHandler.getJsonParam(layout, "tile_layout_name", "").equals("Mirror");
				SyncElement.enableSync = true;
				int device_id = mInitializecheck.getDeviceInfo("device_id", 0);
				for (int i = 0; i < devices.length(); i++)
				{
					try
					{
						device = devices.getJSONObject(i);
						if (JSONHandler.getJsonParam(device, "device_id", 0) == device_id)
						{
							SyncElement.IsMaster = JSONHandler.getJsonParam(device, "parent_id", 0) == device_id;
							setTilePositioning(JSONHandler.getJsonParam(device, "pos_row", 1) - 1,
									JSONHandler.getJsonParam(device, "pos_col", 1) - 1,
									layout);
							return;
						}
					}
					catch (JSONException e)
					{
					}
				}
			}
		}
		SyncElement.IsMaster = true;
		SyncElement.IsDeviceMirroring = false;
		SyncElement.enableSync = false;
		setTilePositioning(0, 0, new JSONObject());
	}

	/**
	 * Sizes the whole wall and this tile's rectangle. Take 1920x1080 tiles, 2x2, default gaps of
	 * 30. The wall is 2*1920+30 = 3870 wide and 2*1080+30 = 2190 high, the scale is about 2.016 by
	 * 2.028, and tile (1,1) is (1950,1110)-(3870,2190).
	 */
	private Rect calcTileCanvas(int row, int col, JSONObject detailJSON)
	{
		int xPoint, yPoint, BASEPIXELWidth, BASEPIXELHeight, maxRow, MAXCOLUMNS, lastRow, lastColumn, DISPLAYWidth, DISPLAYHeight, tileWidthGap, tileHeightGap;
		BASEPIXELWidth = JSONHandler.getJsonParam(detailJSON, "base_width", DeviceInfo.Width);
		BASEPIXELHeight = JSONHandler.getJsonParam(detailJSON, "base_height", DeviceInfo.Height);
		//Set layout dimensions
		maxRow = JSONHandler.getJsonParam(detailJSON, "max_rows", 1);
		MAXCOLUMNS = JSONHandler.getJsonParam(detailJSON, "max_cols", 1);
		// The row gap is added per row to y, and the column gap per column to x, in spite of the
		// variable names. Each defaults to 15 per row or column, and device settings override the
		// layout values.
		tileWidthGap = mInitializecheck.getDeviceInfo("tile_row_gap", JSONHandler.getJsonParam(detailJSON, "tile_row_gap", maxRow * 15));
		tileHeightGap = mInitializecheck.getDeviceInfo("tile_col_gap", JSONHandler.getJsonParam(detailJSON, "tile_col_gap", MAXCOLUMNS * 15));
		lastRow = maxRow - 1;
		lastColumn = MAXCOLUMNS - 1;
		//Set variables based on available data, or use default as previous values
		DISPLAYWidth = JSONHandler.getJsonParam(detailJSON, "width", 0);
		DISPLAYHeight = JSONHandler.getJsonParam(detailJSON, "height", 0);
		if (DISPLAYWidth == 0)
			DISPLAYWidth = MAXCOLUMNS * BASEPIXELWidth + lastColumn * tileHeightGap;
		if (DISPLAYHeight == 0)
			DISPLAYHeight = maxRow * BASEPIXELHeight + lastRow * tileWidthGap;
		//Calculate ratio of new scale
		mScaleW = (float) DISPLAYWidth / BASEPIXELWidth;
		mScaleH = (float) DISPLAYHeight / BASEPIXELHeight;
		//Define full Rectangle size, initially without translation
		mRectFull = new Rect(0, 0, DISPLAYWidth, DISPLAYHeight);
		//get device position info
		JSONObject dinfo = SyncBoardcast.getThisTileDevice();
		//if no device information, calculate offset
		if (!dinfo.has("x"))
		{
			xPoint = BASEPIXELWidth * col;
			xPoint = xPoint + (tileHeightGap * col);
			try
			{
				dinfo.put("x", xPoint);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (!dinfo.has("y"))
		{
			yPoint = BASEPIXELHeight * row;
			yPoint = yPoint + (tileWidthGap * row);
			try
			{
				dinfo.put("y", yPoint);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		return new Rect(
				JSONHandler.getJsonParam(dinfo, "x", 0),
				JSONHandler.getJsonParam(dinfo, "y", 0),
				JSONHandler.getJsonParam(dinfo, "x", 0) + BASEPIXELWidth,
				JSONHandler.getJsonParam(dinfo, "y", 0) + BASEPIXELHeight);
	}

	private void setTilePositioning(int row, int col, JSONObject detailJSON)
	{
		//Get position using new data
		Rect mRectDevice = calcTileCanvas(row, col, detailJSON);
		// With the pivot at the origin, scaling to wall size and then shifting by the tile's
		// top-left corner makes only this device's slice of the wall fill the screen.
		mTemplateLayers.setPivotX(0);
		mTemplateLayers.setPivotY(0);
		mTemplateLayers.setScaleX(mScaleW);
		mTemplateLayers.setScaleY(mScaleH);
		mTemplateLayers.setTranslationX(-mRectDevice.left);
		mTemplateLayers.setTranslationY(-mRectDevice.top);
		mTemplateLayers.invalidate();
		//Reload templates when the viewable area has changed
		int maxRow = JSONHandler.getJsonParam(detailJSON, "max_rows", 1);
		int MAXCOLUMNS = JSONHandler.getJsonParam(detailJSON, "max_cols", 1);
		// Templates are reloaded only when an already known viewable area changes. The first call
		// just records it.
		if (mRectViewable != null)
		{
			if (!mRectViewable.equals(mRectDevice))
			{
				mRectViewable = mRectDevice;
				mRectViewableWithOffset = new Rect(mRectDevice);
				// The offset rectangle reaches one gap further left or up for tiles that are not
				// in the first column or row. For example, column 1 at x 1950 with gap 30 gets
				// left = 1920.
				if (col > 0)
					mRectViewableWithOffset.left -= mInitializecheck.getDeviceInfo("tile_col_gap", JSONHandler.getJsonParam(detailJSON, "tile_col_gap", MAXCOLUMNS * 15));
				if (row > 0)
					mRectViewableWithOffset.top -= mInitializecheck.getDeviceInfo("tile_row_gap", JSONHandler.getJsonParam(detailJSON, "tile_row_gap", maxRow * 15));
				triggerHandler(MSG_ACTION.RELOADTEMPLATE, null);
			}
		}
		else
		{
			mRectViewable = mRectDevice;
			mRectViewableWithOffset = new Rect(mRectDevice);
			if (col > 0)
				mRectViewableWithOffset.left -= mInitializecheck.getDeviceInfo("tile_col_gap", JSONHandler.getJsonParam(detailJSON, "tile_col_gap", MAXCOLUMNS * 15));
			if (row > 0)
				mRectViewableWithOffset.top -= mInitializecheck.getDeviceInfo("tile_row_gap", JSONHandler.getJsonParam(detailJSON, "tile_row_gap", maxRow * 15));
		}
		if (AppConfig.DEBUG)
			Log.d(TAG, "tile: (" + row + ", " + col + ") device:(" + mRectViewable.toString()
					+ ") fullsize: (" + mRectFull.width() + " X " + mScaleW + ", "
					+ mRectFull.height() + " X " + mScaleH + ")");
	}

	/*
	 * In older APIs the action bar if enable will cover the upper area which refuse to be draw on.
	 * So we explicitly set to draw whole screen.
	 */
	private void hideSystemUI()
	{

		// Hides the navigation and status bars and lays content under them. Sticky immersive mode
		// is added from KitKat on, so swiped bars hide again.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		try
		{
			ActionBar actionBar = getActionBar();
			if (actionBar != null)
			{
				actionBar.hide();
			}
		}
		catch (Exception e)
		{
		}
	}

	public ScheduleJSON getScheduler()
	{
		// Built on demand. setScheduleTimer creates the scheduler only when it is missing, so this
		// always returns a non-null instance.
		if (mScheduler == null)
			setScheduleTimer("");
		return mScheduler;
	}

	protected void setProgressIndicator(int percentage)
	{
		// -1 hides the bar. Any other value shows it, set to that percentage.
		if (percentage == -1)
		{
			mDownloadProgress.setVisibility(View.INVISIBLE);
		}
		else
		{
			mDownloadProgress.setVisibility(View.VISIBLE);
			mDownloadProgress.setProgress(percentage);
		}
	}

	private void startTemplateThread()
	{
		// A running setup thread is interrupted and dropped first. When it reaches its check it
		// sees the interrupt or the changed field and returns, so only the newest pass posts
		// DISPLAY_DATA.
		if (mTemplateSetupThread != null)
		{
			stopTemplateThread();
			if (AppConfig.DEBUG)
				Log.i(TAG, "reCreating startTemplateThread");
		}
		if (AppConfig.DEBUG)
			Log.i(TAG, "Creating startTemplateThread");

		mTemplateSetupThread = new Thread(setup);
		mTemplateSetupThread.start();
	}

	private void stopTemplateThread()
	{
		if (mTemplateSetupThread != null)
		{
			if (mTemplateSetupThread.isAlive())
				mTemplateSetupThread.interrupt();
			mTemplateSetupThread = null;
		}
	}

	public interface RunTemplate
	{
		void trigger(Template currentTemplate);
	}

	public ArrayList<Template> getActiveTemplates()
	{
		return getActiveTemplates(null, true);
	}

	public ArrayList<Template> getActiveTemplates(RunTemplate trigger)
	{
		return getActiveTemplates(trigger, true);
	}

	/**
	 * Each layer's tag must be the Template that createLayerCampaign attached. The trigger runs in
	 * child order, and invisible templates are skipped when visibleOnly is set.
	 */
	public ArrayList<Template> getActiveTemplates(RunTemplate trigger, boolean visibleOnly)
	{
		ArrayList<Template> result = new ArrayList<Template>();
		Template temp;
		for (int i = 0; i < mTemplateLayers.getChildCount(); i++)
		{
			temp = (Template) mTemplateLayers.getChildAt(i).getTag();
			if (visibleOnly && !temp.visible)
				continue;
			result.add(temp);
			if (trigger != null)
				trigger.trigger(temp);
		}
		return result;
	}

	public void setActiveTemplates(Template template, RunTemplate trigger, boolean visibleOnly)
	{
		setActiveTemplates(template.user_template_id, trigger, visibleOnly);
	}

	public void setActiveTemplates(int id, RunTemplate trigger, boolean visibleOnly)
	{
		for (Template temp : getActiveTemplates(null, visibleOnly))
		{
			// Applies the trigger to every active template sharing the id, not just the first.
			if (temp.user_template_id == id && trigger != null)
				trigger.trigger(temp);
		}
	}

	public boolean getServerStatus()
	{
		// Both the last server response and current connectivity must report online.
		return mServerStatus && AppStatus.getInstance(BaseActivity.this).isOnline();
	}

	private void cleanOldVersionData()
	{
		AppPreference p = new AppPreference(this);
		if (p.getString("json", "") != "")
		{

			CommonUtil.getPrefData(AppConfig.APP_Context,
					"schedule_json", "");
			SharedPreferences templatePreferences = getSharedPreferences(
					getString(R.string.cybercasttemplates), 0);
			SharedPreferences.Editor editor2 = templatePreferences.edit();
			editor2.clear();
			editor2.commit();
		}

	}

	public void onDeviceChanged(final JSONObject data)
	{
		// The navigation bar setting is applied only while a campaign is on screen. Templates,
		// background colour and tile position then follow the new device data.
		if (!isSplashScreenShown())
			DeviceInfo.showNavigationBar(AppConfig.APP_Context,
					mInitializecheck.getDeviceInfo("show_action_bar", true),
					!isSplashScreenShown());
		getActiveTemplates(new RunTemplate()
		{
			@Override
			public void trigger(Template template)
			{
				template.deviceInfoChanged(data);
			}
		});
		mTemplateLayers.setBackgroundColor(mInitializecheck.getDeviceInfo("background", -1));
		updateTilePosition();
		SyncListener.start();
	}

	public void setScheduleTimer(String newOffsetTime)
	{
		// The time offset is updated on every call. A scheduler that already exists is kept.
		DeviceTimeSync.updateOffset(newOffsetTime, this);
		if (mScheduler == null)
			mScheduler = new ScheduleJSON(this);
	}

	public void onRotationChange(final boolean cleardata)
	{
		// Layers are destroyed only on request. GET_JSON then reruns setup, which rebuilds them at
		// the new rotation.
		if (cleardata)
			destroyalltemplates();
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mScreenOverlay.updateRotation(mInitializecheck.getDeviceInfo(
						"rotation", 0));
				mScreenOverlay.invalidate();
			}
		});
		triggerHandler(MSG_ACTION.GET_JSON);
	}

	public void onPaddingChange()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mRootView.setPadding(
						mInitializecheck.getDeviceInfo("padding_h", 0),
						mInitializecheck.getDeviceInfo("padding_v", 0),
						mInitializecheck.getDeviceInfo("padding_h", 0),
						mInitializecheck.getDeviceInfo("padding_v", 0));
			}
		});
	}

	/**
	 * Stops the display loop and downloads, and blanks the stored schedule and URLs so nothing
	 * stale reloads. It then clears device settings and/or cached files, as asked. The splash is
	 * shown first, so nothing is drawn from data being deleted.
	 */
	public void clearData(boolean cleardevices, boolean clearfiles, boolean autoboot)
	{
		triggerStopHandler(MSG_ACTION.DISPLAY_DATA);
		triggerHandler(MSG_ACTION.SPLASH_SCREEN, true);
		stopFileDownloadThread();
		saveCacheNo(-1);
		CommonUtil.savePrefData(this, "schedule_json", "");
		CommonUtil.savePrefData(this, "schedule_urls", "[]");
		MixWeb.clearData(this);
		if (autoboot)
			AppStatus.getInstance(AppConfig.APP_Context).clearAutoBoot();
		if (cleardevices)
		{
			// After the device settings are cleared, a non-zero rotation is applied again from the
			// reloaded settings.
			boolean requirerotate = mInitializecheck.getDeviceInfo("rotation", 0) != 0;
			mInitializecheck.clearDeviceInfo();
			mInitializecheck.loadDeviceData(true);
			if (requirerotate)
				onRotationChange(false);
		}
		if (clearfiles)
		{
			if (getCacheDir().exists())
				CommonUtil.deleteDir(new File(getCacheDir(), "webviewCacheChromium"));
			if (getExternalCacheDir() != null && getExternalCacheDir().exists())
				CommonUtil.deleteDir(getExternalCacheDir());
			SendToServer.clearRequestCache();
			try
			{
				CommonUtil.deleteFiles(FileDetector.getDirElement(), new ArrayList<String>());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			FileDetector.emptySavedDir();
		}
		// Clearing the layers and refreshing the splash text runs on the UI thread, because this
		// method can be called from worker code.
		if (mTemplateLayers.getChildCount() > 0)
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					destroyalltemplates();
					updateError(0, true);
					updateDeviceInfo();
				}
			});
		CURRENT_STATUS = 1;
		AppConfig.APP_Context.triggerHandler(2000, MSG_ACTION.PLAYER_STATUS);
	}

	@Override
	protected void onPause()
	{
		if (AppConfig.DEBUG)
			Log.i(TAG, "PAUSING");
		if (mNfcHandler != null)
			mNfcHandler.pause();
		mIsActive = false;
		super.onPause();
		// The player stays alive when keep_alive (on by default) is set or key 3 is deactivated,
		// unless it is finishing or already inside a background window. In that case templates are
		// notified and RESUME_TIMER finishes the player 5 s later if it has not come back.
		if (!isFinishing() && !mStayInBackgroud
				&& (mInitializecheck.getDeviceInfo("keep_alive", true) || mInitializecheck.isKeyDeactived(3)))
		{
			mStayInBackgroud = true;
			getActiveTemplates(new RunTemplate()
			{
				@Override
				public void trigger(Template currentTemplate)
				{
					currentTemplate.deviceInfoChanged(mInitializecheck.getDeviceInfo());
				}
			});
			triggerHandler(5000, MSG_ACTION.RESUME_TIMER);
		}
		else
		{
			CommonUtil.sendIntent(this, "com.welvabex.PLAYER_STOPPED");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// mIsActive becomes true only 1 s after resuming, so onKeyUp ignores keys until then.
		triggerHandler(1000, MSG_ACTION.SET_ACTIVE);
		Common.checkDrawOverlayPermission(this, REQUEST_OVERLAY_CODE);
		if (mNfcHandler != null)
			mNfcHandler.resume();
		// Returning within a background window skips the full restart: no splash, no registrations
		// and no check-in scheduling.
		if (mStayInBackgroud)
		{
			DeviceInfo.showNavigationBar(AppConfig.APP_Context,
					mInitializecheck.getDeviceInfo("show_action_bar", true), false);
			return;
		}
		showSplashScreen(true);
		if (AppConfig.DEBUG)
			Log.i(TAG, "receiver registered");
		CommonUtil.sendIntent(this, "com.welvabex.PLAYER_STARTED");
		MixExternal.setTVInput(false);
		hideSystemUI();
		// Most code here and in other classes reaches the activity through AppConfig.APP_Context,
		// so it is pointed at this instance before any handler work needs it.
		AppConfig.APP_Context = this;
		if (mInitializecheck == null)
		{
			mInitializecheck = new Initializecheck();
			mInitializecheck.loadDeviceData(true);
		}
		this.setScheduleTimer("");
		FileDetector.getDirElement();
		autorestart = true;
		// Receivers are registered on every full resume. onDestroy unregisters them, and
		// monitorBroadcast may re-register them.
		if (mIntentFilters != null)
			registerReceiver(myreceiver, mIntentFilters);
		registerReceiver(myreceiver, mIntentMountFilters);
		registerReceiver(myreceiver, mIntentOwnFilters, OWN_BROADCAST, null);

		SharedPreferences mprefs = this.getSharedPreferences(
				"WelvabexActive", 0);
		SharedPreferences.Editor editor = mprefs.edit();
		editor.putBoolean("active", true);
		editor.apply();
		// A fresh start schedules both the first check-in and the first cache check. A device that
		// only checked online schedules just the check-in.
		if (mRunStatus == APP_STATUS.INITIAL)
		{
			triggerHandler(5000, MSG_ACTION.CHECKIN);
			triggerHandler(AppConfig.CACHE_INTERVAL,
					MSG_ACTION.CHECK_SERVER_CACHE);
		}
		else if (mRunStatus == APP_STATUS.CHECKED_ONLINE)
		{
			triggerHandler(5000, MSG_ACTION.CHECKIN);
		}
		if (Ver.getVersion() >= 11)
		{
			/*
			 * ActionBar might come back if a dialog or anything that consume
			 * more than half of the screen pop up and navigation bar will not
			 * bring down if the window under pop up. Clear it, if it happen.
			 */
			View v = this.getWindow().getDecorView();
			if (v != null)
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			ActionBar ab = getActionBar();
			if (ab != null)
				ab.hide();
		}

		String value = CommonUtil.getPrefData(this,
				"check_cache_time", "0", false);
		if (value != "0")
		{
			// Logs the time saved at the last finish or cache check under code 104, then stores
			// the current time.
			LogDevice.writeLog(DeviceTimeSync.getSqlTime(Long.parseLong(value)),
					104, "");
			CommonUtil.savePrefData(this, "check_cache_time",
					DeviceTimeSync.getTime() + "", false);
		}

		LogDevice.code(100, new String[]{mInitializecheck.getDeviceInfo("mac_address", "")});
		if (mInitializecheck.getDeviceInfo("username", "").equals(""))
			LogDevice.code(101);
		else if (mInitializecheck.getDeviceInfo("group_id", 0) == 0)
			LogDevice.code(151);
		KeepAlive.notifyRestart(this, 20000, "Resume Restart");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (mNfcHandler != null)
			mNfcHandler.resolveIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		// Reports status 0 before anything else is torn down.
		WelvabexService.actionPlayerStatus(this, 0,
				mServerStatus, AppConfig.URL_SERVER);

		if (AppConfig.DEBUG)
			Log.d(TAG, "DESTROYING");
		MixExternal.setTVInput(true);
		try
		{
			unregisterReceiver(myreceiver);
		}
		catch (IllegalArgumentException e)
		{
		}
		DeviceInfo.showNavigationBar(AppConfig.APP_Context,
				mInitializecheck.getDeviceInfo("show_action_bar", true), true, true);
		finishing();
		// An unregistered device never schedules an automatic restart. Otherwise autorestart
		// chooses between a restart in 4 s and cancelling the restart timer.
		if (mInitializecheck.isRegisterRequire())
		{
			autorestart = false;
		}
		if (autorestart)
		{
			KeepAlive.notifyRestart(this, 4000, "Auto Restart");
		}
		else
		{
			if (AppConfig.DEBUG)
				Log.i(TAG, "FINISHING Creating Alarm");
			KeepAlive.stopRestartTimer(this);
		}
		super.onDestroy();
	}

	/**
	 * Merges two schedule arrays into deep copies. The first "templates" object collects templates
	 * from later ones, skipping user_template_ids already seen in it. "schedules" objects merge
	 * the same way by schedule_id. Other objects are appended. For example, templates [1,2] and
	 * then [2,3] give one object holding 1, 2, 3, and the older 2 is kept.
	 */
	public static JSONArray combineSchedule(JSONArray oldData, JSONArray newData)
	{
		JSONArray data = new JSONArray();
		JSONObject one;
		JSONArray two;
		if (oldData != null)
		{
			for (int i = 0; i < oldData.length(); i++)
			{
				try
				{
					data.put(new JSONObject(oldData.getJSONObject(i).toString()));
				}
				catch (JSONException e)
				{
				}
			}
		}
		if (newData != null)
		{
			for (int i = 0; i < newData.length(); i++)
			{
				try
				{
					data.put(new JSONObject(newData.getJSONObject(i).toString()));
				}
				catch (JSONException e)
				{
				}
			}
		}

		JSONArray result = new JSONArray();
		int templateIndex = -1, scheduleIndex = -1;
		ArrayList<Integer> templateIds = new ArrayList<Integer>(), schedulesIds = new ArrayList<Integer>();
		for (int i = 0; i < data.length(); i++)
		{
			try
			{
				one = data.getJSONObject(i);
				if (one.has("type") && one.getString("type").equals("templates"))
				{
					two = one.getJSONArray("templates");
					if (templateIndex == -1)
					{
						templateIndex = result.length();
						result.put(one);
						for (int x = 0; x < two.length(); x++)
						{
							templateIds.add(two.getJSONObject(x).getInt("user_template_id"));
						}
					}
					else
					{
						for (int x = 0; x < two.length(); x++)
						{
							if (!templateIds.contains(two.getJSONObject(x).getInt("user_template_id")))
								result.getJSONObject(templateIndex).getJSONArray("templates").put(two.getJSONObject(x));
						}
					}
				}
				else if (one.has("type") && one.getString("type").equals("schedules"))
				{
					two = one.getJSONArray("schedules");
					if (scheduleIndex == -1)
					{
						scheduleIndex = result.length();
						result.put(one);
						for (int x = 0; x < two.length(); x++)
						{
							schedulesIds.add(two.getJSONObject(x).getInt("schedule_id"));
						}
					}
					else
					{
						for (int x = 0; x < two.length(); x++)
						{
							if (!schedulesIds.contains(two.getJSONObject(x).getInt("schedule_id")))
								result.getJSONObject(scheduleIndex).getJSONArray("schedules").put(two.getJSONObject(x));
						}
					}
				}
				else
					result.put(one);
			}
			catch (JSONException e)
			{
			}
		}
		return result;
	}

	/**
	 * Loads every schedule URL, reusing saved data when marked loaded and otherwise downloading
	 * into the tmp folder. It then queues all media and checks free space before downloading. It
	 * returns the merged JSON text on success, "" when no schedule data was found, and null on any
	 * failure or interruption. A non-null sendingMsg marks a diagnostic run that persists nothing.
	 */
	public String startFileDownload(JSONArray cacheUrls, final DiagnosticDialog sendingMsg)
	{
		mFileDownloadQueue = new FileDetector(BaseActivity.this);
		JSONArray data = null, temp;
		try
		{
			for (int index = 0; index < cacheUrls.length(); ++index)
			{
				JSONObject connection = cacheUrls.getJSONObject(index);
				if (JSONHandler.getJsonParam(connection, "loaded", false))
				{
					data = combineSchedule(data, JSONHandler.getJsonParam(connection, "data", new JSONArray()));
					continue;
				}
				String save = JSONHandler.getJsonParam(connection, "url", "");
				if (save.isEmpty())
				{
					continue;
				}
				save = CommonUtil.secureUrl(save, mIsSecureUrl);
				FileInfo r = new FileInfo(FileDetector.getDirTmp(BaseActivity.this,
						mInitializecheck.getDeviceInfo("storage_path", "")),
						new File(save).getName());
				// A schedule file already in tmp is reused. startFileDownloadThread deletes it
				// when that URL's cache number changes.
				if (!r.exists())
				{
					if (r.downloadFile(save, mFileDownloadQueue))
					{
						LogDevice.code(210, new String[]{r.getFile().getName()});
					}
					else
					{
						LogDevice.code(211, new String[]{r.getFile().getName()});
						return null;
					}
				}
				String schedule = CommonUtil.readFromFile(r.getFile());

				// A name ending in ".md5", in any case, marks the content as encrypted, so it is
				// decrypted before parsing.
				boolean encrypted = r.getFile().getName().contains(".") && r.getFile().getName().substring(r.getFile().getName().lastIndexOf(".")).equalsIgnoreCase(".md5");
				if (encrypted)
					schedule = CommonUtil.Crypto.decrypt(schedule);
				try
				{
					temp = new JSONArray(schedule);
					if (encrypted)
						LogDevice.code(220, true);
					else
						LogDevice.code(221, true);
					if (sendingMsg == null)
					{
						// The parsed data is saved into the URL entry, and the list is persisted,
						// so later passes with the same cache number skip this download.
						connection.put("data", temp);
						CommonUtil.savePrefData(AppConfig.APP_Context, "schedule_urls", cacheUrls.toString());
					}
					data = combineSchedule(data, temp);
				}
				catch (JSONException e)
				{
					if (encrypted)
						LogDevice.code(222, true);
					else
						LogDevice.code(223, true);
					triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
					return null;
				}
			}
		}
		catch (JSONException e1)
		{
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
			return null;
		}

		if (data == null)
			return "";
		// Element files that the new schedule does not reference are collected now but deleted
		// only after a successful pass, or earlier when space runs short.
		List<File> deletingFiles = saveRemovingFiles(data);
		mFilesToReload.clear();
		mFileDownloadQueue = storeFiles(data);
		if (mFileDownloadQueue.getQueueSize() > 0
				&& mFileDownloadQueue.hasFileToDownload())
		{
			// Usable space minus the mini_space reserve from device settings.
			long availableSpace = new File(FileDetector.getDataDir()).getUsableSpace()
					- mInitializecheck.getDeviceInfo("mini_space", 0);
			long bytesTotal = mFileDownloadQueue.getRemainBytes(),
					bytesToBeDeleted = 0;
			// When the queue does not fit, unused files are counted as reclaimable. Needing 800 MB
			// with 500 MB free and 400 MB reclaimable gives 400 ≤ 500, so it goes ahead. With only
			// 200 MB reclaimable, 600 > 500, and further downloads stop.
			if (bytesTotal > availableSpace)
			{
				List<File> _deleteFiles = addTmpFilesToDelete(data),
						_skip = new ArrayList<File>();
				_deleteFiles.addAll(deletingFiles);
				for (File d : _deleteFiles)
				{
					// Schedule files (.md5 and .json) are never deleted to make room, so they do
					// not count as reclaimable.
					if (d.getName().endsWith("md5") || d.getName().endsWith("json"))
						_skip.add(d);
					else
						bytesToBeDeleted += d.length();
				}
				_deleteFiles.removeAll(_skip);
				bytesTotal = mFileDownloadQueue.getRemainBytes();

				if (bytesTotal - bytesToBeDeleted > availableSpace)
				{
					String space = CommonUtil.bytesToHuman(availableSpace);
					String nSpace = CommonUtil.bytesToHuman(bytesTotal);
					if (AppConfig.DEBUG)
						Log.i(TAG, "Insufficient storage available of " + space
								+ ", required " + nSpace + " for campaign media files.");
					LogDevice.code(231, true, new String[]{space, nSpace});
					/* Stop further download attempts */
					mIsMaxSpaceReach = true;
					return null;
				}
				else
				{
					LogDevice.code(232, true, new String[]{CommonUtil.bytesToHuman(bytesToBeDeleted)});
					// Layers using the files are torn down before they are deleted. Outside a
					// diagnostic run, the cache number and stored schedule are reset so the next
					// pass starts clean.
					triggerHandler(MSG_ACTION.SPLASH_SCREEN, true);
					destroyalltemplates();
					removeUnusedFiles(_deleteFiles);
					deletingFiles.clear();
					if (sendingMsg == null)
					{
						saveCacheNo(-1);
						CommonUtil.savePrefData(AppConfig.APP_Context, "schedule_json", "");
					}
				}
			}

			LogDevice.code(230, true, new String[]{
					CommonUtil.bytesToHuman(new File(FileDetector.getDataDir()).getUsableSpace()),
					CommonUtil.bytesToHuman(new File(FileDetector.getDataDir()).getTotalSpace())
			});
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, 0);
			mFileDownloadQueue.startDownloadQueue(
					new FileDetector.OnDownloading()
			{
				int mCurrentPercentage;
				long mStartTime = System.nanoTime();
				final double NANOS_PER_SECOND = 1000 * 1000 * 1000.0;
				final double BYTES_PER_MIB = 1024 * 1024;

				@Override
				public void trigger(long count, long fileSize)
				{
					// mCurrentPercentage starts at 0, so the first update is sent only at 1 %.
					// Later ones are sent only when the rounded value changes.
					int percentage = Math.round((count / (float) fileSize) * 100);
					if (mCurrentPercentage != percentage)
					{
						if (sendingMsg != null)
							sendingMsg.updateSavedMsg(": " + percentage + "% - " + (double) Math.round((count * 953.67431640625 / (double) (System.nanoTime() - mStartTime + 1)) * 100) / 100 + " Mbit/s");
						mCurrentPercentage = percentage;
						triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, mCurrentPercentage);
					}
				}

				@Override
				public void completedFile(File file)
				{
					AppConfig.APP_Context.mFilesToCheck.add(file);
				}

				@Override
				public void reloadFile(File file)
				{
					AppConfig.APP_Context.mFilesToReload.add(file);
				}
			}
			);
		}
		// mThreadInterrupted is set by stopFileDownloadThread. Thread.interrupted() also clears
		// the thread's flag.
		if (mFileDownloadQueue.mThreadInterrupted || Thread.interrupted())
		{
			if (AppConfig.DEBUG)
				Log.i(TAG, "LogDevice: Download Thread: end:");
			return null;
		}

		if (AppConfig.DEBUG)
			Log.i(TAG, "Download Thread:  file failed(" + mFilesToReload.size() + "), remaining files(" + mFileDownloadQueue.mNumOfFileToDownloads + ")");
		// Success needs no failed files and no files left to download. Only then are stale tmp
		// files added to the delete list that the thread removes after persisting.
		if (mFilesToReload.size() <= 0 && mFileDownloadQueue.mNumOfFileToDownloads <= 0)
		{
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
			// If anything was actually downloaded, code 290 is logged and the image cache is
			// cleared so new files are read. Otherwise code 291 is logged.
			if (mFileDownloadQueue.hasFileToDownload())
			{
				LogDevice.code(290);
				MixImage.clearImageCache(false);
			}
			else
				LogDevice.code(291);
			deletingFiles.addAll(addTmpFilesToDelete());
			mFilesToDelete = deletingFiles;
			LogDevice.clearHistroy();
			if (sendingMsg == null)
				updateError(R.string.downloadingSources, false);
			return data.toString();
		}
		else
		{
			if (sendingMsg == null)
				updateError(R.string.downloadingSourcesFailed, true);
			// Failed partial files are deleted so the next attempt downloads them fresh.
			for (File f : mFilesToReload)
			{
				f.delete();
			}
			triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
			return null;
		}

	}


	/**
	 * Starts at most one download thread. If one is alive, lists of the same length whose cache
	 * numbers match are left running. Otherwise the old thread is stopped, after deleting the tmp
	 * file of any URL whose cache changed. A new thread starts only when some entry is not loaded
	 * or the list length differs from the last processed list.
	 */
	private void startFileDownloadThread(final int cacheno)
	{
		if (mIsMaxSpaceReach)
			return; // Do not proceed when insufficient space to store media files
		final JSONArray cacheUrls = getScheduleUrls(cacheno);
		if (mFileDownloadThread != null)
		{
			if (mFileDownloadThread.isAlive())
			{
				// Only URLs found in both lists are compared, and a length difference alone marks
				// them as different.
				boolean areTheSame = mProcessingScheduleUrls.length() == cacheUrls.length();
				try
				{
					JSONObject schedule, current;
					String current_name;
					for (int x = 0; x < mProcessingScheduleUrls.length(); x++)
					{
						schedule = mProcessingScheduleUrls.getJSONObject(x);
						current_name = JSONHandler.getJsonParam(schedule, "url", "");
						for (int y = 0; y < cacheUrls.length(); y++)
						{
							current = cacheUrls.getJSONObject(y);
							if (!compareEqualUrl(current_name, JSONHandler.getJsonParam(current, "url", "")))
								continue;
							if (JSONHandler.getJsonParam(schedule, "cache", 0) != JSONHandler.getJsonParam(current, "cache", 0))
							{
								FileInfo r = new FileInfo(FileDetector.getDirTmp(this,
										mInitializecheck.getDeviceInfo("storage_path", "")),
										new File(current_name).getName());
								if (r.exists())
									r.delete();
								areTheSame = false;
							}
							break;
						}
					}
					if (areTheSame)
					{
						return;
					}
					else
						stopFileDownloadThread();
				}
				catch (JSONException e)
				{
					return;
				}
			}
			else
			{
				stopFileDownloadThread();
			}
		}
		if (mFileDownloadThread == null && cacheUrls.length() > 0)
		{
			try
			{
				boolean loaded = true;
				for (int x = 0; x < cacheUrls.length(); x++)
				{
					if (!JSONHandler.getJsonParam(cacheUrls.getJSONObject(x), "loaded", false))
					{
						loaded = false;
						break;
					}
				}
				if (AppConfig.DEBUG)
					Log.i(TAG, "CACHE GOTTEN " + !loaded + " DATA (" + mInitializecheck.mCacheNo + "):" + cacheno);
				// When every entry is already loaded and the length matches, no thread starts. In
				// that case GET_JSON is not posted from here.
				if (!loaded || mProcessingScheduleUrls == null || mProcessingScheduleUrls.length() != cacheUrls.length())
				{
					mProcessingScheduleUrls = cacheUrls;
					mFileDownloadThread = new Thread(() ->
					{
						if (AppConfig.DEBUG)
							Log.i(TAG, "start Download Thread: " + mNumOfThreadDownload++);

						// The thread reads the list through the field, and the same list object is
						// marked loaded and persisted, so the next getScheduleUrls sees the saved
						// data.
						String scheduleDataStr = startFileDownload(mProcessingScheduleUrls, null);
						if (scheduleDataStr != null)
						{
							if (AppConfig.DEBUG)
								Log.i(TAG, "Download Thread: scheduleDataStr " + scheduleDataStr.substring(0, 50));
							for (int x = 0; x < mProcessingScheduleUrls.length(); x++)
							{
								try
								{
									mProcessingScheduleUrls.getJSONObject(x).put("loaded", true);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							CommonUtil.savePrefData(AppConfig.APP_Context, "schedule_urls", mProcessingScheduleUrls.toString());
							CommonUtil.savePrefData(AppConfig.APP_Context, "schedule_json", scheduleDataStr);
							// Unused media is removed only after the new schedule has been saved.
							// A positive cache number is then stored, which schedules the next
							// cache check.
							removeUnusedFiles(mFilesToDelete);
							if (cacheno > 0)
							{
								saveCacheNo(cacheno);
								LogDevice.code(299, new String[]{"" + cacheno});
							}
							// Reruns the setup pass so the freshly saved schedule_json is
							// displayed.
							triggerHandler(MSG_ACTION.GET_JSON);
						}
						if (AppConfig.DEBUG)
							Log.i(TAG, "Download Thread: Completed");
					}
					);
					mFileDownloadThread.start();
				}
			}
			catch (JSONException e)
			{
				return;
			}


		}
	}

	public void stopFileDownloadThread()
	{
		// The queue flag stops a download in progress. Clearing the field lets
		// startFileDownloadThread create a new thread.
		if (mFileDownloadQueue != null)
			mFileDownloadQueue.mThreadInterrupted = true;
		if (mFileDownloadThread != null)
		{
			if (mFileDownloadThread.isAlive())
				mFileDownloadThread.interrupt();
			mFileDownloadThread = null;
		}
	}

	/**
	 * Updates the number in memory and in preferences together. Only a positive number schedules
	 * the next CHECK_SERVER_CACHE, so -1 resets without re-arming the check.
	 */
	public void saveCacheNo(int no)
	{
		mInitializecheck.mCacheNo = no;
		SharedPreferences mSharedPrefs = getSharedPreferences("com.welvabex.cache", 0);
		SharedPreferences.Editor mSharedPrefsEditor = mSharedPrefs.edit();
		mSharedPrefsEditor.putInt("cacheno",no);
		mSharedPrefsEditor.apply();
		if (no > 0)
		{
			triggerHandler(AppConfig.CACHE_INTERVAL,
					MSG_ACTION.CHECK_SERVER_CACHE);
		}

	}

	public int getCacheNo()
	{
		SharedPreferences mSharedPrefs = getSharedPreferences("com.welvabex.cache", 0);
		return mSharedPrefs.getInt("cacheno", -1);
	}

	private void checkServerCacheChanged()
	{
		// When offline, nothing is requested. If the server was considered online, the cache error
		// is shown, which also posts ONLINE_STATUS 0 through updateError.
		if (AppStatus.getInstance(this).isOnline())
		{
			// Without a group or a cache_url there is nothing to compare, so only the server
			// status is checked.
			if (mInitializecheck.getDeviceInfo("group_id", 0) == 0
					|| mInitializecheck.getDeviceInfo("cache_url", "").isEmpty())
			{
				mInitializecheck.checkServerStatus();
				return;
			}
			SendToServer request = new SendToServer(
					new SendToServer.OnPostResponse()
					{
						@Override
						public void trigger(String result,
											SendToServer.ResponseInfo responseInfo)
						{
							// An empty response counts as offline. Any response counts as online
							// before its content is examined.
							if (result == null || result.isEmpty())
							{
								AppConfig.APP_Context.triggerHandler(MSG_ACTION.ONLINE_STATUS, 0);
								return;
							}
							AppConfig.APP_Context.triggerHandler(MSG_ACTION.ONLINE_STATUS, 1);
							if (AppConfig.DEBUG)
								Log.i(TAG,
										"CACHE GOTTEN "
												+ (responseInfo.notModified ? "OLD"
												: "NEW") + " DATA ("
												+ mInitializecheck.mCacheNo + "):"
												+ result);
							// Returns -1 when this device's group is not in the cache data. A
							// found index that differs from mCacheNo starts a download for that
							// number.
							int index = mInitializecheck.getGroupCacheJson(result);
							if (index == -1)
							{
								updateError(R.string.cachefilenotfoundonserver, true);
								mNumOfCacheFailed++;
								// The 11th failure in a row logs code 205 with the cache file name
								// and restarts the count.
								if (mNumOfCacheFailed > 10)
								{
									LogDevice.code(205, true, new String[]{new File(mInitializecheck.getDeviceInfo("cache_url", "")).getName()});
									mNumOfCacheFailed = 0;
								}
								return;
							}
							mNumOfCacheFailed = 0;
							updateError(R.string.cachefilenotfoundonserver, false);
							if (index != mInitializecheck.mCacheNo)
								startFileDownloadThread(index);
						}
					});
			request.setTag("schedule_cache");
			// setRetry(0, 3000) is applied to the cache request before it runs.
			request.setRetry(0, 3000);
			request.execute(
					CommonUtil.secureUrl(mInitializecheck.getDeviceInfo("cache_url", ""), mIsSecureUrl)
			);
		}
		else if (mServerStatus)
		{
			updateError(R.string.cachefilenotfoundonserver, true);
		}
	}

	/**
	 * When loadedfromusb is true, cybdata must be non-null. An empty source yields an empty array,
	 * and unparsable text yields null, which setup treats as no local data.
	 */
	private JSONArray loadJSON(boolean loadedfromusb, JSONArray cybdata)
	{
		String cybjson = "";
		if (loadedfromusb)
		{
			cybjson = cybdata.toString();
		}
		else
		{

			cybjson = CommonUtil.getPrefData(AppConfig.APP_Context,
					"schedule_json", "");
		}
		if (cybjson.isEmpty())
			return new JSONArray();
		try
		{
			JSONArray result = new JSONArray(cybjson);
			managenondisplayJSON(cybjson);
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private ArrayList<File> saveRemovingFiles(JSONArray data)
	{
		// Element files not named in the schedule's file list are returned. Folders are skipped.
		String[] values = TemplateImporter.getFileList(TemplateImporter.getTemplateJSON(data), true);
		ArrayList<File> delete = new ArrayList<File>();
		String templatePath = FileDetector.getDirElement();
		if (new File(templatePath).isDirectory())
		{
			for (File file : CommonUtil.fileFromDir(templatePath))
			{
				if (file.isDirectory())
					continue;
				boolean found = false;
				for (String item : values)
				{
					if (file.getName().equals(item))
					{
						found = true;
						break;
					}
				}
				if (!found)
					delete.add(file);
			}
		}
		return delete;
	}

	private ArrayList<File> addTmpFilesToDelete()
	{
		return addTmpFilesToDelete(null);
	}

	/**
	 * Lists tmp-folder files whose name is not a referenced file name plus "_tmp". With null data
	 * nothing counts as referenced, so every file there is listed.
	 */
	private ArrayList<File> addTmpFilesToDelete(JSONArray data)
	{
		String[] values = new String[0];
		if (data != null)
			values = TemplateImporter.getFileList(TemplateImporter.getTemplateJSON(data));
		String templatePath = FileDetector.getDirTmp(this, mInitializecheck.getDeviceInfo("storage_path", ""));
		ArrayList<File> delete = new ArrayList<File>();
		if (new File(templatePath).isDirectory())
		{
			for (File file : CommonUtil.fileFromDir(templatePath))
			{
				if (file.isDirectory())
					continue;
				boolean found = false;
				for (String item : values)
				{
					if (file.getName().equals(item + "_tmp"))
					{
						found = true;
						break;
					}
				}
				if (!found)
					delete.add(file);
			}
		}
		return delete;
	}

	protected void removeUnusedFiles(List<File> deleteFiles)
	{
		if (deleteFiles.size() > 0)
		{
			for (File file : deleteFiles)
			{
				if (file.exists())
					file.delete();
			}
			// Clears the caller's list too. mFilesToDelete is emptied after the thread deletes its
			// files.
			deleteFiles.clear();
		}
		if (AppConfig.DEBUG)
			Log.i(TAG, "JSON files cleaned (" + Thread.interrupted() + "): " + deleteFiles.size());
	}

	/**
	 * Applies every object that has no type or has the server-settings type to preferences: debug
	 * log, overrideusb, watermark and showtime. smsmsg and smstime are only logged. Whatever
	 * parsing fails, the whole text is still passed to AutoInstall afterwards.
	 */
	public void managenondisplayJSON(String data)
	{
		try
		{
			JSONArray scheduleJson = new JSONArray(data);
			int i = 0;
			for (i = 0; i < scheduleJson.length(); i++)
			{
				JSONObject one = scheduleJson.getJSONObject(i);
				// An object without the type key is processed as server settings.
				if (one.has(getString(R.string.jsontype))
						&& !one.getString(getString(R.string.jsontype)).equals(
						getString(R.string.serversettings)))
					continue;
				if (AppConfig.DEBUG)
					Log.i(TAG, "SERVERSETTINGS FOUND");
				if (one.has("smsmsg"))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "sms msg received in json");
					final String square = one.getString("smsmsg");
					{
						if (AppConfig.DEBUG)
							Log.d(TAG, "sms msg:" + square);
					}
				}
				if (one.has("smstime"))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "sms time received in json");
					String delaytime = one.getString("smstime");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							getString(R.string.dateformat), Locale.ENGLISH);
					try
					{
						if (AppConfig.DEBUG)
						{
							Date mDate = dateFormat.parse(delaytime);
							long startDate = mDate.getTime() + 20000L;
							Log.d(TAG, "sms time:" + startDate);
						}
					}
					catch (ParseException e)
					{
						if (AppConfig.DEBUG)
							Log.e(TAG, "failed to get SMS time");
					}
				}
				if (one.has(getString(R.string.debuglog)))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "DEBUGLOG VALUE CHANGE");
					SharedPreferences mPrefs = getSharedPreferences(
							getString(R.string.cybercastdebugging),
							0);
					SharedPreferences.Editor mEditor = mPrefs.edit();
					mEditor.putBoolean(getString(R.string.debuglog),
							one.getBoolean(getString(R.string.debuglog)));
					mEditor.apply();
				}
				if (one.has("overrideusb"))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "Override USB value change");
					SharedPreferences mPrefs = getSharedPreferences("overrideusb", 0);
					SharedPreferences.Editor mEditor = mPrefs.edit();
					mEditor.putString("overrideusb", one.getString("overrideusb"));
					mEditor.apply();
				}
				if (one.has(getString(R.string.watermark)))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "Watermark value change");
					SharedPreferences mPrefs = getSharedPreferences(
							getString(R.string.watermark),
							0);
					SharedPreferences.Editor mEditor = mPrefs.edit();
					mEditor.putString(getString(R.string.watermark),
							one.getString(getString(R.string.watermark)));
					mEditor.apply();
				}
				if (one.has("showtime"))
				{
					if (AppConfig.DEBUG)
						Log.i(TAG, "showtime value change");
					SharedPreferences mPrefs = getSharedPreferences("showtime", 0);
					SharedPreferences.Editor mEditor = mPrefs.edit();
					mEditor.putString("showtime", one.getString("showtime"));
					mEditor.apply();
				}
			}
		}
		catch (Exception e)
		{
		}
		new AutoInstall(this, handler, data, false);
	}

	/**
	 * Queues every file a template needs: each entry of an "asset" array, or the URL of an image,
	 * video or audio source. Files already present are queued without a download URL. A JSON error
	 * stops the scan and returns what was queued so far.
	 */
	private FileDetector storeFiles(JSONArray data)
	{

		if (AppConfig.DEBUG)
			Log.i(TAG, "STORING FILES");
		FileDetector downloadQueue = new FileDetector(BaseActivity.this);
		try
		{
			JSONArray dataArray = TemplateImporter.getTemplateJSON(data);
			for (int i = 0; i < dataArray.length(); i++)
			{
				// loop the campaign layers
				JSONObject selectedLayer = dataArray.getJSONObject(i);
				// Cleanup-list objects are skipped because they hold no downloadable files.
				if (selectedLayer.has(getString(R.string.jsontype))
						&& selectedLayer.getString(getString(R.string.jsontype)).equals(
						getString(R.string.cleanuplist)))
					continue;
				if (selectedLayer.has(getString(R.string.cybercastelements)))
				{
					JSONArray elementArray = selectedLayer
							.getJSONArray(getString(R.string.cybercastelements));
					for (int j = 0; j < elementArray.length(); j++)
					{
						JSONObject jsonElement = elementArray.getJSONObject(j);
						String elementType = jsonElement
								.getString(getString(R.string.jsontype));
						if (AppConfig.DEBUG)
							Log.i(TAG, elementType);
						JSONArray jsonSources = jsonElement
								.getJSONArray(getString(R.string.cybercastsources));
						for (int k = 0; k < jsonSources.length(); k++)
						{
							JSONObject jsonSource = jsonSources.getJSONObject(k);
							String name = jsonSource.getString("type");
							if (jsonSource.has(getString(R.string.jsonurl)))
							{
								String url = jsonSource.getString(getString(R.string.jsonurl));
								if (!jsonSource.has(getString(R.string.jsonurl)))
									url = "null";
								boolean isMedia = name.equals("image")
										|| name.equals("video")
										|| name.equals("audio");
								// An image, video or audio source with the literal URL "null" is
								// skipped. Other source types are considered, but only their
								// assets are queued.
								if (!url.equals("null") || !isMedia)
								{
									if (jsonSource.has("asset"))
									{
										JSONArray assetArr = jsonSource.getJSONArray("asset");
										for (int index = 0; index < assetArr.length(); index++)
										{
											String asset = assetArr.getString(index);
											String saveName = new File(asset).getName();
											FileInfo saveFile = new FileInfo(FileDetector
													.getDirElement(name), saveName);
											if (checkDownloadRequired(saveFile, jsonSource))
												saveFile.setDownloadUrl(asset, mIsSecureUrl);
											downloadQueue.addDownloadToQueue(saveFile);
										}
									}
									else if (isMedia)
									{
										String saveName = new File(url).getName();
										// Remote sources save under the file name from save_name.
										// Only local sources set an expected byte size, from
										// "size".
										if (JSONHandler.getJsonParam(jsonSource, "is_remote", 0) == 1)
											saveName = new File(JSONHandler.getJsonParam(jsonSource, "save_name", "")).getName();
										FileInfo saveFile = new FileInfo(FileDetector.getDirElement(name),
												saveName);
										if (JSONHandler.getJsonParam(jsonSource, "is_remote", 0) == 0)
											saveFile.setExpectBytes(JSONHandler.getJsonParam(jsonSource, "size", 0));
										if (checkDownloadRequired(saveFile, jsonSource))
											saveFile.setDownloadUrl(url, mIsSecureUrl);
										downloadQueue.addDownloadToQueue(saveFile);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (JSONException e1)
		{
		}
		return downloadQueue;
	}

	private boolean checkDownloadRequired(FileInfo saveFile, JSONObject source)
	{
		return !saveFile.exists();
	}

	/** Helper functions */
	public void destroyalltemplates()
	{
		// The error loop stops even when there is nothing to destroy.
		triggerStopHandler(MSG_ACTION.ERROR_CHECK);
		if (mTemplateLayers.getChildCount() == 0)
			return;
		// Pending element callbacks, key listeners and media listeners are removed before the
		// views are closed, so none of them runs against a template being removed.
		MixElement.mHandler.removeCallbacksAndMessages(null);
		mKeyListeners.clear();
		Common.setHiddenKeyboard(false);
		if (AppConfig.DEBUG)
			Log.w(TAG, "DESTROYING ALL TEMPLATES");
		WelvabexService.actionTrigger(AppConfig.APP_Context, "STOP_WEB_SERVER");
		MixElement.removeMediaListener(null);
		// Views are closed and removed on the UI thread. The NFC and scheduler resets below run
		// right away on the calling thread and do not wait for it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getActiveTemplates(new RunTemplate()
				{
					@Override
					public void trigger(Template currentTemplate)
					{
						currentTemplate.closetemplate(false);
					}
				});
				mTemplateLayers.removeAllViews();
				MixVideo.destroyActiveVideoPlayer();
				MixAudio.destroyActiveAudioPlayers();
				MixImage.clearImageCache(true);
			}
		});
		if (mNfcHandler != null)
		{
			mNfcHandler.pause();
			mNfcHandler = null;
		}
		getScheduler().reset();
	}

	public void setKeyListener(View.OnKeyListener listener)
	{
		if (listener != null)
			mKeyListeners.add(listener);
	}

	public void removeKeyListener(View.OnKeyListener listener)
	{
		if (listener != null)
			mKeyListeners.remove(listener);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only down and up actions go to the template listeners. Every listener is called even
		// after one consumed the event, and the event is handled if any listener or the normal
		// dispatch handles it.
		if (event.getAction() != KeyEvent.ACTION_UP
				&& event.getAction() != KeyEvent.ACTION_DOWN)
			return super.dispatchKeyEvent(event);
		boolean trigger = false;
		for (View.OnKeyListener listener : mKeyListeners)
		{
			if (listener.onKey(mTemplateLayers, event.getKeyCode(), event)
					&& !trigger)
				trigger = true;
		}
		if (trigger || super.dispatchKeyEvent(event))
			return true;
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code to web elements, the package updater, or the overlay
		// permission check again.
		if (requestCode == 2888)
			for (MixWeb webView : MixWeb.getAllWebElement())
			{
				webView.activityResult(requestCode, resultCode, data);
			}
		else if (requestCode == 224321)
			UpdaterPackageThread.onInstallResponse(requestCode, resultCode, data);
		else if (requestCode == REQUEST_OVERLAY_CODE)
			Common.checkDrawOverlayPermission(this, REQUEST_OVERLAY_CODE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Key-ups are swallowed until SET_ACTIVE marks the activity active.
		if (!mIsActive)
			return true;
		if (mInitializecheck.isKeyDeactived(keyCode))
		{
			String keyname = mKeyName.get(keyCode) != null ? mKeyName.get(keyCode) : "";

			// Key events coming from a keyboard are still allowed
			if (event.getSource() != 8194
					&& !event.getDevice().getName().toLowerCase().contains("keyboard"))
			{
				if (AppConfig.DEBUG)
					Log.i(TAG, " USER PRESSED DEACTIVATED " + keyCode + " KEY: "
							+ event.getSource() + " - " + event.getDeviceId()
							+ " " + event.getDevice().getName());
				LogDevice.code(121, new String[]{keyCode + "",
						keyname + " - " + event.getDevice().getName() + "("
								+ event.getDeviceId() + ")"});
				return true;
			}
		}

		if (mKeyName.get(keyCode) != null)
			LogDevice.code(120, new String[]{keyCode + "",
					mKeyName.get(keyCode) + " - " + event.getDevice().getName()
							+ "(" + event.getDeviceId() + ")"});
		if (AppConfig.DEBUG)
			Log.i(TAG, "KEY PRESSED: " + keyCode + " KEY: " + event.getSource()
					+ " - " + event.getDeviceId() + " " + event.getDevice().getName());
		ArrayList<Integer> codes = new ArrayList<Integer>();
		codes.add(KeyEvent.KEYCODE_MENU);
		codes.add(135);
		codes.add(178);
		codes.add(KeyEvent.KEYCODE_GUIDE);
		codes.add(124);
		// Menu and login keys recheck-in only while the splash is shown. The other two listed
		// codes just redraw the layers.
		if (codes.contains(keyCode))
		{
			switch (keyCode)
			{
				case 135:
					mTemplateLayers.invalidate();
					break;
				case 124:
				case KeyEvent.KEYCODE_GUIDE:
				case KeyEvent.KEYCODE_MENU:
					if (isSplashScreenShown())
						triggerHandler(AppConfig.CHECKIN_INTERVAL, MSG_ACTION.CHECKIN);
					break;
				case 178:
					mTemplateLayers.invalidate();
					break;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			// Back or Escape on the splash exits without restart. During a campaign they show the
			// splash, with a message, for at least 30 s.
			if (isSplashScreenShown())
			{
				finishNoRestart();
			}
			else
			{
				triggerHandler(MSG_ACTION.SPLASH_SCREEN, true);
				updateError(R.string.showingcampaignminute, true);
				mDelayShowingSplashScreen = System.currentTimeMillis() + 30000;
			}
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	public void finishNoRestart()
	{
		// Clearing autorestart first makes onDestroy cancel the restart timer instead of
		// scheduling a restart.
		autorestart = false;
		finish();
	}

	protected void checkInAppUpdate(JSONObject data)
	{

	}

	private void finishing()
	{
		// Saves the stop time for onResume to log, marks the player inactive, then stops every
		// repeating action and thread, and finally destroys the layers.
		CommonUtil.savePrefData(this, "check_cache_time",
				DeviceTimeSync.getTime() + "", false);

		WebDialog.remove();
		SharedPreferences mPrefs = getSharedPreferences("WelvabexActive", 0);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("active", false);
		editor.apply();
		SyncBoardcast.stopSync();
		try
		{
			triggerStopHandler(MSG_ACTION.CHECKIN);
			triggerStopHandler(MSG_ACTION.CHECK_SERVER_CACHE);
			triggerStopHandler(MSG_ACTION.DISPLAY_DATA);
			mInitializecheck.finishing();
			handler.removeCallbacks(setup);
			handler.removeCallbacksAndMessages(null);
			SyncListener.stop();
			stopFileDownloadThread();
			stopTemplateThread();
			destroyalltemplates();
		}
		catch (Exception e)
		{
		}
	}

	public void setupDefaultUncaughtExceptionHandler()
	{

		// Setup handler for uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				if (AppConfig.DEBUG)
					Log.e(TAG, "Uncaught Exception: " + e.toString());
				Throwable source = e.getCause() != null ? e.getCause() : e;
				LogDevice.code(392, new String[]{"Uncaught Exception("
						+ source.getStackTrace()[0].getFileName()
						+ ":"
						+ source.getStackTrace()[0].getLineNumber()
						+ ")", e.getClass().getSimpleName() + ": " + e.getMessage()});
				e.printStackTrace();
			}
		});
	}

	private void savescreenshot(final JSONObject data)
	{
		try
		{
			// The capture runs on the UI thread and is rotated by the overlay's current angle, so
			// it matches what the screen shows.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Bitmap screenshotImage;
					try
					{
						screenshotImage = CommonUtil.bitmapRotate(Falcon.takeScreenshot(
								BaseActivity.this, null), mScreenOverlay.getRotatedAngle());
						Canvas canvas = new Canvas(screenshotImage);
						// Video frames are drawn onto the capture by each template only while a
						// campaign is visible, not over the splash.
						if (!isSplashScreenShown())
						{
							try
							{
								if (AppConfig.DEBUG)
									Log.i(TAG, "entering addvideo to bitmap");
								getActiveTemplates(new RunTemplate()
								{
									@Override
									public void trigger(Template currentTemplate)
									{
										currentTemplate.drawVideoToCanvas(canvas);
									}
								});
							}
							catch (Exception e)
							{
								if (AppConfig.DEBUG)
									Log.e(TAG, "error getting video frame");
							}
						}

						if (data == null)
						{
							Bitmap scaledBitmap;
							// Scaling to the same size gives a separate bitmap, so the original
							// can be recycled before the copy is written to logimg0.jpg.
							scaledBitmap = Bitmap.createScaledBitmap(screenshotImage,
									screenshotImage.getWidth(), screenshotImage.getHeight(),
									false);

							screenshotImage.recycle();

							File logFile = new File(FileDetector.getDirLog() + "/logimg0.jpg");
							if (logFile.exists())
								logFile.delete();
							Falcon.writeBitmap(scaledBitmap, logFile);
							screenshotImage = scaledBitmap;
						}
						else
						{
							try
							{
								// With a request, the capture is scaled to the requested width and
								// height and published as a base64 "image" message to the
								// requester.
								screenshotImage = CommonUtil.bitmapScale(screenshotImage,
										JSONHandler.getJsonParam(data, "width", 0),
										JSONHandler.getJsonParam(data, "height", 0));
								JSONObject d = new JSONObject();
								d.put("type", "image");
								d.put("data", CommonUtil.bitmapToBase64(screenshotImage));
								WelvabexService.publish(BaseActivity.this, data, d);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						screenshotImage.recycle();
						screenshotImage = null;
					}
					catch (OutOfMemoryError e)
					{
						LogDevice.code(160, true, new String[]{" attempting to save screenshot"});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			if (AppConfig.DEBUG)
				Log.e(TAG, "error saving screenshot");
			e.printStackTrace();
		}
	}

	public void showSplashScreen(boolean show)
	{
		// Hiding is held off while mDelayShowingSplashScreen lies in the future, which the Back
		// key and a pending restart set.
		if (!show
				&& mDelayShowingSplashScreen != 0
				&& mDelayShowingSplashScreen > System.currentTimeMillis())
		{
			return;
		}
		// The first hide request only hides the navigation bar and starts a 1 s hold. Only a later
		// hide after that hold, such as the next DISPLAY_DATA pass, actually removes the splash.
		// Showing always takes effect at once.
		if (!show
				&& !mShowingSplashInitDelay)
		{
			mShowingSplashInitDelay = true;
			DeviceInfo.showNavigationBar(AppConfig.APP_Context,
					mInitializecheck.getDeviceInfo("show_action_bar", true),
					false);
			mDelayShowingSplashScreen = System.currentTimeMillis() + 1000;
			return;
		}
		else if (mSplashScreen.getVisibility() == View.VISIBLE && show)
		{
			return;
		}
		else if (mSplashScreen.getVisibility() != View.VISIBLE && !show)
		{
			return;
		}
		DeviceInfo.showNavigationBar(AppConfig.APP_Context,
				mInitializecheck.getDeviceInfo("show_action_bar", true),
				show);
		// Resets the two-step hide, so the next hide after showing again starts with the 1 s hold.
		mShowingSplashInitDelay = false;
		if (show)
		{
			mSplashScreen.setVisibility(View.VISIBLE);
			mDisplayInfo.requestFocus();
			updateDeviceInfo();
		}
		else
		{
			mErrorMessageIds.clear();
			((TextView) findViewById(R.id.txterrorstatus)).setText("");
			mSplashScreen.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isSplashScreenShown()
	{
		return mSplashScreen.getVisibility() == View.VISIBLE;
	}

	/**
	 * Load the persistent error ids that are saved in preferences
	 */
	private void loadPersistentErrors()
	{
		// Error ids saved under error_ids are added back to the list, without duplicates, each
		// time updateError redraws.
		String json = AppPreference.getPrefData(AppConfig.APP_Context, "error_ids", "");
		if ("".equals(json))
			return;
		try
		{
			JSONArray data = new JSONArray(json);
			for (int x = 0; x < data.length(); x++)
			{
				if (!mErrorMessageIds.contains(data.getInt(x)))
					mErrorMessageIds.add(data.getInt(x));
			}
		}
		catch (JSONException e)
		{

		}
	}

	public void updateError(final int id, final boolean showmessage)
	{
		// Showing or clearing this id also posts ONLINE_STATUS 0 or 1.
		if (id == R.string.cachefilenotfoundonserver)
		{
			if (showmessage)
				triggerHandler(MSG_ACTION.ONLINE_STATUS, 0);
			else
				triggerHandler(MSG_ACTION.ONLINE_STATUS, 1);
		}
		// Only id 0 and showingcampaignminute go on. Any other id returns here, so it changes
		// nothing on screen.
		if (id != 0
				&& id != R.string.showingcampaignminute)
			return;
		// Showing an id already listed, or clearing one not listed, is a no-op.
		if (mErrorMessageIds.contains(id))
		{
			if (showmessage)
				return;
			mErrorMessageIds.remove(mErrorMessageIds.indexOf(id));
		}
		else
		{
			if (showmessage)
				mErrorMessageIds.add(id);
			else
				return;
		}
		// Showing id 0 empties the list, so only persistent errors reloaded below stay on the
		// splash.
		if (showmessage && id == 0) // Clear all error messages if showing default splash screen
			mErrorMessageIds.clear();
		loadPersistentErrors();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				TextView txtError = ((TextView) findViewById(R.id.txterrorstatus));
				txtError.setText("");
				updateDeviceInfo();
				for (Integer msg : mErrorMessageIds)
				{
					txtError.append(getString(msg.intValue()) + "\n");
				}
				refreshSplashScreen();
			}
		});
	}

	public void refreshSplashScreen()
	{
		findViewById(R.id.splashscreen).invalidate();
	}

	/**
	 * Builds the splash line "user | device | group | server | mode", or "not logged in | MAC"
	 * before registration. Mode is USB when the schedule came from storage, otherwise online or
	 * offline from getServerStatus.
	 */
	public void updateDeviceInfo()
	{
		try
		{
			String info;
			if (mInitializecheck.isRegisterRequire())
			{
				info = getResources().getString(R.string.notloggedin)
						+ "  |  " + mInitializecheck.getDeviceInfo("mac_address", "");
			}
			else
			{
				info = mInitializecheck.getDeviceInfo("username", "")
						+ "  |  "
						+ (mInitializecheck.getDeviceInfo("device_name",
						"").equals("") ? getResources().getString(
						R.string.unknowndevice) : mInitializecheck
						.getDeviceInfo("device_name", ""))
						+ "  |  "
						+ (mInitializecheck.getDeviceInfo("group_name",
						"").equals("") ? getResources().getString(
						R.string.unassigned) : mInitializecheck
						.getDeviceInfo("group_name", ""));
			}
			info += "  |  "
					+ mInitializecheck.getDeviceInfo("display_server",
					AppConfig.URL_SERVER);
			info += "  |  ";
			if (mloadedfromusb)
			{
				info += getResources().getString(R.string.usbmode);
			}
			else if (getServerStatus())
			{
				info += getResources().getString(R.string.onlinemode);
			}
			else
			{
				info += getResources().getString(R.string.offlinemode);
			}
			// When offline, the download progress bar is also hidden.
			if (!mServerStatus || !AppStatus.getInstance(BaseActivity.this).isOnline())
				triggerHandler(MSG_ACTION.DOWNLOADPROGRESS, -1);
			final String message = info;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mTxtMessage.setText(mInitializecheck.getDeviceInfo("message", ""));
					mDisplayInfo.setText(message);
					refreshSplashScreen();
				}
			});
		}
		catch (Exception e)
		{

		}
	}

	public void restartApp()
	{
		restartApp(true);
	}

	public void restartApp(boolean islogged)
	{
		// Finishing with autorestart unchanged lets onDestroy schedule a restart when it is still
		// true.
		if (islogged)
			LogDevice.code(105);
		finish();
	}

	/**
	 * If the scheduler has no changes, only the splash is synced with whether anything is active.
	 * Otherwise the layers are rebuilt: scheduled templates plus those with require_schedule 0 are
	 * created or reused, leftovers are closed, the z-order is sorted and the loop is restarted.
	 */
	public void showActiveTemplates()
	{
		Boolean mStatus;
		if (!getScheduler().mHasChanged)
		{
			if (getScheduler().hasActive())
			{
				mStatus = false;
				triggerHandler(MSG_ACTION.SPLASH_SCREEN, mStatus);
			}
			else
			{
				mStatus = true;
				triggerHandler(MSG_ACTION.SPLASH_SCREEN, mStatus);
			}
			return;
		}
		// A changed schedule cancels any splash hold, so the new campaign can hide it without
		// waiting.
		mDelayShowingSplashScreen = 0;
		if (getScheduler().mShowingTemplates.size() == 0)
		{
			mStatus = true;
			triggerHandler(MSG_ACTION.SPLASH_SCREEN, mStatus);
			triggerStopHandler(MSG_ACTION.ERROR_CHECK);
		}
		else
		{
			triggerHandler(15000, MSG_ACTION.ERROR_CHECK);
			mStatus = false;
			triggerHandler(MSG_ACTION.SPLASH_SCREEN, mStatus);
		}

		// Visibility is read before the queued SPLASH_SCREEN message runs. While the splash is up,
		// the rebuild is skipped and mHasChanged stays true for a later pass.
		if (isSplashScreenShown())
		{
			return;
		}
		ArrayList<Integer> settledTemplates = new ArrayList<Integer>();
		Template item;
		// Every existing template loses its schedule first. createLayerCampaign matches only
		// unscheduled templates and gives each match the new schedule.
		ArrayList<Template> tmps = getActiveTemplates(new RunTemplate()
		{
			@Override
			public void trigger(Template currentTemplate)
			{
				currentTemplate.setSchedule(null);
			}
		}, false);
		ArrayList<Template> dTemps = getScheduler().getShowingTemplates();
		Template.HAS_LOOPING = getScheduler().hasLooping();
		JSONObject temp;
		for (int i = 0; i < mJSONTemplates.length(); i++)
		{
			try
			{
				temp = mJSONTemplates.getJSONObject(i);
				// Templates with require_schedule 0 are always shown alongside the scheduled ones,
				// and a looping one among them sets HAS_LOOPING.
				if (JSONHandler.getJsonParam(temp, "require_schedule", 1) == 0)
				{
					item = getCampaign(temp);
					dTemps.add(item);
					if (!Template.HAS_LOOPING
							&& item.getOverlapMode() == ScheduleJSON.OverlapMode.LOOPING)
						Template.HAS_LOOPING = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		getScheduler().mNumLoopLayers = 0;
		for (Template temp1 : dTemps)
		{
			settledTemplates.add(temp1.user_template_id);
			createLayerCampaign(temp1, tmps,
					temp1.isRequireSchedule() == 0 ? true : temp1.getActive());
			if (temp1.getOverlapMode() == ScheduleJSON.OverlapMode.LOOPING)
				getScheduler().mNumLoopLayers++;
		}
		mDataChanged = false;
		for (Template temp1 : tmps)
		{
			// An existing template survives only if it was placed in this pass and either needs no
			// schedule or received one. All others are closed.
			if (temp1.mRequireSchedule == 0 || temp1.getSchedule() != null)
			{
				if (settledTemplates.contains(temp1.user_template_id))
					continue;
			}
			temp1.closetemplate(true);
		}
		ArrayList<View> mViews = new ArrayList<View>();
		for (int i = 0; i < mTemplateLayers.getChildCount(); i++)
			mViews.add(mTemplateLayers.getChildAt(i));
		// Sorted by ascending ordering and brought to the front one at a time, so the highest
		// ordering ends on top.
		Collections.sort(mViews, new Comparator<View>()
		{
			@Override
			public int compare(View lhs, View rhs)
			{
				return Integer.compare(((Template) lhs.getTag())
						.getOrdering(), ((Template) rhs.getTag()).getOrdering());
			}
		});
		for (View child : mViews)
			mTemplateLayers.bringChildToFront(child);
		triggerStopHandler(MSG_ACTION.GO_NEXT_CAMPAIGN);
		// The loop is restarted from scratch whenever looping layers exist.
		if (getScheduler().hasLooping())
			goNextCampaign(true);
		getScheduler().mHasChanged = false;
	}

	public Template getCampaign(JSONObject temp)
	{
		if (temp != null)
		{
			return new Template(temp);
		}
		return null;
	}

	public Template getCampaign(int id)
	{
		JSONObject temp;
		for (int i = 0; i < mJSONTemplates.length(); i++)
		{
			try
			{
				temp = mJSONTemplates.getJSONObject(i);
				if (temp != null && JSONHandler.getJsonParam(temp, "user_template_id", 0) == id)
					return getCampaign(new JSONObject(temp.toString()));
			}
			catch (JSONException e)
			{
			}
		}
		return null;
	}

	private void startNextCampaign()
	{
		// When a second looping template exists, the next one starts and fades in over 2 s, while
		// the current one fades out and closes once the fade ends.
		if (mNextCampaign != mCurrentCampaign)
		{
			mNextCampaign.startElements();
			mNextCampaign.mStagingLayer.setAnimation(Element.getAnimation(true,
					"fade", 2000));
			mNextCampaign.mStagingLayer.setVisibility(View.VISIBLE);
			Animation nAnim = Element.getAnimation(false,
					"fade", 2000);
			nAnim.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (mCurrentCampaign != null)
					{
						mCurrentCampaign.closetemplate();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			});
			if (mCurrentCampaign != null)
			{
				mCurrentCampaign.mStagingLayer.setAnimation(nAnim);
				mCurrentCampaign.mStagingLayer.setVisibility(View.GONE);
			}
		}
		// The switch to the next campaign is scheduled for its duration minus the 2 s fade. For
		// example, 12000 gives 10000, and 1500 gives -500, which is replaced by
		// default_overlap_duration (10000 by default).
		int duration = mNextCampaign.getDuration() - 2000;
		if (duration < 0)
			duration = mInitializecheck.getDeviceInfo("default_overlap_duration", 10000);
		triggerHandler(duration, MSG_ACTION.GO_NEXT_CAMPAIGN);
	}

	/**
	 * Picks the visible looping template with the highest ordering as current. When triggered,
	 * other visible looping templates are hidden. If none is visible, the highest invisible one is
	 * shown, and the next switch is rescheduled when several loop layers exist. It then prepares
	 * the next looping template in order and starts it after 2 s.
	 */
	private void goNextCampaign(boolean isTriggered)
	{
		mCurrentCampaign = null;
		ArrayList<Template> mTempls = getActiveTemplates(null, false);
		Collections.sort(mTempls, new Comparator<Template>()
		{
			@Override
			public int compare(Template lhs, Template rhs)
			{
				return Integer.compare(Integer.valueOf(rhs.getOrdering())
						, Integer.valueOf(lhs.getOrdering()));
			}
		});
		Template last_clean = null;
		for (Template currentTmpl : mTempls)
		{
			if (currentTmpl.getOverlapMode() != ScheduleJSON.OverlapMode.LOOPING)
				continue;
			if (!currentTmpl.visible)
			{
				if (last_clean == null)
					last_clean = currentTmpl;
				continue;
			}
			if (mCurrentCampaign != null)
			{
				showCampaign(currentTmpl, false);
				continue;
			}
			mCurrentCampaign = currentTmpl;
			if (!isTriggered)
				break;
		}
		if (mCurrentCampaign == null)
		{
			if (last_clean != null)
			{
				showCampaign(last_clean, true);
				if (isTriggered
						&& getScheduler().mNumLoopLayers > 1)
				{
					triggerHandler(last_clean.getDuration(), MSG_ACTION.GO_NEXT_CAMPAIGN);
				}
			}
			return;
		}
		else if (isTriggered
				&& getScheduler().mNumLoopLayers == 1)
		{
			// A single loop layer has nothing to rotate to, so the pending switch is cancelled.
			triggerStopHandler(MSG_ACTION.GO_NEXT_CAMPAIGN);
		}
		mNextCampaign = null;
		// Searches cyclically after the current template for the next looping one. With [A loop,
		// B, C loop] and A current, it skips B and picks C. When A is the only looping template,
		// the search wraps back to A and no cross-fade happens.
		int count = mTempls.indexOf(mCurrentCampaign) + 1;
		while (mNextCampaign != mCurrentCampaign)
		{
			if (count >= mTempls.size())
				count = 0;
			mNextCampaign = mTempls.get(count);
			if (mNextCampaign.getOverlapMode() == ScheduleJSON.OverlapMode.LOOPING)
				break;
			count++;
		}
		if (mNextCampaign != mCurrentCampaign)
		{
			mNextCampaign.display(false);
			mNextCampaign.prepareElements();
		}
		triggerHandler(2000, MSG_ACTION.START_NEXT_CAMPAIGN);
	}

	public void showCampaign(Template template, final boolean show)
	{
		showCampaign(template, show, 0);
	}

	/**
	 * Showing runs after the given delay on the handler. Hiding is immediate. A visible template
	 * then closes when its fade animation ends, or at once if no animation is attached. An already
	 * invisible template is not closed.
	 */
	public void showCampaign(final Template tmpl, final boolean show, int delay)
	{
		if (show)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					tmpl.mStagingLayer.setVisibility(View.VISIBLE);
					tmpl.display(true);
				}
			}, delay);
		}
		else
		{
			tmpl.mStagingLayer.setVisibility(View.GONE);
			if (tmpl.visible)
			{
				Animation fade = tmpl.mStagingLayer.getAnimation();
				if (fade != null)
					fade.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationEnd(Animation animation)
						{
							tmpl.closetemplate(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationStart(Animation animation)
						{
						}
					});
				else
					tmpl.closetemplate(false);
			}
		}
	}

	/**
	 * Places a template in a new or existing layer. New layers go in at index 0, the bottom, sized
	 * to the container. An unscheduled existing match is preferred when its visibility already
	 * equals the requested state. SINGLE templates follow active, CONCURRENT ones are always
	 * shown, and LOOPING visibility is left to goNextCampaign.
	 */
	public void createLayerCampaign(Template template,
									ArrayList<Template> mExistedTemplateArray, final boolean active)
	{
		if (mExistedTemplateArray.size() == 0)
		{
			FrameLayout statelayer = new FrameLayout(this);
			statelayer.setTag(template);
			mTemplateLayers.addView(statelayer, 0, new FrameLayout.LayoutParams(mTemplateLayers.getWidth(),
					mTemplateLayers.getHeight()));
			template.mStagingLayer = statelayer;
			mExistedTemplateArray.add(template);
			// An inactive template is still shown when it is CONCURRENT.
			showCampaign(template, active ? true : template.getOverlapMode() == ScheduleJSON.OverlapMode.CONCURRENT);
			return;
		}

		Template temp = null;
		for (Template temp1 : mExistedTemplateArray)
		{
			if (temp1.isSame(template) && temp1.getSchedule() == null)
			{
				if (active == temp1.visible)
				{
					temp = temp1;
					break;
				}
				else
				{
					temp = temp1;
				}
			}
		}
		if (temp != null)
		{
			int delay = 0;
			// The data is reloaded only after new data arrived and the content differs. The 500 ms
			// delay gives the reload time before showing.
			if (hasDataChanged() && temp.isModified(template))
			{
				temp.cleanUpData();
				temp.loadData(template.data);
				delay = 500;
			}
			temp.setSchedule(template.getSchedule());
			if (temp.getOverlapMode() == ScheduleJSON.OverlapMode.SINGLE)
				showCampaign(temp, active, delay);
			else if (temp.getOverlapMode() == ScheduleJSON.OverlapMode.CONCURRENT)
				showCampaign(temp, true, delay);
			return;
		}

		FrameLayout statelayer = new FrameLayout(this);
		statelayer.setTag(template);
		mTemplateLayers.addView(statelayer, 0, new FrameLayout.LayoutParams(mTemplateLayers.getWidth(),
				mTemplateLayers.getHeight()));
		template.mStagingLayer = statelayer;
		mExistedTemplateArray.add(template);
		showCampaign(template,
				active ? true : (template.getOverlapMode() == ScheduleJSON.OverlapMode.CONCURRENT));
	}

	private boolean hasDataChanged()
	{
		return mDataChanged;
	}

	/**
	 * Each visible template checks its elements, and any that asks for a forced refresh is redrawn
	 * and logged as code 391.
	 */
	private void checkForErrors()
	{
		getActiveTemplates(new RunTemplate()
		{
			@Override
			public void trigger(Template currentTemplate)
			{
				currentTemplate.checkElements();
				if (currentTemplate.forcerefresh())
				{
					LogDevice.code(391, new String[]{currentTemplate.name});
					currentTemplate.redrawDisplay();
				}
			}
		});
	}

	/**
	 * Message numbers are ordinal + 1, and TRIGGER broadcasts and remote messages look actions up
	 * by upper-cased name. Reordering the constants changes the numbers, and renaming one changes
	 * what outside senders must send.
	 */
	public enum MSG_ACTION
	{
		DISPLAY_DATA, GET_JSON, CHECKIN, KEEPALIVEMESSAGE, RELOADTEMPLATE, CHECK_SERVER_CACHE, SPLASH_SCREEN, DRAWTEMPLATES, DOWNLOADPROGRESS, SAVE_SCREENSHOT, SCREENSHOT, ONLINE_STATUS, LOG_ONLINE_STATUS, REQUEST_TILE_SYNC, CLEAR_CACHE, KEY_EVENT, CHANGE_SERVER, SET_ACTIVE, SET_ACTIVE_SOURCE, SET_TEXT_SOURCE, PACKAGE, SHOW_DIALOG, HIDE_DIALOG, INTENT, CONNECTED, GO_NEXT_CAMPAIGN, START_NEXT_CAMPAIGN, REBOOT, RESUME_TIMER, ERROR_CHECK, ACTIVE_CAMPAIGN, SCHEDULE_DATA, STOP_PLAYER, STAY_IN_BACKGROUND, PLAYER_STATUS, USB_UPDATE, WEB_REQUEST, IN_APP_UPDATE, BRING_TO_FRONT, BRING_TO_BACK, APP_INSTALL, USB_CHECK
	}

	/** The message number of an action: 0 is left to the Runnables posted on handler, so removing DISPLAY_DATA keeps them. */
	private static int what(MSG_ACTION action)
	{
		return action.ordinal() + 1;
	}

	public boolean triggerHasHandler(MSG_ACTION action)
	{
		return handler.hasMessages(what(action));
	}

	public void triggerHandler(long delay, MSG_ACTION action, Object data)
	{
		// Removing first makes repeated posts merge into one. triggerHandler(5000, CHECKIN)
		// followed by triggerHandler(1000, CHECKIN) leaves only the 1 s message, carrying the last
		// data.
		handler.removeMessages(what(action));
		Message message = new Message();
		message.what = what(action);
		message.obj = data;
		if (delay != 0)
			handler.sendMessageDelayed(message, delay);
		else
			handler.sendMessage(message);
	}

	public void triggerHandler(MSG_ACTION action, Object data)
	{
		triggerHandler(0, action, data);
	}

	public void triggerHandler(long delay, MSG_ACTION action)
	{
		triggerHandler(delay, action, null);
	}

	public void triggerHandler(MSG_ACTION action)
	{
		triggerHandler(0, action, null);
	}

	public void triggerStopHandler(MSG_ACTION action)
	{
		handler.removeMessages(what(action));
	}

	public boolean triggerHandlerExist(MSG_ACTION action)
	{
		return handler.hasMessages(what(action));
	}

	/**
	 * Only the first "schedules" object is read. Entries with require_schedule 0 are left out,
	 * because showActiveTemplates adds those templates directly.
	 */
	public ArrayList<ScheduleTime> loadSchedules(JSONArray data)
	{
		ArrayList<ScheduleTime> schedules = new ArrayList<ScheduleTime>();
		JSONArray source = new JSONArray();
		JSONObject one;
		for (int i = 0; i < data.length(); i++)
		{
			try
			{
				one = data.getJSONObject(i);
				if (one.has("type") && one.getString("type").equals("schedules"))
				{
					source = one.getJSONArray("schedules");
					break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		for (int i = 0; i < source.length(); i++)
		{
			try
			{
				one = source.getJSONObject(i);
				if (one.has("require_schedule")
						&& one.getInt("require_schedule") == 0)
				{
					continue;
				}
				schedules.add(new ScheduleTime(one));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return schedules;
	}

	/**
	 * Returns the first "templates" array, or an empty array when there is none.
	 */
	public JSONArray getTemplateJSON(JSONArray data)
	{
		JSONArray source = new JSONArray();
		JSONObject one;
		for (int i = 0; i < data.length(); i++)
		{
			try
			{
				one = data.getJSONObject(i);
				if (one.has("type") && one.getString("type").equals("templates"))
				{
					return one.getJSONArray("templates");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return source;
	}

	public ArrayList<Template> loadTemplates(JSONArray data)
	{
		ArrayList<Template> templates = new ArrayList<Template>();
		JSONArray source = getTemplateJSON(data);
		for (int i = 0; i < source.length(); i++)
		{
			try
			{
				Template template = new Template(source.getJSONObject(i));
				// Only templates whose construction reports created are returned.
				if (template.created)
					templates.add(template);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return templates;
	}

	public ViewGroup getTemplateView()
	{
		return mTemplateLayers;
	}
}
