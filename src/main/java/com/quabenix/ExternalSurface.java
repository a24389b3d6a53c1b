/*
 * Implements ExternalActions and SurfaceHolder.Callback with bodies that take no action. Every
 * method either does nothing or returns a fixed value: null for the input info and 0 for the
 * current channel. No method reads or writes the surface and rect fields.
 */
package com.quabenix;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalSurface implements ExternalActions, SurfaceHolder.Callback {

    private Rect mRect;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    private SurfaceView mServiceView;
    private SurfaceHolder mSurfaceHolder;

    @Override
    public void prepare() {

    }

    @Override
    public void start() {

    }

    @Override
    public void destroy(boolean pure) {

    }

    @Override
    public void setInstruction(String instruction) {

    }

    @Override
    public void setSource(JSONObject mData, ExternalEvents eEvents) {

    }

    @Override
    public void setInitial(Rect rect, Context context, ViewGroup viewGroup) {

    }

    @Override
    public JSONArray getInputInfo() {
        // Always returns null, so callers must handle a missing array.
        return null;
    }

    @Override
    public int getCurrentChannel() {
        // Always reports channel 0, whatever source has been set.
        return 0;
    }

    /**
     * Returns without calling the callback.
     */
    @Override
    public void scanChannels(OnScanningExit callback) {

    }

    @Override
    public void setSourceData(TV_SOURCE type, int num) {

    }
}
