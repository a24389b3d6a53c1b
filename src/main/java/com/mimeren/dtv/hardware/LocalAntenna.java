/*
 * Holds one satellite antenna's switch, DiSEqC, LNB and motor settings and passes changes to a
 * HiDtvMediaPlayer. Most setters send the new value to the player first and cache it only when the
 * player returns 0. A value equal to the cached one returns 0 without a player call.
 * setDiSEqCType, setPolarity, setMotorPositionID and setData only change cached fields. save
 * pushes the whole object with editAntenna and then saves the satellite table. recover restores
 * that table and hands this object to getAntennaData. The tuner id is assigned only at its
 * declaration, so every tuner-keyed call uses 0.
 */
package com.mimeren.dtv.hardware;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.channel.EnTableType;
import com.selnelor.dtv.hardware.Antenna;
import com.selnelor.dtv.hardware.LNBData;
import com.selnelor.dtv.hardware.Motor;
import com.selnelor.dtv.hardware.Tuner;

/**
 * Each setter returns -1 for null input, 0 when nothing needs sending, and otherwise the player's
 * code. Enum values reach the player as their ordinal, so reordering an enum's constants changes
 * what the player receives.
 */
public class LocalAntenna extends Antenna {
    private static final String TAG = "LocalAntenna";

    /**
     * Stays null until setData or a successful setLNBData, so getLNBData can return null.
     */
    private LNBData mLnbData;
    private HiDtvMediaPlayer mDtvPlayer = null;
    private EnSwitchType m22kSwitch = EnSwitchType.OFF;
    private EnToneBurstSwitchType mToneBurstSwtich = EnToneBurstSwitchType.AUTO;
    private EnSwitchType m12VSwtich = EnSwitchType.OFF;
    private EnDiSEqCType mDiSEqCType = EnDiSEqCType.NONE;
    private EnDiSEqC10Port mDiSEqC10Port = EnDiSEqC10Port.NONE;
    private EnFilterPolarity mPolarity = EnFilterPolarity.AUTO;
    private EnDiSEqC11Port mDisEqC11Port = EnDiSEqC11Port.NONE;
    private EnLNBPowerSwitch mLnbPowerSwitch = EnLNBPowerSwitch.OFF;
    private Motor.EnMotorType mMotorType = Motor.EnMotorType.NONE;
    /**
     * -1 means no position has been set yet. setMotorPositionID only stores values from 1 to 63,
     * but setData stores whatever it is given.
     */
    private int mPositionIndex = -1;
    // default tuner id is 0
    private int mTunerId = 0;
    /**
     * Comes from the constructor's deviceId. It keys the LNB parameter, LNB power and motor type
     * calls, while the switch and port calls are keyed by tuner id alone.
     */
    private int mSatelliteID;
    /**
     * Both position methods accept 1 to 63 inclusive, so 0 and 64 are rejected.
     */
    private static final int MAX_POSITION_VALUE = 63;
    private static final int MIN_POSITION_VALUE = 1;
    private static final int DATA_ID_INVALIDATE = -1;

    private LocalTuner mLocalTuner = null;

    /**
     * Only the player and satellite id are set here. Every other field keeps its OFF, AUTO, NONE
     * or -1 default until setData or a setter changes it.
     */
    public LocalAntenna(HiDtvMediaPlayer dtvPlayer, int deviceId) {
        mDtvPlayer = dtvPlayer;
        mSatelliteID = deviceId;
        Log.i(TAG, "=== mSatelliteID=" + mSatelliteID);
    }
    
    /**
     * Overwrites all eleven cached settings at once, without null or range checks and without
     * contacting the player.
     */
    public void setData(EnSwitchType en22kSwitch,
            EnToneBurstSwitchType enToneBurstSwtich, EnSwitchType en12VSwtich,
            EnLNBPowerSwitch enLnbPowerSwitch, LNBData lnbData,
            EnDiSEqCType enDiSEqCType, EnDiSEqC10Port enDiSEqC10Port,
            EnFilterPolarity enPolarity, EnDiSEqC11Port enDisEqC11Port,
            Motor.EnMotorType enMotorType, int positionIndex){
        Log.i(TAG, "=== setData=" + mSatelliteID);

        m22kSwitch = en22kSwitch;
        mToneBurstSwtich = enToneBurstSwtich;
        m12VSwtich = en12VSwtich;
        mLnbPowerSwitch = enLnbPowerSwitch;
        mLnbData = lnbData;
        mDiSEqCType = enDiSEqCType;
        mDiSEqC10Port = enDiSEqC10Port;
        mPolarity = enPolarity;
        mDisEqC11Port = enDisEqC11Port;
        mMotorType = enMotorType;
        mPositionIndex = positionIndex;
    }

    /**
     * Changes only the cached index and never contacts the player. For example, id 5 stores 5 and
     * returns 0, while id 64 keeps the old index and returns -1.
     */
    @Override
    public int setMotorPositionID(int id) {
        // we get error value
        if ((id < MIN_POSITION_VALUE) || (id > MAX_POSITION_VALUE)) {
            Log.e(TAG, "error : the position is not correct value(0--" + MAX_POSITION_VALUE + ") so not set,position=" + id);
            return DATA_ID_INVALIDATE;
        } else {
            // set new position
            mPositionIndex = id;
            // success here
            return 0;
        }
    }

    /**
     * Always sends the goto to the player, as the cached position is only a stored value. This method does not change
     * mPositionIndex; only setMotorPositionID does.
     */
    @Override
    public int gotoMotorPositionID(int id) {
        // we get error value
        if ((id < MIN_POSITION_VALUE) || (id > MAX_POSITION_VALUE)) {
            Log.e(TAG, "error : the position is not correct value(0--" + MAX_POSITION_VALUE + ") so not set,position=" + id);
            return DATA_ID_INVALIDATE;
        } else {
            // native operation
            return mDtvPlayer.gotoMotorPosition(mTunerId, id);
        }
    }

    /**
     * saveTable runs only after editAntenna returns 0. A non-zero code from either call is
     * returned unchanged, and if editAntenna fails the table is left unsaved.
     */
    @Override
    public int save() {
        int ret = mDtvPlayer.editAntenna(this);
        if (ret == 0) {
            ret = mDtvPlayer.saveTable(EnTableType.SATELLITE);
        }
        return ret;
    }

    /**
     * The result of restoreTable is not checked; only getAntennaData's code is returned.
     */
    @Override
    public int recover() {
        mDtvPlayer.restoreTable(EnTableType.SATELLITE);
        return mDtvPlayer.getAntennaData(this);
    }

    /**
     * Creates one LocalTuner on the first call and returns the same instance afterwards. Returns
     * null when either id is -1, for example when the antenna was built with deviceId -1.
     */
    public Tuner getTuner() {
        if ((DATA_ID_INVALIDATE != mTunerId)
                && (DATA_ID_INVALIDATE != mSatelliteID)) {
            if (null == mLocalTuner) {
                mLocalTuner = new LocalTuner(mDtvPlayer, mTunerId,
                        mSatelliteID);
            }
            return mLocalTuner;
        }
        return null;
    }

    public EnSwitchType get12VSwitch() {
        return m12VSwtich;
    }

    @Override
    public EnSwitchType get22KSwitch() {
        return m22kSwitch;
    }

    @Override
    public EnDiSEqC10Port getDiSEqC10Port() {
        return mDiSEqC10Port;
    }

    @Override
    public EnDiSEqC11Port getDiSEqC11Port() {
        return mDisEqC11Port;
    }

    @Override
    public EnDiSEqCType getDiSEqCType() {
        return mDiSEqCType;
    }

    @Override
    public LNBData getLNBData() {
        return mLnbData;
    }

    /**
     * Sends the LNB type and band as ordinals together with the low and high LO values. mLnbData
     * is replaced only on a 0 result, so a failed call keeps the earlier data; null input returns
     * -1 without a call.
     */
    @Override
    public int setLNBData(LNBData lnbData) {
        int ret = -1;
        if (null != lnbData) {
            ret = mDtvPlayer.setLNBParameter(mSatelliteID, mTunerId, lnbData
                    .getLNBTYPE().ordinal(),
                    lnbData.getLowLO(), lnbData.getHighLO(),
                    lnbData.getLNBBAND().ordinal());
            if (ret == 0) {
                mLnbData = lnbData;
            }
        }
        return ret;
    }

    @Override
    public EnLNBPowerSwitch getLNBPower() {
        return mLnbPowerSwitch;
    }

    @Override
    public int getMotorPositionID() {
        return mPositionIndex;
    }

    @Override
    public Motor.EnMotorType getMotorType() {
        return mMotorType;
    }

    @Override
    public int getSatelliteID() {
        return mSatelliteID;
    }

    @Override
    public EnToneBurstSwitchType getToneBurstSwtich() {
        return mToneBurstSwtich;
    }

    public int set12VSwitch(EnSwitchType enSwitchType) {
        int ret = -1;
        if (null != enSwitchType) {
            // Because the check is against the cache, a value already cached is never resent to
            // the player.
            if (m12VSwtich == enSwitchType) {
                ret = 0;
            } else {
                ret = mDtvPlayer.set12VSwitch(mTunerId, enSwitchType.ordinal());
                if (ret == 0) {
                    m12VSwtich = enSwitchType;
                }
            }
        }
        return ret;
    }

    @Override
    public int set22KSwitch(EnSwitchType enSwitchType) {
        int ret = -1;
        if (null != enSwitchType) {
            if (enSwitchType == m22kSwitch) {
                // no need to update
                ret = 0;
            } else {
                ret = mDtvPlayer.set22KSwitch(mTunerId, enSwitchType.ordinal());
                if (ret == 0) {
                    m22kSwitch = enSwitchType;
                }
            }
        }
        return ret;
    }

    @Override
    public int setDiSEqC10Port(EnDiSEqC10Port enDiSEqC10Port) {
        int ret = -1;
        if (null != enDiSEqC10Port) {
            if (enDiSEqC10Port == mDiSEqC10Port) {
                // no need to update
                ret = 0;
            } else {
                // The current 22k state and polarity are sent with the port.
                ret = mDtvPlayer.setDiSEqC10PortInfo(mTunerId, enDiSEqC10Port
                        .ordinal(), m22kSwitch.ordinal(),
                        mPolarity.ordinal());
                if (ret == 0) {
                    mDiSEqC10Port = enDiSEqC10Port;
                }
            }
        }
        return ret;
    }

    @Override
    public int setDiSEqC11Port(EnDiSEqC11Port enDiSEqC11Port) {
        int ret = -1;
        if (null != enDiSEqC11Port) {
            if (mDisEqC11Port == enDiSEqC11Port) {
                // no need to update
                ret = 0;
            } else {
                ret = mDtvPlayer.setDiSEqC11PortInfo(mTunerId, enDiSEqC11Port
                        .ordinal());
                if (ret == 0) {
                    mDisEqC11Port = enDiSEqC11Port;
                }
            }
        }
        return ret;
    }

    /**
     * Never contacts the player and returns 0 for any non-null type, whether or not it differs
     * from the cached one.
     */
    @Override
    public int setDiSEqCType(EnDiSEqCType enDiSEqCType) {
        int ret = -1;
        if (null != enDiSEqCType) {
            if (mDiSEqCType != enDiSEqCType) {
                mDiSEqCType = enDiSEqCType;
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Unlike the 12V, 22k and tone-burst switches, LNB power is sent keyed by both satellite id
     * and tuner id.
     */
    @Override
    public int setLNBPower(EnLNBPowerSwitch enLNBPowerSwitch) {
        int ret = -1;
        if (null != enLNBPowerSwitch) {
            if (enLNBPowerSwitch != mLnbPowerSwitch) {
                ret = mDtvPlayer.setLNBPower(mSatelliteID, mTunerId,
                        enLNBPowerSwitch.ordinal());
                if (ret == 0) {
                    mLnbPowerSwitch = enLNBPowerSwitch;
                }
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int setMotorType(Motor.EnMotorType enMotorTpe) {
        int ret = -1;
        if (null != enMotorTpe) {
            if (mMotorType == enMotorTpe) {
                // no need to update
                ret = 0;
            } else {
                // The motor type is sent keyed by satellite id only, not by tuner id.
                ret = mDtvPlayer.setMotorType(mSatelliteID, enMotorTpe
                        .ordinal());
                if (ret == 0) {
                    mMotorType = enMotorTpe;
                }
            }
        }
        return ret;
    }

    @Override
    public int setToneBurstSwtich(
            EnToneBurstSwitchType enToneBurstSwitchType) {
        int ret = -1;
        if (null != enToneBurstSwitchType) {
            if (mToneBurstSwtich == enToneBurstSwitchType) {
                // no need to update
                ret = 0;
            } else {
                ret = mDtvPlayer.setToneBurstSwitch(mTunerId,
                        enToneBurstSwitchType.ordinal());
                if (ret == 0) {
                    mToneBurstSwtich = enToneBurstSwitchType;
                }
            }
        }
        return ret;
    }

    @Override
    public EnFilterPolarity getPolarity() {
        return mPolarity;
    }

    /**
     * Only caches the polarity. It reaches the player the next time setDiSEqC10Port changes the
     * port.
     */
    @Override
    public int setPolarity(EnFilterPolarity enPolarity) {
        int ret = -1;
        if (null != enPolarity) {
            mPolarity = enPolarity;
            ret = 0;
        }
        return ret;
    }
}
