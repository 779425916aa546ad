/*
 * Backs the map action dialog list. Each row shows its item's text with the item's icon drawn on
 * the left, and items flagged disabled are greyed out and cannot be clicked.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.selvolin.android.baumkontrolle.ui.helper.AlertViewListItem;

import java.util.ArrayList;
import java.util.List;

class AlertViewAdapter extends ArrayAdapter<AlertViewListItem> {

	final BackPressAnimationActivity activity;
    final ArrayList<AlertViewListItem> listItems;

    /**
     * objects supplies the row text to ArrayAdapter, and listItems supplies the enabled flags and
     * icons. Both lists must hold the same items in the same order; showMapActionMenu passes one
     * list as both.
     */
    AlertViewAdapter(BackPressAnimationActivity activity, Context context, int resource, int viewId, List<AlertViewListItem> objects, ArrayList<AlertViewListItem> listItems) {
        super(context, resource, viewId, objects);
        this.activity = activity;
        this.listItems = listItems;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions out of range, whether negative or past the end, count as disabled instead of
        // throwing.
        if(position < 0) {
            return false;
        }

        return position < listItems.size() ? listItems.get(position).enabled : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView textView = v.findViewById(android.R.id.text1);

        v.setEnabled(isEnabled(position));
        textView.setCompoundDrawablesWithIntrinsicBounds(listItems.get(position).icon, 0, 0, 0);
        // Converts 5 dp to pixels, rounded to nearest: density 2.0 gives (int)(10 + 0.5) = 10 px,
        // and density 1.5 gives (int)(7.5 + 0.5) = 8 px.
        textView.setCompoundDrawablePadding((int)(5 * activity.getResources().getDisplayMetrics().density + 0.5f));

		return v;
	}
}
