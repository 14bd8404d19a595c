// Stand-in for the cocos2d-x engine's helper (the engine is not rebuilt).
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** The stand-in has no GL thread: the runnable runs on the caller's thread. */
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
