/*
 * Stand-in for the device-hosted vendor TV SDK (MStar-style TV API). The device ships the real class;
 * this one only keeps the state it is handed and makes no picture.
 */
package com.telteren.android.tvapi.common;

import com.telteren.android.tvapi.common.vo.EnumScalerWindow;
import com.telteren.android.tvapi.common.vo.PanelProperty;
import com.telteren.android.tvapi.common.vo.VideoWindowType;

/** Keeps the selected scaler window and display window; it scales nothing. */
public class PictureManager {
    private static final int PANEL_WIDTH = 1920;
    private static final int PANEL_HEIGHT = 1080;

    private EnumScalerWindow mWindow;
    private VideoWindowType mDisplayWindow;

    PictureManager() {
    }

    /** A full-HD panel. */
    public PanelProperty getPanelWidthHeight() {
        PanelProperty panel = new PanelProperty();
        panel.width = PANEL_WIDTH;
        panel.height = PANEL_HEIGHT;
        return panel;
    }

    public void selectWindow(EnumScalerWindow window) {
        mWindow = window;
    }

    public void setDisplayWindow(VideoWindowType window) {
        mDisplayWindow = window;
    }

    public void scaleWindow() {
    }
}
