package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.message.queue.MessageQueue;
import com.alderen.mobile.android.fzzs.doctor.service.MessageService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Stand-in for the device that hosts the app, on Robolectric: its external storage (mounted by
 * DeviceStart) has a media store (DevicePictures),
 * starts the stub server, runs the services the app binds, waits for answers while the main
 * looper runs, opens the activities the app starts, and has a calendar (DeviceCalendar).
 */
public final class Host {
    private Host() {
    }

    /** The device as the app expects it, with the stub server up. */
    public static StubServer boot(Application app) throws Exception {
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
        // A new process: no message queue of an earlier run is left (its static outlives the run here).
        Field queue = MessageQueue.class.getDeclaredField("instance");
        queue.setAccessible(true);
        if (queue.get(null) != null) ((MessageQueue) queue.get(null)).clearMessageQueue();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Robolectric.setupContentProvider(DeviceCalendar.class, android.provider.CalendarContract.AUTHORITY);
        // Robolectric creates no service that the app binds: the device does it here.
        MessageService service = Robolectric.setupService(MessageService.class);
        // Only connections already bound when boot runs get the service; a later bindService is
        // never connected, unlike on Android.
        for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, MessageService.class), service.onBind(null));
        }
        return StubServer.start();
    }

    /** Runs the main looper until the condition holds or ms pass; returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Opens, as the system would, the next activity that the given one started. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) next = Shadows.shadowOf((Application) from.getApplicationContext()).getNextStartedActivity();
        if (next == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next).setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that show on the screen, one line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts that show in one view, one line each. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.append("  ").append(t).append('\n');
            else if (h != null && h.length() > 0) out.append("  [").append(h).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
