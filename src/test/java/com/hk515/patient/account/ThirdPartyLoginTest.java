package com.hk515.patient.account;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.register.RegisterFirstActivity;
import com.hk515.patient.wxapi.WXEntryActivity;
import com.hk515.standin.StandInServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hk515.patient.account.AccountSteps.function;
import static com.hk515.patient.account.AccountSteps.next;
import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /** WeChat answers the app's sign-in request with this code, as its callback page would get it. */
    private static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        WXAPIFactory.postResponse(resp);
        Robolectric.buildActivity(WXEntryActivity.class).setup();
    }

    @Test
    public void weChatBindsPhoneThenLogsInAndAlipayAsksToBind() throws Exception {
        AppStart.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.nj).performClick();
        assertEquals("您还没有安装微信，请安装后再登陆", toast());

        WXAPIFactory.setWXAppInstalled(true);
        login.findViewById(R.id.nj).performClick();
        weChatAnswers("wx-code-701");
        RegisterFirstActivity bind = next(login, RegisterFirstActivity.class);
        assertEquals("绑定手机", text((TextView) bind.findViewById(R.id.sp)));
        ((EditText) bind.findViewById(R.id.nb)).setText("13900000701");
        bind.findViewById(R.id.pw).performClick();
        assertTrue(AppStart.idleUntil(() -> StandInServer.lastCode("13900000701") != null, 8000));
        ((EditText) bind.findViewById(R.id.pv)).setText(StandInServer.lastCode("13900000701"));
        function(bind);
        assertTrue(AppStart.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 8000));
        assertTrue(login.isFinishing() && bind.isFinishing());

        // the same WeChat account again: logged in straight away
        LoginManager.getInstance().logout();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.nj).performClick();
        weChatAnswers("wx-code-701");
        assertTrue(AppStart.idleUntil(login::isFinishing, 8000));
        assertEquals("13900000701", LoginManager.getInstance().getUserInfo().getMobileNumber());

        // Alipay: the app signs the request on the server, Alipay answers an auth code, not bound yet
        LoginManager.getInstance().logout();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AuthTask.setResult("resultStatus={9000};memo={};result={success=true&auth_code=ali-702&result_code=200}");
        login.findViewById(R.id.ni).performClick();
        Intent bindAli = AppStart.nextStarted(login, 8000);
        assertEquals(RegisterFirstActivity.class.getName(), bindAli.getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}
