/*
 * Implements IPusher with the blocking Paho MqttClient, running every broker call on a dedicated
 * HandlerThread so callers are never blocked by network I/O. Messages are persisted in the app
 * cache directory when possible and otherwise in memory. connect creates the client on the
 * caller's thread and posts the blocking connect; mStarted becomes true only after that succeeds,
 * and publish, subscribe and unsubscribe do nothing until then. On connection loss the client is
 * dropped, queued work is discarded and a fresh connect is attempted if a network is up, while
 * stop disconnects and clears the started state.
 */
package com.welvabex.service.pushers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.welvabex.service.PushNotification;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class SyncPusher implements PushNotification.IPusher {

    public static final String DEBUG_TAG = "SinglePusher";

    /**
     * Starts empty and is set by connect, so getServerUri returns "" before any connect.
     */
    public String mServerUri = "";
    public String mDeviceId;

    public static final int MQTT_QOS_0 = 0; // QOS Level 0 ( Delivery Once no confirmation )
    public static final int MQTT_QOS_1 = 1; // QOS Level 1 ( Delivery at least Once with confirmation )
    public static final int MQTT_QOS_2 = 2; // QOS Level 2 ( Delivery only once with confirmation with handshake )

    /**
     * 240000 ms is four minutes.
     */
    private static final int MQTT_KEEP_ALIVE = 240000; // KeepAlive interval in ms
    private static final int MQTT_KEEP_ALIVE_QOS = MQTT_QOS_0; // Default Keepalive QOS
    private static final boolean MQTT_CLEAN_SESSION = true;

    /**
     * Filled with the device id; an id of "abc" gives "/users/abc/keepalive".
     */
    private static final String MQTT_KEEP_ALIVE_TOPIC_FORAMT = "/users/%s/keepalive"; // Topic format for KeepAlives

    private static final String MQTT_THREAD_NAME = "MqttService[" + DEBUG_TAG + "]"; // Thread name

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Stored by connect and reused by every later reconnect.
     */
    private MqttConnectOptions mOpts;
    private MqttClient mClient;
    private MqttTopic mKeepAliveTopic;
    private ConnectivityManager mConnectivityManager;
    /**
     * The keepalive payload is a single zero byte.
     */
    private static final byte[] MQTT_KEEP_ALIVE_MESSAGE = { 0 };
    /**
     * Shared by the caller's thread and the handler thread: set after a successful connect and
     * cleared by stop.
     */
    private boolean mStarted = false;
    private Handler mConnHandler;
    /**
     * After construction exactly one of these two stores is non-null; once connect falls back to
     * memory, disk is not tried again.
     */
    private MemoryPersistence mMemStore; // In-memory persistence
    private MqttDefaultFilePersistence mDataStore; // On disk persistence
    private PushNotification.MessageProcess mMsgHandler;

    public SyncPusher(Context srv, PushNotification.MessageProcess msgHandle) {
        super();
        setListener(msgHandle);
        // All client work is posted here and runs one task at a time in posting order, so a
        // publish queued after connect runs only after the connect attempt has finished.
        HandlerThread thread = new HandlerThread(MQTT_THREAD_NAME);
        thread.start();
        mConnHandler = new Handler(thread.getLooper());
        try {
            // If the file store cannot be built for the cache directory, memory persistence is
            // used instead.
            mDataStore = new MqttDefaultFilePersistence(srv.getCacheDir().getAbsolutePath());
        }catch (Exception e){
            e.printStackTrace();
            mDataStore = null;
            mMemStore = new MemoryPersistence();
        }
        mConnectivityManager = (ConnectivityManager) srv.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setListener(PushNotification.MessageProcess msgHandle) {
        mMsgHandler = msgHandle;
    }

    /**
     * The id serves as both the MQTT client id and the keepalive topic segment.
     */
    public void connect(String broker, String id, MqttConnectOptions opts) {
        // Device id	
        mDeviceId = id;

        mServerUri = broker;

        mOpts = opts;
        connect();

    }

    public void disconnect(IMqttActionListener listener) {
        stop(listener);
    }

    public String getServerUri() {
        return mServerUri;
    }

    public String getClientId() {
        return mDeviceId;
    }

    /**
     * Nothing happens unless a connect has succeeded; otherwise the listener is never called.
     */
    private synchronized void stop(final IMqttActionListener listener) {
        if(!mStarted) return;
        if(mClient != null){
            mConnHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        final MqttClient client = mClient;
                        if (client != null) {
                            // Disconnect blocks, so it runs on the handler thread; the listener
                            // receives a null token because the blocking API gives none.
                            client.disconnect();
                        }
                        mClient = null;
                        mStarted = false;
                        // Called from inside the running task, this drops every task queued after
                        // it, so a publish posted just after stop never runs.
                        stopInstance();
                        if(listener != null) {
                            listener.onSuccess(null);
                        }
                    } catch (MqttException e) {
                        if(listener != null) {
                            listener.onFailure(null,e);
                        }
                        e.printStackTrace();
                    }
                }
            });

        }
    }
    /**
     * Called directly from the handler thread with a null token, not by Paho.
     */
    private  IMqttActionListener mConnectionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken arg0) {
            if(mMsgHandler != null) {
                mMsgHandler.connectComplete(false);
            }
        }

        @Override
        public void onFailure(IMqttToken arg0, Throwable arg1) {
            if(mMsgHandler != null){
                mMsgHandler.connectStatus(false, arg1);
            }
        }
    };
    /**
     * Translates client events into handler calls; the per-connection callback set in connect
     * forwards to this one.
     */
    private MqttCallbackExtended mCallBack = new MqttCallbackExtended() {

        @Override
        public void connectionLost(Throwable arg0) {
            if(mMsgHandler != null) {
                mMsgHandler.connectStatus(false, arg0);
            }
        }

        @Override
        public void messageArrived(String arg0, MqttMessage arg1) throws Exception {
            if(mMsgHandler != null) {
                mMsgHandler.message(arg0, new String(arg1.getPayload()));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken arg0) {
            if(mMsgHandler != null) {
                mMsgHandler.deliveryCompleted(arg0, true, null);
            }
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            if(mMsgHandler != null) {
                mMsgHandler.connectStatus(true, null);
            }
        }
    };

    /**
     * The client is built synchronously, but connecting is deferred to the handler thread.
     */
    private synchronized void connect() {

        try {
            // Check if store on disk or can be in memory
            if (mDataStore != null) {
                mClient = new MqttClient(mServerUri, mDeviceId, mDataStore);
            } else {
                mClient = new MqttClient(mServerUri, mDeviceId, mMemStore);
            }
        } catch (MqttException e) {
            // Something went wrong with the tempstore.  Try the memory store
            if (mDataStore != null) {
                // A disk store failure switches to memory for good and retries at once. If the
                // memory store itself fails, mClient keeps its previous value and the posted task
                // tries again when it is null.
                mDataStore = null;
                mMemStore = new MemoryPersistence();
                try {
                    mClient = new MqttClient(mServerUri, mDeviceId, mMemStore);
                } catch (MqttException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();


        }

        mConnHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create the client if it is missing
                    if(mClient == null){
                        mClient = new MqttClient(mServerUri, mDeviceId, mDataStore);
                    }
                    // Connect to Broker
                    mClient.connect(mOpts);
                    mClient.setCallback(new MqttCallbackExtended() {
                        @Override
                        public void connectionLost(Throwable arg0) {
                            // Clearing mClient first lets reconnectIfNecessary pass its null check
                            // and build a new client, and stopInstance discards tasks queued for
                            // the lost connection.
                            mClient = null;
                            if (mCallBack != null) {
                                mCallBack.connectionLost(arg0);
                            }
                            stopInstance();
                            reconnectIfNecessary();
                        }

                        @Override
                        public void messageArrived(String arg0, MqttMessage arg1)
                                throws Exception {
                            if (mCallBack != null) {
                                mCallBack.messageArrived(arg0, arg1);
                            }
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken arg0) {
                            if (mCallBack != null) {
                                mCallBack.deliveryComplete(arg0);
                            }
                        }

                        @Override
                        public void connectComplete(boolean reconnect, String serverURI) {
                            if (mCallBack != null) {
                                mCallBack.connectComplete(reconnect, serverURI);
                            }
                        }
                    });
                    // Set only after a successful connect; a failed attempt leaves mStarted as it
                    // was, so a first failure keeps every operation disabled.
                    mStarted = true;
                    if (mConnectionListener != null) {
                        mConnectionListener.onSuccess(null);
                    }
                } catch (MqttException e) {

                    if (mConnectionListener != null) {
                        mConnectionListener.onFailure(null, e);
                    }
                }
            }
        });

    }


    public void unsubscribe(final String[] mTopics) {
        // The outer null check avoids posting needless work; the task reads mClient again because
        // stop or a lost connection may clear it before the task runs.
        if(!mStarted) return;
        if(mClient != null){
            mConnHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MqttClient client = mClient;
                        if (client == null) return;
                        client.unsubscribe(mTopics);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    public synchronized void subscribeTopic(final String[] topicFilters) {
        if(!mStarted) return;
        if(mClient != null){
            mConnHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MqttClient client = mClient;
                        if (client == null) return;
                        client.subscribe(topicFilters);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }

    /**
     * Topics are subscribed with MqttClient's default QoS, and messages arrive through
     * mCallBack.messageArrived.
     */
    public void subscribe(String[] topicFilters) {
        subscribeTopic(topicFilters);
    }

    public void publish(final String topic, final MqttMessage msgResponse) {
        if(!mStarted) return;
        if(mClient != null){
            mConnHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MqttClient client = mClient;
                        if (client == null) return;
                        client.publish(topic, msgResponse);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * The catch order matters because MqttPersistenceException is a subclass of MqttException. A
     * missing connection leads to a reconnect attempt, while persistence or other MQTT errors stop
     * the client.
     */
    private synchronized void keepAlive() {
        if(isConnected()){
            try {
                sendKeepAlive();
            }catch(MqttConnectivityException ex2)
            {
                ex2.printStackTrace();
                reconnectIfNecessary();
            }catch(MqttPersistenceException ex3)
            {
                ex3.printStackTrace();
                stop(null);
            }catch(MqttException ex)
            {
                ex.printStackTrace();
                stop(null);
            }
        }
    }

    /**
     * Reconnect if we are not connected
     */
    public synchronized void reconnectIfNecessary() {
        // Reconnects only after a connection that was started has been lost (client cleared) and
        // an active network is connected.
        if (mStarted && mClient == null && isNetworkAvailable()) {

            connect();
        }
    }

    private boolean isNetworkAvailable() {
        NetworkInfo info =
                mConnectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable.
        return (info == null) ? false : info.isConnected();
    }

    @Override
    public boolean isConnected() {
        if(mStarted && mClient != null){
            boolean b = mClient.isConnected();
        }
        // mClient is read more than once here without locking, so a concurrent connection loss can
        // change it between the checks.
        return mClient != null && mStarted && mClient.isConnected();
    }

    private synchronized MqttDeliveryToken sendKeepAlive()
            throws MqttConnectivityException, MqttPersistenceException,
            MqttException {
        if (!isConnected()) {
            throw new MqttConnectivityException();
        }

        // The topic is built once and cached, so changing the device id later does not change the
        // keepalive topic.
        if (null == mKeepAliveTopic) {
            // No Keepalive topic, so create it.
            mKeepAliveTopic = mClient.getTopic(String.format(Locale.US, MQTT_KEEP_ALIVE_TOPIC_FORAMT, mDeviceId));
        }
        // construct the message to send
        MqttMessage message = new MqttMessage(MQTT_KEEP_ALIVE_MESSAGE);
        // QoS 0 sends the keepalive once, with no acknowledgement.
        message.setQos(MQTT_KEEP_ALIVE_QOS);
        MqttDeliveryToken mqttDeliveryToken = mKeepAliveTopic.publish(message);
        return mqttDeliveryToken;
    }

    /**
     * Lets keepAlive tell "not connected" apart from MQTT errors and respond with a reconnect
     * instead of a stop.
     */
    private class MqttConnectivityException extends Exception {
        private static final long serialVersionUID = -7385866796799469420L;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    public void stopInstance() {
        // Passing null removes every pending runnable and message; the thread itself keeps running
        // and accepts new posts.
        mConnHandler.removeCallbacksAndMessages (null);
    }
}
