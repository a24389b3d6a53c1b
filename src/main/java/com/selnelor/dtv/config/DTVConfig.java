package com.selnelor.dtv.config;

/**
 * Key/value configuration of the DTV stack. The int results of the setters are codes whose
 * meaning this class does not define.
 */
public abstract class DTVConfig {
    public DTVConfig() {
    }

    public abstract int setInt(String key, int value);

    public abstract int getInt(String key, int defaultValue);

    public abstract int setString(String key, String value);

    public abstract String getString(String key, String defaultValue);

    public abstract int restoreDefaultConfig();

    public abstract int getConfigFileInt(String section, String key, int defaultValue);

    public abstract int switchTunerSignal(int mode, int tuner);
}
