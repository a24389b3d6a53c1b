package com.selnelor.dtv.channel;

import com.selnelor.dtv.play.EnAudioTrackMode;

import java.util.List;

/**
 * Editable properties of a channel. The int-returning setters report 0 on success. Channel
 * implements this interface and declares MAX_CHANNEL_NAME_LENGTH and MAX_VOLUME_NUM beside it.
 * Nothing here enforces those limits, so do not assume a longer name or higher volume is rejected.
 */
public interface IChannelEdit {
    /**
     * set channel name<br>
     * type:string<br>
     * params:channelName<br>
     * 
     * @return: success 0
     * 
     */
    public abstract int setChannelName(String channelName);

    /**
     * get channel name<br>
     * type:string<br>
     * params:N/A<br>
     * 
     * @return: channelName<br>
     */
    public abstract String getChannelName();

    /**
     * get ca tag<br>
     * type:Int<br>
     * params:N/A<br>
     * 
     * @return: 0:free 1:scramble<br>
     */
    public abstract int getCaTag();
    
    /**
     * set volume number<br>
     * type:Int<br>
     * params:volume<br>
     * 
     * @return: success 0
     * 
     */
    public abstract int setVolume(int volume);

    /**
     * get channel volume number<br>
     * type:Int<br>
     * params:N/A<br>
     * 
     * @return: volume
     */
    public abstract int getVolume();
    
    /**
     * Returns the channel's favourite tags as a list, unlike getTag, which checks one tag.
     */
    public abstract List<EnFavTag> getFavTag();
    /**
     * One boolean applies to the whole list of tags given.
     */
    public abstract int setFavTag(List<EnFavTag> listTag,boolean flag);
    /**
     * get Tag by TagType<br>
     * type:EnTagType<br>
     * params:@see EnTagType<br>
     * 
     * @return true: valid<br>
     * false: invalid<br>
     */
    public abstract boolean getTag(EnTagType tagType);
    
    /**
     * set Tag by TagType<br>
     * type:EnTagType<br>
     * params:@see EnTagType<br>
     * 
     * @return<br>
     */
    public abstract int setTag(EnTagType tagType, boolean flag);
    
    /**
     * get audio track mode<br>
     * type:EnAudioTrackMode<br>
     * params:@see EnAudioTrackMode<br>
     * 
     * @return EnAudioTrackMode
     * 
     */
    public abstract EnAudioTrackMode getTrackMode();
    
    /**
     * set audio track mode<br>
     * type:EnAudioTrackMode<br>
     * params:@see EnAudioTrackMode<br>
     * 
     * @return <br>
     */
    public abstract int setTrackMode(EnAudioTrackMode mode);
}
