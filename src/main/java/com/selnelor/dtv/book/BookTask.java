package com.selnelor.dtv.book;

import java.util.Date;

/**
 * Abstract booked task: name, channel id, event id, start date, duration, task type, cycle, id and
 * enable flag, each with a paired getter and setter. setStartDate's parameter is named skipdate,
 * but it sets the value getStartDate returns. Type and cycle are enums whose valueOf(int) maps any
 * unmatched number to UNKNOW, so a bad stored code becomes UNKNOW and never throws.
 */
public abstract class BookTask {

    /**
     * name:name<br>
     * type:String<br>
     * set:M<br>
     * get:M
     */
    public abstract String getName();

    /**
     * name:name<br>
     * type:String<br>
     * set:M<br>
     * get:M
     */
    public abstract void setName(String name);

    /**
     * name:channelId<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract int getChannelId();

    /**
     * name:channelId<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract void setChannelId(int channelId);

    /**
     * name:eventId<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract int getEventId();

    /**
     * name:eventId<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract void setEventId(int eventId);

    /**
     * name:startTime<br>
     * type:Date<br>
     * set:M<br>
     * get:M
     */
    public abstract Date getStartDate();

    /**
     * name:startTime<br>
     * type:Date<br>
     * set:M<br>
     * get:M
     */
    public abstract void setStartDate(Date skipdate);

    /**
     * name:duration<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract int getDuration();

    /**
     * name:duration<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract void setDuration(int duration);

    /**
     * name:taskType<br>
     * type:EnTaskType<br>
     * set:M<br>
     * get:M
     */
    public abstract EnTaskType getType();

    /**
     * name:taskType<br>
     * type:EnTaskType<br>
     * set:M<br>
     * get:M
     */
    public abstract void setType(EnTaskType type);

    /**
     * name:taskCycle<br>
     * type:EnTaskCycle<br>
     * set:M<br>
     * get:M
     */
    public abstract EnTaskCycle getCycle();

    /**
     * name:taskCycle<br>
     * type:EnTaskCycle<br>
     * set:M<br>
     * get:M
     */
    public abstract void setCycle(EnTaskCycle cycle);

    /**
     * name:id<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract int getId();

    /**
     * name:id<br>
     * type:int<br>
     * set:M<br>
     * get:M
     */
    public abstract void setId(int id);

    /**
     * name:task enable status<br>
     * type:boolean<br>
     * set:M<br>
     * get:M
     */
    public abstract boolean isEnable();

    /**
     * name:task enable status<br>
     * type:boolean<br>
     * set:M<br>
     * get:M
     */
    public abstract void setEnable(boolean isEnable);
}
