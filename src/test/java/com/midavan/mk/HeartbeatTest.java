package com.midavan.mk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Test
    public void onlineHeartIsReportedEvery180SecondsWhileLoggedInAndNotAfterLogout() throws Exception {
        GameHost host = GameHost.launch();
        host.server.createUser("player01", "secret01", null);
        host.init();
        logIn(host, "player01", "secret01");
        GameHost.idleUntil("the first heartbeat", () -> host.server.requests("onlineHeart").size() == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        Thread.sleep(300);
        GameHost.idle();
        assertEquals(1, host.server.requests("onlineHeart").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameHost.idleUntil("the second heartbeat", () -> host.server.requests("onlineHeart").size() == 2);

        host.game.SdkLoginOut();
        GameHost.waitFor("SessionInvalid");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        Thread.sleep(300);
        GameHost.idle();
        assertEquals(2, host.server.requests("onlineHeart").size());
    }

    /** The player logs in on the account tab: account, password, the agreement box, the login button. */
    private static void logIn(GameHost host, String account, String password) {
        host.game.SdkLogin(0);
        GameHost.idle();
        Activity login = GameHost.openNext(MkLoginSelectActivity.class);
        view(login, "mk_login_account_tab_ly").performClick();
        ((EditText) view(login, "mk_login_account_et")).setText(account);
        ((EditText) view(login, "mk_pwd_edit")).setText(password);
        view(login, "mk_login_state_im").performClick();
        view(login, "mk_login_now_ly").performClick();
        GameHost.waitFor("LoginResultSuccess");
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
