/*
 * Loads a single still image from a local path, a downloaded URL or Base64 text, decodes it and,
 * when needed, downscales it to the screen or surface limits, then shows it in either an ImageView
 * child or a SurfaceView child. Control runs prepareSource → loadFromFile → loadAndSample (on a
 * background AsyncTask by default) → assignBitmap → setImageBitmap. Scaled results are cached as
 * files in a "scaled" folder next to the source. startSource sets mAutoStart so that a load
 * finishing later displays itself. mHasSetBitmap lets each cycle push the image to a view once,
 * and resetImage clears all shared state so the next prepareSource starts from scratch.
 */
package com.welvabex.elementviews.mixmedia.ImgViewers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvabex.activities.BaseActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.common.Common;
import com.welvabex.elementviews.Element;
import com.welvabex.utils.DeviceInfo;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.FileInfo;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.json.JSONException;

public class MixImageStd extends MixImage {
    private String TAG = "MixImageStd";
    /**
     * Set by startSource and cleared by resetImage; while true, assignBitmap shows the new bitmap
     * at once and calls startSource again.
     */
    private boolean mAutoStart = false;
    /**
     * The background decode in flight; it is cancelled before a new load starts or on reset, and
     * cleared by assignBitmap once its result is delivered.
     */
    private AsyncTask<File, Integer, Bitmap> mTask = null;
    private AsyncTask<String, Void, File> mRemoteTask = null;
    /**
     * Cache path for the downscaled copy of the current source; it is set during loadAndSample and
     * stays null when no copy should be written.
     */
    private File mScaledFile;
    private ImageView mImageView = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Last decoded bitmap, kept so startSource can show it if loading finished before the element
     * was started.
     */
    private Bitmap mBitmap;
    /**
     * True once setImageBitmap has pushed an image to a view; further calls do nothing until
     * loadAndSample, startSource (surface path), resetImage or the Base64 path clears it.
     */
    private boolean mHasSetBitmap = false;
    /**
     * Computed in prepareSource from device settings; together with the "image_view" = "surface"
     * setting it routes large images to a SurfaceView instead of an ImageView.
     */
    private boolean mIsSurfaceAble = false;

    public MixImageStd(Context context) {
        super(context);
    }

    @Override
    public boolean hasNullOrEmptyDrawable() {
        // Reports true only when an image was marked as set but the ImageView now holds no bitmap
        // drawable, for example after its bitmap was recycled; before any set it returns false.
        if (mImageView!=null && mHasSetBitmap) {
            Drawable drawable = mImageView.getDrawable();
            BitmapDrawable bitmapDrawable = (drawable instanceof BitmapDrawable) ? (BitmapDrawable) drawable : null;
            if ( bitmapDrawable == null || bitmapDrawable.getBitmap() == null) return true;
        }
        return false;
    }

    public void setImagePath(String str) {
        File file = new File(str);
        // A name that does not exist as given is retried under the element directory, e.g. "a.jpg"
        // becomes that directory plus "/a.jpg"; decoding here is synchronous and skips resampling
        // and the cache.
        if (!file.exists()) str = FileDetector.getDirElement() + "/" + str;
        file = new File(str);
        if (file.exists()) {
            assignBitmap(BitmapFactory.decodeFile(str));
        }
    }

    public void setImageUrl(final String url) {
        FileInfo downloading = new FileInfo(getMediaPath());
        downloading.downloadFileAsync(url, new FileDetector.OnReadBytes() {
            private int mCurrentPercentage = -1;

            @Override
            public void trigger(long currentValue, long maxValue) {
                // Progress is sent to the app handler only when the rounded percentage changes,
                // e.g. 512 of 1024 bytes gives 50 and further callbacks at 50 send nothing.
                int percentage = Math.round((currentValue / (float) maxValue) * 100);
                if (mCurrentPercentage != percentage) {
                    mCurrentPercentage = percentage;
                    AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.DOWNLOADPROGRESS, mCurrentPercentage);
                }
            }

            @Override
            public void onComplete(File file) {
                // drop any stale scaled copy of the downloaded file
                mScaledFile = getScaledFile(downloading.getFile());
                // Without this delete, loadAndSample would find the old cached copy and show the
                // previous image instead of the new download.
                if (mScaledFile != null && mScaledFile.exists()) mScaledFile.delete();
                mScaledFile = null;
                loadFromFile(file);
                // A value of -1 tells the handler that the download progress display is finished.
                AppConfig.APP_Context.triggerHandler(BaseActivity.MSG_ACTION.DOWNLOADPROGRESS, -1);
                LogDevice.code(254, url);
            }

            @Override
            public void onError(Exception e) {
                LogDevice.code(253, url, e.getMessage());
            }

            @Override
            public void reloadFile(File mediaFile) {
            }
        });
    }

    /**
     * Reads the whole file into memory in 1 KB chunks, checking for cancellation on each chunk,
     * then decodes it with a sample size fitted to the screen. On success it overwrites the source
     * file with the smaller re-encoded bitmap, so later plain decodes of that file work at the
     * reduced size. Returns null on cancel, I/O error or undecodable data.
     */
    private static Bitmap decodeLrgFile(File mediaFile, AsyncTask<File, Integer, Bitmap> task) {
        try {
            Bitmap bitmap = null;
            FileInputStream fis = new FileInputStream(mediaFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            for (int readNum; (readNum = bis.read(data, 0, data.length)) > 0; ) {
                if (task != null && task.isCancelled()) break;
                buf.write(data, 0, readNum);
            }
            bis.close();
            data = buf.toByteArray();
            buf.close();
            // Checked again after reading so a cancelled task skips the costly decode and leaves
            // the file untouched.
            if (task != null && task.isCancelled()) return null;
            bitmap = decodeSampledBitmapFromResource(DeviceInfo.Width, DeviceInfo.Height, data);
            if (bitmap != null) {
                FileOutputStream fos = new FileOutputStream(mediaFile);
                // The extension is the text after the last dot; only "png" in any letter case
                // keeps PNG, and every other name, including one without a dot, is re-encoded as
                // JPEG at quality 100.
                String ext = mediaFile.getAbsolutePath().substring(mediaFile.getAbsolutePath().lastIndexOf(".") + 1);
                if (ext.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
                fos.close();
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Attempts an exclusive lock on the file; a null result from tryLock means the lock is held
     * elsewhere and reports true, while I/O errors report false.
     */
    public boolean isLocked(File path) {
        try {
            RandomAccessFile craf = new RandomAccessFile(path, "rw");
            if (craf.getChannel().tryLock() == null) return true;
            craf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void unlock(File file) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
        FileLock fileLock = fileOutputStream.getChannel().lock();
        if (fileLock == null) return;
        fileLock.release();
        fileLock.channel().close();
    }

    private void loadFromFile(File mediaFile) {
        // The "async_loading" source parameter defaults to true. In that case decoding runs on an
        // AsyncTask and the result reaches assignBitmap on the UI thread. Otherwise decoding
        // blocks the calling thread.
        if (Element.getSourceParam(mSource, "async_loading", true)) {
            // Cancelling the earlier task means its onPostExecute never runs, so a slow old load
            // cannot replace a newer image.
            if(mTask!=null) mTask.cancel(true);
            mTask = new AsyncTask<File, Integer, Bitmap>() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    assignBitmap(bitmap);
                }

                @Override
                protected Bitmap doInBackground(File... params) {
                    if (isCancelled()) return null;
                    return loadAndSample(params[0], this);
                }
            };
            mTask.execute(mediaFile);
        } else assignBitmap(loadAndSample(mediaFile, null));
    }

    /**
     * Returns the bitmap to show, preferring in order a full-size decode when resampling is off,
     * an existing cached copy, an unscaled decode when the image already fits, and finally a
     * freshly scaled bitmap that is also saved to the cache.
     */
    private Bitmap loadAndSample(File datafile, AsyncTask<File, Integer, Bitmap> task) {
        // hold the image size first, then the size to scale to
        int width = DeviceInfo.Width;
        int height = DeviceInfo.Height;
        Bitmap bitmap = null;
        if (!datafile.exists()) return null;
        // Cleared here so the result of this load can be pushed to a view even if a previous image
        // was already shown.
        mHasSetBitmap = false;
        // ROTATE is true when the device rotation setting is 0, and it serves as the default for
        // "resample_save", which decides whether scaled copies are cached.
        boolean ROTATE = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("rotation", 0) == 0;
        boolean USE_SCALED = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("resample_save", ROTATE);
        try {
            // Resampling is on by default; when it is off the image is decoded at full size, and
            // an OutOfMemoryError there falls through to the resampling path below instead of
            // failing.
            if (!Element.getSourceParam(mSource, "resample", AppConfig.APP_Context.mInitializecheck.getDeviceInfo("resample", true))) {
                bitmap = BitmapFactory.decodeFile(datafile.getAbsolutePath());
                if (bitmap == null) bitmap = decodeLrgFile(datafile, task);
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
        }
        if (USE_SCALED) {
            mScaledFile = getScaledFile(datafile);
            if (mScaledFile!=null && mScaledFile.exists()) {
                if (AppConfig.DEBUG) Log.d(TAG, " Display: preloading "+mScaledFile.getAbsolutePath());
                return BitmapFactory.decodeFile(mScaledFile.getAbsolutePath());
            }
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; if the
            // file cannot be read the width is not positive and the last else branch below
            // applies.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(datafile.getAbsolutePath(), bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        } catch (Exception e) {
        }
        mScaledFile = null;
        try {
            // In surface mode sizes are capped at MAX_WIDTH by MAX_HEIGHT. Otherwise an image
            // larger than the screen in either dimension is stretched to exactly the screen size,
            // so 4000x3000 on a 1920x1080 screen becomes 1920x1080 without keeping the aspect
            // ratio. An image that fits is decoded as-is and not cached.
            if(mIsSurfaceAble && JSONHandler.getJsonParam(mSource, "image_view", AppConfig.APP_Context.mInitializecheck.getDeviceInfo("image_view", "")).equalsIgnoreCase("surface")) {
                if (width > MAX_WIDTH || height > MAX_HEIGHT) {
                    width = MAX_WIDTH;
                    height = MAX_HEIGHT;
                }
            } else if (width > DeviceInfo.Width || height > DeviceInfo.Height) {
                width = DeviceInfo.Width;
                height = DeviceInfo.Height;
            } else if(width > 0) return BitmapFactory.decodeFile(datafile.getAbsolutePath());
            else {
                width = DeviceInfo.Width;
                height = DeviceInfo.Height;
            }
            if (USE_SCALED) {
                // Pointing mScaledFile at the cache path makes the scaled result below get written
                // there; when caching is off it stays null and nothing is saved.
                mScaledFile = getScaledFile(datafile);
                if (mScaledFile.exists()) {
                    if (AppConfig.DEBUG) Log.d(TAG, " Display: loading "+mScaledFile.getAbsolutePath());
                    return BitmapFactory.decodeFile(mScaledFile.getAbsolutePath());
                }
            }
            Bitmap source = BitmapFactory.decodeFile(datafile.getAbsolutePath());
            // The fallback through decodeLrgFile may rewrite the source file at reduced size
            // before it is scaled here.
            if (source == null) source = decodeLrgFile(datafile, task);
            if (source == null) return null;
            bitmap = Bitmap.createScaledBitmap(source, width, height, true);
            if (mScaledFile != null) {
                try {
                    if (AppConfig.DEBUG) Log.d(TAG, " Display: scaling "+mScaledFile.getAbsolutePath());
                    if (!mScaledFile.getParentFile().exists()) mScaledFile.getParentFile().mkdirs();
                    // createNewFile succeeds only when the file is absent, so an existing cached
                    // copy is never overwritten; the name suffix picks PNG or JPEG.
                    if (mScaledFile.createNewFile()) {
                        FileOutputStream out = new FileOutputStream(mScaledFile);
                        bitmap.compress(mScaledFile.getName().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (OutOfMemoryError e) {
            // On memory exhaustion the failure is logged and, unless disabled by device setting,
            // the slideshow is stopped and the app restarted; the method then returns null unless
            // scaling had already finished.
            LogDevice.code(160, true, " attempting to load image");
            if (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("enable_OutOfMemory_restart", true)) {
                mParent.setSlideshow(false);
                AppConfig.APP_Context.restartApp(false);
            }
        }
        return bitmap;
    }

    private File getScaledFile(File datafile) {
        // Maps a source to a same-named file in a "scaled" subfolder, e.g. /media/a.jpg becomes
        // /media/scaled/a.jpg.
        return new File(new File(datafile.getParent(), "scaled"), datafile.getName());
    }

    private Bitmap decodeFile(File f) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            //The new size we want to scale to
            final int REQUIRED_SIZE = 70;
            //Find the scale value
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void prepareSource() {
        // setup our parameters
        mIsSurfaceAble = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("image_surface_enable", (mMediaWidth > mMediaHeight && DeviceInfo.Width == mMediaWidth && DeviceInfo.Height == mMediaHeight));
        if (mIsPrepared) return;
        mIsPrepared = true;
        File file = new File(mMediaPath);
        // For a missing remote source, the saved copy is shown when offline, otherwise the URL is
        // fetched again through setSourceText; a missing local file marks the parent as crashed
        // and requests a download.
        if (!file.exists()) {
            if (JSONHandler.getJsonParam(mSource, "is_remote", 0) == 1) {
                file = getSavedRemoteFile(mSource);
                // Offline with no saved copy, nothing is loaded and the element stays empty.
                if (Common.IsConnected() == false) {
                    if (file.exists()) loadFromFile(file);
                    return;
                }
                setSourceText(JSONHandler.getJsonParam(mSource, "url", ""));
                return;
            }
            mParent.mHasCrashed = true;
            AppConfig.APP_Context.requestDownload(mMediaPath);
            return;
        }
        // A zero-length file is treated as a failed download: it is deleted and requested again
        // rather than decoded.
        if (file.length() == 0) {
            if (AppConfig.DEBUG) Log.d(TAG, " Display: Empty "+file.getName());
            file.delete();
            mParent.mHasCrashed = true;
            AppConfig.APP_Context.requestDownload(mMediaPath);
            return;
        } else if(AppConfig.DEBUG) if (isLocked(file)) LogDevice.code(160, true, " DEBUG - prep locked(true) "+file.getName());
        loadFromFile(file);
    }

    public void setPreferredDisplayMode(int mode) {
        WindowManager.LayoutParams params = AppConfig.APP_Context.getWindow().getAttributes();
        // Display mode preferences exist only from API 23 (M); on older versions the call has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params.preferredDisplayModeId = mode;
            AppConfig.APP_Context.getWindow().setAttributes(params);
        }
    }

    /**
     * Logs every display and every mode of display 0, then asks the window to prefer the mode with
     * the most physical pixels, e.g. 3840x2160 over 1920x1080; on a tie the first mode listed is
     * kept.
     */
    public void select4kDisplayMode(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        DisplayManager dm = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
        Display display = dm.getDisplay(0);
        for(Display disp:dm.getDisplays()) Log.d(TAG," Display: enable_4k display mode: "+disp.getName()+ " - "+disp.getDisplayId());
        Window window = AppConfig.APP_Context.getWindow();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display.Mode[] modes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) modes = display.getSupportedModes();
        if (modes == null) return;
        long maxPixels = 0;
        Display.Mode bestMode = null;
        for (Display.Mode mode : modes) {
            Log.d(TAG, " Display: enable_4k display mode: Mode " + mode.getModeId() + ": " + mode.getPhysicalWidth() + "," + mode.getPhysicalHeight() + ", " + mode.getRefreshRate() + " ffps");
            long curPixels = mode.getPhysicalWidth() * mode.getPhysicalHeight();
            if (curPixels > maxPixels) {
                maxPixels = curPixels;
                bestMode = mode;
            }
        }
        if (bestMode != null) {
            WindowManager.LayoutParams def = window.getAttributes();
            int modeID = bestMode.getModeId();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) def.preferredDisplayModeId = modeID;
            window.setAttributes(def);
            Log.d(TAG, " Display: enable_4k display mode: selected " + modeID + ": " + bestMode.getPhysicalWidth() + "," + bestMode.getPhysicalHeight() + ", " + bestMode.getRefreshRate() + " ffps");
        }
    }

    private void assignBitmap(Bitmap bitmap) {
        // A null result from a failed or cancelled load is ignored, so the previous image stays on
        // screen.
        if (bitmap == null) return;
        // When replacing an image, the old bitmap is recycled and detached first so two full-size
        // bitmaps are not held at once.
        if (mBitmap != null && mImageView != null) {
            BitmapDrawable btmpDraw = (BitmapDrawable) mImageView.getDrawable();
            if (btmpDraw != null) {
                Bitmap cBitmap = btmpDraw.getBitmap();
                if (cBitmap != null) cBitmap.recycle();
            }
            mImageView.setImageDrawable(null);
            mBitmap = null;
        }
        if (mImageView != null && mSurfaceView != null) setImageBitmap(bitmap);
        else if ((mIsSurfaceAble && (bitmap.getWidth() > DeviceInfo.Width || bitmap.getHeight() > DeviceInfo.Height) && (JSONHandler.getJsonParam(mSource, "image_view", AppConfig.APP_Context.mInitializecheck.getDeviceInfo("image_view", "")).equalsIgnoreCase("surface"))) == false) {
            mImageView = new ImageView(getContext());
            addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (mAutoStart) setImageBitmap(bitmap);
        }
        mBitmap = bitmap;
        if (mAutoStart) startSource();
        // Cleared so a later reset or load does not cancel a task that has already delivered its
        // result.
        mTask = null;
    }

    /**
     * The surface buffer is fixed at MAX_WIDTH by MAX_HEIGHT, and mBitmap is drawn stretched over
     * the whole canvas once, when the surface is created, so mBitmap must be set before the view
     * is added.
     */
    private void createSurfaceView() {
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.setZOrderOnTop(AppConfig.APP_Context.mInitializecheck.getDeviceInfo("surface_top_order",false));
        mSurfaceView.getHolder().setFixedSize(MAX_WIDTH, MAX_HEIGHT);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Canvas canvas = holder.lockCanvas();
                try {
                    canvas.drawBitmap(mBitmap, null, canvas.getClipBounds(), null);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // When more than one child exists, the oldest child (index 0) is removed after 500
                // ms, giving the new surface time to draw before the view beneath it disappears.
                if (getChildCount() > 1) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeViewAt(0);
                        }
                    },500);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void startSource() {
        // Setting auto-start first means a load still running in the background will display
        // itself through assignBitmap when it finishes.
        mAutoStart = true;
        if (!mIsPrepared) this.prepareSource();
        if (mBitmap != null) setImageBitmap(mBitmap);
        if (mSurfaceView != null) {
            // For the surface path the flag is cleared again after showing, so a later start pass
            // runs setImageBitmap once more.
            mHasSetBitmap = false;
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        // Debug-only check that logs when the image looks blank while the parent has stayed on the
        // same index with more than one child.
        if (AppConfig.DEBUG && hasNullOrEmptyDrawable() && mParent.getPreviousIndex() == mParent.getCurrentIndex() && mParent.getChildCount() > 1) LogDevice.code(160, true, " DEBUG - image is showing white " + JSONHandler.getJsonParam(mSource, "name", ""));
    }

    private void setImageBitmap(Bitmap bitmap) {
        // Only one display per load cycle; repeated calls from assignBitmap and startSource do
        // nothing until the flag is cleared.
        if (mHasSetBitmap) return;
        mHasSetBitmap = true;
        if (mImageView != null) {
            // "scale_type" is an ordinal into ImageView.ScaleType, defaulting to FIT_XY, which
            // stretches the image to fill the view.
            int currTypeIndex = Element.getSourceParam(mSource, "scale_type", ImageView.ScaleType.FIT_XY.ordinal());
            mImageView.setScaleType(ImageView.ScaleType.values()[currTypeIndex]);
            mImageView.setImageBitmap(bitmap);
        } else createSurfaceView();
    }

    @Override
    public void resetImage() {
        // Cancels any pending decode, recycles the displayed and held bitmaps, removes all
        // children and clears every flag, so the next startSource or prepareSource loads the image
        // again. The two try blocks are separate so a failure in the first still lets the bitmap
        // be recycled.
        if(mTask!=null) mTask.cancel(true);
        try {
            if (mImageView != null) {
                BitmapDrawable btmpDraw = (BitmapDrawable) mImageView.getDrawable();
                if (btmpDraw != null) {
                    Bitmap cBitmap = btmpDraw.getBitmap();
                    if (cBitmap != null) cBitmap.recycle();
                }
                mImageView.setImageDrawable(null);
            }
            removeAllViews();
        } catch (Exception e){
            if (AppConfig.DEBUG) Log.d(TAG,"Unable to destroy ImageDrawable");
        }

        try {
            if(mBitmap!=null) mBitmap.recycle();
        } catch(Exception e){
            if (AppConfig.DEBUG) Log.d(TAG,"Unable to recycle Bitmap");
        }
        mBitmap = null;
        mSurfaceView = null;
        mImageView = null;
        mTask = null;
        mAutoStart = false;
        mIsPrepared = false;
        mHasSetBitmap = false;
    }

    @Override
    public void destroySource() {
        // Full reset happens when the parent is being torn down or "destory_after_load" is true
        // (the default); otherwise the bitmap is kept and only the surface is hidden for reuse.
        if (mParent.mBeingDestroyed || Element.getSourceParam(mSource, "destory_after_load", true)) resetImage();
        else if(mSurfaceView!=null) mSurfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request,
     * or 1 if the image already fits. For 4000x3000 into 1920x1080 the halves are 2000x1500;
     * sample 2 passes, because 2000/1 ≥ 1920 and 1500/1 ≥ 1080, while 1000 < 1920 stops the loop,
     * giving 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes, first reading only the bounds to choose the sample size and then
     * decoding pixels; it returns null on failure, and memory exhaustion may also restart the app.
     */
    public static Bitmap decodeSampledBitmapFromResource(int reqWidth, int reqHeight, byte[] bytes) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch(OutOfMemoryError e){
            LogDevice.code(160, true, " attempting to resample image data");
            if (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("enable_OutOfMemory_restart", true)) AppConfig.APP_Context.restartApp(false);
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Scales to exactly the given size without keeping the aspect ratio; the decodeLrgFile
     * fallback may rewrite the file smaller first.
     */
    public static Bitmap resample(int width, int height, File img) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
            if (bitmap == null) bitmap = decodeLrgFile(img, null);
            if (bitmap == null) return null;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            return bitmap;
        } catch(OutOfMemoryError e){
            LogDevice.code(160, true, " attempting to resample image file");
            if (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("enable_OutOfMemory_restart", true)) AppConfig.APP_Context.restartApp(false);
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public void setSourceText(String data) {
        // Empty text is ignored, and any other text marks the source as remote so prepareSource
        // later treats a missing file as remote.
        if(data.isEmpty()) return;
        // mark the source as remote
        if (JSONHandler.getJsonParam(mSource, "is_remote", 0) == 0) {
            try {
                mSource.put("is_remote", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Dispatch order: text starting with "http" is downloaded, and names ending in jpg, jpeg
        // or png (case-sensitive) are loaded from disk. Anything else is decoded as Base64 with
        // default flags, and invalid Base64 is silently ignored.
        if (data.startsWith("http")) {
            setImageUrl(data);
        } else if (data.endsWith("jpg") || data.endsWith("jpeg") || data.endsWith("png")) {
            mMediaPath = data;
            setImagePath(data);
        } else {
            try {
                byte[] img = Base64.decode(data, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                if (bitmap != null) {
                    assignBitmap(bitmap);
                    // Clearing the flag after assignBitmap makes the next call display this bitmap
                    // now, even if auto-start is off or an earlier image already set the flag.
                    mHasSetBitmap = false;
                    setImageBitmap(bitmap);
                }
            } catch (IllegalArgumentException e) {}
        }
    }
}
