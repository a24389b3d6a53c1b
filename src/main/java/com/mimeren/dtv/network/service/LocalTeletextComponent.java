/*
 * Holds one teletext entry: language code, magazine number and page number. The numbers are -1
 * until they are set, and the getters return them whatever they hold.
 */
package com.mimeren.dtv.network.service;

import com.selnelor.dtv.network.service.TeletextComponent;

public class LocalTeletextComponent extends TeletextComponent {
    private String mLanguageCode = null;
    private int mMagazineNum = -1;
    private int mPageNum = -1;

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }

    public int getMagazingNum() {
        return mMagazineNum;
    }
    
    public void setMagazineNum(int num){
        this.mMagazineNum = num;
    }

    public int getPageNum() {
        return mPageNum;
    }
    
    public void setPageNum(int num){
        this.mPageNum = num;
    }
    
    /**
     * Builds one line containing the language, magazine and page values.
     */
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        
        strBuilder.append(" mLanguageCode:").append(getLanguageCode());
        strBuilder.append(", mMagazineNum:").append(getMagazingNum());
        strBuilder.append(", mPagetNum:").append(getPageNum());
        
        return strBuilder.toString();
    }
}
