/*
 * Plays one audio item of a mixed-media element through an ExoPlayer, and can chain the parent's
 * following audio items into one concatenated playlist so they play back to back. prepareSource
 * resolves the media path and builds the player through initializePlayer, while startSource, play
 * and pause drive playWhenReady. destroySource and release tear the player down. A player listener
 * reacts to track changes and to the end of playback: it seeks, repeats, pauses or sends
 * navigation messages to the parent. It also keeps the shared flags mHasPaused, mCompleted and
 * mPlayerPrepared in step with the player state.
 */
package com.welvabex.elementviews.mixmedia.Players;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.mixmedia.MixAudio;
import com.welvabex.elementviews.mixmedia.MixMediaActions;
import com.welvabex.serversync.SyncElement;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class MixAudioExo extends MixAudio {

    /**
     * Null until initializePlayer runs and again after releasePlayer; every playback method checks
     * it through hasPlayer first.
     */
    private  SimpleExoPlayer mExoPlayer;
    /**
     * Holds this item's source plus any joined following audio sources; it is created with the
     * player and released with it.
     */
    private ConcatenatingMediaSource mMediaList;

    public MixAudioExo(Context context) {
        super(context);
    }

    /**
     * Returns the path when the file exists locally or when the source has a non-zero is_remote
     * flag. Otherwise it requests a download, marks the parent as crashed and returns an empty
     * string, which prepareSource and addPlayerSource treat as nothing to play.
     */
    public String getMediaPath(){
        if(new File(mMediaPath).exists() || JSONHandler.getJsonParam(mSource,"is_remote",0) != 0){
            return  mMediaPath;
        }else{
            AppConfig.APP_Context.requestDownload(mMediaPath);
            mParent.mHasCrashed = true;
            // With a negative duration the parent is told to go next and that the media completed,
            // so it advances past this item instead of waiting on it.
            if(Element.getSourceParam(mSource,"duration",0) < 0){
                mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
                mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
            }
            return "";
        }
    }

    /**
     * Builds a new factory with its own bandwidth meter on every call, so each media source gets a
     * separate factory.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "Welvabex"),new DefaultBandwidthMeter());
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The empty extension override leaves the type to the URI itself, so a .mpd URI becomes
        // DASH. Every other type, including plain .mp3 files, falls to the progressive source.
        int type = Util.inferContentType(uri,"");
        final DataSource.Factory dataSourceFactory = buildDataSourceFactory();
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
        }
    }

    public void addPlayerSource(String url,ConcatenatingMediaSource mediaSource){
        // An empty URL is what getMediaPath returns for a missing file, so nothing is added for
        // it.
        if(url.isEmpty()){
            return;
        }
        Uri uri = Uri.parse(url);
        mediaSource.addMediaSource(buildMediaSource(uri));
    }

    /**
     * Builds the player only once. A later call on an existing player just rewinds it to the start
     * of the first playlist entry.
     */
    public void initializePlayer(){
        if(mExoPlayer == null){
            mExoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            mExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // Track changes are acted on only while the player is ready. Here a change
                    // while ready is treated as one queued source finishing, so media completion
                    // is reported.
                    if(mExoPlayer.getPlaybackState() != Player.STATE_READY) {
                        return;
                    }
                    mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
                    if(!mParent.mEnableSlideshow){
                        pause();
                    }
                    // When the next item is another audio item in a slideshow, the playlist keeps
                    // playing on its own, so the parent is only moved to the next index. If that
                    // index wraps to 0, the last index is signalled and playback pauses unless the
                    // parent loops.
                    if(mParent.getNextItem() instanceof MixAudioExo && mParent.mEnableSlideshow){
                        mParent.notifyMonitoredElement(MixElement.MSG_VIEW.GO_NEXT, mParent.getNextIndex());
                        mParent.notifyMonitoredElement(MixElement.MSG_VIEW.GO_TO_VIEW, mParent.getNextIndex());
                        mParent.notifyMonitoredElement(MixElement.MSG_VIEW.START_VIEW, mParent.getNextIndex());
                        if (mParent.getNextIndex() == 0) {
                            mParent.triggerHandler(MixElement.MSG_VIEW.LAST_INDEX);
                            if (!mParent.mEnableLooping) {
                               pause();
                               return;
                            }
                        }
                        mParent.setCurrentIndex(mParent.getNextIndex());
                    }else if(mIsLooping){
                        mExoPlayer.seekTo(0, 0);
                    }else{
                        pause();
                        mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
                    }
                }
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int st) {
                    switch (st){
                        case Player.STATE_READY:
                            mHasPaused =  !playWhenReady;
                            mPlayerPrepared = true;
                            mCompleted = false;
                            // Volume is reapplied every time the player becomes ready, so a volume
                            // set before the player existed still takes effect.
                            setPlayerVolume(getVolume());
                            mHasStopped = !playWhenReady;
                        break;
                        case Player.STATE_ENDED:
                            mCompleted = true;
                            mLastPlayedPosition = -1000;
                            mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
                            // Trace: with mRepeat 2, the first end seeks to 0 and leaves 1, and
                            // the second end leaves 0. After that, replay happens only when
                            // mIsLooping and the parent's looping are both on; otherwise the code
                            // falls through.
                            if(mRepeat > 0 || mIsLooping){
                                if(mRepeat > 0 || mParent.mEnableLooping){
                                    mExoPlayer.seekTo(0,0);
                                    mCompleted = false;
                                    if(mRepeat > 0) {
                                        mRepeat--;
                                    }
                                    return;
                                }
                            }
                            // With a non-negative duration the track simply rewinds and sends no
                            // navigation message from here.
                            if(Element.getSourceParam(mSource,"duration",0) >= 0){
                                mCompleted = false;
                                mExoPlayer.seekTo(0, 0);
                            }else if(mParent.getNextItem() ==  MixAudioExo.this && mParent.mEnableSlideshow){
                                mCompleted = false;
                                mExoPlayer.seekTo(0, 0);
                                mParent.notifyMonitoredElement(MixElement.MSG_VIEW.GO_NEXT, mParent.getNextIndex());
                                mParent.notifyMonitoredElement(MixElement.MSG_VIEW.GO_TO_VIEW, mParent.getNextIndex());
                                mParent.notifyMonitoredElement(MixElement.MSG_VIEW.START_VIEW, mParent.getNextIndex());
                                if (mParent.getNextIndex() == 0) {
                                    mParent.triggerHandler(MixElement.MSG_VIEW.LAST_INDEX);
                                    if (!mParent.mEnableLooping){
                                        pause();
                                        return;
                                    }
                                }
                                mParent.setCurrentIndex(mParent.getNextIndex());
                            }else{
                                pause();
                                mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
                            }
                        break;
                    }
                }
                @Override
                public void onPlaybackParametersChanged(PlaybackParameters pp) { }
                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    // Errors are only logged; no flag or player state is changed here.
                    LogDevice.code(392,true,new String[]{"video", e.getCause().getMessage()});
                }
                @Override
                public void onTimelineChanged(Timeline tl, Object obj, int reason){ }
                @Override
                public void onLoadingChanged(boolean isLoading) { }
                @Override
                public void onShuffleModeEnabledChanged (boolean shuffleModeEnabled){ }
                @Override
                public void onRepeatModeChanged (int repeatMode){ }
                @Override
                public void onSeekProcessed(){ }
                @Override
                public void onPositionDiscontinuity(int reason){ }
            });
            mMediaList = new ConcatenatingMediaSource();
            addPlayerSource(mMediaPath,mMediaList);

            // The parent's audio_join setting wins; the device info value is used only as its
            // default.
            boolean useAutoJoin = JSONHandler.getJsonParam(mParent.getSetting(),"audio_join",AppConfig.APP_Context.mInitializecheck.getDeviceInfo("audio_join",false));
            // True when the following item is a different audio item with no transition.
            boolean nextItem = mParent.getNextItem() != this &&
                    (mParent.getNextItem() instanceof MixAudioExo) &&
                    mParent.getNextItem().getTransition().isEmpty();

            // Joining is skipped while sync is enabled, so each item then plays with its own
            // player.
            if(mParent.mEnableSlideshow && (useAutoJoin || nextItem) && !SyncElement.enableSync){
                // Queue the following consecutive audio items into the same playlist
                int mChildren = mParent.getChildCount();
                int startIndex = mParent.getItemIndex(this);
                // Walks the children forward and wraps around. Trace with 5 children and
                // startIndex 3: the indices visited are 4, 0, 1, 2, then 3, which is this item and
                // ends the loop. Any non-audio item also stops the walk.
                for (int i = 0; i < mChildren; i++) {
                    int nextIndex = startIndex + i +1;
                    if (nextIndex >= mChildren) {
                        nextIndex -= mChildren;
                    }
                    MixMediaActions next = mParent.getItem(nextIndex);
                    if(next != this && (next instanceof MixAudioExo)){
                        if(useAutoJoin || next.getTransition().isEmpty()) {
                            // getMediaPath on the next item can itself request a download and flag
                            // the parent; a missing file is then left out of the playlist.
                            addPlayerSource(((MixAudioExo) next).getMediaPath(), mMediaList);
                        }
                    }else{
                        break;
                    }
                }
            }
            // The player is prepared paused at position 0; playback begins only when play or
            // startSource sets playWhenReady.
            mExoPlayer.setPlayWhenReady(false);
            mExoPlayer.seekTo(0);
            mExoPlayer.prepare(mMediaList, true, false);
        }else{
            mExoPlayer.seekTo(0,0);
        }
    }

    @Override
    public void prepareSource(){
        super.prepareSource();
        if(getMediaPath().isEmpty()){
            return;
        }
        mHasStopped = false;
        mCompleted = false;
        initializePlayer();
        mPlayerPrepared = true;
    }

    @Override
    public void startSource(){
        // Audio has nothing to draw, so the view is hidden on start.
        setVisibility(View.INVISIBLE);
        if(mPlayerPrepared ){
            super.startSource();
        }
    }

    @Override
    protected void setPlayerVolume(float value) {
        if(mExoPlayer != null){
            mExoPlayer.setVolume(value);
        }
    }

    private void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            // The caller passed to releaseSource is an empty anonymous implementation, and the
            // list is then dropped.
            mMediaList.releaseSource(new MediaSource.MediaSourceCaller() {
                @Override
                public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) { }
            });
            mMediaList = null;
            mExoPlayer = null;
        }
    }

    @Override
    public void destroySource(){
        super.destroySource();
        // The looped flag is re-read from the source, so a change made by an earlier loop is
        // undone before the next prepare.
        mIsLooping = Element.getSourceParam(mSource,"looped",false);
        releasePlayer();
        mPlayerPrepared = false;
    }

    public boolean hasPlayer(){
        return mExoPlayer != null;
    }

    @Override
    public boolean isPlaying() {
        // A player that is buffering or paused counts as not playing.
        return hasPlayer() && mExoPlayer.getPlaybackState() == Player.STATE_READY && mExoPlayer.getPlayWhenReady();
    }

    @Override
    public long getPlayingPosition() {
        if(hasPlayer()) {
            return mExoPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void adjustPlayingPosition(long position) {
        if(isPlaying()) {
            // The seek runs on the UI thread and only while the player is playing; otherwise the
            // call does nothing.
            AppConfig.APP_Context.runOnUiThread(() -> mExoPlayer.seekTo(position));
        }
    }

    @Override
    public void pause(){
        // The paused intent is recorded even without a player.
        mHasPaused = true;
        if(!hasPlayer()){
            return;
        }
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void play() {
        mHasPaused = false;
        if(!hasPlayer()){
            return;
        }
        // playWhenReady is set only when the player is not already playing.
        if(!isPlaying()){
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void release(){
        releasePlayer();
    }

    @Override
    public void addToScreenShot(Canvas canvas){ }

    @Override
    public String getTransition(){ return "";}

}
