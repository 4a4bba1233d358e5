/*
 * Runs the start-up once for a person to watch rather than to assert anything: start-up, the login
 * call, and then the login screen drawn to a file.
 */
package com.midavan.mk;

import android.app.Activity;

import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start program (not a test; run it with the README's start command): starts the MK server
 * stand-in, launches MainActivity on Robolectric and does the game's start-up as the Unity game
 * would: SdkLoaderStart(), the storage permission allowed, then SdkLogin(0). It prints each message
 * that reaches the game and writes a PNG of the screen that then shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Launched without init so that the server URL is printed before start-up talks to it.
        GameHost host = GameHost.launch();
        System.out.println("MK server stand-in at " + host.server.url());
        host.init();
        host.game.SdkLogin(0);
        GameHost.idle();
        Activity login = GameHost.openNext(MkLoginSelectActivity.class);
        // Idled again after opening so that the screen has laid itself out before it is drawn.
        GameHost.idle();
        // The path is relative to the working directory.
        File png = GameHost.png(login.getWindow().getDecorView(), "target/start/login-screen.png");
        System.out.println("Messages that reached the game: " + GameHost.messages());
        System.out.println("The screen now shown (the login screen) is drawn in " + png.getAbsolutePath());
    }
}
