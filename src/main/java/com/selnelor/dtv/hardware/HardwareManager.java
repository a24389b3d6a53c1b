package com.selnelor.dtv.hardware;

import java.util.List;

/**
 * Access to the tuners and the dish motor.
 */
public abstract class HardwareManager {
    public HardwareManager() {
    }

    public abstract int getTunerNum();

    public abstract List<Tuner> getAllTuners();

    public abstract Tuner getTunerByID(int id);

    public abstract List<Tuner> getTunersByStatus(EnTunerStatus status);

    public abstract Motor getMotor(Motor.EnMotorType type);
}
