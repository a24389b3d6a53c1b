/*
 * Declares the operations an external video input must provide: placement and data setup, the
 * prepare, start and destroy lifecycle, input and channel queries, and channel scanning. Two
 * nested callback interfaces report source changes and the end of a scan.
 */
package com.quabenix;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ExternalActions {
    /**
     * Together with a number, these values are passed to setSourceData to pick the input.
     */
    enum TV_SOURCE {
        NONE, TV, HDMI1, HDMI2, HDMI3, HDMI4, CAMERA, EXTERNAL
    };

    void prepare();
    void start();
    void destroy(boolean pure);

    void setInstruction(final String instruction);
    void setSource(JSONObject mData, ExternalEvents eEvents);
    void setInitial(Rect rect, Context context, ViewGroup viewGroup);

    JSONArray getInputInfo();

    int getCurrentChannel();
    void scanChannels(final OnScanningExit callback);

    public void setSourceData(TV_SOURCE type, int num);

    public interface ExternalEvents {
        void onChange(ExternalActions source, int src_id, JSONObject param);
    }

    interface OnScanningExit {
        void run(boolean success);
    }
}
