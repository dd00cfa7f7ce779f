/*
 * Robolectric tests that drive the doctor's income screens against a stub server, checking both
 * what the screens show and which requests the server logged. Each test boots the server and logs
 * in before it runs, and stops the server after, so every test starts from the seeded balance of
 * 100 coins. Tests reach a screen through the Me tab, by clicking through from another screen, or
 * by building the activity directly. Host.follow turns the intent a screen just started into a
 * live activity, and Host.waitFor polls until an asynchronous load has landed. Log tests note
 * server.log's size before an action, so they check only the requests that came after it.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.host.Host;
import stubs.server.CoinApi;
import stubs.server.StubServer;

/** Income, last week's chart, withdrawing, withdrawal records, daily sign-in, and the amounts and accounts a withdrawal refuses. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    /**
     * Set in boot before each test, so helpers and tests share the same application and server.
     */
    private FZZSDApplication app;
    private StubServer server;

    @Before
    public void boot() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        // Host.boot hands back the stub server, whose log and accounts the tests read.
        server = Host.boot(app);
        // Login has to come first: every screen built afterwards loads the coins of the logged-in
        // doctor.
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
    }

    /** Each test starts from the seeded coins: a sign-in counts once a day. */
    @After
    public void stopServer() {
        // Static, so it stops whichever server Host.boot started for this test.
        StubServer.stop();
    }

    /**
     * Casts to TextView, so it is only for ids whose view is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Host.follow takes the activity the click just started, so the click must start one.
     */
    private static Activity clickAndFollow(Activity a, int id) {
        a.findViewById(id).performClick();
        return Host.follow(a);
    }

    /**
     * True when the exact line was logged at or after index from, which keeps earlier requests
     * from satisfying the check.
     */
    private boolean logged(int from, String line) {
        return server.logSince(from).contains(line);
    }

    /** The income screen as the Me tab's first row opens it, once its coins have come. */
    private Activity incomeFromMe() throws Exception {
        // A fresh Main, which reuses the session the login in boot left behind.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_layout_rb_person)).setChecked(true);
        // The condition is already true, so this returns at once. It is here for the pass it makes
        // before the tab's list is read.
        Host.waitFor(() -> true, 100);
        ListView rows = (ListView) main.findViewById(R.id.person_layout_lv_list);
        // Row 0 of the Me tab's list is the one that opens the income screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final Activity income = Host.follow(main);
        // The coins arrive asynchronously. The seeded 100 is shown with two decimals and the yuan
        // sign, so the text is 100.00元 once the load lands.
        Host.waitFor(() -> text(income, R.id.integral_layout_tv_coins).equals("100.00元"), 15000);
        return income;
    }

    @Test
    public void incomeShowsTheCoinsAndLeadsToItsScreens() throws Exception {
        Activity income = incomeFromMe();
        assertEquals("100.00元", text(income, R.id.integral_layout_tv_coins));
        // Nothing has been withdrawn yet, so the whole balance is available: 0.00 frozen and
        // 100.00 available.
        assertEquals("提现中 0.00元，可提现 100.00元", text(income, R.id.integral_layout_tv_freeze_coins));

        income.findViewById(R.id.integral_layout_tv_last_week).performClick();
        // getNextStartedActivity removes the intent it returns, so each later click in the loop is
        // checked against only the intent it started.
        Intent next = Shadows.shadowOf(income).getNextStartedActivity();
        assertEquals(IntegralListActivity.class.getName(), next.getComponent().getClassName());
        // The chart screen receives the balance as JSON in extra_data, with the coins as the
        // integer field Coins.
        assertEquals(100, new JSONObject(next.getStringExtra("extra_data")).getInt("Coins"));
        // Parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.integral_layout_tv_exchange, R.id.integral_layout_tv_records, R.id.integral_layout_tv_sign_in};
        Class<?>[] screens = {IntegralExchangeActivity.class, CoinExchangeRecordActivity.class, DoctorDailySignInActivity.class};
        for (int i = 0; i < rows.length; i++) {
            income.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), Shadows.shadowOf(income).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chartDrawsLastWeekAndAPointOpensTheDetails() throws Exception {
        // The seeded doctor earned 40 four days ago and 60 yesterday.
        Activity income = incomeFromMe();
        // Marks the log here, so the check below sees only the chart screen's own request.
        final int from = server.log.size();
        final Activity list = clickAndFollow(income, R.id.integral_layout_tv_last_week);
        // The chart screen shows a progress dialog while it loads. Waiting for that dialog to
        // close means the data has arrived.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000); // the screen's progress
        assertTrue(logged(from, "GET :8866/api/Coins/DoctorLastWeekCoins?userId=1 -> 200"));
        // Lets the line's animation finish, so the points are drawn at their final positions.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the line's animation
        assertEquals("100.00元", text(list, R.id.i_integral_detail_layout_tv_remain));

        View chart = list.findViewById(R.id.integral_list_lc_chart);
        // Robolectric's legacy canvas records the draw calls instead of painting pixels. The
        // bitmap only gives the canvas the chart's size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The points drawn (each a circle with a smaller one inside): seven days, today on the right.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<ShadowCanvas.CirclePaintHistoryEvent> points = new ArrayList<>();
        float radius = 0;
        // The largest radius drawn marks the outer circle of each point. Inner circles and any
        // other smaller circles are left out by the filter below.
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) radius = Math.max(radius, drawn.getDrawnCircle(i).radius);
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            if (drawn.getDrawnCircle(i).radius == radius) points.add(drawn.getDrawnCircle(i));
        }
        assertEquals(7, points.size());
        // Today earned nothing, so its point lies on the zero line and serves as the baseline for
        // every height.
        float zero = points.get(6).centerY;
        float[] expected = {0, 0, 40, 0, 0, 60, 0};
        for (int i = 0; i < 7; i++) {
            // Each point lies to the right of the one before it, so the days run oldest to newest.
            assertTrue(i == 0 || points.get(i).centerX > points.get(i - 1).centerX);
            // Each height above the baseline is taken as a share of yesterday's height, which
            // stands for 60. For example, the 40 from four days ago must sit at 40/60, about 0.667
            // of it, within 0.001.
            assertEquals(expected[i] / 60, (zero - points.get(i).centerY) / (zero - points.get(5).centerY), 0.001);
        }

        long t = SystemClock.uptimeMillis();
        // A single touch-down on yesterday's point is enough to open the details for that day.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points.get(5).centerX, points.get(5).centerY, 0));
        final Activity details = Host.follow(list);
        assertTrue(details instanceof IntegralDetailActivity);
        final RecyclerView rows = (RecyclerView) details.findViewById(R.id.integral_detail_layout_lv_list);
        Host.waitFor(() -> rows.getChildCount() == 2, 15000);
        String screen = Host.screen(details);
        // The list shows the larger entry, the phone consultation's +60.00, above the
        // picture-and-text +40.00.
        assertTrue(screen, screen.indexOf("李四-电话咨询\n  +60.00元") < screen.indexOf("张三-图文咨询\n  +40.00元"));
    }

    @Test
    public void withdrawalWithinTheBalanceIsAcceptedAndFrozen() throws Exception {
        Activity income = incomeFromMe();
        final Activity exchange = clickAndFollow(income, R.id.integral_layout_tv_exchange);
        // Waits for the balance before typing, because the amount is checked against that balance.
        Host.waitFor(() -> text(exchange, R.id.integral_exchange_layout_tv_number).equals("100.00元"), 15000);
        ((EditText) exchange.findViewById(R.id.integral_exchange_layout_et_exchange_count)).setText("30");
        final Activity alipay = clickAndFollow(exchange, R.id.integral_exchange_layout_tv_exchange);
        // The next screen repeats the amount with two decimals, 30 becoming 30.00.
        assertEquals("提现金额30.00元，预计2个工作日内到账", text(alipay, R.id.integral_to_alipay_layout_tv_alipay_exchange_tip));
        ((EditText) alipay.findViewById(R.id.integral_to_alipay_layout_et_alipay_account)).setText("13900000000");
        ((EditText) alipay.findViewById(R.id.integral_to_alipay_layout_et_alipay_name)).setText("李伟");
        alipay.findViewById(R.id.integral_to_alipay_layout_tv_exchange).performClick();
        // The withdrawal is posted asynchronously. The result screen only starts once the server
        // has answered.
        Host.waitFor(() -> Shadows.shadowOf(alipay).peekNextStartedActivity() != null, 15000);
        Activity result = Host.follow(alipay);
        // The failure message names whatever activity did open.
        assertTrue(String.valueOf(result), result instanceof IntegralToAlipayResultActivity);

        // Confirming on the result screen leads back to a new income screen.
        final Activity back = clickAndFollow(result, R.id.integral_to_alipay_result_layout_btn_confirm);
        assertTrue(back instanceof IntegralActivity);
        // The 30 is frozen, and the available amount is 100 − 30 = 70.
        Host.waitFor(() -> text(back, R.id.integral_layout_tv_freeze_coins).equals("提现中 30.00元，可提现 70.00元"), 15000);
        assertEquals("提现中 30.00元，可提现 70.00元", text(back, R.id.integral_layout_tv_freeze_coins));
        // The total stays 100, because a frozen withdrawal is not yet taken off the coins.
        assertEquals("100.00元", text(back, R.id.integral_layout_tv_coins));
    }

    @Test
    public void amountAboveTheBalanceOrNoNumberIsRefused() throws Exception {
        // Built directly, without going through the income screen.
        final Activity exchange = Robolectric.buildActivity(IntegralExchangeActivity.class).setup().get();
        Host.waitFor(() -> text(exchange, R.id.integral_exchange_layout_tv_number).equals("100.00元"), 15000);
        // Drops the start left over from the login, so the assertNull below sees only what the
        // exchange click started.
        Shadows.shadowOf(app).clearNextStartedActivities(); // the log-in's
        // 100.01 is one cent over the balance, and "." contains no digits. Both must give the same
        // toast and start nothing.
        for (String amount : new String[]{"100.01", "."}) {
            ((EditText) exchange.findViewById(R.id.integral_exchange_layout_et_exchange_count)).setText(amount);
            exchange.findViewById(R.id.integral_exchange_layout_tv_exchange).performClick();
            assertEquals(app.getString(R.string.exchange_condition_unvaliable), ShadowToast.getTextOfLatestToast());
            assertNull(Shadows.shadowOf(exchange).getNextStartedActivity());
        }
    }

    @Test
    public void badlyFormedAccountIsRefused() throws Exception {
        // The amount is passed as a double extra, just as the exchange screen would pass it.
        Intent intent = new Intent(app, IntegralToAlipayActivity.class).putExtra("extra_number", 30d);
        Activity alipay = Robolectric.buildActivity(IntegralToAlipayActivity.class, intent).setup().get();
        ((EditText) alipay.findViewById(R.id.integral_to_alipay_layout_et_alipay_account)).setText("1390000000");
        ((EditText) alipay.findViewById(R.id.integral_to_alipay_layout_et_alipay_name)).setText("李伟");
        alipay.findViewById(R.id.integral_to_alipay_layout_tv_exchange).performClick();
        assertEquals("输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        // The button is still enabled, so no request went out.
        assertTrue(alipay.findViewById(R.id.integral_to_alipay_layout_tv_exchange).isEnabled()); // nothing posted
    }

    @Test
    public void recordsShowEachWithdrawalAndItsStatus() throws Exception {
        // The CoinApi area lets the test create withdrawals on the server directly, without the
        // UI.
        CoinApi coins = server.area(CoinApi.class);
        StubServer.Account doctor = server.accounts.get("13800000000");
        // The first withdrawal, 20, is then processed to success. The second, 10.5 to an account
        // that is not a phone number, stays pending.
        String done = coins.withdraw(doctor, 20, "13900000000", "李伟").getString("Id");
        coins.processExchange(doctor, done, 30);
        coins.withdraw(doctor, 10.5, "liwei@example.com", "李伟");

        Activity exchange = Robolectric.buildActivity(IntegralExchangeActivity.class).setup().get();
        Activity records = clickAndFollow(exchange, R.id.common_head_layout_tv_right);
        final RecyclerView rows = (RecyclerView) records.findViewById(R.id.coin_exchange_record_layout_lv_list);
        // Two withdrawals give two rows once the records have loaded.
        Host.waitFor(() -> rows.getChildCount() == 2, 15000);
        String screen = Host.screen(records);
        // Newest first: amount, date, status.
        assertTrue(screen, screen.matches("(?s).*10.50元\n  [^\n]+\n  处理中\n.*20.00元\n  [^\n]+\n  处理成功\n.*"));

        // Position 1 is the older, processed withdrawal, so all three of its status times are
        // shown.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity status = Host.follow(records);
        assertTrue(status instanceof CoinExchangeStatusActivity);
        for (int id : new int[]{R.id.coin_exchange_status_layout_rl_status_tv_start_time,
                R.id.coin_exchange_status_layout_rl_status_tv_solving_time, R.id.coin_exchange_status_layout_rl_status_tv_success_time}) {
            assertEquals(View.VISIBLE, status.findViewById(id).getVisibility());
            // Each time field shows the date on one line and hours:minutes on the next.
            assertTrue(text(status, id).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d"));
        }
        assertEquals("提现成功", text(status, R.id.coin_exchange_status_layout_rl_status_tv_success));
    }

    @Test
    public void dailySignInAddsTheDaysCoinsOnce() throws Exception {
        // The controller is kept so the screen can be paused and resumed after the sign-in.
        ActivityController<IntegralActivity> controller = Robolectric.buildActivity(IntegralActivity.class).setup();
        final IntegralActivity income = controller.get();
        Host.waitFor(() -> text(income, R.id.integral_layout_tv_coins).equals("100.00元"), 15000);
        final Activity signIn = clickAndFollow(income, R.id.integral_layout_tv_sign_in);
        signIn.findViewById(R.id.daily_sign_in_layout_btn_sign_in).performClick();
        // A successful sign-in closes the sign-in screen.
        Host.waitFor(signIn::isFinishing, 15000);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Resuming reloads the coins. 100 plus the day's 5 gives 105.
        controller.pause().resume();
        Host.waitFor(() -> text(income, R.id.integral_layout_tv_coins).equals("105.00元"), 15000);
        assertEquals("105.00元", text(income, R.id.integral_layout_tv_coins));

        // The same day again: the server refuses it, the screen stays open and the coins stay.
        final int from = server.log.size();
        // A new sign-in screen, opened from the same income screen.
        final Activity again = clickAndFollow(income, R.id.integral_layout_tv_sign_in);
        again.findViewById(R.id.daily_sign_in_layout_btn_sign_in).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000); // the screen's progress
        // The server answers the second sign-in of the day with 400.
        assertTrue(logged(from, "POST :8866/api/Coins -> 400"));
        assertFalse(again.isFinishing());
        // Read on the server's own account, so the check does not depend on the screen having
        // reloaded.
        assertEquals(105, server.accounts.get("13800000000").doctor.getInt("Coins"));
    }
}
