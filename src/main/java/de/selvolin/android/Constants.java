/*
 * Holds the base content URI of the spatial data provider as one shared constant.
 */
package de.selvolin.android;

import android.net.Uri;

public class Constants {

    /**
     * Base of the data provider; a table is reached by appending "/table/&lt;Table&gt;".
     */
    public static final Uri SPATIALCONTENTURI = Uri.parse("content://de.selvolin.android.baumkontrolle.spatial");
}
