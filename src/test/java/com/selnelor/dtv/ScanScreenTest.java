package com.selnelor.dtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.ChannelNode;
import com.selnelor.R;
import com.selnelor.dtv.base.DTVApplication;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.util.Constant;
import com.selnelor.dtv.widget.InputAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    private static ChannelNode service(String name, int serviceId, int serviceType) {
        ChannelNode node = new ChannelNode();
        node.OrignalServiceName = name;
        node.serviceID = serviceId;
        node.serviceType = serviceType;
        return node;
    }

    @Test
    public void fullScanFindsSavesAndRecordsTheFirstChannelInTheHistory() {
        DTV.mLocalDTV = null;
        DTV dtv = DTV.getInstance(Constant.DTV_PLUGIN_NAME);
        ((LocalDTV) dtv).getHiDtvMediaPlayer().putOnAir(474000, service("News", 1, 0x01));
        ((LocalDTV) dtv).getHiDtvMediaPlayer().putOnAir(482000, service("Music FM", 2, 0x02));
        ActivityController<FullScanActivity> controller = Robolectric.buildActivity(FullScanActivity.class).setup();
        FullScanActivity activity = controller.get();
        DTVApplication app = (DTVApplication) activity.getApplication();
        app.setCurrentChannelID(99); // a channel watched before the scan

        activity.findViewById(R.id.full_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", ((TextView) activity.findViewById(R.id.full_tvcount_txt)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.full_broadcastcount_txt)).getText().toString());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Channel news = dtv.getChannelManager().getUseGroups().get(0).getChannelByIndex(0);
        assertEquals("News", news.getChannelName());
        assertEquals(news.getChannelID(), app.getCurrentChannelID());
        assertEquals(99, app.getPreChannelID());
    }

    @Test
    public void autoScanFormRefusesAnEmptyOrDecimalSymbolRate() {
        AutoScanActivity activity = Robolectric.buildActivity(AutoScanActivity.class).setup().get();
        EditText rate = activity.findViewById(R.id.auto_symbolRate_edit);
        View ok = activity.findViewById(R.id.auot_btn_ok);

        ok.performClick();
        assertEquals(activity.getString(R.string.input_symbol_rate), alertShown());
        rate.setText("6875.5");
        ok.performClick();
        assertEquals(activity.getString(R.string.input_right_symbol_rate), alertShown());

        rate.setText("6875");
        ok.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchingwhole_layout).getVisibility());
    }

    /** The text of the InputAlertDialog on screen; its OK button closes it. */
    private static String alertShown() {
        InputAlertDialog dialog = (InputAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onWindowFocusChanged(true);
        String text = ((TextView) dialog.findViewById(R.id.alert_txt)).getText().toString();
        dialog.findViewById(R.id.btn_ok).performClick();
        return text;
    }
}
