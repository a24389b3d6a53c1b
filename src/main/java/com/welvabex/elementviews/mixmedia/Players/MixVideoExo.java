/*
 * Plays one video element of a parent mix container through ExoPlayer, drawing it on a TextureView
 * or on a SurfaceView with a custom measure, as a device setting chooses. prepareSource makes the
 * player through initializePlayer, and startSource either plays it or prepares it. In slideshow
 * mode without sync, the player also queues the sibling videos that follow, so they play back to
 * back in one concatenated list. A single player listener turns track changes, readiness and end
 * of media into parent notifications (advance, loop, repeat or pause). destroySource frees the
 * player and resets the flags, so the next prepare rebuilds it.
 */
package com.welvabex.elementviews.mixmedia.Players;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.mixmedia.MixMediaActions;
import com.welvabex.elementviews.mixmedia.MixVideo;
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
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public class MixVideoExo extends MixVideo {
    private SimpleExoPlayer mExoPlayer;
    private ConcatenatingMediaSource mMediaList;
    private View mSurfaceView;
    private boolean mHasStarted = false;
    private boolean mHasError = false;
    /**
     * Read once per instance from the device setting "video_view", which defaults to "texture";
     * any other value selects a SurfaceView. The choice also changes the default transition in
     * getTransition.
     */
    private boolean mUseTextureView = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_view", "texture").equalsIgnoreCase("texture");
    /**
     * Cached display mode size shared by all instances and filled on the first panelSize call.
     */
    private static Point PANEL_SIZE;

    public MixVideoExo(Context context) {
        super(context);
    }

    private DataSource.Factory buildDataSourceFactory() {
        // The bandwidth meter's initial estimate is the largest int value, so the first track
        // choice assumes ample bandwidth instead of waiting for measurements.
        return new DefaultDataSourceFactory (getContext(),
                Util.getUserAgent(getContext(), getContext().getPackageName()),
                new DefaultBandwidthMeter.Builder(getContext()).setInitialBitrateEstimate(2147483647L).build());
    }

    private MediaSource buildMediaSource(Uri uri) {
        // With an empty override extension, the type is inferred from the URI alone. Only DASH
        // gets a DashMediaSource; every other inferred type uses ProgressiveMediaSource.
        int type = Util.inferContentType(uri, "");
        DataSource.Factory factory = buildDataSourceFactory();
        return type != C.TYPE_DASH ? new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri)) : new DashMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Returns the index the new source takes in the list, for example 2 when the list already held
     * two. An empty path appends nothing and returns -1, and a null path throws on isEmpty.
     */
    public int addPlayerSource(String path, ConcatenatingMediaSource list){
        if (path.isEmpty())
            return -1;
        list.addMediaSource(buildMediaSource(Uri.parse(path)));
        return list.getSize() - 1;
    }

    public static Point panelSize(){
        if(PANEL_SIZE == null) {
            WindowManager mWindowManager = Assertions.checkNotNull((WindowManager) AppConfig.APP_Context.getSystemService(Context.WINDOW_SERVICE));
            PANEL_SIZE = Util.getCurrentDisplayModeSize(AppConfig.APP_Context, mWindowManager.getDefaultDisplay());
        }
        return PANEL_SIZE;
    }

    public void initializePlayer() {
        // The player is built only once; later calls skip to the else branch and just rewind to
        // the start of the first queued item.
        if (mExoPlayer == null) {
            mExoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
            if(mUseTextureView) {
                mSurfaceView = new TextureView (getContext());
                mExoPlayer.setVideoTextureView((TextureView) mSurfaceView);
            }else {
                mSurfaceView = new SurfaceView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // getDefaultSize with a default of 0 yields the spec size for AT_MOST or
                        // EXACTLY and 0 for UNSPECIFIED.
                        int mWidth = getDefaultSize(0, widthMeasureSpec);
                        int mHeight = getDefaultSize(0, heightMeasureSpec);
                        // When synced, scale to the sync canvas, capped at the device's maximum size
                        if(SyncElement.enableSync && !SyncElement.IsDeviceMirroring) {
                            int maxWidth = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("max_width", 4096);
                            int maxHeight = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("max_height", 4096);
                            // Example: a 1920 wide spec with a scale of 2 gives 3840, which stays
                            // under the default cap of 4096; a scale of 3 gives 5760, which is
                            // capped to 4096.
                            mWidth *= AppConfig.APP_Context.mScaleW;
                            mHeight *= AppConfig.APP_Context.mScaleH;
                            setMeasuredDimension(mWidth < maxWidth ? mWidth : maxWidth, mHeight < maxHeight ? mHeight : maxHeight);
                        }else setMeasuredDimension(mWidth, mHeight);
                    }
                };
                mExoPlayer.setVideoSurfaceView((SurfaceView) mSurfaceView);
            }
            addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Repeat stays off, so the end of media reaches STATE_ENDED, where looping and repeats
            // are done by seeking by hand.
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            mExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // A track change while ready is handled as one joined item ending and the next
                    // starting inside the concatenated list, so the completion is reported here
                    // because no STATE_ENDED occurs between items.
                    if (mExoPlayer.getPlaybackState() != Player.STATE_READY) return;
                    mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
                    if (!mParent.mEnableSlideshow)
                        pause();
                    // The parent is told the next index in three steps and then moves its current
                    // index. Wrapping to index 0 raises LAST_INDEX, and without looping the player
                    // pauses and the index stays put.
                    if (mParent.getNextItem() instanceof MixVideoExo && mParent.mEnableSlideshow) {
                        mParent.notifyMonitoredElement(MixElement.MSG_VIEW.GO_NEXT, mParent.getNextIndex());
                        mParent.notifyMonitoredElement(MixElement.MSG_VIEW.GO_TO_VIEW, mParent.getNextIndex());
                        mParent.notifyMonitoredElement(MixElement.MSG_VIEW.START_VIEW, mParent.getNextIndex());
                        if (mParent.getNextIndex() == 0){
                            mParent.triggerHandler(MixElement.MSG_VIEW.LAST_INDEX);
                            if (!mParent.mEnableLooping){
                                pause();
                                return;
                            }
                        }
                        mParent.setCurrentIndex(mParent.getNextIndex());
                    } else {
                        // When the next item is not a video, or slideshow is off, looping rewinds
                        // to the first item; otherwise the player pauses and asks the parent to
                        // advance.
                        if (mIsLooping) {
                            mExoPlayer.seekTo(0, 0);
                        } else {
                            pause();
                            mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
                        }
                    }
                }
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }
                @Override
                public void onPositionDiscontinuity(int reason) { }
                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }
                @Override
                public void onSeekProcessed() { }
                @Override
                public void onRepeatModeChanged(int repeatMode) { }
                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
                @Override
                public void onLoadingChanged(boolean isLoading) {}
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_READY:
                            // The paused and stopped flags mirror playWhenReady each time the
                            // player becomes ready, and the volume is applied again at that
                            // moment.
                            mHasPaused = !playWhenReady;
                            mPlayerPrepared = true;
                            mCompleted = false;
                            setPlayerVolume(getVolume());
                            mHasStopped = !playWhenReady;
                            break;
                        case Player.STATE_ENDED:
                            mCompleted = true;
                            mLastPlayedPosition = -1000;
                            mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
                            // This reduces to mRepeat > 0 or both looping flags set. With mRepeat
                            // at 2, two ends each rewind and count down; the third end falls
                            // through unless both looping flags are set.
                            if ((mRepeat > 0 || mIsLooping) && (mRepeat > 0 || mParent.mEnableLooping)) {
                                mExoPlayer.seekTo(0, 0);
                                mCompleted = false;
                                if (mRepeat > 0)
                                    --mRepeat;
                            } else {
                                // A negative "duration" means the clip itself sets how long the
                                // slide lasts, so its end advances the slideshow. A zero or
                                // positive duration only rewinds and keeps playing.
                                int duration = Element.getSourceParam(mSource, "duration", 0);
                                if (duration < 0) {
                                    // If the next item is another element, or slideshow is off,
                                    // the player pauses and asks the parent to go next. If the
                                    // only next item is this same view, it rewinds and sends the
                                    // same notifications as the track-change path.
                                    if (mParent.getNextItem() != MixVideoExo.this || !mParent.mEnableSlideshow) {
                                        pause();
                                        mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
                                    } else {
                                        mCompleted = false;
                                        mExoPlayer.seekTo(0, 0);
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
                                    }
                                } else {
                                    mCompleted = false;
                                    mExoPlayer.seekTo(0, 0);
                                }
                            }
                    }
                }
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // The error flag keeps playWhenReady false in initializePlayer and sends
                    // startSource to prepareSource instead of play. Only destroySource clears it.
                    mHasError = true;
                    LogDevice.code(392, true, new String[]{"video", error.getCause() == null ? error.getMessage() : error.getCause().getMessage()});
                }
            });
            mMediaList = new ConcatenatingMediaSource();
            addPlayerSource(mMediaPath, mMediaList);
            // The parent's "video_join" setting wins, and the device setting is the fallback.
            boolean isJoin = JSONHandler.getJsonParam(mParent.getSetting(), "video_join", AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_join", false));
            // Joining also happens when the next item is a different video with no transition.
            boolean isNext = mParent.getNextItem() != this && mParent.getNextItem() instanceof MixVideoExo && mParent.getNextItem().getTransition().isEmpty();
            if (mParent.mEnableSlideshow && (isJoin || isNext) && !SyncElement.enableSync){
                // Walks the siblings after this one, wrapping to 0, for at most count steps, and
                // stops at the first non-video or at this item again. For children [this, B, C
                // with a transition, D image] without join, B is queued, C is skipped, and D ends
                // the walk.
                int count = mParent.getChildCount();
                int next = mParent.getItemIndex(this) + 1;
                for (int i = 0; i < count; i++, ++next) {
                    if (next >= count)
                        next = 0;
                    MixMediaActions item = mParent.getItem(next);
                    if (item != this && item instanceof MixVideoExo) {
                        if(isJoin || item.getTransition().isEmpty()) {
                            addPlayerSource(((MixVideoExo) item).getMediaPath(), mMediaList);
                        }
                    }else break;
                }
            }
            // Playback starts at once only if startSource already ran and no error occurred; a
            // preload through prepareSource stays paused until play is called.
            mExoPlayer.setPlayWhenReady(mHasStarted && !mHasError);
            mExoPlayer.seekTo(0);
            // resetPosition is true and resetState is false, so playback starts from the beginning
            // of the concatenated list.
            mExoPlayer.prepare(mMediaList, true, false);
        } else {
            mExoPlayer.seekTo(0, 0);
        }
    }

    @Override
    public void prepareSource() {
        // An empty path leaves the view untouched and the player unbuilt.
        if (getMediaPath().isEmpty()) return;
        mHasStopped = mCompleted = false;
        if(!setActiveVideoPlayer(this))
            return;
        setVisibility(VISIBLE);
        // Alpha 0 hides the first frame until startSource sets alpha 1.
        setAlpha(0);
        initializePlayer();
        // The flag is set before ExoPlayer reaches READY, so a later startSource goes straight to
        // play.
        mPlayerPrepared = true;
    }

    @Override
    public void startSource() {
        setAlpha(1);
        mHasStarted = true;
        if (mPlayerPrepared && !mHasError) {
            play();
        } else {
            prepareSource();
        }
    }

    @Override
    public String getTransition() {
        // The source's own "transition" wins. Otherwise a TextureView falls back to the parent's
        // transition and a SurfaceView to an empty one, which lets SurfaceView items count as
        // transition-free when deciding what to join.
        return mParent.getTransition(Element.getSourceParam(mSource, "transition", mUseTextureView ? mParent.getTransition() : ""));
    }

    @Override
    protected void setPlayerVolume(float vol) {
        if (mExoPlayer != null)
            mExoPlayer.setVolume(vol);
    }

    private void releasePlayer() {
        // Stops and releases the player, then the media list, and nulls both so hasPlayer turns
        // false and initializePlayer builds anew.
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mMediaList.releaseSource((source, timeline) -> { /*Unused callback*/});
            mMediaList = null;
            mExoPlayer = null;
        }
    }

    @Override
    public void destroySource() {
        // Looping is reset from the source's "looped" parameter, default false, before teardown.
        mIsLooping = Element.getSourceParam(mSource, "looped", false);
        destroyActiveVideoPlayer(this);
        releasePlayer();
        removeAllViews();
        mSurfaceView = null;
        mPlayerPrepared = false;
        mHasStarted = false;
        mHasError = false;
    }

    @Override
    public boolean hasPlayer() {
        return mExoPlayer != null;
    }

    @Override
    public boolean isPlaying(){
        // Playing means ready with playWhenReady set; buffering or paused counts as not playing.
        return hasPlayer() && (mExoPlayer.getPlaybackState() == Player.STATE_READY) && mExoPlayer.getPlayWhenReady();
    }

    @Override
    public long getPlayingPosition() {
        return hasPlayer()? mExoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void adjustPlayingPosition(long position) {
        // The seek is posted to the UI thread, and hasPlayer is checked again because the player
        // may be released before the runnable runs.
        if (isPlaying())
            AppConfig.APP_Context.runOnUiThread(()-> { if (hasPlayer()) mExoPlayer.seekTo(position); });
    }

    @Override
    public void pause() {
        // The paused flag is recorded even when no player exists yet.
        mHasPaused = true;
        if (!hasPlayer())
            return;
        if (mExoPlayer.getPlayWhenReady())
            mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void play() {
        mHasPaused = false;
        if (!hasPlayer())
            return;
        if (!isPlaying())
            mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void restart(){
        // Rewinds only a player that is actively playing and not marked paused.
        if(!mHasPaused && hasPlayer() && isPlaying()) mExoPlayer.seekTo(0, 0);
    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void addToScreenShot(Canvas canvas) {
        if (!hasPlayer()) return;
        // A TextureView frame is copied as a bitmap into the parent's location rectangle; a
        // SurfaceView uses the base class capture instead.
        if (mSurfaceView instanceof TextureView) {
            Bitmap bitmap = ((TextureView) mSurfaceView).getBitmap();
            if(bitmap != null) canvas.drawBitmap(bitmap, null, mParent.getLocationRect(), null);
        }else super.addToScreenShot(canvas);
    }
}
