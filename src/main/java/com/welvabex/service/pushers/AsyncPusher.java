/*
 * Implements IPusher with a Paho MqttAsyncClient. connect replaces any earlier client, prefers
 * file persistence in the app cache directory with memory as the fallback, and installs a callback
 * that forwards lost connections, incoming messages and deliveries to the handler. It then starts
 * an asynchronous connect that turns on offline buffering when it succeeds. subscribe, unsubscribe
 * and publish act only while isConnected is true. A successful disconnect closes the client and
 * nulls it.
 */
package com.welvabex.service.pushers;

import android.content.Context;
import android.util.Log;

import com.welvabex.service.PushNotification;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class AsyncPusher implements PushNotification.IPusher {
	private String mDeviceId;
	private String mServerUri;
	private PushNotification.MessageProcess mMsgHandler;
	private IMqttToken mToken;
	private MqttAsyncClient mClient;
	private MqttDefaultFilePersistence mDataStore;
	private MemoryPersistence mMemStore;
	private MqttConnectOptions mOpts;
	private final Context mContext;

	public AsyncPusher(Context context, PushNotification.MessageProcess msgHandler) {
		mContext = context;
		setListener(msgHandler);
	}

	public void setListener(PushNotification.MessageProcess msgHandler) {
		mMsgHandler = msgHandler;
	}

	public void connect(String server, String clientId, MqttConnectOptions mqttOpts) {
		// Closes any previous client so that only one connection per pusher exists.
		if (null != mClient) {
			try {
				mClient.close();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			mClient = null;
		}
		mDeviceId = clientId;
		mServerUri = server;
		mOpts = mqttOpts;
		try {
			// Uses file persistence under the cache directory; if that cannot be created, it
			// switches to memory persistence.
			mDataStore = new MqttDefaultFilePersistence(mContext.getCacheDir().getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			mDataStore = null;
			mMemStore = new MemoryPersistence();
		}
		try {
			if (null != mDataStore) {
				mClient = new MqttAsyncClient(mServerUri, mDeviceId, mDataStore);
			} else {
				mClient = new MqttAsyncClient(mServerUri, mDeviceId, mMemStore);
			}
		} catch (MqttException e) {
			// If creating the client with the file store fails, it retries once with memory; if
			// that also fails, it reports connectStatus(false) and returns. If the memory store
			// was already in use, mClient stays null, so setCallback below throws and the outer
			// catch reports the error.
			if (null != mDataStore) {
				mDataStore = null;
				mMemStore = new MemoryPersistence();
				try {
					mClient = new MqttAsyncClient(mServerUri, mDeviceId, mMemStore);
				} catch (MqttException m) {
					m.printStackTrace();
					if (null != mMsgHandler) {
						mMsgHandler.connectStatus(false, m);
					}
					return;
				}
			}
			e.printStackTrace();
		}
		try {
			mClient.setCallback(new MqttCallback() {

				@Override
				public void connectionLost(Throwable cause) {
					if (null != mMsgHandler) {
						mMsgHandler.connectStatus(false, cause);
					}
				}

				@Override
				public void messageArrived(String topic, MqttMessage payload) throws Exception {
					if (null != mMsgHandler) {
						mMsgHandler.message(topic, new String(payload.getPayload()));
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					if (null != mMsgHandler) {
						mMsgHandler.deliveryCompleted(token, true, null);

					}
				}
			});
			mToken = mClient.connect(mOpts, null, new IMqttActionListener() {
				public void onSuccess(IMqttToken asyncActionToken) {
					// While the client is disconnected, up to 100 outgoing messages are kept in
					// memory, and the oldest is dropped when the buffer is full.
					DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();

					disconnectedBufferOptions.setBufferEnabled(true);
					disconnectedBufferOptions.setBufferSize(100);
					disconnectedBufferOptions.setPersistBuffer(false);
					disconnectedBufferOptions.setDeleteOldestMessages(true);
					mClient.setBufferOpts(disconnectedBufferOptions);
					mToken = asyncActionToken;
					if (null != mMsgHandler) {
						mMsgHandler.connectComplete(false);
					}
				}

				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					if (null != mMsgHandler) {
						mMsgHandler.connectStatus(false, exception);
					}
				}
			});
		} catch (Exception e) {
			if (null != mMsgHandler) {
				mMsgHandler.connectStatus(false, e);
			}
		}
	}

	/**
	 * With no client, it returns without calling actionListener.
	 */
	public void disconnect(final IMqttActionListener actionListener) {
		Log.e("PushNotification async", "disconnect start" + "(" + (mClient != null) + ": ");
		if (null == mClient) {
			return;
		}
		try {
			mClient.disconnect(null, new IMqttActionListener() {
				public void onSuccess(IMqttToken asyncActionToken) {
					Log.e("PushNotification async", "disconnect onSuccess" + "(" + isConnected() + ": ");
					try {
						// The client is closed and nulled only after a successful disconnect; on
						// failure it is kept as is.
						mClient.close();
					} catch (MqttException e) {
						e.printStackTrace();
					}
					mClient = null;
					if (null != actionListener) {
						actionListener.onSuccess(asyncActionToken);
					}
				}

				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					if (null != actionListener) {
						actionListener.onFailure(asyncActionToken, exception);
					}
				}
			});

			Log.e("PushNotification async", "disconnect" + "(" + isConnected() + ": ");
		} catch (Exception m) {
			Log.e("PushNotification async", "disconnect MqttException" + "(" + isConnected() + ": ");
			m.printStackTrace();
		}
	}

	public String getServerUri() {
		return mServerUri;
	}

	public java.lang.String getClientId() {
		return mDeviceId;
	}

	public boolean isConnected() {
		return (null != mClient) && mClient.isConnected();
	}

	public void publish(String topic, MqttMessage message) {
		if (!isConnected()) {
			return;
		}

		try {
			// The action listener is empty, so publish failures are not reported; the handler
			// hears only successful deliveries through deliveryComplete.
			mClient.publish(topic, message, null, new IMqttActionListener() {
				public void onSuccess(IMqttToken asyncActionToken) {
				}

				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	public void subscribe(String Topics[]) {
		if (!isConnected()) {
			return;
		}
		IMqttMessageListener messageListener = new IMqttMessageListener() {
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				if (null != mMsgHandler) {
					mMsgHandler.message(topic, new String(message.getPayload()));
				}
			}
		};

		// Every topic is subscribed at QoS 0 and shares one listener that forwards payloads to the
		// handler as strings.
		IMqttMessageListener[] messageListeners = new IMqttMessageListener[Topics.length];
		int[] Qos = new int[Topics.length];

		for (int i = 0; i < Topics.length; i++) {
			Qos[i] = 0;
			messageListeners[i] = messageListener;
		}
		try {
			mClient.subscribe(Topics, Qos, null, new IMqttActionListener() {
				public void onSuccess(IMqttToken asyncActionToken) {
					if (null != mMsgHandler) {
						mMsgHandler.subscribeStatus(true, asyncActionToken, null);
					}
				}

				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					if (null != mMsgHandler) {
						mMsgHandler.subscribeStatus(false, asyncActionToken, exception);
					}
				}
			}, messageListeners);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from unsubscribe are only printed; the handler is not told.
	 */
	public void unsubscribe(String Topics[]) {
		if (!isConnected()) {
			return;
		}
		try {
			mClient.unsubscribe(Topics);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
