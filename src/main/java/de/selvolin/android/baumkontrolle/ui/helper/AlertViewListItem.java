/*
 * Immutable entry of the map action menu; toString returns its text, so an ArrayAdapter shows that
 * text without a custom row.
 */
package de.selvolin.android.baumkontrolle.ui.helper;

/**
 * One entry of the map action menu: its id, whether it can be chosen, its icon and its text.
 */
public class AlertViewListItem {

    public final int id;
    public final boolean enabled;
    public final int icon;
    public final String text;

    public AlertViewListItem(int id, boolean enabled, int icon, String text) {
        this.id = id;
        this.enabled = enabled;
        this.icon = icon;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
