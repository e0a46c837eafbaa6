// A plain stand-in for Unity's player, not Unity's code: Unity ships the real class with the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnitySendMessage";

	/** Logs each message under TAG as gameObject.method("message"), so that a run or a test can read it. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; Unity delivers the message to the object's method.
		Log.i(TAG, gameObject + "." + method + "(\"" + message + "\")");
	}
}
