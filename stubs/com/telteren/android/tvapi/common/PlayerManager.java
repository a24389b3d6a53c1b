/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tvapi.common;

import android.view.SurfaceHolder;

/** Keeps the display surface it is given and draws nothing on it. */
public class PlayerManager {
    private SurfaceHolder mDisplay;

    PlayerManager() {
    }

    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }
}
