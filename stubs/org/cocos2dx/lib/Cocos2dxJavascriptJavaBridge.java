// Stand-in for the cocos2d-x engine's script bridge (the engine is not rebuilt): where the engine
// would run the script, the script is written to the log, so a run shows what the game receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
