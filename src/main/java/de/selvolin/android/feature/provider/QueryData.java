/*
 * Collects the query parts that LocalFeatureProvider.queryFeatures reads through the
 * package-visible fields. A part never set stays null and is passed on as null, so null attributes
 * select all columns and a null filter selects all rows.
 */
package de.selvolin.android.feature.provider;

/**
 * A query for LocalFeatureProvider: table, attributes, filter (a where text) and order.
 */
public class QueryData {

    String mTable;
    String[] mAttributes;
    String mFilter;
    String mOrderBy;

    public void setTable(String table) {
        mTable = table;
    }

    public void setAttributes(String[] attributes) {
        mAttributes = attributes;
    }

    public void setFilter(String filter) {
        mFilter = filter;
    }

    public void setOrderBy(String orderBy) {
        mOrderBy = orderBy;
    }
}
