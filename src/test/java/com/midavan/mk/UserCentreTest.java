/*
 * Tests the screens around the user centre: the privacy pages reached from the login screen,
 * contact service, the centre's version, group and logout rows, and the real-name form both at
 * login and from the centre. loginWith seeds the account with per-test server settings before
 * logging in. openUserCentre, nextStarted and the dialog helpers in, tap, shown and tipShowing are
 * shared with other tests. Dialogs are found by searching Robolectric's shown dialogs, newest
 * first, for a view named by id or by tag. The float view is destroyed after each test.
 */
package com.midavan.mk;

import static com.midavan.mk.GameHost.id;
import static com.midavan.mk.GameHost.text;
import static com.midavan.mk.GameHost.type;
import static com.midavan.mk.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mk.sdk.ui.activity.users.MkContactServerActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkPrivacyInfoActivity;
import com.mk.sdk.ui.activity.users.MkUserCenterActivity;
import com.mk.sdk.ui.views.GameSDKFloatView;
import com.mk.server.MkServerStandIn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Privacy pages, contact service, the user centre's rows and real name. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Package-visible so that other tests can reuse the same seeded account.
     */
    static final String ACCOUNT = "player01";
    static final String PASSWORD = "secret88";

    private GameHost host;

    @After
    public void stopFloatButton() {
        // GameSDKFloatView is reached through getInstance, so its float view is removed here to
        // keep it from carrying into the next test.
        GameSDKFloatView.getInstance().destroyFloatView();
    }

    @Test
    public void privacyPagesHaveTwoTabsThatEachLoadTheirPage() {
        host = GameHost.launch().init();
        host.game.SdkLogin(0);
        GameHost.idle();
        view(GameHost.openNext(MkLoginSelectActivity.class), "mk_login_rule_tv").performClick();
        MkPrivacyInfoActivity page = GameHost.openNext(MkPrivacyInfoActivity.class);
        WebView web = view(page, "mk_privacy_info_tv");
        // The first tab is selected on open: the pri page is loaded and its underline is visible.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Web/pri/1001"));
        assertEquals(View.VISIBLE, view(page, "mk_privacy_line1_iv").getVisibility());

        // Switching tabs loads the other page in the same WebView and moves the underline.
        view(page, "mk_privacy_title2_tv").performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Web/reg/1001"));
        assertEquals(View.GONE, view(page, "mk_privacy_line1_iv").getVisibility());
        assertEquals(View.VISIBLE, view(page, "mk_privacy_line2_iv").getVisibility());

        view(page, "mk_privacy_title1_tv").performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Web/pri/1001"));
    }

    @Test
    public void contactServiceShowsTheServersNumbersAndChatsJoinsAndDials() {
        host = loggedIn();
        MkUserCenterActivity centre = openUserCentre(host);
        view(centre, "mk_user_contact_ly").performClick();
        MkContactServerActivity contact = GameHost.openNext(MkContactServerActivity.class);
        assertEquals("客服QQ：  800800", text(contact, "mk_lost_qq_tv"));
        assertEquals("玩家Q群： 123456789", text(contact, "mk_lost_qq_tv1"));
        assertEquals("客服电话：400-800-8000", text(contact, "mk_lost_qq_tv3"));

        view(contact, "mk_lost_copy_tv").performClick();
        // Each button starts an intent built from the server's numbers; nextStarted takes that
        // intent from the queue.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800", nextStarted().getDataString());
        view(contact, "mk_lost_copy_tv1").performClick();
        assertTrue(nextStarted().getDataString().endsWith("k%3Dk3y"));
        view(contact, "mk_lost_copy_tv3").performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-8000", dial.getDataString());
    }

    @Test
    public void contactServiceWithoutAChatOrPhoneAppSaysSo() {
        host = loggedIn();
        view(openUserCentre(host), "mk_user_contact_ly").performClick();
        MkContactServerActivity contact = GameHost.openNext(MkContactServerActivity.class);
        // With checkActivities on, Robolectric's startActivity throws when nothing handles the
        // intent, and the page turns that into its tip.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String button : new String[] {"mk_lost_copy_tv", "mk_lost_copy_tv3"}) {
            // Resetting the toasts for each button makes each assert see only that click's tip.
            ShadowToast.reset();
            view(contact, button).performClick();
            assertEquals("手机没有安装对应的APP，或者APP版本过低", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void userCentreShowsTheVersionJoinsTheGroupAndLogsOut() {
        host = loggedIn();
        MkUserCenterActivity centre = openUserCentre(host);
        assertEquals("版本号：V1.0", text(centre, "mk_user_version_tv"));

        view(centre, "mk_user_join_ly").performClick();
        String join = nextStarted().getDataString();
        assertTrue(join.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && join.endsWith("k%3Dk3y"));

        view(centre, "mk_user_logout_ly").performClick();
        assertTrue(centre.isFinishing());
        assertEquals("", GameHost.message("SessionInvalid"));
        assertEquals("", host.game.SdkUid());
    }

    @Test
    public void realNameAskedAtLoginChecksTheFormThenGoesOn() {
        Dialog form = realNameFormAtLogin();

        // Tapping with an empty name is refused before the ID number is looked at.
        tap(form, "mk_real_name_auth_ly");
        assertEquals("真实姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(form, "mk_real_name_n_et", "张三");
        String id = idNumber(LocalDate.of(1990, 3, 7));
        // Changes the 18th character to a different digit, '1' to '2' and anything else to '1', so
        // the check digit no longer matches.
        type(form, "mk_real_name_cd_et", id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1'));
        tap(form, "mk_real_name_auth_ly");
        assertEquals("请填写有效的身份证号码！", ShadowToast.getTextOfLatestToast());
        // Both refusals were made on the device without asking the server.
        assertEquals(0, host.server.requests("verifyIdCard").size());

        type(form, "mk_real_name_cd_et", id);
        tap(form, "mk_real_name_auth_ly");
        GameHost.idleUntil("the verify answer", () -> tipShowing("实名认证成功") != null);
        assertFalse(form.isShowing());
        // Login stays unreported while the success tip is open; confirming the tip lets login
        // finish.
        assertNull(GameHost.message("LoginResultSuccess"));
        tap(tipShowing("实名认证成功"), "tip_dialog_content_confirm_ly");
        GameHost.idle();
        assertNotNull(GameHost.message("LoginResultSuccess"));
    }

    @Test
    public void aMinorIsToldAndLoggedOut() {
        Dialog form = realNameFormAtLogin();
        type(form, "mk_real_name_n_et", "李四");
        // A birth date twelve years back makes the player a minor.
        type(form, "mk_real_name_cd_et", idNumber(LocalDate.now().minusYears(12)));
        tap(form, "mk_real_name_auth_ly");
        GameHost.idleUntil("the minor tip", () -> tipShowing("未成年人") != null);
        // The minor tip comes first and then the success tip; once both are confirmed the player
        // is logged out and the login screen opens again.
        tap(tipShowing("未成年人"), "tip_dialog_content_confirm_ly");
        tap(tipShowing("实名认证成功"), "tip_dialog_content_confirm_ly");
        GameHost.idle();
        assertNull(GameHost.message("LoginResultSuccess"));
        assertEquals("", host.game.SdkUid());
        GameHost.openNext(MkLoginSelectActivity.class);
    }

    @Test
    @Config(qualifiers = "land")
    public void realNameFromTheUserCentre() {
        // With setOrderRealName instead of setRealNameRequired, login completes without the form
        // and the centre's real-name row stays clickable.
        host = loginWith(server -> server.setOrderRealName(ACCOUNT, true));
        GameHost.waitFor("LoginResultSuccess");
        MkUserCenterActivity centre = openUserCentre(host);
        assertTrue(view(centre, "mk_user_real_name_ly").isClickable());
        view(centre, "mk_user_real_name_ly").performClick();
        Dialog form = shown("mk_real_name_auth_ly");
        // In landscape the form's window must not be taller than the screen.
        assertTrue(form.getWindow().getAttributes().height <= centre.getResources().getDisplayMetrics().heightPixels);
        // Closing the form brings up a confirm dialog, and tapping its mk_tip_tx3 view leaves the
        // form open.
        tap(form, "mk_close_iv");
        tap(shown("mk_tip_tx3"), "mk_tip_tx3");
        assertTrue(form.isShowing());
        type(form, "mk_real_name_n_et", "张三");
        type(form, "mk_real_name_cd_et", idNumber(LocalDate.of(1990, 3, 7)));
        tap(form, "mk_real_name_auth_ly");
        // Waits for the form to close, which it does when the server's answer arrives.
        GameHost.idleUntil("the verify answer", () -> !form.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // Once verified, the real-name row is no longer clickable.
        assertFalse(view(centre, "mk_user_real_name_ly").isClickable());
    }

    // ---------------------------------------------------------------- helpers

    /** A valid 18-digit ID number (ISO 7064 mod 11-2 check digit) for that birth date. */
    static String idNumber(LocalDate birth) {
        // Seventeen digits: a fixed six-digit prefix, the birth date as yyyyMMdd from
        // BASIC_ISO_DATE, then 123; e.g. 7 March 1990 puts 19900307 in the middle.
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the 17 digits is multiplied by the weight at the same index and the products
            // are summed.
            sum += (s.charAt(i) - '0') * w[i];
        }
        // sum % 11 indexes the check-character string, e.g. a remainder of 0 picks 1 and a
        // remainder of 2 picks X.
        return s + "10X98765432".charAt(sum % 11);
    }

    private Dialog realNameFormAtLogin() {
        // setRealNameRequired makes the form appear as part of login.
        host = loginWith(server -> server.setRealNameRequired(ACCOUNT, true));
        GameHost.idleUntil("the real-name form", () -> shown("mk_real_name_auth_ly") != null);
        return shown("mk_real_name_auth_ly");
    }

    /** A fresh start, the account on the server with those settings, then the player logs in. */
    static GameHost loginWith(Consumer<MkServerStandIn> settings) {
        GameHost host = GameHost.launch().init();
        host.server.createUser(ACCOUNT, PASSWORD, null);
        // Settings are applied after the account exists and before login, so they shape the login
        // answer.
        settings.accept(host.server);
        host.game.SdkLogin(0);
        GameHost.idle();
        // Returns without waiting, so each caller chooses what to wait for next: login success or
        // the real-name form.
        view(GameHost.loginScreen(ACCOUNT, PASSWORD), "mk_login_now_ly").performClick();
        return host;
    }

    static GameHost loggedIn() {
        GameHost host = loginWith(server -> { });
        GameHost.waitFor("LoginResultSuccess");
        return host;
    }

    static MkUserCenterActivity openUserCentre(GameHost host) {
        host.game.SdkShowUserCenter();
        GameHost.idle();
        return GameHost.openNext(MkUserCenterActivity.class);
    }

    static Intent nextStarted() {
        // Removes and returns the next intent the app started, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view of a dialog by id name or tag. */
    static View in(Dialog dialog, String name) {
        View root = dialog.getWindow().getDecorView();
        int id = id(name);
        // An id of 0 is taken as no such id and goes straight to the tag lookup, so names that are
        // only tags work too.
        View v = id == 0 ? null : root.findViewById(id);
        return v != null ? v : root.findViewWithTag(name);
    }

    static void tap(Dialog dialog, String name) {
        in(dialog, name).performClick();
        // Idles so that work posted by the click has run before the next step.
        GameHost.idle();
    }

    /** The newest showing dialog that has that view. */
    static Dialog shown(String name) {
        return newest(d -> in(d, name) != null);
    }

    /** The newest showing tip dialog whose text contains that part. */
    static Dialog tipShowing(String part) {
        // Checks both that the tip text view exists and what it says, so a dialog without that
        // view is skipped rather than cast.
        return newest(d -> in(d, "tip_dialog_content_tv") != null
                && ((TextView) in(d, "tip_dialog_content_tv")).getText().toString().contains(part));
    }

    private static Dialog newest(Predicate<Dialog> test) {
        // Walks the shown list from its end, newest first, and skips dialogs already dismissed;
        // gives null when none matches.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && test.test(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
