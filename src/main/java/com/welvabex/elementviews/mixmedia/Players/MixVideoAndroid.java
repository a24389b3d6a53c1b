/*
 * Plays one video item for its parent mix element, using either a VideoView or a TextureView that
 * drives its own MediaPlayer, chosen by the device info "video_view". prepareSource builds the
 * player, sets its path, attaches it full size, wires the prepared, error and completion
 * listeners, and hides the element until startSource shows it and starts playback. The completion
 * listener holds the last frame or replays, based on mRepeat and the two looping flags. The
 * prepared callback keeps its MediaPlayer in mMediaPlayer for volume changes, and release drops
 * both player references.
 */
package com.welvabex.elementviews.mixmedia.Players;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.welvabex.activities.BaseActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.mixmedia.MixVideo;
import com.welvabex.serversync.SyncElement;
import com.welvabex.utils.LogDevice;

import java.io.IOException;
import java.lang.reflect.Method;

public class MixVideoAndroid extends MixVideo
{
	private IVideo mVideoPlayer = null;
	private boolean mUseTextureView = false;

	private int mHasError = 0;
	private MediaPlayer mMediaPlayer = null; // media player to adjust volume

    public MixVideoAndroid(Context context)
    {
        super(context);
    }

	@Override
	public int preloadTimer()
	{
		// When the parent's current item is also a MixVideoAndroid the preload timer defaults to
		// 0; otherwise it defaults to 2000.
		if (mParent.getItem(mParent.getCurrentIndex()) instanceof MixVideoAndroid){
			return Element.getSourceParam(mSource, "preload_timer", 0);
		}
		return Element.getSourceParam(mSource, "preload_timer", 2000);
	}

	@Override
	public boolean restartPlayer()
	{
		// mHasError holds the last code from onError; only the value -2 sends the reboot message,
		// and the parent restart still runs afterwards.
		if (mHasError == -2){
			AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.REBOOT);
		}
		return super.restartPlayer();
	}

	@Override
	public void prepareSource()
	{
		if (mVideoPlayer != null){
			// destroySource clears mHasPaused, so the flag is saved and restored so that
			// re-preparing keeps a pause.
			boolean saved = mHasPaused;
			destroySource();
			mHasPaused = saved;
		}

		mMediaPath = getMediaPath();
		mHasStopped = false;
		mCompleted = false;
		mRepeat = Element.getSourceParam(mSource, "repeat", 0);
		// The texture player is used only when "video_view" equals "texture", ignoring case; the
		// default "surface" selects the VideoView.
		mUseTextureView = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("video_view", "surface").equalsIgnoreCase("texture");

		if (mUseTextureView){
			mVideoPlayer = new VideoTexture(getContext());
		} else {
			mVideoPlayer = new VideoSurface(getContext());
		}
		// Returns before the path and listeners are set when setActiveVideoPlayer refuses this
		// element.
		if (setActiveVideoPlayer(this) == false) return;
		if (mVideoPlayer == null) return;

		mVideoPlayer.setVideoPath(mMediaPath);
		addView((View) mVideoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// For VideoTexture, setVideoPath creates its MediaPlayer and setOnPreparedListener calls
		// prepare at once, so the path must be set first; its error and completion setters also
		// use that player.
		mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				mPlayerPrepared = true;

				// keep the prepared player to adjust the volume
				mMediaPlayer = mp;
				// setPlayerVolume does nothing while mMediaPlayer is null, so the volume can only
				// be applied once the player is prepared.
				setPlayerVolume(getVolume());
			}
		});

		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer arg0, int error_code, int error_level)
			{
                LogDevice.code(392, true, new String[]{"video", error_code + ", " + error_level});
				// A nonzero mHasError stops startSource from starting playback until destroySource
				// clears it; returning true marks the error as handled, so MediaPlayer does not
				// also call the completion listener.
				mHasError = error_code;
				if (AppConfig.DEBUG) Log.e(TAG, "onError: " + error_code + ", " + error_level);
				return true;
			}
		});
		// tag the player view with its owner element
		mVideoPlayer.setTag(this);

		mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				mLastPlayedPosition = -1000;
				mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
				// Because && binds tighter than ||, this holds when mRepeat <= 0 and either
				// looping flag is false. For example, mRepeat 0 with mIsLooping true and
				// mEnableLooping false holds the last frame, while mRepeat 2 replays.
				if (mRepeat <= 0 && !mIsLooping || mRepeat <= 0 && !mParent.mEnableLooping) {
					// stay on the last frame
					int duration = mp.getDuration();
					// A duration of -1 skips the seek, so the player is just paused where it
					// stopped.
					if (duration != -1) {
						mp.seekTo(duration - 1);
						mp.start();
					}
					mCompleted = true;
					mp.pause();
					// a negative duration moves on to the next item
					if (Element.getSourceParam(mSource, "duration", 0) < 0){
						mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
					}
				}else {
					// play again, recreating the playback when seeking back is not supported
					try {
						// Seeks to 1 when backward seeking is reported; otherwise the playback is
						// stopped and the path set again, which for VideoTexture resets the player
						// and prepares it again inside start.
						if (mVideoPlayer.canSeekBackward()) {
							mp.seekTo(1);
							mp.start();
						} else {
							mVideoPlayer.stopPlayback();
							mVideoPlayer.setVideoPath(mMediaPath);
							mVideoPlayer.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Counts repeats down, so mRepeat 2 gives two replays. After that the next
					// completion holds the last frame unless both looping flags are true, in which
					// case replay continues without a count.
					if (mRepeat > 0)
						mRepeat--;
				}
			}
		});

		// Stays hidden until startSource makes it visible.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void startSource()
	{
		setVisibility(View.VISIBLE);
		// The element becomes visible even when paused or in error; only the start is skipped.
		if (mVideoPlayer != null && !mHasPaused && mHasError == 0){
			mVideoPlayer.start();
		}
	}

	@Override
	public void destroySource()
	{
		// refresh the looped flag from the source
		mIsLooping = Element.getSourceParam(mSource, "looped", false);
		// The active-player slot is cleared before release nulls the players and removeAllViews
		// detaches the view, so the next prepareSource starts clean.
		destroyActiveVideoPlayer(this);
		release();
		mPlayerPrepared = false;
		removeAllViews();
		mHasPaused = false;
		mHasError = 0;
	}

	@Override
	public boolean hasPlayer()
	{
		return mVideoPlayer != null;
	}

	@Override
	public boolean isPlaying()
	{
		if (hasPlayer()){
			return mVideoPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public String getTransition()
	{
		// The texture player falls back to the parent's transition, while the surface player
		// passes an empty default to mParent.getTransition.
		String texture_default = mUseTextureView ? mParent.getTransition() : "";
		return mParent.getTransition(Element.getSourceParam(mSource, "transition", texture_default));
	}

	@Override
	protected void setPlayerVolume(float value)
    {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(value, value);
		}
	}

	@Override
	public long getPlayingPosition()
	{
		// Reports 0 whenever nothing is playing, including before preparation.
		if (isPlaying()) return mVideoPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public void adjustPlayingPosition(final long current_position)
    {
        if (isPlaying()){
            // The seek runs later on the UI thread, so the player is checked again there because
            // release may null it in between.
            AppConfig.APP_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoPlayer != null) mVideoPlayer.seekTo((int) current_position);
                }
            });
        }
    }

	@Override
	public void pause()
	{
		mHasPaused = true;
        if (mVideoPlayer == null) return;
		if (mVideoPlayer.isPlaying()){
			mVideoPlayer.pause();
		}
	}

	@Override
	public void play()
	{
		mHasPaused = false;
        if (mVideoPlayer == null) return;
		if (!mVideoPlayer.isPlaying()){
            try {
                mVideoPlayer.start();
            }catch (Exception e){}
		}
	}

	@Override
	public void restart()
	{
		// Rewinds to 0 only while the element is not paused and is playing.
		if (!mHasPaused){
			if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                try {
                    mVideoPlayer.seekTo(0);
                }catch (Exception e){}
			}
		}
	}

	@Override
	public void release()
	{
		if (mVideoPlayer != null){
			// For VideoTexture, suspend releases its MediaPlayer but leaves that player's field
			// set.
			mVideoPlayer.suspend();
			mVideoPlayer = null;
		}

		if (mMediaPlayer != null){
			mMediaPlayer = null;
		}
	}

    /*
     * VideoView that scales its measured size to the synced layout,
     * capped at the device's maximum supported size.
     */
	private class VideoSurface extends VideoView implements IVideo
	{
		public VideoSurface(Context context)
		{
			super(context);
		}

		@Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            // In sync mode without mirroring, the size is scaled and clamped: a width of 1920 with
            // mScaleW 2.5 gives 4800, capped to max_width (default 4096).
            if (SyncElement.enableSync && !SyncElement.IsDeviceMirroring){ // scale to the synced layout, capped at the device max size
                int limitW = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("max_width", 4096);
                int limitH = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("max_height", 4096);
                int ScaleW = (int)(width * AppConfig.APP_Context.mScaleW);
                int ScaleH = (int)(height * AppConfig.APP_Context.mScaleH);
                width = ScaleW < limitW ? ScaleW : limitW;
                height = ScaleH < limitH ? ScaleH : limitH;
            }
            setMeasuredDimension(width, height);
        }
	}

    /**
     * Makes a TextureView satisfy IVideo by owning a MediaPlayer and attaching it to a Surface
     * built from the texture, whichever of the two is ready first.
     */
    public class VideoTexture extends TextureView implements IVideo, TextureView.SurfaceTextureListener
	{
		protected MediaPlayer mMediaPlayer = null;
		/**
		 * Forwards to mPreparedListener so the listener can be stored after this forwarder is
		 * registered on the player.
		 */
		private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				if (mPreparedListener != null) mPreparedListener.onPrepared(mediaPlayer);
			}
		};
		private MediaPlayer.OnPreparedListener mPreparedListener = null;
		private Surface mSurface = null;
		/**
		 * Set by stopPlayback and cleared by release; while true, every start prepares the player
		 * first.
		 */
		private boolean mHasReset = false;
		public VideoTexture(Context context)
		{
			super(context);
		}

		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
		{
			mSurface = new Surface(surface);
			// If the player does not exist yet, initializeMediaPlayer attaches mSurface when it
			// creates the player.
			if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
		}

		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
		{
		}

		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
		{
			// Returning false keeps the SurfaceTexture unreleased by the view, as TextureView
			// defines.
			return false;
		}

		public void onSurfaceTextureUpdated(SurfaceTexture surface)
		{
		}

		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();
			if (mMediaPlayer == null) return;
			// Stops only while playing, since stop in other player states throws
			// IllegalStateException.
			if (isPlaying()) stop();
			release();
		}

		private void initializeMediaPlayer()
		{
			// The first call creates the player and registers this view as texture listener; later
			// calls reset the existing player to idle for a new source.
			if (mMediaPlayer == null){
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
				setSurfaceTextureListener(this);
				if (mSurface != null) mMediaPlayer.setSurface(mSurface);
			} else {
				reset();
			}
		}

		public void setDataSource(String path)
		{
			this.initializeMediaPlayer();
			try {
				// A failing path is only logged, leaving the player without a source.
				mMediaPlayer.setDataSource(path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		public void prepare()
		{
			try {
				// prepare is synchronous, so it blocks the calling thread until the source is
				// ready or fails.
				mMediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		public void setVideoPath(String path)
		{
			this.setDataSource(path);
		}

		public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
		{
			// store the listener and prepare the player right away
			mPreparedListener = listener;
			prepare();
		}

		public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
		{
			mMediaPlayer.setOnErrorListener(listener);
		}

		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
		{
			mMediaPlayer.setOnCompletionListener(listener);
		}

        // reads the hidden player metadata; seeking back counts as available unless the metadata says otherwise
        public boolean canSeekBackward() {
            boolean canSeekBackward = true;
            try {
                // Reads backward-seek support through reflection on hidden metadata methods; any
                // failure, or missing metadata, leaves the answer true, and only an explicit false
                // value returns false.
                final Method getMetadata = mMediaPlayer.getClass().getDeclaredMethod(
                        "getMetadata", boolean.class, boolean.class);
                getMetadata.setAccessible(true);
                Object data = getMetadata.invoke(mMediaPlayer, false, false);
                if(null != data) {
                    final Method has = data.getClass().getDeclaredMethod("has", int.class);
                    final Method getBoolean = data.getClass().getDeclaredMethod("getBoolean", int.class);
                    final int SEEK_BACKWARD_AVAILABLE = (Integer) data.getClass().getField("SEEK_BACKWARD_AVAILABLE").get(null);
                    has.setAccessible(true);
                    getBoolean.setAccessible(true);
                    if((Boolean) has.invoke(data, SEEK_BACKWARD_AVAILABLE)
                            && !(Boolean) getBoolean.invoke(data, SEEK_BACKWARD_AVAILABLE)) {
                        canSeekBackward = false;
                    }
                }

            } catch (Exception e) {
            }
            return canSeekBackward;
        }

		public int getCurrentPosition()
		{
			return mMediaPlayer.getCurrentPosition();
		}

		public int getDuration()
		{
			return mMediaPlayer.getDuration();
		}

		public boolean isPlaying()
		{
			try {
				// The player throws IllegalStateException in some states; that counts as not
				// playing.
				return mMediaPlayer.isPlaying();
			}
			catch (IllegalStateException e) {
				return false;
			}

		}

		public void pause()
		{
			mMediaPlayer.pause();
		}

		public void suspend()
		{
			if (mMediaPlayer != null)
				mMediaPlayer.release();
		}

		public void stopPlayback()
		{
			if (this.isPlaying()){
				mMediaPlayer.stop();
			}
            // After reset the source must be set and prepared again, which mHasReset makes start
            // do.
            mMediaPlayer.reset();
            mHasReset = true;
		}

		public void seekTo(int position)
		{
			mMediaPlayer.seekTo(position);
		}

		public void start()
		{
            if (mHasReset){
                prepare();
            }
			mMediaPlayer.start();
		}

		public void stop()
		{
			mMediaPlayer.stop();
		}

		public void reset()
		{
			try {
				mMediaPlayer.reset();
			} catch (IllegalStateException e) {
			}
		}

		public void release()
		{
			// reset swallows IllegalStateException so that release still runs and the field is
			// nulled.
			reset();
			mMediaPlayer.release();
			mHasReset = false;
			mMediaPlayer = null;
		}
	}

	/**
	 * Covers the methods both players share; VideoView provides them natively and setTag comes
	 * from View.
	 */
	interface IVideo
	{
		void setVideoPath(String path);
		void setOnPreparedListener(MediaPlayer.OnPreparedListener player);
		void setOnErrorListener(MediaPlayer.OnErrorListener listener);
		void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
		int getCurrentPosition();
		boolean isPlaying();
		void pause();
		void suspend();
		void stopPlayback();
		void seekTo(int position);
		void start();
        boolean canSeekBackward();
        void setTag(Object obj);
	}
}
