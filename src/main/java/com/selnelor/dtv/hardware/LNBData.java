/*
 * Holds one LNB's band, type and low and high oscillator frequencies. The setters ignore null or
 * non-positive input, and toString renders a short label such as "C-5150" or "Ku-9750/10600". The
 * two nested enums turn integer ordinals into values and throw on out-of-range input.
 */
package com.selnelor.dtv.hardware;

public class LNBData {

    /** lnb type. */
    private EnLNBType LNBType;

    /** low lnb orclillator frequency. */
    private int LowLO;

    /** high lnb orclillator frequency. */
    private int HightLO;

    /** lnb band. */
    private EnLNBBand LNBBand;

    /**
     * The default is a single-LO C-band LNB with both oscillators at 5150, so toString gives
     * "C-5150".
     */
    public LNBData() {
        LNBType = EnLNBType.LNB_SINGLE_LO;
        LowLO = 5150;
        HightLO = 5150;
        LNBBand = EnLNBBand.LNB_BAND_C;
    }

    /**
     * Note the argument order: band, type, low, high. Values are stored as given, with none of the
     * null or positive checks the setters apply.
     */
    public LNBData(EnLNBBand pLNBBand, EnLNBType pLNBType, int pLowLO, int pHightLO) {
        LNBType = pLNBType;
        LowLO = pLowLO;
        HightLO = pHightLO;
        LNBBand = pLNBBand;
    }

    public void setLNBTYPE(EnLNBType pLNBType) {
        if (pLNBType != null) {
            LNBType = pLNBType;
        }
    }

    public EnLNBType getLNBTYPE() {
        return LNBType;
    }

    public void setLNBBAND(EnLNBBand pLNBBand) {
        if (pLNBBand != null) {
            LNBBand = pLNBBand;
        }
    }

    public EnLNBBand getLNBBAND() {
        return LNBBand;
    }

    public void setHighLO(int pHightLO) {
        // Zero or negative input is silently ignored, so the previous frequency stays in place.
        if (pHightLO > 0) {
            HightLO = pHightLO;
        }
    }

    public int getHighLO() {
        return HightLO;
    }

    public void setLowLO(int pLowLO) {
        // Same rule as setHighLO: only positive values replace the current low oscillator
        // frequency.
        if (pLowLO > 0) {
            LowLO = pLowLO;
        }
    }

    public int getLowLO() {
        return LowLO;
    }

    @Override
    public String toString() {
        String mString = "";
        String mLNBString = "";
        // Any band other than C, null included, is labelled "Ku".
        if (LNBBand == EnLNBBand.LNB_BAND_C) {
            mLNBString = "C";
        } else {
            mLNBString = "Ku";
        }

        mString = mLNBString + "-" + LowLO;

        // The high oscillator is appended only for dual-LO types; for example, Ku band, dual,
        // 9750/10600 gives "Ku-9750/10600".
        if (EnLNBType.LNB_DUAL_LO == LNBType) {
            mString = mLNBString + "-" + LowLO + "/" + HightLO;
        }

        return mString;
    }

    public enum EnLNBType {
        LNB_SINGLE_LO, LNB_DUAL_LO;

        /**
         * Unlike EnTunerStatus.valueOf, this throws IndexOutOfBoundsException for any value
         * outside 0 and 1.
         */
        public static EnLNBType valueOf(int pLNBType) {
            if (pLNBType < 0 || pLNBType >= EnLNBType.values().length) {
                throw new IndexOutOfBoundsException("LNBTYPE Invalid ordinal ordinal=" + pLNBType);
            } else {
                return EnLNBType.values()[pLNBType];
            }
        }
    }

    public enum EnLNBBand {
        LNB_BAND_C, LNB_BAND_KU;

        public static EnLNBBand valueOf(int pLNBBand) {
            if (pLNBBand < 0 || pLNBBand >= EnLNBBand.values().length) {
                throw new IndexOutOfBoundsException("EnLNBBand Invalid ordinal=" + pLNBBand);
            } else {
                return EnLNBBand.values()[pLNBBand];
            }
        }
    }
}
