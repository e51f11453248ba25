// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), not the real engine:
// an empty FrameLayout where the game would draw. Messages meant for the game's scripts are printed
// to System.out and kept in `messages`, so a user and a test can read them.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The activity hosting the player; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every UnitySendMessage as "obj.method msg", oldest first; a test may read and clear it. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Where the engine would call method on the scene object obj with msg. */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + " " + msg;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
