/*
 * Holds the current project Guid as shared static state.
 */
package de.selvolin.android.baumkontrolle.dao;

public class CommonDao {

    /** The Guid of the current project; the tree list sets it when it loads. */
    public static String sProjectId = null;
}
