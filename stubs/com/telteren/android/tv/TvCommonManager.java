/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tv;

import com.telteren.android.tvapi.common.vo.TvOsType;

public class TvCommonManager {
    private static TvCommonManager sInstance;

    /** The app's own (storage) playback is the input until another one is set. */
    private TvOsType.EnumInputSource mInputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE;

    public static synchronized TvCommonManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvCommonManager();
        }
        return sInstance;
    }

    public TvOsType.EnumInputSource getCurrentInputSource() {
        return mInputSource;
    }

    public void setInputSource(TvOsType.EnumInputSource source) {
        mInputSource = source;
    }
}
