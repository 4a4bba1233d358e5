/*
 * Robolectric tests of what happens after login: server tips and notices that hold back the login
 * result, the welcome banner, the draggable float button, the float ad, the web centre's
 * JavaScript bridge, and an expired session. Each test logs in through helpers statically imported
 * from UserCentreTest and GameHost, then checks dialogs, started intents, the float window's
 * layout params and the messages sent to Unity. The float button is a singleton, so it is torn
 * down after every test.
 */
package com.midavan.mk;

import static com.midavan.mk.GameHost.view;
import static com.midavan.mk.UserCentreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mk.sdk.MkSDK;
import com.mk.sdk.ui.activity.users.MKWebCenterActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkUserCenterActivity;
import com.mk.sdk.ui.views.GameSDKFloatView;
import com.unity3d.player.UnityPlayer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** After login: tips, the welcome banner, the float button and ad, the web centre, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    /**
     * The launched game and its fake server for the running test.
     */
    private GameHost host;

    @After
    public void stopFloatButton() {
        // GameSDKFloatView is a single shared instance; destroying its view after each test keeps
        // one test's button and window out of the next.
        GameSDKFloatView.getInstance().destroyFloatView();
    }

    @Test
    public void theServersTipIsShownBeforeGoingOn() {
        // The server attaches a tip to this account's login. LoginResultSuccess must stay unsent
        // until the tip is confirmed, and is then sent with the payload "10001".
        host = loginWith(server -> server.setTip(ACCOUNT, "今日已游戏2小时"));
        GameHost.idleUntil("the tip", () -> tipShowing("今日已游戏2小时") != null);
        assertNull(GameHost.message("LoginResultSuccess"));
        tap(tipShowing("今日已游戏2小时"), "tip_dialog_content_confirm_ly");
        assertEquals("10001", GameHost.waitFor("LoginResultSuccess"));
    }

    @Test
    public void theAntiAddictionNoticeIsShownBeforeGoingOnWhenTheServerSaysSo() {
        // Status 3 from the server has to bring up the anti-addiction notice, and the login result
        // waits until it is confirmed.
        host = loginWith(server -> server.setFcmStatus(ACCOUNT, 3));
        GameHost.idleUntil("the notice", () -> tipShowing("未成年人") != null);
        assertNull(GameHost.message("LoginResultSuccess"));
        tap(tipShowing("未成年人"), "tip_dialog_content_confirm_ly");
        assertEquals("10001", GameHost.waitFor("LoginResultSuccess"));
    }

    @Test
    public void aPlayerWhoMayNotPlayIsToldAndLoggedOut() {
        // Two dialogs come in order: the notice first, then the server's refusal text. After both
        // are confirmed there is no success message and no current user, and the login chooser
        // opens again.
        host = loginWith(server -> server.setMayPlay(ACCOUNT, false, "当前时段无法进入游戏"));
        GameHost.idleUntil("the notice", () -> tipShowing("未成年人") != null);
        tap(tipShowing("未成年人"), "tip_dialog_content_confirm_ly");
        tap(tipShowing("当前时段无法进入游戏"), "tip_dialog_content_confirm_ly");
        assertNull(GameHost.message("LoginResultSuccess"));
        assertNull(MkSDK.getInstance().getCurrentUser());
        GameHost.openNext(MkLoginSelectActivity.class);
    }

    @Test
    public void theWelcomeBannerGreetsThePlayerAndItsButtonSwitchesAccount() {
        host = loggedIn();
        // The banner shows the account name masked in the middle. Its change button closes the
        // banner, sends SessionInvalid with an empty payload and clears the uid.
        Dialog banner = shown("mk_auto_change");
        assertEquals("pla****01欢迎进入游戏", ((TextView) in(banner, "mk_auto_content")).getText().toString());
        tap(banner, "mk_auto_change");
        assertFalse(banner.isShowing());
        assertEquals("", GameHost.message("SessionInvalid"));
        assertEquals("", host.game.SdkUid());
    }

    @Test
    public void theFloatButtonDragsSnapsTucksAwayAndATapOpensTheWebCentre() throws Exception {
        host = loggedIn();
        View button = floatButton();
        int size = at(button).width;
        int width = host.game.getWindowManager().getDefaultDisplay().getWidth();
        // The button starts docked at the left edge, x 0.
        assertEquals(0, at(button).x);

        // A drag released near the right edge snaps the window there, with x = screen width -
        // button size and y centred on the finger. With a 480-pixel screen and a 60-pixel button,
        // x becomes 420 and y becomes 200 - 30 = 170.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, width - 60, 200);
        touch(button, MotionEvent.ACTION_UP, width - 60, 200);
        assertEquals(width - size, at(button).x);
        assertEquals(200 - size / 2, at(button).y);

        // A drag released near the left edge snaps the window back to x 0.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 60, 300);
        touch(button, MotionEvent.ACTION_UP, 60, 300);
        assertEquals(0, at(button).x);

        // Left idle, the button tucks two thirds of itself off screen: a 60-pixel button moves to
        // x -40.
        waitUntilTucked(button);
        assertEquals(-size * 2 / 3, at(button).x);

        // A tap with no move first brings the button back to x 0, then opens the web centre. The
        // token goes in the URL passed as the "orderString" extra.
        touch(button, MotionEvent.ACTION_DOWN, 20, 300);
        touch(button, MotionEvent.ACTION_UP, 20, 300);
        assertEquals(0, at(button).x);
        Intent web = nextStarted();
        assertEquals(MKWebCenterActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(host.server.url() + "/floatWin?token=" + MkSDK.getInstance().getCurrentUser().getToken(),
                web.getStringExtra("orderString"));
    }

    @Test
    public void theFloatButtonShownOnTheRightStaysOnTheScreen() {
        host = loggedIn();
        View button = floatButton();
        // Shown again with these arguments, the button sits on the right with its full width on
        // screen, x = screen width - button width.
        GameSDKFloatView.getInstance().showGameSDKFloatView(1, 0.7, true);
        assertEquals(host.game.getWindowManager().getDefaultDisplay().getWidth() - at(button).width, at(button).x);
    }

    @Test
    public void theFloatButtonTucksAwayAgainAfterASwitchOfAccount() throws Exception {
        host = loggedIn();
        host.game.SdkSwitchAccount();
        GameHost.idle();
        Thread.sleep(2000); // the player takes a moment to log in again
        // Clearing Unity's message log makes the second login's messages the only ones the
        // following waits can see.
        UnityPlayer.sentMessages().clear();
        host.logIn(ACCOUNT, PASSWORD);
        View button = floatButton();
        // The idle timer has to work again for the button brought back by the new login.
        waitUntilTucked(button);
        assertEquals(-at(button).width * 2 / 3, at(button).x);
    }

    @Test
    public void theFloatAdShowsWhenTheServerSendsOne() {
        host = loginWith(server -> server.setFloatAd(true));
        // The ad appears only after the server's reply, and its picture loads later still, so each
        // one is waited for.
        GameHost.idleUntil("the float ad", () -> shown("float_txt") != null);
        Dialog ad = shown("float_txt");
        assertEquals("活动", ((TextView) in(ad, "float_txt")).getText().toString());
        ImageView picture = (ImageView) in(ad, "float_img");
        GameHost.idleUntil("the ad's picture", () -> picture.getDrawable() != null);
        // 60 is the intrinsic width of the picture the fake server serves.
        assertEquals(60, picture.getDrawable().getIntrinsicWidth());
        // Tapping the picture opens the ad's page URL as intent data, with no token.
        tap(ad, "float_img");
        assertEquals(host.server.url() + "/floatWin", nextStarted().getDataString());
    }

    @Test
    public void theWebCentrePageBridgeClosesOpensContactsDialsJoinsAndLogsOut() throws Exception {
        host = loggedIn();
        MkSDK.getInstance().mkWebCenter(host.game);
        MKWebCenterActivity centre = GameHost.openNext(MKWebCenterActivity.class);
        WebView web = view(centre, "mk_p_wea_contentview");
        String token = MkSDK.getInstance().getCurrentUser().getToken();
        // The centre page loads with the session token in its query, and the page's methods are
        // reached through the JavaScript interface registered under the activity's name.
        assertEquals(host.server.url() + "/floatWin?token=" + token, shadowOf(web).getLastLoadedUrl());
        Object page = shadowOf(web).getJavascriptInterface("MKWebCenterActivity");

        // Each bridge call must start exactly one intent. nextStarted takes them in order, so
        // every assertion checks the intent of the call just made.
        GameHost.callBridge(page, "gameCenter");
        assertEquals(MkUserCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        GameHost.callBridge(page, "contactServer", "800800");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800", nextStarted().getDataString());
        GameHost.callBridge(page, "tellPhoneNum", "400-800-8000");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-8000", dial.getDataString());
        GameHost.callBridge(page, "joinQQGroup", "k3y");
        // The group key reaches the URI URL-encoded, so "k=k3y" appears as "k%3Dk3y".
        assertTrue(nextStarted().getDataString().endsWith("k%3Dk3y"));
        GameHost.callBridge(page, "closePage");
        assertTrue(centre.isFinishing());

        // logout needs a fresh centre, because closePage has already finished the first one.
        MkSDK.getInstance().mkWebCenter(host.game);
        centre = GameHost.openNext(MKWebCenterActivity.class);
        GameHost.callBridge(shadowOf((WebView) view(centre, "mk_p_wea_contentview")).getJavascriptInterface("MKWebCenterActivity"), "logout");
        assertTrue(centre.isFinishing());
        assertEquals("", GameHost.message("SessionInvalid"));
    }

    @Test
    public void theWebCentreWithoutAChatOrPhoneAppSaysSo() throws Exception {
        host = loggedIn();
        MkSDK.getInstance().mkWebCenter(host.game);
        MKWebCenterActivity centre = GameHost.openNext(MKWebCenterActivity.class);
        Object page = shadowOf((WebView) view(centre, "mk_p_wea_contentview")).getJavascriptInterface("MKWebCenterActivity");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no installed app handles. This is the case the centre must answer with a toast.
        shadowOf(centre.getApplication()).checkActivities(true);
        for (String call : new String[] {"contactServer", "tellPhoneNum"}) {
            // Resetting before each call makes the latest toast belong to that call alone.
            ShadowToast.reset();
            GameHost.callBridge(page, call, "800800");
            assertEquals("手机没有安装对应的APP，或者APP版本过低", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anEndedSessionGets3002ADialogAndIsLoggedOut() {
        host = loggedIn();
        // The server ends the session, so the next request the SDK makes, here a BI report, comes
        // back rejected.
        host.server.endSession(MkSDK.getInstance().getCurrentUser().getToken());
        host.game.SdkSendBIData("levelup", "{\"roleID\":\"r1\"}");
        GameHost.idleUntil("the expired-session dialog", () -> shown("mk_tip_txx1") != null);
        Dialog tip = shown("mk_tip_txx1");
        assertEquals("登录已过期，请重新登录", ((TextView) in(tip, "mk_tip_txx1")).getText().toString());
        // SessionInvalid is held until the player presses the dialog's button.
        assertNull(GameHost.message("SessionInvalid"));
        tap(tip, "mk_tip_tx3");
        assertEquals("", GameHost.message("SessionInvalid"));
        assertEquals("", host.game.SdkUid());
    }

    // ---------------------------------------------------------------- helpers

    private static View floatButton() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewWithTag("float_ib");
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no float button");
    }

    /** About 15 s without a touch: the button tucks into the edge, a third left showing. */
    private static void waitUntilTucked(View button) throws InterruptedException {
        // The loop polls every 100 ms for up to 30 s of real time, idling the main looper each
        // round so posted work can move the window. The test fails if x is still 0 at the
        // deadline.
        long end = System.currentTimeMillis() + 30000;
        while (at(button).x == 0) {
            assertTrue("the button never tucked away", System.currentTimeMillis() < end);
            Thread.sleep(100);
            GameHost.idle();
        }
    }

    /**
     * x and y are the window's position, held in the WindowManager params of the button's root
     * view.
     */
    private static WindowManager.LayoutParams at(View button) {
        return (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
    }

    /** A finger on the screen at (x, y); the button's own point is where the finger went down. */
    private static void touch(View button, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with no meta keys. The event is recycled
        // after dispatch, and the idle lets any work the touch posted run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
        GameHost.idle();
    }
}
