package com.selnelor.dtv.network.service;

/**
 * The EnClosedCaptionType class.
 *
 */
public enum EnClosedCaptionType
{
    /** The specified value 0x1 in EnClosedCaptionType. */
    CC608(0x01),

    /** The specified value 0x2 in EnClosedCaptionType. */
    CC708(0x02),

    /** The specified value 0x4 in EnClosedCaptionType. */
    CCARIB(0x04),

    /** The specified value 0x8 in EnClosedCaptionType. */
    CCBUTT(0x08);

    /**
     * Each value is a single distinct bit, 0x01 to 0x08, so no two types share a bit. There is no
     * int-to-constant lookup in this enum.
     */
    private final int m_index;

    EnClosedCaptionType(int index)
    {
        m_index = index;
    }

    /**
     * Gets the num.
     *
     * @return the num
     */
    public int getValue()
    {
        return m_index;
    }
}
