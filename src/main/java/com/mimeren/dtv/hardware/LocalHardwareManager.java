/*
 * Exposes one tuner with id 0 and builds motor objects for the USALS and DiSEqC 1.2 types, each
 * bound to tuner 0. Every call creates new LocalTuner or motor instances, so separate calls never
 * share an object.
 */
package com.mimeren.dtv.hardware;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.config.DTVConfig;
import com.selnelor.dtv.hardware.EnTunerStatus;
import com.selnelor.dtv.hardware.HardwareManager;
import com.selnelor.dtv.hardware.Motor;
import com.selnelor.dtv.hardware.Tuner;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardware manager.
 */
public class LocalHardwareManager extends HardwareManager {
    private static final String TAG = "LocalHardwareManager";
    private HiDtvMediaPlayer mDtvPlayer = null;
    private DTVConfig mDTVConfig = null;

    public LocalHardwareManager(HiDtvMediaPlayer dtvPlayer, DTVConfig dtvConfig) {
        mDtvPlayer = dtvPlayer;
        mDTVConfig = dtvConfig;
    }

    @Override
    public List<Tuner> getAllTuners() {
        List<Tuner> list = new ArrayList<Tuner>();
        // The list always holds exactly one new tuner, with id 0.
        list.add(new LocalTuner(mDtvPlayer, 0));
        return list;
    }

    @Override
    public Motor getMotor(Motor.EnMotorType motorType) {
        Motor motor = null;
        if (Motor.EnMotorType.USALS == motorType) {
            // FIXME: init the following three parameters.
            motor = new LocalMotorUSALS(mDtvPlayer, mDTVConfig, 0, 0, 0);
        } else if (Motor.EnMotorType.DISEQC12 == motorType) {
            motor = new LocalMotorDiSEqC12(mDtvPlayer, 0);
        }
        // Any other type, including NONE or null, returns null.
        return motor;
    }

    @Override
    public Tuner getTunerByID(int id) {
        // Only id 0 exists; any other id returns null.
        if (0 == id) {
            return new LocalTuner(mDtvPlayer, id);
        } else {
            return null;
        }
    }

    @Override
    public List<Tuner> getTunersByStatus(EnTunerStatus status) {
        List<Tuner> list = new ArrayList<Tuner>();
        // The status is read from a new tuner on each call, so the list holds either zero or one
        // tuner.
        Tuner tuner = new LocalTuner(mDtvPlayer, 0);
        if (tuner.getTunerStatus() == status) {
            list.add(tuner);
        }
        return list;
    }

    @Override
    public int getTunerNum() {
        return 1;
    }

}
