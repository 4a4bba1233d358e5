package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity (not the real library): an Activity that
 * shows a plain view (UnityPlayer) as the game's screen.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows a label, whereas Unity's real activity starts the game engine here.
        setContentView(new UnityPlayer(this));
    }
}
