/*
 * Declares the customer extension calls for the TV platform: RTC date and time, power schedule and
 * on/off time, boot logo, HDCP key, GPIO values and panel index. CusExImpl is the concrete
 * subclass that carries them out.
 */
package com.selnelor.android.tvapi;

import com.selnelor.android.tvapi.vo.RtcDateTime;
import com.selnelor.android.tvapi.vo.ScheduleContent;

public abstract class CusEx
{
    public abstract int cus_setSchedule(ScheduleContent info);

    public abstract int cus_getOnOffTime(int mode, int timeTo);

    public abstract RtcDateTime cus_getRtcDateTime();

    public abstract int cus_setRtcDateTime(RtcDateTime info);

    public abstract int cus_setBootLogo(String logoName);

    public abstract int cus_setHdcpKey(String keyName);

    public abstract String cus_getHdcpKeyName();

    public abstract int cus_setGpioVal(int group,int val);

    public abstract boolean cus_getGpioVal(int group,int val);

    public abstract int cus_setPanelIndex(int index);


}
