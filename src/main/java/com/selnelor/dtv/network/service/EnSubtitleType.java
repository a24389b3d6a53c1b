package com.selnelor.dtv.network.service;

/**
 * Kind of a subtitle component: DVB subtitle or teletext subtitle.
 */
public enum EnSubtitleType {
    SUBTITLE, TELETEXT
}
