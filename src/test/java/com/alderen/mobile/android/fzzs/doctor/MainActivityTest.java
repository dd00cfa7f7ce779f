/*
 * Robolectric tests of the main screen. Each test boots the stub server and logs in by itself,
 * since the class has no setup or teardown methods. The first test checks that the six visit rows
 * start their screens and that the person tab shows its fragment. The second test plays a
 * colleague on another phone: it logs in over plain HTTP and posts a show that names this doctor.
 * It then checks that the circle tab is marked once Main resumes, and that the mark clears once
 * the tab is opened.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.adapter.CircleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.host.Host;
import stubs.server.StubServer;

/** The main screen, its visit rows and tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void visitRowsOpenTheirScreensAndTabsSwitch() throws Exception {
        Host.boot(RuntimeEnvironment.getApplication());
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.main_layout_rv_visit);
        // The visit rows load asynchronously. Six laid-out children means the adapter has been
        // filled.
        Host.waitFor(() -> rv.getChildCount() == 6, 5000);
        assertEquals(6, rv.getAdapter().getItemCount());

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 starts the common-problem screen.
        assertEquals(CommonProblemActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent urgent = Shadows.shadowOf(main).getNextStartedActivity();
        // Row 2 starts by action rather than by class, so only the action is compared.
        assertEquals(Constants.CONVERSATION_URGENT_VISIT_ACTION, urgent.getAction());

        ((RadioButton) main.findViewById(R.id.main_layout_rb_person)).setChecked(true);
        Host.waitFor(() -> true, 100);
        // The third fragment in the manager belongs to the person tab, and it must be the visible
        // one after the switch.
        assertTrue(main.getSupportFragmentManager().getFragments().get(2).isVisible());
    }

    /** A POST to the IM server from another phone, with that phone's session cookie (or none). */
    private static HttpURLConnection post(String path, String body, String cookie) throws Exception {
        // Plain HttpURLConnection, not the app's client, so the request reaches the stub server as
        // if from a separate device.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8855" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null cookie is for the login request, which has no session yet.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // Writing the body sends the request. The response is read by whichever header or status
        // call the caller makes next.
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    @Test
    public void circleMarkStaysUntilTheCircleIsOpened() throws Exception {
        StubServer server = Host.boot(RuntimeEnvironment.getApplication());
        Host.follow(StartTest.logIn("13800000000", "123456"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RadioButton circle = (RadioButton) main.findViewById(R.id.main_layout_rb_circle);
        // The condition is never true, so this waits the full 500 ms and lets Main's first loads
        // settle before the log is marked.
        Host.waitFor(() -> false, 500);

        // A colleague, on their phone, names the doctor in a post.
        StubServer.Account colleague = new StubServer.Account();
        // newId gives a string id. The doctor JSON holds it as an integer.
        colleague.id = server.newId();
        colleague.phone = "13900000009";
        colleague.password = "654321";
        colleague.doctor.put("Id", Integer.parseInt(colleague.id)).put("DisplayName", "赵医生");
        server.accounts.put(colleague.phone, colleague);
        // Only the name=value part before the first ";" of Set-Cookie is kept and sent back as the
        // session.
        String cookie = post("/Account/Login", "{\"UserName\":\"13900000009\",\"Password\":\"654321\"}", null)
                .getHeaderField("Set-Cookie").split(";")[0];
        // The notify list holds "1", the userId that the logged-in doctor's requests carry, so the
        // show is about this doctor.
        assertEquals(200, post("/api/Show", "{\"Content\":\"请李医生会诊\",\"UsersToPushNotify\":[\"1\"]}", cookie).getResponseCode());

        // Main resumes and marks the circle; the circle's reload asks again, and the mark stays.
        final int from = server.log.size();
        controller.pause().resume();
        // Two ListAboutMeShows requests after the resume: the one that sets the mark and the
        // circle's reload. The mark must survive the second.
        assertTrue(Host.waitFor(() -> server.logSince(from).stream().filter(l -> l.contains("ListAboutMeShows")).count() == 2, 5000));
        // Gives any late response time to reset the tab text before it is checked.
        Host.waitFor(() -> false, 300);
        assertEquals(main.getString(R.string.main_tab_circle_new), circle.getText().toString());

        // Opened, the circle shows the count without its first-load picture, and the mark goes.
        circle.setChecked(true);
        // A zero wait, for the pass it makes after the tab switch.
        Host.waitFor(() -> true, 0);
        assertEquals(main.getString(R.string.main_tab_circle), circle.getText().toString());
        // The unread count of 1 is the colleague's single show.
        assertEquals(1, ((CircleAdapter) ((RecyclerView) main.findViewById(R.id.doctor_circle_layout_rv_list)).getAdapter()).getUnReadCount());
        // The loading picture is not shown, because the data had already been fetched.
        assertFalse(main.findViewById(R.id.doctor_circle_layout_iv_loading_anim).isShown());
    }
}
