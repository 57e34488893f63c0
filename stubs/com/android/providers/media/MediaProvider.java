// Stand-in for Android's media provider (authority "media", what MediaStore talks to), which
// Robolectric does not have: images, audio and video tables in SQLite, files under
// <files dir>/media. Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * URIs: content://media/<volume>/<images|audio|video>/media[/<id>], any volume name.
 * Other paths (e.g. thumbnails) are unknown: empty queries, no changes.
 */
public class MediaProvider extends ContentProvider {
    private static final String[] TABLES = {"images", "audio", "video"};
    /** Where a table's files go when insert gives no relative_path. */
    private static final String[] DEFAULT_FOLDERS = {"Pictures/", "Music/", "Movies/"};
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type",
            "date_added", "date_modified", "duration", "bucket_display_name", "relative_path",
            "is_pending", "_size", "width", "height"};

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        this.helper = new DatabaseHelper(getContext());
        return true;
    }

    /** The table a URI names, or null when it names none of ours. */
    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || segments.size() > 4 || !"media".equals(segments.get(2))
                || (segments.size() == 4 && !segments.get(3).matches("\\d+"))) {
            return null;
        }
        return Arrays.asList(TABLES).contains(segments.get(1)) ? segments.get(1) : null;
    }

    /** The row id a URI of ours names, or null for the whole table. */
    private static String idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 4 ? segments.get(3) : null;
    }

    /** The caller's selection, narrowed to the URI's row when it names one. */
    private static String selectionOf(Uri uri, String selection) {
        if (idOf(uri) == null) {
            return selection;
        }
        if (selection == null || selection.trim().isEmpty()) {
            return "_id = ?";
        }
        return "_id = ? AND (" + selection + ")";
    }

    private static String[] argsOf(Uri uri, String[] selectionArgs) {
        String id = idOf(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        Cursor cursor;
        if (table == null) {
            cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        } else {
            cursor = this.helper.getReadableDatabase().query(table, projection,
                    selectionOf(uri, selection), argsOf(uri, selectionArgs), null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds a row. Without _data, the file is <files dir>/media/<relative_path>/<_display_name>
     * (relative_path defaults to Pictures/, Music/ or Movies/); bucket_display_name defaults to
     * the name of _data's folder; _display_name to _data's file name; dates to now (seconds).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        if (table == null || idOf(uri) != null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        File file;
        if (row.getAsString("_data") == null) {
            String folder = row.getAsString("relative_path");
            if (folder == null) {
                folder = DEFAULT_FOLDERS[Arrays.asList(TABLES).indexOf(table)];
                row.put("relative_path", folder);
            }
            String name = row.getAsString("_display_name");
            if (name == null) {
                name = row.getAsString("title") != null ? row.getAsString("title") : table + "_" + System.currentTimeMillis();
                row.put("_display_name", name);
            }
            File root = new File(getContext().getFilesDir(), "media");
            file = new File(new File(root, folder), name);
            file.getParentFile().mkdirs();
            row.put("_data", file.getAbsolutePath());
        } else {
            file = new File(row.getAsString("_data"));
            if (row.getAsString("_display_name") == null) {
                row.put("_display_name", file.getName());
            }
        }
        if (row.getAsString("bucket_display_name") == null && file.getParentFile() != null) {
            row.put("bucket_display_name", file.getParentFile().getName());
        }
        long id = this.helper.getWritableDatabase().insertOrThrow(table, null, row);
        Uri tableUri = new Uri.Builder().scheme("content").authority(uri.getAuthority())
                .appendPath(uri.getPathSegments().get(0)).appendPath(table).appendPath("media").build();
        Uri result = ContentUris.withAppendedId(tableUri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    /** Deletes the matching rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String where = selectionOf(uri, selection);
        String[] args = argsOf(uri, selectionArgs);
        Cursor cursor = db.query(table, new String[]{"_data"}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    new File(path).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(table, where, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        if (table == null || values == null || values.size() == 0) {
            return 0;
        }
        int count = this.helper.getWritableDatabase().update(table, values,
                selectionOf(uri, selection), argsOf(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The row's _data file; write modes create its folders. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = (tableOf(uri) != null && idOf(uri) != null) ? columnOf(uri, "_data") : null;
        if (path == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(path);
        int flags = ParcelFileDescriptor.parseMode(mode);
        // MODE_WRITE_ONLY's bit is set in both write modes (w and rw).
        if ((flags & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, flags);
    }

    /** The row's mime_type, or null. */
    @Override
    public String getType(Uri uri) {
        // A table URI with no id gives null in this stub, unlike Android's media provider, which
        // answers with the table's content type, such as vnd.android.cursor.dir/image.
        return (tableOf(uri) != null && idOf(uri) != null) ? columnOf(uri, "mime_type") : null;
    }

    /** One column of the row the URI names, or null when there is no such row. */
    private String columnOf(Uri uri, String column) {
        Cursor cursor = this.helper.getReadableDatabase().query(tableOf(uri), new String[]{column},
                "_id = ?", new String[]{idOf(uri)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "media_standin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE " + table + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                        + "title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, "
                        + "duration INTEGER, bucket_display_name TEXT, relative_path TEXT, "
                        + "is_pending INTEGER DEFAULT 0, _size INTEGER, width INTEGER, height INTEGER)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
