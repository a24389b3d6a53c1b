/*
 * Keeps one static MQTT connection in step with a JSON config (server, id, user, pass, will,
 * driver, topic, response). initialise throttles repeated calls and then does one of four things:
 * it connects fresh, it disconnects and reconnects when the endpoint, credentials or will differ,
 * it only swaps subscriptions when the topic list changes, or it does nothing. connect turns the
 * config into MqttConnectOptions, and setDriver picks the IPusher that does the actual work. Every
 * later subscribe, unsubscribe, publish and disconnect call goes through the single static mPusher
 * and returns quietly while it is missing or offline. Events reach the MessageProcess handler.
 */
package com.welvabex.service;

import android.content.Context;
import android.util.Log;

import com.welvabex.service.pushers.AsyncPusher;
import com.welvabex.service.pushers.ServicePusher;
import com.welvabex.service.pushers.SyncPusher;
import com.welvabex.utils.ConfigSetting;
import com.welvabex.utils.JSONHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class PushNotification {
	/**
	 * Holds the active driver name in lower case. Unknown names are stored as "sync", and
	 * setDriver compares against this to decide whether the current pusher can be reused.
	 */
	public static String mDriver = "";
	private static final String TAG = "PushNotification";
	private static int mSendId;
	private static IPusher mPusher;
	private static MessageProcess mMsgHandler;
	private static String[] mTopics;
	private static String mStrTopics;
	private static JSONObject mPushObj;
	/**
	 * Holds the will object applied by the last connect that saw a "will" key. initialise compares
	 * the incoming will against it to decide whether to reconnect.
	 */
	private static JSONObject mWill = new JSONObject();
	private static Context mContext;
	/**
	 * Holds the time in milliseconds of the last initialise call that passed the delay check. It
	 * starts at 0, so the first call always passes.
	 */
	private static long mDelayInitial = 0;
	private static String mUser;
	private static String mPass;

	/**
	 * Stores the context and topics before the empty-server check, so an empty server leaves the
	 * topics recorded but creates no pusher. Topics are split on commas without trimming, so "a,
	 * b" gives "a" and " b".
	 */
	private static void connect(Context context, final String server, final String clientId, String topics) {
		mContext = context;
		mStrTopics = topics;
		mTopics = topics.split(",");
		if (server.isEmpty()) {
			return;
		}
		MqttConnectOptions mqttOpts = new MqttConnectOptions();
		mUser = JSONHandler.getJsonParam(mPushObj, "user", "");
		mPass = JSONHandler.getJsonParam(mPushObj, "pass", "");
		// Credentials are applied only when a user is given; a password on its own is ignored.
		if (!mUser.isEmpty()) {
			mqttOpts.setUserName(mUser);
			mqttOpts.setPassword(mPass.toCharArray());
		}
		mqttOpts.setCleanSession(JSONHandler.getJsonParam(mPushObj, "CleanSession", true));
		mqttOpts.setAutomaticReconnect(JSONHandler.getJsonParam(mPushObj, "AutomaticReconnect", false));
		mqttOpts.setKeepAliveInterval(JSONHandler.getJsonParam(mPushObj, "KeepAliveInterval", 60));
		mqttOpts.setConnectionTimeout(JSONHandler.getJsonParam(mPushObj, "ConnectionTimeout", 30));
		mqttOpts.setMaxInflight(JSONHandler.getJsonParam(mPushObj, "MaxInflight", 10));
		if (mPushObj.has("will")) {
			mWill = JSONHandler.getJsonParam(mPushObj, "will", new JSONObject());
			// The will topic comes from will.response, and otherwise from the top-level response.
			// If both are empty, no will is set. The payload defaults to the will object's own
			// JSON text, with QoS 1 and retained true.
			String response = JSONHandler.getJsonParam(mWill, "response", JSONHandler.getJsonParam(mPushObj, "response", ""));

			if (!response.isEmpty()) {
				mqttOpts.setWill(response, JSONHandler.getJsonParam(mWill, "payload", mWill.toString()).getBytes(), JSONHandler.getJsonParam(mWill, "qos", 1),
						 JSONHandler.getJsonParam(mWill, "retained", true));
			}
		}
		setDriver(JSONHandler.getJsonParam(mPushObj, "driver", "sync").toLowerCase(), mqttOpts);
		if (null != mMsgHandler) {
			mMsgHandler.connecting();
		}
		if (null != mPusher) {
			mPusher.connect(server, clientId, mqttOpts);
		}
	}

	/**
	 * Only clears the reference; the pusher is not disconnected here. The next setDriver call
	 * builds a new one.
	 */
	public static void removePusher() {
		mPusher = null;
	}

	/**
	 * Reuses the existing pusher when the driver name matches, ignoring case. Any unknown name
	 * falls to sync; for example "mqtt" gives a SyncPusher and mDriver "sync".
	 */
	private static void setDriver(String driver, MqttConnectOptions mqttOpts) {
		if (null != mPusher && mDriver.equalsIgnoreCase(driver)) {
			return;
		}
		mDriver = driver;
		switch (driver) {
			case "async":
				mPusher = new AsyncPusher(mContext, mMsgHandler);
				break;
			case "service":
				mPusher = new ServicePusher(mContext, mMsgHandler);
				break;
			case "sync":
			default:
				mDriver = "sync";
				mPusher = new SyncPusher(mContext, mMsgHandler);
				break;
		}
	}

	public static boolean isConnected() {
		return (null != mPusher) && mPusher.isConnected();
	}

	/**
	 * Calls are throttled by ConnectionDelay (default 1000 ms). If a call was accepted at t=4500
	 * and another arrives at t=5000, then 4500+1000 > 5000 and the second call is ignored.
	 * mMsgHandler is replaced only on the fresh-connect path. On the reconnect paths the new
	 * msgHandler hears only the disconnect result, while events still go to the old handler.
	 */
	public static void initialise(final Context context, final JSONObject pushObj, final String deviceId, final MessageProcess msgHandler) {
		mPushObj = pushObj;
		final String server = JSONHandler.getJsonParam(mPushObj, "server", "");
		final String clientId = JSONHandler.getJsonParam(mPushObj, "id", "device_" + deviceId);
		JSONObject will = JSONHandler.getJsonParam(mPushObj, "will", new JSONObject());
		long timeStampCurrent = System.currentTimeMillis();

		// ignore requests that arrive within the connection delay
		if ((mDelayInitial + JSONHandler.getJsonParam(mPushObj, "ConnectionDelay", 1000)) > timeStampCurrent) {
			addToHistory("The Connection was delay");

			return;
		}
		// The timestamp is set before the connection checks, so even a call that changes nothing
		// starts a new delay window.
		mDelayInitial = timeStampCurrent;

		if (isConnected()) {
			// Reconnects by disconnecting first and calling connect only from onSuccess. If the
			// disconnect fails, nothing else is attempted.
			if (connectionDiffer(server, clientId)) {
				addToHistory(("The Connection was the different."));

				disconnect(new IMqttActionListener() {
					public void onSuccess(IMqttToken asyncActionToken) {
						msgHandler.disconnected(asyncActionToken, true, null);
						connect(context, server, clientId, JSONHandler.getJsonParam(mPushObj, "topic", ""));
					}

					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						msgHandler.disconnected(asyncActionToken, false, exception);
					}
				});

				return;
			} else {
				// The will is compared only when the new config has a "will" key; removing the
				// will from the config does not trigger a reconnect.
				if (mPushObj.has("will") && !JSONHandler.jsonEqual(mWill, will)) {
					addToHistory(("The Connection was the different with different wills"));

					disconnect(new IMqttActionListener() {
						public void onSuccess(IMqttToken asyncActionToken) {
							msgHandler.disconnected(asyncActionToken, true, null);
							connect(context, server, clientId, JSONHandler.getJsonParam(mPushObj, "topic", ""));
						}

						public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
							msgHandler.disconnected(asyncActionToken, false, exception);
						}
					});

					return;
				} else {
					String topics = JSONHandler.getJsonParam(mPushObj, "topic", "");

					// Only subscriptions change. For example, old "a,b" and new "b,c" give
					// removeObj [a], so "a" is unsubscribed and then both "b" and "c" are
					// subscribed again.
					if (!mStrTopics.equals(topics)) {
						ArrayList<String> removeObj = new ArrayList<>(Arrays.asList(mStrTopics.split(",")));

						mStrTopics = topics;
						mTopics = topics.split(",");
						for (int i = 0; i < mTopics.length; i++) {
							removeObj.remove(mTopics[i]);
						}
						unsubscribe(removeObj.toArray(new String[0]));
						addToHistory("The subscription change from (" + removeObj.toString() + ") changing to " + topics.toString());
						subscribeToTopic();
						return;
					} else {
						addToHistory(("The Connection was the same."));
					}
				}
			}

			return;
		}

		mDelayInitial = timeStampCurrent;
		mMsgHandler = msgHandler;
		connect(context, server, clientId, JSONHandler.getJsonParam(mPushObj, "topic", ""));
	}

	private static boolean connectionDiffer(String server, String clientId) {
		// The server and client id are compared ignoring case. user and pass are compared exactly
		// against the values stored by the last connect.
		return (null == mPusher) || !mPusher.getServerUri().equalsIgnoreCase(server) || !mPusher.getClientId().equalsIgnoreCase(clientId) ||
				   !JSONHandler.getJsonParam(mPushObj, "user", "").equals(mUser) || !JSONHandler.getJsonParam(mPushObj, "pass", "").equals(mPass) ||
				   !mPusher.getClientId().equalsIgnoreCase(clientId);
	}

	/**
	 * Skips the call when no topics were dropped, as in the example above where every old topic is
	 * kept.
	 */
	private static void unsubscribe(String[] Topics) {
		if (0 == Topics.length) {
			return;
		}
		if (isConnected()) {
			mPusher.unsubscribe(Topics);
		}
	}

	public static void subscribeToTopic() {
		if (!isConnected()) {
			return;
		}
		addToHistory("subscribeToTopic");
		mPusher.subscribe(mTopics);
	}

	/**
	 * Does nothing while offline, and in that case actionListener is never called. On success
	 * mPusher is cleared, so the next connect builds a new pusher. In the initialise reconnect
	 * path the listener also calls disconnected, so a handler can receive two notifications.
	 */
	public static void disconnect(IMqttActionListener actionListener) {
		if (!isConnected()) {
			return;
		}
		IMqttActionListener innerListener = new IMqttActionListener() {
			public void onSuccess(IMqttToken asyncActionToken) {
				if (null != mPusher) {
					mPusher = null;
				}
				mMsgHandler.disconnected(asyncActionToken, true, null);
				if (null != actionListener) {
					actionListener.onSuccess(asyncActionToken);
				}
			}

			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				mMsgHandler.disconnected(asyncActionToken, false, exception);
				if (null != actionListener) {
					actionListener.onFailure(asyncActionToken, exception);
				}
			}
		};
		// Unsubscribes the current topics before requesting the disconnect.
		mPusher.unsubscribe(mTopics);
		mPusher.disconnect(innerListener);
	}

	private static void addToHistory(String mainText) {
		addToHistory(mainText, null);
	}

	/**
	 * Logs only when ConfigSetting.DEBUG is on, and cuts attached data to its first 200
	 * characters.
	 */
	private static void addToHistory(String mainText, byte[] data) {
		if (ConfigSetting.DEBUG) {
			String strData = (data == null) ? "" : new String(data);

			Log.d(TAG, (mainText + ((strData.length() > 200) ? strData.substring(0, 200) : strData)));
		}
	}

	public static void publish(String payload) {
		publish("", payload);
	}

	/**
	 * Reads the whole file into an array sized by f.length() cast to int. The loop stops when the
	 * array is full or the stream ends, and an early end leaves the remaining bytes zero.
	 */
	private static byte[] getBytesFromFile(File f) throws IOException {
		InputStream is = new FileInputStream(f);

		// Get the size of the file
		int length = (int) f.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;

		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Close the input stream and return bytes
		is.close();

		return bytes;
	}

	public static void publish(String topic, final String payload) {
		publish(topic, payload.getBytes());
	}

	/**
	 * When request is a JSONObject, the reply goes to its "response" topic and the request is
	 * embedded under "request". Exceptions are swallowed, leaving topic empty so the config's
	 * response topic is used.
	 */
	public static void publish(Object request, JSONObject response) {
		String topic = "";

		try {
			if (request instanceof JSONObject) {
				JSONObject requestObj = (JSONObject) request;

				topic = JSONHandler.getJsonParam(requestObj, "response", "");
				response.put("request", requestObj);
			}
		} catch (Exception e) {
		}
		publish(topic, response.toString().getBytes());
	}

	public static void publish(String topic, byte[] payload) {
		// Defaults to QoS 2, not retained.
		publish(topic, payload, 2, false);
	}

	public static void publish(String topic, byte[] payload, int qos, boolean retained) {
		// An empty topic falls back to the config's response topic. The message is dropped without
		// notice when offline or when no topic is found.
		if (topic.isEmpty()) {
			topic = JSONHandler.getJsonParam(mPushObj, "response", "");
		}
		if (isConnected() && !topic.isEmpty()) {
			MqttMessage message = new MqttMessage();

			message.setQos(qos);
			message.setRetained(retained);
			message.setPayload(payload);
			mPusher.publish(topic, message);
		}
	}

	public interface IPusher {
		void setListener(MessageProcess msgHandler);

		void connect(String server, String clientId, MqttConnectOptions mqttOpts);

		void disconnect(IMqttActionListener actionListener);

		void subscribe(String[] topics);

		void unsubscribe(String[] topics);

		void publish(String topic, MqttMessage message);

		boolean isConnected();

		String getServerUri();

		String getClientId();
	}

	public interface MessageProcess {
		void connecting();

		void disconnected(IMqttToken asyncActionToken, boolean success, Throwable exception);

		void connectStatus(boolean success, Throwable exception);

		void subscribeStatus(boolean success, IMqttToken asyncActionToken, Throwable exception);

		void connectComplete(boolean reconnect);

		void message(String topic, String message);

		void deliveryCompleted(IMqttToken token, boolean complete, Throwable exception);
	}
}
