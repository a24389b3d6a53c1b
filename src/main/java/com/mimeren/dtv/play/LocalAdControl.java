/*
 * Binds AD settings (enable, balance and routing to a port) to one player instance by passing the
 * stored player ID into every HiDtvMediaPlayer call. Values and status codes come straight from
 * the player.
 */
package com.mimeren.dtv.play;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.play.AdControl;

public class LocalAdControl extends AdControl {

    private HiDtvMediaPlayer mDtvMediaPlayer = null;
    /**
     * Set in the constructor and never changed, so each LocalAdControl always addresses the same
     * player; -1 is only the value before the constructor runs.
     */
    private int mPlayerID = -1;

    public LocalAdControl(HiDtvMediaPlayer mediaPlayer, int playerID){
        mDtvMediaPlayer = mediaPlayer;
        mPlayerID = playerID;
    }

    @Override
    public int setAdEnable(boolean enable) {
        return mDtvMediaPlayer.setAdEnable(mPlayerID,enable);
    }

    @Override
    public boolean isAdEnable() {
        return mDtvMediaPlayer.isAdEnable(mPlayerID);
    }

    @Override
    public int setAdBalance(int balance) {
        return mDtvMediaPlayer.setAdBalance(mPlayerID, balance);
    }

    @Override
    public int getAdBalance() {
        return mDtvMediaPlayer.getAdBalance(mPlayerID);
    }

    @Override
    public int setAdToSomePort(boolean adToSpecificPort) {
        return mDtvMediaPlayer.setAdToSomePort(mPlayerID, adToSpecificPort);
    }

    @Override
    public boolean isAdToSomePort() {
        return mDtvMediaPlayer.isAdToSomePort(mPlayerID);
    }

}
