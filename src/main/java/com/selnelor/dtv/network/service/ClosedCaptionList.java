package com.selnelor.dtv.network.service;

import java.util.List;

/**
 * The ClosedCaptionList class.
 *
 */
public abstract class ClosedCaptionList
{
    public abstract String getListName();

    public abstract List<ClosedCaptionComponent> getCCList();

    public abstract EnClosedCaptionType getListType();

    public abstract int getCurrentPosition();

    public abstract void setCurrentPosition(int position);
}
