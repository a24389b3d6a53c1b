package com.selnelor.dtv.hardware;

/**
 * USALS dish motor, driven by the local position and the satellite longitude.
 */
public abstract class MotorUSALS extends Motor {
    public MotorUSALS() {
    }

    public abstract int getLocalLongitude();

    public abstract int setLocalLongitude(int longitude);

    public abstract int getLocalLatitude();

    public abstract int setLocalLatitude(int latitude);

    public abstract int calcAngle(int satLongitude);

    public abstract int gotoAngle(int angle);
}
