package com.selnelor.dtv.network;

import com.selnelor.dtv.hardware.Tuner;

/**
 * Scan operations of a {@link Network}. The int results are codes whose meaning this interface
 * does not define.
 */
public interface IScan {
    int startScan(ScanType type);

    int stopScan(boolean bSync);

    int pauseScan();

    int resumeScan();

    int saveScanResult();

    int recoveryScanResult();

    ScanStatus getScanStatues();

    Tuner getTuner();
}
