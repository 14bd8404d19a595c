/*
 * Launcher screen that gets a game package ready from a zip file before starting AppActivity. On
 * creation it fills the text field with the zip path saved in the cache file "dl" by the last
 * successful unpack. Pressing start requests external storage read permission on Android 6 and
 * later, then starts the game at once if patch/main.js already exists, or else unpacks the typed
 * path. loadGame unzips into patch/ on a worker thread, writes patch/main.js from the main_pkg.js
 * asset with ROOT_PATH pointing at the unpacked folder, saves the path and launches the game;
 * reset deletes patch/.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.puzzle.kk.global.R;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Cache directory path with a trailing slash; every file path here is built from it. It is
     * static and shared with the listeners, the handler and the worker thread.
     */
    private static String rootPath;
    private static EditText inputPath;
    /**
     * Zip path being processed; loadGame reads it and writes it to "dl".
     */
    private static String strDlPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootPath = getCacheDir().getAbsolutePath()+"/";
        Button startBtn = findViewById(R.id.btnStart);
        startBtn.setOnClickListener(onBtnStart);
        Button resetBtn = findViewById(R.id.btnReset);
        resetBtn.setOnClickListener(onBtnReset);
        inputPath = findViewById(R.id.editText);

        // 读取上次的下载地址
        String dlfile = rootPath + "dl";
        if (Util.isExist(dlfile, false))
        {
            strDlPath = Util.readTextFile(dlfile);
            inputPath.setText(strDlPath);
        }
    }

    private View.OnClickListener onBtnStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "\u6309\u94ae\u70b9\u51fbstart");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the permission is missing, the click only makes the request and returns; it
                // does not go on to unpack.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    return ;
                }
            }
            if (Util.isExist(rootPath + "patch/main.js", false))
            {
                startGame();
                return ;
            }
            else
            {
                String zipFilePath = inputPath.getText().toString();
                // Accepts text of at least 8 characters whose last three are "zip", so
                // "/sdcard/a.zip" passes and "a.zip" fails.
                if (zipFilePath.length() >= 8 && "zip".equals(zipFilePath.substring(zipFilePath.length()-3, zipFilePath.length())))
                {
                    toast("\u6b63\u5728\u89e3\u538b...");
                    // The typed text is used as a local file path; loadGame checks that the file
                    // exists.
                    strDlPath = zipFilePath;
                    loadGame();
                }
                else
                    toast("\u8bf7\u6b63\u786e\u586b\u5199zip\u538b\u7f29\u5305\u7684http\u5730\u5740");
            }
        }
    };
    /**
     * Variant that downloads the zip from the typed address into the cache directory with message
     * code 100, then leaves unpacking to mHandler.
     */
    private View.OnClickListener onBtnStart1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "\u6309\u94ae\u70b9\u51fbstart");
            if (Util.isExist(rootPath + "patch/main.js", false))
            {
                startGame();
                return ;
            }
            else
            {
                String zipFilePath = inputPath.getText().toString();
                if (zipFilePath.length() >= 8 && "zip".equals(zipFilePath.substring(zipFilePath.length()-3, zipFilePath.length())))
                {
                    toast("\u6b63\u5728\u4e0b\u8f7d...");
                    strDlPath = zipFilePath;
                    Util.downloadZipFile(zipFilePath, rootPath, mHandler, 100);
                }
                else
                    toast("\u8bf7\u6b63\u786e\u586b\u5199zip\u538b\u7f29\u5305\u7684http\u5730\u5740");
            }
        }
    };
    private View.OnClickListener onBtnReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "\u6309\u94ae\u70b9\u51fbreset");
            Util.deleteDirectory(rootPath + "/patch/");
        }
    };
    /**
     * arg1 of 0 means failure for any message code; code 100 with a nonzero arg1 starts unpacking.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, msg.what + "-" + msg.arg1);
            if (msg.arg1 == 0)
            {
                toast("\u4e0b\u8f7d\u5931\u8d25\uff01");
                return false;
            }
            if (msg.what == 100)
            {
                toast("\u4e0b\u8f7d\u6210\u529f\uff0c\u6b63\u5728\u89e3\u538b");
                loadGame();
            }
            return true;
        }
    });

    /**
     * Derives the game folder from the zip name: "/sdcard/game_v2.zip" gives fileName
     * "game_v2.zip", subName "game_v2" and gameDir rootPath+"patch/game_v2/", which is what
     * replaces ROOT_PATH.
     */
    private void loadGame()
    {
        int startPos = strDlPath.lastIndexOf('/') + 1;
        String fileName = strDlPath.substring(startPos, strDlPath.length());
        String subName = fileName.substring(0, fileName.lastIndexOf("."));
        final String zipPath = strDlPath;
        final String patchDir = rootPath + "patch/";
        final String gameDir = patchDir + subName + "/";

        if (!Util.isExist(zipPath, false))
        {
            toast("\u4e0b\u8f7d\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
            return ;
        }
        // Unzipping and file writes run off the UI thread; toast posts back to the UI thread, so
        // it can be called from here.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                if (!Util.unZipFile(zipPath, patchDir, false))
                {
                    toast("\u89e3\u538b\u5931\u8d25");
                    return ;
                }
                String gameConfigStr = Util.readTextFileFromAssets("main_pkg.js", MainActivity.this);
                // Every ROOT_PATH occurrence in the asset text is replaced.
                Util.writeTextFile(rootPath + "patch/main.js", gameConfigStr.replace("ROOT_PATH", gameDir));

                // 写入新dl
                Util.writeTextFile(rootPath + "dl", strDlPath);
                startGame();
            }
        }).start();
    }

    /**
     * Finishes this screen before starting AppActivity, so Back does not return to it.
     */
    private void startGame() {
        finish();
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AppActivity.class);
        startActivity(intent);
    }

    /**
     * Wraps Toast in runOnUiThread so that the worker thread and the handler can call it.
     */
    private void toast(final String tx)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), tx, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
