package com.selnelor.dtv.pvrfileplay;

import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.SubtitleComponent;

import java.util.List;

/**
 * Information about a recorded (PVR) file.
 */
public abstract class PVRFileInfo {
    public PVRFileInfo() {
    }

    public abstract String getFullPath();

    /**
     * @return duration in seconds
     */
    public abstract int getDuration();

    public abstract long getSize();

    public abstract List<AudioComponent> getAudioComponents();

    public abstract List<SubtitleComponent> getSubtitleComponents();

    public abstract Resolution getVideoResolution();

    public abstract boolean isRadio();
}
