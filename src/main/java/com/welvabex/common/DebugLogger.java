package com.welvabex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvabex.utils.DeviceInfo;
import com.welvabex.utils.FileDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Date;

public class DebugLogger {
	private static final String TAG = "DebugLogger"; // tag used to log messages so you can filter the logcat
	private Process process2;
	private Process process;
	private BufferedReader bufferedReader;
	private boolean processrunning;
	private String logtext = "";
	private Context mContext;
	public volatile long waittime;
	private volatile String mMac = "";
	private volatile String mUsername = "";
	private volatile String mDevicename = "";
	private volatile boolean idset;
	private static String STORAGE_DIR;
	private String buildprop;

	private volatile int escape; // 0 keeps running, 2 requests a stop, 3 means stopped
	private final boolean FLAG = true;

	public DebugLogger(Context currentContext, long timer) {
		mContext = currentContext;
		waittime = timer;
		idset = false;
		STORAGE_DIR = FileDetector.getDirLog();
		escape = 0;
		buildprop = "buildprop(empty)";
		try {
			buildprop = DeviceInfo.getBuildProp();
		} catch (Exception e) {

		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				logloop();
			}
		}).start();
	}

	// every waittime while escape is 0: the logcat buffer is appended to log.txt in the log folder
	// (deleted at the player's start) and cleared; escape 2 ends the reading and sets 3
	private void logloop() {
		long last = System.currentTimeMillis();
		while (FLAG) {
			try {
				if (escape == 2) {
					if (processrunning && process != null)
						process.destroy();
					processrunning = false;
					escape = 3;
				}
				if (escape == 0 && System.currentTimeMillis() - last >= waittime) {
					last = System.currentTimeMillis();
					readlog();
					writelog();
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				LogException(TAG, e);
			}
		}
	}

	private void readlog() {
		StringBuilder text = new StringBuilder();
		try {
			processrunning = true;
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while (escape == 0 && (line = bufferedReader.readLine()) != null)
				text.append(line).append('\n');
			bufferedReader.close();
			process2 = Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
			process2.waitFor();
		} catch (Exception e) {
			LogException(TAG, e);
		}
		logtext = text.toString();
		processrunning = false;
	}

	private void writelog() throws Exception {
		File log = new File(STORAGE_DIR + "/log.txt");
		boolean first = !log.exists();
		FileWriter writer = new FileWriter(log, true);
		try {
			if (first)
				writer.write(buildprop + "\n");
			writer.write(new Date() + (idset ? " " + mMac + " " + mUsername + " " + mDevicename : "") + "\n");
			writer.write(logtext);
		} finally {
			writer.close();
		}
	}

	public static void LogException(String TAG, Exception e) {
		StackTraceElement[] lstArray = e.getStackTrace();

		String log = "";
		if (lstArray != null) {
			for (int i = 0; i < lstArray.length; i++) {
				try {
					log += lstArray[i].getClassName() + " " + lstArray[i].getFileName() + " " + lstArray[i].getLineNumber() + " " + lstArray[i].getMethodName();
				} catch (Exception n) {
				}
			}
		}
		if (!log.equals("") && AppConfig.DEBUG)
			Log.w(TAG, log);
	}

	public static void LogException(String TAG, Throwable e) {
		StackTraceElement[] lstArray = e.getStackTrace();
		String log = "";
		if (lstArray != null) {
			for (int i = 0; i < lstArray.length; i++) {
				try {
					log += lstArray[i].getClassName() + " " + lstArray[i].getFileName() + " " + lstArray[i].getLineNumber() + " " + lstArray[i].getMethodName();
				} catch (Exception n) {
				}
			}
		}
		if (!log.equals("") && AppConfig.DEBUG)
			Log.w(TAG, log);
	}

	public void setDebugTime(long newtime) {
		if (newtime >= 60000 && newtime <= 1200000) {
			waittime = newtime;
			try {
				SharedPreferences settings = mContext.getSharedPreferences("WelvabexDebugTime", 0); // 0 can be replaced by Context.MODE_PRIVATE
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("debugtime", waittime);
				editor.commit();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Sets the device identifiers; they only count as set when all three are non-empty.
	 * 
	 * @param macaddress
	 * @param username
	 * @param devicename
	 */
	public void setID(String macaddress, String username, String devicename) {
		mMac = macaddress;
		mUsername = username;
		mDevicename = devicename;
		if (mUsername.equals("") || mDevicename.equals("") || mMac.equals("")) {
			idset = false;
		} else {
			idset = true;
		}
	}

	public boolean isrunning() {
		return (escape == 3) ? false : true;
	}

	// requests the logging loop to stop
	public void escapethread() {
		if (escape == 0) {
			escape = 2;
		}
	}

	public boolean restart() {
		if (!isrunning()) {
			if (new File(STORAGE_DIR).exists()) {
				escape = 0;
				return true;
			} else
				// could not store logs
				if (AppConfig.DEBUG)
					Log.e(TAG, "Folder Does Not Exist");
		}
		return false;
	}

	public static String getDataDir(Context con) throws Exception {
		return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).applicationInfo.dataDir;
	}

}
