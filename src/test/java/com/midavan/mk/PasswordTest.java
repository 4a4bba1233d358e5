/*
 * Drives the SDK's password screens end to end under Robolectric: forgot password from the login
 * screen, and binding a phone, changing a password and setting a first password from the user
 * centre. Each test starts a fresh GameHost, seeds accounts on host.server, clicks through the
 * screens and reads their tips from ShadowToast. It then checks the result by asking the server
 * directly through post and userId. Waits on the server are made with idleUntil, either on the
 * toast count or on the next started activity, so helpers take that count before they act. The
 * application's started-activity queue is shared by all steps, and next removes the entries it
 * reads.
 */
package com.midavan.mk;

import static com.midavan.mk.GameHost.accountPage;
import static com.midavan.mk.GameHost.text;
import static com.midavan.mk.GameHost.type;
import static com.midavan.mk.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.ui.activity.users.MKBindPhoneActivity;
import com.mk.sdk.ui.activity.users.MkContactServerActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkLostPwd2Activity;
import com.mk.sdk.ui.activity.users.MkModifyPwdActivity;
import com.mk.sdk.ui.activity.users.MkSetPwdActivity;
import com.mk.sdk.ui.activity.users.MkUserCenterActivity;
import com.mk.server.MkServerStandIn;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, and the user centre's bind phone, modify password and set a first password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * An 11-digit number that is bound to accounts; the lost page shows it masked to its first
     * three and last four digits, and its first ten digits are used as a number one digit too
     * short.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void forgotPasswordSendsACodeToTheBoundPhoneAndTheNewPasswordLogsIn() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("lostpw01", "oldpass1", PHONE);
        MkLostPwd2Activity lost = lostPage(host, "lostpw01");
        assertEquals("139****5678", text(lost, "mk_lost_phone_tv"));
        // lastCode reads the code the server issued for this phone; it is non-null only because
        // opening the lost page already sent one.
        String code = host.server.lastCode(PHONE);
        assertNotNull(code);
        type(lost, "mk_lost_code_et", code);
        type(lost, "mk_lost_pwd_et", "newpass2");
        assertEquals("密码修改成功", tipAfterClick(lost, "mk_lost_next_ly"));
        assertTrue(lost.isFinishing());
        // Asked of the server directly: the new password must log in and the old one must now be
        // refused.
        assertNotNull(userId("lostpw01", "newpass2"));
        assertNull(userId("lostpw01", "oldpass1"));
    }

    @Test
    public void forgotPasswordWithoutAnAccountOrABoundPhoneOpensContactService() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("nophone1", "secret1", null);
        // An empty account, an account with no phone and an unknown account must all lead to
        // contact service; next removes each intent it reads, so every pass sees the intent from
        // its own click.
        for (String account : new String[]{"", "nophone1", "nosuchuser"}) {
            clickForgot(host, account);
            assertEquals(MkContactServerActivity.class.getName(), next().getComponent().getClassName());
        }
        // Two searchAccount requests for three tries: the empty account is turned away before any
        // server call.
        assertEquals(2, host.server.requests("searchAccount").size());
    }

    @Test
    public void lostPasswordPageRefusesEmptyFields() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("lostpw01", "oldpass1", PHONE);
        MkLostPwd2Activity lost = lostPage(host, "lostpw01");
        // Fields are checked in order, the code before the password, so each empty field gets its
        // own tip.
        assertEquals("验证码不能为空！", tipAfterClick(lost, "mk_lost_next_ly"));
        type(lost, "mk_lost_code_et", "123456");
        assertEquals("密码不能为空！", tipAfterClick(lost, "mk_lost_next_ly"));
    }

    @Test
    public void bindsAPhoneFromTheUserCentre() throws Exception {
        GameHost host = GameHost.launch().init();
        host.server.createUser("bindme01", "secret1", null);
        ActivityController<MkUserCenterActivity> centre = userCentre(host, "bindme01", "secret1");
        view(centre.get(), "mk_user_bind_ly").performClick();
        MKBindPhoneActivity bind = GameHost.openNext(MKBindPhoneActivity.class);
        type(bind, "mk_bind_phone_et", PHONE);
        // The send-code tip comes only after the server replies, which tipAfterClick waits for.
        assertEquals("验证码发送成功！", tipAfterClick(bind, "mk_bind_code_tv"));
        type(bind, "mk_login_code_et", host.server.lastCode(PHONE));
        assertEquals("绑定成功", tipAfterClick(bind, "mk_bind_action_ly"));
        assertTrue(bind.isFinishing());
        // The binding is confirmed on the server rather than through the screen.
        assertEquals(PHONE, post("method", "searchAccount", "account", "bindme01").getJSONObject("data").getString("phone"));
        // Pausing and resuming the same user centre makes it refresh its rows, and with a phone
        // now bound the bind row is no longer clickable.
        centre.pause().resume();
        assertFalse(view(centre.get(), "mk_user_bind_ly").isClickable());
    }

    @Test
    public void bindPhoneRefusesAnEmptyOrShortPhoneAndAnEmptyCode() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("bindme01", "secret1", null);
        view(userCentre(host, "bindme01", "secret1").get(), "mk_user_bind_ly").performClick();
        MKBindPhoneActivity bind = GameHost.openNext(MKBindPhoneActivity.class);
        // Both buttons check the phone first, so with it empty they give the same tip.
        assertEquals("手机号码不能为空！", tipAfterClick(bind, "mk_bind_code_tv"));
        assertEquals("手机号码不能为空！", tipAfterClick(bind, "mk_bind_action_ly"));
        // Ten digits, one short of the length a valid number needs.
        type(bind, "mk_bind_phone_et", "1391234567");
        assertEquals("请填写有效的手机号码！", tipAfterClick(bind, "mk_bind_code_tv"));
        assertEquals("请填写有效的手机号码！", tipAfterClick(bind, "mk_bind_action_ly"));
        type(bind, "mk_bind_phone_et", PHONE);
        assertEquals("验证码不能为空！", tipAfterClick(bind, "mk_bind_action_ly"));
        // No getVerifyCode request reached the server, so every refusal in this test is made on
        // the device.
        assertEquals(0, host.server.requests("getVerifyCode").size());
    }

    @Test
    public void modifiesThePasswordWithACodeSentToThePhone() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("modify01", "oldpass1", PHONE);
        MkUserCenterActivity centre = userCentre(host, "modify01", "oldpass1").get();
        // The row reads 修改密码 for an account that already has a password; the SMS-login test sees
        // 立即设置 instead.
        assertEquals("修改密码", text(centre, "mk_user_pwd_tv"));
        view(centre, "mk_user_pwd_ly").performClick();
        MkModifyPwdActivity modify = GameHost.openNext(MkModifyPwdActivity.class);
        type(modify, "mk_modify_phone_et", PHONE);
        assertEquals("验证码已发送", tipAfterClick(modify, "mk_modify_code_tv"));
        type(modify, "mk_modify_code_et", host.server.lastCode(PHONE));
        type(modify, "mk_modify_pwd_et", "newpass2");
        assertEquals("密码修改成功", tipAfterClick(modify, "mk_modify_action_ly"));
        assertTrue(modify.isFinishing());
        assertNotNull(userId("modify01", "newpass2"));
        assertNull(userId("modify01", "oldpass1"));
    }

    @Test
    public void modifyPasswordRefusesEmptyFields() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("modify01", "oldpass1", PHONE);
        view(userCentre(host, "modify01", "oldpass1").get(), "mk_user_pwd_ly").performClick();
        MkModifyPwdActivity modify = GameHost.openNext(MkModifyPwdActivity.class);
        // Sending a code and changing the password both need the phone first.
        assertEquals("手机号不能为空！", tipAfterClick(modify, "mk_modify_code_tv"));
        assertEquals("手机号不能为空！", tipAfterClick(modify, "mk_modify_action_ly"));
        type(modify, "mk_modify_phone_et", PHONE);
        assertEquals("验证码不能为空！", tipAfterClick(modify, "mk_modify_action_ly"));
        type(modify, "mk_modify_code_et", "123456");
        assertEquals("密码不能为空！", tipAfterClick(modify, "mk_modify_action_ly"));
    }

    @Test
    public void setsAFirstPasswordForAnAccountMadeBySmsLogin() throws Exception {
        GameHost host = GameHost.launch().init();
        // Asks the server for an SMS code directly with codeType 4, then logs in with that code
        // through MkSdkJob, so the account is created by phone without a password.
        post("method", "getVerifyCode", "phone", PHONE, "codeType", "4");
        MkSdkJob.getInstance().phoneNumLogin(host.game, PHONE, host.server.lastCode(PHONE), null);
        // Account null: the login already happened above, so userCentre only waits for its success
        // message.
        ActivityController<MkUserCenterActivity> centre = userCentre(host, null, null);
        assertEquals("立即设置", text(centre.get(), "mk_user_pwd_tv"));
        view(centre.get(), "mk_user_pwd_ly").performClick();
        MkSetPwdActivity set = GameHost.openNext(MkSetPwdActivity.class);
        assertEquals("密码不能为空！", tipAfterClick(set, "mk_set_pwd_action_ly"));
        type(set, "mk_set_pwd_et", "first123");
        assertEquals("密码设置成功", tipAfterClick(set, "mk_set_pwd_action_ly"));
        assertTrue(set.isFinishing());
        // The account made by SMS login is named by the phone number itself, and it now logs in
        // with the first password.
        assertNotNull(userId(PHONE, "first123"));
        centre.pause().resume();
        assertEquals("修改密码", text(centre.get(), "mk_user_pwd_tv"));
    }

    /** The game's SdkLogin → the login screen's account page, the account typed → 忘记密码. */
    private static void clickForgot(GameHost host, String account) {
        host.game.SdkLogin(0);
        GameHost.idle();
        View page = accountPage(GameHost.openNext(MkLoginSelectActivity.class));
        ((TextView) view(page, "mk_login_account_et")).setText(account);
        view(page, "mk_login_lost_tv").performClick();
    }

    /** The forgot-password page that the link opens; it sends the code to the bound phone at once. */
    private static MkLostPwd2Activity lostPage(GameHost host, String account) {
        clickForgot(host, account);
        // Takes the intent that the link started instead of letting GameHost open it, so the page
        // is built here only after the toast count is taken.
        Intent intent = next();
        // Counted before setup because the page sends the code while it is being created.
        int shown = ShadowToast.shownToastCount();
        MkLostPwd2Activity lost = Robolectric.buildActivity(MkLostPwd2Activity.class, intent).setup().get();
        GameHost.idleUntil("the code to be sent", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
        return lost;
    }

    /** Logged in (through the SDK's account login unless account is null), then the game's SdkShowUserCenter. */
    private static ActivityController<MkUserCenterActivity> userCentre(GameHost host, String account, String pwd) {
        // With account null the player must already be logged in; either way the login success
        // message is awaited before the user centre is asked for.
        if (account != null) {
            MkSdkJob.getInstance().accountLogin(host.game, account, pwd, null);
        }
        GameHost.waitFor("LoginResultSuccess");
        host.game.SdkShowUserCenter();
        GameHost.idle();
        // Returns the controller rather than the activity, so tests can pause and resume the same
        // page.
        return Robolectric.buildActivity(MkUserCenterActivity.class, next()).setup();
    }

    /** The screen the app last asked Android to open, once it has asked (after a server answer). */
    private static Intent next() {
        // A one-element array lets the lambda hand back the intent it took, since a lambda can
        // only capture effectively final locals.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so an intent with no component is
        // dropped and polling goes on to the next one.
        GameHost.idleUntil("a screen to open", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null); // not the permission request left from the start
        return intent[0];
    }

    /** Clicks the view and returns the tip it shows, at once or when the server answers. */
    private static String tipAfterClick(Activity a, String name) {
        // Counting the toasts before the click means that a tip from an earlier step cannot end
        // the wait.
        int shown = ShadowToast.shownToastCount();
        view(a, name).performClick();
        GameHost.idleUntil("a tip", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user id that the server's account login gives, or null when it refuses the password. */
    static String userId(String account, String pwd) {
        try {
            JSONObject answer = post("method", "login", "loginType", "1", "account", account, "password", pwd);
            // errorCode 0 means the login was accepted; any other code gives null instead of
            // failing, so tests can assert a refusal with assertNull.
            return answer.getInt("errorCode") == 0 ? answer.getJSONObject("data").getString("userId") : null;
        } catch (Exception e) {
            // Wrapping checked exceptions in AssertionError keeps callers free of throws clauses
            // while still failing the test.
            throw new AssertionError(e);
        }
    }

    /** A POST straight to the MK server stand-in, as the SDK sends one. */
    private static JSONObject post(String... fields) throws Exception {
        // fields alternate name and value, so an odd count would index past the end at fields[i +
        // 1]; only values are URL-encoded, e.g. method, login, account, "a b" gives
        // method=login&account=a+b.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(MkServerStandIn.get().url() + "/").openConnection();
        // setDoOutput(true) makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so only a successful answer is parsed as
        // JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
