/*
 * Shows one image item inside a MixElement and supplies the media hooks that element calls.
 * setSource must run first: it stores the parent and the JSON source, sizes the item from the
 * parent's destination rect, fills the static resolution limits and resolves the local file path
 * that the other methods read. checkHasCrashed is polled and, when a prepared image shows no
 * drawable, calls restartImage. That runs the subclass's resetImage, prepareSource and
 * startSource, at most twice. The resolution limits are static, so every instance shares them
 * until clearImageCache zeroes them.
 */
package com.welvabex.elementviews.mixmedia.ImgViewers;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.mixmedia.MixMediaActions;
import com.welvabex.elementviews.mixmedia.MixVideo;
import com.welvabex.utils.DeviceInfo;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import java.io.File;

import org.json.JSONObject;

public abstract class MixImage extends FrameLayout implements MixMediaActions {
    protected String TAG = "MixImage";
    protected MixElement mParent;
    /**
     * Shared by all instances; zero means they have not been read yet, so the next setSource reads
     * them again.
     */
    protected static int MAX_WIDTH, MAX_HEIGHT;
    protected int mMediaWidth = 0, mMediaHeight = 0;
    protected JSONObject mSource = null;
    protected String mMediaPath = "";
    protected int mRetryCounter = 0;
    protected boolean mIsPrepared = false;
    public MixImage(Context context) {
        super(context);
    }

    /**
     * Passing true also zeroes the resolution limits, so the next setSource reads them from device
     * info again. The Glide caches are cleared on a background task, and any exception there is
     * swallowed.
     */
    public static void clearImageCache(boolean clearImageCache) {
        if (clearImageCache) {
            MAX_WIDTH = 0;
            MAX_HEIGHT = 0;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Glide.get(AppConfig.APP_Context).clearDiskCache();
                    Glide.get(AppConfig.APP_Context).clearMemory();
                } catch(Exception ex) {}
                return null;
            }
        }.execute();
    }

    /**
     * Always returns false; its only effect is the restart of a prepared image whose drawable is
     * missing or empty.
     */
    @Override
    public boolean checkHasCrashed() {
        if(mParent.mHasCrashed) {
            return false;
        }
        if(mIsPrepared && hasNullOrEmptyDrawable()) {
            restartImage();
        }
        return false;
    }

    /**
     * mRetryCounter is never reset in this class, so only two restarts happen. From 0 the first
     * call restarts with the counter at 1, the second restarts at 2, and the third resets, reaches
     * 3, logs code 390 and returns false. Later calls return false without resetting.
     */
    protected boolean restartImage() {
        if(mRetryCounter > 2) {
            return false;
        }
        resetImage();
        mRetryCounter++;
        if(mRetryCounter > 2) {
            LogDevice.code(390, new String[] {"image"});
            return false;
        }
        prepareSource();
        startSource();
        return true;
    }

    @Override
    public void deviceInfoChanged(JSONObject deviceInfo) {}

    @Override
    public void deviceOnlineChanged() {}

    public static void initializeSettings() {}

    public abstract boolean hasNullOrEmptyDrawable();

    @Override
    public void setContinuous(boolean isRepeat) {}

    @Override
    public void setSource(MixElement pParent, JSONObject pSource) {
        this.mParent = pParent;
        // Math.abs keeps the size positive even if the rect's edges are reversed.
        mMediaWidth = Math.abs(mParent.dst.right - mParent.dst.left);
        mMediaHeight = Math.abs(mParent.dst.bottom - mParent.dst.top);
        mSource = pSource;
        if (MAX_WIDTH == 0 || MAX_HEIGHT == 0) {
            MAX_WIDTH = AppConfig.APP_Context.mInitializecheck
                    .getDeviceInfo("max_resolution_width", 3840);
            MAX_HEIGHT = AppConfig.APP_Context.mInitializecheck
                    .getDeviceInfo("max_resolution_height", 2160);
            // On a portrait screen (width smaller than height) the two limits are swapped, so a
            // default 3840x2160 becomes 2160x3840.
            if (DeviceInfo.Width < DeviceInfo.Height) {
                MAX_WIDTH = AppConfig.APP_Context.mInitializecheck
                        .getDeviceInfo("max_resolution_height", 2160);
                MAX_HEIGHT = AppConfig.APP_Context.mInitializecheck
                        .getDeviceInfo("max_resolution_width", 3840);
            }
        }
        // Runs last because getMediaPath reads mSource.
        mMediaPath = getMediaPath();
    }
    
    /**
     * Only the file name is kept, placed in the image directory. For example, a local url
     * "a/b/c.jpg" maps to "<image dir>/c.jpg". Remote items use "save_name" instead of "url".
     */
    protected String getMediaPath() {
        if (JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1) {
            return getSavedRemoteFile(mSource).getAbsolutePath();
        } else {
            return getSavedFile(JSONHandler.getJsonParam(mSource, "url", "")).getAbsolutePath();
        }
    }

    public File getSavedFile(String image) {
        final String name = new File(image).getName();
        return new File(FileDetector.getDirElement("image"), name);
    }

    public File getSavedRemoteFile(JSONObject obj) {
        final String name = new File(JSONHandler.getJsonParam(obj, "save_name", "")).getName();
        return new File(FileDetector.getDirElement("image"), name);
    }

    @Override
    public int preloadTimer() {
        return Element.getSourceParam(mSource, "preload_timer", 2000);
    }

    @Override
    public void addToScreenShot(Canvas canvas) {}

    @Override
    public JSONObject getJsonSource() {
        return mSource;
    }

    @Override
    public void setSourceText(String pText) {}

    /**
     * When the item asks for "fade" and the previous item is a video, the video's own transition
     * is used instead.
     */
    @Override
    public String getTransition() {
        String transition = Element.getSourceParam(mSource, "transition",
                mParent.getTransition());
        if(transition != null
                && transition.equalsIgnoreCase("fade")
                && mParent.getPreviousItem() instanceof MixVideo) {
            transition = mParent.getPreviousItem().getTransition();
        }
        return mParent.getTransition(transition);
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

    /**
     * The second argument is ignored: a local image is its own thumbnail, and remote items give
     * "".
     */
    @Override
    public String generateThumb(int second) {
        if(JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1) {
            return "";
        }
        return mMediaPath;
    }

    @Override
    public MixElement getParentElement() {
        return mParent;
    }

    public abstract void resetImage();
}
