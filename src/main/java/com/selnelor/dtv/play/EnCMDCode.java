/*
 * Maps teletext remote-control buttons to int codes and back. Each constant stores its code, which
 * getValue returns. The static valueOf turns a code back into a constant and falls back to
 * TTX_KEY_BUTT for any unmatched code.
 */
package com.selnelor.dtv.play;

public enum EnCMDCode {
    /*
     * Teletext buttons on the remote control.
     */
    TTX_KEY_0(0),
    /**
     * Codes run from 0 to 27 in declaration order, so each constant's code equals its ordinal.
     */
    TTX_KEY_1(1), TTX_KEY_2(2), TTX_KEY_3(3),
    TTX_KEY_4(4), TTX_KEY_5(5), TTX_KEY_6(6), TTX_KEY_7(7),
    TTX_KEY_8(8), TTX_KEY_9(9),
    /**
     * Codes 10 to 15 step pages, subpages and magazines back and forth.
     */
    TTX_KEY_PREVIOUS_PAGE(10),
    TTX_KEY_NEXT_PAGE(11), TTX_KEY_PREVIOUS_SUBPAGE(12),
    TTX_KEY_NEXT_SUBPAGE(13), TTX_KEY_PREVIOUS_MAGAZINE(14),
    TTX_KEY_NEXT_MAGAZINE(15),
    /**
     * Codes 16 to 19 are the four colour keys.
     */
    TTX_KEY_RED(16),
    TTX_KEY_GREEN(17),
    TTX_KEY_YELLOW(18),
    TTX_KEY_CYAN(19), TTX_KEY_INDEX(20),
    TTX_KEY_REVEAL(21), TTX_KEY_HOLD(22) /* Teletext Hold */, TTX_KEY_MIX(23),
    /**
     * TTX_KEY_BUTT (27) is the last constant and the value valueOf returns when no other code
     * matches.
     */
    TTX_KEY_UPDATE(24), TTX_KEY_ZOOM(25), TTX_KEY_SUBPAGE(26), TTX_KEY_BUTT(27);

    /**
     * Fixed per constant by the constructor; never changed afterward.
     */
    private int mIndex = 0;

    EnCMDCode(int index) {
        mIndex = index;
    }

    /**
     * Returns the int code, the inverse of valueOf(int) for codes 0 to 27.
     */
    public int getValue() {
        return mIndex;
    }

    /**
     * Overloads the compiler-generated valueOf(String), taking a code instead of a name. It
     * compares the index against each constant in declaration order and returns the first match.
     * For example, 16 returns TTX_KEY_RED. Any code with no earlier match, such as -1, 28 or 27
     * itself, reaches the final line and returns TTX_KEY_BUTT, so the method never returns null.
     */
    public static EnCMDCode valueOf(int index) {
        if (index == TTX_KEY_0.getValue()) {
            return TTX_KEY_0;
        }
        if (index == TTX_KEY_1.getValue()) {
            return TTX_KEY_1;
        }
        if (index == TTX_KEY_2.getValue()) {
            return TTX_KEY_2;
        }
        if (index == TTX_KEY_3.getValue()) {
            return TTX_KEY_3;
        }
        if (index == TTX_KEY_4.getValue()) {
            return TTX_KEY_4;
        }
        if (index == TTX_KEY_5.getValue()) {
            return TTX_KEY_5;
        }
        if (index == TTX_KEY_6.getValue()) {
            return TTX_KEY_6;
        }
        if (index == TTX_KEY_7.getValue()) {
            return TTX_KEY_7;
        }
        if (index == TTX_KEY_8.getValue()) {
            return TTX_KEY_8;
        }
        if (index == TTX_KEY_9.getValue()) {
            return TTX_KEY_9;
        }
        if (index == TTX_KEY_PREVIOUS_PAGE.getValue()) {
            return TTX_KEY_PREVIOUS_PAGE;
        }
        if (index == TTX_KEY_NEXT_PAGE.getValue()) {
            return TTX_KEY_NEXT_PAGE;
        }
        if (index == TTX_KEY_PREVIOUS_SUBPAGE.getValue()) {
            return TTX_KEY_PREVIOUS_SUBPAGE;
        }
        if (index == TTX_KEY_NEXT_SUBPAGE.getValue()) {
            return TTX_KEY_NEXT_SUBPAGE;
        }
        if (index == TTX_KEY_PREVIOUS_MAGAZINE.getValue()) {
            return TTX_KEY_PREVIOUS_MAGAZINE;
        }
        if (index == TTX_KEY_NEXT_MAGAZINE.getValue()) {
            return TTX_KEY_NEXT_MAGAZINE;
        }
        if (index == TTX_KEY_RED.getValue()) {
            return TTX_KEY_RED;
        }
        if (index == TTX_KEY_GREEN.getValue()) {
            return TTX_KEY_GREEN;
        }
        if (index == TTX_KEY_YELLOW.getValue()) {
            return TTX_KEY_YELLOW;
        }
        if (index == TTX_KEY_CYAN.getValue()) {
            return TTX_KEY_CYAN;
        }
        if (index == TTX_KEY_INDEX.getValue()) {
            return TTX_KEY_INDEX;
        }
        if (index == TTX_KEY_REVEAL.getValue()) {
            return TTX_KEY_REVEAL;
        }
        if (index == TTX_KEY_HOLD.getValue()) {
            return TTX_KEY_HOLD;
        }
        if (index == TTX_KEY_MIX.getValue()) {
            return TTX_KEY_MIX;
        }
        if (index == TTX_KEY_UPDATE.getValue()) {
            return TTX_KEY_UPDATE;
        }
        if (index == TTX_KEY_ZOOM.getValue()) {
            return TTX_KEY_ZOOM;
        }
        if (index == TTX_KEY_SUBPAGE.getValue()) {
            return TTX_KEY_SUBPAGE;
        }
        return TTX_KEY_BUTT;
    }
}
