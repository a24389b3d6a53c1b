/*
 * Describes one subtitle track, which can be either a DVB subtitle or teletext. Every field can be
 * set whatever the type, but the getters apply the type: the PID is returned only for SUBTITLE,
 * and the magazine and page numbers only for TELETEXT, with -1 in the other cases. Because stored
 * values survive a type change, setting the type back brings them back.
 */
package com.mimeren.dtv.network.service;

import com.selnelor.dtv.network.service.EnSubtComponentType;
import com.selnelor.dtv.network.service.EnSubtitleType;
import com.selnelor.dtv.network.service.SubtitleComponent;

public class LocalSubtitleComponent extends SubtitleComponent {

    private String mLanguageCode = null;
    private int mDVBSubtPid = -1;
    private EnSubtitleType enSubtitleType = EnSubtitleType.SUBTITLE;
    private EnSubtComponentType enSubtComponentType = EnSubtComponentType.NORMAL;
    private int mTTXMagazineNumber = -1;
    private int mTTXPageNumber = -1;
    private int mPosition = 0;

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }

    /**
     * With type TELETEXT, setPID(100) is kept but this returns -1 until the type is SUBTITLE
     * again.
     */
    public int getPID() {
        int retValue = -1;
        if (EnSubtitleType.SUBTITLE == enSubtitleType) {
            retValue = mDVBSubtPid;
        }
        return retValue;
    }

    public void setPID(int mDVBSubtPid) {
        this.mDVBSubtPid = mDVBSubtPid;
    }

    public EnSubtitleType getSubtitleType() {
        return enSubtitleType;
    }

    public void setSubtitleType(EnSubtitleType enSubtitleType) {
        this.enSubtitleType = enSubtitleType;
    }

    public EnSubtComponentType getSubtComponentType() {
        return enSubtComponentType;
    }

    /**
     * Returns the argument it was given, not the previous value.
     */
    public EnSubtComponentType setSubtComponentType(EnSubtComponentType type) {
        this.enSubtComponentType = type;
        return type;
    }

    public int getMagazingNum() {
        int retValue = -1;
        // The magazine number comes back only for TELETEXT; any other type gives -1, whatever was
        // stored.
        if (EnSubtitleType.TELETEXT== enSubtitleType) {
            retValue = mTTXMagazineNumber;
        }
        return retValue;
    }

    public void setMagazingNum(int mTTXMagazineNumber) {
        this.mTTXMagazineNumber = mTTXMagazineNumber;
    }

    public int getPageNum() {
        int retValue = -1;
        if (EnSubtitleType.TELETEXT== enSubtitleType) {
            retValue = mTTXPageNumber;
        }
        return retValue;
    }

    public void setPageNum(int mTTXPageNumber) {
        this.mTTXPageNumber = mTTXPageNumber;
    }

    public int getPos() {
        return mPosition;
    }

    public void setPos(int pos) {
        this.mPosition = pos;
    }

    /**
     * Uses the type-gated getters, so fields that do not belong to the current type print as -1.
     */
    public String toString() {
        String temp = "";
        
        temp += ", mDVBSubtPid =" + getPID();
        temp += ", mTTXMagazineNumber =" + getMagazingNum();
        temp += ", mTTXPageNumber =" + getPageNum();
        temp += ", mLanguageCode = " + getLanguageCode();
        temp += ", enSubtitleType = " + getSubtitleType();
        temp += ", enSubtComponentType = " + getSubtComponentType();
        return temp;
    }
}
