package com.selnelor.dtv.network.service;

/**
 * The ClosedCaptionComponent class.
 *
 */
public abstract class ClosedCaptionComponent
{
    public abstract String getLanguageCode();

    public abstract EnClosedCaptionType getDataType();

    public abstract void setDataType(EnClosedCaptionType type);

    public abstract int getCurrentPosition();

    public abstract void setCurrentPosition(int position);
}
