/*
 * Checks where the splash screen leads and what logging in stores, against the server Host.boot
 * starts. logIn, also used by SettingsTest, types into Login and taps the button, returning when
 * Login finishes or a toast shows, so the caller tells success from failure. A successful login
 * saves the user id in the session_table preferences and the account in the accounts Realm, and a
 * later splash then goes to Main instead of Login.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.alderen.mobile.android.fzzs.doctor.entity.AccountEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import stubs.host.Host;

/** The start and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private FZZSDApplication app;

    @Before
    public void boot() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        Host.boot(app);
    }

    private Activity splashNext() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper 2 s ahead so the splash's delayed step has happened before
        // following it.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        return Host.follow(splash);
    }

    static Activity logIn(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_layout_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_layout_et_password)).setText(password);
        ((Button) login.findViewById(R.id.login_layout_btn_login)).performClick();
        // Either outcome ends the wait; the 15 s limit covers a server that never answers.
        Host.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 15000);
        return login;
    }

    @Test
    public void withoutSavedUserSplashOpensLogin() {
        assertTrue(splashNext() instanceof LoginActivity);
    }

    @Test
    public void logInSavesAccountAndSessionThenStartOpensMain() throws Exception {
        Activity login = logIn("13800000000", "123456");
        assertTrue(login.isFinishing());
        assertTrue(Host.follow(login) instanceof MainActivity);
        String userId = app.getSharedPreferences("session_table", Context.MODE_PRIVATE).getString("user_id", "");
        // The server's account for this phone has id 1.
        assertEquals("1", userId);
        Realm realm = app.getAccountsRealm();
        AccountEntity account = realm.where(AccountEntity.class).equalTo("id", userId).findFirst();
        assertEquals("13800000000", account.getPhoneNum());
        realm.close();

        // A second splash now finds the saved session.
        assertTrue(splashNext() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysOnLogin() throws Exception {
        Activity login = logIn("13800000000", "wrong-password");
        assertFalse(login.isFinishing());
        assertEquals(app.getString(R.string.invalid_login_infor), ShadowToast.getTextOfLatestToast());
    }
}
