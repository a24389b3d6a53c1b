/*
 * Relaunches this app's launcher activity when an alarm fires, unless restarts are turned off or
 * the app is flagged active and was relaunched or stamped within the last two minutes.
 */
package com.welvabex.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welvabex.common.KeepAlive;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = context.getSharedPreferences("WelvabexActive", 0);

		if (prefs.getBoolean("restart_disabled", false))
		{
			KeepAlive.stopRestartTimer(context);
			return;
		}

		// A missing set_time reads as 0, so ck becomes the whole current time and the 120000 ms
		// window never suppresses the relaunch.
		long ck = System.currentTimeMillis() - prefs.getLong("set_time", 0);

		if (prefs.getBoolean("active", false) && (ck  < 120000)) // 120 sec
			return;

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("set_time", System.currentTimeMillis());
		edit.commit();

		Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(mStartActivity);

	}
}
