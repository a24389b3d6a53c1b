/*
 * Plays one image or GIF entry of a parent mixed-media element, driven by a JSON source object.
 * setSource stores the parent and JSON, applies the scale type and works out the local file path.
 * prepareSource then either loads that file through assignBitmap or, when the file is missing or
 * empty, marks the parent as crashed and requests a download. startSource turns on autostart and
 * prepares on demand, while checkHasCrashed and restartImage reload a prepared view that has no
 * bitmap, at most twice. resetImage and destroySource release the drawable and clear the prepared
 * and autostart flags, so the next start prepares again.
 */
package com.welvabex.elementviews.mixmedia.ImgViewers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.mixmedia.MixMediaActions;
import com.welvabex.elementviews.mixmedia.MixVideo;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.FileInfo;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MixImageGif extends GifImageView implements MixMediaActions
{
    /**
     * Log tag used by this class's debug output.
     */
    private String TAG = "MixImageGif";

    private MixElement mParent = null;
    private String mMediaPath = "";
    private JSONObject mSource;

    private boolean mIsPrepared = false;
    private boolean mAutoStart = false;
    /**
     * Cancelled by resetImage and nulled by assignBitmap.
     */
    private AsyncTask<File, Integer, Bitmap> mTask = null;
    /**
     * Non-null while a URL download is in flight, which blocks a second setImageUrl call until
     * onPostExecute clears it.
     */
    private AsyncTask<String, Void, File> mRemoteTask = null;

    /**
     * Counts reloads done by restartImage; the code shown here only increments it.
     */
    private int mRetryCounter = 0;

    public MixImageGif(Context context)
    {
        super(context);
    }

    @Override
    public int preloadTimer()
    {
        // Defaults to 2000 when the source has no preload_timer.
        return Element.getSourceParam(mSource, "preload_timer", 2000);
    }

    /**
     * A drawable that is not a BitmapDrawable counts as empty, and so does a BitmapDrawable whose
     * bitmap is null.
     */
    public boolean hasNullOrEmptyDrawable()
    {
        Drawable image = getDrawable();
        BitmapDrawable bitmap = (image instanceof BitmapDrawable) ? (BitmapDrawable) image : null;
        return (bitmap == null || bitmap.getBitmap() == null);
    }

    /**
     * Returns false on every path; the only effect is the restart side effect, which is skipped
     * when the parent is already flagged as crashed.
     */
    @Override
    public boolean checkHasCrashed()
    {
        boolean didCrashed = mParent.mHasCrashed;
        if (didCrashed)
        {
            return false;
        }
        if(mIsPrepared && hasNullOrEmptyDrawable())
        {
            restartImage();
        }

        return false;
    }

    /**
     * Counter trace: the first call takes it from 0 to 1 and reloads, and the second takes it to 2
     * and reloads. The third takes it to 3, logs code 390 and returns false, and any later call
     * returns false at once without resetting.
     */
    protected boolean restartImage()
    {
        if(mRetryCounter > 2)
        {
            return false;
        }

        // resetImage clears mIsPrepared, so the prepareSource call below really reloads instead of
        // returning early.
        resetImage();
        mRetryCounter++;
        if(mRetryCounter > 2)
        {
            LogDevice.code(390, new String[]{"image"});
            return false;
        }

        prepareSource();
        startSource();
        return true;
    }

    @Override
    public void setSource(final MixElement pParent, final JSONObject pSrc)
    {
        mParent = pParent;
        mSource = pSrc;

        // scale_type must be a valid ScaleType ordinal, otherwise values()[...] throws
        // ArrayIndexOutOfBoundsException; the default is the ordinal of FIT_XY.
        ScaleType scaleType = ScaleType.values()[Element.getSourceParam(mSource, "scale_type", ScaleType.FIT_XY.ordinal())];
        setScaleType(scaleType);

        try
        {
            boolean isRemote = JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1;

            if(isRemote)
            {
                // Remote entries use the file named by save_name inside the image directory.
                mMediaPath = getSavedRemoteFile(mSource).getAbsolutePath();
            }
            else
            {
                // Only the last path segment of url is kept, so a url of a/b/pic.gif resolves to
                // the element directory plus /image/pic.gif.
                String fname =  new File(mSource.getString("url")).getName();
                mMediaPath = FileDetector.getDirElement() + "/image/" + fname;
            }
        } catch (JSONException e)
        {
            // If url is missing, the path stays empty; prepareSource then finds no file and
            // requests a download.
            mMediaPath = "";
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getJsonSource() {
        return mSource;
    }

    /**
     * Tries the path as given first, then relative to the element directory; if neither exists
     * nothing is shown.
     */
    public void setImagePath(String thumbPath)
    {
        File file = new File(thumbPath);
        if(!file.exists())
        {
            thumbPath = FileDetector.getDirElement() + "/" + thumbPath;
        }
        file = new File(thumbPath);
        if(file.exists())
        {
            assignBitmap(file);
        }
    }

    public void setImageUrl(String thumbPath)
    {
        if(mRemoteTask != null)
        {
            return;
        }

        mRemoteTask = new AsyncTask<String, Void, File>()
        {
            private File outFile  = null;

            @Override
            protected File doInBackground(String... params)
            {
                String url = params[0];

                // Downloads into whatever mMediaPath holds when the task runs; the file is handed
                // back only if downloadFile reports success.
                FileInfo fileInfo = new FileInfo(mMediaPath);
                if(fileInfo.downloadFile(url))
                {
                    outFile = fileInfo.getFile();
                }
                return outFile;
            }

            @Override
            protected void onPostExecute(File result)
            {
                // onPostExecute runs on the UI thread, so the view can be updated here; a failed
                // download leaves the current image in place.
                if(result != null)
                {
                    assignBitmap(result);
                }
                mRemoteTask = null;
            }
        };
        mRemoteTask.execute(thumbPath);
    }

    @Override
    public void prepareSource()
    {
        if(mIsPrepared)
        {
            return;
        }

        // Set before the file checks, so a missing or empty file does not trigger a repeat
        // download request on the next call; only resetImage clears the flag.
        mIsPrepared = true;

        File file = new File(mMediaPath);
        if(!file.exists())
        {
            if(AppConfig.DEBUG)
            {
                Log.d(TAG, " Display: request Downloads" + file.getName());
            }
            mParent.mHasCrashed = true;
            AppConfig.APP_Context.requestDownload(mMediaPath);
            return;
        }

        long len = file.length();
        if(len == 0)
        {
            if(AppConfig.DEBUG)
            {
                Log.d(TAG, " Display: Empty " + file.getName());
            }
            // A zero-length file is deleted before the new request, so the download starts from
            // nothing.
            file.delete();
            mParent.mHasCrashed = true;
            AppConfig.APP_Context.requestDownload(mMediaPath);
            return;
        }

        assignBitmap(file);
    }

    /**
     * pSource is not read; only the name part of entry is used, placed under the image directory.
     */
    public static File getSavedRemoteFile(JSONObject pSource, String entry)
    {
        String fname = new File(entry).getName();
        File dest = new File(FileDetector.getDirElement("image"), fname);
        return dest;
    }

    public static File getSavedRemoteFile(JSONObject pSource)
    {
        // Directory parts of save_name are dropped, so sub/dir/x.gif becomes x.gif in the image
        // directory.
        String name = new File(JSONHandler.getJsonParam(pSource, "save_name", "")).getName();
        File dest = new File(FileDetector.getDirElement("image"), name);
        return dest;
    }

    private void assignBitmap(File file)
    {
        setImageURI(Uri.fromFile(file));
        // startSource can reach this again through prepareSource, but mIsPrepared is already true
        // by then, so the chain stops after one more hasNullOrEmptyDrawable check.
        if(mAutoStart)
        {
            startSource();
        }
        mTask = null;
    }

    @Override
    public void startSource()
    {
        // Set before preparing, so an assignBitmap that happens later still auto-starts.
        mAutoStart = true;
        if (!mIsPrepared)
        {
            prepareSource();
        }

        boolean hasNull = hasNullOrEmptyDrawable();
        // Warns only in debug builds, when the image is empty and the parent's index has not moved
        // in a container with more than one child.
        if (AppConfig.DEBUG && hasNull && mParent.getPreviousIndex() == mParent.getCurrentIndex() && mParent.getChildCount() > 1)
        {
            Log.e(TAG, " Display: image is showing white - " + JSONHandler.getJsonParam(mSource, "name", ""));
            LogDevice.code(160, true, new String[]{" DEBUG - image is showing white " + JSONHandler.getJsonParam(mSource, "name", "")});
        }
    }

    void resetImage()
    {
        if(mTask != null)
        {
            mTask.cancel(true);
        }
        mTask = null;
        // Both flags are cleared so a later startSource prepares and loads the file again.
        mAutoStart = false;
        mIsPrepared = false;

        try
        {
            // Any failure here is absorbed by the catch, such as a drawable that is not a
            // BitmapDrawable.
            BitmapDrawable bd = (BitmapDrawable) getDrawable();
            if (bd != null)
            {
                Bitmap bmp = bd.getBitmap();
                if (bmp != null)
                {
                    bmp.recycle();
                }
            }
            setImageDrawable(null);
        } catch (Exception e)
        {
            if (AppConfig.DEBUG)
            {
                Log.d(TAG, "Unable to destroy ImageDrawable");
            }
        }
    }

    @Override
    public void destroySource()
    {
        // When the parent itself is being destroyed, the image is always released. Otherwise it is
        // kept for remote sources, or when destory_after_load is false (the default is true).
        if(!mParent.mBeingDestroyed)
        {
            boolean isRemove = Element.getSourceParam(mSource, "destory_after_load", true);
            boolean isRemote = JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1;
            if(!isRemove || isRemote)
            {
                return;
            }
        }
        resetImage();
    }

    @Override
    public void setSourceText(String text)
    {
        // The source is marked remote, so destroySource afterwards keeps the image and
        // generateThumb returns "".
        boolean isRemote = JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1;
        if(!isRemote)
        {
            try
            {
                mSource.put("is_remote", 1);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        mMediaPath = text;
        // text must have at least four characters, or substring throws
        // StringIndexOutOfBoundsException; only the exact lowercase prefix http counts as a URL.
        String http = mMediaPath.substring(0, 4);
        if(http.equals("http"))
        {
            setImageUrl(mMediaPath);
        }
        else
        {
            setImagePath(mMediaPath);
        }
    }

    @Override
    public void setContinuous(boolean isContinuous) {

    }

    @Override
    public String getTransition()
    {
        // The source's own transition wins over the parent's. A fade that follows a video takes
        // the video's transition instead.
        String transition = Element.getSourceParam(mSource, "transition", mParent.getTransition());
        if(transition != null && transition.equalsIgnoreCase("fade"))
        {
            if(mParent.getPreviousItem() instanceof MixVideo)
            {
                transition = mParent.getPreviousItem().getTransition();
            }
        }
        return mParent.getTransition(transition);
    }

    @Override
    public int getTransitionTimer()
    {
        return Element.getSourceParam(mSource, "transition_timer", mParent.getTransitionTimer());
    }

    @Override
    public int getDuration() {
        return Element.getSourceParam(mSource, "duration", 0);
    }

    @Override
    public String generateThumb(int width)
    {
        // width is ignored; remote sources have no local thumbnail and return "".
        boolean isRemote = JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1;
        if(isRemote)
        {
            return "";
        }
        return mMediaPath;
    }

    @Override
    public MixElement getParentElement()
    {
        return mParent;
    }

    @Override
    public void addToScreenShot(Canvas canvas)
    {

    }

    @Override
    public void deviceOnlineChanged()
    {
    }

    @Override
    public void deviceInfoChanged(JSONObject info)
    {
    }
}
