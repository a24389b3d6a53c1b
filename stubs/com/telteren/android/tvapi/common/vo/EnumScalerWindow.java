/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tvapi.common.vo;

public enum EnumScalerWindow {
    E_MAIN_WINDOW
}
