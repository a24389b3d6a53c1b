package com.mimeren.dtv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.hardware.LocalAntenna;
import com.selnelor.dtv.hardware.Antenna;
import com.selnelor.dtv.network.DVBSNetwork;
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

    @Test
    public void satelliteKeepsItsNameAndItsAntennaSendsThePolaritySet() {
        DVBSNetwork satellite = (DVBSNetwork) networks.createNetwork(EnNetworkType.SATELLITE);
        assertEquals(0, satellite.setName("Astra"));
        assertEquals("Astra", satellite.getName());
        assertEquals("Astra", ((DVBSNetwork) networks.getNetworks(EnNetworkType.SATELLITE).get(0)).getName());

        final int[] sentPolarity = {-1};
        Antenna antenna = new LocalAntenna(new HiDtvMediaPlayer() {
            @Override
            public int setDiSEqC10PortInfo(int tunerId, int port, int switch22k, int polarity) {
                sentPolarity[0] = polarity;
                return 0;
            }
        }, satellite.getID());
        antenna.setPolarity(Antenna.EnFilterPolarity.V);
        assertEquals(0, antenna.setDiSEqC10Port(Antenna.EnDiSEqC10Port.PORT_1));
        assertEquals(Antenna.EnFilterPolarity.V.ordinal(), sentPolarity[0]);
    }
}
