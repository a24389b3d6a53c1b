package com.selnelor.dtv.network.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Service types. getValue() is the service_type code of DVB SI (ETSI EN 300 468), which is the
 * number the player stores for each channel.
 */
public enum EnServiceType {
    RESERVED(0x00),
    DIGITAL_TELEVISION(0x01),
    DIGITAL_RADIO_SOUND(0x02),
    TELETEXT(0x03),
    NVOD_REFERENCE(0x04),
    NVOD_TIME_SHIFTED(0x05),
    MOSAIC(0x06),
    FM_RADIO(0x07),
    ADVANCED_CODEC_DIGITAL_RADIO_SOUND(0x0A),
    DATA_BROADCAST(0x0C),
    MPEG2_HD_DIGITAL_TELEVISION(0x11),
    ADVANCED_CODEC_SD_DIGITAL_TELEVISION(0x16),
    ADVANCED_CODEC_HD_DIGITAL_TELEVISION(0x19),
    HEVC_DIGITAL_TELEVISION(0x1F);

    private int mValue;

    EnServiceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Maps a service_type code to a constant. Codes not listed here give RESERVED rather than an
     * exception, since every channel's type goes through this.
     */
    public static EnServiceType valueOf(int value) {
        for (EnServiceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return RESERVED;
    }

    /**
     * The service types that make up the TV group. A new list comes back on every call, always in
     * the same order, because stored group filters are compared with it position by position.
     */
    public static List<EnServiceType> getTVServiceTypes() {
        List<EnServiceType> list = new ArrayList<EnServiceType>();
        list.add(DIGITAL_TELEVISION);
        list.add(MPEG2_HD_DIGITAL_TELEVISION);
        list.add(ADVANCED_CODEC_SD_DIGITAL_TELEVISION);
        list.add(ADVANCED_CODEC_HD_DIGITAL_TELEVISION);
        list.add(HEVC_DIGITAL_TELEVISION);
        return list;
    }

    /**
     * The service types that make up the radio group; same order rule as getTVServiceTypes().
     */
    public static List<EnServiceType> getRadioServiceTypes() {
        List<EnServiceType> list = new ArrayList<EnServiceType>();
        list.add(DIGITAL_RADIO_SOUND);
        list.add(FM_RADIO);
        list.add(ADVANCED_CODEC_DIGITAL_RADIO_SOUND);
        return list;
    }
}
