/*
 * Stand-in for the device-hosted vendor TV SDK (Selnelor TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.selnelor.android.tvapi;

import com.selnelor.android.tvapi.listener.OnChannelScanListener;
import com.selnelor.android.tvapi.vo.ChannelScanInfo;
import com.selnelor.android.tvapi.vo.TvProgram;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The ATV tuner and its program list. A scan finds only the programs handed to putOnAir(); it
 * reports them synchronously to the scan listeners registered with HitvManager. Program numbers
 * are 1-based positions in the stored list. Frequencies are in kHz.
 */
public class AtvChannel {
    private static final int MIN_FREQ = 44250;
    private static final int MAX_FREQ = 863250;
    // HitvManager listener types of the scan events
    private static final int SCAN_START = 131074;
    private static final int SCAN_PROGRESS = 131075;
    private static final int SCAN_LOCK = 131076;
    private static final int SCAN_FINISH = 131077;

    private final ArrayList<TvProgram> mOnAir = new ArrayList<>();
    private final ArrayList<TvProgram> mProgs = new ArrayList<>();
    private int mCurProg;
    private int mPrevProg;
    private long mCurFreq = MIN_FREQ;
    private boolean mAft;
    private boolean mChangeMode;
    private int mAudioSystem;
    private int mColorSystem;
    private int mMtsMode;

    AtvChannel() {
    }

    /** Test hook: makes a program receivable, so that a later scan over its frequency finds it. */
    public void putOnAir(TvProgram program) {
        mOnAir.add(program);
    }

    public int autoScan() {
        return autoScan(MIN_FREQ, MAX_FREQ);
    }

    /** Replaces the program list with the programs on the air between the two frequencies. */
    public int autoScan(long startFreq, long endFreq) {
        mProgs.clear();
        mCurProg = 0;
        mPrevProg = 0;
        return scan(startFreq, endFreq, true, false);
    }

    public int manualScan(boolean bForward) {
        return bForward ? scan(mCurFreq + 1, MAX_FREQ, true, true) : scan(MIN_FREQ, mCurFreq - 1, false, true);
    }

    public int manualScan(long startFreq, long endFreq, boolean bForward) {
        return scan(startFreq, endFreq, bForward, true);
    }

    /** Scans [from, to]; a manual scan stops at the first program found and adds it if new. */
    private int scan(long from, long to, boolean forward, boolean firstOnly) {
        ArrayList<TvProgram> found = new ArrayList<>();
        for (TvProgram p : mOnAir) {
            if (p.getlFreq() >= from && p.getlFreq() <= to) {
                found.add(p);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.getlFreq(), b.getlFreq()));
        if (!forward) {
            Collections.reverse(found);
        }
        HitvManager hitv = HitvManager.getInstance();
        for (OnChannelScanListener l : hitv.scanListeners(SCAN_START)) {
            l.onChannelScanStart();
        }
        for (TvProgram p : found) {
            mCurFreq = p.getlFreq();
            for (OnChannelScanListener l : hitv.scanListeners(SCAN_PROGRESS)) {
                l.onChannelScanProgress(new ChannelScanInfo((int) p.getlFreq()));
            }
            if (!mProgs.contains(p)) {
                mProgs.add(p);
            }
            for (OnChannelScanListener l : hitv.scanListeners(SCAN_LOCK)) {
                l.onChannelScanLock(p);
            }
            if (firstOnly) {
                break;
            }
        }
        for (OnChannelScanListener l : hitv.scanListeners(SCAN_FINISH)) {
            l.onChannelScanFinish();
        }
        return 0;
    }

    public int fineTune(long freq) {
        mCurFreq = freq;
        return 0;
    }

    // Scans run to the end inside the call, so there is nothing left to pause, resume or end.
    public int pauseScan() {
        return 0;
    }

    public int resumeScan() {
        return 0;
    }

    public int endManualScan() {
        return 0;
    }

    public int exitScan() {
        return 0;
    }

    public int clearAll() {
        mProgs.clear();
        mCurProg = 0;
        mPrevProg = 0;
        return 0;
    }

    private boolean valid(int n) {
        return n >= 1 && n <= mProgs.size();
    }

    public int delete(int n) {
        if (!valid(n)) {
            return -1;
        }
        mProgs.remove(n - 1);
        if (mCurProg > mProgs.size()) {
            mCurProg = mProgs.size();
        }
        return 0;
    }

    public int favorite(int n, boolean flag) {
        if (!valid(n)) {
            return -1;
        }
        mProgs.get(n - 1).getStChannelAttr().setbFavorite(flag);
        return 0;
    }

    public int enableLock(int n, boolean flag) {
        if (!valid(n)) {
            return -1;
        }
        mProgs.get(n - 1).getStChannelAttr().setbLock(flag);
        return 0;
    }

    public int rename(int n, String name) {
        if (!valid(n)) {
            return -1;
        }
        mProgs.get(n - 1).setStrName(name);
        return 0;
    }

    public int skip(int n, boolean flag) {
        if (!valid(n)) {
            return -1;
        }
        mProgs.get(n - 1).getStChannelAttr().setbSkip(flag);
        return 0;
    }

    public int swap(int n1, int n2) {
        if (!valid(n1) || !valid(n2)) {
            return -1;
        }
        Collections.swap(mProgs, n1 - 1, n2 - 1);
        return 0;
    }

    public int progUp() {
        return mProgs.isEmpty() ? -1 : selectProg(mCurProg % mProgs.size() + 1);
    }

    public int progDown() {
        return mProgs.isEmpty() ? -1 : selectProg(mCurProg <= 1 ? mProgs.size() : mCurProg - 1);
    }

    public int progReturn() {
        return selectProg(mPrevProg);
    }

    public int selectProg() {
        return selectProg(mCurProg);
    }

    public int selectProg(int n) {
        if (!valid(n)) {
            return -1;
        }
        if (n != mCurProg) {
            mPrevProg = mCurProg;
            mCurProg = n;
        }
        mCurFreq = mProgs.get(n - 1).getlFreq();
        return 0;
    }

    public int getAvailProgCount() {
        return mProgs.size();
    }

    /** 0 for VHF-L, 1 for VHF-H, 2 for UHF. */
    public int getCurBand(long freq) {
        return freq < 174000 ? 0 : freq < 470000 ? 1 : 2;
    }

    public int getCurProgNumber() {
        return mCurProg;
    }

    public int getCurrentFrequency() {
        return (int) mCurFreq;
    }

    public int getMaxTuneFreq() {
        return MAX_FREQ;
    }

    public int getMinTuneFreq() {
        return MIN_FREQ;
    }

    public TvProgram getProgInfo(int n) {
        return valid(n) ? mProgs.get(n - 1) : null;
    }

    public ArrayList<TvProgram> getProgList() {
        return new ArrayList<>(mProgs);
    }

    public int enableAFT(boolean enable) {
        mAft = enable;
        return 0;
    }

    public boolean isAFTEnable() {
        return mAft;
    }

    public int enableChangeMode(boolean enable) {
        mChangeMode = enable;
        return 0;
    }

    public boolean isChangeModeEnable() {
        return mChangeMode;
    }

    public int setAudioSystem(int audioSystem) {
        mAudioSystem = audioSystem;
        return 0;
    }

    public int getAudioSystem() {
        return mAudioSystem;
    }

    public int setColorSystem(int colorSystem) {
        mColorSystem = colorSystem;
        return 0;
    }

    public int getColorSystem() {
        return mColorSystem;
    }

    public int setVolOffset(int n, int offset) {
        if (!valid(n)) {
            return -1;
        }
        mProgs.get(n - 1).getStChannelAttr().setiVolComp(offset);
        return 0;
    }

    public int getVolOffset(int n) {
        return valid(n) ? mProgs.get(n - 1).getStChannelAttr().getiVolComp() : 0;
    }

    public int setMtsMode(int mtsMode) {
        mMtsMode = mtsMode;
        return 0;
    }
}
