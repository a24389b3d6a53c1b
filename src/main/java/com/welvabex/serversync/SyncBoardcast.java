/*
 * Reads the tile setup from the device info entry "device_tile", which holds a "layout" object and
 * a "devices" array, and sends UTF-8 text messages to other tiles through MasterSlave.talktoslave.
 * This device is found by its device_id. The master is the entry whose parent_id equals its own
 * device_id. Messages go either to the master alone or to every other device with a remoteip.
 * SyncElement.enableSync gates all sending, and stopSync clears it and shuts down the broadcast
 * executor.
 */
package com.welvabex.serversync;

import android.os.AsyncTask;

import com.welvabex.common.AppConfig;
import com.welvabex.utils.JSONHandler;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBoardcast {


    /**
     * Single-thread executor, created on first broadcast, so broadcasts run one after another in
     * call order.
     */
    private static ExecutorService mSendClientQueue;

    public static JSONObject getTileLayout() {

        // Missing config yields an empty object, so the result is an empty layout rather than
        // null.
        JSONObject mShowDeviceTile = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("device_tile", new JSONObject());
        JSONObject mLayout = new JSONObject();

        if (mShowDeviceTile.has("layout")) {
            mLayout = JSONHandler.getJsonParam(mShowDeviceTile, "layout", new JSONObject());
        }
        return mLayout;
    }

    public static JSONArray getTileDevices() {

        JSONObject mShowDeviceTile = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("device_tile", new JSONObject());
        JSONArray mdevices = new JSONArray();

        if (mShowDeviceTile.has("devices")) {
            mdevices = JSONHandler.getJsonParam(mShowDeviceTile, "devices", new JSONArray());
        }
        return mdevices;
    }

    public static JSONObject getThisTileDevice() {

        int deviceID = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("device_id", 0);
        JSONArray mdevices = getTileDevices();
        // Returns the first entry whose device_id matches; entries that are not JSON objects are
        // skipped, and an empty object is returned if nothing matches.
        for (int i = 0; i < mdevices.length(); i++) {
            try {
                JSONObject deviceInfo = mdevices.getJSONObject(i);
                int device_id = JSONHandler.getJsonParam(deviceInfo, "device_id", 0);
                if (deviceID == device_id) {
                    return deviceInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new JSONObject();
    }


    // The master is the tile device that is its own parent
    public static JSONObject getMasterTileDevice() {

        // For example, {device_id:3, parent_id:3} is the master and {device_id:4, parent_id:3} is
        // not. An entry lacking both keys reads 0 for each and so also matches.
        JSONArray tileDevices = getTileDevices();
        for (int i = 0; i < tileDevices.length(); i++) {
            try {
                JSONObject deviceInfo = tileDevices.getJSONObject(i);
                int parent_id = JSONHandler.getJsonParam(deviceInfo, "parent_id", 0);
                int device_id = JSONHandler.getJsonParam(deviceInfo, "device_id", 0);
                if (parent_id == device_id) {
                    return deviceInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public static void sentMessageToMaster(String message) {
        int deviceID = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("device_id", 0);
        JSONObject masterDevice = getMasterTileDevice();
        String master_remoteip = JSONHandler.getJsonParam(masterDevice, "remoteip", "");
        // Nothing is sent when the master has no remoteip or when this device is the master
        // itself.
        if (!master_remoteip.isEmpty() && deviceID != JSONHandler.getJsonParam(masterDevice, "device_id", 0)) {
            sentMessageToDevice(message, masterDevice);
        }
    }

    public static void sentMessageToDevice(final String message, final JSONObject deviceTile) {

        // Network work runs on AsyncTask's default executor, not on mSendClientQueue; the port
        // defaults to 12000 when the entry has none.
        if (!SyncElement.enableSync) return;
        AsyncTask<Void, Void, Void> task;
        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String master_remoteip = JSONHandler.getJsonParam(deviceTile, "remoteip", "");
                    if (master_remoteip.isEmpty()) return null;
                    MasterSlave mMasterSlave = new MasterSlave(master_remoteip);
                    int master_port = JSONHandler.getJsonParam(deviceTile, "port", 12000);
                    mMasterSlave.talktoslave(message.getBytes("UTF-8"), master_port);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

        };
        task.execute();
    }


    public static void stopSync() {
        SyncElement.enableSync = false;
        if (mSendClientQueue != null)
            mSendClientQueue.shutdown();
    }

    public static void sentMessage(final String messages) {

        if (!SyncElement.enableSync) return;

        if (mSendClientQueue == null)
            mSendClientQueue = Executors.newSingleThreadExecutor();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                int deviceID = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("device_id", 0);
                JSONArray devices = getTileDevices();
                // With zero or one tile device there is no peer to send to.
                if (devices.length() <= 1) return null;
                for (int i = 0; i < devices.length(); i++) {
                    try {
                        JSONObject deviceInfo = devices.getJSONObject(i);
                        String remoteip = JSONHandler.getJsonParam(deviceInfo, "remoteip", "");
                        // Skips this device and entries without remoteip. Peers are contacted in
                        // order on this one thread, each over its own connection, so a slow
                        // connect delays the rest.
                        if (!remoteip.isEmpty() && deviceID != JSONHandler.getJsonParam(deviceInfo, "device_id", 0)) {
                            MasterSlave mMasterSlave = new MasterSlave(remoteip);
                            int port = JSONHandler.getJsonParam(deviceInfo, "port", 12000);
                            mMasterSlave.talktoslave(messages.getBytes("UTF-8"), port);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };
        // Runs on the shared single-thread queue so that two broadcasts never interleave.
        task.executeOnExecutor(mSendClientQueue);
    }


}
