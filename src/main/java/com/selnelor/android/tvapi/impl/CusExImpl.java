/*
 * Implements CusEx as a lazily created process-wide singleton that hands each call to the
 * platform. Boot logo and HDCP key calls go through HitvManager's string command methods with a
 * customer command ID. The RTC, schedule, on/off time, GPIO and panel calls go straight to JNI
 * native methods. The instance reads HitvManager's native context when it is first built, so
 * HitvManager must be reachable before the first getInstance call.
 */
package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.CusEx;
import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.vo.RtcDateTime;
import com.selnelor.android.tvapi.vo.ScheduleContent;

public class CusExImpl extends CusEx
{
    private static final boolean DEBUG = false;
    private static final String TAG = "CusExImpl";
    private static final int HI_SUCCESS = 0;
    private static final int HI_FAILURE = 0;
    private int mNativeContext;
    /**
     * Customer command IDs are offsets from this base: SET_BOOTLOGO is 0xf100 + 1 = 0xf101 and
     * SET_PANELINDEX is 0xf100 + 10 = 0xf10a. The constants are not declared in numeric order.
     */
    private static final int CMD_CUSTOMER_START = 0xf100;
    private static final int CMD_ID_EX_CUS_GET_RTCDATETIME = CMD_CUSTOMER_START + 3;
    private static final int CMD_ID_EX_CUS_SET_SCHEDULE = CMD_CUSTOMER_START + 4;
    private static final int CMD_ID_EX_CUS_GET_ONOFFTIME = CMD_CUSTOMER_START + 5;
    private static final int CMD_ID_EX_CUS_SET_BOOTLOGO = CMD_CUSTOMER_START + 1;
    private static final int CMD_ID_EX_CUS_SET_RTCDATETIME = CMD_CUSTOMER_START + 2;
    private static final int CMD_ID_EX_CUS_SET_HDCPKEY = CMD_CUSTOMER_START + 6;
    private static final int CMD_ID_EX_CUS_GET_HDCPKEYNAME = CMD_CUSTOMER_START + 7;
    private static final int CMD_ID_EX_CUS_SET_GPIOVAL = CMD_CUSTOMER_START + 8;
    private static final int CMD_ID_EX_CUS_GET_GPIOVAL = CMD_CUSTOMER_START + 9;
    private static final int CMD_ID_EX_CUS_SET_PANELINDEX = CMD_CUSTOMER_START + 10;

    /**
     * Holds the single instance; only getInstance assigns it, and nothing clears it.
     */
    private static CusExImpl CusExImplInstance = null;

    public static CusExImpl getInstance()
    {
        // The unlocked check skips the class lock once the instance exists. The second check
        // inside the lock stops a thread that waited on the lock from building another instance.
        if (CusExImplInstance == null)
        {
            synchronized (CusExImpl.class)
            {
                if (CusExImplInstance == null)
                {
                    CusExImplInstance = new CusExImpl();
                }
            }
        }
        return CusExImplInstance;
    }

    private CusExImpl()
    {
        // Read once at construction and not reassigned afterwards.
        mNativeContext = HitvManager.getInstance().getNativeContext();
    }


    @Override
    public int cus_setBootLogo(String logoName)
    {
        // Sends the logo name as the string argument of command 0xf101 and returns HitvManager's
        // int result unchanged.
        return  HitvManager.getInstance().excuteCommandSetStr(CMD_ID_EX_CUS_SET_BOOTLOGO, logoName);
    }


    @Override
    public int cus_setRtcDateTime(RtcDateTime info)
    {
        return CusEx_setRtcDateTimeNative(info);
    }

    @Override
    public RtcDateTime cus_getRtcDateTime()
    {
        return CusEx_getRtcDateTimeNative();
    }

    @Override
    public int cus_setSchedule(ScheduleContent info)
    {
        return CusEx_setScheduleNative(info);
    }

    @Override
    public int cus_getOnOffTime(int mode, int timeTo)
    {
        return CusEx_getOnOffTimeNative(mode, timeTo);
    }


    @Override
    public int cus_setHdcpKey(String keyName)
    {
        return HitvManager.getInstance().excuteCommandSetStr(CMD_ID_EX_CUS_SET_HDCPKEY, keyName);
    }

    @Override
    public String cus_getHdcpKeyName()
    {
        // Reads the key name back as a string through command 0xf107.
        return  HitvManager.getInstance().excuteCommandGetStr(CMD_ID_EX_CUS_GET_HDCPKEYNAME);
    }


    @Override
    public int cus_setGpioVal(int group, int val)
    {
        return CusEx_setGpioValNative(group, val);
    }

    @Override
    public boolean cus_getGpioVal(int group, int val)
    {
        // Both group and val are passed through unchanged, and the native boolean is returned as
        // is.
        return CusEx_getGpioValNative(group, val);
    }


    @Override
    public int cus_setPanelIndex(int index)
    {
        return CusEx_setPanelIndexNative(index);
    }





    /**
     * JNI bindings; the cus_ methods above call them directly, with no checks or conversion.
     */
    public native int CusEx_setRtcDateTimeNative(RtcDateTime time);

    public native RtcDateTime CusEx_getRtcDateTimeNative();

    public native int CusEx_setScheduleNative(ScheduleContent time);

    public native int CusEx_getOnOffTimeNative(int mode, int timeTo);

    public native int CusEx_setGpioValNative(int group, int val);

    public native boolean CusEx_getGpioValNative(int group, int val);

    public native int CusEx_setPanelIndexNative(int index);
    
}
