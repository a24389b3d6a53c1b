package com.mimeren.dtv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network manager as the DTV layer hands it out. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private NetworkManager networks;

    @Before
    public void freshDtv() {
        networks = new LocalDTV(Constant.DTV_PLUGIN_NAME).getNetworkManager();
    }

    @Test
    public void createNetworkMakesASatelliteOnlyWhenOneIsAskedFor() {
        assertNull(networks.createNetwork(EnNetworkType.TERRESTRIAL));
        assertNull(networks.createNetwork(EnNetworkType.CABLE));
        assertEquals(0, networks.getNetworks(EnNetworkType.SATELLITE).size());

        Network satellite = networks.createNetwork(EnNetworkType.SATELLITE);
        assertNotNull(satellite);
        assertEquals(EnNetworkType.SATELLITE, satellite.getNetworkType());
        assertEquals(1, networks.getNetworks(EnNetworkType.SATELLITE).size());
    }
}
