package com.selnelor.dtv.network.service;

import com.selnelor.dtv.play.EnAudioTrackMode;

/**
 * The AudioComponent class.
 *
 */
public abstract class AudioComponent
{
    /**
     * Get the PID(Packet Identifier) of the stream which contain the audio
     * component.
     *
     * @return the PID.
     */
    public abstract int getPID();

    /**
     * Get the type of the stream which contain the audio component.
     *
     * @return this valus belong to EnStreamType.
     */
    public abstract EnStreamType getType();

    /**
     * Get the audio description type of the audio component.
     *
     * @return the audio description type.
     */
    public abstract EnAudioType getAudioDescriptionType();

    /**
     * Get the language code of the audio component.
     *
     * @return the language code.
     */
    public abstract String getLanguageCode();

    /**
     * Get the audio track mode of the audio component.
     *
     * @return return value belong to EnAudioTrackMode.
     */
    public abstract EnAudioTrackMode getAudioTrackMode();
}
