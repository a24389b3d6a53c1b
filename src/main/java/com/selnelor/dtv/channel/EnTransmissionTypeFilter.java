package com.selnelor.dtv.channel;

/**
 * Transmission type filter of a scan. ScanType starts at ALL.
 */
public enum EnTransmissionTypeFilter {
    ALL
}
