package com.selnelor.dtv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.selnelor.R;
import com.selnelor.dtv.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The scan screens as their intents open them. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    @Test
    public void autoScanFormClosesItselfDispearTimeAfterTheLastInput() {
        ActivityController<AutoScanActivity> controller =
                Robolectric.buildActivity(AutoScanActivity.class).setup().windowFocusChanged(true);
        AutoScanActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.DISPEAR_TIME / 2));
        ((EditText) activity.findViewById(R.id.auto_symbolRate_edit)).setText("6875");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.DISPEAR_TIME - 100));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
