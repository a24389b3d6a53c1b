package com.welvabex.elementviews.mixmedia.ImgViewers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.FileDetector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Image elements on screen and the error check that BaseActivity runs on them. */
@RunWith(RobolectricTestRunner.class)
public class MixImageTest {

    @Test
    public void stdImageThatLostItsBitmapIsReloadedByTheErrorCheck() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        AppConfig.APP_Context.mInitializecheck.setDeviceInfo("image_player", "std");
        try (FileOutputStream out = new FileOutputStream(new File(FileDetector.getDirElement("image"), "pic.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":1,\"w\":100,\"h\":100,"
                + "\"sources\":[{\"type\":\"image\",\"url\":\"pic.png\",\"param_source\":[{\"duration\":-1,\"async_loading\":false}]}]}]}"));
        FrameLayout layer = new FrameLayout(activity);
        layer.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        try {
            t.display(layer, true);
            MixImageStd image = (MixImageStd) layer.getChildAt(0);
            ((ImageView) image.getChildAt(0)).setImageDrawable(null);
            t.checkElements();
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());
        } finally {
            AppConfig.APP_Context.mInitializecheck.setDeviceInfo("image_player", "glide");
        }
    }
}
