package com.welvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welvabex.R;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.Template;
import com.welvabex.elementviews.mixmedia.MixWeb;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The com.welvabex.TRIGGER broadcast as the player's EventBroadcastReceiver sends it. */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    private DisplayActivity activity;

    @Before
    public void startPlayer() {
        // With the overlay permission the player resumes in front and listens for broadcasts.
        ShadowSettings.setCanDrawOverlays(true);
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
    }

    private void trigger(String name, String data) {
        Intent intent = new Intent("com.welvabex.TRIGGER");
        intent.putExtra("trigger", name);
        intent.putExtra("data", data);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyEventPressesTheKey() {
        final List<Integer> keys = new ArrayList<Integer>();
        activity.setKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keys.add(keyCode * (event.getAction() == KeyEvent.ACTION_DOWN ? 1 : -1));
                return true;
            }
        });

        trigger("KEY_EVENT", "66");

        assertEquals(List.of(66, -66), keys);
    }

    @Test
    public void downloadProgressShowsTheGivenPercentage() {
        trigger("DOWNLOADPROGRESS", "40");

        ProgressBar bar = activity.findViewById(R.id.downloadProgress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void onlineStatusOneSetsThePlayerOnline() {
        trigger("ONLINE_STATUS", "1");

        assertTrue(activity.mServerStatus);
    }

    @Test
    public void setTextSourceGivesTheTextToTheElementsSource() throws Exception {
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":3,"
                + "\"sources\":[{\"type\":\"web\",\"param_source\":[{\"duration\":-1}]}]}]}"));
        activity.createLayerCampaign(t, new ArrayList<Template>(), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        trigger("SET_TEXT_SOURCE", "{\"element_id\":3,\"index\":0,\"text\":\"http://127.0.0.1/next.html\"}");

        WebView view = webView((View) ((MixElement) MixWeb.getElementById(3)).getItem(0));
        assertEquals("http://127.0.0.1/next.html", shadowOf(view).getLastLoadedUrl());
    }

    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
