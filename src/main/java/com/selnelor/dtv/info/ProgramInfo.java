/*
 * Mutable record of a channel name, a list index, a boolean order flag and its time string; no
 * member validates input.
 */
package com.selnelor.dtv.info;

public class ProgramInfo {
    private boolean isOrder; // default is false

    private String channelName = "";

    private String orderTime = "";

    private int index = 0;

    /**
     * The name is stored as given, so null replaces the "" default; the index starts at 0, the
     * time at "" and the flag at false.
     */
    public ProgramInfo(String name) {
        this.channelName = name;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setOrder(boolean isOrder) {
        this.isOrder = isOrder;
    }

    public String getName() {
        return channelName;
    }

    public void setName(String name) {
        this.channelName = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTime() {
        return orderTime;
    }

    public void setTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
