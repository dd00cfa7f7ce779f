package stubs.host;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.alderen.mobile.android.fzzs.doctor.LoginActivity;
import com.alderen.mobile.android.fzzs.doctor.MainActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The start command: the device boots the app from its launcher, as Robolectric hosts it, and
 * prints what each screen it reaches shows. The phone and password to log in with come from the
 * system properties "phone" and "password" (the README's account by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.boot(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println(Host.screen(splash));
        // Advances the main looper's clock by 2000 ms at once, where a device would let the splash
        // delay pass in real time.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Activity screen = Host.follow(splash);
        System.out.println(Host.screen(screen));
        if (screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.login_layout_et_phone)).setText(System.getProperty("phone", "13800000000"));
            ((EditText) screen.findViewById(R.id.login_layout_et_password)).setText(System.getProperty("password", "123456"));
            ((Button) screen.findViewById(R.id.login_layout_btn_login)).performClick();
            final Activity login = screen;
            Host.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 15000);
            if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            if (login.isFinishing()) screen = Host.follow(login);
        }
        if (screen instanceof MainActivity) {
            Host.waitFor(() -> false, 2000);
            System.out.println(Host.screen(screen));
        }
    }
}
