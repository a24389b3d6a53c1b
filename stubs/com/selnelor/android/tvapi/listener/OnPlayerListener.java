/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi.listener;

import com.selnelor.android.tvapi.vo.TimingInfo;

import java.util.ArrayList;

public interface OnPlayerListener {
    void onSignalStatus(int signalStatus);

    void onPCAutoAdjustStatus(int autoAdjustEvent);

    void onTimmingChanged(TimingInfo timingInfo);

    void onSrcDetectPlugin(ArrayList<Integer> sources);

    void onSrcDetectPlugout(ArrayList<Integer> sources);

    void onPlayLock(ArrayList<Integer> sources);

    void onSelectSourceComplete(int srcType, int grpIdx, int portIdx);

    void onSelectSource(int source);
}
