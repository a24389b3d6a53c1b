/*
 * Groups closed-caption components under one caption type, with its own position value. The list
 * name shown to callers is simply the type's toString.
 */
package com.mimeren.dtv.network.service;

import android.util.Log;

import com.selnelor.dtv.network.service.ClosedCaptionComponent;
import com.selnelor.dtv.network.service.ClosedCaptionList;
import com.selnelor.dtv.network.service.EnClosedCaptionType;

import java.util.List;

public class LocalClosedCaptionList extends ClosedCaptionList {
    private static final String TAG = "CCList";

    private EnClosedCaptionType mListType;
    private List<ClosedCaptionComponent> mCCList = null;
    private int mPosition = 0;

    public LocalClosedCaptionList() {
        Log.v(TAG, "--- LocalClosedCaptionList()-----");
        // Without an argument the type is CCBUTT.
        mListType = EnClosedCaptionType.CCBUTT;
    }

    public LocalClosedCaptionList(EnClosedCaptionType type) {
        Log.v(TAG, "--- LocalClosedCaptionList()---------");
        mListType = type;
    }

    /**
     * Throws NullPointerException if the type was set to null.
     */
    public String getListName() {
        Log.v(TAG, "--- getListName = " + mListType.toString() + "---------");
        return mListType.toString();
    }

    /**
     * The list object passed in is stored as is, so later changes the caller makes are visible
     * through getCCList. getCCList returns null until this is called.
     */
    public void setCCList(List<ClosedCaptionComponent> list) {
        Log.v(TAG, "--- setCCList()---------");
        mCCList = list;
    }

    public List<ClosedCaptionComponent> getCCList() {
        return mCCList;
    }

    public void setListType(EnClosedCaptionType type) {
        Log.v(TAG, "--- setGroupType()---------");
        mListType = type;
    }

    public EnClosedCaptionType getListType() {
        Log.v(TAG, "--- getGroupType()---------");
        return mListType;
    }
    
    @Override
    public void setCurrentPosition(int position) {
        // This position belongs to the list and is separate from the position held by each
        // component.
        this.mPosition = position;
    }
    
    @Override
    public int getCurrentPosition() {
        return mPosition;
    }
}
