/*
 * Network subtype that only adds an abstract country accessor.
 */
package com.selnelor.dtv.network;

public abstract class DVBTNetwork extends Network {
    public DVBTNetwork() {
    }

    public abstract String getCountry();
}
