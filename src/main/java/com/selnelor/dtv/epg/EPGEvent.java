package com.selnelor.dtv.epg;

import java.util.Date;

/**
 * Read-only view of one guide event, except for setBookedStatus, which is the only state a caller
 * changes through this type. Start and end come as Date objects, and the duration is reported
 * separately as an int. Content level is split into four int getters. The channel id and event id
 * are ints, the same kind BookTask stores for a booking.
 */
public abstract class EPGEvent {

    /**
     * get Epg Event ID <br>
     * type:Int<br>
     * 
     * @return event id <br>
     */
    public abstract int getEventId();

    /**
     * get currentEvent belong to channelID <br>
     * type:int<br>
     * 
     * @return channel id
     */
    public abstract int getChannelId();

    /**
     * get Epg Event Start Time <br>
     * type:Date and cast to String by the format: YYYY-MM-DD hh:mm:ss<br>
     * 
     * @return event start time
     */
    public abstract Date getStartTime();

    /**
     * get Epg Event End Time <br>
     * type:Date and cast to String by the format: YYYY-MM-DD hh:mm:ss<br>
     * 
     * @return event end time
     */
    public abstract Date getEndTime();

    /**
     * get Epg Event Name <br>
     * type:String<br>
     * 
     * @return event name
     */
    public abstract String getEventName();

    /**
     * get Epg Event Short description <br>
     * type:String<br>
     * 
     * @return event short description
     */
    public abstract String getShortDescription();

    /**
     * get ExtendedDescription.
     * 
     * @return
     */
    public abstract IExtendedDescription getExtendedDescription();

    /**
     * get Parental Lock Level <br>
     * type:Int<br>
     * params:null
     * 
     * @return Parental Lock Level
     */
    public abstract int getParentLockLevel();

    /**
     * get Content Level 1<br>
     * conetent level 1<br>
     * 
     * @return content level 1<br>
     */
    public abstract int getContentLevel1();

    /**
     * get Content Level 2<br>
     * conetent level 2<br>
     * 
     * @return content level 2<br>
     */

    public abstract int getContentLevel2();

    /**
     * get Content Level 3<br>
     * conetent level 3<br>
     * 
     * @return content level 3<br>
     */
    public abstract int getContentLevel3();

    /**
     * get Content Level 4<br>
     * conetent level 4<br>
     * 
     * @return content level 4<br>
     */
    public abstract int getContentLevel4();

    /**
     * get Duration.
     * 
     * @return
     */
    public abstract int getDuration();

    /**
     * IsBooked.
     * 
     * @return
     */
    public abstract boolean isBooked();

    /**
     * set Booked Status.
     */
    public abstract void setBookedStatus(boolean isBooked);

    /**
     * Is scramble.
     * 
     * @return
     */
    public abstract boolean isScramble();

    /**
     * get Parent CountryCode.
     * 
     * @return
     */
    public abstract String getParentCountryCode();
}
