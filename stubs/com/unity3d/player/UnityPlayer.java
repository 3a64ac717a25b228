// Stand-in for the Unity engine's player class: only the static field the bridge classes read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
