package com.welvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvabex.common.AppConfig;
import com.welvabex.common.KeepAlive;
import com.welvabex.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The player put in the background comes back unless runInBackground holds it (a logged-in device in a group, so DISPLAY_DATA runs). */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void backgroundStayEndsAfterFiveSeconds() {
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "server", "{\"server_url\":\"http://127.0.0.1:1\"}");
        CommonUtil.savePrefData(app, "device_info", "{\"username\":\"u\",\"device_id\":1,\"group_id\":3}");
        CommonUtil.savePrefData(app, "schedule_json", "[]");
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).setup();
        DisplayActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        activity.runInBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue("the player in the background is not restarted", activity.isFinishing());
    }

    @Test
    public void alarmRelaunchesAPlayerThatIsGone() throws Exception {
        AppConfig.APP_Context = null;
        ShadowSettings.setCanDrawOverlays(true);
        ReflectionHelpers.setStaticField(KeepAlive.class, "alarmMgr", null); // kept from an earlier test's application
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "device_info", "{\"username\":\"u\",\"device_id\":1}");
        Robolectric.buildActivity(DisplayActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull("no keep-alive alarm", alarm);
        shadowOf(app).clearNextStartedActivities();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("player not relaunched", started);
        assertEquals(DisplayActivity.class.getName(), started.getComponent().getClassName());
    }
}
