/*
 * Checks start-up: a reachable server gives one init request and an empty InitResult message,
 * while an unreachable one gives no InitResult until a later start succeeds.
 */
package com.midavan.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startUpInitialisesThroughTheServerAndOpensTheLoginScreen() {
        GameHost host = GameHost.launch();
        host.init();
        assertEquals("", GameHost.message("InitResult"));
        assertEquals(1, host.server.requests("init").size());

        host.game.SdkLogin(0);
        GameHost.idle();
        GameHost.openNext(MkLoginSelectActivity.class);
    }

    @Test
    public void noInitResultWhileTheServerIsUnreachableAndALaterStartTriesAgain() {
        GameHost host = GameHost.launch();
        host.server.setDown(true);
        // Start-up is done step by step here, ending when the loading dialog closes rather than on
        // an InitResult.
        host.game.SdkLoaderStart();
        GameHost.idle();
        GameHost.allowPermissions(host.game);
        GameHost.idleUntil("the failed init to close its loading dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(GameHost.message("InitResult"));

        // A second start with the server back succeeds.
        host.server.setDown(false);
        host.init();
        assertEquals("", GameHost.message("InitResult"));
    }
}
