/*
 * Shows a TV tuner or HDMI input inside a rectangle of an app's view layer by driving the platform
 * TV managers. setInitial stores the rectangle, context and parent view, and prepare reads all
 * three: it adds a transparent SurfaceView and converts the rectangle from display pixels into
 * panel coordinates held in videoWindowType. start hands the surface holder to the player manager,
 * and setSourceData switches the input and applies that window through scaleTVInput. destroy
 * switches to a storage input on the UI thread and removes the views, and it also runs when the
 * surface is destroyed. The flags mIsPrepared and mIsStarted keep prepare and start from repeating
 * their work until destroy clears them.
 */
package com.galnetro;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quabenix.ExternalActions;
import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tvapi.common.ChannelManager;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumProgramCountType;
import com.telteren.android.tvapi.common.vo.EnumScalerWindow;
import com.telteren.android.tvapi.common.vo.PanelProperty;
import com.telteren.android.tvapi.common.vo.ProgramInfo;
import com.telteren.android.tvapi.common.vo.TvOsType;
import com.telteren.android.tvapi.common.vo.VideoWindowType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MstarWrapper implements ExternalActions, SurfaceHolder.Callback {
    private TvCommonManager commonService;
    /**
     * Null means the video keeps its default full-screen window; otherwise it holds the rectangle
     * in panel coordinates, computed once in prepare.
     */
    private VideoWindowType videoWindowType;
    private boolean mIsStarted = false;
    private boolean mIsPrepared = false;
    private SurfaceHolder mSurfaceHolder;
    private Rect mRect;
    private Context mContextApp;
    private ViewGroup mViewLayer;

    /**
     * Static, so the input can be switched without an instance; only the DTV and STORAGE sources
     * are reachable this way.
     */
    public static void setTVInput(boolean isTV) {
        if (isTV)
            changeInputSource(TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV);
        else
            changeInputSource(TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE);
    }

    /**
     * setInputSource is called only when a manager exists, the current source is known and it
     * differs from the requested one. A null current source therefore leaves the input unchanged.
     */
    private static void changeInputSource(TvOsType.EnumInputSource enSource) {
        TvCommonManager tvCommonManager = TvCommonManager.getInstance();
        if (tvCommonManager != null) {
            TvOsType.EnumInputSource enCurSource = tvCommonManager.getCurrentInputSource();
            if (enCurSource != null) {
                if (enCurSource.equals(enSource)) return;
                tvCommonManager.setInputSource(enSource);
            }
        }
    }

    @Override
    public void setSourceData(ExternalActions.TV_SOURCE source, int channelIndex) {
        if (commonService == null)
            return;

        TvOsType.EnumInputSource inputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV;
        switch (source) {
            case HDMI1:
                inputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI;
                break;
            case HDMI2:
                inputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI2;
                break;
            case HDMI3:
                inputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI3;
                break;
            case HDMI4:
                inputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI4;
                break;
            case TV:
                inputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV;
                // For TV the input is switched here, before the program is selected, and then set
                // again after the switch.
                commonService.setInputSource(TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV);
                ChannelManager channelManager = TvManager.getInstance().getChannelManager();
                try {
                    int currentChannel = channelManager.getCurrChannelNumber();
                    // Example: channelIndex -1 with current channel 5 reselects 5, while
                    // channelIndex 3 selects program 3.
                    channelManager.selectProgram(channelIndex == -1? currentChannel : channelIndex,
                            (short)1, (short)0);
                } catch (TvCommonException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Failures in switching or scaling are only printed, so the caller gets no sign that the
        // input did not change.
        try {
            commonService.setInputSource(inputSource);

            scaleTVInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentChannel() {
        // Stays 0 when the channel manager throws.
        int currentChannelIndex = 0;
        try {
            ChannelManager channelManager = TvManager.getInstance().getChannelManager();
            currentChannelIndex = channelManager.getCurrChannelNumber();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return currentChannelIndex;
    }

    @Override
    public void setSource(JSONObject source, ExternalEvents eventCallback) {

    }

    @Override
    public JSONArray getInputInfo() {
        JSONArray inputs = new JSONArray();

        try {
            JSONObject inputObject = new JSONObject();
            inputObject.put("type", "TV");
            JSONArray channels = new JSONArray();
            JSONObject channel;
            ChannelManager channelManager = TvManager.getInstance().getChannelManager();
            try {
                inputObject.put("current_index", channelManager.getCurrChannelNumber());
                int progrCount = channelManager.getProgramCount(EnumProgramCountType.E_COUNT_DTV);
                ProgramInfo info;
                // Programs are addressed from 1 to the DTV count inclusive, so a count of 3 lists
                // indices 1, 2 and 3, and a count of 0 gives an empty list.
                for (int i = 1; i <= progrCount; i++) {
                    channel = new JSONObject();
                    info = channelManager.getProgramInfo(i);
                    channel.put("index", i);
                    channel.put("num", info.number);
                    channel.put("id", info.progId);
                    channel.put("name", channelManager.getProgramName(i, (short) 1, (short)0));
                    channel.put("type", "TV");
                    channels.put(channel);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
            inputObject.put("channels", channels);
            inputs.put(inputObject);

            inputObject = new JSONObject();
            inputObject.put("type", "HDMI1");
            inputs.put(inputObject);

            inputObject = new JSONObject();
            inputObject.put("type", "HDMI2");
            inputs.put(inputObject);

            inputObject = new JSONObject();
            inputObject.put("type", "HDMI3");
            inputs.put(inputObject);

            inputObject = new JSONObject();
            inputObject.put("type", "HDMI4");
            inputs.put(inputObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return inputs;
    }

    @Override
    public void setInitial(Rect surfaceRect, Context ctx, ViewGroup viewLayer) {
        // None of the three values is used until prepare runs, which needs all of them.
        mRect = surfaceRect;
        mContextApp = ctx;
        mViewLayer = viewLayer;
    }

    @Override
    public void scanChannels(OnScanningExit exitEvent) {

    }

    @Override
    public void setInstruction(String instruction) {

    }

    @Override
    public void prepare() {
        mIsPrepared = true;
        SurfaceView surfaceView = new SurfaceView(mContextApp);
        mViewLayer.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // setSecure is only available from API level 17.
        if (Build.VERSION.SDK_INT >= 17){
            surfaceView.setSecure(false);
        }

        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // A transparent surface lets the video plane behind the UI show through.
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        try {
            commonService = TvCommonManager.getInstance();
            // Width and height of the requested rectangle in display pixels.
            int width = mRect.right - mRect.left;
            int height = mRect.bottom - mRect.top;

            // Used as the display size when no window manager is available or the API level is
            // below 17.
            int displayWidth = 1920;
            int displayHeight = 1080;
            WindowManager wm = (WindowManager) mContextApp.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && Build.VERSION.SDK_INT >= 17) {
                Display display = wm.getDefaultDisplay();

                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            }

            // a rectangle covering the whole display needs no scaled video window
            if (width > displayWidth - 3 && width < displayWidth + 3
                    && height > displayHeight - 3 && height < displayHeight + 3){
                videoWindowType = null;
            } else {
                // Holds the panel's native width and height, which can differ from the display
                // size the rectangle is given in.
                PanelProperty panelWidth = TvManager.getInstance().getPictureManager().getPanelWidthHeight();

                // Example: a 3840x2160 panel on a 1920x1080 display gives factors of 2.0, so left
                // 100, top 50, right 740, bottom 410 becomes x 200, y 100, width 1280, height 720.
                float widthMultiplicator = (float)panelWidth.width / (float)displayWidth;
                float heightMultiplicator = (float) panelWidth.height / (float)displayHeight;

                videoWindowType = new VideoWindowType();
                videoWindowType.x = Math.round(mRect.left * widthMultiplicator);
                videoWindowType.y = Math.round(mRect.top * heightMultiplicator);
                videoWindowType.width = Math.round((mRect.right - mRect.left) * widthMultiplicator);
                videoWindowType.height = Math.round((mRect.bottom - mRect.top) * heightMultiplicator);
            }
        } catch (Exception e) {
            // Any failure leaves commonService null, which turns setSourceData into a no-op, and
            // drops the scaled window.
            commonService = null;
            videoWindowType = null;
        }
    }

    @Override
    public void start() {
        // start can be called without prepare, which is then run first.
        if (!mIsPrepared)
            prepare();

        if (!mIsStarted) {
            try {
                // The display is attached only when the surface is already valid. mIsStarted
                // becomes true either way, so later calls do not retry until destroy resets it.
                if (TvManager.getInstance() != null
                        && mSurfaceHolder.getSurface().isValid()) {
                    TvManager.getInstance().getPlayerManager()
                            .setDisplay(mSurfaceHolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsStarted = true;
    }

    @Override
    public void destroy(final boolean parentDestroyed) {
        // The input switch runs only after start. mContextApp must be an Activity because the
        // switch is posted to its UI thread.
        if (mIsStarted) {
            try {
                if (TvManager.getInstance() != null) {
                    ((Activity)mContextApp).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // True selects STORAGE, false selects STORAGE2.
                                if (parentDestroyed) {
                                    TvCommonManager.getInstance().setInputSource(TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE);
                                } else {
                                    TvCommonManager.getInstance().setInputSource(TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared at once, before the posted switch has run.
            mIsStarted = false;
        }
        if (mIsPrepared) {
            // Removes every child of the layer, not only the surface view added by prepare.
            mViewLayer.removeAllViews();
        }
        mIsPrepared = false;
    }

    /**
     * Selects the main window, applies videoWindowType when prepare computed one, and then scales;
     * with a full-screen rectangle only the select and scale steps run.
     */
    private void scaleTVInput(){
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);

                if (videoWindowType != null)
                    TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);

                TvManager.getInstance().getPictureManager().scaleWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface tears down as if the parent were gone, so the input goes to STORAGE.
        destroy(true);
    }

}
