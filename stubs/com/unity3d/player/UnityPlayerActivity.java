// Stand-in for the Unity engine's player activity: the game's own activity extends it. It is a
// plain Activity; the engine itself is not rebuilt.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
