/*
 * Maps a table or view name to a provider Uri and routes queries, updates and deletes through the
 * ContentResolver. Queries come back as FeatureIterators. Updates address one row by its Guid
 * column, taking either a Feature's changed attributes or a value map.
 */
package de.selvolin.android.feature.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.selvolin.android.Constants;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes features through the data provider at Constants.SPATIALCONTENTURI.
 */
public class LocalFeatureProvider {

    public static Uri tableUri(String table) {
        // Every call for the same table gives the same Uri, which tests also use to insert rows
        // directly.
        return Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/" + table);
    }

    public FeatureIterator queryFeatures(Context context, String table, String[] attributes, String where, String orderBy) {
        Cursor cursor = context.getContentResolver().query(tableUri(table), attributes, where, null, orderBy);
        // A null cursor from the resolver gives a null iterator, which callers must check.
        return cursor == null ? null : new FeatureIterator(cursor, table);
    }

    public FeatureIterator queryFeatures(Context context, QueryData queryData) {
        return queryFeatures(context, queryData.mTable, queryData.mAttributes, queryData.mFilter, queryData.mOrderBy);
    }

    /**
     * Writes the attributes changed since the feature was read to its table, by Guid.
     *
     * @return true when a row changed
     */
    public boolean updateFeature(Context context, Feature feature) {
        Map<String, Object> values = new HashMap<>();
        for (String name : feature.getChangedAttributes()) {
            values.put(name, feature.getAttribute(name));
        }
        // The feature's own table is used, so a feature read from a view is written through that
        // view's Uri.
        boolean updated = updateFeature(context, feature.mTable, feature.getID(), values, false);
        if (updated) {
            // The change set is cleared only after a row changed, so after a failed write the same
            // attributes are sent again next time.
            feature.getChangedAttributes().clear();
        }
        return updated;
    }

    /**
     * Writes the values to the row of the table with the Guid id.
     *
     * @return true when a row changed
     */
    public boolean updateFeature(Context context, String table, String id, Map<String, Object> values, boolean isDependent) {
        if (values.isEmpty()) {
            // With nothing to write there is no update call and the result is false.
            return false;
        }
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Each value keeps a matching SQL type: null as NULL, byte[] as BLOB, Double and Float
            // as REAL, and other Numbers as INTEGER via longValue. Anything else, Boolean
            // included, is stored as its toString text.
            if (value == null) cv.putNull(entry.getKey());
            else if (value instanceof byte[]) cv.put(entry.getKey(), (byte[]) value);
            else if (value instanceof Double || value instanceof Float) cv.put(entry.getKey(), ((Number) value).doubleValue());
            else if (value instanceof Number) cv.put(entry.getKey(), ((Number) value).longValue());
            else cv.put(entry.getKey(), value.toString());
        }
        // The Guid is bound as a selection argument, so quotes in it stay part of the value. An
        // unknown Guid updates nothing and gives false.
        return context.getContentResolver().update(tableUri(table), cv, "Guid = ?", new String[]{id}) > 0;
    }

    public int doDelete(Context context, String table, String where) {
        // The where text goes to the provider as it is, with no arguments; the result is the
        // number of rows deleted.
        return context.getContentResolver().delete(tableUri(table), where, null);
    }
}
