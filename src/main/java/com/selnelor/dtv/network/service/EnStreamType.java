/*
 * Maps numeric stream type codes to named enum constants and back again. Each constant stores its
 * code in mIndex, and getValue returns it. valueOf(int) turns a raw code back into a constant by
 * comparing it with each constant in turn and falls back to the reserved constant when nothing
 * matches. toString prints the code rather than the constant name.
 */
package com.selnelor.dtv.network.service;

/**
 * 节目流类型.
 *
 */
public enum EnStreamType
{
    /**
     * Code 0 is also what valueOf returns for any unmatched code, so a result of RESERVED cannot
     * tell a real 0 apart from an unknown value.
     */
    HI_PSISI_STREAM_RESERVED(0),
    HI_PSISI_STREAM_VIDEO_MPEG1(1),
    HI_PSISI_STREAM_VIDEO_MPEG2(2),
    HI_PSISI_STREAM_AUDIO_MPEG1(3),
    HI_PSISI_STREAM_AUDIO_MPEG2(4),
    HI_PSISI_STREAM_PRIVATE_SECTIONS(5),
    HI_PSISI_STREAM_PRIVATE_PES(6),
    HI_PSISI_STREAM_MHEG(7),
    HI_PSISI_STREAM_DSM_CC(8),
    HI_PSISI_STREAM_TYPE_H2221(9),
    HI_PSISI_STREAM_TYPE_A(10),
    HI_PSISI_STREAM_TYPE_B(11),
    HI_PSISI_STREAM_TYPE_C(12),
    HI_PSISI_STREAM_TYPE_D(13),
    HI_PSISI_STREAM_TYPE_AUX(14),
    HI_PSISI_STREAM_AUDIO_AAC_ADTS(15),
    HI_PSISI_STREAM_VIDEO_MPEG4(16),
    HI_PSISI_STREAM_AUDIO_AAC_LATM(17),
    HI_PSISI_STREAM_AUDIO_AAC_RAW(18),
    /**
     * The codes are not contiguous: they jump from 18 to 27 and then to hex values. A new constant
     * therefore also needs its own check in valueOf, or its code will decode as RESERVED.
     */
    HI_PSISI_STREAM_VIDEO_H264(27),
    HI_PSISI_STREAM_VIDEO_AVS(0x42),
    HI_PSISI_STREAM_AUDIO_AVS(0x43),
    /**
     * Declaration order is not numeric order (0xEA comes before 0xE6 here), so ordinal() and
     * values() order must not be treated as sorted by code.
     */
    HI_PSISI_STREAM_VIDEO_WM9(0xEA),
    HI_PSISI_STREAM_AUDIO_WM9(0xE6),
    HI_PSISI_STREAM_AUDIO_AC3(0x81),
    HI_PSISI_STREAM_AUDIO_DTS(0x85),
    HI_PSISI_STREAM_AUDIO_DRA(0x90),
    HI_PSISI_STREAM_AUDIO_EAC3(0x91),
    /**
     * The lone semicolon after the trailing comma ends the constant list, so new constants go
     * above it.
     */
    ;

    /**
     * Set only by the constructor, so each constant's code stays fixed in practice even though the
     * field is not final.
     */
    private int mIndex = 0;

    EnStreamType(int index)
    {
        mIndex = index;
    }

    /**
     * getValue.
     *
     * @return Value
     */
    public int getValue()
    {
        return mIndex;
    }

    /**
     * valueOf.
     *
     * @param state int
     * @return EnStreamType, HI_PSISI_STREAM_RESERVED if no value matches
     */
    public static EnStreamType valueOf(int state)
    {
        // This overload takes an int and sits beside the enum's built-in valueOf(String), but
        // unlike that one it never throws. For example, valueOf(0x91) passes through every earlier
        // check and returns AUDIO_EAC3, while valueOf(19) matches nothing and reaches the
        // fallback.
        if (state == HI_PSISI_STREAM_RESERVED.getValue())
        {
            return HI_PSISI_STREAM_RESERVED;
        }

        if (state == HI_PSISI_STREAM_VIDEO_MPEG1.getValue())
        {
            return HI_PSISI_STREAM_VIDEO_MPEG1;
        }

        if (state == HI_PSISI_STREAM_VIDEO_MPEG2.getValue())
        {
            return HI_PSISI_STREAM_VIDEO_MPEG2;
        }

        if (state == HI_PSISI_STREAM_AUDIO_MPEG1.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_MPEG1;
        }

        if (state == HI_PSISI_STREAM_AUDIO_MPEG2.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_MPEG2;
        }

        if (state == HI_PSISI_STREAM_PRIVATE_SECTIONS.getValue())
        {
            return HI_PSISI_STREAM_PRIVATE_SECTIONS;
        }

        if (state == HI_PSISI_STREAM_PRIVATE_PES.getValue())
        {
            return HI_PSISI_STREAM_PRIVATE_PES;
        }

        if (state == HI_PSISI_STREAM_MHEG.getValue())
        {
            return HI_PSISI_STREAM_MHEG;
        }

        if (state == HI_PSISI_STREAM_DSM_CC.getValue())
        {
            return HI_PSISI_STREAM_DSM_CC;
        }

        if (state == HI_PSISI_STREAM_TYPE_H2221.getValue())
        {
            return HI_PSISI_STREAM_TYPE_H2221;
        }

        if (state == HI_PSISI_STREAM_TYPE_A.getValue())
        {
            return HI_PSISI_STREAM_TYPE_A;
        }

        if (state == HI_PSISI_STREAM_TYPE_B.getValue())
        {
            return HI_PSISI_STREAM_TYPE_B;
        }

        if (state == HI_PSISI_STREAM_TYPE_C.getValue())
        {
            return HI_PSISI_STREAM_TYPE_C;
        }

        if (state == HI_PSISI_STREAM_TYPE_D.getValue())
        {
            return HI_PSISI_STREAM_TYPE_D;
        }

        if (state == HI_PSISI_STREAM_TYPE_AUX.getValue())
        {
            return HI_PSISI_STREAM_TYPE_AUX;
        }

        if (state == HI_PSISI_STREAM_AUDIO_AAC_ADTS.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_AAC_ADTS;
        }

        if (state == HI_PSISI_STREAM_VIDEO_MPEG4.getValue())
        {
            return HI_PSISI_STREAM_VIDEO_MPEG4;
        }

        if (state == HI_PSISI_STREAM_AUDIO_AAC_LATM.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_AAC_LATM;
        }

        if (state == HI_PSISI_STREAM_AUDIO_AAC_RAW.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_AAC_RAW;
        }

        if (state == HI_PSISI_STREAM_VIDEO_H264.getValue())
        {
            return HI_PSISI_STREAM_VIDEO_H264;
        }

        if (state == HI_PSISI_STREAM_VIDEO_AVS.getValue())
        {
            return HI_PSISI_STREAM_VIDEO_AVS;
        }

        if (state == HI_PSISI_STREAM_AUDIO_AVS.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_AVS;
        }

        if (state == HI_PSISI_STREAM_VIDEO_WM9.getValue())
        {
            return HI_PSISI_STREAM_VIDEO_WM9;
        }

        if (state == HI_PSISI_STREAM_AUDIO_WM9.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_WM9;
        }

        if (state == HI_PSISI_STREAM_AUDIO_AC3.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_AC3;
        }

        if (state == HI_PSISI_STREAM_AUDIO_DTS.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_DTS;
        }

        if (state == HI_PSISI_STREAM_AUDIO_DRA.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_DRA;
        }

        if (state == HI_PSISI_STREAM_AUDIO_EAC3.getValue())
        {
            return HI_PSISI_STREAM_AUDIO_EAC3;
        }

        // Unknown codes map to RESERVED rather than null, so callers never need a null check.
        return HI_PSISI_STREAM_RESERVED;
    }

    /**
     * Returns the numeric value of the specified type of stream.
     *
     * @return Numeric  String of type of stream
     */
    @Override
    public String toString()
    {
        // The string has a leading space, so H264 prints as " 27" and AVS video as " 66". Use
        // name() to get the constant's identifier instead.
        return " " + mIndex;
    }

}
