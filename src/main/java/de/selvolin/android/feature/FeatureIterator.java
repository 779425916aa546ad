/*
 * Turns each row of a cursor into a Feature tagged with the given table. The caller owns the
 * cursor through this object and must call close when done.
 */
package de.selvolin.android.feature;

import android.database.Cursor;

/**
 * Walks the rows of a query as features. The values come typed as the columns hold them: INTEGER
 * as Integer, REAL as Double, TEXT as String, BLOB as byte[].
 */
public class FeatureIterator {

    private final Cursor mCursor;
    private final String mTable;

    public FeatureIterator(Cursor cursor, String table) {
        mCursor = cursor;
        mTable = table;
    }

    public boolean hasNext() {
        // Before the first next the position is -1, so with 3 rows hasNext is true at -1, 0 and 1
        // and false at 2. An empty cursor gives false at once.
        return mCursor.getPosition() < mCursor.getCount() - 1;
    }

    public Feature next() {
        // Past the last row, next returns null instead of throwing.
        if (!mCursor.moveToNext()) {
            return null;
        }
        Feature feature = new Feature(mTable);
        for (int i = 0; i < mCursor.getColumnCount(); i++) {
            Object value;
            switch (mCursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    long l = mCursor.getLong(i);
                    // Values that fit an int become Integer, e.g. 7, so callers can compare with
                    // Integer.valueOf. Larger ones, such as 3000000000, stay Long.
                    if (l == (int) l) value = (int) l;
                    else value = l;
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = mCursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    value = mCursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = mCursor.getBlob(i);
                    break;
                // NULL columns are stored as null, so getAttribute cannot tell a NULL from a
                // missing column.
                default:
                    value = null;
            }
            // Written into the map directly rather than through setAttribute, so a freshly read
            // feature has no changed attributes.
            feature.mAttributes.put(mCursor.getColumnName(i), value);
        }
        return feature;
    }

    public void close() {
        mCursor.close();
    }
}
