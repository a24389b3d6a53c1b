/*
 * Owns the one static MasterSlave socket that listens on this tile's port and hands each message
 * to SyncElement.syncFromOtherDevice.
 */
package com.welvabex.serversync;

import com.welvabex.utils.JSONHandler;

import org.json.JSONObject;

public class SyncListener {
    static MasterSlave socketConnect ;

    public static void start(){
        if (!SyncElement.enableSync){
            // Disabling sync releases the socket but keeps the reference.
            if (socketConnect!=null){
                socketConnect.release();
            }
            return;
        }

        JSONObject selfthis = SyncBoardcast.getThisTileDevice();
        // The port comes from this tile's device entry, or 12000 if it has none.
        int listenedPort = JSONHandler.getJsonParam(selfthis,"port",12000);

        // The socket is kept while the port is unchanged and replaced after a release when it
        // differs; slavelisten is called either way.
        if (socketConnect==null)
            socketConnect = new MasterSlave(null);
        else if (socketConnect.getListenedPort()!=listenedPort){
            socketConnect.release();
            socketConnect = new MasterSlave(null);
        }
        socketConnect.slavelisten(listenedPort, new MasterSlave.OnAccepting() {
            @Override
            public void message(String jsonstr) {
                SyncElement.syncFromOtherDevice(jsonstr);
            }
        });
    }
    public static void stop(){
        if (socketConnect!=null){
            socketConnect.release();
        }
    }

}
