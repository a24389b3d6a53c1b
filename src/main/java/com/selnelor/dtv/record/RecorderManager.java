package com.selnelor.dtv.record;

import java.util.List;

/**
 * Creates, lists and destroys {@link Recorder}s.
 */
public abstract class RecorderManager {
    public RecorderManager() {
    }

    public abstract Recorder createRecorder();

    public abstract List<Recorder> getAllRecorders();

    public abstract int destroyRecorder(Recorder recorder);
}
