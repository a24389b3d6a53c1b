package com.selnelor.dtv.channel;

/**
 * Edit tags of a channel. The ordinal is the bit position in the native edit-tag mask and is sent
 * as-is to the player, so the order must not change. DEL must stay the highest ordinal, because
 * the group-filter decoder stops there.
 */
public enum EnTagType {
    HIDE, LOCK, DEL
}
