/*
 * Covers registration from the login screen: the register page suggests an account and password,
 * and registering saves an account card image to the gallery and shows it in a dialog. The login
 * reaches the game only when the card's start button is pressed. openRegister reaches the page
 * through SdkLogin, and waitForCard finds the card through UserCentreTest's dialog lookup. Results
 * are checked against the server's recorded requests and PasswordTest.userId.
 */
package com.midavan.mk;

import static com.midavan.mk.GameHost.accountPage;
import static com.midavan.mk.GameHost.id;
import static com.midavan.mk.GameHost.text;
import static com.midavan.mk.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The register page, the account card saved to the gallery, 进入游戏 → logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersTheSuggestedAccountSavesTheCardAndEntersTheGame() {
        GameHost host = GameHost.launch().init();
        MkRegisterActivity reg = openRegister(host);
        TextView acc = view(reg, "mk_login_account_et");
        // The suggested account arrives after the page opens, so it must be waited for before it
        // is read.
        GameHost.idleUntil("the suggested account", () -> acc.length() > 0);
        String account = acc.getText().toString();
        String pwd = ((TextView) view(reg, "mk_login_pwd_et")).getText().toString();
        // Ticking the agreement box first lets registration go ahead without the agreement dialog
        // that the next test meets.
        view(reg, "mk_login_state_chk").performClick();
        view(reg, "mk_register_start_ly").performClick();

        Dialog card = waitForCard();
        assertEquals("图片保存成功！", text(card, "mk_p_title_tv"));
        assertEquals("账号：" + account, text(card, "mk_user_hot_name_tv"));
        assertEquals("密码：" + pwd, text(card, "mk_user_hot_pwd_tv"));
        // The newest insert into the content resolver is the saved card image.
        ShadowContentResolver.InsertStatement saved = last(shadowOf(host.game.getContentResolver()).getInsertStatements());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        // The file name is mk_account_ followed by digits, e.g. mk_account_42.png.
        assertTrue(saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("mk_account_\\d+\\.png"));
        // Login is not reported while the card is up.
        assertNull(GameHost.message("LoginResultSuccess"));

        card.findViewById(id("mk_user_hot_start_ly")).performClick();
        assertEquals(host.server.requests("register").get(0).get("account"), account);
        // The login message carries the user id the server gives for the new account and its
        // password.
        assertEquals(PasswordTest.userId(account, pwd), GameHost.waitFor("LoginResultSuccess"));
        assertFalse(card.isShowing());
    }

    @Test
    public void registersATypedAccountOnceTheAgreementIsAccepted() {
        GameHost host = GameHost.launch().init();
        MkRegisterActivity reg = openRegister(host);
        TextView acc = view(reg, "mk_login_account_et");
        GameHost.idleUntil("the suggested account", () -> acc.length() > 0);
        acc.setText("player2024");
        ((TextView) view(reg, "mk_login_pwd_et")).setText("secret99");
        view(reg, "mk_register_start_ly").performClick();

        // With the agreement box unticked, clicking start shows an agreement dialog instead of
        // registering.
        Dialog agreement = ShadowDialog.getLatestDialog();
        View decor = agreement.getWindow().getDecorView();
        assertEquals("同意并注册", ((TextView) decor.findViewWithTag("mk_tip_ttx3")).getText().toString());
        // Its accept view, found by tag, ticks the box and carries on with registration, so the
        // card follows.
        decor.findViewWithTag("mk_tip_tx3").performClick();
        assertTrue(((CheckBox) view(reg, "mk_login_state_chk")).isChecked());
        waitForCard().findViewById(id("mk_user_hot_start_ly")).performClick();
        assertEquals(PasswordTest.userId("player2024", "secret99"), GameHost.waitFor("LoginResultSuccess"));
    }

    @Test
    public void emptyFieldsAreRefusedAndATakenAccountGetsTheServersReason() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("taken001", "secret1", null);
        MkRegisterActivity reg = openRegister(host);
        TextView acc = view(reg, "mk_login_account_et");
        TextView pwd = view(reg, "mk_login_pwd_et");
        GameHost.idleUntil("the suggested account", () -> acc.length() > 0);
        view(reg, "mk_login_state_chk").performClick();

        // A single space counts as empty, so the account is trimmed before the check.
        acc.setText(" ");
        view(reg, "mk_register_start_ly").performClick();
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        acc.setText("taken001");
        pwd.setText("");
        view(reg, "mk_register_start_ly").performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Both refusals are made by the page, and no register request was sent.
        assertEquals(0, host.server.requests("register").size());

        pwd.setText("secret2");
        view(reg, "mk_register_start_ly").performClick();
        // The server's refusal reason reaches the game as the LoginResultFail message, and the
        // page stays open.
        assertEquals("账号已被注册", GameHost.waitFor("LoginResultFail"));
        assertNull(GameHost.message("LoginResultSuccess"));
        assertFalse(reg.isFinishing());
    }

    /** The game's SdkLogin → the login screen → its register link. */
    private static MkRegisterActivity openRegister(GameHost host) {
        host.game.SdkLogin(0);
        GameHost.idle();
        MkLoginSelectActivity login = GameHost.openNext(MkLoginSelectActivity.class);
        accountPage(login).findViewById(id("mk_login_register_ly")).performClick();
        return GameHost.openNext(MkRegisterActivity.class);
    }

    static Dialog waitForCard() {
        // Polls until a showing dialog holds the card's start view; it is package-private so that
        // other tests can reuse it.
        GameHost.idleUntil("the account card", () -> UserCentreTest.shown("mk_user_hot_start_ly") != null);
        return UserCentreTest.shown("mk_user_hot_start_ly");
    }

    private static <T> T last(java.util.List<T> list) {
        // An empty list still fails, at get(-1).
        assertNotNull(list);
        return list.get(list.size() - 1);
    }
}
