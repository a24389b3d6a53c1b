package com.selnelor.dtv.channel;

/**
 * CA (scrambling) filter. The ordinal is the native CA filter code; ALL must be 0, which the
 * native filter reads as "no CA filter".
 */
public enum EnScrambleFilter {
    ALL, FTA, SCRAMBLE
}
