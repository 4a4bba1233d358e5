/*
 * Robolectric tests of MainActivity's device and system calls: memory figures, CPU, OpenGL and
 * volume information, clipboard, vibration, opening URLs and the storage permission flow. Where
 * Robolectric has no data of its own, the test sets it through shadows, or through the
 * DeviceMemory shadow installed with @Config, before calling the game method.
 */
package com.midavan.mk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's device and system calls into MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameDeviceFactsTest {

    /**
     * The two permissions in the order the game requests them; assertArrayEquals checks that order
     * too.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /** Robolectric's ActivityManager knows no process memory: this device reports 150 MB of PSS. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // The PSS parts add up to 100000 + 50000 + 3600 = 153600 KB, which GetMemInfo and
            // GetPss must report. One entry is returned whatever pids are asked for.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 100000;
            info.nativePss = 50000;
            info.otherPss = 3600;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = DeviceMemory.class)
    public void memoryFacts() {
        MainActivity game = GameHost.launch().game;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 800_000_000L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals(",PSS:153600", game.GetMemInfo());
        // GetRemianMemory returns the available memory as an int. 800000000 fits, but 3 << 30 =
        // 3221225472 is larger than Integer.MAX_VALUE and must come back clamped to it.
        assertEquals(800_000_000, game.GetRemianMemory());
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(Integer.MAX_VALUE, game.GetRemianMemory());
        // The PSS value is sampled in the background, so the test waits for it.
        GameHost.idleUntil("the PSS sampler", () -> game.GetPss() == 153600);
    }

    @Test
    public void systemFacts() throws Exception {
        MainActivity game = GameHost.launch().game;
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion 0x30002 must come back from GetOpenGLinfo as its hex digits, "30002".
        gl.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);

        assertTrue(game.GetDownloadPath().endsWith("/Download"));
        // The CPU text must hold its three labelled parts in this order, across several lines.
        assertTrue(game.GetCpuInfo(), game.GetCpuInfo().matches("(?s)CPU型号:.*CPU频率:.*cpu芯片:.*"));
        assertEquals("mkres", game.GetChannelResName());
        assertEquals("30002", game.GetOpenGLinfo());
        assertEquals(5, game.getStreamSystem(AudioManager.STREAM_SYSTEM));
        assertEquals(1001, game.getSubGameID());
    }

    @Test
    public void copyLabelTextFromTheGamesThreadFillsTheClipboard() throws Exception {
        MainActivity game = GameHost.launch().game;
        // The call runs on a plain thread, as it would from the Unity player's thread. The
        // clipboard is checked right after join, with no idle, so the clip must already be set by
        // then.
        Thread unity = new Thread(() -> game.CopyLabelText("INVITE-8842"));
        unity.start();
        unity.join();

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-8842", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vibrateRunsForTheGivenTimeAndIgnoresANonPositiveOne() {
        MainActivity game = GameHost.launch().game;
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // A non-positive time starts no vibration.
        game.Vibrate(0);
        assertFalse(shadowOf(vibrator).isVibrating());

        game.Vibrate(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void openUrlAsksAndroidToViewIt() {
        MainActivity game = GameHost.launch().game;
        game.SdkOpenUrl("https://example.com/news?id=7");

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news?id=7"), intent.getData());
    }

    @Test
    public void requestExternalStorageExplainsThenAsksAndNotAgainOnceAllowed() {
        MainActivity game = GameHost.launch().game;
        // The first call only shows a dialog that cannot be cancelled; nothing is requested until
        // its positive button is pressed.
        game.requestExternalStorage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("需要开启存储器权限", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(game).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The request uses code 1 for the storage pair.
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        GameHost.allowPermissions(game);
        // Once storage is granted, the call shows no new dialog, so the latest dialog is still the
        // old one.
        game.requestExternalStorage();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkPermissionsAsksOnlyWhileStorageIsMissing() {
        MainActivity game = GameHost.launch().game;
        game.checkPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The request must include both storage permissions, and it may also include others.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));

        GameHost.allowPermissions(game);
        game.checkPermissions();
        // Once storage is granted, no new request is made, so the last request is the same object.
        assertSame(request, shadowOf(game).getLastRequestedPermission());
    }
}
