/*
 * Maps content URIs of the form table/<name> to one SQLite table or view and passes query, insert,
 * update and delete straight to the database a subclass supplies. No URI matcher is used: any
 * two-segment path under table names its target directly, so callers reach every table without
 * registering it.
 */
package de.selvolin.android.baumkontrolle.dao.provider.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves the tables and views of one SQLite database as "&lt;authority&gt;/table/&lt;Table&gt;".
 */
public abstract class BaseContentProvider extends ContentProvider {

    /** The database that the provider serves. */
    protected abstract SQLiteDatabase getDatabase();

    /** The database time text with milliseconds, "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getCurDBTimeWithMillis() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Paths such as /table/D_Attachment/5 or /D_Attachment are rejected; only exactly two
        // segments with table first are accepted.
        if (segments.size() != 2 || !"table".equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDatabase().insert(table(uri), null, values);
        // A failed insert returns -1 and gives null; otherwise the row id is appended, e.g.
        // .../table/D_Attachment/12.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = getDatabase();
        // For views, the rows matching the selection are counted before the update, and that count
        // is returned instead of db.update's result; a selection matching 3 rows returns 3.
        if (table.startsWith("V_")) {
            // SQLite doesn't count the rows that a view's INSTEAD OF trigger changes
            long rows = DatabaseUtils.queryNumEntries(db, table, selection, selectionArgs);
            db.update(table, values, selection, selectionArgs);
            return (int) rows;
        }
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
