/*
 * Covers three effects of the server's init answer. A forced update shows a dialog that holds back
 * InitResult and either opens the download URL or quits. Grey mode draws the game's window and
 * later screens and dialogs through a grey layer paint. Install reporting retries every three
 * seconds until the server accepts it, and a saved isFirstRun flag stops it on later launches.
 */
package com.midavan.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.utils.MKSharedPreferencesUtils;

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
        // The dialog is found by its message containing "更新", since other alert dialogs may exist;
        // while it shows, no InitResult has been sent.
        GameHost.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("更新"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(GameHost.message("InitResult"));

        // Clears earlier starts so the next started activity must come from the positive button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 更新
        GameHost.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download address is the server's URL followed by "/download".
        assertEquals(host.server.url() + "/download", intent.getDataString());

        // The same dialog is clicked again after the positive button, so that button must leave it
        // usable.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 退出
        GameHost.idle();
        assertTrue(host.game.isFinishing());
        // ShadowProcess records the kill of the current process instead of ending the test run.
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
        // SdkQuit shows an alert dialog, which must be grey as well.
        host.game.SdkQuit();
        GameHost.idle();
        assertGrey(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void installIsReportedEveryThreeSecondsUntilItSucceedsAndNeverAgain() {
        GameHost host = GameHost.launch();
        // The server fails the first two install reports, so the third one succeeds.
        host.server.setInstallFailures(2);
        host.init();
        GameHost.idleUntil("install report 1", () -> host.server.requests("install").size() == 1);
        for (int n = 2; n <= 3; n++) {
            // An effectively final copy of n, which the lambda needs.
            int count = n;
            GameHost.idleUntil("install report " + n, () -> {
                // Each poll moves the looper clock three seconds, so the retry scheduled after a
                // failure fires while the real-time wait runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                return host.server.requests("install").size() == count;
            });
        }
        // The success is saved as isFirstRun false; the default true is used when it is not stored
        // yet.
        GameHost.idleUntil("the success to be kept",
                () -> !(boolean) MKSharedPreferencesUtils.getParam(host.game, "isFirstRun", true));
        // Another 30 seconds of looper time brings no more reports, so the retries stopped at the
        // success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(3, host.server.requests("install").size());

        // launch resets the server's request records but keeps prefs, so the saved isFirstRun
        // false suppresses the install report.
        GameHost later = GameHost.launch().init();
        assertEquals(0, later.server.requests("install").size());
    }

    /**
     * Grey means a hardware layer whose paint has a color filter equal to a zero-saturation
     * matrix, compared entry by entry; the paint is read from View's private mLayerPaint field.
     */
    private static void assertGrey(View decor) {
        assertEquals(View.LAYER_TYPE_HARDWARE, decor.getLayerType());
        Paint paint = ReflectionHelpers.getField(decor, "mLayerPaint");
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        ColorMatrix used = new ColorMatrix();
        ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(used);
        assertTrue(java.util.Arrays.equals(grey.getArray(), used.getArray()));
    }
}
