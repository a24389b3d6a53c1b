package com.selnelor.dtv.network;

/**
 * Network (signal) types. getValue() is the native signal type number that is stored in channel
 * filters and passed to the player; valueOf(int) is its inverse. NONE is 0, which the native
 * filter reads as "not set".
 */
public enum EnNetworkType {
    NONE(0),
    SATELLITE(1),
    CABLE(2),
    TERRESTRIAL(3),
    DTMB(4),
    ISDB_TER(5),
    ATSC_CAB(6),
    ISDB_CAB(7),
    RF(8);

    private int mValue;

    EnNetworkType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Maps a native signal type back to a constant. Unknown values throw rather than returning
     * null.
     */
    public static EnNetworkType valueOf(int value) {
        for (EnNetworkType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        throw new IndexOutOfBoundsException("EnNetworkType Invalid value=" + value);
    }
}
