package com.selnelor.dtv.hardware;

/**
 * Abstract positioner motor control. Every int-returning method reports success as a value of zero
 * or more. move takes a boolean direction, with true meaning east.
 */
public abstract class Motor {

    /**
     * Constructor.
     */
    public Motor() {
    }

    /**
     * Start jack motor to move.
     * 
     * @param type Motor move type.
     * @param isEast East move or wast move.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int move(EnMotorMoveType type, boolean isEast);

    /**
     * Stop motor move.
     * 
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int stopMove();

    /**
     * Jack motor move restriction.
     * 
     * @param limt Limit type.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setLimit(EnLimitType limt);

    /**
     * Set jack motor rolation auto switch.
     * 
     * @param isEnable Rolation auto switch.
     * @return Value greater than or equal to 0 means success,while the opposite
     *         is false.
     */
    public abstract int setAutoRolationSwitch(boolean isEnable);

    /**
     * Motor move type:<br>
     * slow,fast or continue.
     */
    public enum EnMotorMoveType {
        /**
         * Unlike the other enums in this package, this has no int lookup, so callers convert by
         * name or by constant.
         */
        SLOW, FAST, CONTINUE
    }

    /**
     * Motor limit type:<br>
     * disable east limt or wast limit.
     */
    public enum EnLimitType {
        DISABLE, EAST, WEST;

        /**
         * 0 is DISABLE, 1 is EAST and 2 is WEST. Any other value throws IndexOutOfBoundsException.
         */
        public static EnLimitType valueOf(int nLimitType) {
            if (nLimitType < 0 || nLimitType >= EnLimitType.values().length) {
                throw new IndexOutOfBoundsException("LimitType Invalid ordinal=" + nLimitType);
            } else {
                return EnLimitType.values()[nLimitType];
            }
        }
    }

    /**
     * Motor type:<br>
     * none,DiSEqC12 or USALS.
     */
    public enum EnMotorType {
        /**
         * Motor none.
         */
        NONE,
        /**
         * Motor DiSEqC 1.2 type.
         */
        DISEQC12,
        /**
         * Motor USALS type.
         */
        USALS;

        /**
         * 0 is NONE, 1 is DISEQC12 and 2 is USALS, and anything else throws. Antenna's motor type
         * getter and setter use this enum.
         */
        public static EnMotorType valueOf(int nMotorType) {
            if (nMotorType < 0 || nMotorType >= EnMotorType.values().length) {
                throw new IndexOutOfBoundsException("MotorType Invalid ordinal=" + nMotorType);
            } else {
                return EnMotorType.values()[nMotorType];
            }
        }
    }
}
