/*
 * Schedules or cancels a periodic restart of the app, using either a local repeating alarm or a
 * broadcast to a companion service package. notifyRestart and stopRestartTimer are the entry
 * points, and both first ask hasCybcastService whether that package is installed at version code
 * 111 or later. The alarm path shares one static AlarmManager and remembers the last PendingIntent
 * so a later call can cancel it. The restart_disabled preference is cleared when an alarm is set
 * and set by stopRestartTimer.
 */
package com.welvabex.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welvabex.factory.AlarmReceiver;
import com.welvabex.utils.CommonUtil;

public class KeepAlive {
	private final static String TAG = "KeepAlive";
	private static AlarmManager alarmMgr;
	private static PendingIntent mPendingAlarm;
	private static int mUseService = -1;	//-1:init		0:no		1:yes
	
	private static PendingIntent getIntentAlarm(Context context, String runFrom){
		if(alarmMgr == null){
			alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		}
		Intent restart = new Intent(context, AlarmReceiver.class);
		restart.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		restart.putExtra("runFrom", runFrom);
		// FLAG_CANCEL_CURRENT replaces any matching pending broadcast so the new runFrom extra
		// takes effect; the stored and new intents are then both cancelled, leaving no alarm until
		// the caller sets one, which is how stopRestartTimer cancels it.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, restart, PendingIntent.FLAG_CANCEL_CURRENT);
		if(mPendingAlarm != null)
			alarmMgr.cancel(mPendingAlarm);
		alarmMgr.cancel(pending);
		mPendingAlarm = pending;
		
		return pending;
	}
	/**
	 * 設定每 120 秒重複的重啟 alarm
	 * @param context
	 * @param interval 第一次觸發前的延遲 (ms)
	 * @param runFrom
	 */
	private static void setAlarm(Context context, int interval, String runFrom){
		PendingIntent p = getIntentAlarm(context, runFrom);
		SharedPreferences pref = context.getSharedPreferences("WelvabexActive", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("set_time", System.currentTimeMillis());
		edit.putBoolean("restart_disabled", false);
		edit.commit();
		// The first trigger comes interval ms from now, then it repeats every 120000 ms (2
		// minutes).
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, 2*60*1000, p);
	}
	/**
	 * 啟動定時重啟機制
	 * @param context
	 * @param interval
	 * @param runFrom
	 */
	public static void notifyRestart(Context context, int interval, String runFrom){
		if(KeepAlive.hasCybcastService(context)){
			KeepAlive.welvabexServiceAutostart(context, interval);
		}else
			setAlarm(context, interval, runFrom);
	}
	/**
	 * 取消定時重啟機制
	 * @param context
	 */
	public static void stopRestartTimer(Context context){
		getIntentAlarm(context, "");
		//使用cybercast service時的暫停重啟
		if(KeepAlive.hasCybcastService(context)){
			// A delay of -1 is sent to the service to pause its restart.
			KeepAlive.welvabexServiceAutostart(context, -1);
		}
		SharedPreferences pref = context.getSharedPreferences("WelvabexActive", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("restart_disabled", true);
		edit.commit();
	}
	
	public static boolean hasCybcastService(Context context){
		// A cached 0 or 1 skips the lookup; when the package is missing mUseService stays -1, so
		// the lookup repeats on every call.
		if(mUseService > -1){
			return(mUseService == 1)?true:false;
		}
		boolean has = false;
		
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.welvabex.service", PackageManager.GET_META_DATA);
			mUseService = info.versionCode >= 111 ? 1 : 0;
			has = (mUseService == 1);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return has;
	}
	
	public static void welvabexServiceAutostart(Context context, int interval){
		try{
			Intent intent = new Intent("com.welvabex.service.RESTART_APP_DELAY");
			intent.putExtra("package", context.getPackageName());
			intent.putExtra("delay", interval);
			// From Android 8.0 the broadcast goes through CommonUtil.sendImplicitBroadcast instead
			// of sendBroadcast; any exception is ignored.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				CommonUtil.sendImplicitBroadcast(context, intent);
			}else {
				context.sendBroadcast(intent);
			}
		}catch(Exception e){
		}
	}
	
	
}
