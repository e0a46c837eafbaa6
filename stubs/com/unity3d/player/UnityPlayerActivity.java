// A plain stand-in for Unity's player activity, not Unity's code: here it is a bare Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
