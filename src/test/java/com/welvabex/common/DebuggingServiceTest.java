package com.welvabex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.welvabex.utils.FileDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The remote debug log: the intents DebuggingService reads start, time and stop DebugLogger's loop. */
@RunWith(RobolectricTestRunner.class)
public class DebuggingServiceTest {
    private static final String CMD = "com.welvabex.common.DebuggingService";

    @Test
    public void intentsStartTimeAndStopTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().getServiceInfo(new ComponentName(app, DebuggingService.class), 0); // declared
        File log = new File(FileDetector.getDirLog() + "/log.txt");
        log.delete();
        AppConfig.DEBUG_UPLOAD_INTERVAL = 100;
        ServiceController<DebuggingService> service = Robolectric.buildService(DebuggingService.class).create();
        service.withIntent(new Intent().putExtra(CMD, "start")).startCommand(0, 1);
        service.withIntent(new Intent().putExtra(CMD + ".id", new String[] {"mac1", "user1", "dev1"})).startCommand(0, 2);
        DebugLogger logger = ReflectionHelpers.getField(service.get(), "donglelog");
        for (int i = 0; i < 50 && !log.exists(); i++)
            Thread.sleep(100);
        assertTrue("no log written", log.exists());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("mac1 user1 dev1"));

        service.withIntent(new Intent().putExtra(CMD + ".time", 120000L)).startCommand(0, 3);
        assertEquals(120000L, logger.waittime);

        service.withIntent(new Intent().putExtra(CMD, "stop")).startCommand(0, 4);
        for (int i = 0; i < 30 && logger.isrunning(); i++)
            Thread.sleep(100);
        assertFalse("log not stopped", logger.isrunning());
        service.withIntent(new Intent().putExtra(CMD, "start")).startCommand(0, 5);
        assertTrue("log not restarted", logger.isrunning());
        AppConfig.DEBUG_UPLOAD_INTERVAL = 60000;
    }
}
