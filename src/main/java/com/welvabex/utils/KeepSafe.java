/*
 * Holds two string constants, each computed once at class load by EnigmaUtils.enigmatization from
 * a byte array.
 */
package com.welvabex.utils;

import com.chrisney.enigma.EnigmaUtils;

public class KeepSafe {
    public static final String KEY_SECRET = EnigmaUtils.enigmatization(new byte[]{});
    public static final String VI_SECRET = EnigmaUtils.enigmatization(new byte[]{});
}
