/*
 * Checks the online heartbeat timing: after login the first onlineHeart request comes at once and
 * the next 180 seconds of looper time later, and none come after logout. Looper time is moved with
 * idleFor, while real sleeps let requests sent from other threads reach the server before it is
 * counted.
 */
package com.midavan.mk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        host.logIn("player01", "secret01");
        GameHost.idleUntil("the first heartbeat", () -> host.server.requests("onlineHeart").size() == 1);

        // 179 seconds of looper time is one short of the interval; the 300 ms real sleep lets any
        // request already sent arrive before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        Thread.sleep(300);
        GameHost.idle();
        assertEquals(1, host.server.requests("onlineHeart").size());
        // The 180th second is due now, and the second request is awaited in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameHost.idleUntil("the second heartbeat", () -> host.server.requests("onlineHeart").size() == 2);

        host.game.SdkLoginOut();
        GameHost.waitFor("SessionInvalid");
        // 600 seconds would cover three more intervals, so the count staying at 2 shows logout
        // stopped the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        Thread.sleep(300);
        GameHost.idle();
        assertEquals(2, host.server.requests("onlineHeart").size());
    }
}
