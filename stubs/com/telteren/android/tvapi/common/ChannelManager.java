/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tvapi.common;

import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumProgramCountType;
import com.telteren.android.tvapi.common.vo.ProgramInfo;

/** Keeps the selected program number; it has no programs, since nothing is received here. */
public class ChannelManager {
    private int mCurrChannelNumber;

    ChannelManager() {
    }

    public int getCurrChannelNumber() throws TvCommonException {
        return mCurrChannelNumber;
    }

    public boolean selectProgram(int number, short serviceType, int programId) throws TvCommonException {
        mCurrChannelNumber = number;
        return true;
    }

    public int getProgramCount(EnumProgramCountType type) throws TvCommonException {
        return 0;
    }

    public ProgramInfo getProgramInfo(int index) throws TvCommonException {
        throw new TvCommonException("no program " + index);
    }

    public String getProgramName(int index, short serviceType, int programId) throws TvCommonException {
        throw new TvCommonException("no program " + index);
    }
}
