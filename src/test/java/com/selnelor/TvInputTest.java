package com.selnelor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.SourceManager;
import com.selnelor.android.tvapi.vo.RectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Map;

/** The TV input on the selnelor device as MixExternal drives SelneLorWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvInputTest.ShadowTvSurfaceView.class)
public class TvInputTest {

    /** A SurfaceView whose surface is valid, as on the device once the view is on screen. */
    @Implements(SurfaceView.class)
    public static class ShadowTvSurfaceView extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Integer) f.get(o);
    }

    /** The window rectangle the device stand-in was last given for window 0. */
    public static RectInfo deviceWindow() throws Exception {
        SourceManager sources = HitvManager.getInstance().getSourceManager();
        Field f = SourceManager.class.getDeclaredField("mWindowRects");
        f.setAccessible(true);
        return (RectInfo) ((Map<?, ?>) f.get(sources)).get(0);
    }

    @Test
    public void withoutAnAngleSettingTheWindowSitsWhereTheElementIs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelneLorWrapper tv = new SelneLorWrapper();
        tv.setInitial(new Rect(100, 50, 500, 450), activity, new FrameLayout(activity));
        tv.prepare();

        RectInfo window = deviceWindow();
        assertEquals(100, field(window, "mX"));
        assertEquals(50, field(window, "mY"));
        assertEquals(400, field(window, "mW"));
    }
}
