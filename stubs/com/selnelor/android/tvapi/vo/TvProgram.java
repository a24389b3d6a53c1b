/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi.vo;

public class TvProgram {
    private final int miId;
    private final long mlFreq;
    private final long mlFreqOffset;
    private String mStrName;
    private final ChannelAttr mStChannelAttr = new ChannelAttr();

    public TvProgram(int iId, long lFreq, long lFreqOffset, String strName) {
        miId = iId;
        mlFreq = lFreq;
        mlFreqOffset = lFreqOffset;
        mStrName = strName;
    }

    public int getiId() {
        return miId;
    }

    public long getlFreq() {
        return mlFreq;
    }

    public long getlFreqOffset() {
        return mlFreqOffset;
    }

    public String getStrName() {
        return mStrName;
    }

    public void setStrName(String strName) {
        mStrName = strName;
    }

    public ChannelAttr getStChannelAttr() {
        return mStChannelAttr;
    }
}
