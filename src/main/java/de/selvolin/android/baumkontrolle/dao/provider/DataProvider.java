/*
 * Opens the inventory SQLite file on first use, creates its schema from a raw SQL resource when
 * the D_InventoryItem table is missing, and serves the file through the base provider's table
 * URIs. The instance is kept in a static field for callers that need its settings. Helpers format
 * timestamps and read mandatory-field flags from the default preferences.
 */
package de.selvolin.android.baumkontrolle.dao.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import de.selvolin.android.BaumkontrolleApplication;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.provider.base.BaseContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The inventory database: one SQLite file in the app's database folder. Its schema comes from
 * res/raw/schema.sql when its tables are missing.
 */
public class DataProvider extends BaseContentProvider {

    /** The running provider. */
    public static DataProvider sDataProvider;

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // Published here so static callers can reach this instance once the system has created the
        // provider.
        sDataProvider = this;
        return true;
    }

    @Override
    protected synchronized SQLiteDatabase getDatabase() {
        // Because the method is synchronized, two threads can't both see null and open the file
        // twice; the first call also creates the folder.
        if (mDatabase == null) {
            File folder = BaumkontrolleApplication.getIsiDroidDBFolderFile();
            folder.mkdirs();
            mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(folder, "baumkontrolle.db"), null);
            // The presence of D_InventoryItem stands for the whole schema: if that table exists,
            // nothing is created, even when other tables are missing.
            try (Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"D_InventoryItem"})) {
                if (c.getCount() == 0) {
                    createSchema(getContext(), mDatabase);
                }
            }
        }
        return mDatabase;
    }

    private static void createSchema(Context context, SQLiteDatabase db) {
        try (InputStream in = context.getResources().openRawResource(R.raw.schema)) {
            // each statement ends with ";" at the end of a line
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n")) {
                // Splitting on a semicolon that ends a line turns "CREATE TABLE A (x);\nCREATE
                // TABLE B (y);\n" into two statements and an empty tail, which this check skips.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The database time text "yyyy-MM-dd HH:mm:ss". */
    public static String getCurDBTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * True unless I_DatabaseSettings holds MultimediaStorageType with a value other than 0.
     */
    public boolean isMediaEnabled() {
        try (Cursor c = getDatabase().query("I_DatabaseSettings", new String[]{"Value"}, "[Key] = ?",
                new String[]{"MultimediaStorageType"}, null, null, null)) {
            // Every matching row is checked: any value other than "0" turns media off, and a table
            // with no such row leaves it on.
            while (c.moveToNext()) {
                if (!"0".equals(c.getString(0))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the project settings mark the field as mandatory: the key for single trees, the key
     * with "_group" for groups.
     */
    public static boolean isMandatoryField(Context context, String key, boolean isTree) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(isTree ? key : key + "_group", false);
    }
}
