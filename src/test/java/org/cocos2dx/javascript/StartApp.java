package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.puzzle.kk.global.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays the phone (see README.md). Opens the launcher, types the game zip's
 * path (-Dzip=...), taps Start, allows the storage permission when asked and taps Start again, waits
 * for the unpacking and opens the game screen, printing the app's log lines and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ((EditText) launcher.findViewById(R.id.editText)).setText(System.getProperty("zip", ""));
        launcher.findViewById(R.id.btnStart).performClick();
        if (shadowOf(launcher).getLastRequestedPermission() != null) {
            System.out.println("phone: storage permission asked for and allowed");
            shadowOf(app).clearNextStartedActivities();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            launcher.findViewById(R.id.btnStart).performClick();
        }
        Intent game = null;
        int toasts = 0;
        for (int i = 0; i < 400 && game == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            game = shadowOf(app).getNextStartedActivity();
        }
        if (game == null) {
            System.out.println("phone: the game screen was not opened");
            return;
        }
        System.out.println("phone: opening " + game.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, game).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
