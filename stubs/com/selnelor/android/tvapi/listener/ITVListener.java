/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi.listener;

import android.os.Parcel;

public interface ITVListener {
    void notifyMessage(int msgId, int srcId, int progId, Parcel obj);
}
