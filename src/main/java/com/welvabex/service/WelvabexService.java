package com.welvabex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welvabex.activities.BaseActivity.MSG_ACTION;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.ConfigSetting;
import com.welvabex.utils.JSONHandler;
import com.welvabex.webserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Background host of the player's MQTT connection (PushNotification) and of the local web server
 * (webserver/HttpServer). Every static action* call starts this service with an Intent that carries
 * the action, and onStartCommand dispatches it. Incoming MQTT messages are relayed to the player as
 * the broadcast com.welvabex.RECEIVED_MSG {topic, payload}.
 */
public class WelvabexService extends Service implements PushNotification.MessageProcess, HttpServer.IRequest {
	private static final String TAG = "WelvabexService";

	private static final String ACTION_START = "com.welvabex.service.action.START";
	private static final String ACTION_BOOT_START = "com.welvabex.service.action.BOOT_START";
	private static final String ACTION_START_SERVICE = "com.welvabex.service.action.START_SERVICE";
	private static final String ACTION_UPDATE_SETTING = "com.welvabex.service.action.UPDATE_SETTING";
	private static final String ACTION_TRIGGER = "com.welvabex.service.action.TRIGGER";
	private static final String ACTION_PLAYER_STATUS = "com.welvabex.service.action.PLAYER_STATUS";
	private static final String ACTION_INTERNAL_PUSH_MSG = "com.welvabex.service.action.INTERNAL_PUSH_MSG";

	/** Broadcast read by BaseActivity for every incoming push message. */
	public static final String RECEIVED_MSG = "com.welvabex.RECEIVED_MSG";

	/**
	 * Key of the MQTT settings object (server, id, topic, response, user, pass, will, driver, ...)
	 * inside the stored device settings (pref "device_info"). The key name is not in the tree.
	 */
	private static final String PUSH_KEY = "push";

	/** How long a web request waits for the page's WEB_SERVER_RESPONSE. */
	private static final long WEB_RESPONSE_TIMEOUT = 30 * 1000;

	private static final Object mWebRequestLock = new Object();
	private static final Object mWebResponseLock = new Object();
	private static boolean mWebWaiting = false;
	private static JSONObject mWebResponse = null;

	public static void actionStart(Context context) {
		startAction(context, ACTION_START, null);
	}

	public static void actionBootStart(Context context) {
		startAction(context, ACTION_BOOT_START, null);
	}

	public static void actionStartService(Context context) {
		startAction(context, ACTION_START_SERVICE, null);
	}

	public static void actionUpdateSetting(Context context) {
		startAction(context, ACTION_UPDATE_SETTING, null);
	}

	public static void actionTrigger(Context context, String trigger) {
		actionTrigger(context, trigger, null);
	}

	public static void actionTrigger(Context context, String trigger, JSONObject json) {
		Intent intent = new Intent();
		intent.putExtra("trigger", trigger);
		if (json != null)
			intent.putExtra("json", json.toString());
		startAction(context, ACTION_TRIGGER, intent);
	}

	public static void actionPlayerStatus(Context context, int status, boolean online, String serverUrl) {
		Intent intent = new Intent();
		intent.putExtra("status", status);
		intent.putExtra("online", online);
		intent.putExtra("server_url", serverUrl);
		startAction(context, ACTION_PLAYER_STATUS, intent);
	}

	public static void actionInternalPushMsg(Context context, String action, String msg) {
		Intent intent = new Intent();
		intent.putExtra("topic", action);
		intent.putExtra("payload", msg);
		startAction(context, ACTION_INTERNAL_PUSH_MSG, intent);
	}

	/** Acknowledges a pushed request on its response topic. */
	public static void sendPushMessage(Context context, String action, String state, JSONObject request) {
		sendPushReply(action, state, "success", request);
	}

	/** Reports a failed pushed request on its response topic. */
	public static void sendPushError(Context context, String action, String state, JSONObject request) {
		sendPushReply(action, state, "error", request);
	}

	public static void publish(Context context, Object request, JSONObject data) {
		PushNotification.publish(request, data);
	}

	public static void publish(Context context, String topic, String msg) {
		PushNotification.publish(topic, msg);
	}

	private static void sendPushReply(String action, String state, String result, JSONObject request) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("type", action);
			reply.put("status", state);
			reply.put("result", result);
		} catch (JSONException e) {
		}
		PushNotification.publish(request, reply);
	}

	private static void startAction(Context context, String action, Intent extras) {
		Intent intent = new Intent(context, WelvabexService.class);
		intent.setAction(action);
		if (extras != null)
			intent.putExtras(extras);
		try {
			context.startService(intent);
		} catch (Exception e) {
			// From API 26 a background app may not start a service. The player's own calls
			// (PLAYER_STATUS etc.) start it again once the activity is up.
			Log.e(TAG, "startService " + action + ": " + e.getMessage());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		loadPushSetting();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getAction() == null)
			return START_STICKY;
		String action = intent.getAction();
		switch (action) {
			case ACTION_START:
			case ACTION_BOOT_START:
			case ACTION_START_SERVICE:
			case ACTION_UPDATE_SETTING:
				loadPushSetting();
				break;
			case ACTION_TRIGGER:
				JSONObject json = null;
				try {
					if (intent.hasExtra("json"))
						json = new JSONObject(intent.getStringExtra("json"));
				} catch (JSONException e) {
				}
				trigger(intent.getStringExtra("trigger"), json);
				break;
			case ACTION_PLAYER_STATUS:
				JSONObject status = new JSONObject();
				try {
					status.put("type", "player_status");
					status.put("status", intent.getIntExtra("status", 0));
					status.put("online", intent.getBooleanExtra("online", false));
					status.put("server_url", intent.getStringExtra("server_url"));
				} catch (JSONException e) {
				}
				PushNotification.publish(null, status);
				break;
			case ACTION_INTERNAL_PUSH_MSG:
				message(intent.getStringExtra("topic"), intent.getStringExtra("payload"));
				break;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the stored device settings and (re)initialises MQTT with their push object.
	 * PushNotification decides whether that connects, reconnects, changes subscriptions or does
	 * nothing.
	 */
	private void loadPushSetting() {
		JSONObject deviceInfo = new JSONObject();
		try {
			String res = CommonUtil.getPrefData(this, "device_info", "");
			if (!res.isEmpty())
				deviceInfo = new JSONObject(res);
		} catch (Exception e) {
		}
		JSONObject pushObj = JSONHandler.getJsonParam(deviceInfo, PUSH_KEY, new JSONObject());
		// Without push settings there is nothing to connect (or to disconnect), and initialise
		// would only take the ConnectionDelay window from the settings that follow them.
		if (pushObj.length() == 0 && !PushNotification.isConnected())
			return;
		try {
			PushNotification.initialise(getApplicationContext(), pushObj,
					JSONHandler.getJsonParam(deviceInfo, "device_id", ""), this);
		} catch (Exception e) {
			Log.e(TAG, "MQTT initialise: " + e.getMessage());
		}
	}

	private void trigger(String trigger, JSONObject json) {
		if (trigger == null)
			return;
		switch (trigger) {
			case "RESTART":
				restartPlayer();
				break;
			case "WEB_SERVER_START":
				// Starts the server if it is not running. The routes themselves are kept by the
				// pages (MixWeb.serverRoute).
				HttpServer.setRequest(this);
				break;
			case "WEB_SERVER_PORT":
				HttpServer.setPort(JSONHandler.getJsonParam(json, "port", HttpServer.getPort()));
				break;
			case "WEB_SERVER_RESPONSE":
				synchronized (mWebResponseLock) {
					if (mWebWaiting) {
						mWebResponse = json;
						mWebResponseLock.notifyAll();
					}
				}
				break;
			case "STOP_WEB_SERVER":
				HttpServer.stop();
				synchronized (mWebResponseLock) {
					mWebWaiting = false;
					mWebResponseLock.notifyAll();
				}
				break;
			default:
				// Any other name is handed to the player as one of its MSG_ACTIONs.
				if (AppConfig.APP_Context != null) {
					try {
						AppConfig.APP_Context.triggerHandler(MSG_ACTION.valueOf(trigger.toUpperCase()), json);
					} catch (IllegalArgumentException e) {
					}
				}
				break;
		}
	}

	private void restartPlayer() {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch == null)
			return;
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(launch);
	}

	/**
	 * Called on the web server's request thread. The request {route, method, get, post, body,
	 * headers} goes to the player as WEB_REQUEST, and the thread waits for the page's
	 * WEB_SERVER_RESPONSE. Requests are answered one at a time, since a response carries no id.
	 */
	@Override
	public HttpServer.IResponse process(JSONObject req) {
		// null means the server could not bind its port.
		if (req == null) {
			Log.e(TAG, "web server could not start on port " + HttpServer.getPort());
			return null;
		}
		// Without a player nobody can answer.
		if (AppConfig.APP_Context == null)
			return null;
		// Nor when no page has the route: not found, at once.
		boolean routed = false;
		for (MixWeb web : MixWeb.getAllWebElement())
			routed |= web.hasWebHttpRequest(req);
		if (!routed) {
			WebResponse notFound = new WebResponse();
			notFound.setData(new JSONObject(Collections.singletonMap("status", 404)));
			return notFound;
		}
		synchronized (mWebRequestLock) {
			synchronized (mWebResponseLock) {
				mWebResponse = null;
				mWebWaiting = true;
			}
			AppConfig.APP_Context.triggerHandler(MSG_ACTION.WEB_REQUEST, req);
			JSONObject data;
			synchronized (mWebResponseLock) {
				long end = System.currentTimeMillis() + WEB_RESPONSE_TIMEOUT;
				long wait;
				while (mWebWaiting && mWebResponse == null && (wait = end - System.currentTimeMillis()) > 0) {
					try {
						mWebResponseLock.wait(wait);
					} catch (InterruptedException e) {
						break;
					}
				}
				mWebWaiting = false;
				data = mWebResponse;
				mWebResponse = null;
			}
			if (data == null)
				return null;
			WebResponse response = new WebResponse();
			response.setData(data);
			return response;
		}
	}

	/** The page's answer {response, mine, status} (MixWeb.serverResponse). */
	private static class WebResponse implements HttpServer.IResponse {
		private JSONObject mData = new JSONObject();

		@Override
		public String result() {
			return JSONHandler.getJsonParam(mData, "response", "");
		}

		@Override
		public String getMimeType() {
			return JSONHandler.getJsonParam(mData, "mine", "text/html");
		}

		@Override
		public void setData(JSONObject data) {
			mData = data;
		}

		@Override
		public int getStatusCode() {
			return JSONHandler.getJsonParam(mData, "status", 200);
		}
	}

	@Override
	public void connecting() {
		log("connecting");
	}

	@Override
	public void disconnected(IMqttToken asyncActionToken, boolean success, Throwable exception) {
		log("disconnected " + success + (exception != null ? " " + exception.getMessage() : ""));
	}

	@Override
	public void connectStatus(boolean success, Throwable exception) {
		log("connectStatus " + success + (exception != null ? " " + exception.getMessage() : ""));
		// A reconnect of a clean session has lost its subscriptions.
		if (success)
			PushNotification.subscribeToTopic();
	}

	@Override
	public void subscribeStatus(boolean success, IMqttToken asyncActionToken, Throwable exception) {
		log("subscribeStatus " + success + (exception != null ? " " + exception.getMessage() : ""));
	}

	@Override
	public void connectComplete(boolean reconnect) {
		log("connectComplete " + reconnect);
		PushNotification.subscribeToTopic();
	}

	/** Relays a message to the player (BaseActivity) and through it to the web pages. */
	@Override
	public void message(String topic, String message) {
		Intent intent = new Intent(RECEIVED_MSG);
		intent.setPackage(getPackageName());
		intent.putExtra("topic", topic);
		intent.putExtra("payload", message);
		sendBroadcast(intent);
	}

	@Override
	public void deliveryCompleted(IMqttToken token, boolean complete, Throwable exception) {
	}

	private static void log(String text) {
		if (ConfigSetting.DEBUG)
			Log.d(TAG, text);
	}
}
