/*
 * Holds one closed-caption entry: its language code, caption data type (CC608 by default) and a
 * position value, all settable without checks.
 */
package com.mimeren.dtv.network.service;

import com.selnelor.dtv.network.service.ClosedCaptionComponent;
import com.selnelor.dtv.network.service.EnClosedCaptionType;

public class LocalClosedCaptionComponent extends ClosedCaptionComponent {

    private int mPosition = 0;
    private String mLanguageCode = null;
    private EnClosedCaptionType mCCType = EnClosedCaptionType.CC608;

    public void setLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Override
    public void setDataType(EnClosedCaptionType type) {
        this.mCCType = type;
    }
    
    @Override
    public EnClosedCaptionType getDataType(){
        return mCCType;
    }
    
    @Override
    public void setCurrentPosition(int position) {
        this.mPosition = position;
    }
    
    @Override
    public int getCurrentPosition() {
        return mPosition;
    }
    
    /**
     * Reports only the data type, with a leading comma, such as ", mCCType = CC608".
     */
    @Override
    public String toString(){
        String temp = null;
        temp = ", mCCType = " + getDataType();
        return temp;
    }
}
