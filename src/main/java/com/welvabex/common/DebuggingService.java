package com.welvabex.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DebuggingService extends Service {
	private static final String TAG = "DebuggingService";
	private DebugLogger donglelog;

	@Override
	public IBinder onBind(final Intent arg0) {
		return null;

	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	public void kickitoff() {
		if (donglelog == null) { // dangle log not yet declared
			if (AppConfig.DEBUG)
				Log.i(TAG, "Logging Started");
			donglelog = new DebugLogger(this, AppConfig.DEBUG_UPLOAD_INTERVAL);
		} else { // dangle log exists so restart if stopped
			if (AppConfig.DEBUG)
				Log.i(TAG, "Logging Restarted");
			donglelog.restart();
		}
	}

	/**
	 * Handles start/stop commands, device ids and the upload interval passed as intent extras.
	 */
	@Override
	public int onStartCommand(Intent intent, final int flage, final int startId) {

		if (intent.hasExtra("com.welvabex.common.DebuggingService")) {
			String command = intent.getStringExtra("com.welvabex.common.DebuggingService");

			if (command != null) {
				if (command.equals("start")) {
					kickitoff();
				}
				if (command.equals("stop") && donglelog != null) {
					if (AppConfig.DEBUG)
						Log.i(TAG, "Stopping Logging");
					donglelog.escapethread();
				}
			}
		}

		if (intent.hasExtra("com.welvabex.common.DebuggingService.id")) {
			String[] macusername = intent.getStringArrayExtra("com.welvabex.common.DebuggingService.id");
			if (macusername != null) {
				kickitoff();
				if (donglelog != null) {
					if (AppConfig.DEBUG)
						Log.i(TAG, "paramssent");
					donglelog.setID(macusername[0], macusername[1], macusername[2]);
				}
			}
		}

		if (intent.hasExtra("com.welvabex.common.DebuggingService.time")) {
			long time = intent.getLongExtra("com.welvabex.common.DebuggingService.time", AppConfig.DEBUG_UPLOAD_INTERVAL);
			kickitoff();
			if (donglelog != null) {
				if (AppConfig.DEBUG)
					Log.i(TAG, "waittime");
				donglelog.setDebugTime(time);
			}
		}

		return START_NOT_STICKY;
	}
}
