/*
 * Glide-backed variant of MixImage that shows its picture in a child ImageView, which it creates
 * the first time it is prepared. prepareSource builds and scales that child, then loads mMediaPath
 * through loadGlideImg if the file exists, or asks the app for a download. destroySource removes
 * the child, clears its Glide request and drops the prepared flag, and resetImage simply calls it.
 * At runtime setSourceText can swap the picture for a downloaded URL, a local jpg or png file, or
 * base64 image data, and it also marks the source as remote.
 */
package com.welvabex.elementviews.mixmedia.ImgViewers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Element;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.FileInfo;
import com.welvabex.utils.JSONHandler;
import com.welvabex.utils.LogDevice;

import java.io.File;

import org.json.JSONException;

public class MixImageGlide extends MixImage
{
    private ImageView mImageView;
    private File mMediaFile = null;

    public MixImageGlide(Context context)
    {
        super(context);
    }

    @Override
    public boolean hasNullOrEmptyDrawable()
    {
        // With no child view yet, the result is false, so an unprepared element does not count as
        // empty.
        if(mImageView != null)
        {
            Drawable image = mImageView.getDrawable();
            BitmapDrawable bitmap = (image instanceof BitmapDrawable) ? (BitmapDrawable) image : null;
            return (bitmap == null || bitmap.getBitmap() == null);
        }
        return false;
    }

    @Override
    public void resetImage()
    {
        destroySource();
    }

    public void saveGlideImage(final String urlStr, String filename)
    {
        // The download target is filename. When onComplete fires, loadGlideImg loads the finished
        // file into the child if one exists; errors are only logged.
        FileInfo fileInfo = new FileInfo(filename);
        fileInfo.downloadFileAsync(urlStr, new FileDetector.OnReadBytes() {
            @Override
            public void reloadFile(File f)
            {}

            @Override
            public void trigger(long rb, long size)
            {}

            @Override
            public void onComplete(File completedFile)
            {
                loadGlideImg(completedFile);
                LogDevice.code(254, new String[]{urlStr});
            }

            @Override
            public void onError(Exception e)
            {
                LogDevice.code(253, new String[]{urlStr, e.getMessage()});
            }
        });
    }


    private void loadGlideImg(File FileObject)
    {
        // Does nothing before prepareSource has created the child view.
        if(mImageView == null)
        {
            return;
        }
        RequestBuilder<Drawable> rb = Glide.with(getContext())
                .load(FileObject)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .signature(new ObjectKey(FileObject.lastModified()))
                .dontAnimate();

        rb.listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                if (AppConfig.DEBUG)
                {
                    Log.e(TAG, "Glide Resource Failed (" + isFirstResource + ") " + JSONHandler.getJsonParam(mSource, "name", ""));
                }

                LogDevice.code(160, true, new String[]{" attempting to load image file"});
                // Both callbacks return false, so Glide's target still performs its normal
                // handling after logging.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                if (AppConfig.DEBUG)
                {
                    Log.i(TAG, "Glide Resource Ready (" + mImageView.getWidth() + " x " + mImageView.getHeight() + ") (" + mMediaWidth + " x " + mMediaHeight + ") of (" + resource.getMinimumWidth() + " x " + resource.getMinimumHeight() + ") " + JSONHandler.getJsonParam(mSource, "name", ""));
                }

                return false;
            }
        }).into(mImageView);
    }

    @Override
    public void prepareSource()
    {
        if(mImageView == null)
        {
            mImageView = new ImageView(getContext());
            addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // scale_type must be a valid ScaleType ordinal; the default is FIT_XY.
            ImageView.ScaleType scaleType = ImageView.ScaleType.values()[Element.getSourceParam(mSource, "scale_type", ImageView.ScaleType.FIT_XY.ordinal())];
            mImageView.setScaleType(scaleType);

            mMediaFile = new File(mMediaPath);
            if(mMediaFile.exists())
            {
                loadGlideImg(mMediaFile);
            }
            else
            {
                AppConfig.APP_Context.requestDownload(mMediaPath);
            }
        }
        // Set even when only a download was requested. A second call then does nothing because the
        // child already exists, and a file that arrives later is loaded here only after
        // destroySource drops the child.
        mIsPrepared = true;
    }

    @Override
    public void startSource()
    {
        if(!mIsPrepared)
        {
            prepareSource();
        }
    }

    @Override
    public void destroySource()
    {
        // The child is detached before its Glide request is cleared.
        removeAllViews();
        mIsPrepared = false;

        if(mImageView != null)
        {
            try
            {
                // Glide.with throws when the context's activity is already destroyed; that case is
                // ignored.
                Glide.with(getContext()).clear(mImageView);
            } catch (Exception e)
            {
                //-- ignore
            }
        }
        mImageView = null;
    }

    @Override
    public void setSourceText(String text)
    {
        if(text.isEmpty())
        {
            return;
        }
        if(JSONHandler.getJsonParam(mSource, "is_remote", 0) == 0)
        {
            try
            {
                mSource.put("is_remote", 1);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // A URL is downloaded into the current mMediaPath; mMediaPath itself is not changed.
        if(text.startsWith("http"))
        {
            saveGlideImage(text, mMediaPath);
        }
        else if(text.endsWith("jpg") || text.endsWith("jpeg") || text.endsWith("png"))
        {
            mMediaPath = text;
            mMediaFile = new File(mMediaPath);
            if(mMediaFile.exists())
            {
                loadGlideImg(mMediaFile);
            }
        }
        else
        {
            //-- treat as base64 image data; show the picture if it decodes
            try
            {
                // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray
                // returns null for bytes that are not an image. Both cases leave the current
                // picture unchanged.
                byte[] decodedString = Base64.decode(text, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null && mImageView != null)
                {
                    Glide.with(getContext()).load(decodedByte).into(mImageView);
                }
            }
            catch (IllegalArgumentException e)
            {
            }
        }
    }
}
