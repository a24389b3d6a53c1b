package com.selnelor.dtv.play;

/**
 * Audio description control of a {@link Player}. The int results are codes whose meaning this
 * class does not define.
 */
public abstract class AdControl {
    public AdControl() {
    }

    public abstract int setAdEnable(boolean enable);

    public abstract boolean isAdEnable();

    public abstract int setAdBalance(int balance);

    public abstract int getAdBalance();

    public abstract int setAdToSomePort(boolean adToSomePort);

    public abstract boolean isAdToSomePort();
}
