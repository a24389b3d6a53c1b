/*
 * Plays back recorded files by turning each PVRFilePlayer call into the matching record-playback
 * call on the HiDtvMediaPlayer taken from LocalDTV. Positions cross that boundary in milliseconds
 * but are exposed in seconds, so seekTo multiplies and getCurrentPosition divides. start remembers
 * the file name, which getPVRFileInfo needs to build a LocalPVRFileInfo. A LocalTeletextControl of
 * the PVR type is made once and returned for every teletext request. A few methods reject null or
 * sentinel arguments with -1 before reaching the media player.
 */
package com.mimeren.dtv.pvrfileplay;

import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.play.LocalTeletextControl;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.play.EnAudioTrackMode;
import com.selnelor.dtv.play.EnTrickMode;
import com.selnelor.dtv.play.TeletextControl;
import com.selnelor.dtv.pvrfileplay.PVRFileInfo;
import com.selnelor.dtv.pvrfileplay.PVRFilePlayer;
import com.selnelor.dtv.record.PVREncryption;

import java.util.List;

public class LocalPVRFilePlayer extends PVRFilePlayer {
    private static final String TAG = "LocalPVRFilePlayer";
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
    /**
     * Null until a start call; stop does not clear it, so getPVRFileInfo keeps answering for the
     * last started file.
     */
    private String mFileName = null;
    private LocalTeletextControl mLocalTeletextControl = null;

    public LocalPVRFilePlayer(LocalDTV localDTV) {
        mHiDtvMediaPlayer = localDTV.getHiDtvMediaPlayer();
        // Built once per player with the PVR control type and shared by all getTeletextControl
        // calls.
        mLocalTeletextControl = new LocalTeletextControl(mHiDtvMediaPlayer,
                LocalTeletextControl.ttxCtrlTypePVR);
    }

    @Override
    public int start(String filename) {
        Log.i(TAG, "the file is:" + filename);
        // Stored before playback starts and kept even if recordPlaybackStart returns a failure
        // code.
        this.mFileName = filename;
        return mHiDtvMediaPlayer.recordPlaybackStart(filename);
    }

    @Override
    public int start(String filename, PVREncryption stEncryption) {
        // Same as the plain start, with the encryption settings passed through to the media
        // player.
        this.mFileName = filename;
        return mHiDtvMediaPlayer.recordPlaybackStart(filename, stEncryption);
    }

    @Override
    public int stop() {
        return mHiDtvMediaPlayer.recordPlaybackStop();
    }

    @Override
    public int pause() {
        return mHiDtvMediaPlayer.recordPlaybackPause();
    }

    @Override
    public int resume() {
        return mHiDtvMediaPlayer.recordPlaybackResume();
    }

    @Override
    public int trickPlay(EnTrickMode enTrickMode) {
        // A null mode returns -1 without calling the media player.
        if (enTrickMode == null) {
            return -1;
        }
        return mHiDtvMediaPlayer.recordPlaybackTrickPlay(enTrickMode);
    }

    @Override
    public EnTrickMode getCurrentTrickMode() {
        return mHiDtvMediaPlayer.recordPlaybackGetCurrentTrickMode();
    }

    /*
     * (non-Javadoc)
     * @see com.selnelor.dtv.pvrfileplay.PVRFilePlayer#seekTo(int)
     * the param playPos is seconds
     */
    @Override
    public int seekTo(int playPos) {
        if (playPos < 0) {
            Log.e(TAG, "the param playPos can not less than 0");
            return -1;
        }
        // Seconds become milliseconds here: seekTo(90) asks the media player for 90000; negative
        // positions were already refused with -1.
        return mHiDtvMediaPlayer.recordPlaybackSeekTo(playPos * 1000);
    }

    @Override
    public AudioComponent getCurrentAudio() {
        return mHiDtvMediaPlayer.recordPlaybackGetCurrentAudio();
    }

    @Override
    public int selectAudio(AudioComponent audioCompent) {
        return mHiDtvMediaPlayer.recordPlaybackSelectAudio(audioCompent);
    }

    @Override
    public SubtitleComponent getCurrentSubtitle() {
        return mHiDtvMediaPlayer.recordPlaybackGetCurrentSubtitle();
    }

    @Override
    public List<SubtitleComponent> getSubtitleComponents() {
        return mHiDtvMediaPlayer.recordPlaybackGetSubtitleComponents();
    }

    @Override
    public int selectSubtitle(SubtitleComponent subtitleCompent) {
        return mHiDtvMediaPlayer.recordPlaybackSelectSubtitle(subtitleCompent);
    }

    @Override
    public int showSubtitle(boolean bShow) {
        return mHiDtvMediaPlayer.recordPlaybackShowSubtitle(bShow);
    }

    @Override
    public boolean isSubtitleVisible() {
        return mHiDtvMediaPlayer.recordPlaybackGetSubtitleVisible();
    }

    @Override
    public int pauseSubtitle() {
        return mHiDtvMediaPlayer.recordPlaybackPauseSubtitle();
    }

    @Override
    public int resumeSubtitle() {
        return mHiDtvMediaPlayer.recordPlaybackResumeSubtitle();
    }

    @Override
    public TeletextControl getTeletextControl() {
        return mLocalTeletextControl;
    }

    /*
     * (non-Javadoc)
     * @see com.selnelor.dtv.pvrfileplay.PVRFilePlayer#getCurrentPosition()
     * return seconds
     */
    @Override
    public int getCurrentPosition() {
        // Milliseconds to seconds by integer division, which truncates: 2999 ms reports 2, unlike
        // LocalPVRFileInfo.getDuration, which rounds.
        return mHiDtvMediaPlayer.recordPlaybackGetCurrentPosition() / 1000;
    }

    @Override
    public int setSurface(SurfaceHolder holder) {
        Surface surface = null;
        // Returns -1 for a null holder or a surface that is not valid; only a valid surface
        // reaches the media player.
        if (holder != null) {
            surface = holder.getSurface();
            Log.v(TAG, "setSurface holder=" + holder + "  surface=" + holder.getSurface());
            if (true == surface.isValid()) {
                Log.v(TAG, "setSurface end");
                return mHiDtvMediaPlayer.recordPlaybackSetSurface(surface);
            } else {
                Log.v(TAG, "surface is invalid,ignore it.");
                return -1;
            }
        } else {
            Log.v(TAG, "setSurface:surfaceHolder is null! ");
            return -1;
        }

    }

    @Override
    public int setWindowRect(Rect rect) {
        return mHiDtvMediaPlayer.recordPlaybackSetWindowRect(rect);
    }

    @Override
    public PVRFileInfo getPVRFileInfo() {
        // A null name means start was never called, so there is no file to describe; otherwise a
        // new info object is built on each call.
        String filename = mFileName;
        if (filename == null) {
            return null;
        }
        return new LocalPVRFileInfo(mHiDtvMediaPlayer, filename);
    }

    @Override
    public Rect getWindowRect() {
        return mHiDtvMediaPlayer.recordPlaybackGetWindowRect();
    }

    @Override
    public int open() {
        return mHiDtvMediaPlayer.recordPlaybackOpen();
    }

    @Override
    public int close() {
        return mHiDtvMediaPlayer.recordPlaybackClose();
    }

    @Override
    public int setAudioTrackMode(EnAudioTrackMode enTrackMode) {
        // AUDIO_TRACK_BUTT is rejected along with null, so only the other enum values reach the
        // media player.
        if (enTrackMode == null
                || EnAudioTrackMode.AUDIO_TRACK_BUTT == enTrackMode) {
            Log.v(TAG, "setAudioTrackMode:enTrackMode parameter is invalid");
            return -1;
        }

        return mHiDtvMediaPlayer.recordPlaybackSetTrackMode(enTrackMode);
    }

    @Override
    public EnAudioTrackMode getAudioTrackMode() {
        return mHiDtvMediaPlayer.recordPlaybackGetTrackMode();
    }

}
