/*
 * Describes a recorded file during playback by answering each query from the HiDtvMediaPlayer's
 * current record playback. Only getFullPath uses the stored file name; the other getters do not
 * pass it to the media player.
 */
package com.mimeren.dtv.pvrfileplay;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.pvrfileplay.PVRFileInfo;
import com.selnelor.dtv.pvrfileplay.Resolution;

import java.util.List;

public class LocalPVRFileInfo extends PVRFileInfo {
    private HiDtvMediaPlayer mHiDtvMediaPlayer;
    private String mFileName;

    public LocalPVRFileInfo(HiDtvMediaPlayer hiDtvMediaPlayer, String filename) {
        this.mHiDtvMediaPlayer = hiDtvMediaPlayer;
        this.mFileName = filename;
    }

    @Override
    public int getDuration() {
        // Converts the playback duration from milliseconds to whole seconds, adding one only when
        // the remainder exceeds 500: 2501 ms gives 3, while 2500 ms gives 2.
        int duration = mHiDtvMediaPlayer.recordPlaybackGetDuration();
        int result = duration / 1000;
        if (duration % 1000 > 500) {
            result = result + 1;
        }
        return result;
    }

    @Override
    public long getSize() {
        return mHiDtvMediaPlayer.recordPlaybackGetSize();
    }

    @Override
    public List<AudioComponent> getAudioComponents() {
        return mHiDtvMediaPlayer.recordPlaybackGetAudioComponents();
    }

    @Override
    public List<SubtitleComponent> getSubtitleComponents() {
        return mHiDtvMediaPlayer.recordPlaybackGetSubtitleComponents();
    }

    @Override
    public String getFullPath() {
        // Returns the name exactly as it was handed to the constructor, which LocalPVRFilePlayer
        // takes from start.
        return mFileName;
    }

    @Override
    public Resolution getVideoResolution() {
        return mHiDtvMediaPlayer.recordPlaybackGetVideoResolution();
    }

    @Override
    public boolean isRadio() {
        return mHiDtvMediaPlayer.recordPlaybackIsRadio();
    }
}
