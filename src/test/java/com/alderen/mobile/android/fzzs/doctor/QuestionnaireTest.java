/*
 * Robolectric tests that create questionnaires, reject invalid ones, keep drafts, edit, send them
 * to patients and show answer shares. Each test boots and logs in, then drives the screens through
 * the helpers below. fill() always builds the same three questions: a text question, a single
 * choice with the given options, and a three-option multiple choice. create() saves and reads the
 * entity back; back() delivers a result to the screen that started the activity. send() chooses a
 * label and a patient, and answer() posts answers through the stub server. The h1200dp qualifier
 * makes the screen tall, so more rows are laid out at once; the helpers read laid-out children
 * only.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.adapter.SelectPatientsAdapter;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.base.lib.view.QuestionnaireItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.host.Host;
import stubs.server.QuestionnaireApi;
import stubs.server.StubServer;

/** The questionnaires, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class QuestionnaireTest {
    @Before
    public void logIn() throws Exception {
        Host.boot(RuntimeEnvironment.getApplication());
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
    }

    @Test
    public void meOpensTheListWhereANewQuestionnaireShowsUnsent() throws Exception {
        Activity list = list();
        list.findViewById(R.id.common_head_layout_tv_right).performClick();
        Activity add = fill(Host.follow(list), "列表问卷", "是", "否");
        create(add);
        back(list, add);
        // The new questionnaire appears with the unsent state after the list receives the add
        // screen's result.
        assertTrue(showsRow(list, "列表问卷", "未发送"));
    }

    @Test
    public void createsATextASingleAndAMultipleChoiceQuestion() throws Exception {
        Activity add = fill(newAdd(), "术后随访问卷", "是", "否");
        QuestionnaireEntity held = create(add);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        assertEquals("术后随访问卷", held.getTitle());
        assertEquals(QuestionnaireEntity.NONE, held.getStatus());
        assertEquals(3, held.getQuestions().size());
        QuestionnaireItemEntity text = held.getQuestions().get(0), single = held.getQuestions().get(1), multi = held.getQuestions().get(2);
        // Type codes are 1 for text, 2 for single choice and 3 for multiple choice, in the order
        // fill() adds them.
        assertEquals(Arrays.asList(1, "最近睡眠如何？"), Arrays.asList(text.getType(), text.getTitle()));
        assertEquals(Arrays.asList(2, "伤口是否疼痛？", Arrays.asList("是", "否")), Arrays.asList(single.getType(), single.getTitle(), single.getContent()));
        assertEquals(Arrays.asList(3, "有哪些不适？", Arrays.asList("头晕", "乏力", "发热")), Arrays.asList(multi.getType(), multi.getTitle(), multi.getContent()));
    }

    @Test
    public void anEmptyOptionIsRefused() throws Exception {
        // The option " " holds only a space and still counts as empty.
        Activity add = fill(newAdd(), "空选项问卷", "是", " ");
        add.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertEquals("问卷中有空问题或空选项，请检查", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aRepeatedOptionIsRefused() throws Exception {
        Activity add = fill(newAdd(), "重复选项问卷", "是", "是");
        add.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertEquals("问卷中有内容相同的项，请检查", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void backFromAnUntouchedNewQuestionnaireCloses() throws Exception {
        Activity add = newAdd();
        // With nothing typed, back closes at once without asking about a draft.
        add.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void aDraftLeftOnPauseIsOfferedOnTheNextOpenButNotOnceCreated() throws Exception {
        ActivityController<QuestionnaireAddActivity> left = Robolectric.buildActivity(QuestionnaireAddActivity.class, new Intent()).setup();
        fill(left.get(), "草稿问卷", "是", "否");
        // The filled screen is paused and destroyed without saving, which keeps its content as a
        // draft.
        left.pause().stop().destroy();

        ActivityController<QuestionnaireAddActivity> again = Robolectric.buildActivity(QuestionnaireAddActivity.class, new Intent()).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Host.screen(prompt.getWindow().getDecorView()).contains("存在上次未保存的问卷"));
        ViewGroup root = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick(); // confirm
        QuestionnaireEntity created = create(again.get());
        assertEquals(Arrays.asList("草稿问卷", 3), Arrays.asList(created.getTitle(), created.getQuestions().size()));

        // Once the draft has been created it is no longer offered; the earlier prompt is expected
        // to have closed, and no new one is showing.
        again.pause().stop().destroy();
        newAdd();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnsentQuestionnaireIsChanged() throws Exception {
        QuestionnaireEntity created = create(fill(newAdd(), "待修改问卷", "是", "否"));
        Activity edit = edit(created.getId());
        TextView right = (TextView) edit.findViewById(R.id.common_head_layout_tv_right);
        assertEquals("编辑", right.getText().toString());
        right.performClick();
        assertEquals("保存", right.getText().toString());
        QuestionnaireItemView single = item(edit, 1);
        // Adding a third option to the single-choice question (item 1); its row is child 2 of the
        // option layout.
        single.btnAddQuestionItem.performClick();
        EditText option = ((QuestionnaireItemView.NQuestionItemView) single.questionListLayout.getChildAt(2)).etContent;
        // Focus comes before the text, as create() requires, so the screen sees the field being
        // typed in.
        option.requestFocus();
        option.setText("偶尔");
        right.performClick();
        // The header returns to 编辑 only after the save completes, so the check can reopen the
        // questionnaire.
        Host.waitFor(() -> "编辑".equals(right.getText().toString()), 10000);

        assertEquals(Arrays.asList("是", "否", "偶尔"), item(edit(created.getId()), 1).entity.getContent());
    }

    @Test
    public void sentToALabelAndAPatientItShowsSent() throws Exception {
        Activity list = list();
        list.findViewById(R.id.common_head_layout_tv_right).performClick();
        Activity add = fill(Host.follow(list), "发送问卷", "是", "否");
        String id = create(add).getId();
        back(list, add);
        assertTrue(showsRow(list, "发送问卷", "未发送"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.questionnaire_layout_list);
        // Every laid-out row with this title is tapped; the next started activity is the edit
        // screen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if ("发送问卷".equals(((TextView) rv.getChildAt(i).findViewById(R.id.questionnaire_item_layout_tv_title)).getText().toString())) {
                rv.getChildAt(i).performClick();
            }
        }
        Activity edit = Host.follow(list);
        // The send button is enabled once the questionnaire has loaded.
        Host.waitFor(() -> edit.findViewById(R.id.n_questionnaire_layout_ll_send_btn_send).isEnabled(), 10000);

        send(edit);
        // Ticking the label 复诊患者 (20002, 20004) and the patient 张三 (20001) sends to three
        // patients, logged by the stub server.
        assertTrue(StubServer.get().log.contains("questionnaire " + id + " sent to patients [20001, 20002, 20004], notified"));
        back(list, edit);
        assertTrue(showsRow(list, "发送问卷", "已发送"));
    }

    @Test
    public void aLabelWhoseMembersCannotBeLoadedIsUntickedAgain() throws Exception {
        Activity select = sendTo(edit(create(fill(newAdd(), "标签问卷", "是", "否")).getId()));
        StubServer.get().down = true;
        tick(select, "复诊患者");
        TextView confirm = (TextView) select.findViewById(R.id.common_head_layout_tv_right);
        // The count in brackets shows one selection right after the tick.
        assertEquals("确定(1)", confirm.getText().toString());
        boolean unticked = Host.waitFor(() -> "确定".equals(confirm.getText().toString()), 5000);
        // down is cleared before the assertion so a failure does not leave the stub server
        // refusing requests.
        StubServer.get().down = false;
        assertTrue(unticked);
    }

    @Test
    public void resultsShowEachOptionsShareOfTheAnswers() throws Exception {
        QuestionnaireEntity created = create(fill(newAdd(), "结果问卷", "是", "否"));
        send(edit(created.getId()));
        // Two of the three recipients answer, so the screen shows 3 sent and 2 completed.
        answer(created, "20002", "睡得好", "是", "头晕", "乏力");
        answer(created, "20004", "一般", "否", "头晕");

        Activity edit = edit(created.getId());
        assertEquals("已发送", ((TextView) edit.findViewById(R.id.common_head_layout_tv_right)).getText().toString());
        edit.findViewById(R.id.n_questionnaire_layout_ll_send_btn_statistic).performClick();
        Activity total = Host.follow(edit);
        ListView lv = (ListView) total.findViewById(R.id.n_questionnaire_total_layout_lv_list);
        Host.waitFor(() -> lv.getChildCount() == 3, 10000);
        // Shares are taken over the 2 completed answers: 是 1/2 = 50%, 否 50%, 头晕 2/2 = 100%, 乏力 1/2
        // = 50%, 发热 0/2 = 0%.
        assertEquals("== QuestionnaireTotalActivity\n  问卷统计\n  《结果问卷》\n  发送人数\n  3\n  完成人数\n  2\n"
                + "  伤口是否疼痛？\n  是\n  50%\n  否\n  50%\n"
                + "  有哪些不适？\n  头晕\n  100%\n  乏力\n  50%\n  发热\n  0%\n", Host.screen(total));
    }

    // ---- the screens, as the user works them ----

    /** The questionnaire list, opened from the Me tab. */
    private static Activity list() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_layout_rb_person)).setChecked(true);
        Host.waitFor(() -> true, 100);
        ListView me = (ListView) main.findViewById(R.id.person_layout_lv_list);
        // Item 1 of the Me list opens the questionnaire list.
        me.performItemClick(me.getChildAt(1), 1, 1);
        return Host.follow(main);
    }

    private static Activity newAdd() {
        return Robolectric.buildActivity(QuestionnaireAddActivity.class, new Intent()).setup().get();
    }

    /** Types the title and three questions: a text, a single choice with the given options, a multiple choice. */
    private static Activity fill(Activity add, String title, String... single) throws Exception {
        // The title's ok button is tapped once before the title is typed and once after.
        View ok = add.findViewById(R.id.n_questionnaire_layout_title_layout_ib_ok);
        ok.performClick();
        ((EditText) add.findViewById(R.id.n_questionnaire_layout_title_layout_et_title)).setText(title);
        ok.performClick();
        question(add, R.id.n_questionnaire_type_layout_btn_text, "最近睡眠如何？");
        question(add, R.id.n_questionnaire_type_layout_btn_single_select, "伤口是否疼痛？", single);
        question(add, R.id.n_questionnaire_type_layout_btn_multi_select, "有哪些不适？", "头晕", "乏力", "发热");
        return add;
    }

    private static void question(Activity add, int type, String title, String... options) throws Exception {
        add.findViewById(type).performClick();
        Host.waitFor(() -> true, 50);
        ListView lv = (ListView) add.findViewById(R.id.n_questionnaire_layout_list);
        // The newest question is the last data row: the count minus header and footer rows, minus
        // one.
        QuestionnaireItemView item = item(add, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() - 1);
        item.etTitle.requestFocus();
        item.etTitle.setText(title);
        for (int i = 0; i < options.length; i++) {
            // An option row is added only when the index reaches the existing rows; if the item
            // starts with two rows, the third option adds one.
            if (i == item.questionListLayout.getChildCount()) item.btnAddQuestionItem.performClick();
            EditText option = ((QuestionnaireItemView.NQuestionItemView) item.questionListLayout.getChildAt(i)).etContent;
            option.requestFocus();
            option.setText(options[i]);
        }
        Host.waitFor(() -> true, 50);
    }

    /** Taps create; returns the questionnaire the screen hands back. */
    private static QuestionnaireEntity create(Activity add) throws Exception {
        // Robolectric keeps the activity's current focus apart from the window's: the device would report the field typed in
        Shadows.shadowOf(add).setCurrentFocus(add.getWindow().getCurrentFocus());
        add.findViewById(R.id.common_head_layout_tv_right).performClick();
        Host.waitFor(add::isFinishing, 10000);
        Intent result = Shadows.shadowOf(add).getResultIntent();
        return result == null ? null : (QuestionnaireEntity) result.getSerializableExtra("extra_entity");
    }

    /** Returns from an activity to the one that started it for a result. */
    private static void back(Activity to, Activity from) {
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    /** Sends from the questionnaire screen to the label 复诊患者 (20002 and 20004) and to 张三 (20001), and returns. */
    private static void send(Activity edit) throws Exception {
        Activity select = sendTo(edit);
        ListView lv = (ListView) select.findViewById(R.id.select_patients_layout_lv_content);
        assertEquals("发送给", ((TextView) select.findViewById(R.id.common_head_layout_tv_title)).getText().toString());
        tick(select, "复诊患者", "张三");
        Host.waitFor(() -> ((SelectPatientsAdapter) lv.getAdapter()).getSelectMapId().size() == 1, 10000);
        select.findViewById(R.id.common_head_layout_tv_right).performClick();
        Host.waitFor(select::isFinishing, 10000);
        back(edit, select);
        assertTrue(edit.isFinishing());
    }

    /** Taps send on the questionnaire screen; returns the patient choice once its rows show. */
    private static Activity sendTo(Activity edit) throws Exception {
        edit.findViewById(R.id.n_questionnaire_layout_ll_send_btn_send).performClick();
        Activity select = Host.follow(edit);
        ListView lv = (ListView) select.findViewById(R.id.select_patients_layout_lv_content);
        Host.waitFor(() -> lv.getChildCount() > 1, 10000);
        return select;
    }

    /** Ticks the rows of the patient choice that show the names. */
    private static void tick(Activity select, String... names) {
        ListView lv = (ListView) select.findViewById(R.id.select_patients_layout_lv_content);
        for (int i = 0; i < lv.getChildCount(); i++) {
            String name = ((TextView) lv.getChildAt(i).findViewById(R.id.select_patients_item_layout_tv_name)).getText().toString();
            if (Arrays.asList(names).contains(name)) {
                lv.getChildAt(i).findViewById(R.id.select_patients_item_layout_rl).performClick();
            }
        }
    }

    /** The patient answers in the patients' app, which the stub server stands in for. */
    private static void answer(QuestionnaireEntity q, String patientId, String text, String single, String... multi) throws Exception {
        // Values are set on the shared entity, and each call overwrites the previous patient's
        // answers before toAnswerJSON builds this patient's copy.
        q.getQuestions().get(0).setValue(new ArrayList<>(Arrays.asList(text)));
        q.getQuestions().get(1).setValue(new ArrayList<>(Arrays.asList(single)));
        q.getQuestions().get(2).setValue(new ArrayList<>(Arrays.asList(multi)));
        StubServer.get().area(QuestionnaireApi.class).answer(q.getId(), q.toAnswerJSON(patientId));
    }

    /** Opens a questionnaire as the list does. */
    private static Activity edit(String id) throws Exception {
        // The action and extra_data id are what the list passes when opening a questionnaire.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireEditActivity.class).setAction("question_action");
        Activity edit = Robolectric.buildActivity(QuestionnaireEditActivity.class, intent.putExtra("extra_data", id)).setup().get();
        Host.waitFor(() -> edit.findViewById(R.id.n_questionnaire_layout_ll_send_btn_send).isEnabled(), 10000);
        return edit;
    }

    /** The view of question i (0-based) on a questionnaire screen. */
    private static QuestionnaireItemView item(Activity screen, int i) throws Exception {
        Host.waitFor(() -> true, 50);
        ListView lv = (ListView) screen.findViewById(R.id.n_questionnaire_layout_list);
        // The child index shifts by the header rows and the first visible position; with 1 header
        // and position 0 showing, question 1 is child 2.
        return (QuestionnaireItemView) lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Whether the list comes to show a row with the title and the send state. */
    private static boolean showsRow(Activity list, String title, String state) throws Exception {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.questionnaire_layout_list);
        // Polls for up to 10 s and returns waitFor's result instead of failing, so callers assert
        // it.
        return Host.waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.questionnaire_item_layout_tv_title)).getText().toString())
                        && state.equals(((TextView) row.findViewById(R.id.questionnaire_item_layout_tv_content)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }, 10000);
    }
}
