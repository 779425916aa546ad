/*
 * Holds one row's column values by name, plus the set of names written since the row was read.
 * FeatureIterator fills mAttributes directly, so read values are not marked changed. setAttribute
 * records the name, and LocalFeatureProvider.updateFeature writes only those names and clears the
 * set after a successful write.
 */
package de.selvolin.android.feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One row of a table or view: its attributes by column name, and which of them were changed since
 * it was read.
 */
public class Feature {

    /** The table or view the feature was read from. */
    public final String mTable;
    final Map<String, Object> mAttributes = new HashMap<>();
    /**
     * Insertion order is kept, so changed attributes are written in the order they were set;
     * setting a name twice keeps one entry.
     */
    final Set<String> mChanged = new LinkedHashSet<>();

    public Feature(String table) {
        mTable = table;
    }

    /** The Guid of the row. */
    public String getID() {
        return getString("Guid");
    }

    public Object getAttribute(String name) {
        return mAttributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        mAttributes.put(name, value);
        mChanged.add(name);
    }

    /** The names of the attributes set since the feature was read. */
    public Set<String> getChangedAttributes() {
        // The live set is returned, so clearing it resets the feature's change tracking.
        return mChanged;
    }

    public Integer getInteger(String name) {
        Object value = mAttributes.get(name);
        if (value instanceof Number) {
            // Numbers are narrowed with intValue, so 12.5 gives 12. Other values are parsed from
            // their text, and a non-numeric text throws NumberFormatException.
            return ((Number) value).intValue();
        }
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public String getString(String name) {
        Object value = mAttributes.get(name);
        return value == null ? null : value.toString();
    }

    /** Parses the database time text "yyyy-MM-dd HH:mm:ss"; null when unset or unreadable. */
    public Date getDate(String name) {
        String value = getString(name);
        if (value == null) {
            return null;
        }
        try {
            // A new formatter is made on each call and parses in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
