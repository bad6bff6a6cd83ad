// Stand-in for Android's media store provider (Robolectric has none): rows kept in SQLite.
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Android's media store (authority "media"), which Robolectric does not provide.
 * It keeps audio rows, playlists and playlist members in SQLite and answers the queries that the
 * app's sync makes; {@link MediaScanner} fills it from real files the way the device's scanner would.
 * An entry an app creates (relative path, pending while written) gets its file through openFile.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int PLAYLISTS = 3;
    private static final int MEMBERS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // album_id is stored exactly as the inserter gives it, whereas Android's media
                // store derives album ids itself. Here MediaScanner supplies one.
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, _size INTEGER, duration INTEGER, album TEXT, album_id INTEGER,"
                        + " artist TEXT, date_added INTEGER, date_modified INTEGER, year INTEGER,"
                        + " is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, track INTEGER, genre TEXT,"
                        + " mime_type TEXT, is_pending INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case PLAYLISTS:
                return "playlists";
            case MEMBERS:
                return "members";
            default:
                throw new IllegalArgumentException("Unknown media uri " + uri);
        }
    }

    /** Restricts a query to the row or playlist that the uri names. */
    private static String where(Uri uri, String selection) {
        String own = null;
        int match = MATCHER.match(uri);
        if (match == AUDIO) {
            own = "is_pending=0"; // as on a device, entries still being written are left out
        } else if (match == AUDIO_ID) {
            own = "_id=" + Long.parseLong(uri.getLastPathSegment());
        } else if (match == MEMBERS) {
            own = "playlist_id=" + Long.parseLong(uri.getPathSegments().get(3));
        }
        if (own == null) {
            return selection;
        }
        return selection == null ? own : "(" + selection + ") AND " + own;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) {
            return query(uri, projection, null, null, null);
        }
        String order = args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String[] columns = args.getStringArray(android.content.ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (order == null && columns != null) {
            boolean descending = args.getInt(android.content.ContentResolver.QUERY_ARG_SORT_DIRECTION) == 1;
            order = String.join(",", columns) + (descending ? " DESC" : " ASC");
        }
        int limit = args.getInt(android.content.ContentResolver.QUERY_ARG_LIMIT, 0);
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection,
                where(uri, args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                order, limit > 0 ? String.valueOf(limit) : null);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String limit = null;
        if (sortOrder != null) {
            int at = sortOrder.toUpperCase().indexOf(" LIMIT ");
            if (at >= 0) {
                limit = sortOrder.substring(at + 7).trim();
                sortOrder = sortOrder.substring(0, at);
            }
        }
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (row.containsKey("relative_path")) {
            // An app creates its own entry: the file is the storage root's folder and name given.
            row.put("_data", new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + row.getAsString("_display_name")).getPath());
            row.remove("relative_path");
        }
        if (MATCHER.match(uri) == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the rows are removed in this stub. On a device, deleting a media store entry also
        // deletes its file.
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (Integer.valueOf(0).equals(values.getAsInteger("is_pending")) && MATCHER.match(uri) == AUDIO_ID) {
            // The written file is scanned as the device's scanner would once it is no longer pending.
            values = new ContentValues(values);
            values.putAll(MediaScanner.describe(getContext().getContentResolver(), new File(path(uri))));
        }
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private String path(Uri uri) {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** An audio entry's file, opened in the given mode ("w" creates it). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = MATCHER.match(uri) == AUDIO_ID ? path(uri) : null;
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        new File(path).getParentFile().mkdirs();
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type in this stub, unlike Android's media provider, which reports one for
        // its tables and rows.
        return null;
    }
}
