package com.selnelor.dtv.hardware;

/**
 * Abstract antenna configuration for one satellite. Every int-returning setter reports success as
 * a value of zero or more. The nested enums convert from int by ordinal, so reordering their
 * constants changes how stored or native values map.
 */
public abstract class Antenna {

    /**
     * Constructor.
     */
    public Antenna() {
    }

    /**
     * Get antenna satellite id.
     * 
     * @return Antenna satellite id.
     */
    public abstract int getSatelliteID();

    /**
     * Get Lnb data.
     * 
     * @return Lnb data.
     */
    public abstract LNBData getLNBData();

    /**
     * Set Lnb data.
     * 
     * @param data Lnb data.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setLNBData(LNBData data);

    /**
     * Get Lnb power state.
     * 
     * @return Lnb power state.
     */
    public abstract EnLNBPowerSwitch getLNBPower();

    /**
     * Set Lnb power state.
     * 
     * @param state Lnb power state.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setLNBPower(EnLNBPowerSwitch state);

    /**
     * Get filter polarity.
     * 
     * @return Filter polarity.
     */
    public abstract EnFilterPolarity getPolarity();

    /**
     * Set filter polarity.
     * 
     * @param polarity Filter polarity.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setPolarity(EnFilterPolarity polarity);

    /**
     * Get 22K switch type.
     * 
     * @return 22K switch type.
     */
    public abstract EnSwitchType get22KSwitch();

    /**
     * Set 22K switch type.
     * 
     * @param switchType 22K switch type.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int set22KSwitch(EnSwitchType switchType);

    /**
     * Get tone burst switch type.
     * 
     * @return Tone burst switch type.
     */
    public abstract EnToneBurstSwitchType getToneBurstSwtich();

    /**
     * Set tone burst switch type.
     * 
     * @param switchTye Tone burst switch type.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setToneBurstSwtich(EnToneBurstSwitchType switchTye);

    /**
     * Get DiSEqC type.
     * 
     * @return DiSEqC type.
     */
    public abstract EnDiSEqCType getDiSEqCType();

    /**
     * Set DiSEqC type.
     * 
     * @param diseqcType DiSEqC type.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setDiSEqCType(EnDiSEqCType diseqcType);

    /**
     * Get DiSEqC10 port.
     * 
     * @return DiSEqC10 port.
     */
    public abstract EnDiSEqC10Port getDiSEqC10Port();

    /**
     * Set DiSEqC10 port.
     * 
     * @param index DiSEqC10 port.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setDiSEqC10Port(EnDiSEqC10Port index);

    /**
     * Get DiSEqC11 port.
     * 
     * @return DiSEqC11 port.
     */
    public abstract EnDiSEqC11Port getDiSEqC11Port();

    /**
     * Set DiSEqC11 port.
     * 
     * @param index DiSEqC11 port.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setDiSEqC11Port(EnDiSEqC11Port index);

    /**
     * Get motor type.
     * 
     * @return Motor type.
     */
    public abstract Motor.EnMotorType getMotorType();

    /**
     * Set motor type.
     * 
     * @param type Motor type.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setMotorType(Motor.EnMotorType type);

    /**
     * Get motor specific position ID
     * 
     * @return Specific position ID
     */
    public abstract int getMotorPositionID();

    /**
     * Goto motor specific position ID
     * 
     * @param positionID
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int gotoMotorPositionID(int positionID);

    /**
     * Set motor specific position ID.
     * 
     * @param positionID Specific position ID.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setMotorPositionID(int positionID);

    /**
     * Start recover operation.
     */
    public abstract int recover();
    
    /**
     * Start save operation.
     */
    public abstract int save();

    /**
     * DiSEqC polarity(horizontal/vertical).
     */
    public enum EnFilterPolarity {
        /**
         * Constant order fixes the int mapping: 0 is H, 1 is V, 2 is AUTO.
         */
        H, V, AUTO;

        /**
         * This overloads the generated valueOf(String). Unlike the other enums here, an
         * out-of-range value falls back to AUTO instead of throwing, so -1 and 7 both give AUTO.
         */
        public static EnFilterPolarity valueOf(int value) {
            // values() returns a fresh array on each call, so this builds two arrays per lookup.
            return ((value >= 0 && value < EnFilterPolarity.values().length) ? EnFilterPolarity.values()[value]
                    : AUTO);
        }
    }

    /**
     * DiSEqC 22K switch off/on type.
     */
    public enum EnSwitchType {
        /** invalid */
        NONE,
        /** switch off */
        OFF,
        /** switch on */
        ON;

        /**
         * Only ordinals 0 to 2 are accepted. 2 gives ON, and 3 or -1 throws
         * IndexOutOfBoundsException. Ordinal 0 is NONE, not OFF.
         */
        public static EnSwitchType valueOf(int switchType) {
            if (switchType < 0 || switchType >= EnSwitchType.values().length) {
                throw new IndexOutOfBoundsException("EnSwitchType Invalid ordinal=" + switchType);
            } else {
                return EnSwitchType.values()[switchType];
            }
        }
    }

    /**
     * DiSEqC tone burst port type.
     */
    public enum EnToneBurstSwitchType {
        /** Tone burst auto */
        AUTO,
        /** Tone burst port A */
        PORT_0,
        /** Tone burst port B */
        PORT_1;

        /**
         * 0 is AUTO, 1 is PORT_0 and 2 is PORT_1. Values outside 0 to 2 throw.
         */
        public static EnToneBurstSwitchType valueOf(int toneBurst) {
            if (toneBurst < 0 || toneBurst >= EnToneBurstSwitchType.values().length) {
                throw new IndexOutOfBoundsException("EnToneBurstSwitchType Invalid ordinal=" + toneBurst);
            } else {
                return EnToneBurstSwitchType.values()[toneBurst];
            }
        }
    }

    /**
     * DiSEqC type.
     */
    public enum EnDiSEqCType {
        /** None */
        NONE,
        /** DiSEqC 1.0 */
        DISEQC10,
        /** DiSEqC 1.1 */
        DISEQC11,
        /** DiSEqC1.0/1.1 */
        DISEQC1011,
        /** DiSEqC1.1/1.0 */
        DISEQC1110;

        /**
         * Valid range is 0 to 4. For example, 3 gives DISEQC1011 and 5 throws.
         */
        public static EnDiSEqCType valueOf(int disEqCType) {
            if (disEqCType < 0 || disEqCType >= EnDiSEqCType.values().length) {
                throw new IndexOutOfBoundsException("DiSEqCType Invalid ordinal ordinal=" + disEqCType);
            } else {
                return EnDiSEqCType.values()[disEqCType];
            }
        }
    }

    /**
     * DiSEqC10 port list.
     */
    public enum EnDiSEqC10Port {
        /** none */
        NONE,
        /** port 1 */
        PORT_1,
        /** port 2 */
        PORT_2,
        /** port 3 */
        PORT_3,
        /** port 4 */
        PORT_4;

        /**
         * The ordinal equals the port number, with 0 as NONE. So 3 gives PORT_3, and anything
         * outside 0 to 4 throws.
         */
        public static EnDiSEqC10Port valueOf(int disEqCPort) {
            if (disEqCPort < 0 || disEqCPort >= EnDiSEqC10Port.values().length) {
                throw new IndexOutOfBoundsException("EnDiSEqC10Port Invalid ordinal ordinal=" + disEqCPort);
            } else {
                return EnDiSEqC10Port.values()[disEqCPort];
            }
        }
    }

    /**
     * DiSEqC11 port list.
     */
    public enum EnDiSEqC11Port {
        /** none */
        NONE,
        /** port 1 */
        PORT_1,
        /** port 2 */
        PORT_2,
        /** port 3 */
        PORT_3,
        /** port 4 */
        PORT_4,
        /** port 5 */
        PORT_5,
        /** port 6 */
        PORT_6,
        /** port 7 */
        PORT_7,
        /** port 8 */
        PORT_8,
        /** port 9 */
        PORT_9,
        /** port 10 */
        PORT_10,
        /** port 11 */
        PORT_11,
        /** port 12 */
        PORT_12,
        /** port 13 */
        PORT_13,
        /** port 14 */
        PORT_14,
        /** port 15 */
        PORT_15,
        /** port 16 */
        PORT_16;

        /**
         * The ordinal equals the port number, with 0 as NONE. So 16 gives PORT_16, and 17 or -1
         * throws.
         */
        public static EnDiSEqC11Port valueOf(int disEqCPort) {
            if (disEqCPort < 0 || disEqCPort >= EnDiSEqC11Port.values().length) {
                throw new IndexOutOfBoundsException("EnDiSEqC11Port Invalid ordinal ordinal=" + disEqCPort);
            } else {
                return EnDiSEqC11Port.values()[disEqCPort];
            }
        }
    }

    /**
     * LNB Power.
     */
    public enum EnLNBPowerSwitch {
        /** power off */
        OFF,
        /** power on default voltage */
        ON,
        /** power on voltage enhanced */
        ENHANCED;

        /**
         * 0 is OFF, 1 is ON and 2 is ENHANCED. Any other value throws instead of defaulting.
         */
        public static EnLNBPowerSwitch valueOf(int lnbPwrSwitch) {
            if (lnbPwrSwitch < 0 || lnbPwrSwitch >= EnLNBPowerSwitch.values().length) {
                throw new IndexOutOfBoundsException("LNBPOWERSWITCH Invalid ordinal=" + lnbPwrSwitch);
            } else {
                return EnLNBPowerSwitch.values()[lnbPwrSwitch];
            }
        }
    }
}
