package com.selnelor.dtv.hardware;

import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;

/**
 * Abstract tuner front end. The implementation sets the scale of the signal readings (SNR,
 * strength, quality, BER). connect and disconnect return a value of zero or more on success. The
 * three-argument connect also passes the antenna's DiSEqC setting and a tone burst flag. Lock
 * state is reported as EnTunerStatus, where UNKNOW covers any unrecognised native value.
 */
public abstract class Tuner {

    /**
     * Constructor.
     */
    public Tuner() {
    }

    /**
     * Get SNR of tuner.
     * 
     * @return SNR.
     */
    public abstract int getSNR();

    /**
     * Get signal strength.
     * 
     * @return Signal strength.
     */
    public abstract int getSignalStrength();

    /**
     * Get signal quality.
     * 
     * @return Signal quality.
     */
    public abstract int getSignalQuality();

    /**
     * Get bit error rate.
     * 
     * @return Bit error rate.
     */
    public abstract int getBER();

    /**
     * Connect multiplex to tuner.
     * 
     * @param mult
     *            The multiplex connected to tuner.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int connect(Multiplex mult);

    /**
     * Connect multiplex to tuner.
     * 
     * @param mult
     *            The multiplex connected to tuner.
     * @param union
     *            DiSEqC configurations of antenna.
     * @param subUnion
     *            Tone burst configurations of antenna.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int connect(Multiplex mult, int union, boolean subUnion);

    /**
     * Disconnect the multiplex tuner.
     * 
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int disconnect();

    /**
     * Get tuner multiplex status.
     * 
     * @return Tuner multiplex status.
     */
    public abstract EnTunerStatus getTunerStatus();

    /**
     * Get tuner id.
     * 
     * @return Tuner id.
     */
    public abstract int getTunerID();

    /**
     * Get working multiplex of current tuner.
     * 
     * @return The working multiplex of current tuner.
     */
    public abstract Multiplex getTuningMultiplexe();

    /**
     * Get tuner modulation type.
     * 
     * @return Modulation type.
     */
    public abstract EnModulation getModulation();

    /**
     * Get tuner signal type.
     * 
     * @return Signal type.
     */
    public abstract EnNetworkType getSignalType();
}
