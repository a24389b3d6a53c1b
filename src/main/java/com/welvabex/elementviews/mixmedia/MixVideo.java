/*
 * Base for one video item inside a MixElement; subclasses supply the actual player through the
 * abstract methods. setSource resolves the media path and applies the mute and volume settings.
 * The static mActiveVideoPlayers list caps how many players exist at once: the newest is kept at
 * index 0 and older ones are released past the "video_allows" limit. checkHasCrashed is polled and
 * compares playback positions between calls to detect a stall, then restarts the player through
 * destroySource, prepareSource and startSource. It also drives sync seeks to slave screens. Frame
 * capture serves both screenshots and PNG thumbnails saved beside the video file.
 */
package com.welvabex.elementviews.mixmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.widget.FrameLayout;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.serversync.SyncElement;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MixVideo extends FrameLayout implements MixMediaActions {
    protected String TAG = "MixVideo";
    protected MixElement mParent;
    protected JSONObject mSource;
    protected String mMediaPath = "";
    protected boolean mPlayerPrepared = false;
    protected int mRepeat = 0;
    protected boolean mIsLooping = false;
    /**
     * -1000 means there is no previous position yet, so the next stall check only records a
     * baseline.
     */
    protected long mLastPlayedPosition = -1000;
    protected boolean mCompleted = false;
    protected int mRetryCounter = 0;
    protected boolean mHasStopped = false;
    protected boolean mHasPaused = false;
    /**
     * Shared by every instance and ordered newest first; entries past the allowed count are
     * released.
     */
    protected static ArrayList<MixVideo> mActiveVideoPlayers = new ArrayList<>();

    public MixVideo(Context context) {
        super(context);
    }

    @Override
    public int preloadTimer() {
        return Element.getSourceParam(mSource, "preload_timer", 2000);
    }

    @Override
    public void setContinuous(boolean flag) {
        mIsLooping = flag;
    }

    @Override
    public void setSource(MixElement parent, JSONObject options) {
        mParent = parent;
        mSource = options;
        mIsLooping = Element.getSourceParam(options, "looped", false);
        try {
            if (JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1) {
                mMediaPath = mSource.getString("url");
            } else {
                File file = new File(mSource.getString("url"));
                mMediaPath = FileDetector.getDirElement() + "/video/" + file.getName();
            }
        } catch (JSONException e) {
            mMediaPath = "";
            e.printStackTrace();
        }
        setBackgroundColor(Color.BLACK);
        // Mute is applied before volume, and each call pushes getVolume() to the player. "volume"
        // is taken as 0–100 and scaled, so 50 becomes 0.5.
        setMute(Element.getSourceParam(mSource, "mute", false));
        setVolume(((float)Element.getSourceParam(mSource, "volume", 100)) / 100);
    }

    /**
     * For a missing local file, this asks the app to download it, marks the parent as crashed and
     * returns "". If "duration" is negative and the parent holds more than one child, the parent
     * is also told to move on and that the media completed.
     */
    public String getMediaPath() {
        if (!new File(mMediaPath).exists()
                && JSONHandler.getJsonParam(mSource, "is_remote", 0) == 0) {
            AppConfig.APP_Context.requestDownload(mMediaPath);
            mParent.mHasCrashed = true;
            if (Element.getSourceParam(mSource, "duration", 0) < 0
                    && mParent.getChildCount() > 1) {
                mParent.triggerHandler(MixElement.MSG_VIEW.GO_NEXT);
                mParent.triggerHandler(MixElement.MSG_VIEW.MEDIA_COMPLETED);
            }
            return "";
        }
        return mMediaPath;
    }

    @Override
    public JSONObject getJsonSource() {
        return mSource;
    }

    /**
     * Any existing player with the same parent element is released and removed first, so one
     * element never holds two players. The new player goes to the front, and the tail past
     * "video_allows" is released. For example, with a limit of 1 and list [A], adding B gives [B,
     * A], then A is released. With a limit of 0 the new player is itself released and false is
     * returned.
     */
    public boolean setActiveVideoPlayer(MixVideo player) {
        if (!mActiveVideoPlayers.contains(player)) {
            int allowedVideo = AppConfig.APP_Context.mInitializecheck
                    .getDeviceInfo("video_allows", 1);
            for (Iterator<MixVideo> it = mActiveVideoPlayers.iterator(); it.hasNext(); ) {
                MixVideo p = it.next();
                if (p.getParentElement() == player.getParentElement()) {
                    p.release();
                    it.remove();
                }
            }
            mActiveVideoPlayers.add(0, player);
            if(mActiveVideoPlayers.size() > allowedVideo) {
                for (Iterator<MixVideo> iterator = mActiveVideoPlayers
                        .subList(allowedVideo, mActiveVideoPlayers.size())
                        .iterator(); iterator.hasNext(); ) {
                    MixVideo oldPlayer = iterator.next();
                    oldPlayer.release();
                    iterator.remove();
                }
            }
        }
        return mActiveVideoPlayers.contains(player);
    }

    /**
     * Returns the live shared list, so changes by callers affect the cap bookkeeping.
     */
    public static ArrayList<MixVideo> getActivePlayers() {
        return mActiveVideoPlayers;
    }

    public static void destroyActiveVideoPlayer(MixVideo player) {
        player.release();
        mActiveVideoPlayers.remove(player);
    }

    public static void destroyActiveVideoPlayer() {
        for (MixVideo player: mActiveVideoPlayers) {
            player.release();
        }
        mActiveVideoPlayers.clear();
    }

    /**
     * Same bounded pattern as the image restart: two restarts, then a third call logs code 390 and
     * gives up. Unlike images, progress in checkHasCrashed resets the counter to 0.
     */
    protected boolean restartPlayer() {
        if(mRetryCounter > 2) {
            return false;
        }
        destroySource();
        mRetryCounter++;
        if(mRetryCounter > 2) {
            LogDevice.code(390, new String[]{"video"});
            return false;
        }
        prepareSource();
        startSource();
        return true;
    }

    /**
     * Always returns false. Only an unfinished, unpaused, active player whose parent has not
     * crashed is checked. A player that is not playing counts as position 0. If the position moved
     * less than 500 ms since the last poll, the player is restarted. For example, last 12000 and
     * now 12300 gives a difference of 300, which triggers a restart. Any exception clears the
     * baseline.
     */
    @Override
    public boolean checkHasCrashed() {
        if (mPlayerPrepared && hasPlayer()) {
            if(!mCompleted && !mHasPaused && !mParent.mHasCrashed
                    && mActiveVideoPlayers.contains(this)) {
                try {
                    long startTime = 0;
                    if(isPlaying()) {
                        startTime = getPlayingPosition();
                    }
                    if(mLastPlayedPosition != -1000) {
                        if(Math.abs(startTime - mLastPlayedPosition) < 500) {
                            mLastPlayedPosition = startTime;
                            restartPlayer();
                            mHasStopped = true;
                        } else {
                            // Progress resets the retry count; after a restart it is logged once as
                            // code 393. In normal progress, the first item in a synced tile tells
                            // its slaves to seek.
                            mRetryCounter = 0;
                            if(mHasStopped) {
                                LogDevice.code(393, new String[] {"video"});
                                mHasStopped = false;
                            } else {
                                if(mParent.mFirstInTile
                                        && SyncElement.enableSync) {
                                    SyncElement.notifySlaveVideo(this, "seek");
                                }
                            }
                        }
                    }
                    mLastPlayedPosition = startTime;
                }catch(Exception ex) {
                    mLastPlayedPosition = -1000;
                }
            }
        }
        return false;
    }

    /*
     * Get Video Thumb
     */
    public static Bitmap getVideoCaptureFrame(String videoPath, long position) {
        Bitmap bmp;
        if((bmp = videoCaptureWithMeta(videoPath, position)) == null) {
            bmp = videoCaptureWithMediaStore(videoPath);
        }
        return bmp;
    }

    private static Bitmap videoCaptureWithMediaStore(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, 2);
    }

    private static Bitmap videoCaptureWithMeta(String videoPath, long position) {
        Bitmap bmp = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, hence the multiply by 1000.
            bmp = mediaMetadataRetriever.getFrameAtTime(position * 1000);
        } catch(Exception ex) {

        } finally {
            try {
                // If the constructor itself failed, the retriever is null; the resulting exception
                // is caught here.
                mediaMetadataRetriever.release();
            } catch(Exception ex) {

            }
        }
        return bmp;
    }

    /**
     * Draws only when a player exists, the "capture_frame" device setting is true and playback is
     * running. The current frame is scaled into the parent's location rect.
     */
    @Override
    public void addToScreenShot(Canvas canvas) {
        if (!hasPlayer()) {
            return;
        }
        boolean capture_frame = AppConfig.APP_Context.mInitializecheck
                .getDeviceInfo("capture_frame", false);
        if(!capture_frame) {
            return;
        }
        if (isPlaying()) {
            Bitmap bmp = getVideoCaptureFrame(mMediaPath, getPlayingPosition());
            if (bmp != null) {
                canvas.drawBitmap(bmp, null, mParent.getLocationRect(),
                        null);
            }
        }
    }

    @Override
    public void setSourceText(String pText) {
        // Commands are case-insensitive, "STOP" behaves like "PAUSE", and unknown text is ignored.
        switch (pText.toUpperCase()) {
            case "PLAY":
                play();
                break;
            case "STOP":
            case "PAUSE":
                pause();
                break;
            case "RESTART":
                restart();
                break;
        }
    }

    @Override
    public String getTransition() {
        return mParent.getTransition(Element.getSourceParam(mSource, "transition",
                mParent.getTransition()));
    }

    @Override
    public int getTransitionTimer() {
        return Element.getSourceParam(mSource, "transition_timer",
                mParent.getTransitionTimer());
    }

    @Override
    public int getDuration() {
        return Element.getSourceParam(mSource, "duration", 0);
    }

    @Override
    public String generateThumb(int second) {
        FileOutputStream out = null;
        try {
            if(JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1) {
                return "";
            }
            // The thumbnail sits beside the video with the second appended, e.g.
            // "/d/video/clip.mp4" at 5 gives "/d/video/clip_5.png". A path with no dot throws here
            // and ends in the catch, returning "".
            String thumbPath = mMediaPath.substring(
                    0, mMediaPath.lastIndexOf("."))
                    + "_" + second + ".png";
            File fThumb = new File(thumbPath);
            // An existing thumbnail is reused without decoding the video again.
            if(fThumb.exists()) {
                return thumbPath;
            }
            // Seconds are converted to the milliseconds that getVideoCaptureFrame expects.
            Bitmap frame = getVideoCaptureFrame(mMediaPath, second * 1000L);
            if (frame == null) {
                return "";
            }
            out = new FileOutputStream(fThumb);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            return thumbPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public MixElement getParentElement() {
        return mParent;
    }

    private float mVolume = 0;
    private boolean mIsMuted = false;

    public void setMute(boolean mute) {
        mIsMuted = mute;
        setPlayerVolume(getVolume());
    }

    public void setVolume(float volume) {
        mVolume = volume;
        setPlayerVolume(getVolume());
    }

    /**
     * Muting reports 0 but keeps mVolume, so unmuting restores the earlier level.
     */
    public float getVolume() {
        if(mIsMuted) {
            return 0;
        } else {
            return mVolume;
        }
    }

    public abstract long getPlayingPosition();
    public abstract boolean hasPlayer();
    public abstract boolean isPlaying();
    public abstract void adjustPlayingPosition(long position);
    @Override
    public abstract void destroySource();
    @Override
    public abstract void prepareSource();
    @Override
    public abstract void startSource();
    protected abstract void setPlayerVolume(float volume);
    public abstract void release();
    public abstract void restart();
    public abstract void play();
    public abstract void pause();
    @Override
    public void deviceOnlineChanged() {}

    @Override
    public void deviceInfoChanged(JSONObject deviceInfo) {}
}
