/*
 * Robolectric tests of login and logout from MainActivity, checked through the a95 text and
 * LoginManager. The first registers an account, clicks a95 to reach LoginActivity, then tries an
 * empty form, a wrong password and the right one, and resumes MainActivity to read the masked
 * number. The second starts logged in, confirms logout and checks the header straight away, with
 * no resume.
 */
package com.hk515.patient.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.constants.TipMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginFromMineTab() throws Exception {
        AppStart.start();
        AccountSteps.register("13900000101", "abc123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.nu).performClick();
        TextView name = main.get().findViewById(R.id.a95);
        assertEquals("点击登录", text(name));
        name.performClick();
        Intent next = AppStart.nextStarted(main.get(), 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is paused while LoginActivity runs and resumed after login, so the header
        // is read after a full pause and resume.
        main.pause();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText account = login.findViewById(R.id.nb);
        EditText password = login.findViewById(R.id.ne);
        // Both fields are empty here, so TipMessages.EMPTY_INPUT must show at once, with no
        // waiting.
        login.findViewById(R.id.nf).performClick();
        assertEquals(TipMessages.EMPTY_INPUT, toast());

        account.setText("13900000101");
        password.setText("wrong99");
        login.findViewById(R.id.nf).performClick();
        // The wrong-password toast arrives later, so it is polled; the login state must still be
        // false afterwards.
        assertTrue(AppStart.idleUntil(() -> "账号或密码错误".equals(toast()), 8000));
        assertTrue(!LoginManager.getInstance().isLoggedIn());

        password.setText("abc123");
        AccountSteps.later(600); // LoginActivity takes one click each 500 ms
        login.findViewById(R.id.nf).performClick();
        assertTrue(AppStart.idleUntil(login::isFinishing, 8000));
        main.resume();
        // 13900000101 shows as 139****0101: the first three and last four digits stay and the
        // middle four become asterisks.
        assertEquals("139****0101", text(name));
    }

    /** Logging out from the "mine" tab puts its header back to logged-out at once. */
    @Test
    public void logoutFromMineTabResetsTheHeader() throws Exception {
        AppStart.start();
        AccountSteps.loggedIn("13900000102");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        TextView name = main.findViewById(R.id.a95);
        assertEquals("139****0102", text(name));
        main.findViewById(R.id.a9f).performClick();
        AccountSteps.dialogClick(R.id.tn); // "确定"
        // No idle wait follows the dialog click, so the login state and the header must both
        // change within that click.
        assertTrue(!LoginManager.getInstance().isLoggedIn());
        assertEquals("点击登录", text(name));
        // a9f is hidden once logged out.
        assertEquals(View.GONE, main.findViewById(R.id.a9f).getVisibility());
    }
}
