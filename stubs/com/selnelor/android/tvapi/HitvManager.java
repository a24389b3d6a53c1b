/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi;

import com.selnelor.android.tvapi.listener.OnChannelScanListener;
import com.selnelor.android.tvapi.listener.OnPlayerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitvManager {
    private static HitvManager sInstance;

    private final SourceManager mSourceManager = new SourceManager();
    private final AtvChannel mAtvChannel = new AtvChannel();
    private final Picture mPicture = new Picture();
    private final Map<Integer, String> mStrCommands = new HashMap<>();
    private final Map<Integer, List<Object>> mListeners = new HashMap<>();

    public static synchronized HitvManager getInstance() {
        if (sInstance == null) {
            sInstance = new HitvManager();
        }
        return sInstance;
    }

    public SourceManager getSourceManager() {
        return mSourceManager;
    }

    public AtvChannel getAtvChannel() {
        return mAtvChannel;
    }

    public Picture getPicture() {
        return mPicture;
    }

    /** No native layer here, so there is no native context. */
    public int getNativeContext() {
        return 0;
    }

    /** Keeps the string sent under a command id; excuteCommandGetStr hands it back. */
    public int excuteCommandSetStr(int cmdId, String s) {
        mStrCommands.put(cmdId, s);
        return 0;
    }

    public String excuteCommandGetStr(int cmdId) {
        return mStrCommands.get(cmdId);
    }

    public int registerListener(int type, OnPlayerListener listener) {
        return addListener(type, listener);
    }

    public int registerListener(int type, OnChannelScanListener listener) {
        return addListener(type, listener);
    }

    public int unregisterListener(int type, OnPlayerListener listener) {
        return removeListener(type, listener);
    }

    public int unregisterListener(int type, OnChannelScanListener listener) {
        return removeListener(type, listener);
    }

    private int addListener(int type, Object listener) {
        List<Object> list = mListeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        return 0;
    }

    private int removeListener(int type, Object listener) {
        List<Object> list = mListeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
        return 0;
    }

    /** The scan listeners registered for one listener type (used by AtvChannel). */
    List<OnChannelScanListener> scanListeners(int type) {
        List<OnChannelScanListener> result = new ArrayList<>();
        List<Object> list = mListeners.get(type);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof OnChannelScanListener) {
                    result.add((OnChannelScanListener) o);
                }
            }
        }
        return result;
    }
}
