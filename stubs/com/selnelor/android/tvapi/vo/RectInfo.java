/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi.vo;

public class RectInfo {
    private int mX;
    private int mY;
    private int mW;
    private int mH;

    public void setX(int x) {
        mX = x;
    }

    public void setY(int y) {
        mY = y;
    }

    public void setW(int w) {
        mW = w;
    }

    public void setH(int h) {
        mH = h;
    }
}
