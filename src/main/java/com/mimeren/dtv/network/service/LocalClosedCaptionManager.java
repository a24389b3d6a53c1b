/*
 * Answers closed-caption requests by passing them to the HiDtvMediaPlayer that it takes from
 * LocalDTV once, in the constructor. Caption lists, the current caption and visibility all come
 * from the player, and showCC is the only method that checks its input first.
 */
package com.mimeren.dtv.network.service;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.network.service.ClosedCaptionComponent;
import com.selnelor.dtv.network.service.ClosedCaptionList;
import com.selnelor.dtv.network.service.ClosedCaptionManager;

import java.util.ArrayList;
import java.util.List;

public class LocalClosedCaptionManager extends ClosedCaptionManager {

    private static final String TAG = "LocalCCManager";
    
    private LocalDTV mlocalDtv;
    private HiDtvMediaPlayer mDtvMediaPlayer = null;
    private ClosedCaptionList mCCList;
    
    public LocalClosedCaptionManager(LocalDTV localDtv) {
        Log.v(TAG, "LocalClosedCaptionManager()");
        
        mlocalDtv = localDtv;
        // Fetched once, so a player that LocalDTV replaces later is not picked up here.
        mDtvMediaPlayer = mlocalDtv.getHiDtvMediaPlayer();
    }

    @Override
    public List<ClosedCaptionList> getUsedCCLists() {
        List<ClosedCaptionList> mCCLists = new ArrayList<ClosedCaptionList>();
        
        // Returns the player's list directly.
        return mDtvMediaPlayer.getCCList();
    }

    @Override
    public ClosedCaptionComponent getCurrentCC() {
        return mDtvMediaPlayer.getCurrentCC();
    }

    @Override
    public int showCC(boolean bShow, ClosedCaptionComponent component) {
        int retFlag = -1;
        
        // A null component is logged and returns -1 without reaching the player; otherwise the
        // player's result is returned.
        if (null != component) {
            retFlag =
                    mDtvMediaPlayer.showCC(bShow, component);
        }
        else {
            Log.v(TAG, "showCC: cc component is null");
        }
        
        return retFlag;
    }

    @Override
    public boolean isCCVisible() {
        return mDtvMediaPlayer.isCCVisible();
    }

}
