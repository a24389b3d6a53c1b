package com.selnelor.dtv.network;

import com.selnelor.dtv.network.si.SIElement;

import java.util.List;

/**
 * Network.<br>
 *
 */
public abstract class Network implements SIElement, IScan {
    /**
     * Every member besides this constructor is abstract, so selection state, the multiplex lists
     * and how save and recover handle them come from subclasses. The int results are codes whose
     * meaning this class does not define.
     */
    public Network() {
    }

    /**
     * get ID of this Network.<br>
     * @return id of the Network
     */
    public abstract int getID();

    /**
     * get Selected state of this Network.<br>
     * @return  <br>
     * <ul>
     * <li>true - this network is selected</li>
     * <li>false - this network is unselected</li>
     * </ul>
     */
    public abstract boolean isSelected();

    /**
     * set Selected state of this Network.<br>
     * @param selected select or not
     * @return result code
     */
    public abstract int setSelect(boolean selected);

    /**
     * get all multiplex.<br>
     * @return List of Multiplexes
     */
    public abstract List<Multiplex> getMultiplexes();

    /**
     * get scan multiplex.<br>
     * @return List of Multiplexes
     */
    public abstract List<Multiplex> getScanMultiplexes();

    /**
     * set scan multiplex.<br>
     * @param multiplex scan multiplexes.
     */
    public abstract void setScanMultiplexes(List<Multiplex> multiplex);

    /**
     * get Preset multiplex.<br>
     * @return List of Multiplexes
     */
    public abstract List<Multiplex> getPresetMultiplexes();

    /**
     * get Multiplex by ID.<br>
     * @param multiplexId multiplex id
     * @return multiplex
     */
    public abstract Multiplex getMultiplexById(int multiplexId);

    /**
     * save Multiplexes.<br>
     * @return result code
     */
    public abstract int saveMultiplexes();

    /**
     * recover Multiplexes.<br>
     * @return result code
     */
    public abstract int recoverMultiplexes();

    /**
     * remove Multiplexes.<br>
     * @param mul multiplex
     * @return result code
     */
    public abstract int removeMultiplex(Multiplex mul);

    /**
     * create multiplex.<br>
     * @return multiplex <br>
     */
    public abstract Multiplex createMultiplex();

    /**
     * create temp multiplex.<br>
     * @return multiplex <br>
     */
    public abstract Multiplex createTmpMultiplex();
}
