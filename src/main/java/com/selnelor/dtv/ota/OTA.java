/*
 * Abstract over-the-air update control; each call returns an int code.
 */
package com.selnelor.dtv.ota;

public abstract class OTA {
    public abstract int startDownloadFile();

    public abstract int startOta();

    public abstract int stopOta();
}
