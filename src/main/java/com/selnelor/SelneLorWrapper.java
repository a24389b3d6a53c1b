/*
 * Wraps DTV and source-manager calls behind the ExternalActions interface so a host can show live
 * TV or an HDMI input inside a given view. setInitial must come first: it stores the context and
 * container and turns the target rectangle into a RectInfo window adjusted for screen rotation.
 * prepare, which start and getInputInfo also run lazily, adds a SurfaceView, obtains the DTV
 * managers, caches the first channel group and a player, then sets mIsPrepared. setSourceData
 * switches the hardware source and tunes a channel. destroy, also triggered when the surface goes
 * away, releases the player and falls back to source 13, while getInputInfo and getCurrentChannel
 * report channels from the cached group.
 */
package com.selnelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.quabenix.ExternalActions;
import com.selnelor.android.tvapi.vo.RectInfo;
import com.selnelor.dtv.DTV;
import com.selnelor.dtv.ExpressScanActivity;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.ChannelManager;
import com.selnelor.dtv.interfaces.SourceManagerInterface;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.play.PlayerManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelneLorWrapper implements ExternalActions, SurfaceHolder.Callback {

    public static final String TAG = "SelneLorWrapper";
    private DTV mDTV;
    private ChannelManager mChannelManager;
    private PlayerManager mPlayerManager;
    private NetworkManager mNetworkManager;
    /**
     * Static, so one listener is shared by every instance and each scanChannels call replaces the
     * previous one.
     */
    public static OnScanningExit mOnScanningExit;
    private Context mContextApp;
    private TV_SOURCE mChannelType = TV_SOURCE.NONE;
    /**
     * Starts at -1; setSourceData later stores the tuned channel's own number here, not the index
     * it was given.
     */
    private int mChannelNumber = -1;
    private Rect mRect;
    private SurfaceView mSurfaceView;
    private ViewGroup mViewLayer;

    private boolean mIsStarted = false;

    protected Player mPlayer = null;
    private SurfaceHolder mSurfaceHolder;
    private AudioManager mAudioManager;
    private List<Network> mCurListNetwork;
    /**
     * Source chosen by setSourceData and deselected by destroy; it stays 0 until setSourceData
     * runs.
     */
    private int mDestSourceIdx = 0;
    /**
     * Null until setInitial runs, and prepare and setSourceData skip setWindowRect while it is
     * null.
     */
    private RectInfo mRectInfo = null;
    /**
     * Fetched once in prepare and kept, so the indexes used by setSourceData, getInputInfo and
     * getCurrentChannel all refer to this one group.
     */
    private ChannelList mCurrentChannelList = null;
    private boolean mIsPrepared = false;

    /**
     * Needs prepare to have run, because mDTV, mPlayer and mChannelManager are used without null
     * checks; channelNumber is a position in mCurrentChannelList.
     */
    @Override
    public void setSourceData(TV_SOURCE channelType, int channelNumber) {
        mChannelType = channelType;
        mChannelNumber = channelNumber;
        int src = SourceManagerInterface.getCurSourceId();
        Channel channel;

        switch (mChannelType) {
            case TV:
                // TV path: leave the current source, select source 2, bring DTV up and resume the
                // player, then reapply the window before tuning.
                mDestSourceIdx = 2;
                SourceManagerInterface.deselectSource(src, true);
                SourceManagerInterface.selectSource(mDestSourceIdx, 0);
                mDTV.prepareDTV();
                mPlayer.resumeResource();
                if (mRectInfo != null) {
                    SourceManagerInterface.setWindowRect(mRectInfo, 0);
                }
                // Chooses the channel at the requested index if it is in range, otherwise the
                // default open channel, and otherwise the group's first entry. Example: with 10
                // channels, index 12 or -1 falls back to the default.
                channel = mChannelManager.getDefaultOpenChannel();
                if (mCurrentChannelList != null) {
                    if (mCurrentChannelList.getChannelCount() > channelNumber &&
                            channelNumber >= 0) {
                        channel = mCurrentChannelList.getChannelByIndex(channelNumber);
                    }
                    if (channel == null && mCurrentChannelList.getChannelCount() > 0) {
                        channel = mCurrentChannelList.getChannelByIndex(0);
                    }
                }
                if (channel != null) {
                    mChannelNumber = channel.getChannelNo();
                    mPlayer.changeChannel(channel);
                }
                break;
            case HDMI1:
            case HDMI2:
            case HDMI3:
            case HDMI4:
                // HDMI1 to HDMI4 all map to source 9; when source 2 is active, its player and DTV
                // are torn down and source 13 is selected before the switch.
                mDestSourceIdx = 9;
                if (src == 2) { //when dvb play, should stop it first
                    mPlayer.releaseResource(0);
                    mDTV.unPrepareDTV();
                    SourceManagerInterface.deselectSource(src, true);
                    SourceManagerInterface.selectSource(13, 0);
                }
                SourceManagerInterface.deselectSource(src, true);
                SourceManagerInterface.selectSource(mDestSourceIdx, 0);
                break;
            case NONE:
                // Only records 17 for a later destroy to deselect; no source is switched here.
                mDestSourceIdx = 17;
                break;
            default:
                break;
        } // switch
    }

    /**
     * The context is cast to Activity, so it must be one, and this must run before prepare so the
     * container and window exist.
     */
    @Override
    public void setInitial(Rect screenSize, Context mContextApp, ViewGroup mLayer) {

        this.mContextApp = mContextApp;

        this.mViewLayer = mLayer;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.mContextApp).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // get actual screen resolution:
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Defaults to 0 when the setting is absent.
        int welvabexAngle = Settings.System.getInt(((Activity) this.mContextApp).getContentResolver(), "welvabex_angle", 0);

        mRect = screenSize;
        mRectInfo = new RectInfo();
        int rectWidth = (int) mRect.width();
        int rectHeight = (int) mRect.height();
        // On a portrait display the rectangle's width and height are swapped before the window is
        // placed.
        if (screenWidth < screenHeight) {
            rectWidth = (int) mRect.height();
            rectHeight = (int) mRect.width();
        }
        // Angle 0 keeps left and top, 90 and 270 swap the axes and mirror one of them within 1920
        // by 1080, and any other value mirrors both. Example on a landscape display: left 100, top
        // 50, 400 by 300 at 90 gives x = 1920 - 400 - 50 = 1470 and y = 100.
        if (welvabexAngle == 0) {
            mRectInfo.setX(mRect.left);
            mRectInfo.setY(mRect.top);
        } else if (welvabexAngle == 90) {
            mRectInfo.setX(1920 - rectWidth - mRect.top);
            mRectInfo.setY(mRect.left);
        } else if (welvabexAngle == 270) {
            mRectInfo.setX(mRect.top);
            mRectInfo.setY(1080 - rectHeight - mRect.left);
        } else {
            mRectInfo.setX(1920 - rectWidth - mRect.left);
            mRectInfo.setY(1080 - rectHeight - mRect.top);
        }
        mRectInfo.setW(rectWidth);
        mRectInfo.setH(rectHeight);
    }

    @Override
    public void prepare() {

        mSurfaceView = new SurfaceView(mContextApp);
        // Added to the container from setInitial; destroy later removes every view from that
        // container.
        mViewLayer.addView(mSurfaceView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSurfaceView.setSecure(false);
        }
        mSurfaceHolder = mSurfaceView.getHolder();

        // register surface holder callback
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        mDTV = DTV.getInstance("dtv-live://plugin.libhidtv_multiroom_plugin.libhidtv_plugin.libhipvr_plugin");
        mPlayerManager = mDTV.getPlayerManager();
        mChannelManager = mDTV.getChannelManager();
        mNetworkManager = mDTV.getNetworkManager();


        // The group is fetched only when none is cached, so a prepare after destroy reuses the old
        // group.
        if (mCurrentChannelList == null) {
            List<ChannelList> curlistChannelLists = mChannelManager.getUseGroups();
            if (curlistChannelLists.size() > 0) {
                mCurrentChannelList = curlistChannelLists.get(0);
            }
        }


        // Reuses the first existing player and calls createPlayer only when there is none.
        if (mPlayerManager.getPlayers().size() > 0) {
            mPlayer = (Player) mPlayerManager.getPlayers().get(0);
        } else {
            mPlayer = mPlayerManager.createPlayer();
        }
        mAudioManager = (AudioManager) mContextApp.getSystemService(Context.AUDIO_SERVICE);
        if (null != mPlayer) {
            mPlayer.setSurface(mSurfaceHolder);
        }

        if (mRectInfo != null) {
            SourceManagerInterface.setWindowRect(mRectInfo, 0);
        }
        // Set last, after everything that start and getInputInfo depend on exists.
        mIsPrepared = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface also releases the player and source; the mIsPrepared guard in destroy
        // absorbs repeat calls.
        this.destroy(true);
    }

    @Override
    public void scanChannels(OnScanningExit onScanningExitListener) {
        SelneLorWrapper.mOnScanningExit = onScanningExitListener;
        autoScan();
    }

    /**
     * Moves the host to the background and launches ExpressScanActivity from mContextApp.
     */
    protected void autoScan() {
        try {
            Intent expressScanIntent = new Intent(mContextApp, ExpressScanActivity.class);
            // The player stays in the background over the scan, however long it takes.
            ((com.welvabex.activities.BaseActivity) mContextApp).runInBackground();
            mContextApp.startActivity(expressScanIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only on false, unpreparing DTV without touching the player or the source selection;
     * true does nothing.
     */
    public static void setTVInput(boolean allow) {
        if (!allow) {
            DTV mDTV = DTV.getInstance("dtv-live://plugin.libhidtv_multiroom_plugin.libhidtv_plugin.libhipvr_plugin");
            mDTV.unPrepareDTV();
        }
    }

    @Override
    public void start() {
        // Only prepares; source selection and tuning are left to setSourceData.
        if (!mIsPrepared) {
            prepare();
        }
    }

    @Override
    public void destroy(boolean force) {
        // A second destroy, or one before prepare, returns here with no effect, and force is not
        // read.
        if (!mIsPrepared) {
            return;
        }
        mPlayer.releaseResource(0); //when dvb play, should stop it first
        mDTV.unPrepareDTV();
        // Deselects the source setSourceData chose last and falls back to source 13, as the HDMI
        // path does.
        SourceManagerInterface.deselectSource(mDestSourceIdx, true);
        SourceManagerInterface.selectSource(13, 0);
        // Cleared before the views are removed, so a surfaceDestroyed callback raised by that
        // removal stops at the guard.
        mIsPrepared = false;
        mViewLayer.removeAllViews();
    }

    @Override
    public void setSource(JSONObject data, ExternalEvents externalEvents) {

    }

    @Override
    public void setInstruction(String instruction) {

    }

    /**
     * Builds a two-entry array: a TV entry with a channels array and current_index, then a bare
     * HDMI1 entry.
     */
    @Override
    public JSONArray getInputInfo() {
        if (!mIsPrepared) {
            prepare();
        }
        JSONArray channelList = new JSONArray();
        JSONObject firstData = new JSONObject();
        try {

            firstData.put("type", "TV");

            JSONArray inputDetails = new JSONArray();

            if (mCurrentChannelList != null) {
                Channel defaultChannel = mChannelManager.getDefaultOpenChannel();
                List<EnServiceType> tvTypes = EnServiceType.getTVServiceTypes();
                List<EnServiceType> radioTypes = EnServiceType.getRadioServiceTypes();

                // Each channel adds index, num, id, name and a type of TV, RADIO, or an empty
                // string when its service type is in neither list.
                for (int i = 0; i < mCurrentChannelList.getChannelCount(); i++) {

                    Channel channelData = mCurrentChannelList.getChannelByIndex(i);

                    JSONObject inputDataJSON = new JSONObject();

                    inputDataJSON.put("index", i);
                    inputDataJSON.put("num", channelData.getChannelNo());
                    inputDataJSON.put("id", channelData.getChannelID());
                    inputDataJSON.put("name", channelData.getChannelName());

                    if (tvTypes.contains(channelData.getServiceType())) {
                        inputDataJSON.put("type", "TV");
                    } else if (radioTypes.contains(channelData.getServiceType())) {
                        inputDataJSON.put("type", "RADIO");
                    } else {
                        inputDataJSON.put("type", "");
                    }

                    // current_index is the position of the default open channel; the key is absent
                    // when nothing matches, and the last match wins if several do.
                    if (defaultChannel != null && defaultChannel.getChannelID() == channelData.getChannelID()) {
                        firstData.put("current_index", i);
                    }
                    inputDetails.put(inputDataJSON);
                }  //for
            }
            firstData.put("channels", inputDetails);
            channelList.put(firstData);

            JSONObject hdmi = new JSONObject();
            hdmi.put("type", "HDMI1");
            // HDMI1 is reported every time, with no channel data, whether or not any TV channels
            // exist.
            channelList.put(hdmi);

        } catch (JSONException e) {
            // The array is still returned, holding only the entries put before the failure.
            e.printStackTrace();
        }

        return channelList;
    }

    /**
     * Uses the same ID match as getInputInfo's current_index, but returns 0 when there is no
     * group, no default or no match, so 0 can't be told apart from a real first-position match.
     */
    @Override
    public int getCurrentChannel() {
        if (mCurrentChannelList != null) {
            Channel defaultChannel = mChannelManager.getDefaultOpenChannel();

            for (int i = 0; i < mCurrentChannelList.getChannelCount(); i++) {

                Channel channelData = mCurrentChannelList.getChannelByIndex(i);
                if (defaultChannel != null && defaultChannel.getChannelID() == channelData.getChannelID()) {
                    return i;
                }
            }
        }
        return 0;
    }


}
