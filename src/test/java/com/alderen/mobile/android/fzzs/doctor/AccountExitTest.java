/*
 * Robolectric tests of signing out and of push notifications. Each test boots the app against a
 * StubServer through Host, drives real activities and services, and checks the server log, shared
 * preferences, push state, started components and posted notifications. Robolectric only records
 * started services, so the push test builds PushProcessService itself and feeds it, in order, the
 * intents the app asked for.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alderen.mobile.android.fzzs.doctor.service.PushProcessService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import cn.jpush.android.api.JPushInterface;
import stubs.host.Host;
import stubs.server.StubServer;

/** Logging out from Settings and a push notification, received and tapped. */
@RunWith(RobolectricTestRunner.class)
public class AccountExitTest {
    private FZZSDApplication app;
    private StubServer server;

    @Before
    public void boot() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        // Host.boot hands back the StubServer whose request log the tests read.
        server = Host.boot(app);
    }

    /** The next start of PushProcessService that the app asked for (the device runs it). */
    private Intent pushServiceStart() {
        Intent next;
        do {
            next = Shadows.shadowOf(app).getNextStartedService();
        } while (!next.getComponent().getClassName().equals(PushProcessService.class.getName()));
        return next;
    }

    @Test
    public void exitLogsOffClearsTheSessionAndOpensLogin() throws Exception {
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
        // Only requests made after this point are checked, so the login's own traffic cannot
        // match.
        final int from = server.log.size();
        final Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_layout_tv_exit).performClick();
        // Waits up to 15000 ms for the settings screen to finish.
        Host.waitFor(settings::isFinishing, 15000);

        assertTrue(server.logSince(from).contains("POST :8866/Account/LogOff -> 200"));
        // An empty user_id in the session_table preferences shows the session was cleared.
        assertEquals("", app.getSharedPreferences("session_table", Context.MODE_PRIVATE).getString("user_id", ""));
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(Host.follow(settings) instanceof LoginActivity);
    }

    @Test
    public void tappedNotificationOpensSplashAndIsCleared() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push SDK shows the notification, then tells the app it arrived and, later, that it was tapped.
        notifications.notify(7, new Notification.Builder(app).setContentText("新的咨询").build());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"Model\":\"Consult\"}").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        Host.waitFor(() -> true, 0);
        // The received intent runs as start id 1; the opened intent later goes to the same service
        // instance as start id 2.
        ServiceController<PushProcessService> service = Robolectric.buildService(PushProcessService.class,
                pushServiceStart()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"Model\":\"Consult\"}").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        Host.waitFor(() -> true, 0);
        service.withIntent(pushServiceStart()).startCommand(0, 2);

        // The tap opens SplashActivity, and an empty notification manager shows the posted
        // notification is gone.
        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Shadows.shadowOf(notifications).size());
    }
}
