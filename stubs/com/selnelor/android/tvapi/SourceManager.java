/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi;

import com.selnelor.android.tvapi.vo.RectInfo;
import com.selnelor.android.tvapi.vo.TimingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Remembers the selected source per window and the window rectangles it is given. */
public class SourceManager {
    /** Selected-source value while nothing is selected. */
    private static final int SOURCE_NONE = -1;

    private int mSelectedSource = SOURCE_NONE;
    private final Map<Integer, Integer> mWindowSources = new HashMap<>();
    private final Map<Integer, RectInfo> mWindowRects = new HashMap<>();
    private final TimingInfo mTimingInfo = new TimingInfo();
    private boolean mDualDisplay;

    SourceManager() {
    }

    public boolean isDVIMode() {
        return false;
    }

    /** No input is detected here, so no source is reported available. */
    public ArrayList<Integer> getAvailSourceList() {
        return new ArrayList<>();
    }

    public ArrayList<Integer> getSourceList() {
        return new ArrayList<>();
    }

    /** No signal is received here. */
    public int getSignalStatus() {
        return 0;
    }

    public TimingInfo getTimingInfo() {
        return mTimingInfo;
    }

    public int selectSource(int source, int windowNo) {
        mWindowSources.put(windowNo, source);
        mSelectedSource = source;
        return 0;
    }

    public int deselectSource(int source, boolean force) {
        mWindowSources.values().remove(source);
        if (mSelectedSource == source) {
            mSelectedSource = SOURCE_NONE;
        }
        return 0;
    }

    public int getSelectSourceId() {
        return mSelectedSource;
    }

    public int getCurSourceId(int windowNo) {
        Integer source = mWindowSources.get(windowNo);
        return source == null ? SOURCE_NONE : source;
    }

    public int enableDualDisplay(boolean enable) {
        mDualDisplay = enable;
        return 0;
    }

    public int setWindowRect(RectInfo rect, int windowId) {
        mWindowRects.put(windowId, rect);
        return 0;
    }
}
