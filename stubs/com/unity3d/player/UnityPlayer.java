package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (not the real library): the view that stands for the
 * game's screen, and UnitySendMessage, which logs each message and keeps them in order so the start
 * program and tests can read what reached the game.
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x28));
        TextView game = new TextView(context);
        game.setText("Game");
        game.setTextColor(Color.WHITE);
        game.setTextSize(24);
        addView(game, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Here the message is only logged and recorded in order, whereas Unity's real UnitySendMessage
     * hands it to the named method on the named GameObject in the running game.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
        System.out.println("[game] " + method + " " + arg);
        messages.add(new String[]{gameObject, method, arg});
    }

    /** Every message sent so far, in order, each as {gameObject, method, arg}. */
    public static List<String[]> sentMessages() {
        return messages;
    }
}
