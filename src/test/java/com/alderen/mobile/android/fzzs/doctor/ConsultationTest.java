/*
 * Exercises the consultation screens against the stub server. Each test logs in, builds Main,
 * waits until the server log shows the home page call answered with 200, and opens one visit row
 * by its position. Helpers find list rows by the text they show, tap them, follow the activity
 * each tap starts, and read back what the server keeps through ConsultApi for account "1".
 * Replies, quick replies and refusals are checked in the server's stored consultations, and the
 * outgoing message queue is checked first while the server answers 503 and again after a simulated
 * network drop and reconnect.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.message.queue.MessageQueue;
import com.alderen.mobile.android.base.lib.view.CommonActionSheetDialog;
import com.alderen.mobile.android.base.lib.view.CusReplyEditText;
import com.alderen.mobile.android.fzzs.doctor.fragment.FeedbackCheckResultFragment;
import com.alderen.mobile.android.fzzs.doctor.fragment.VisitAndConversationFragment;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import stubs.host.Host;
import stubs.server.ConsultApi;
import stubs.server.StubServer;

/** The consultation lists, a consultation and its replies, the history, the outgoing queue. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {
    // Rows of Main's visit list: 15 urgent, 9 VIP, 3 normal, 13 new account
    private static final int URGENT = 2, VIP = 3, NORMAL = 4, NEW_ACCOUNT = 5;
    private FZZSDApplication app;
    /**
     * The Main built in setup; every openRow taps from it and follows what it starts.
     */
    private MainActivity main;

    @Before
    public void logInToMain() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        // Log size before login, so logSince below looks only at calls made after this point.
        int logged = Host.boot(app).log.size();
        StartTest.logIn("13800000000", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rows carry the unread counts once the main screen's last call has come back.
        Host.waitFor(() -> StubServer.get().logSince(logged).stream().anyMatch(l -> l.contains("/api/HomePage -> 200")), 5000);
    }

    /**
     * The row is scrolled to first because a position off screen has no bound view holder to
     * click.
     */
    private FragmentActivity openRow(int row) throws Exception {
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.main_layout_rv_visit);
        rows.scrollToPosition(row);
        Host.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null, 5000);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Cast to FragmentActivity because list() reads its support fragments.
        return (FragmentActivity) Host.follow(main);
    }

    /**
     * Matches the fragment's exact class, so a subclass would not count; returns null when no such
     * fragment is attached.
     */
    private static RecyclerView list(FragmentActivity topics, Class<?> tab) {
        for (Fragment f : topics.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) return (RecyclerView) f.getView().findViewById(R.id.common_conversation_list_layout_lv_list);
        }
        return null;
    }

    /** Waits for the row that shows the text, taps it and opens what it starts. */
    private static Activity open(Activity from, RecyclerView list, String text) throws Exception {
        // The row appears only after the list's data loads, hence the wait before tapping.
        Host.waitFor(() -> row(list, text) != null, 5000);
        row(list, text).performClick();
        return Host.follow(from);
    }

    /**
     * Searches only laid-out children and matches by substring of the on-screen text; the first
     * match wins.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.screen(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The items of the action sheet that shows. */
    private static RecyclerView sheet() throws Exception {
        // Waits for the newest dialog to be the action sheet, then for its item list to fill.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonActionSheetDialog, 5000);
        RecyclerView items = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.common_action_sheet_dialog_layout_lv_content);
        Host.waitFor(() -> items.getChildCount() > 0, 5000);
        return items;
    }

    /**
     * First stored consultation for that patient and service type, or null when none exists.
     */
    private static JSONObject kept(String patient, int serviceType) throws Exception {
        for (JSONObject c : StubServer.get().area(ConsultApi.class).consultations("1")) {
            if (c.getJSONObject("Owner").getString("DisplayName").equals(patient) && c.getInt("ServiceType") == serviceType) return c;
        }
        return null;
    }

    private static String lastReply(String patient, int serviceType) throws Exception {
        JSONArray replies = kept(patient, serviceType).getJSONArray("ReplyConsultings");
        // An empty reply list gives "", which the queue test uses to show that nothing arrived
        // yet.
        return replies.length() == 0 ? "" : replies.getJSONObject(replies.length() - 1).getString("Description");
    }

    @Test
    public void visitRowListsOpenConsultationsAndResultsOfItsServiceType() throws Exception {
        // NORMAL is a row index into Main's visit list, not a service type.
        FragmentActivity topics = openRow(NORMAL);
        assertEquals("普通咨询", ((CusHeadView) topics.findViewById(R.id.conversation_topic_list_layout_ch_head)).getTvTitle().getText().toString());
        RecyclerView open = list(topics, VisitAndConversationFragment.class);
        Host.waitFor(() -> row(open, "陈明") != null, 5000);
        assertTrue(Host.screen(row(open, "陈明")).contains("右膝关节运动后疼痛"));
        SmartTabLayout tabs = (SmartTabLayout) topics.findViewById(R.id.conversation_topic_list_layout_viewpagertab);
        // The first tab shows its unread marker because the list holds unread items.
        assertEquals(View.VISIBLE, tabs.getTabAt(0).findViewById(R.id.conversation_topic_list_tab_layout_v_unread).getVisibility());

        tabs.getTabAt(1).performClick();
        RecyclerView results = list(topics, FeedbackCheckResultFragment.class);
        Host.waitFor(() -> row(results, "王芳") != null, 5000);
        assertTrue(Host.screen(row(results, "王芳")).contains("血常规"));
        // The result tab lists only results, so the open-consultation patient is absent there.
        assertEquals(null, row(results, "陈明"));
    }

    @Test
    public void consultationOpensAndTheServerKeepsItsTextAndQuickReplies() throws Exception {
        FragmentActivity topics = openRow(VIP);
        RecyclerView open = list(topics, VisitAndConversationFragment.class);
        Activity consultation = open(topics, open, "李四");
        RecyclerView replies = (RecyclerView) consultation.findViewById(R.id.conversation_content_list_layout_lv_list);
        Host.waitFor(() -> row(replies, "这几天血压在140/90左右") != null, 5000);
        CusReplyEditText reply = (CusReplyEditText) consultation.findViewById(R.id.conversation_content_list_layout_cus_message);
        reply.getEtMessage().setText("药先不加，继续监测一周。");
        reply.getBtnSend().performClick();
        // A successful send closes the consultation screen.
        Host.waitFor(consultation::isFinishing, 5000);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("药先不加，继续监测一周。", lastReply("李四", 4));

        // Reopened from the same list to test the quick-reply path.
        Activity again = open(topics, open, "李四");
        ((CusReplyEditText) again.findViewById(R.id.conversation_content_list_layout_cus_message)).getBtnQuicklyReply().performClick();
        RecyclerView quick = sheet();
        // Text of the first quick reply, trimmed of surrounding whitespace before comparing with
        // what the server stored.
        String text = Host.screen(quick.getChildAt(0)).trim();
        quick.getChildAt(0).performClick();
        Host.waitFor(again::isFinishing, 5000);
        assertEquals(text, lastReply("李四", 4));
    }

    @Test
    public void emptyReplyIsRefused() throws Exception {
        FragmentActivity topics = openRow(NEW_ACCOUNT);
        Activity consultation = open(topics, list(topics, VisitAndConversationFragment.class), "陈明");
        CusReplyEditText reply = (CusReplyEditText) consultation.findViewById(R.id.conversation_content_list_layout_cus_message);
        // Whitespace only, which must count as empty.
        reply.getEtMessage().setText("   ");
        // Log mark before the tap; the last check looks only at calls made after it.
        int logged = StubServer.get().log.size();
        reply.getBtnSend().performClick();
        Host.waitFor(() -> true, 200);
        assertEquals("不能发送空白回复", ShadowToast.getTextOfLatestToast());
        assertFalse(consultation.isFinishing());
        // No reply request reached the server after the mark.
        assertFalse(StubServer.get().logSince(logged).stream().anyMatch(l -> l.contains("/api/ReplyConsulting")));
    }

    @Test
    public void refusedUrgentConsultationShowsInThePatientsHistoryReadOnly() throws Exception {
        FragmentActivity urgent = openRow(URGENT);
        Activity consultation = open(urgent, list(urgent, VisitAndConversationFragment.class), "王芳");
        ((CusReplyEditText) consultation.findViewById(R.id.conversation_content_list_layout_cus_message)).getBtnReject().performClick();
        RecyclerView reasons = sheet();
        // The sheet offers exactly five reasons; the first one is chosen.
        assertEquals(5, reasons.getChildCount());
        reasons.getChildAt(0).performClick();
        Host.waitFor(consultation::isFinishing, 5000);
        assertEquals(8, kept("王芳", 8).getInt("ConsultingStatus"));

        // Opened from the same Main, whose visit list is still in place.
        FragmentActivity normal = openRow(NORMAL);
        ((SmartTabLayout) normal.findViewById(R.id.conversation_topic_list_layout_viewpagertab)).getTabAt(1).performClick();
        Activity result = open(normal, list(normal, FeedbackCheckResultFragment.class), "王芳");
        ImageView historyButton = ((CusHeadView) result.findViewById(R.id.conversation_content_list_layout_ch_head)).getRightBtn();
        // The head's right button carries an image here, the history entry.
        assertNotNull(historyButton.getDrawable());
        historyButton.performClick();
        Activity history = Host.follow(result);
        RecyclerView finished = (RecyclerView) history.findViewById(R.id.conversation_history_list_layout_lv_list);
        Activity refused = open(history, finished, "孕12周");
        Host.waitFor(() -> Host.screen(refused).contains("不好意思，我正在急诊，无法回复。"), 5000);
        assertTrue(Host.screen(refused).contains("已拒绝"));
        // A refused consultation is read only: no reply bar and no history button.
        assertEquals(View.GONE, refused.findViewById(R.id.conversation_content_list_layout_cus_message).getVisibility());
        assertEquals(View.GONE, ((CusHeadView) refused.findViewById(R.id.conversation_content_list_layout_ch_head)).getRightBtn().getVisibility());
    }

    @Test
    public void messageQueuedWhileTheServerIsDownIsSentOnceItIsUp() throws Exception {
        StubServer server = StubServer.get();
        String session = kept("陈明", 1).getString("Id");
        // Dashes are stripped from the random UUID used as the message's id.
        ChatMsgEntity message = new ChatMsgEntity(UUID.randomUUID().toString().replace("-", ""));
        message.setSessionId(session);
        message.setFriendId("20004");
        message.setUserIdOrSubAccoutId("1");
        message.setMsgCategory(ChatMsgEntity.TEXT_MSG_CATEGORY);
        message.setTextContent("明天上午来门诊复查。");
        MessageInfoEntity info = new MessageInfoEntity(message, 1);
        // State 1 before delivery; the last assertion expects 2 afterwards.
        info.setMsgState(1);

        // The finally block restores the server even if the wait fails, so the later sends in this
        // test can succeed.
        server.down = true;
        try {
            MessageQueue.getInstance(app).push(info);
            // Waits until a SendMessage request has been answered with 503.
            assertTrue(Host.waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("POST :8855/api/Message/SendMessage") && l.endsWith("503")), 5000));
        } finally {
            server.down = false;
        }
        GenericReadDao stored = app.getGenericReadDao();
        // The failed message stays in the store as the single queued entry.
        assertEquals(1, stored.select(MessageInfoEntity.class, null, null).size());
        assertEquals("", lastReply("陈明", 1));

        // Up again: the device's network drops and comes back, and the queue resends what is unsent.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates the drop.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> true, 100);
        // Restoring the saved network info and broadcasting again simulates reconnection, which
        // makes the queue resend.
        Shadows.shadowOf(network).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The queue is empty once the message has been sent.
        Host.waitFor(() -> stored.select(MessageInfoEntity.class, null, null).isEmpty(), 5000);

        assertEquals("明天上午来门诊复查。", lastReply("陈明", 1));
        // Exactly one reply, so the message was not sent twice.
        assertEquals(1, kept("陈明", 1).getJSONArray("ReplyConsultings").length());
        assertEquals(2, stored.select(ChatMsgEntity.class, "uuID=?", new String[]{message.getUuID()}).get(0).getMsgState());
    }
}
