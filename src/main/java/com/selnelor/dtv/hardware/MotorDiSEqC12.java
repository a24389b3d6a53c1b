package com.selnelor.dtv.hardware;

/**
 * DiSEqC 1.2 dish motor with stored positions.
 */
public abstract class MotorDiSEqC12 extends Motor {
    public MotorDiSEqC12() {
    }

    public abstract int storePos(int positionIndex);

    public abstract int gotoPos(int positionIndex);

    public abstract int gotoZero();

    public abstract int reset();

    public abstract int recalculate(int satIndex, int longitude, int latitude, int coordinate);
}
