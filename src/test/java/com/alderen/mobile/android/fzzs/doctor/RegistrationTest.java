/*
 * Drives the doctor app's registration and password-reset screens under Robolectric against the
 * server that Host.boot starts for each test, tapping real views and picking up each started
 * activity with Host.follow. Verification codes are never typed from a fixed value: sendCode reads
 * the code the server logs for the phone, and typeCode waits for the server to answer the check
 * that typing the code sets off. Results of the album and crop screens are handed back with
 * returnResult, because the test, not a device, has to deliver onActivityResult. The full-path
 * tests end by logging in with the new or reset password and expecting MainActivity. The other
 * tests check which input each screen refuses with a toast.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.ForgotPsdSetPsdActivity;
import com.alderen.mobile.android.base.lib.activity.ForgotPwdActivity;
import com.alderen.mobile.android.base.lib.view.CommonDialog;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import stubs.host.Host;
import stubs.server.StubServer;

/** Registering and resetting the password, from Login, and the fields their code refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The running application, used to read expected strings and to reach the content resolver.
     */
    private FZZSDApplication app;
    private StubServer server;

    @Before
    public void boot() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        server = Host.boot(app);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // The condition is already true and the limit is zero, so any settling of work the click
        // posted comes only from what Host.waitFor does before it checks.
        Host.waitFor(() -> true, 0);
    }

    /** Opens Login as the start does and follows its link with the given id. */
    private static Activity fromLogin(int link) throws Exception {
        // setup() takes Login through create, start and resume, so its views exist and its links
        // can be tapped.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, link);
        // Gives the activity that the tapped link started, as Host.follow finds it.
        return Host.follow(login);
    }

    /** Taps the button, then reads the SMS code that the server writes to its log for the phone. */
    private String sendCode(Activity a, int button, String phone) throws Exception {
        // The log size before the tap marks where this request's lines begin, so a code logged
        // earlier for the same phone is never picked up.
        final int from = server.log.size();
        final String[] code = new String[1];
        click(a, button);
        Host.waitFor(() -> {
            for (String line : server.logSince(from)) {
                // The code is taken as the last six characters of the line, so "SMS code for
                // <phone>: " followed by six digits yields those digits; if several matching lines
                // arrive, the last one wins.
                if (line.startsWith("SMS code for " + phone + ": ")) code[0] = line.substring(line.length() - 6);
            }
            return code[0] != null;
        }, 15000);
        // Null only if the 15 s wait ended without a matching line.
        return code[0];
    }

    /** Types the code (which the screen checks with the server at 6 digits) and waits for the answer. */
    private void typeCode(Activity a, int id, String code) throws Exception {
        // Any new log line after typing counts as the server's answer to the code check.
        final int from = server.log.size();
        type(a, id, code);
        Host.waitFor(() -> server.log.size() > from, 15000);
        Host.waitFor(() -> false, 1000); // the answer reaches the screen after the server logs it
    }

    /** The device hands the finished activity's result back to the one that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        // A result is only final once the activity has finished, so this is asserted first.
        assertTrue(finished.isFinishing());
        // Robolectric matches the finished activity's own intent to the caller's
        // startActivityForResult call to find the request code, then calls the caller's
        // onActivityResult with the finished activity's result code and data.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Taps a picker and then the first row of the list it shows when the answer comes. */
    private static void pickFirst(Activity a, int picker) throws Exception {
        a.findViewById(picker).performClick();
        // The list is filled from a server answer, so the dialog may appear only after a delay, up
        // to 15 s.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_layout_tv_first_item).performClick();
    }

    @Test
    public void newDoctorRegistersWithPortraitThenLogsIn() throws Exception {
        String phone = "13912345678";
        Activity registration = fromLogin(R.id.login_layout_tv_register);
        type(registration, R.id.registration_layout_et_phonenum, phone);
        // The code has to come from the log because the server makes a new one for each request.
        String code = sendCode(registration, R.id.registration_layout_btn_get_verify_code, phone);
        typeCode(registration, R.id.registration_layout_et_verify_code, code);
        type(registration, R.id.registration_layout_et_password, "secret1");
        click(registration, R.id.registration_layout_btn_next_step);

        Activity info = Host.follow(registration);
        type(info, R.id.registration_info_layout_et_nickname, "王医生");
        // A picture on the device, chosen in the album and cropped.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/portrait.png");
        // DCIM may not exist on the fresh external storage, so it is created before the write.
        picture.getParentFile().mkdirs();
        // A blank 120 by 80 RGB picture is enough: only a decodable PNG file is needed, and
        // MediaStore gets a row whose DATA column is its path.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        click(info, R.id.registration_info_layout_iv_camera);
        ShadowDialog.getLatestDialog().findViewById(R.id.cus_photo_from_dialog_layout_btn_album).performClick();
        Activity album = Host.follow(info);
        // The grid has no id here and is found by position, as the first child of the first child
        // of the content frame, so a change to the album layout breaks this line.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // performItemClick with a freshly made view of row 0 selects the first picture in the
        // grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        returnResult(album, info);
        Activity cut = Host.follow(info);
        // The crop screen's buttons sit in the second child of its root layout; index 1 taps the
        // second of them.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cut.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        returnResult(cut, info);
        // The portrait hint is hidden once the cropped picture comes back, which shows the result
        // was taken.
        assertEquals(View.GONE, info.findViewById(R.id.registration_info_layout_tv_profile_hint).getVisibility());

        // Hospital, department and title each take the first row offered; the checks below expect
        // 1 for each of them.
        pickFirst(info, R.id.registration_info_layout_et_hospital);
        pickFirst(info, R.id.registration_info_layout_et_department);
        pickFirst(info, R.id.registration_info_layout_et_title);
        type(info, R.id.registration_info_layout_et_reference_number, "D00001");
        click(info, R.id.registration_info_layout_btn_submit);
        // Submitting goes through the server, so the screen finishes only after its answer.
        Host.waitFor(info::isFinishing, 15000);
        assertEquals(app.getString(R.string.registrated_success), ShadowToast.getTextOfLatestToast());

        // The stored doctor record shows what the screen sent: the name, the title, and the first
        // hospital and department.
        JSONObject doctor = server.accounts.get(phone).doctor;
        assertEquals("王医生", doctor.getString("DisplayName"));
        assertEquals(1, doctor.getInt("Title"));
        JSONObject place = doctor.getJSONArray("DoctorHospitalDepartments").getJSONObject(0).getJSONObject("HospitalDepartment");
        assertEquals(1, place.getInt("HospitalId"));
        assertEquals(1, place.getInt("DepartmentId"));
        // The portrait path the server stored must serve back an image that ImageIO can decode, so
        // the uploaded picture really reached it.
        try (InputStream portrait = new URL("http://api.example:8855/" + doctor.getString("DisplayImage")).openStream()) {
            assertTrue(ImageIO.read(portrait).getWidth() > 0);
        }

        // Finishing registration starts Login, and the log-in steps below use that activity.
        final Activity login = Host.follow(info);
        assertEquals(phone, ((TextView) login.findViewById(R.id.login_layout_et_phone)).getText().toString());
        type(login, R.id.login_layout_et_password, "secret1");
        click(login, R.id.login_layout_btn_login);
        Host.waitFor(login::isFinishing, 15000);
        assertTrue(Host.follow(login) instanceof MainActivity);
    }

    @Test
    public void registrationRefusesEmptyOrWrongPhoneAndShortPassword() throws Exception {
        Activity registration = fromLogin(R.id.login_layout_tv_register);
        // Tapping with no phone tests the empty case before any format check.
        click(registration, R.id.registration_layout_btn_get_verify_code);
        assertEquals(app.getString(R.string.please_fill_out_the_phone_num), ShadowToast.getTextOfLatestToast());
        // A five-digit number gets a different message from the empty field.
        type(registration, R.id.registration_layout_et_phonenum, "12345");
        click(registration, R.id.registration_layout_btn_get_verify_code);
        assertEquals(app.getString(R.string.enter_your_phone_number_is_not_correct), ShadowToast.getTextOfLatestToast());
        type(registration, R.id.registration_layout_et_phonenum, "13912340000");
        // With a valid phone and no code typed, the next step still answers with the
        // password-length message for a five-character password.
        type(registration, R.id.registration_layout_et_password, "12345");
        click(registration, R.id.registration_layout_btn_next_step);
        assertEquals(app.getString(R.string.set_new_password_length_limit), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so none of the refused inputs lets the user move on.
        assertNull(Shadows.shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void passwordResetReplacesTheOldPassword() throws Exception {
        String phone = "13800000000";
        // The account's password is set back in finally, so later log-ins with 123456 still work
        // even when an assertion here fails.
        try {
            Activity forgot = fromLogin(R.id.login_layout_tv_forgot_password);
            type(forgot, R.id.forgot_password_layout_et_username, phone);
            String code = sendCode(forgot, R.id.forgot_password_layout_btn_get_verify_code, phone);
            typeCode(forgot, R.id.forgot_password_layout_et_verify_code, code);
            click(forgot, R.id.forgot_password_layout_btn_next_step);

            Activity set = Host.follow(forgot);
            type(set, R.id.forgot_password_set_new_psd_layout_et_new_password, "newpass1");
            type(set, R.id.forgot_password_set_new_psd_layout_et_confirm_new_password, "newpass1");
            click(set, R.id.forgot_password_set_new_psd_layout_btn_submit);
            Host.waitFor(set::isFinishing, 15000);

            final Activity login = Host.follow(set);
            assertEquals(phone, ((TextView) login.findViewById(R.id.login_layout_et_phone)).getText().toString());
            // The old password must now be refused.
            type(login, R.id.login_layout_et_password, "123456");
            // Clearing toasts lets the wait below end on this login's own toast, not on one left
            // from earlier steps.
            ShadowToast.reset();
            click(login, R.id.login_layout_btn_login);
            Host.waitFor(() -> ShadowToast.getLatestToast() != null, 15000);
            assertEquals(app.getString(R.string.invalid_login_infor), ShadowToast.getTextOfLatestToast());
            type(login, R.id.login_layout_et_password, "newpass1");
            click(login, R.id.login_layout_btn_login);
            Host.waitFor(login::isFinishing, 15000);
            assertTrue(Host.follow(login) instanceof MainActivity);
        } finally {
            server.accounts.get(phone).password = "123456";
        }
    }

    @Test
    public void passwordResetRefusesDifferentPasswords() throws Exception {
        // Starts the set-password screen directly, with the phone and a code put into the extras
        // under ForgotPwdActivity's keys, so no SMS round trip is needed to reach the password
        // check.
        Intent intent = new Intent(app, ForgotPsdSetPsdActivity.class)
                .putExtra(ForgotPwdActivity.PHONENUM, "13800000000").putExtra(ForgotPwdActivity.VERIFYCODE, "000000");
        Activity set = Robolectric.buildActivity(ForgotPsdSetPsdActivity.class, intent).setup().get();
        type(set, R.id.forgot_password_set_new_psd_layout_et_new_password, "newpass1");
        type(set, R.id.forgot_password_set_new_psd_layout_et_confirm_new_password, "newpass2");
        click(set, R.id.forgot_password_set_new_psd_layout_btn_submit);
        assertEquals(app.getString(R.string.password_differ), ShadowToast.getTextOfLatestToast());
        // The screen stays open so the second field can be corrected.
        assertFalse(set.isFinishing());
    }
}
