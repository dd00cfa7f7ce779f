/*
 * Robolectric tests of the patients tab, a patient's detail and case history, and the label
 * screens. Before each test, setup boots the stub server, logs in, builds Main and switches to the
 * friends tab, then waits until four patients are listed. The open and back helpers stand in for
 * the system: open starts the next activity and remembers the Intent that started it. back hands a
 * finished activity's result code and data to the activity that opened it, paired with that same
 * request. Label tests chain these helpers from the labels list to the member editor and the
 * patient picker. They check both the rows shown and the exact successful requests in the server
 * log.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.PatientInforActivity;
import com.alderen.mobile.android.base.lib.activity.SaveLabelsActivity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.LabelEntity;
import com.alderen.mobile.android.base.lib.view.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.host.Host;
import stubs.server.PatientApi;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The patients tab, a patient's detail and case history, the labels. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {
    private StubServer server;
    private MainActivity main;
    private ListView patients;
    /** The Intent each opened activity was started with, so that its result can go back. */
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Before
    public void openPatientsTab() throws Exception {
        server = Host.boot(RuntimeEnvironment.getApplication());
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_layout_rb_friends)).setChecked(true);
        patients = (ListView) main.findViewById(R.id.friends_layout_lv_list);
        // Four seeded patients, and at least one row laid out, so getChildAt works in the tests.
        Host.waitFor(() -> patients.getCount() == 4 && patients.getChildCount() > 0, 15000);
    }

    /** Opens, as the system does, the activity that from started. */
    private Activity open(Activity from) {
        // Peeked rather than taken, because Host.follow still needs the intent on the started
        // list.
        Intent request = shadowOf(from).peekNextStartedActivity();
        Activity next = Host.follow(from);
        requests.put(next, request);
        return next;
    }

    /** As the system does: the finished activity's result goes back to the one that started it. */
    private void back(Activity finished, Activity to) {
        assertTrue(finished.isFinishing());
        // Passes the original request, so the receiving activity sees the request code it used
        // when it started the other one.
        shadowOf(to).receiveResult(requests.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private Activity openLabels() throws Exception {
        main.findViewById(R.id.friends_layout_rl_label).performClick();
        Activity labels = open(main);
        final ListView list = (ListView) labels.findViewById(R.id.labels_layout_lv);
        // Labels load asynchronously. Any row means the list has arrived.
        Host.waitFor(() -> list.getCount() > 0, 15000);
        return labels;
    }

    /** The rows of the labels screen, "name (count)" each. */
    private static List<String> labelRows(Activity labels) {
        ListView list = (ListView) labels.findViewById(R.id.labels_layout_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            LabelEntity label = (LabelEntity) list.getItemAtPosition(i);
            // Built from the entity's own name and count, not from the row's text, so the checks
            // do not depend on the layout.
            rows.add(label.getLabelName() + " (" + label.getCount() + ")");
        }
        return rows;
    }

    /** Taps the label's row and opens its members once they have loaded. */
    private Activity openLabel(Activity labels, String name) throws Exception {
        ListView list = (ListView) labels.findViewById(R.id.labels_layout_lv);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every row with the given name, with no view passed. If no row matches,
            // nothing starts and open fails.
            if (((LabelEntity) list.getItemAtPosition(i)).getLabelName().equals(name)) list.performItemClick(null, i, i);
        }
        Activity save = open(labels);
        final GridView members = (GridView) save.findViewById(R.id.save_labels_layout_gv_data);
        // The grid gets its adapter only when the members arrive.
        Host.waitFor(() -> members.getAdapter() != null, 15000);
        // The user has tapped the name field: it has the focus.
        shadowOf(save).setCurrentFocus(save.findViewById(R.id.save_labels_layout_et_label));
        return save;
    }

    private static String member(Activity save, int position) {
        GridView members = (GridView) save.findViewById(R.id.save_labels_layout_gv_data);
        // Reads the nickname from the adapter's data, so cells that are not laid out are still
        // readable.
        return ((FriendEntity) members.getAdapter().getItem(position)).getNickname();
    }

    private Activity selectPatients(Activity from) throws Exception {
        Activity select = open(from);
        final ListView list = (ListView) select.findViewById(R.id.select_patients_layout_lv_content);
        // All four patients laid out as rows, so tick can reach any of them by position.
        Host.waitFor(() -> list.getChildCount() == 4, 15000);
        return select;
    }

    private static void tick(Activity select, int row) {
        ListView list = (ListView) select.findViewById(R.id.select_patients_layout_lv_content);
        // Ticks a row by its inner layout, which carries the click handler.
        list.getChildAt(row).findViewById(R.id.select_patients_item_layout_rl).performClick();
    }

    private boolean served(String request) throws Exception {
        // Waits until the exact request line shows up with status 200.
        return Host.waitFor(() -> server.log.contains(request + " -> 200"), 15000);
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void patientListShowsLettersAndBarJumps() throws Exception {
        // Patients are sorted by their sort letter, C, L, W then Z, and each carries that letter.
        String[] names = {"陈明", "李四", "王芳", "张三"};
        String[] letters = {"C", "L", "W", "Z"};
        for (int i = 0; i < 4; i++) {
            FriendEntity patient = (FriendEntity) patients.getItemAtPosition(i);
            assertEquals(names[i], patient.getNickname());
            assertEquals(letters[i], patient.getSortLetters());
        }
        TextView firstLetter = (TextView) patients.getChildAt(0).findViewById(R.id.friends_item_layout_tv_letter);
        assertEquals("C", firstLetter.getText().toString());
        // The first row shows its letter header, because it starts its letter group.
        assertEquals(View.VISIBLE, firstLetter.getVisibility());
        assertEquals(0, patients.getFirstVisiblePosition());

        SideBar bar = (SideBar) main.findViewById(R.id.friends_layout_bar_side);
        // The middle of band 11 of the bar's evenly split letter bands, the band for "L". The y is
        // 11.5 band heights from the top.
        float y = (11 + 0.5f) * bar.getHeight() / SideBar.LETTERS.length; // "L"
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The list jumps to the first patient under L, at position 1.
        Host.waitFor(() -> patients.getFirstVisiblePosition() == 1, 2000);
        assertEquals(1, patients.getFirstVisiblePosition());
        // The bar shows the touched letter in the dialog text view.
        assertEquals("L", ((TextView) main.findViewById(R.id.friends_layout_tv_dialog)).getText().toString());
    }

    @Test
    public void patientDetailOpensCaseHistory() throws Exception {
        // Child 3 is the fourth patient, sorted under Z, whose id is 20001.
        patients.getChildAt(3).findViewById(R.id.friends_item_layout_rl_centra).performClick();
        final Activity detail = open(main);
        assertTrue(detail instanceof PatientInforActivity);
        final TextView name = (TextView) detail.findViewById(R.id.patient_infor_layout_tv_nickname);
        Host.waitFor(() -> name.getText().length() > 0, 15000);
        assertEquals("张三", name.getText().toString());
        assertEquals("男", ((TextView) detail.findViewById(R.id.patient_infor_layout_tv_sex)).getText().toString());
        // The age comes from the current year minus the seeded birth year 1980, so the expected
        // text follows the clock.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1980;
        assertEquals(age + "岁", ((TextView) detail.findViewById(R.id.patient_infor_layout_tv_age)).getText().toString());
        assertTrue(Host.screen(detail).contains("13800000001"));

        detail.findViewById(R.id.patient_infor_layout_ct_sick_history).performClick();
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonCaseHistoryTreeActivity.class.getName(), history.getComponent().getClassName());
        // The case-history screen receives the same patient entity as its extra.
        assertEquals("20001", ((FriendEntity) history.getSerializableExtra("extra_data")).getId());
    }

    @Test
    public void caseHistoryShowsThePatientsRecords() throws Exception {
        FriendEntity patient = new FriendEntity();
        patient.setId("20001");
        patient.setNickname("张三");
        ((FZZSDApplication) RuntimeEnvironment.getApplication()).toOtherActivity(main, 16386, patient);
        Activity history = open(main);
        final RecyclerView records = (RecyclerView) history.findViewById(R.id.person_case_history_tree_layout_list);
        // The seeded patient has three records.
        Host.waitFor(() -> records.getChildCount() == 3, 15000);

        String screen = Host.screen(history);
        assertTrue(screen, screen.contains("张三"));
        int newer = screen.indexOf("体检：血压135/85mmHg");
        int older = screen.indexOf("上呼吸道感染：发热38.5℃");
        // The newer record is printed before the older one, and both come after the patient's
        // name.
        assertTrue(screen, newer > 0 && older > newer);
    }

    @Test
    public void caseHistoryLoadMoreBeforeTheFirstPageAddsNoRows() throws Exception {
        FriendEntity patient = new FriendEntity();
        patient.setId("20001");
        ((FZZSDApplication) RuntimeEnvironment.getApplication()).toOtherActivity(main, 16386, patient);
        // Created only, so that the list is pulled up before the first page has come back.
        Activity history = Robolectric.buildActivity(PersonCaseHistoryTreeActivity.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        View swipe = history.findViewById(R.id.person_case_history_tree_layout_swipe_refresh);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 100, 0));
        // Down at y 400, moved to y 100, then up: a drag toward the top that starts a load-more.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 100, 0));
        final RecyclerView records = (RecyclerView) history.findViewById(R.id.person_case_history_tree_layout_list);
        // The condition should never become true. The result is ignored, and the wait only gives
        // any extra rows 3 seconds to appear.
        Host.waitFor(() -> records.getAdapter().getItemCount() > 3, 3000);
        // No case-history request went out with a negative skip.
        assertTrue(server.log.stream().noneMatch(l -> l.contains("GetListByDoctor") && l.contains("skip=-")));
        // Still only the first page's three rows.
        assertEquals(3, records.getAdapter().getItemCount());
    }

    @Test
    public void touchingALabelsMembersBeforeTheyLoadDoesNotCrash() throws Exception {
        // Seeds a label with two members on the server and returns its id, which the request
        // checks below use.
        String id = server.area(PatientApi.class).seedLabel(server.accounts.get("13800000000"), "术后随访", "20001", "20003");
        LabelEntity label = new LabelEntity("术后随访");
        label.setId(Integer.parseInt(id));
        Intent intent = new Intent(main, SaveLabelsActivity.class).setAction("labels_item_to_save_action")
                .putExtra("save_back_to_friends_extra", label);
        // Created only, so that the grid is touched before the members have come back.
        Activity save = Robolectric.buildActivity(SaveLabelsActivity.class, intent).create().get();
        final GridView members = (GridView) save.findViewById(R.id.save_labels_layout_gv_data);
        // Members not yet loaded, so the grid is touched while it has no adapter.
        assertNull(members.getAdapter());
        long now = SystemClock.uptimeMillis();
        members.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Four cells: the two members, the add cell and the delete toggle.
        assertTrue(Host.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 4, 15000));
    }

    @Test
    public void labelRenamedMemberRemovedAndDeleted() throws Exception {
        String id = server.area(PatientApi.class).seedLabel(server.accounts.get("13800000000"), "术后随访", "20001", "20003");

        Activity labels = openLabels();
        Activity save = openLabel(labels, "术后随访");
        ((EditText) save.findViewById(R.id.save_labels_layout_et_label)).setText("术后复查");
        save.findViewById(R.id.common_head_layout_tv_right).performClick();
        // The save screen has finished. Its result goes back to the labels list, which then sends
        // the rename.
        back(save, labels);
        assertTrue(served("PUT :8855/api/Label/" + id));
        labels = openLabels();
        // A new labels screen shows the new name with the same two members.
        assertTrue(labelRows(labels).contains("术后复查 (2)"));

        save = openLabel(labels, "术后复查");
        assertEquals("张三", member(save, 0));
        GridView members = (GridView) save.findViewById(R.id.save_labels_layout_gv_data);
        // Turns on delete mode. The next tap removes the tapped member instead of opening it.
        members.getChildAt(3).performClick(); // the delete toggle after the two members and the add cell
        members.getChildAt(0).performClick();
        save.findViewById(R.id.common_head_layout_tv_right).performClick();
        back(save, labels);
        // Removing members is posted to UnLabel rather than sent as a label update.
        assertTrue(served("POST :8855/api/Contact/UnLabel"));
        labels = openLabels();
        assertTrue(labelRows(labels).contains("术后复查 (1)"));
        save = openLabel(labels, "术后复查");
        // Three cells: the one remaining member plus the add cell and the delete toggle.
        assertEquals(3, ((GridView) save.findViewById(R.id.save_labels_layout_gv_data)).getCount());
        assertEquals("王芳", member(save, 0));

        save.findViewById(R.id.save_labels_layout_btn_delete).performClick();
        // The delete asks for confirmation first. Only the confirm button sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_action_dialog_layout_btn_request).performClick();
        back(save, labels);
        assertTrue(served("DELETE :8855/api/Label/" + id));
        labels = openLabels();
        // The whole rows text must no longer contain the label's name.
        assertFalse(labelRows(labels).toString(), labelRows(labels).toString().contains("术后复查"));
    }

    @Test
    public void newLabelIsSavedWithTwoMembers() throws Exception {
        final Activity labels = openLabels();
        labels.findViewById(R.id.common_head_layout_tv_right).performClick();
        Activity select = selectPatients(labels);
        // Ticks the first and third patients in sorted order, which are the two expected in the
        // save screen below.
        tick(select, 0);
        tick(select, 2);
        // The confirm button shows how many patients are ticked.
        assertEquals("确定(2)", ((TextView) select.findViewById(R.id.common_head_layout_tv_right)).getText().toString());
        select.findViewById(R.id.common_head_layout_tv_right).performClick();

        final Activity save = open(select);
        assertEquals("陈明", member(save, 0));
        assertEquals("王芳", member(save, 1));
        shadowOf(save).setCurrentFocus(save.findViewById(R.id.save_labels_layout_et_label));
        ((EditText) save.findViewById(R.id.save_labels_layout_et_label)).setText("糖尿病随访");
        save.findViewById(R.id.common_head_layout_tv_right).performClick();
        // Saving a new label waits for the server's answer before the screen finishes.
        Host.waitFor(() -> save.isFinishing(), 15000);
        // Results go back one step at a time, from save to picker and then from picker to the
        // labels list.
        back(save, select);
        back(select, labels);
        Host.waitFor(() -> labelRows(labels).contains("糖尿病随访 (2)"), 15000);

        // A freshly opened labels screen shows that the new label came from the server, not just
        // from the passed result.
        assertTrue(labelRows(openLabels()).contains("糖尿病随访 (2)"));
    }

    @Test
    public void emptyLabelNameIsRefused() throws Exception {
        Activity save = openLabel(openLabels(), "复诊患者");
        // Clear empties the name field, so the save below has no name.
        save.findViewById(R.id.save_labels_layout_btn_clear).performClick();
        save.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertEquals(save.getString(R.string.label_name_null), ShadowToast.getTextOfLatestToast());
        // The screen stays open, so nothing was saved.
        assertFalse(save.isFinishing());
    }

    @Test
    public void savingWithNoMemberChosenIsRefused() throws Exception {
        Activity labels = openLabels();
        labels.findViewById(R.id.common_head_layout_tv_right).performClick();
        Activity select = selectPatients(labels);
        // Confirms with no patient ticked.
        select.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertEquals(select.getString(R.string.tip_select_contacts), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }
}
