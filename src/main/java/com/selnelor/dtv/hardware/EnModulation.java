package com.selnelor.dtv.hardware;

/**
 * QAM modulations. getValue() is the modulation code sent to the player (the DVB SI cable
 * delivery system codes, ETSI EN 300 468); valueOf(int) is its inverse.
 */
public enum EnModulation {
    QAM16(1),
    QAM32(2),
    QAM64(3),
    QAM128(4),
    QAM256(5);

    private int mValue;

    EnModulation(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown values throw rather than returning null.
     */
    public static EnModulation valueOf(int value) {
        for (EnModulation modulation : values()) {
            if (modulation.mValue == value) {
                return modulation;
            }
        }
        throw new IndexOutOfBoundsException("EnModulation Invalid value=" + value);
    }
}
