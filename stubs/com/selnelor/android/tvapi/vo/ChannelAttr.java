/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi.vo;

/** The per-program attributes returned by TvProgram.getStChannelAttr(). */
public class ChannelAttr {
    private int miAudioSys;
    private int miMtsMode;
    private int miColorSys;
    private int miColorSysOriginal;
    private int miVolComp;
    private boolean mbAft;
    private boolean mbSkip;
    private boolean mbHide;
    private boolean mbLock;
    private boolean mbFavorite;

    public int getiAudioSys() {
        return miAudioSys;
    }

    public void setiAudioSys(int audioSys) {
        miAudioSys = audioSys;
    }

    public int getiMtsMode() {
        return miMtsMode;
    }

    public int getiColorSys() {
        return miColorSys;
    }

    public int getiColorSysOriginal() {
        return miColorSysOriginal;
    }

    public void setiColorSysOriginal(int colorSys) {
        miColorSysOriginal = colorSys;
    }

    public int getiVolComp() {
        return miVolComp;
    }

    public void setiVolComp(int volComp) {
        miVolComp = volComp;
    }

    public boolean isbAft() {
        return mbAft;
    }

    public boolean isbSkip() {
        return mbSkip;
    }

    public void setbSkip(boolean skip) {
        mbSkip = skip;
    }

    public boolean isbHide() {
        return mbHide;
    }

    public boolean isbLock() {
        return mbLock;
    }

    public void setbLock(boolean lock) {
        mbLock = lock;
    }

    public boolean isbFavorite() {
        return mbFavorite;
    }

    public void setbFavorite(boolean favorite) {
        mbFavorite = favorite;
    }
}
