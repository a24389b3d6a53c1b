package com.selnelor.dtv.channel;

import com.selnelor.dtv.network.service.Service;

public abstract class Channel extends Service implements IChannelEdit {

    /**
     * get channel DB id<br>
     * type:Int<br>
     * params:None
     * 
     * @return DB id
     */
    public abstract int getChannelID();

    /**
     * get channel number
     * 
     * @return channel number
     */
    public abstract int getChannelNo();

    /**
     * 8191 is 2^13 - 1, the largest value a 13-bit PID field holds.
     */
    public final static int MAX_PID_NUM = 8191;
    public final static int MAX_CHANNEL_NAME_LENGTH = 32;
    public final static int MAX_VOLUME_NUM = 100;

}
