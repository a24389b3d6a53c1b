package com.selnelor.dtv.network.service;

import java.util.List;

/**
 * The ClosedCaptionManager class.
 *
 */
public abstract class ClosedCaptionManager
{
    /**
     * Get ClosedCaption component which is used currently.
     *
     * @return the current closed caption component.
     */
    public abstract ClosedCaptionComponent getCurrentCC();

    /**
     * Set the visible state of closed caption component.
     *
     * @param isVisible -- boolean
     * @param closedCaptionComponent -- ClosedCaptionComponent
     * @return result code
     */
    public abstract int showCC(boolean isVisible,
                               ClosedCaptionComponent closedCaptionComponent);

    /**
     * Query the visible state of the closed caption.
     *
     * @return true/false
     */
    public abstract boolean isCCVisible();

    /**
     * Returns the closed caption lists in use. Nothing here says whether none in use gives an
     * empty list or null, so callers should allow for both.
     */
    public abstract List<ClosedCaptionList> getUsedCCLists();

}
