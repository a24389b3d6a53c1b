package com.welvabex.utils;

/**
 * Common static resource information
 */
public final class R {
    private R() {

    }

    /**
     * Resource listing for app resources
     */
    public static final class string {
        private string(){

        }
        public static final int app_name = 0x7f0c0035;
    }
}
