/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi;

/** The picture interface returned by HitvManager.getPicture(); it keeps only the freeze flag. */
public class Picture {
    private boolean mFreeze;

    Picture() {
    }

    public int enableFreeze(boolean enable) {
        mFreeze = enable;
        return 0;
    }

    public boolean isFreezeEnable() {
        return mFreeze;
    }
}
