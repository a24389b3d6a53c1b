/*
 * Exposes OTA start, stop and file download by delegating to the HiDtvMediaPlayer taken from the
 * LocalDTV at construction. Each method returns -1 when that player is null, and otherwise returns
 * the player's own result.
 */
package com.mimeren.dtv.ota;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.ota.OTA;

public class LocalOTA extends OTA {
    private static final String TAG = "LocalEPG";

    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
    private LocalDTV LocalDTV = null;

    public LocalOTA(LocalDTV localDTV) {
        Log.d(TAG, "public LocalEPG(LocalDTV localDTV)");
        this.LocalDTV = localDTV;
        // The player is fetched only here, so a later change to the LocalDTV's player does not
        // reach this object.
        this.mHiDtvMediaPlayer = localDTV.getHiDtvMediaPlayer();
    }

    @Override
    public int startOta() {
        // -1 stays as the failure result when no player is available.
        int result = -1;

        if (mHiDtvMediaPlayer != null) {
            result = mHiDtvMediaPlayer.startOta();
        }

        return result;
    }

    @Override
    public int stopOta() {
        int result = -1;

        if (mHiDtvMediaPlayer != null) {
            result = mHiDtvMediaPlayer.stopOta();
        }

        return result;
    }

    @Override
    public int startDownloadFile() {
        int result = -1;

        if (mHiDtvMediaPlayer != null) {
            result = mHiDtvMediaPlayer.startDownloadOtaFile();
        }

        return result;
    }

}
