/*
 * An immutable entry that spinners display through toString, which returns the value text.
 */
package de.selvolin.android.selectionlist;

import android.text.TextUtils;

/**
 * One entry of a selection list: its guid, its value and its short value.
 */
public class SelectionListItem {

    private final String mGuid;
    private final String mValue;
    private final String mShortValue;

    public SelectionListItem(String guid, String value, String shortValue) {
        mGuid = guid;
        mValue = value;
        mShortValue = shortValue;
    }

    public boolean hasId() {
        // False both for a null and for an empty guid.
        return !TextUtils.isEmpty(mGuid);
    }

    public String getGuid() {
        return mGuid;
    }

    public String getValue() {
        return mValue;
    }

    public String getShortValue() {
        return mShortValue;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows each item by its toString, so the value is the visible text.
        return mValue;
    }
}
