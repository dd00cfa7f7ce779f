/*
 * Drives the doctor's Me tab under Robolectric against a server booted for each test, then checks
 * both what the screens show and what the server recorded. Each test logs in, switches to the
 * person tab, works one screen by clicks and typing, and asserts on widgets, toasts, the server's
 * request log or the account's JSON. The helpers open a row of the Me list, hand a finished
 * activity's result back to its caller, pick a dialog entry by its text, and read or type fields.
 * The doctor's account JSON is saved as text before each test and parsed back after it, because
 * the profile test writes into it.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.AlterPersonInfoActivity;
import com.alderen.mobile.android.base.lib.activity.CollectionActivity;
import com.alderen.mobile.android.base.lib.activity.DoctorInforActivity;
import com.alderen.mobile.android.base.lib.activity.PhotoViewActivity;
import com.alderen.mobile.android.base.lib.activity.QRCodeInfoActivity;
import com.alderen.mobile.android.base.lib.entity.CollectionEntity;
import com.alderen.mobile.android.base.lib.entity.MemberEntity;
import com.alderen.mobile.android.base.lib.view.CusTextItem;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CircleItemModel;

import com.android.volley.VolleyError;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.host.Host;
import stubs.server.StubServer;

/** Me, the profile, the QR code, the prices, the collection, a doctor's profile, a member's name. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
    /**
     * Booted again before every test; served reads its request log, and the account map supplies
     * the logged-in doctor.
     */
    private StubServer server;
    /**
     * The logged-in account, whose doctor JSON the profile screens load and the profile save
     * overwrites.
     */
    private StubServer.Account doctor;
    /**
     * Text copy of the doctor JSON taken before the test, so restoreDoctor can undo whatever a
     * test saved.
     */
    private String savedDoctor;
    private MainActivity main;

    @Before
    public void openMe() throws Exception {
        // Booting before logging in gives the login something to answer it.
        server = Host.boot(RuntimeEnvironment.getApplication());
        doctor = server.accounts.get("13800000000");
        savedDoctor = doctor.doctor.toString();
        // follow returns the activity the login screen started, here the main screen.
        main = (MainActivity) Host.follow(StartTest.logIn("13800000000", "123456"));
        ((RadioButton) main.findViewById(R.id.main_layout_rb_person)).setChecked(true);
        // The condition holds at once, so this only runs one round of the wait before the person
        // tab's list is read.
        Host.waitFor(() -> true, 100);
    }

    @After
    public void restoreDoctor() throws Exception {
        // A new object parsed from the saved text replaces the one the PUT filled, so later tests
        // read the original profile.
        doctor.doctor = new JSONObject(savedDoctor);
    }

    /** Taps a row of Me and opens the screen it starts. */
    private Activity openRow(int position) {
        ListView list = (ListView) main.findViewById(R.id.person_layout_lv_list);
        // getChildAt counts only laid-out rows, so position must be on screen; the position is
        // also passed as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Reads the activity the tap started off main's started list and brings it up.
        return Host.follow(main);
    }

    private static void returnResult(Activity finished, Activity caller) {
        // Only a screen that called finish has a result worth handing back; this catches a result
        // delivered too early.
        assertTrue(finished.isFinishing());
        // Hands the result to the caller as onActivityResult would, with the finished screen's
        // starting intent, result code and data.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Taps the picker, then the dialog's row with this text once the list has come. */
    private static void pick(Activity a, int picker, String text) throws Exception {
        a.findViewById(picker).performClick();
        // The dialog may appear only after its list arrives from the server, hence the wait of up
        // to 15 s for the newest dialog to show.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        // The text is the failure message, so a missing entry names itself.
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search in tree order. A matching TextView returns its performClick result, so a
     * match that reports no click lets the search go on to later views.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        // Nothing at or under v matched, or every match declined the click.
        return false;
    }

    private static String content(Activity a, int id) {
        // Throws ClassCastException if the id is not a CusTextItem on that screen.
        return ((CusTextItem) a.findViewById(id)).getContent();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private boolean served(String request) {
        // Prefix match: method, port and path are enough, and a logged line with more text after
        // them still counts.
        return server.log.stream().anyMatch(l -> l.startsWith(request));
    }

    @Test
    public void profileChangesAreSavedAndShownAgain() throws Exception {
        main.findViewById(R.id.person_layout_rl_person_infor).performClick();
        // Built through a controller instead of follow so the test can later pause, stop and
        // destroy the screen itself.
        ActivityController<PersonInfoActivity> controller = Robolectric.buildActivity(PersonInfoActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        PersonInfoActivity info = controller.get();
        // The starting values come from the account as booted; restoreDoctor keeps them so for
        // every test.
        assertEquals("Dr. Li Wei", content(info, R.id.person_info_layout_ct_nickname));
        assertEquals("男", content(info, R.id.person_info_layout_ct_sex));

        // Portrait: a picture on the device, chosen in the album and cropped.
        File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        // The folder must exist before the stream below can create the file.
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 80 by 60 bitmap saved as PNG gives the album a real picture to show and the crop
            // screen one to cut.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, shot.getPath());
        // Registering the path in MediaStore is what puts the picture into the album's query;
        // without it grid position 0 has nothing.
        info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        info.findViewById(R.id.person_info_layout_ll_portrait).performClick();
        // The portrait tap opens a dialog for choosing the picture's source; its album button
        // starts the album screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cus_photo_from_dialog_layout_btn_album).performClick();
        Activity album = Host.follow(info);
        // The grid is reached by position, the first child of the content view's first child, so a
        // change to the album's layout moves it.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A fresh view from the adapter serves as row 0, because performItemClick needs only a
        // view and a position.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        returnResult(album, info);
        // Once the album's result arrives, the profile screen starts the crop screen, whose
        // confirm button returns the cut picture.
        Activity crop = Host.follow(info);
        assertTrue(clickText(crop.getWindow().getDecorView(), "确定"));
        returnResult(crop, info);

        pick(info, R.id.person_info_layout_ct_sex, "女");
        pick(info, R.id.person_info_layout_ct_belong_hospital, "Eastern Medical Center");
        pick(info, R.id.person_info_layout_ct_belong_department, "Ophthalmology");
        pick(info, R.id.person_info_layout_ct_belong_position, "主任医师");

        // Back saves; the screen is gone by the time the answers come.
        info.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertTrue(info.isFinishing());
        // Destroying the screen before the replies come shows that the save does not need the
        // activity to stay alive.
        controller.pause().stop().destroy();
        Host.waitFor(() -> served("PUT :8866/api/Account/Doctor?id=1"), 15000);
        // The condition is never true, so this always waits the full 300 ms, leaving time for
        // requests still in flight.
        Host.waitFor(() -> false, 300);
        // The portrait upload must have been sent to the file server alongside the profile PUT.
        assertTrue(served("POST :8855/File/UploadToPublic"));
        JSONObject saved = doctor.doctor;
        assertEquals(2, saved.getInt("Gender"));
        assertEquals(8, saved.getInt("Title"));
        // The saved portrait is the server's public file path, not the local picture.
        assertTrue(saved.getString("DisplayImage").startsWith("Files/Public/"));
        assertEquals("Ophthalmology", saved.getJSONArray("DoctorHospitalDepartments").getJSONObject(0)
                .getJSONObject("HospitalDepartment").getJSONObject("Department").getString("Name"));

        main.findViewById(R.id.person_layout_rl_person_infor).performClick();
        // Reopening reads the profile again, so these values prove the server kept the changes.
        PersonInfoActivity again = (PersonInfoActivity) Host.follow(main);
        assertEquals("女", content(again, R.id.person_info_layout_ct_sex));
        assertEquals("Eastern Medical Center", content(again, R.id.person_info_layout_ct_belong_hospital));
        assertEquals("Ophthalmology", content(again, R.id.person_info_layout_ct_belong_department));
        assertEquals("主任医师", content(again, R.id.person_info_layout_ct_belong_position));
    }

    @Test
    public void qrCodeShowsTheAccountsPicture() throws Exception {
        main.findViewById(R.id.person_layout_v_qr_code_image).performClick();
        Activity qr = Host.follow(main);
        assertTrue(qr instanceof QRCodeInfoActivity);
        // The screen is handed the picture's address as an extra, ending in the account id.
        assertEquals("http://api.example:8855/QRCode/1.png", qr.getIntent().getStringExtra("QRCode"));
        // The picture is the first child of the content view.
        ImageView picture = (ImageView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        // The QR code of version 3 is 37 modules of 8 pixels with its margin; the placeholder is far smaller.
        assertTrue(Host.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 296, 15000));
    }

    @Test
    public void pricesLoadChangeAndSave() throws Exception {
        // Row 2 of the Me list opens the price settings.
        Activity prices = openRow(2);
        EditText vip = (EditText) prices.findViewById(R.id.consulting_price_setting_layout_et_vip_price_value);
        EditText urgent6 = (EditText) prices.findViewById(R.id.consulting_price_setting_layout_et_urgent_6_price_value);
        // The fields fill once the prices arrive from the server; typing before that could be
        // replaced by the loaded values.
        assertTrue(Host.waitFor(() -> vip.length() > 0, 15000));
        vip.setText("25");
        urgent6.setText("35");
        // The title bar's right button submits; on success the screen finishes and shows the
        // success toast.
        prices.findViewById(R.id.common_head_layout_tv_right).performClick();
        assertTrue(Host.waitFor(prices::isFinishing, 15000));
        assertEquals(prices.getString(R.string.submit_serice_price_success), ShadowToast.getTextOfLatestToast());

        // Opening the screen again loads the prices from the server, so the typed values must have
        // been saved.
        Activity again = openRow(2);
        EditText vipAgain = (EditText) again.findViewById(R.id.consulting_price_setting_layout_et_vip_price_value);
        assertTrue(Host.waitFor(() -> vipAgain.length() > 0, 15000));
        assertEquals("25", vipAgain.getText().toString());
        assertEquals("35", ((EditText) again.findViewById(R.id.consulting_price_setting_layout_et_urgent_6_price_value)).getText().toString());
    }

    @Test
    public void priceLimitsAreRefused() throws Exception {
        Activity prices = openRow(2);
        EditText vip = (EditText) prices.findViewById(R.id.consulting_price_setting_layout_et_vip_price_value);
        assertTrue(Host.waitFor(() -> vip.length() > 0, 15000));
        // Three parallel arrays: field i is typed with limits[i] and must be refused with
        // prompts[i]; both urgent fields share one prompt.
        int[] fields = {R.id.consulting_price_setting_layout_et_vip_price_value,
                R.id.consulting_price_setting_layout_et_urgent_24_price_value,
                R.id.consulting_price_setting_layout_et_urgent_6_price_value};
        String[] limits = {"10", "5", "10"};
        int[] prompts = {R.string.consulting_price_vip_low_limit_prompt, R.string.consulting_price_urgent_low_limit_prompt,
                R.string.consulting_price_urgent_low_limit_prompt};
        for (int i = 0; i < fields.length; i++) {
            type(prices, fields[i], limits[i]);
            prices.findViewById(R.id.common_head_layout_tv_right).performClick();
            assertEquals(prices.getString(prompts[i]), ShadowToast.getTextOfLatestToast());
            // Each field gets 50 again before the next, so every submit has exactly one value that
            // is refused.
            type(prices, fields[i], "50");
        }
        // A refused submit leaves the screen open.
        assertFalse(prices.isFinishing());
        assertFalse(served("PUT :8866/api/ServicePrice/batches"));
    }

    @Test
    public void collectedPostsAreListedMoreOnScrollAndDeleted() throws Exception {
        // Eleven things collected from a colleague's post in the circle: ten texts, then its picture.
        CircleEntity post = new CircleEntity();
        post.setFriendId("2");
        // The post belongs to friend 2, whose name the collection rows show.
        CircleItemModel model = new CircleItemModel("1", null, post);
        // AtomicInteger because lambdas can capture only effectively final variables, and the
        // listener counts while the waits read.
        AtomicInteger collected = new AtomicInteger();
        VolleyUtils.OnFinishedListener<JSONObject> done = new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                collected.incrementAndGet();
            }

            @Override
            public void onFailed(VolleyError error) {
            }
        };
        for (int i = 1; i <= 10; i++) {
            // Waiting for each reply before sending the next fixes the order of creation, on which
            // the newest-first list depends.
            int before = collected.get();
            model.requestCollect("收藏的话 " + i, done);
            assertTrue(Host.waitFor(() -> collected.get() > before, 15000));
        }
        // The picture is collected last, so it is the newest and heads the list.
        model.requestCollectImage("Portraits/Doctor/1.png", done);
        assertTrue(Host.waitFor(() -> collected.get() == 11, 15000));

        // Newest first, ten a page: the picture, then the texts 10 to 2.
        CollectionActivity collection = (CollectionActivity) openRow(3);
        ListView list = (ListView) collection.findViewById(R.id.collection_layout_listview);
        // The first page holds ten of the eleven: the picture at 0, then texts 10 down to 2 at 1
        // to 9.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10, 15000));
        assertEquals("收藏的话 10", entry(list, 1).getText());
        assertEquals("张医生", ((TextView) list.getChildAt(1).findViewById(R.id.collection_item_layout_tv_nickname)).getText().toString());

        // Dragging up at the end of the list loads the next page, which starts with text 1.
        list.setSelection(9);
        Host.waitFor(() -> true, 50);
        View swipe = collection.findViewById(R.id.collection_layout_swipe_refresh);
        // A 300-pixel drag upward, from y 400 to 100, sent as down, move and up at 0, 10 and 20
        // ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 10, 15000));
        // Position 10 is the first entry of the second page.
        assertEquals("收藏的话 1", entry(list, 10).getText());

        // The picture opens in the viewer.
        list.setSelection(0);
        Host.waitFor(() -> true, 50);
        View first = list.getChildAt(0);
        first.findViewById(R.id.collection_item_layout_iv_image).performClick();
        assertTrue(Host.follow(collection) instanceof PhotoViewActivity);

        // A long press on the picture's row deletes it.
        int count = list.getAdapter().getCount();
        String picture = entry(list, 0).getId();
        // The listener is called directly with row 0's view.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        // The dialog's first item is the delete action.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_layout_tv_first_item).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == count - 1, 15000));
        assertTrue(served("DELETE :8866/api/Collection/" + picture));
        // With the picture gone, text 10 moves up to position 0.
        assertEquals("收藏的话 10", entry(list, 0).getText());
    }

    private static CollectionEntity entry(ListView list, int position) {
        // Adapter items are indexed by absolute position, unlike getChildAt, which counts only
        // what is on screen.
        return (CollectionEntity) list.getAdapter().getItem(position);
    }

    @Test
    public void doctorProfileShowsTheDoctorById() throws Exception {
        // The doctor's id goes in as the string "1".
        Intent intent = new Intent(main, DoctorInforActivity.class).putExtra("extra_current_position", "1");
        Activity infor = Robolectric.buildActivity(DoctorInforActivity.class, intent).setup().get();
        TextView name = (TextView) infor.findViewById(R.id.doctor_infor_layout_tv_nickname);
        assertTrue(Host.waitFor(() -> name.length() > 0, 15000));
        // The expected hospital and department come from the first entry of the account's
        // department list.
        JSONObject link = doctor.doctor.getJSONArray("DoctorHospitalDepartments").getJSONObject(0).getJSONObject("HospitalDepartment");
        assertEquals(doctor.doctor.getString("DisplayName"), name.getText().toString());
        assertEquals(link.getJSONObject("Hospital").getString("Name"), content(infor, R.id.doctor_infor_layout_ct_hospital));
        assertEquals(link.getJSONObject("Department").getString("Name"), content(infor, R.id.doctor_infor_layout_ct_department));
        infor.findViewById(R.id.doctor_infor_layout_ct_calendar_arragement).performClick();
        Intent calendar = Shadows.shadowOf(infor).getNextStartedActivity();
        assertEquals(DoctorCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // The calendar is handed the same id, now as an int.
        assertEquals(1, calendar.getIntExtra("extra_data", 0));
    }

    private AlterPersonInfoActivity alterName(String name) {
        // The action puts the screen in member-name mode; the extra is the name it starts with.
        Intent intent = new Intent(main, AlterPersonInfoActivity.class).setAction("alter_user_name_action").putExtra("extra_data", name);
        return Robolectric.buildActivity(AlterPersonInfoActivity.class, intent).setup().get();
    }

    @Test
    public void memberNameIsChangedAndReturned() throws Exception {
        AlterPersonInfoActivity alter = alterName("王小明");
        // Member-name mode shows the member-name title.
        assertEquals(main.getString(R.string.member_name), ((TextView) alter.findViewById(R.id.common_head_layout_tv_title)).getText().toString());
        type(alter, R.id.alter_person_info_layout_et_name, "王明");
        // Back saves: a valid name finishes the screen with RESULT_OK and the new name.
        alter.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertTrue(alter.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(alter).getResultCode());
        assertEquals("王明", Shadows.shadowOf(alter).getResultIntent().getStringExtra("extra_data"));
    }

    @Test
    public void emptyOrUsedMemberNameIsRefused() throws Exception {
        MemberEntity member = new MemberEntity();
        member.setNickname("李华");
        // The name check reads members from this dao, so it must exist before a member is stored.
        assertNotNull(FZZSDApplication.getInstance().getGenericDao());
        FZZSDApplication.getInstance().getGenericDao().insert(member);

        AlterPersonInfoActivity alter = alterName("王小明");
        // This name already belongs to the stored member.
        type(alter, R.id.alter_person_info_layout_et_name, "李华");
        alter.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertEquals(main.getString(R.string.nickname_has_exsit), ShadowToast.getTextOfLatestToast());
        // A single space is refused as if no name had been typed.
        type(alter, R.id.alter_person_info_layout_et_name, " ");
        alter.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertEquals("未填写姓名", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(alter.isFinishing());
    }

    @Test
    public void unchangedMemberNameIsReturned() throws Exception {
        MemberEntity member = new MemberEntity();
        member.setNickname("王小明");
        // A member with the screen's starting name is stored first.
        FZZSDApplication.getInstance().getGenericDao().insert(member);

        AlterPersonInfoActivity alter = alterName("王小明");
        // The name is left as given: though a stored member holds it, it is the screen's own
        // starting name, so back returns it instead of refusing.
        alter.findViewById(R.id.common_head_layout_iv_left).performClick();
        assertTrue(alter.isFinishing());
        assertEquals("王小明", Shadows.shadowOf(alter).getResultIntent().getStringExtra("extra_data"));
    }
}
