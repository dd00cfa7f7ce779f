/*
 * Exercises the Settings screen of a logged-in doctor against the server: each test starts from
 * the Settings activity that openSettings reaches by logging in, switching Main to the person tab
 * and tapping its fifth row. List screens are opened with openList, which waits until their
 * RecyclerView has both data and laid-out rows. Entries are typed through enter, which hands the
 * add screen's result back to the list. What reached the server is checked by a prefix of its
 * request log, written as method, port and path followed by the status, or by reading the stored
 * feedback directly.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.FeedBackActivity;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.view.VersionInfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.host.Host;
import stubs.server.AccountApi;
import stubs.server.StubServer;

/** Check items and quick replies, the version check and update, feedback, the manual. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;
    private SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        server = Host.boot(RuntimeEnvironment.getApplication());
        // Reuses StartTest's login and picks up the Main activity that the finished Login started.
        MainActivity main = (MainActivity) Host.follow(StartTest.logIn("13800000000", "123456"));
        ((RadioButton) main.findViewById(R.id.main_layout_rb_person)).setChecked(true);
        // Gives the person tab time to load and lay out its list before a row is taken from it.
        Host.waitFor(() -> true, 100);
        ListView me = (ListView) main.findViewById(R.id.person_layout_lv_list);
        // getChildAt(4) is the fifth laid-out row, which must be the Settings entry for the cast
        // below; it is null if fewer rows are on screen.
        me.performItemClick(me.getChildAt(4), 4, 4);
        settings = (SettingActivity) Host.follow(main);
    }

    private boolean served(String request) {
        // Matches by prefix, so an id or status after the given text is ignored, and any earlier
        // request in the log counts too.
        return server.log.stream().anyMatch(l -> l.startsWith(request));
    }

    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        // The request intent is the finished activity's own intent, which is how Robolectric finds
        // the matching request code.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Opens a list from Settings and waits for its rows. */
    private CommonListSettingActivity openList(int row) throws Exception {
        settings.findViewById(row).performClick();
        CommonListSettingActivity list = (CommonListSettingActivity) Host.follow(settings);
        RecyclerView rv = rows(list);
        // Both counts are needed: the adapter may hold items before the RecyclerView has laid out
        // children, and findViewHolderForAdapterPosition only finds laid-out rows.
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0, 15000));
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.common_list_setting_layout_recyclerview);
    }

    private static String text(RecyclerView rv, int position) {
        // The row must be laid out: for a position that is not, the view holder is null.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.common_setting_list_item_layout_tv_title)).getText().toString();
    }

    /** Types the text in the add/edit screen the list opened, saves, and hands it back. */
    private static void enter(Activity list, String text) {
        // The header button or the row tap started the add/edit screen, and it is picked up here.
        Activity add = Host.follow(list);
        EditText content = (EditText) add.findViewById(R.id.common_add_for_setting_layout_et_content);
        content.setText(text);
        add.findViewById(R.id.common_head_layout_tv_right).performClick();
        // The list gets the typed text only through this hand-back, since no device delivers
        // onActivityResult for the test.
        returnResult(add, list);
    }

    @Test
    public void checkItemsAndQuickRepliesAreAddedEditedAndDeleted() throws Exception {
        // Check items: add one, then delete it with a long press.
        CommonListSettingActivity items = openList(R.id.setting_layout_tv_check_item);
        RecyclerView rv = rows(items);
        // The count before adding, so the checks below hold whatever items the account already
        // has.
        int count = rv.getAdapter().getItemCount();
        items.findViewById(R.id.common_head_layout_tv_right).performClick();
        enter(items, "肝功能");
        // The new item shows at position 0 once both the data and the laid-out rows grow by one.
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == count + 1 && rv.getChildCount() == count + 1, 15000));
        assertEquals("肝功能", text(rv, 0));
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Confirms the delete in the dialog that the long press opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_action_dialog_layout_btn_request).performClick();
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == count, 15000));
        // The item's id follows the path, so only the prefix is matched.
        assertTrue(served("DELETE :8866/api/ConsultingType/"));

        // Quick replies: add one; it is kept, and once listed again it can be edited.
        CommonListSettingActivity replies = openList(R.id.setting_layout_tv_quick_reply);
        assertEquals(settings.getString(R.string.setting_quick_reply_setting),
                ((TextView) replies.findViewById(R.id.common_head_layout_tv_title)).getText().toString());
        replies.findViewById(R.id.common_head_layout_tv_right).performClick();
        enter(replies, "请按时服药");
        // The list is reopened only after the server answered the POST with 200, so the new reply
        // is there to be listed.
        assertTrue(Host.waitFor(() -> served("POST :8866/api/QuickReply -> 200"), 15000));
        CommonListSettingActivity again = openList(R.id.setting_layout_tv_quick_reply);
        RecyclerView rv2 = rows(again);
        assertEquals("请按时服药", text(rv2, 0));
        // A plain tap on a row opens it for editing.
        rv2.findViewHolderForAdapterPosition(0).itemView.performClick();
        enter(again, "请按时服药，多喝水");
        assertTrue(Host.waitFor(() -> served("PUT :8866/api/QuickReply/"), 15000));
        // The PUT is logged before the row changes, so a short pause lets the row show the new
        // text.
        Host.waitFor(() -> false, 200);
        assertEquals("请按时服药，多喝水", text(rv2, 0));
        // A fresh list shows the edited text too, so it was stored and not only changed on screen.
        assertEquals("请按时服药，多喝水", text(rows(openList(R.id.setting_layout_tv_quick_reply)), 0));
    }

    @Test
    public void emptyQuickReplyIsRefused() throws Exception {
        CommonListSettingActivity replies = openList(R.id.setting_layout_tv_quick_reply);
        replies.findViewById(R.id.common_head_layout_tv_right).performClick();
        Activity add = Host.follow(replies);
        ((EditText) add.findViewById(R.id.common_add_for_setting_layout_et_content)).setText("   ");
        add.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertEquals(add.getString(R.string.add_quick_reply_edit_hint), ShadowToast.getTextOfLatestToast());
        // The add screen stays open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void newVersionIsShownAndTheUpdateDownloadsButAnUnsignedPackageIsRefused() throws Exception {
        View badge = settings.findViewById(R.id.setting_layout_tv_new_version);
        // The badge turns visible only after the version check's answer reports a newer version.
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 15000));
        settings.findViewById(R.id.setting_layout_tv_check_new_version).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionInfoDialog, 15000));
        VersionInfoDialog dialog = (VersionInfoDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(R.id.version_info_dialog_layout_tv_content)).getText().toString();
        // The dialog text is passed as the message, so a failure shows what the dialog said.
        assertTrue(info, info.startsWith("新的版本号: 1.1"));

        dialog.findViewById(R.id.version_info_dialog_layout_btn_request).performClick();
        // The request button starts the download; this toast is the app's message for a failed
        // update file.
        assertTrue(Host.waitFor(() -> "下载更新文件失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The file itself was served with 200, so the failure comes after the download.
        assertTrue(served("GET :8866/Download/fzzs-doctor-1.1.apk -> 200"));
        // The stand-in package carries no signature of this app: it is deleted, not installed.
        File[] downloads = new File(Constants.getRootDir() + "Download/").listFiles();
        assertEquals(0, downloads.length);
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        settings.findViewById(R.id.setting_layout_tv_feedback).performClick();
        FeedBackActivity feedback = (FeedBackActivity) Host.follow(settings);
        ((EditText) feedback.findViewById(R.id.feedback_layout_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertTrue(Host.waitFor(feedback::isFinishing, 15000));
        assertEquals(feedback.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        // The account area keeps every feedback body it received; the last one is this test's.
        AccountApi account = server.area(AccountApi.class);
        assertEquals("希望增加夜间模式", account.feedbacks.get(account.feedbacks.size() - 1).getString("Content"));
    }

    @Test
    public void manualOpensFromSettings() throws Exception {
        settings.findViewById(R.id.setting_layout_tv_function_detail).performClick();
        Activity manual = Host.follow(settings);
        assertTrue(manual instanceof ManualActivity);
        // Host.screen gives the screen's text, which must contain the manual.
        assertTrue(Host.screen(manual).contains(manual.getString(R.string.manual_content)));
    }
}
