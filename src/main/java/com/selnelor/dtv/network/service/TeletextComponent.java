package com.selnelor.dtv.network.service;

/**
 * The TeletextComponent class.
 *
 */
public abstract class TeletextComponent
{
    public abstract String getLanguageCode();

    public abstract int getMagazingNum();

    public abstract int getPageNum();
}
