/*
 * Exposes one hardware playback path through the Player API by forwarding each call, tagged with
 * this instance's player ID, to the shared HiDtvMediaPlayer taken from LocalDTV. Many methods
 * first ask the NetworkManager whether the current network is RF. If it is, they either switch to
 * the analog (atv) calls or give up with -2, null or false; other networks reach the regular
 * digital calls. The teletext, time-shift and audio-description helpers are built once in the
 * constructor and returned unchanged by their getters. changeChannel also keeps a short history of
 * previous channels (overall, TV and radio), which getPreviousChannel reads back.
 */
package com.mimeren.dtv.play;

import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.AtvChannelNode;
import com.mimeren.dtv.channel.ChannelNode;
import com.mimeren.dtv.channel.LocalAnalogChannel;
import com.mimeren.dtv.channel.LocalChannel;
import com.mimeren.dtv.hardware.LocalTuner;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.play.AdControl;
import com.selnelor.dtv.play.EnAudioTrackMode;
import com.selnelor.dtv.play.EnPlayStatus;
import com.selnelor.dtv.play.EnStopType;
import com.selnelor.dtv.play.EnTrickMode;
import com.selnelor.dtv.play.EnZOrder;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.play.TeletextControl;
import com.selnelor.dtv.play.TimeShiftInfo;
import com.selnelor.dtv.record.PVREncryption;

public class LocalPlayer extends Player {

    private static final String TAG = "LocalPlayer";

    /**
     * Shared native player obtained from LocalDTV; every operation delegates to it, so this class
     * keeps almost no playback state of its own.
     */
    private HiDtvMediaPlayer mDtvMediaPlayer = null;
    /**
     * Checked before many calls to choose the analog or digital path; when it is null every RF
     * check is false, so the digital calls are used.
     */
    private NetworkManager mNetworkManager = null;

    private LocalTeletextControl mLocalTeletextControl = null;
    private LocalTimeShift mLocalTimeShiftInfo = null;
    /**
     * Passed as the first argument of most native calls so they act on this player; the
     * constructor always overwrites the -1.
     */
    private int mPlayerID = -1;

    private LocalDTV mlocalDtv;

    /**
     * Channel most recently passed to changeChannel; saveChannelDispose moves it into mPrevChannel
     * on the next change.
     */
    private Channel mCurChannel = null;
    /**
     * Last history entry whose service type was a TV type; read by getPreviousChannel with the TV
     * filter.
     */
    private Channel mPrevTVChannel = null;
    /**
     * Last history entry whose service type was a radio type; read by getPreviousChannel with the
     * RADIO filter.
     */
    private Channel mPrevRadioChannel = null;
    /**
     * Channel that was current before the latest change; read by getPreviousChannel with the ALL
     * filter.
     */
    private Channel mPrevChannel = null;

    /**
     * Built on the first digital getTuner call and reused afterwards.
     */
    private LocalTuner mLocalTuner = null;
    /**
     * Tuner index handed to LocalTuner; nothing here changes it, so the tuner is always built with
     * 0.
     */
    private int mTunerID = 0;

    private LocalAdControl mLocalAdControl = null;

    /**
     * Remembers the last digital freeze request; the RF path neither reads nor writes it and asks
     * the native player instead.
     */
    private boolean mbVideoFreezed = false;

    /**
     * Upper bounds used only by isRectVaild: a clip rectangle must fit inside 1920 by 1080.
     */
    private static final int MAX_HEIGHT = 1080;

    private static final int MAX_WIDTH = 1920;

    /**
     * Takes the native player and network manager from the LocalDTV and builds the helper controls
     * around that same native player, so all of them act on one playback pipeline.
     */
    public LocalPlayer(LocalDTV localDTV, int playerID) {
        Log.v(TAG,"public LocalPlayer(LocalDTV localDTV,playerID = " + playerID + ")");
        mDtvMediaPlayer = localDTV.getHiDtvMediaPlayer();
        mlocalDtv = localDTV;
        mNetworkManager = localDTV.getNetworkManager();
        // The teletext helper gets the AV control type but not the player ID, while the time-shift
        // and AD helpers below both receive playerID.
        mLocalTeletextControl = new LocalTeletextControl(mDtvMediaPlayer,
                LocalTeletextControl.ttxCtrlTypeAV);
        mLocalTimeShiftInfo = new LocalTimeShift(mDtvMediaPlayer, playerID);
        mLocalAdControl = new LocalAdControl(mDtvMediaPlayer, playerID);
        mPlayerID = playerID;
    }

    @Override
    public int changeChannel(Channel channel) {
        if (null == channel) {
            Log.v(TAG, "changeChannel: input channel is null");
            return -1;
        }

        int chID = channel.getChannelID();
        if (chID < 0) {
            Log.v(TAG, "changeChannel:channel ID is invalid,channelID = " + chID);
            return -1;
        }
        // History is updated before the play request, so it moves on even when the native play
        // call then reports an error.
        saveChannelDispose(channel);
        // The branch follows the channel's own network type, not the NetworkManager's current
        // type, so an RF channel is played through the analog call whatever network is active.
        if (channel.getNetworkType() == EnNetworkType.RF) {
            return mDtvMediaPlayer.atvPlayById(mPlayerID, chID);
        }
        return mDtvMediaPlayer.playById(mPlayerID, chID);
    }

    public Rect getClipRect() {
        // On RF there is no clip rectangle to report, so null comes back instead of a rectangle.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        return mDtvMediaPlayer.getClipRect(mPlayerID);
    }

    @Override
    public AudioComponent getCurrentAudio() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        return mDtvMediaPlayer.getCurrentAudio(mPlayerID);
    }

    @Override
    public Channel getCurrentChannel() {
        // Both branches look up the current program or channel by ID and wrap the node in a new
        // object on each call, so two calls never return the same instance; a failed lookup gives
        // null.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            int progId = mDtvMediaPlayer.atvGetCurrentProgId();
            AtvChannelNode node = mDtvMediaPlayer.atvGetProgInfo(progId);
            return (node != null) ? new LocalAnalogChannel(mlocalDtv, node) : null;
        } else {
            int channelId = mDtvMediaPlayer.getCurrentChannelID(mPlayerID);
            ChannelNode channelNode = mDtvMediaPlayer.getChannelByID(channelId);
            return (channelNode != null) ? new LocalChannel(mlocalDtv, channelNode) : null;
        }
    }

    public SubtitleComponent getCurrentSubtitle() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        return mDtvMediaPlayer.getCurrentSubtitle(mPlayerID);
    }

    @Override
    public boolean getMuteStatus() {
        return mDtvMediaPlayer.getMuteStatus(mPlayerID);
    }

    @Override
    public Channel getPreviousChannel(EnTVRadioFilter enTVRadioFilter) {
        if (EnTVRadioFilter.RADIO == enTVRadioFilter) {
            return mPrevRadioChannel;
        } else if (EnTVRadioFilter.TV == enTVRadioFilter) {
            return mPrevTVChannel;
        } else if (EnTVRadioFilter.ALL == enTVRadioFilter) {
            return mPrevChannel;
        }
        return null;
    }

    @Override
    public EnPlayStatus getStatus() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        return mDtvMediaPlayer.getPlayStatus(mPlayerID);
    }

    @Override
    public TeletextControl getTeletextControl() {
        return mLocalTeletextControl;
    }

    public TimeShiftInfo getTimeShiftInfo() {
        return mLocalTimeShiftInfo;
    }

    @Override
    public EnTrickMode getTrickMode() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        return mDtvMediaPlayer.getCurrentTrickMode(mPlayerID);
    }

    @Override
    public Tuner getTuner() {
        // On RF no tuner is returned; on other networks the LocalTuner is created once and the
        // same object is returned on later calls.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        if (null == mLocalTuner) {
            mLocalTuner = new LocalTuner(mDtvMediaPlayer, mTunerID);
        }
        return mLocalTuner;
    }

    @Override
    public Rect getWindowRect() {
        return mDtvMediaPlayer.getWindowSize(mPlayerID);
    }

    @Override
    public boolean isSubtitleVisible() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return false;
        }
        return mDtvMediaPlayer.isSubtitleVisible(mPlayerID);
    }

    @Override
    public int pauseSubtitle() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.pauseSubtitle(mPlayerID);
    }

    @Override
    public int resumeSubtitle() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.resumeSubtitle(mPlayerID);
    }

    @Override
    public int setSubtitleHiAvailable(boolean enable) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.setSubtitleHiAvailable(mPlayerID, enable);
    }

    @Override
    public int setSubtitleHiStatus(boolean enable) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.setSubtitleHiStatus(mPlayerID, enable);
    }

    public int SetSubtitleLanguage(String srcLangCode, String hiLangCode) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        // Unlike most calls here, this one passes no player ID to the native layer, only the two
        // language codes.
        return mDtvMediaPlayer.SetSubtitleLanguage(srcLangCode, hiLangCode);
    };

    @Override
    public int pause() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.pausePlay(mPlayerID);
    }

    @Override
    public int play() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.play(mPlayerID);
    }

    @Override
    public int releaseResource(int vBufSize) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        // vBufSize is forwarded unchanged; no range check is done here.
        return mDtvMediaPlayer.releasePlayResource(mPlayerID, vBufSize);
    }

    @Override
    public int resumeResource() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.resumePlayResource(mPlayerID);
    }

    @Override
    public int seek(long position) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.seekPlay(mPlayerID, position);
    }

    public int selectAudio(AudioComponent audioComponent) {
        // The RF check runs before the null check, so on RF a null component gives -2 rather than
        // -1.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        if (null != audioComponent) {
            return mDtvMediaPlayer.selectAudio(mPlayerID, audioComponent);
        } else {
            Log.v(TAG, "selectAudio: audio component is null");
            return -1;
        }
    }

    @Override
    public int selectSubtitle(SubtitleComponent subtitleComponent) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        if (null != subtitleComponent) {
            return mDtvMediaPlayer.selectSubtitle(mPlayerID, subtitleComponent);
        } else {
            Log.v(TAG, "selectSubtitle: subtitle component is null");
            return -1;
        }
    }

    @Override
    public int setClipRect(Rect clipRect) {
        // On non-RF networks the rectangle must pass isRectVaild, bounds included, or the call
        // returns -1 and nothing reaches the native player.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }

        if (isRectVaild(clipRect)) {
            return mDtvMediaPlayer.setClipRect(mPlayerID, clipRect);
        } else {
            Log.v(TAG, "setClip:parameter is invalid.");
            return -1;
        }
    }

    @Override
    public int setMute(boolean mute) {
        return mDtvMediaPlayer.setMuteStatus(mPlayerID, mute);
    }

    public int setSurface(SurfaceHolder surfaceHolder) {
        // Stays null unless a holder is supplied, and in that case null is what gets forwarded to
        // the native player.
        Surface surface = null;
        if (null != surfaceHolder) {
            surface = surfaceHolder.getSurface();

            Log.v(TAG, "setSurface holder=" + surfaceHolder + "  surface="
                    + surfaceHolder.getSurface());
            // A holder whose surface is not valid gives -1 and nothing is forwarded; with no
            // holder at all, null is forwarded instead.
            if (!surface.isValid()) {
                Log.v(TAG, "surface is invalid,ignore it.");
                return -1;
            }
            Log.v(TAG, "setSurface end");
            return mDtvMediaPlayer.setSurface(surface);
        } else {
            Log.v(TAG, "setSurface:surfaceHolder is null! Create surface inside.");
            return mDtvMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public int setWindowRect(Rect windowRect) {
        // This method has no RF check, so it runs on both paths; it checks only for a non-negative
        // origin and a positive size, with no upper bound, unlike setClipRect.
        if (null == windowRect) {
            Log.v(TAG, "setWindowRect:rect is null.");
            return -1;
        }

        if (windowRect.left < 0 || windowRect.top < 0 || windowRect.width() <= 0
                || windowRect.height() <= 0) {
            Log.v(TAG, "setWindowRect:screen size param is invalid");
            return -1;
        }
        return mDtvMediaPlayer.setWindowRect(mPlayerID, windowRect);
    }

    @Override
    public int setZOrder(EnZOrder enOrder) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        // INVALIDTYPE is treated the same as null and rejected with -1.
        if (null != enOrder && enOrder != EnZOrder.INVALIDTYPE) {
            return mDtvMediaPlayer.setLayerOrder(mPlayerID, enOrder);
        } else {
            Log.v(TAG, "setZOrder: enOrder parameter is invalid.");
            return -1;
        }
    }

    @Override
    public int showSubtitle(boolean show) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.showSubtitle(mPlayerID, show);
    }

    @Override
    public int showVideo(boolean show) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.showVideo(mPlayerID, show);
    }

    @Override
    public int freezeVideo(boolean freezeVideo) {
        // On RF the request goes to the analog freeze switch and mbVideoFreezed is left unchanged;
        // on the digital path the flag is stored before the native call, so it records the request
        // even if that call fails.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return mDtvMediaPlayer.enableFreeze(freezeVideo);
        }
        mbVideoFreezed = freezeVideo;
        return mDtvMediaPlayer.freezeVideo(mPlayerID, freezeVideo);
    }

    @Override
    public boolean isVideoFreezed() {
        // Mirrors freezeVideo: on RF the native player is asked; otherwise the locally stored flag
        // from the last digital request is returned.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return mDtvMediaPlayer.isFreezeEnable();
        }
        return mbVideoFreezed;
    }

    @Override
    public int snapshot(String path) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        // A null path is rejected with -1; any non-null string, empty included, is passed to the
        // native snapshot call.
        if (null != path) {
            return mDtvMediaPlayer.catchSnapshot(mPlayerID, path);
        } else {
            Log.v(TAG, "snapshot : parameter is invalid,path is null.");
            return -1;
        }

    }

    @Override
    public int stop(EnStopType enStopType) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        if (null == enStopType) {
            Log.v(TAG, "stop:StopType parameter is invalid,enStopType is null.");
            return -1;
        }
        // The native layer receives the enum's ordinal, so the declaration order of EnStopType
        // decides the integer sent; reordering its constants changes what is requested.
        return mDtvMediaPlayer.stopLivePlay(mPlayerID, enStopType.ordinal());
    }

    @Override
    public int stopTimeShift() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.stopTimeShift(mPlayerID);
    }

    @Override
    public int trickPlay(EnTrickMode enTrickMode) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        // INVALID_TRICK_MODE is rejected like null, giving -1.
        if (null != enTrickMode && enTrickMode != EnTrickMode.INVALID_TRICK_MODE) {
            return mDtvMediaPlayer.startTrickPlay(mPlayerID, enTrickMode);
        } else {
            Log.v(TAG, "trickPlay:EnTrickMode parameter is invalid.");
            return -1;
        }
    }

    public int setAudioTrackMode(EnAudioTrackMode enTrackMode) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        // AUDIO_TRACK_BUTT is rejected like null, giving -1.
        if (null != enTrackMode && EnAudioTrackMode.AUDIO_TRACK_BUTT != enTrackMode) {
            return mDtvMediaPlayer.setTrackMode(mPlayerID, enTrackMode);
        } else {
            Log.v(TAG, "setAudioTrackMode:enTrackMode parameter is invalid");
            return -1;
        }
    }

    /**
     * Passes no player ID, only the two language strings, which are forwarded as given.
     */
    public int SetAudioLanguage(String language1, String language2) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.SetAudioLanguage(language1, language2);
    }

    public EnAudioTrackMode getAudioTrackMode() {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return null;
        }
        return mDtvMediaPlayer.getTrackMode(mPlayerID);
    }

    public int setStopMode(EnStopType enStopMode) {
        // The null check comes first, so a null mode gives -1 on either network; a valid mode goes
        // to the analog or the digital stop-mode call depending on the current network.
        if (null != enStopMode) {
            if (null != mNetworkManager
                    && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
                return mDtvMediaPlayer.atvSetStopMode(mPlayerID, enStopMode);
            } else {
                return mDtvMediaPlayer.setStopMode(mPlayerID, enStopMode);
            }
        } else {
            Log.v(TAG, "setStopMode:enStopMode parameter is invalid");
            return -1;
        }
    }

    public EnStopType getStopMode() {
        // Read counterpart of setStopMode: it takes the same RF branch, so it queries the store
        // that setStopMode wrote for the active network.
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return mDtvMediaPlayer.atvGetStopMode(mPlayerID);
        } else {
            return mDtvMediaPlayer.getStopMode(mPlayerID);
        }
    }

    public int getVideoResolutionHeight() {
        return mDtvMediaPlayer.getVideoResolutionHeight(mPlayerID);
    }

    public int getVideoResolutionWidth() {
        return mDtvMediaPlayer.getVideoResolutionWidth(mPlayerID);
    }

    public int getFPS() {
        return mDtvMediaPlayer.getFPS(mPlayerID);
    }

    @Override
    public int stopAudioStreamOutput() {
        return mDtvMediaPlayer.stopAudioStreamOutput(mPlayerID);
    }

    @Override
    public int startAudioStreamOutput() {
        return mDtvMediaPlayer.startAudioStreamOutput(mPlayerID);
    }

    /**
     * Volume calls pass no player ID; the value is forwarded without any range check here.
     */
    public int setVolume(int volume) {
        return mDtvMediaPlayer.setVolume(volume);
    }

    public int getVolume() {
        return mDtvMediaPlayer.getVolume();
    }

    public int getPlayerID() {
        // Logs on every call as well as returning the ID.
        Log.v(TAG, "getPlayerID(playerID = " + mPlayerID + ")");
        return mPlayerID;
    }

    private boolean isRectVaild(Rect rect) {
        // Also rejects a zero or negative size and a negative origin. Example: left 100 and width
        // 1820 reach exactly 1920 and pass; width 1821 reaches 1921 and fails. The same test
        // applies to top plus height against 1080.
        return rect != null
                && rect.left >= 0
                && rect.top >= 0
                && rect.width() > 0
                && rect.height() > 0
                && rect.left + rect.width() <= MAX_WIDTH
                && rect.top + rect.height() <= MAX_HEIGHT;
    }

    private void saveChannelDispose(Channel channel) {
        // Trace: first change to A sets prev=A, cur=A; then B sets prev=A, cur=B; then C sets
        // prev=B, cur=C. So until the second change, the previous channel is the first channel
        // itself.
        if (null == mPrevChannel) {
            mPrevChannel = channel;
        } else {
            mPrevChannel = mCurChannel;
        }
        // mPrevChannel is non-null here, because changeChannel already rejected a null channel and
        // mCurChannel is set at the end of every earlier call.
        EnServiceType enServiceType = mPrevChannel.getServiceType();
        Log.v(TAG, "changeChannel(prevChannel.getServiceType() = " + enServiceType + ")");
        // The two checks are independent: a service type in both sets updates both fields, and one
        // in neither set leaves both unchanged.
        if (EnServiceType.getTVServiceTypes().contains(enServiceType)) {
            mPrevTVChannel = mPrevChannel;
        }
        if (EnServiceType.getRadioServiceTypes().contains(enServiceType)) {
            mPrevRadioChannel = mPrevChannel;
        }
        mCurChannel = channel;
    }
    
    @Override
    public int getDolbyInfoStreamType() {
        return mDtvMediaPlayer.getDolbyInfoStreamType(mPlayerID);
    }

    @Override
    public int getDolbyInfoAcmod() {
        return mDtvMediaPlayer.getDolbyInfoAcmod(mPlayerID);
    }
    
    @Override
    public int setDolbyRange(int range){
        return mDtvMediaPlayer.setDolbyRange(mPlayerID, range);
    }
    
    @Override
    public int getDRARawChannel() {
        return mDtvMediaPlayer.getDRARawChannel(mPlayerID);
    }
    @Override
    public AdControl getAdControl() {
        return mLocalAdControl;
    }

    @Override
    public int setTimeShiftEncryption(PVREncryption pvrEncryption) {
        // This method has no RF check; a null encryption gives -1 and anything else is forwarded
        // unchanged.
        if (pvrEncryption != null) {
            return mDtvMediaPlayer.setTimeShiftEncryption(mPlayerID, pvrEncryption);
        }
        return -1;
    }

    @Override
    public int ewsActionControl(boolean disableAlarm) {
        if (null != mNetworkManager
                && mNetworkManager.getCurrentNetworkType() == EnNetworkType.RF) {
            return -2;
        }
        return mDtvMediaPlayer.ewsActionControl(mPlayerID, disableAlarm);
    }
}
