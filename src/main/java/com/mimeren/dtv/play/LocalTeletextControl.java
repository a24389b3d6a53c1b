/*
 * Exposes teletext control for a HiDtvMediaPlayer by passing every call through unchanged and
 * returning its result, so any status code or component comes straight from the media player.
 */
package com.mimeren.dtv.play;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.network.service.TeletextComponent;
import com.selnelor.dtv.play.EnCMDCode;
import com.selnelor.dtv.play.TeletextControl;

public class LocalTeletextControl extends TeletextControl {
    private static final String TAG = "LocalTeletextControl";
    private HiDtvMediaPlayer mDtvMediaPlayer = null;
    /**
     * Set from the constructor argument; ttxCtrlTypeAV (1) and ttxCtrlTypePVR (2) are the values
     * defined for it, and LocalPVRFilePlayer passes the PVR one.
     */
    private int mTtxCtrlType = 0;
    public static int ttxCtrlTypeAV = 1;
    public static int ttxCtrlTypePVR = 2;

    public LocalTeletextControl(HiDtvMediaPlayer hiDtvMediaPlayer, int ttxCtrlType) {
        Log.v(TAG, "LocalTeletextControl ttxCtrlType = " + ttxCtrlType);
        mDtvMediaPlayer = hiDtvMediaPlayer;
        mTtxCtrlType = ttxCtrlType;
    }

    @Override
    public int setCommand(EnCMDCode cmdCode) {
        return mDtvMediaPlayer.setCommand(cmdCode);
    }

    @Override
    public boolean isTTXVisible() {
        return mDtvMediaPlayer.isTeletextVisible();
    }

    @Override
    public int showTTX(boolean bShow) {
        return mDtvMediaPlayer.showTeletext(bShow);
    }

    @Override
    public TeletextComponent getCurrentTTX() {        
        return mDtvMediaPlayer.getCurrentTeletext();
    }

    @Override
    public int setTTXLanguage(String enctryName) {       
        // The language name goes through as given; no null or format check is made here.
        return mDtvMediaPlayer.setTtxLang(enctryName);
    }

}
