/*
 * Selects all services, TV only, or radio only.
 */
package com.selnelor.dtv.channel;

public enum EnTVRadioFilter {
    ALL, TV, RADIO
}
