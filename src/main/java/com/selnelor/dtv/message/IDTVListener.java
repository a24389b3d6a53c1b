package com.selnelor.dtv.message;

/**
 * Receives DTV events subscribed through DTV.subScribeEvent. what is the event code; the meaning
 * of arg1, arg2 and obj depends on it.
 */
public interface IDTVListener {
    void notifyMessage(int what, int arg1, int arg2, Object obj);
}
