package com.welvabex.common;

import com.welvabex.activities.BaseActivity;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.ConfigSetting;

public class AppConfig {

	public static String URL_GET_SERVER = "/getserver.php";
	public static String URL_CHECK_DEVICE = "/webservices/getdevice.php";

	public static String URL_SERVER = "";
	public static String[] URL_SERVERS = null;

	public static String[] URL_SERVER_LOGINS = new String[3];
	

	public static String APP_PackageName = "";

	public static boolean DEBUG = false;

	public static long SCHEDULE_INTERVAL = 1000;
	
	public static long CHECKIN_INTERVAL = 3 * 60 * 1000; // 3 minutes between checkins

	public static long CACHE_INTERVAL = 1 * 60 * 60 * 1000; // cache expiry interval (in milliseconds)

	public static long SCREENSHOT_INTERVAL = 1 * 3 * 60 * 1000; // for logging, how frequent you want the screenshot to be taken. (in milliseconds)

	public static long DEBUG_UPLOAD_INTERVAL = 60000; // for logging, how frequent you want the log to be uploaded. (in milliseconds)

	public static BaseActivity APP_Context;

	public static void initConfig(BaseActivity Context) {
		if (APP_Context != null)
			return;

		DEBUG = false;

		APP_Context = Context;
		APP_PackageName = APP_Context.getApplicationContext().getPackageName();

		ConfigSetting.setContext((BaseActivity) APP_Context, DEBUG);

		// CONFIG SERVERS

		URL_SERVER_LOGINS[0] = "https://login.primary.example";
		URL_SERVER_LOGINS[1] = "http://login.primary.example";
		URL_SERVER_LOGINS[2] = "http://login.mirror.example";

		if (CommonUtil.getLanguage().equals("zh") || CommonUtil.getLanguage().equals("zh_TW") || CommonUtil.getLanguage().equals("zh_CN")) {
			URL_SERVER_LOGINS[0] = "http://login.mirror.example";
			URL_SERVER_LOGINS[1] = "https://login.primary.example";
			URL_SERVER_LOGINS[2] = "http://login.primary.example";
		}

	}
}
