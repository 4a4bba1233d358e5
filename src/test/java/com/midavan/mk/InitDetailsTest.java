package com.midavan.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mk.sdk.ui.activity.users.MkContactServerActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InitDetailsTest {

    @Test
    public void forcedUpdateDialogOpensTheDownloadOrQuitsTheGame() {
        GameHost host = GameHost.launch();
        host.server.setForceUpdate(true);
        host.game.SdkLoaderStart();
        GameHost.idle();
        GameHost.allowPermissions(host.game);
        GameHost.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("更新"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(GameHost.message("InitResult"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 更新
        GameHost.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(host.server.url() + "/download", intent.getDataString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 退出
        GameHost.idle();
        assertTrue(host.game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void greyModeDrawsTheGameAndLaterScreensAndDialogsGrey() {
        GameHost host = GameHost.launch();
        host.server.setGreyOut(true);
        host.init();
        assertGrey(host.game.getWindow().getDecorView());
        host.game.SdkLogin(0);
        GameHost.idle();
        assertGrey(GameHost.openNext(MkLoginSelectActivity.class).getWindow().getDecorView());
        host.game.SdkQuit();
        GameHost.idle();
        assertGrey(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void oneKeySetUpMakesOneKeyLoginReady() {
        GameHost host = GameHost.launch();
        host.server.setOneKey(true);
        host.init();
        assertTrue(OneKeyLoginHelper.getInstance().getInitState());
    }

    @Test
    public void installIsReportedEveryThreeSecondsUntilItSucceedsAndNeverAgain() {
        GameHost host = GameHost.launch();
        host.server.setInstallFailures(2);
        host.init();
        GameHost.idleUntil("install report 1", () -> host.server.requests("install").size() == 1);
        for (int n = 2; n <= 3; n++) {
            int count = n;
            GameHost.idleUntil("install report " + n, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                return host.server.requests("install").size() == count;
            });
        }
        GameHost.idleUntil("the success to be kept",
                () -> !(boolean) MKSharedPreferencesUtils.getParam(host.game, "isFirstRun", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(3, host.server.requests("install").size());

        GameHost later = GameHost.launch().init();
        assertEquals(0, later.server.requests("install").size());
    }

    @Test
    public void contactScreenShowsTheDetailsFromInit() {
        GameHost host = GameHost.launch();
        host.init();
        host.game.SdkLogin(0);
        GameHost.idle();
        Activity login = GameHost.openNext(MkLoginSelectActivity.class);
        view(login, "mk_login_account_tab_ly").performClick();
        view(login, "mk_login_lost_tv").performClick(); // no account typed: the contact screen
        Activity contact = GameHost.openNext(MkContactServerActivity.class);
        assertTrue(text(contact, "mk_lost_qq_tv").endsWith("800800"));
        assertTrue(text(contact, "mk_lost_qq_tv1").endsWith("123456789"));
        assertTrue(text(contact, "mk_lost_qq_tv3").endsWith("400-800-8000"));
    }

    private static void assertGrey(View decor) {
        assertEquals(View.LAYER_TYPE_HARDWARE, decor.getLayerType());
        Paint paint = ReflectionHelpers.getField(decor, "mLayerPaint");
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        ColorMatrix used = new ColorMatrix();
        ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(used);
        assertTrue(java.util.Arrays.equals(grey.getArray(), used.getArray()));
    }

    private static View view(Activity activity, String name) {
        View v = GameHost.view(activity, name);
        assertFalse(name, v == null);
        return v;
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }
}
