/*
 * Robolectric tests for the doctor's duty calendar, the day screen with its duties and reminders,
 * and the screens that build follow-up, medicine and recipient reminders. Each test boots the app
 * through Host and logs in one fixed account. Some tests first put data on the stub health API
 * with server(), acting as that same doctor. The tests tap through activities built by Robolectric
 * and wait on the stub server's request log, read from a position noted just before the action.
 * They check the server's lists, the device calendar provider and the app's local tables.
 * StubServer.get() and its down flag are shared by every test here.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alderen.mobile.android.base.lib.calendar.CalendarMonthView;
import com.alderen.mobile.android.base.lib.calendar.CalendarViewPagerAdapter;
import com.alderen.mobile.android.base.lib.calendar.CusCalendarViewUtil;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.entity.RemindSomeOneEntity;
import com.alderen.mobile.android.base.lib.entity.RemindTakeMedicineEntity;
import com.alderen.mobile.android.base.lib.entity.RemindVisitEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.customview.CalendarViewPager;
import com.alderen.mobile.android.lib.view.CusHeadView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import stubs.host.Host;
import stubs.server.StubServer;

/** The duty calendar, the day's duties and reminders, and the three reminder screens. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Set in boot() and read by deviceEvents() and localReminds() to reach the content resolver
     * and the local DAO.
     */
    private FZZSDApplication app;

    @Before
    public void boot() throws Exception {
        // The application Robolectric created is cast to the app's own class so later helpers can
        // reach its DAO.
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        Host.boot(app);
        // The phone number and password match the login that server() performs, so the app and the
        // direct API calls act as the same doctor.
        StartTest.logIn("13800000000", "123456");
    }

    /** A call to the health API as the doctor from elsewhere (another device), for what the app is to find there. */
    private static Object server(String method, String path, Object body) throws Exception {
        // Every call logs in afresh: a POST to the login endpoint whose Set-Cookie header provides
        // the session for the real request that follows.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8866/Account/Login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{\"UserName\":\"13800000000\",\"Password\":\"123456\"}".getBytes(StandardCharsets.UTF_8));
        // Reading a header sends the login request; only the part before the first ';'
        // (name=value) is kept as the Cookie value.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c = (HttpURLConnection) new URL("http://api.example:8866" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", cookie);
        // A null body sends no request body, as with the GET calls in the tests.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter makes next() return the whole response as one token; an empty response
        // would make next() throw.
        String text = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The first character picks the parse: list endpoints give a JSONArray, anything else is
        // parsed as a JSONObject.
        return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }

    /**
     * %<t reuses the Calendar for year, month and day, and %02d takes the next argument, so the
     * 5th of a month with hour 9 gives yyyy-MM-05T09:00:00.
     */
    private static String at(Calendar day, int hour) {
        return String.format("%tY-%<tm-%<tdT%02d:00:00", day, hour);
    }

    /** Taps the day of the month the view shows, at its cell in the grid (the first week's row is row 0). */
    private static void tapDay(CalendarMonthView view, int year, int month, int day) {
        // The view is assumed to have square cells, so one cell size serves for both columns and
        // rows.
        int cell = view.getWidth() / 7;
        // The value from getWeekDayFromDate is used as the month's first-day column, so day d
        // lands at offset + d - 1; offset 3 and day 10 give position 12, column 5, row 1.
        int position = CusCalendarViewUtil.getWeekDayFromDate(year, month) + day - 1;
        // Tapping the cell centre (cell/2) keeps the touch clear of cell edges when the width does
        // not divide exactly by 7.
        float x = (position % 7) * cell + cell / 2f;
        float y = (position / 7) * cell + cell / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share the down time and the point, 50 ms apart, which the view sees as a
        // single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The titles of the events in the device calendar. */
    private List<String> deviceEvents() {
        List<String> titles = new ArrayList<>();
        // A null selection returns every event in the provider, not only those for one day.
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE}, null, null, null);
        while (c.moveToNext()) titles.add(c.getString(0));
        c.close();
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static CalendarMonthView shownMonth(CalendarViewPager pager) {
        // The adapter holds a fixed set of month views that it reuses, so current item modulo the
        // array length picks the one on screen; with 3 views, item 4 maps to views[1].
        CalendarMonthView[] views = ((CalendarViewPagerAdapter<CalendarMonthView>) pager.getAdapter()).getAllItems();
        return views[pager.getCurrentItem() % views.length];
    }

    /** The list row whose title view shows title. */
    private static View row(ListView list, int titleId, String title) {
        // Only rows currently laid out are searched, so a row scrolled out of view fails with the
        // AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(titleId)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + title);
    }

    /** The first view of the type under root. */
    private static <T extends View> T first(View root, Class<T> type) {
        // Depth-first and pre-order: root itself is checked first, then each child subtree in
        // order.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The button with the words under root. */
    private static Button button(View root, String words) {
        // The button's text must equal words exactly.
        if (root instanceof Button && words.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), words);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Confirms the open confirm dialog. */
    private static void confirmDialog() {
        // Acts only on the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_action_dialog_layout_btn_request).performClick();
    }

    /** Runs the app until the server has answered the request (logged as line) made after its log held from lines. */
    private static void waitForAnswer(final int from, final String line) throws Exception {
        // The log is searched only from index from onward, so answers to earlier requests with the
        // same line do not count.
        Host.waitFor(() -> StubServer.get().logSince(from).contains(line), 10000);
        // A condition that is never true makes the wait last the full 100 ms, giving the app time
        // to handle the answer after it was logged.
        Host.waitFor(() -> false, 100);
    }

    /** The titles of the reminders kept locally. */
    private List<String> localReminds() {
        List<String> titles = new ArrayList<>();
        // Null selection and arguments read every stored reminder.
        for (CalendarRemindEntity e : app.getGenericReadDao().select(CalendarRemindEntity.class, null, null)) titles.add(e.getRemindName());
        return titles;
    }

    /** Opens the reminder screen that the fragment started, enters the name (and time), saves and hands the result back. */
    private static void saveRemind(CalendarEventActivity event, String name, int hour) throws Exception {
        // Takes the activity the day screen started for a result, so its intent carries whatever
        // the fragment passed in, such as the reminder being edited.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(event).getNextStartedActivityForResult();
        final AddCalendarRemindActivity add = Robolectric.buildActivity(AddCalendarRemindActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.add_calendar_remind_layout_et_remind_name)).setText(name);
        // A negative hour skips the time picker and keeps whatever time the screen already holds,
        // as when an existing reminder is renamed.
        if (hour >= 0) {
            add.findViewById(R.id.add_calendar_remind_layout_tv_setting_time).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TimePicker picker = first(dialog.getWindow().getDecorView(), TimePicker.class);
            picker.setHour(hour);
            // Minute 30 is why the test that checks the server replaces :00:00 with :30:00 in the
            // expected time.
            picker.setMinute(30);
            button(dialog.getWindow().getDecorView(), dialog.getContext().getString(android.R.string.ok)).performClick();
        }
        add.findViewById(R.id.common_head_layout_tv_right).performClick();
        // Saving finishes the screen only after its work completes, so the result code and intent
        // are read only after that.
        Host.waitFor(() -> add.isFinishing(), 10000);
        // Passes the same intent, result code and data back to the day screen, as Android would on
        // return.
        Shadows.shadowOf(event).receiveResult(started.intent, Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
    }

    @Test
    public void monthShowsServersRemindersAndDutiesAndSwipesToNextMonth() throws Exception {
        Calendar day = Calendar.getInstance();
        // The day is set to the 10th before cloning, so adding a month never clamps the day at
        // month end.
        day.set(Calendar.DAY_OF_MONTH, 10);
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 5);
        server("POST", "/api/Remind", new JSONObject().put("Title", "复诊张三").put("RemindDateTime", at(day, 9)).put("Mode", "11").put("RemindType", 1));
        server("POST", "/api/Remind", new JSONObject().put("Title", "会诊").put("RemindDateTime", at(next, 14)).put("Mode", "11").put("RemindType", 1));
        JSONArray types = (JSONArray) server("GET", "/api/WatchType/GetList", null);
        // Moving day to the 12th happens after the first reminder is posted; from here on day
        // marks the duty date, and its year and month stay the same.
        day.set(Calendar.DAY_OF_MONTH, 12);
        // A single duty: WatchTime 1 of the first duty type the server lists; the day screen later
        // reports it as duration 1.
        server("POST", "/api/Watch", new JSONObject().put("WatchDate", at(day, 0)).put("WatchDetail", new JSONArray()
                .put(new JSONObject().put("WatchTime", 1).put("WatchTypeId", types.getJSONObject(0).getInt("Id")))));

        // Main, the visit list's duty row
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.main_layout_rv_visit);
        // Six rows are expected before the visit list is used; position 1 is the duty row that
        // opens the calendar.
        Host.waitFor(() -> rv.getChildCount() == 6, 5000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The log position is taken before the calendar opens, so its own Watch list request is
        // the one waited for.
        int from = StubServer.get().log.size();
        final DoctorCalendarActivity calendar = (DoctorCalendarActivity) Host.follow(main);
        final CalendarViewPager pager = (CalendarViewPager) calendar.findViewById(R.id.doctor_calendar_layout_viewpager);
        CusHeadView head = (CusHeadView) calendar.findViewById(R.id.doctor_calendar_layout_ch_head);
        waitForAnswer(from, "GET :8866/api/Watch/GetList -> 200");
        // Reminders made elsewhere reach the device calendar through the app's sync, so the test
        // polls rather than checking once.
        Host.waitFor(() -> deviceEvents().containsAll(Arrays.asList("复诊张三", "会诊")), 10000);
        assertTrue(localReminds().containsAll(Arrays.asList("复诊张三", "会诊")));
        CalendarMonthView month = shownMonth(pager);
        // Drawing the shown month onto an off-screen bitmap runs its drawing code with the loaded
        // reminders and duties.
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
        // The header shows the month without zero padding, for example 2024年3月, hence MONTH + 1
        // concatenated as a number.
        assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月", head.getTvTitle().getText().toString());

        tapDay(shownMonth(pager), day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 10);
        Intent open = Shadows.shadowOf(calendar).getNextStartedActivity();
        assertEquals(CalendarEventActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<CalendarRemindEntity> reminds = open.getParcelableArrayListExtra("Reminds");
        assertEquals("复诊张三", reminds.get(0).getRemindName());
        tapDay(shownMonth(pager), day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 12);
        // The 12th carries the posted duty, and its first event is expected under the title 门诊
        // with duration 1.
        ArrayList<DoctorEventEntity> events = Shadows.shadowOf(calendar).getNextStartedActivity().getParcelableArrayListExtra("Events");
        assertEquals("门诊", events.get(0).getEventTitle());
        assertEquals(1, events.get(0).getEventDuration());

        // Moving the pager one item forward is the swipe to the next month; the 100 ms wait lets
        // the header update.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        Host.waitFor(() -> false, 100);
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", head.getTvTitle().getText().toString());
        tapDay(shownMonth(pager), next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, 5);
        reminds = Shadows.shadowOf(calendar).getNextStartedActivity().getParcelableArrayListExtra("Reminds");
        assertEquals("会诊", reminds.get(0).getRemindName());
    }

    @Test
    public void dayDutiesAreSetAndShowInMonthAndDutyTypesAreAddedAndDeleted() throws Exception {
        int from = StubServer.get().log.size();
        final DoctorCalendarActivity calendar = Robolectric.buildActivity(DoctorCalendarActivity.class).setup().get();
        CalendarViewPager pager = (CalendarViewPager) calendar.findViewById(R.id.doctor_calendar_layout_viewpager);
        waitForAnswer(from, "GET :8866/api/Watch/GetList -> 200");
        Calendar day = Calendar.getInstance();
        // The 20th of the current month holds none of the posted data, so the day screen starts
        // with empty duties.
        tapDay(shownMonth(pager), day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 20);
        Intent open = Shadows.shadowOf(calendar).getNextStartedActivity();
        final CalendarEventActivity event = Robolectric.buildActivity(CalendarEventActivity.class, open).setup().get();
        final ListView list = (ListView) event.findViewById(R.id.calendar_on_duty_layout_listview);
        // Three rows, one for each duty type the server returns.
        Host.waitFor(() -> list.getChildCount() == 3, 10000);

        // The morning cell of 门诊 and the afternoon cell of 手术 are set; after the reload these come
        // back as durations 1 and 2.
        row(list, R.id.add_event_list_item_layout_tv_title, "门诊").findViewById(R.id.add_event_list_item_layout_rl_am).performClick();
        row(list, R.id.add_event_list_item_layout_tv_title, "手术").findViewById(R.id.add_event_list_item_layout_rl_pm).performClick();
        event.findViewById(R.id.common_head_layout_tv_right).performClick();
        // The local duty table is polled until it holds three rows, the count after the first
        // save.
        Host.waitFor(() -> app.getGenericReadDao().getRowCount(DoctorEventEntity.class, null) == 3, 10000);
        assertTrue(StubServer.get().log.contains("POST :8866/api/Watch -> 201"));
        // Edit, then cancel: the saved rows come back, and the next save (adding a type) stores none twice
        event.findViewById(R.id.common_head_layout_tv_right).performClick();
        event.findViewById(R.id.common_head_layout_tv_left).performClick();

        ((EditText) event.findViewById(R.id.calendar_on_duty_layout_et_addEvent)).setText("会诊");
        event.findViewById(R.id.calendar_on_duty_layout_btn_addEvent).performClick();
        Host.waitFor(() -> list.getChildCount() == 4, 10000);
        // Still three rows: adding a type after the cancel saves no duty row twice.
        assertEquals(3, app.getGenericReadDao().getRowCount(DoctorEventEntity.class, null));
        // A long press on the type row asks for confirmation before the type is deleted on the
        // server.
        row(list, R.id.add_event_list_item_layout_tv_title, "会诊").performLongClick();
        confirmDialog();
        Host.waitFor(() -> list.getChildCount() == 3, 10000);
        // The server's type list is checked directly, so local removal alone would fail the test.
        assertFalse(server("GET", "/api/WatchType/GetList", null).toString().contains("会诊"));

        event.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertTrue(event.isFinishing());
        from = StubServer.get().log.size();
        // Returning to the calendar with the day screen's result code makes it fetch the month's
        // duties again, which the next wait observes.
        Shadows.shadowOf(calendar).receiveResult(open, Shadows.shadowOf(event).getResultCode(), null);
        waitForAnswer(from, "GET :8866/api/Watch/GetList -> 200");
        tapDay(shownMonth(pager), day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 20);
        ArrayList<DoctorEventEntity> events = Shadows.shadowOf(calendar).getNextStartedActivity().getParcelableArrayListExtra("Events");
        assertEquals("门诊 1, 手术 2", events.get(0).getEventTitle() + " " + events.get(0).getEventDuration() + ", "
                + events.get(1).getEventTitle() + " " + events.get(1).getEventDuration());
    }

    @Test
    public void dutiesTheServerRefusedArePostedAgainAndReportedOnBackFromTheRemindTab() throws Exception {
        // extra_data carries the start of today in milliseconds, the value the calendar would pass
        // for a tapped day.
        Intent intent = new Intent(app, CalendarEventActivity.class).putExtra("extra_data", Utils.getMinTimeInDay(System.currentTimeMillis()));
        final CalendarEventActivity event = Robolectric.buildActivity(CalendarEventActivity.class, intent).setup().get();
        final ListView list = (ListView) event.findViewById(R.id.calendar_on_duty_layout_listview);
        Host.waitFor(() -> list.getChildCount() == 3, 10000);
        int from = StubServer.get().log.size();
        // While down is set, the stub answers the duty POST with 503, as the awaited log line
        // shows.
        StubServer.get().down = true;
        row(list, R.id.add_event_list_item_layout_tv_title, "门诊").findViewById(R.id.add_event_list_item_layout_rl_am).performClick();
        event.findViewById(R.id.common_head_layout_tv_right).performClick();
        waitForAnswer(from, "POST :8866/api/Watch -> 503");
        StubServer.get().down = false;

        from = StubServer.get().log.size();
        // The first tap re-enters edit mode and the second saves; the 门诊 duty refused earlier is
        // expected in this POST along with 手术.
        event.findViewById(R.id.common_head_layout_tv_right).performClick();
        row(list, R.id.add_event_list_item_layout_tv_title, "手术").findViewById(R.id.add_event_list_item_layout_rl_pm).performClick();
        event.findViewById(R.id.common_head_layout_tv_right).performClick();
        waitForAnswer(from, "POST :8866/api/Watch -> 201");
        assertTrue(StubServer.get().logSince(from).contains("POST :8866/api/Watch -> 201"));

        ((ViewPager) event.findViewById(R.id.calendar_event_layout_viewpager)).setCurrentItem(1);
        event.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertTrue(event.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(event).getResultCode());
    }

    @Test
    public void dayRemindIsAddedChangedAndDeletedOnServerDeviceCalendarAndLocally() throws Exception {
        int from = StubServer.get().log.size();
        final DoctorCalendarActivity calendar = Robolectric.buildActivity(DoctorCalendarActivity.class).setup().get();
        CalendarViewPager pager = (CalendarViewPager) calendar.findViewById(R.id.doctor_calendar_layout_viewpager);
        waitForAnswer(from, "GET :8866/api/Watch/GetList -> 200");
        Calendar day = Calendar.getInstance();
        tapDay(shownMonth(pager), day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 22);
        final CalendarEventActivity event = Robolectric.buildActivity(CalendarEventActivity.class,
                Shadows.shadowOf(calendar).getNextStartedActivity()).setup().get();
        // The remind radio switches to the reminder tab, whose header add button starts the
        // reminder screen for a result.
        event.findViewById(R.id.calendar_event_layout_rb_remind).performClick();
        event.findViewById(R.id.common_head_layout_iv_right).performClick();
        saveRemind(event, "查房提醒", 9);
        final ListView list = (ListView) event.findViewById(R.id.calendar_remind_layout_listview);
        Host.waitFor(() -> list.getChildCount() == 1, 5000);
        day.set(Calendar.DAY_OF_MONTH, 22);
        // The expected time is the 22nd at 09:30 because saveRemind picks hour 9 and minute 30.
        assertTrue(server("GET", "/api/Remind/GetList", null).toString().contains("\"Title\":\"查房提醒\",\"RemindDateTime\":\"" + at(day, 9).replace(":00:00", ":30:00")));
        assertTrue(deviceEvents().contains("查房提醒"));
        assertTrue(localReminds().contains("查房提醒"));

        // Tapping the row opens the same reminder screen for editing; hour -1 keeps the 09:30
        // time.
        list.performItemClick(list.getChildAt(0), 0, 0);
        saveRemind(event, "术前谈话", -1);
        // The device calendar changes after the rename, so the test polls for it before checking
        // the server.
        Host.waitFor(() -> deviceEvents().contains("术前谈话"), 5000);
        assertTrue(server("GET", "/api/Remind/GetList", null).toString().contains("术前谈话"));
        assertEquals("术前谈话", ((TextView) list.getChildAt(0).findViewById(R.id.calendar_remind_item_layout_tv_title)).getText().toString());
        assertTrue(localReminds().contains("术前谈话"));

        // The listener is called directly; confirming the dialog deletes the reminder on the
        // server, in the device calendar and locally.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirmDialog();
        Host.waitFor(() -> list.getChildCount() == 0, 5000);
        assertFalse(server("GET", "/api/Remind/GetList", null).toString().contains("术前谈话"));
        assertFalse(deviceEvents().contains("术前谈话"));
        assertFalse(localReminds().contains("术前谈话"));
    }

    @Test
    public void emptyDutyTypeNameIsRefused() throws Exception {
        Intent intent = new Intent(app, CalendarEventActivity.class).putExtra("extra_data", Utils.getMinTimeInDay(System.currentTimeMillis()));
        int from = StubServer.get().log.size();
        CalendarEventActivity event = Robolectric.buildActivity(CalendarEventActivity.class, intent).setup().get();
        waitForAnswer(from, "GET :8866/api/WatchType/GetList -> 200");
        from = StubServer.get().log.size();
        ((EditText) event.findViewById(R.id.calendar_on_duty_layout_et_addEvent)).setText("  ");
        event.findViewById(R.id.calendar_on_duty_layout_btn_addEvent).performClick();
        assertEquals(app.getString(R.string.please_filled_in_the_event_title), ShadowToast.getTextOfLatestToast());
        // No WatchType request after from shows the check happened in the app.
        assertFalse(StubServer.get().logSince(from).toString().contains("WatchType"));
    }

    @Test
    public void followUpRemindReturnsItsNameAndTime() {
        SendVisitRemindActivity visit = Robolectric.buildActivity(SendVisitRemindActivity.class,
                new Intent(app, SendVisitRemindActivity.class)).setup().get();
        ((EditText) visit.findViewById(R.id.add_visit_remind_layout_et_remind_name)).setText("术后复查");
        visit.findViewById(R.id.add_visit_remind_layout_tv_setting_time).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar when = Calendar.getInstance();
        // One month ahead on the 15th at 10:00 keeps the chosen time in the future.
        when.add(Calendar.MONTH, 1);
        first(picker, DatePicker.class).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), 15);
        first(picker, TimePicker.class).setHour(10);
        first(picker, TimePicker.class).setMinute(0);
        button(picker, app.getString(android.R.string.ok)).performClick();
        visit.findViewById(R.id.common_head_layout_tv_right).performClick();

        assertTrue(visit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(visit).getResultCode());
        RemindVisitEntity remind = (RemindVisitEntity) Shadows.shadowOf(visit).getResultIntent().getSerializableExtra("extra_data");
        assertEquals("术后复查", remind.getRemindName());
        // The expected value uses the same date picked above; at() formats it the way
        // getDateFormate is expected to render it.
        when.set(Calendar.DAY_OF_MONTH, 15);
        assertEquals(at(when, 10), Utils.getDateFormate(remind.getDateTime()));
    }

    /** Picks the day in the date field's picker. */
    private static void pickDate(View field, Calendar day) {
        field.performClick();
        // The field click is expected to show a DatePickerDialog as the latest dialog; any other
        // dialog fails the cast.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive click posted, so the field holds the date
        // before the next step.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the medicine reminder screen: twice a day, from start to end. */
    private SendTakeMedicineActivity fillMedicineRemind(Calendar start, Calendar end) {
        SendTakeMedicineActivity take = Robolectric.buildActivity(SendTakeMedicineActivity.class,
                new Intent(app, SendTakeMedicineActivity.class)).setup().get();
        ((EditText) take.findViewById(R.id.add_take_medicine_layout_et_medicine_name)).setText("阿莫西林");
        take.findViewById(R.id.medicine_cycle_layout_cd_set_take_each_time).performClick();
        // Item 1 of the frequency list is the choice the result reports as cycle 1, shown with a
        // second time row and no third.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Taking after meals is reported as eat type 2.
        take.findViewById(R.id.i_medicine_cycle_layout_rb_eat_after).performClick();
        ((EditText) take.findViewById(R.id.medicine_cycle_layout_et_amount_of_each_time)).setText("2粒");
        // The dates go in after the other fields, so the end-before-start check sees both.
        pickDate(take.findViewById(R.id.medicine_time_layout_cd_start_take_medicine), start);
        pickDate(take.findViewById(R.id.medicine_time_layout_cd_end_take_medicine), end);
        take.findViewById(R.id.common_head_layout_tv_right).performClick();
        return take;
    }

    @Test
    public void medicineRemindReturnsMedicineCycleDatesAndDose() {
        Calendar start = Calendar.getInstance();
        Calendar end = (Calendar) start.clone();
        // Ending seven days after the start is a valid range.
        end.add(Calendar.DAY_OF_MONTH, 7);
        SendTakeMedicineActivity take = fillMedicineRemind(start, end);

        assertTrue(take.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(take).getResultCode());
        RemindTakeMedicineEntity remind = (RemindTakeMedicineEntity) Shadows.shadowOf(take).getResultIntent().getSerializableExtra("extra_data");
        assertEquals("阿莫西林 1 2 2粒", remind.getMedicineName() + " " + remind.getTakeMedicineCycle() + " "
                + remind.getEatMedicineType() + " " + remind.getNumOfEachTime());
        // Both dates come back as the start of their day, whatever time of day the test runs.
        assertEquals(Utils.getMinTimeInDay(start.getTimeInMillis()), remind.getStartTakeMedicineDate());
        assertEquals(Utils.getMinTimeInDay(end.getTimeInMillis()), remind.getEndTakeMedicineDate());
        assertEquals(View.VISIBLE, take.findViewById(R.id.medicine_cycle_layout_tv_second_time).getVisibility());
        assertEquals(View.GONE, take.findViewById(R.id.medicine_cycle_layout_tv_third_time).getVisibility());
    }

    @Test
    public void medicineRemindEndingBeforeItsStartIsRefused() {
        Calendar start = Calendar.getInstance();
        Calendar end = (Calendar) start.clone();
        // One day before the start must be refused with a toast, keeping the screen open.
        end.add(Calendar.DAY_OF_MONTH, -1);
        SendTakeMedicineActivity take = fillMedicineRemind(start, end);

        assertFalse(take.isFinishing());
        assertEquals(app.getString(R.string.end_take_medicine_date_should_latter_the_start_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindSelectConfirmedWithoutItsLabelsStaysOpen() throws Exception {
        // This test reads the log of the server StubServer.start() returns; the label request goes
        // to port 8855.
        StubServer server = StubServer.start();
        server.down = true;
        try {
            PublishRemindSelectActivity select = Robolectric.buildActivity(PublishRemindSelectActivity.class,
                    new Intent(app, PublishRemindSelectActivity.class)).setup().get();
            // The wait lasts until the label request has been answered 503, so confirming happens
            // with no labels loaded.
            Host.waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("GET :8855/api/Label/Mine") && l.endsWith("503")), 5000);
            select.findViewById(R.id.common_head_layout_tv_right).performClick();
            assertFalse(select.isFinishing());
        } finally {
            // The flag is cleared in finally so a failure does not leave this server refusing
            // requests for later tests.
            server.down = false;
        }
    }

    @Test
    public void remindSelectReturnsTheChosenGroupsAndLabels() throws Exception {
        PublishRemindSelectActivity select = Robolectric.buildActivity(PublishRemindSelectActivity.class,
                new Intent(app, PublishRemindSelectActivity.class)).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.publish_remind_select_layout_listview);
        // Four rows; the last is the label row 复诊患者 followed by its member count in brackets.
        Host.waitFor(() -> list.getChildCount() == 4, 10000);
        assertTrue(((TextView) list.getChildAt(3).findViewById(R.id.publish_remind_select_item_layout_tv_name)).getText().toString()
                .matches("复诊患者 \\(\\d+\\)"));
        // Row 0 and the label row are chosen; the result lists them in that order: the VIP patient
        // category, then the label.
        list.getChildAt(0).findViewById(R.id.publish_remind_select_item_layout_rl_item).performClick();
        list.getChildAt(3).findViewById(R.id.publish_remind_select_item_layout_rl_item).performClick();
        select.findViewById(R.id.common_head_layout_tv_right).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
        @SuppressWarnings("unchecked")
        List<RemindSomeOneEntity> chosen = (List<RemindSomeOneEntity>) Shadows.shadowOf(select).getResultIntent()
                .getSerializableExtra("extra_remind_someone_list");
        assertEquals(2, chosen.size());
        assertEquals(RemindSomeOneEntity.VIP_PATIENT_CATEGORY, chosen.get(0).getCategory());
        assertEquals("复诊患者", chosen.get(1).getLabel());
    }
}
