// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it holds the activity that Unity
// would set and logs each message that Unity would hand to a GameObject, as "<gameObject>.<method>(<message>)".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
