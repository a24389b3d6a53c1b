/*
 * Plain stand-in for the runtime of the Enigma build-time string-encryption plugin, which is not
 * served here. It decodes nothing: every hidden string stays hidden (null).
 */
package com.chrisney.enigma;

public class EnigmaUtils {

    public static String enigmatization(byte[] enc) {
        return null;
    }
}
