/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi.listener;

import com.selnelor.android.tvapi.vo.ChannelScanInfo;
import com.selnelor.android.tvapi.vo.TvProgram;

public interface OnChannelScanListener {
    void onChannelScanStart();

    void onChannelScanProgress(ChannelScanInfo info);

    void onChannelScanLock(TvProgram program);

    void onChannelScanFinish();
}
