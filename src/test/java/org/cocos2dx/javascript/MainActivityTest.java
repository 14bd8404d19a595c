/*
 * Tests the launcher MainActivity. Its text field takes a zip path and Start checks the storage
 * permission and the path. It then unpacks the zip on a thread into the cache folder's patch
 * directory, writes a boot main.js that points at the unpacked game, saves the path in the file dl
 * and opens AppActivity. Reset deletes the unpacked game. Results are read from files in the
 * cache, started intents and toasts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.puzzle.kk.global.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private String cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Ends in "/", so the paths below are built by plain concatenation, such as cache +
        // "patch/main.js".
        cache = app.getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * Types the path into the text field and taps Start.
     */
    private MainActivity start(String zipPath) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.editText)).setText(zipPath);
        activity.findViewById(R.id.btnStart).performClick();
        return activity;
    }

    /** Waits for the unpacking thread: until the game screen is started or a second toast shows. */
    private Intent waitForGame() throws InterruptedException {
        // Polls up to 400 times at 25 ms each, which is about 10 seconds, idling the main looper
        // each time so the unpacking thread's answer is handled.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The broken-zip case resets the toasts before it starts, so its failure toast is the
            // second one counted.
            if (started != null || ShadowToast.shownToastCount() > 1) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private String gameZip() throws IOException {
        File zip = folder.newFile("game.zip");
        // A single entry, game/main.js, which lands at cache + "patch/game/main.js" after
        // unpacking.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("game/main.js"));
            out.write("cc.game.run();".getBytes(StandardCharsets.UTF_8));
        }
        return zip.getAbsolutePath();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void openingPutsTheSavedPathBack() {
        // dl holds the last path, and a new launcher puts it back in the text field.
        Util.writeTextFile(cache + "dl", "/sdcard/last.zip");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("/sdcard/last.zip", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void startUnpacksTheGameWritesMainJsAndOpensTheGameScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String zip = gameZip();
        start(zip);
        Intent started = waitForGame();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        // The zip's folders are kept under patch.
        assertEquals("cc.game.run();", read(cache + "patch/game/main.js"));
        String boot = read(cache + "patch/main.js");
        // The boot main.js holds the quoted absolute game folder, and no ROOT_PATH text is left in
        // it.
        assertTrue(boot, boot.contains("\"" + cache + "patch/game/\""));
        assertFalse(boot, boot.contains("ROOT_PATH"));
        // A successful start saves its zip path to dl.
        assertEquals(zip, read(cache + "dl"));
    }

    @Test
    public void startWithAnUnpackedGameOpensTheGameScreenAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An existing patch/main.js makes Start open the game at once, even with an empty path and
        // with no toast.
        Util.writeTextFile(cache + "patch/main.js", "boot");
        start("");
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void startMistakesShowTheirToastAndStartNothing() throws Exception {
        // Without the permission, Start only requests READ_EXTERNAL_STORAGE: no toast is shown and
        // nothing is unpacked.
        MainActivity activity = start(gameZip());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request is recorded as a started activity; clearing it keeps it from
        // being taken for the game screen.
        shadowOf(app).clearNextStartedActivities();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(new File(cache + "patch").exists());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A path without the .zip ending is refused at once with its toast.
        start(folder.getRoot() + "/game.txt");
        assertEquals("\u8bf7\u6b63\u786e\u586b\u5199zip\u538b\u7f29\u5305\u7684http\u5730\u5740", ShadowToast.getTextOfLatestToast());
        // For a missing zip the toast appears only after the main looper runs.
        start(folder.getRoot() + "/missing.zip");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u4e0b\u8f7d\u6587\u4ef6\u4e0d\u5b58\u5728\uff01", ShadowToast.getTextOfLatestToast());

        File broken = folder.newFile("broken.zip");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        ShadowToast.reset();
        // A file that is not a zip gives no game screen, shows the unpacking failure toast and
        // writes no boot main.js.
        start(broken.getAbsolutePath());
        assertNull(waitForGame());
        assertEquals("\u89e3\u538b\u5931\u8d25", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cache + "patch/main.js").exists());
    }

    @Test
    public void resetDeletesTheUnpackedGame() {
        Util.writeTextFile(cache + "patch/game/main.js", "cc.game.run();");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Reset removes the whole patch folder, including nested files.
        activity.findViewById(R.id.btnReset).performClick();
        assertFalse(new File(cache + "patch").exists());
    }
}
