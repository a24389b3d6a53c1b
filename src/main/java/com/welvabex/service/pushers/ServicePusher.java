/*
 * Wraps the Paho MqttAndroidClient behind the IPusher interface and turns its asynchronous
 * connection, message, delivery and subscription events into calls on a MessageProcess handler.
 * connect must come first: it builds the client and records the broker and id, and until the
 * client reports a connection, disconnect, publish, subscribe and unsubscribe return without doing
 * anything. Every callback reads the handler field when it fires, so setListener can swap or clear
 * the handler at any time and later events go to the new one.
 */
package com.welvabex.service.pushers;

import android.content.Context;

import com.welvabex.service.PushNotification;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ServicePusher implements PushNotification.IPusher{

    private final Context mContext;
    /**
     * May be null; every callback checks it before forwarding, so events that arrive while no
     * handler is set are dropped.
     */
    private PushNotification.MessageProcess mMsgHandler;
    /**
     * Null until connect runs; each connect call replaces it with a new client for the given
     * broker and id.
     */
    private MqttAndroidClient mqttAndroidClient;
    private String mServerUri, mClientId;
    public ServicePusher(Context context, PushNotification.MessageProcess msg) {
        super();
        mContext = context;
        setListener(msg);
    }

    @Override
    public void setListener(PushNotification.MessageProcess msg) {
        mMsgHandler = msg;
    }

    @Override
    public void connect(String broker, String id, MqttConnectOptions options) {
        mqttAndroidClient = new MqttAndroidClient(mContext, broker, id);
        mServerUri = broker;
        mClientId = id;
        // The callback is installed before connecting so that events from the first connection
        // already reach the handler.
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean b, String s) {
                if(mMsgHandler != null) {
                    mMsgHandler.connectStatus(true, null);
                }
            }

            @Override
            public void connectionLost(Throwable throwable) {
                if(mMsgHandler != null) {
                    mMsgHandler.connectStatus(false, throwable);
                }
            }

            @Override
            public void messageArrived(String topic, final MqttMessage message) throws Exception {
                if(mMsgHandler != null) {
                    // The payload bytes are decoded with the platform default charset.
                    mMsgHandler.message(topic, new String(message.getPayload()));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                if(mMsgHandler != null) {
                    mMsgHandler.deliveryCompleted(iMqttDeliveryToken, true, null);
                }
            }
        });
        // The handler hears connecting() before the connect request is issued, and a result later
        // arrives through onSuccess or onFailure.
        if(mMsgHandler != null) {
            mMsgHandler.connecting();
        }

        try {
        mqttAndroidClient.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                // Buffer options are applied only after a successful connect: up to 100 messages
                // are held in memory while offline, and because the oldest are not deleted,
                // publishes beyond that fail instead of evicting earlier ones.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                disconnectedBufferOptions.setBufferSize(100);
                disconnectedBufferOptions.setPersistBuffer(false);
                disconnectedBufferOptions.setDeleteOldestMessages(false);
                mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                if(mMsgHandler != null) {
                    // The handler can get both this connectComplete(false) and connectStatus(true)
                    // from the callback for the same connection.
                    mMsgHandler.connectComplete(false);
                }
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                if(mMsgHandler != null) {
                    mMsgHandler.connectStatus(false, throwable);
                }
            }
        });
        } catch (MqttException e) { e.printStackTrace(); }
    }

    @Override
    public void disconnect(IMqttActionListener listener) {
        // When not connected, the listener is never invoked.
        if(!isConnected()) return;
        try {
        mqttAndroidClient.disconnect(null, listener);
        } catch (MqttException e) { e.printStackTrace(); }
    }

    @Override
    public String getServerUri() {
        return mServerUri;
    }

    @Override
    public String getClientId() {
        return mClientId;
    }

    @Override
    public boolean isConnected() {
        boolean isConnect = false;
        try {
            // The null check covers calls made before connect; any exception from the client is
            // treated as not connected.
            isConnect = mqttAndroidClient != null && mqttAndroidClient.isConnected();
        }catch (Exception e) {
        }
        return isConnect;
    }


    @Override
    public void publish(String topic, MqttMessage message) {
        if(!isConnected()) return;
        try {
        // Both outcome hooks are empty; delivery is reported only through deliveryComplete on the
        // client callback.
        mqttAndroidClient.publish(topic, message, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            }
        });
        } catch (MqttException e) { e.printStackTrace(); }
    }

    @Override
    public void subscribe(String[] topics) {
        if(!isConnected()) return;
        IMqttMessageListener listener = new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                if(mMsgHandler != null) {
                    mMsgHandler.message(topic, new String(mqttMessage.getPayload()));
                }
            }
        };
        // Paho takes parallel arrays, so the QoS and listener arrays must match the topics length;
        // every slot gets QoS 0 and the same listener. For example, two topics give states {0, 0}
        // and two references to one listener.
        IMqttMessageListener[] listens = new IMqttMessageListener[topics.length];
        int[] states = new int[topics.length];
        for (int index = 0; index < topics.length; index++) {
            states[index] = 0;
            listens[index] = listener;
        }
        try {
        mqttAndroidClient.subscribe(topics, states, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if(mMsgHandler != null) {
                    // The token lets the handler tell which subscribe request this result belongs
                    // to.
                    mMsgHandler.subscribeStatus(true, asyncActionToken, null);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if(mMsgHandler != null) {
                    mMsgHandler.subscribeStatus(false, asyncActionToken, exception);
                }
            }
        }, listens);
        } catch (MqttException e) { e.printStackTrace(); }
    }

    @Override
    public void unsubscribe(String[] topics) {
        if(!isConnected()) return;
        try {
        // Unlike subscribe, no listener is attached, so the handler hears nothing about the
        // result.
        mqttAndroidClient.unsubscribe(topics);
        } catch (MqttException e) { e.printStackTrace(); }
    }

}
