/*
 * Abstract player for recorded files. It takes a surface, then starts a named file, with or
 * without encryption settings, and controls trick play, seeking, pause and resume. It also selects
 * subtitle, audio and teletext components using the live player's types.
 */
package com.selnelor.dtv.pvrfileplay;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.play.EnAudioTrackMode;
import com.selnelor.dtv.play.EnTrickMode;
import com.selnelor.dtv.play.TeletextControl;
import com.selnelor.dtv.record.PVREncryption;

import java.util.List;

public abstract class PVRFilePlayer {
    public abstract int setSurface(SurfaceHolder surfaceHolder);
    public abstract int start(String fileName);

    /**
     * Encrypted variant of start; the PVREncryption settings are passed with the file name.
     */
    public abstract int start(String fileName, PVREncryption encrypt);

    public abstract int close();

    public abstract int stop();
    public abstract int open();

    public abstract int trickPlay(EnTrickMode mode);
    public abstract EnTrickMode getCurrentTrickMode();

    public abstract Rect getWindowRect();

    public abstract int setWindowRect(Rect rect);

    public abstract boolean isSubtitleVisible();

    public abstract int showSubtitle(boolean visible);

    /**
     * Lists all subtitle components of the file, while getCurrentSubtitle returns the selected
     * one.
     */
    public abstract List<SubtitleComponent> getSubtitleComponents();
    public abstract SubtitleComponent getCurrentSubtitle();

    public abstract int selectSubtitle(SubtitleComponent subtitle);
    public abstract int pauseSubtitle();
    public abstract int resumeSubtitle();

    public abstract AudioComponent getCurrentAudio();

    public abstract int selectAudio(AudioComponent audio);

    public abstract EnAudioTrackMode getAudioTrackMode();

    public abstract int setAudioTrackMode(EnAudioTrackMode mode);

    /**
     * Reuses the live-play TeletextControl type for teletext in recorded files.
     */
    public abstract TeletextControl getTeletextControl();
        public abstract PVRFileInfo getPVRFileInfo();

    public abstract int getCurrentPosition();
    /**
     * Takes its target in whole seconds as an int, so seeking is limited to second precision.
     */
    public abstract int seekTo(int timeSeconds);

    public abstract int pause();
    public abstract int resume();
}
