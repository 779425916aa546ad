/*
 * Builds equality where-clauses from a column name and a text value.
 */
package de.selvolin.android;

public class NLSearchSupport {

    /**
     * Where-clause text "column = 'value'"; quotes in the value are doubled. Callers append SQL to it.
     */
    public static String Is(String column, String value) {
        return column + " = '" + value.replace("'", "''") + "'";
    }
}
