package com.selnelor.dtv.channel;

/**
 * Favourite groups. The layout is fixed by the encoders and decoders: FAV_ALL is ordinal 0 and
 * FAV_n is ordinal n, which stands for bit (n - 1) of the native favourite mask. Constants after
 * FAV_16 would be ignored by the decoders.
 */
public enum EnFavTag {
    FAV_ALL,
    FAV_1, FAV_2, FAV_3, FAV_4, FAV_5, FAV_6, FAV_7, FAV_8,
    FAV_9, FAV_10, FAV_11, FAV_12, FAV_13, FAV_14, FAV_15, FAV_16
}
