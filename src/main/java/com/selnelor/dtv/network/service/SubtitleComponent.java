package com.selnelor.dtv.network.service;

/**
 * The SubtitleComponent class.
 *
 */
public abstract class SubtitleComponent
{
    /**
     * Get the PID(Packet Identifier) of the stream which contain the subtitle
     * component.
     *
     * @return the PID.
     */
    public abstract int getPID();

    /**
     * Get the Subtitle type of this subtitle component.
     *
     * @return value belongs to
     *         {@link com.selnelor.dtv.network.service.EnSubtitleType}.
     */
    public abstract EnSubtitleType getSubtitleType();

    /**
     * getPageNum.
     *
     * @return the page number
     */
    public abstract int getPageNum();

    /**
     * getMagazingNum.
     *
     * @return the magazine number
     */
    public abstract int getMagazingNum();

    /**
     * getPos.
     *
     * @return the position
     */
    public abstract int getPos();

    /**
     * getLanguageCode.
     *
     * @return the language code
     */
    public abstract String getLanguageCode();

    /**
     * getSubtComponentType.
     *
     * @return the subtitle component type
     */
    public abstract EnSubtComponentType getSubtComponentType();
}
