/*
 * Abstract registry of Network objects that lists them by type and optional region, finds them by
 * id, creates and removes them, and holds a current network type. Every method here except the
 * lookups, createNetwork and getTimeManager returns an int result code.
 */
package com.selnelor.dtv.network;

import com.selnelor.dtv.network.si.TimeManager;

import java.util.List;

public abstract class NetworkManager {
    public NetworkManager() {
    }

    public abstract List<Network> getAllSupportNetworks();

    public abstract List<Network> getNetworks(EnNetworkType type);

    /**
     * Same as getNetworks(type) with a region string added; the region format is left to
     * implementations.
     */
    public abstract List<Network> getNetworks(EnNetworkType type, String region);

    public abstract Network getNetworkById(int id);

    public abstract Network createNetwork(EnNetworkType type);

    public abstract int removeNetwork(Network network);

    public abstract int clearNetworks();

    public abstract int setCurrentNetworkType(EnNetworkType type);

    public abstract int setNetworkType(Network network, EnNetworkType type);

    public abstract EnNetworkType getCurrentNetworkType();

    public abstract int saveNetworks();

    public abstract int recoverNetworks();

    public abstract TimeManager getTimeManager();
}
