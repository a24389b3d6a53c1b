/*
 * Drives a USALS motor through the player for one tuner and keeps the site latitude and longitude,
 * read from DTVConfig under two fixed keys. Each getter reloads its field from DTVConfig, passing
 * the cached value as the default. Each setter sends both coordinates together through
 * setLocalCoordinate and takes the other coordinate from its getter. Neither setter writes to
 * DTVConfig. Every method that talks to the player, except the two setters, first checks that the
 * tuner id is not -1.
 */
package com.mimeren.dtv.hardware;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.config.DTVConfig;
import com.selnelor.dtv.hardware.Motor;
import com.selnelor.dtv.hardware.MotorUSALS;

public class LocalMotorUSALS extends MotorUSALS {
    private static final String TAG = "LocalMotorUSALS";
    private static final int INVALIDATE_TUNER_ID = -1;
    private static final int MAX_LATITUDE = 1800;
    private static final int MIN_LATITUDE = 0;
    private static final String LOCAL_LATITUDE_TAG = "u32LocalLatitude";
    private static final int MAX_LONGITUDE = 3600;
    private static final int MIN_LONGITUDE = 0;
    private static final String LOCAL_LONGITUDE_TAG = "u32LocalLongitude";
    private HiDtvMediaPlayer mDtvPlayer = null;
    private DTVConfig mDTVConfig = null;
    private int mTunerId = INVALIDATE_TUNER_ID;
    private int mLocalLatitude = 0;
    private int mLocalLongitude = 0;

    /**
     * The coordinates given here only seed the defaults that the getters pass to DTVConfig.
     */
    LocalMotorUSALS(HiDtvMediaPlayer dtvPlayer, DTVConfig dtvConfig, int tunerId, int localLatitude, int localLongitude) {
        mDtvPlayer = dtvPlayer;
        mDTVConfig = dtvConfig;
        mTunerId = tunerId;
        mLocalLatitude = localLatitude;
        mLocalLongitude = localLongitude;
    }

    @Override
    public int getLocalLatitude() {
        // Whatever DTVConfig returns replaces the cache, so a latitude stored by setLocalLatitude
        // can be overwritten on the next read.
        mLocalLatitude = mDTVConfig.getInt(LOCAL_LATITUDE_TAG, mLocalLatitude);
        return mLocalLatitude;
    }

    @Override
    public int getLocalLongitude() {
        mLocalLongitude = mDTVConfig.getInt(LOCAL_LONGITUDE_TAG, mLocalLongitude);
        return mLocalLongitude;
    }

    @Override
    public int setLocalLatitude(int localLatitude) {
        // 0 to 1799 is accepted and 1800 returns -1. The cache is updated before the player call
        // and stays updated whatever the player returns.
        if ((MAX_LATITUDE > localLatitude) && (localLatitude >= MIN_LATITUDE)) {
            mLocalLatitude = localLatitude;
            // getLocalLongitude reloads the longitude from DTVConfig before it is sent.
            return mDtvPlayer.setLocalCoordinate(mTunerId, getLocalLongitude(),
                    mLocalLatitude);
        } else {
            return -1;
        }
    }

    @Override
    public int setLocalLongitude(int localLongitude) {
        if ((MAX_LONGITUDE > localLongitude) && (localLongitude >= MIN_LONGITUDE)) {
            // getLocalLatitude reloads the latitude from DTVConfig before it is sent. The new
            // longitude is cached only if the player returns 0.
            int ret = mDtvPlayer.setLocalCoordinate(mTunerId, localLongitude, getLocalLatitude());
            if (ret == 0) {
                mLocalLongitude = localLongitude;
            }
            return ret;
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
    public int move(Motor.EnMotorMoveType direction, boolean enableLimit) {
        if ((null != direction) && (INVALIDATE_TUNER_ID != mTunerId)) {
            return mDtvPlayer.moveMotor(mTunerId, direction, enableLimit);
        } else {
            return -1;
        }
    }

    @Override
    public int stopMove() {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            return mDtvPlayer.stopMoveMotor(mTunerId);
        }
        return -1;
    }

    @Override
    public int calcAngle(int longitude) {
        // Longitude must lie between 0 and 3599. The angle is computed by the player, not here.
        if ((INVALIDATE_TUNER_ID != mTunerId) && 
                (longitude < MAX_LONGITUDE) &&
                (longitude >= MIN_LONGITUDE)) {
            return mDtvPlayer.calcSatelliteAngle(mTunerId, longitude);
        } else {
            return -1;
        }
    }

    @Override
    public int gotoAngle(int angle) {
        // Only positive angles are sent, so 0 and negative values return -1.
        if ((INVALIDATE_TUNER_ID != mTunerId) && (angle > 0)) {
            return mDtvPlayer.gotoUSALSAngle(mTunerId, angle);
        } else {
            return -1;
        }
    }

    @Override
    public int setAutoRolationSwitch(boolean enAble) {
        if (INVALIDATE_TUNER_ID != mTunerId) {
            return mDtvPlayer.setMotorAutoRotationSwitch(mTunerId, enAble);
        }
        return -1;
    }

}
