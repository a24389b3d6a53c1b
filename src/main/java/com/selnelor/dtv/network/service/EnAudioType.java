package com.selnelor.dtv.network.service;

/**
 * The EnAudioType class.
 *
 */
public enum EnAudioType
{
    /**
     * Codes 0 to 3 are what getValue() and valueOf(int) convert between. Keep them unique, because
     * valueOf(int) returns the first constant that matches.
     */
    HI_DESC_AUDIO_UNDEFINED(0),
    HI_DESC_AUDIO_CLEAN_EFFACTS(1),
    HI_DESC_AUDIO_HEARING_IMPAIRED(2),
    HI_DESC_AUDIO_VISUAL_IMPAIRED_COMMENTARY(3);

    private int mIndex = 0;

    EnAudioType(int index)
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
     * @return EnAudioType, HI_DESC_AUDIO_UNDEFINED if no value matches
     */
    public static EnAudioType valueOf(int state)
    {
        if (state == HI_DESC_AUDIO_UNDEFINED.getValue())
        {
            return HI_DESC_AUDIO_UNDEFINED;
        }

        if (state == HI_DESC_AUDIO_CLEAN_EFFACTS.getValue())
        {
            return HI_DESC_AUDIO_CLEAN_EFFACTS;
        }

        if (state == HI_DESC_AUDIO_HEARING_IMPAIRED.getValue())
        {
            return HI_DESC_AUDIO_HEARING_IMPAIRED;
        }

        if (state == HI_DESC_AUDIO_VISUAL_IMPAIRED_COMMENTARY.getValue())
        {
            return HI_DESC_AUDIO_VISUAL_IMPAIRED_COMMENTARY;
        }

        // Any code outside 0 to 3, negatives included, lands here, so an unknown code cannot be
        // told apart from a real 0 afterwards.
        return HI_DESC_AUDIO_UNDEFINED;
    }

    /**
     * Returns the numeric value of the specified type of audio streams.
     *
     * @return numeric  String of type of audio streams
     */
    @Override
    public String toString()
    {
        // The leading space is part of the result: HI_DESC_AUDIO_HEARING_IMPAIRED gives " 2", not
        // its constant name.
        return " " + mIndex;
    }

}
