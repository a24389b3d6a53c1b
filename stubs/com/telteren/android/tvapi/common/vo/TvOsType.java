/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tvapi.common.vo;

public class TvOsType {
    public enum EnumInputSource {
        E_INPUT_SOURCE_DTV,
        E_INPUT_SOURCE_STORAGE,
        E_INPUT_SOURCE_STORAGE2,
        E_INPUT_SOURCE_HDMI,
        E_INPUT_SOURCE_HDMI2,
        E_INPUT_SOURCE_HDMI3,
        E_INPUT_SOURCE_HDMI4
    }
}
