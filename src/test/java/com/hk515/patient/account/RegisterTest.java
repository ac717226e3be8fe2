package com.hk515.patient.account;

import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.register.RegisterFirstActivity;
import com.hk515.patient.activity.user.register.RegisterSecondActivity;
import com.hk515.patient.activity.user.register.RegisterSuccessActivity;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hk515.patient.account.AccountSteps.function;
import static com.hk515.patient.account.AccountSteps.next;
import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Fills the phone, asks for the code, types the code the stand-in sent and goes on. */
    private static RegisterSecondActivity phoneStep(RegisterFirstActivity first, String phone) throws Exception {
        ((EditText) first.findViewById(R.id.nb)).setText(phone);
        first.findViewById(R.id.pw).performClick();
        assertTrue(AppStart.idleUntil(() -> StandInServer.lastCode(phone) != null, 8000));
        ((EditText) first.findViewById(R.id.pv)).setText(StandInServer.lastCode(phone));
        function(first);
        return next(first, RegisterSecondActivity.class);
    }

    @Test
    public void registerThenResetPassword() throws Exception {
        AppStart.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.nh).performClick();
        RegisterFirstActivity first = next(login, RegisterFirstActivity.class);
        function(first);
        assertEquals(ValidationMessages.enterPhoneNumber, toast());

        RegisterSecondActivity second = phoneStep(first, "13900000201");
        function(second);
        assertEquals(ValidationMessages.passwordLengthInvalid, toast());
        ((EditText) second.findViewById(R.id.ne)).setText("abc123");
        ((EditText) second.findViewById(R.id.pv)).setText("abc123");
        function(second);
        RegisterSuccessActivity success = next(second, RegisterSuccessActivity.class);
        assertEquals("欢迎您，13900000201！您已注册成功", text((TextView) success.findViewById(R.id.qn)));
        assertEquals("13900000201", LoginManager.getInstance().getUserInfo().getMobileNumber());
        assertTrue(login.isFinishing() && first.isFinishing());

        // forgotten password: a code to the registered phone, then a new password
        LoginManager.getInstance().logout();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ng).performClick();
        second = phoneStep(next(login, RegisterFirstActivity.class), "13900000201");
        ((EditText) second.findViewById(R.id.ne)).setText("xyz789");
        ((EditText) second.findViewById(R.id.pv)).setText("xyz789");
        function(second);
        RegisterSecondActivity reset = second;
        assertTrue(AppStart.idleUntil(() -> "密码修改成功".equals(text((TextView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(R.id.tp))), 8000));
        AccountSteps.dialogClick(R.id.tn);
        assertTrue(reset.isFinishing());
        assertNotNull(AccountSteps.post("userLogin/userLogin", null, "loginName", "13900000201", "password", "xyz789"));
    }
}
