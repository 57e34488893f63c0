package ph.talrolor.lovevideomaker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's working folders: tempDir holds the rendered frames and video.txt, frameDir the
 * chosen frame overlay, outputDir the encoded video until it is copied into MediaStore.
 */
public class StorageUtils {
    /**
     * Set only by the constructor, so these stay null until a StorageUtils has been made.
     */
    public static File tempDir;
    public static File frameDir;
    public static File outputDir;

    public StorageUtils(Context context) {
        File root = context.getFilesDir();
        tempDir = new File(root, "temp");
        frameDir = new File(root, "frame");
        outputDir = new File(root, "output");
        // mkdirs leaves folders that already exist, and what they hold, untouched.
        tempDir.mkdirs();
        frameDir.mkdirs();
        outputDir.mkdirs();
    }

    /**
     * Deletes everything in tempDir, keeping the folder.
     */
    public static void clearTemp() {
        // listFiles gives null when tempDir is missing or unreadable, and then nothing is deleted.
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deletePath(file.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds. A null path does nothing.
     */
    public static boolean deletePath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A plain file lists as null, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getAbsolutePath());
            }
        }
        // Reports only this path's own delete. A child that could not be removed leaves its folder
        // non-empty, so that folder's delete fails too.
        return file.delete();
    }

    /**
     * The file behind a file:// uri, or behind a MediaStore row's _data column.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new File(cursor.getString(0));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies a content:// track to a file that MediaPlayer and ffmpeg can read, and points
     * AppUtils.musicPath at it.
     */
    public static File copyContentUri(Context context, Uri uri) {
        // The same name on every call, so each copy overwrites the track copied before.
        File target = new File(context.getCacheDir(), "music.mp3");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure musicPath keeps its old value.
            return null;
        }
        AppUtils.musicPath = target.getAbsolutePath();
        return target;
    }
}
