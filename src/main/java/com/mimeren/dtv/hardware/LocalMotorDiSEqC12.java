/*
 * Drives a DiSEqC 1.2 motor by sending each command to the player for one tuner id. Each method
 * returns -1 without a player call when the tuner id is -1 or an argument fails its check;
 * otherwise it returns the player's code. The constructor is package-private, and
 * LocalHardwareManager creates instances with tuner 0.
 */
package com.mimeren.dtv.hardware;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.hardware.Motor;
import com.selnelor.dtv.hardware.MotorDiSEqC12;

public class LocalMotorDiSEqC12 extends MotorDiSEqC12 {
    private static final String TAG = "LocalMotorDiSEqC12";

    private HiDtvMediaPlayer mDtvPlayer = null;
    private static final int POSITION_INDEX_MIN = 1;
    private static final int POSITION_INDEX_MAX = 63;
    private static final int INVALIDATE_TUNER_ID = -1;
    /**
     * recalculate uses these two values as exclusive upper bounds on latitude and longitude, with
     * 0 as the inclusive lower bound.
     */
    private static final int MAX_LATITUDE = 1800;
    private static final int MAX_LONGTITUDE = 3600;
    private int mTunerId = INVALIDATE_TUNER_ID; 
    
    LocalMotorDiSEqC12(HiDtvMediaPlayer dtvPlayer, int tunerId) {
        mDtvPlayer = dtvPlayer;
        mTunerId = tunerId;
    }

    /**
     * Unlike storePos, the position is passed on without a range check.
     */
    @Override
    public int gotoPos(int position) {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            return mDtvPlayer.gotoMotorPosition(mTunerId, position);
        }
        return -1;
    }

    @Override
    public int move(Motor.EnMotorMoveType direction, boolean enableLimit) {
        if ((null != direction) && (INVALIDATE_TUNER_ID != mTunerId)) {
            return mDtvPlayer.moveMotor(mTunerId, direction, enableLimit);
        } else {
            return -1;
        }
    }

    /**
     * The satellite id must lie between 0 and 63, so 0 is allowed here although storePos rejects
     * it. The id is only checked and is not sent to the player, and coordinte is sent unchecked.
     * For example, longtitude 3599 with latitude 1799 passes, while longtitude 3600 returns -1.
     */
    @Override
    public int recalculate(int diseqc12SatASTRAId, int longtitude,
            int latitude, int coordinte) {
        if ((INVALIDATE_TUNER_ID != mTunerId)
                && (diseqc12SatASTRAId >= 0)
                && (diseqc12SatASTRAId <= POSITION_INDEX_MAX)
                && (longtitude >= 0) && (longtitude < MAX_LONGTITUDE)
                && (latitude >= 0) && (latitude < MAX_LATITUDE)) {
            return mDtvPlayer.motorRecalculate(mTunerId, longtitude, latitude,
                    coordinte);
        } else {
            return -1;
        }
    }

    @Override
    public int reset() {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            return mDtvPlayer.resetMotor(mTunerId);
        }
        return -1;
    }

    @Override
    public int stopMove() {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            return mDtvPlayer.stopMoveMotor(mTunerId);
        }
        return -1;
    }

    /**
     * Only slots 1 to 63 can be stored; slot 0 and slot 64 both return -1.
     */
    @Override
    public int storePos(int diseqc12SatASTRAId) {
        if ((INVALIDATE_TUNER_ID != mTunerId)
                && (diseqc12SatASTRAId >= POSITION_INDEX_MIN)
                && (diseqc12SatASTRAId <= POSITION_INDEX_MAX)) {
            return mDtvPlayer.storeMotorPosition(mTunerId, diseqc12SatASTRAId);
        } else {
            return -1;
        }
    }

    @Override
    public int setLimit(Motor.EnLimitType limitType) {
        if ((null != limitType) && (INVALIDATE_TUNER_ID != mTunerId)) {
            return mDtvPlayer.setLimitPosition(mTunerId, limitType.ordinal());
        } else {
            return -1;
        }
    }

    @Override
    public int gotoZero() {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            // Goes to position 0 through the same player call that gotoPos uses.
            return mDtvPlayer.gotoMotorPosition(mTunerId, 0);
        }
        return -1;
    }

    @Override
    public int setAutoRolationSwitch(boolean enAble) {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            return mDtvPlayer.setMotorAutoRotationSwitch(mTunerId, enAble);
        }
        return -1;
    }

}
