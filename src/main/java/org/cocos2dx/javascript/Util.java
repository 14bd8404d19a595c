/*
 * File helpers: check paths, read and write UTF-8 text from files or assets, delete folder trees,
 * unpack zips and download files. The reading, unzipping and download methods catch IOException,
 * log it under TAG and return null, false or a 0 result; writeTextFile only logs. They share copy,
 * which moves bytes in 8 KB chunks. readText closes its stream, but writeFile leaves it open so
 * that unZipFile can go on reading the next entry. downloadZipFile alone works on another thread
 * and answers with a Handler message.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {
    private static final String TAG = "Util";

    /**
     * This is false when the path is missing or is the other kind, for example a directory checked
     * with isDirectory false.
     */
    public static boolean isExist(String path, boolean isDirectory) {
        File file = new File(path);
        return isDirectory ? file.isDirectory() : file.isFile();
    }

    public static String readTextFile(String path) {
        try {
            // readText closes this stream, also when the copy fails.
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "read " + path, e);
            return null;
        }
    }

    public static void writeTextFile(String path, String text) {
        try {
            writeFile(path, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            Log.e(TAG, "write " + path, e);
        }
    }

    public static void deleteDirectory(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // This is null for a plain file or a missing path, which ends the recursion; children are
        // deleted first because File.delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Unpacks every entry of the zip under destDir; false for a missing or broken zip. */
    public static boolean unZipFile(String zipPath, String destDir, boolean deleteZip) {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // entries counts the headers read; a zip that yields none returns false and is never
            // deleted.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // The zip stream is placed at this entry's data and its reads stop at the
                    // entry's end, so writeFile copies just this entry and must not close the
                    // stream.
                    writeFile(out.getPath(), zip);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + zipPath, e);
            return false;
        }
        if (entries > 0 && deleteZip) {
            new File(zipPath).delete();
        }
        return entries > 0;
    }

    public static String readTextFileFromAssets(String name, Context context) {
        try {
            return readText(context.getAssets().open(name));
        } catch (IOException e) {
            Log.e(TAG, "asset " + name, e);
            return null;
        }
    }

    /** Fetches url into dir on a worker thread, then sends what to handler, arg1 1 on success and 0 on failure. */
    public static void downloadZipFile(final String url, final String dir, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ok = 0;
                try (InputStream in = new URL(url).openStream()) {
                    // The file name is the text after the last '/', appended straight to dir, so
                    // dir needs a trailing separator: a URL ending in /pkg/game.zip with dir
                    // "/cache/" writes /cache/game.zip.
                    writeFile(dir + url.substring(url.lastIndexOf('/') + 1), in);
                    ok = 1;
                } catch (IOException e) {
                    Log.e(TAG, "download " + url, e);
                }
                // Sent from the worker thread; the handler's looper decides where it is handled,
                // and arg1 is 1 only after the whole body was written.
                handler.sendMessage(Message.obtain(handler, what, ok, 0));
            }
        }).start();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Decoding once at the end keeps multi-byte characters whole even when a buffer boundary
        // splits them.
        return out.toString("UTF-8");
    }

    /** Writes the stream to path, creating missing parent folders; the stream is left open. */
    private static void writeFile(String path, InputStream in) throws IOException {
        File file = new File(path);
        // Entries such as game/main.js need their folder made before the file can be opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read reports no bytes, writing only the n bytes actually read from each 8
        // KB buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
