/*
 * Walks a player through the SDK's login screens and checks what reaches the game as Unity
 * messages. Each test launches a fresh GameHost, usually through start, which runs init and opens
 * the login screen that SdkLogin starts. Taps and typing go through helpers that idle the main
 * looper after each step, and results that depend on HTTP answers are awaited with
 * GameHost.waitFor or idleUntil. Saved accounts, the last phone, saved sessions and guest accounts
 * live in prefs and databases, so the tests that rely on them log out or relaunch instead of
 * launching again. Since waitFor matches any recorded message, tests clear the messages before a
 * second login in one launch.
 */
package com.midavan.mk;

import static com.midavan.mk.GameHost.accountPage;
import static com.midavan.mk.GameHost.id;
import static com.midavan.mk.GameHost.text;
import static com.midavan.mk.GameHost.type;
import static com.midavan.mk.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mk.sdk.common.MKENUM;
import com.mk.sdk.MkSDK;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.users.MkGetVerifyCodeActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.fragment.LoginAccountFragment;
import com.mk.sdk.ui.fragment.LoginPhoneFragment;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player logs in through the SDK's screens and the game learns of it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by start or directly in each test; helpers such as open read it.
     */
    private GameHost host;

    @Test
    public void loginScreenOpensOnThePhoneTabAndTheTabsSwitch() {
        MkLoginSelectActivity login = start();
        // The server leaves one-key off unless a test turns it on, so no dialog shows over the
        // login screen.
        assertTrue("one-key is off: no one-key page", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(View.GONE, view(page(login, LoginPhoneFragment.class), "mk_phone_numlogin").getVisibility());
        // The screen opens on the phone tab.
        assertTabs(login, false);

        tap(login.getWindow().getDecorView(), "mk_login_account_tab_ly");
        assertTabs(login, true);
        tap(login.getWindow().getDecorView(), "mk_login_phone_tab_ly");
        assertTabs(login, false);
    }

    @Test
    @Config(qualifiers = "land")
    public void loginScreenFitsTheScreenInLandscape() {
        MkLoginSelectActivity login = start();
        assertTrue(login.getWindow().getAttributes().height <= login.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void accountLoginReachesTheGameWithTheUserId() {
        MkLoginSelectActivity login = start();
        // createUser returns the id that the game must receive as the LoginResultSuccess argument.
        String userId = host.server.createUser("player01", "secret1", null);
        View page = accountPage(login);
        // Ticking the agreement first sends the login straight to the server instead of into the
        // agreement dialog.
        tap(page, "mk_login_check_tv");
        type(page, "mk_login_account_et", "player01");
        type(page, "mk_pwd_edit", "secret1");
        tap(page, "mk_login_now_ly");
        assertEquals(userId, GameHost.waitFor("LoginResultSuccess"));
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountLoginAsksForTheAgreementAndBothFieldsAndTellsAWrongPassword() {
        MkLoginSelectActivity login = start();
        host.server.createUser("player01", "secret1", null);
        View page = accountPage(login);
        // With the agreement unticked, the login tap shows the agreement dialog, whose views are
        // found by tag, not id.
        tap(page, "mk_login_now_ly");
        Dialog agreement = ShadowDialog.getLatestDialog();
        View agree = agreement.getWindow().getDecorView();
        assertEquals("同意并登录", ((TextView) agree.findViewWithTag("mk_tip_ttx3")).getText().toString());
        // Agreeing closes the dialog, ticks the box and carries on with the login, which then
        // stops at the empty account check and shows its toast.
        agree.findViewWithTag("mk_tip_tx3").performClick();
        assertFalse(agreement.isShowing());
        assertTrue(((CheckBox) view(page, "mk_login_state_im")).isChecked());
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());

        type(page, "mk_login_account_et", "player01");
        tap(page, "mk_login_now_ly");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        type(page, "mk_pwd_edit", "wrong99");
        // The eye toggle switches the password field to plain text.
        tap(page, "mk_login_ac_eye_chk");
        assertTrue(((TextView) view(page, "mk_pwd_edit")).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(page, "mk_login_now_ly");
        // The server's reason comes to the game as the LoginResultFail argument.
        assertEquals("密码错误", GameHost.waitFor("LoginResultFail"));
        assertNull(GameHost.message("LoginResultSuccess"));

        // With the server's down-page mode on, the same login fails with the network error. The
        // earlier "密码错误" LoginResultFail is still recorded, so the wait tests the value of the
        // last one instead of using waitFor.
        host.server.setDownPage(true);
        tap(page, "mk_login_now_ly");
        GameHost.idleUntil("the failed login", () -> "网络异常".equals(GameHost.message("LoginResultFail")));
    }

    @Test
    public void savedAccountsArePickedAndDeleted() {
        host = GameHost.launch().init();
        host.server.createUser("first01", "secret1", null);
        String secondId = host.server.createUser("second02", "secret2", null);
        // second02 logs in first and first01 last, so first01 is the account the page fills in.
        loginByAccount("second02", "secret2");
        loginByAccount("first01", "secret1");
        host.game.SdkLoginOut();
        GameHost.waitFor("SessionInvalid");

        View page = accountPage(open());
        assertEquals("first01", text(page, "mk_login_account_et"));
        // The arrow opens a popup listing both saved accounts.
        tap(page, "mk_login_popwin_arrow_ly");
        ListView list = view(popup().getContentView(), "pop_list");
        assertEquals(2, list.getAdapter().getCount());
        // Row views come fresh from the adapter, but their click handlers are the list's own.
        // Since second02 is what remains, row 0 held first01, the most recent login.
        row(list, 0).findViewById(id("mk_account_item_clear_tv")).performClick();
        GameHost.idle();
        assertEquals(1, MkSdkJob.getInstance().getMkLocalAccountInfo(host.game).size());
        // The list is read again from the latest popup after the deletion.
        list = view(popup().getContentView(), "pop_list");
        // Picking a row fills the account and its saved password and closes the popup.
        row(list, 0).performClick();
        GameHost.idle();
        assertFalse(popup().isShowing());
        assertEquals("second02", text(page, "mk_login_account_et"));
        assertEquals("secret2", text(page, "mk_pwd_edit"));

        // Without clearing, waitFor would return first01's id from the earlier success at once.
        UnityPlayer.sentMessages().clear();
        tap(page, "mk_login_check_tv");
        tap(page, "mk_login_now_ly");
        assertEquals(secondId, GameHost.waitFor("LoginResultSuccess"));
    }

    @Test
    public void phoneLoginByTheSmsCodeAndTheLastPhoneIsFilledInNextTime() {
        MkLoginSelectActivity login = start();
        String userId = host.server.createUser("player01", "secret1", "13900001111");
        MkGetVerifyCodeActivity codePage = codePage(login, "13900001111");
        TextView resend = view(codePage.getWindow().getDecorView(), "mk_phone_code_rep");
        // The resend view shows a countdown while a new code cannot be asked for; after 61 seconds
        // of looper time it shows the plain label.
        assertTrue(resend.getText().toString().startsWith("重新发送（"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        resend.performClick();
        // The tap requests another code, which restarts the countdown, and the server has seen two
        // getVerifyCode requests.
        GameHost.idleUntil("a second code", () -> resend.getText().toString().startsWith("重新发送（"));
        assertEquals(2, host.server.requests("getVerifyCode").size());

        // Typing the full code logs in with no further tap.
        type(codePage.getWindow().getDecorView(), "mk_phone_code_edit", host.server.lastCode("13900001111"));
        assertEquals(userId, GameHost.waitFor("LoginResultSuccess"));

        host.game.SdkLoginOut();
        GameHost.waitFor("SessionInvalid");
        // After logout the phone page fills in the last phone used.
        assertEquals("13900001111", text(page(open(), LoginPhoneFragment.class), "mk_phone_edit"));
    }

    @Test
    public void phoneLoginAsksForAnElevenDigitNumberAndTellsAWrongCode() {
        MkLoginSelectActivity login = start();
        host.server.createUser("player01", "secret1", "13900001111");
        View page = page(login, LoginPhoneFragment.class);
        // The agreement is ticked first, so the taps below reach the number checks.
        tap(page, "mk_login_check_tv");
        tap(page, "mk_phone_next");
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the check on the number's length.
        type(page, "mk_phone_edit", "1390000");
        tap(page, "mk_phone_next");
        assertEquals("请填写有效的手机号码！", ShadowToast.getTextOfLatestToast());

        MkGetVerifyCodeActivity codePage = codePage(login, "13900001111");
        String code = host.server.lastCode("13900001111");
        // The wrong code differs only in its first digit: "123456" becomes "223456" and "654321"
        // becomes "154321".
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        type(codePage.getWindow().getDecorView(), "mk_phone_code_edit", wrong);
        assertEquals("验证码错误", GameHost.waitFor("LoginResultFail"));
        assertNull(GameHost.message("LoginResultSuccess"));
    }

    @Test
    public void codeScreenOpenedWithoutAPhoneStillShowsItsText() {
        host = GameHost.launch().init();
        // Built without the intent extras the phone page would give; the prompt text must still be
        // set.
        MkGetVerifyCodeActivity codePage = Robolectric.buildActivity(MkGetVerifyCodeActivity.class).setup().get();
        assertEquals("请输入手机号收到的6位验证码", text(codePage, "mk_phone_code_text"));
    }

    @Test
    public void oneKeyLoginLogsInByTheDevicesNumber() {
        host = GameHost.launch();
        // One-key is turned on before init, so the SDK starts with it; the user's phone is the
        // number the one-key login resolves to.
        host.server.setOneKey(true);
        String userId = host.server.createUser("player01", "secret1", "13800138000");
        host.init();
        host.game.SdkLogin(0);
        GameHost.idle();
        // SdkLogin shows the one-key dialog instead of starting the login screen.
        Dialog oneKey = ShadowDialog.getLatestDialog();
        assertTrue(oneKey.isShowing());
        // With the server down, the first Button in the dialog's view tree starts a login that
        // fails with a toast.
        host.server.setDown(true);
        button((ViewGroup) oneKey.getWindow().getDecorView()).performClick();
        GameHost.waitFor("LoginResultFail");
        assertEquals("登录失败 网络异常", ShadowToast.getTextOfLatestToast());
        host.server.setDown(false);
        button((ViewGroup) oneKey.getWindow().getDecorView()).performClick();
        assertEquals(userId, GameHost.waitFor("LoginResultSuccess"));
        assertFalse(oneKey.isShowing());
        // loginScreenStarted drains the start queue, so this also proves no login screen was
        // started at any point.
        assertFalse(loginScreenStarted());
    }

    @Test
    public void autoLoginWithTheSavedSessionAndTheLoginScreensWhenTheServerEndedIt() {
        host = GameHost.launch().init();
        String userId = host.server.createUser("player01", "secret1", null);
        loginByAccount("player01", "secret1");

        // relaunch keeps prefs and databases, so the saved session logs in through autoLogin
        // without any screen. The host field still holds the first host, but its server is the
        // same object, so its request records stay valid.
        host.relaunch().init().game.SdkLogin(0);
        assertEquals(userId, GameHost.waitFor("LoginResultSuccess"));
        assertEquals(1, host.server.requests("autoLogin").size());
        assertFalse(loginScreenStarted());

        // MkSDK.getInstance() here is the relaunched SDK's instance, whose current user holds the
        // saved token.
        host.server.endSession(MkSDK.getInstance().getCurrentUser().getToken());
        host.relaunch().init().game.SdkLogin(0);
        // Each poll drains the start queue and looks for the login screen among the starts made
        // since the last poll.
        GameHost.idleUntil("the login screens", LoginTest::loginScreenStarted);
        assertEquals(2, host.server.requests("autoLogin").size());
        // relaunch cleared the messages, so null means no success in this launch.
        assertNull(GameHost.message("LoginResultSuccess"));
    }

    @Test
    public void guestRegistersTheFirstTimeAndLogsInAfterwards() {
        MkLoginSelectActivity login = start();
        // The guest login shows a card; tapping its mk_user_hot_start_ly view is what lets
        // LoginResultSuccess arrive.
        MkSdkJob.getInstance().guestLogin(login);
        RegisterTest.waitForCard().findViewById(id("mk_user_hot_start_ly")).performClick();
        String guestId = GameHost.waitFor("LoginResultSuccess");
        assertEquals(1, host.server.requests("register").size());

        host.game.SdkLoginOut();
        GameHost.waitFor("SessionInvalid");
        // Cleared so waitFor returns the second guest login's id; the same id and an unchanged
        // register count show the saved guest was reused.
        UnityPlayer.sentMessages().clear();
        MkSdkJob.getInstance().guestLogin(open());
        assertEquals(guestId, GameHost.waitFor("LoginResultSuccess"));
        assertEquals(1, host.server.requests("register").size());
    }

    @Test
    public void phoneRegisterWithTheSmsCode() {
        MkLoginSelectActivity login = start();
        // A one-element array lets the anonymous callback pass a value to the lambda; both success
        // and failure set it, so the wait ends either way.
        String[] sent = new String[1];
        MKUsersManager.getVerifyCode("13700001111", MKENUM.CodeTypeByPhoneRegister, new MKCallback.IMKGetVerifyCodeCallback() {
            @Override
            public void getVerifyCodeSuccess(String msg) {
                sent[0] = msg;
            }

            @Override
            public void managerFail(String msg) {
                sent[0] = msg;
            }
        });
        GameHost.idleUntil("the code", () -> sent[0] != null);
        String code = host.server.lastCode("13700001111");
        // Registers with the code the server issued for that number.
        MkSdkJob.getInstance().phoneNumRegister(login, "13700001111", "secret1", code, null);
        RegisterTest.waitForCard().findViewById(id("mk_user_hot_start_ly")).performClick();
        assertEquals("10001", GameHost.waitFor("LoginResultSuccess"));
    }

    // ---------------------------------------------------------------- helpers

    private MkLoginSelectActivity start() {
        // Launches and inits a fresh host, then opens the login screen.
        host = GameHost.launch().init();
        return open();
    }

    private MkLoginSelectActivity open() {
        // The idle lets the SDK record the start of the login screen before openNext takes it from
        // the queue.
        host.game.SdkLogin(0);
        GameHost.idle();
        return GameHost.openNext(MkLoginSelectActivity.class);
    }

    /** Logs out of an earlier login, then logs in through the SDK's screens as a player does. */
    private void loginByAccount(String account, String password) {
        // Logs out only after an earlier success, so the first call after init skips it.
        if (GameHost.message("LoginResultSuccess") != null) {
            host.game.SdkLoginOut();
            GameHost.waitFor("SessionInvalid");
        }
        // Cleared so logIn's waitFor waits for this login and not an earlier one.
        UnityPlayer.sentMessages().clear();
        host.logIn(account, password);
    }

    private static boolean loginScreenStarted() {
        boolean started = false;
        // Reads every queued start, so later openNext calls see only newer ones; intents without a
        // component, such as ACTION_VIEW, are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(MkLoginSelectActivity.class.getName());
        }
        return started;
    }

    private MkGetVerifyCodeActivity codePage(MkLoginSelectActivity login, String phone) {
        View page = page(login, LoginPhoneFragment.class);
        // The tap toggles the box, so it is tapped only when unticked; a second call on the same
        // page keeps it ticked.
        if (!((CheckBox) view(page, "mk_login_state_im")).isChecked()) {
            tap(page, "mk_login_check_tv");
        }
        type(page, "mk_phone_edit", phone);
        tap(page, "mk_phone_next");
        MkGetVerifyCodeActivity codePage = GameHost.openNext(MkGetVerifyCodeActivity.class);
        // The code is issued by the server over HTTP, and the success toast follows; both are
        // awaited in real time.
        GameHost.idleUntil("the SMS code", () -> host.server.lastCode(phone) != null);
        GameHost.idleUntil("the code tip", () -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        return codePage;
    }

    private void assertTabs(MkLoginSelectActivity login, boolean account) {
        View root = login.getWindow().getDecorView();
        // The selected tab's title uses mk_login_s_title1 and the other uses mk_login_s_title2,
        // resolved by name.
        int on = login.getColor(login.getResources().getIdentifier("mk_login_s_title1", "color", login.getPackageName()));
        int off = login.getColor(login.getResources().getIdentifier("mk_login_s_title2", "color", login.getPackageName()));
        assertEquals(account ? on : off, ((TextView) view(root, "mk_login_account_tab_tv")).getCurrentTextColor());
        assertEquals(account ? off : on, ((TextView) view(root, "mk_login_phone_tab_tv")).getCurrentTextColor());
        assertEquals(account ? View.VISIBLE : View.INVISIBLE, view(root, "mk_login_account_tab_line_iv").getVisibility());
        assertEquals(account ? View.INVISIBLE : View.VISIBLE, view(root, "mk_login_phone_tab_line_iv").getVisibility());
        // The current tab's fragment is shown and the other is hidden.
        assertEquals(account, !fragment(login, LoginAccountFragment.class).isHidden());
        assertEquals(!account, !fragment(login, LoginPhoneFragment.class).isHidden());
    }

    private static Fragment fragment(MkLoginSelectActivity login, Class<? extends Fragment> type) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View page(MkLoginSelectActivity login, Class<? extends Fragment> type) {
        return fragment(login, type).getView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list row as the list shows it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row view for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static Button button(ViewGroup group) {
        // Depth-first over the children, returning the first Button found, or null when there is
        // none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && button((ViewGroup) child) != null) {
                return button((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Clicks the view of that id name and idles so the click's posted work runs.
     */
    private static void tap(View root, String name) {
        view(root, name).performClick();
        GameHost.idle();
    }
}
