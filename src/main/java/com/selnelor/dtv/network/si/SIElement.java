package com.selnelor.dtv.network.si;

import com.selnelor.dtv.network.EnNetworkType;

/**
 * Anything described by SI (networks, multiplexes, services); each reports its network type.
 */
public interface SIElement {
    EnNetworkType getNetworkType();
}
