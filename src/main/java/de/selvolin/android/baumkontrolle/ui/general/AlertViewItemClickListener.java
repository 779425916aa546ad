/*
 * Handles a tap in the map action dialog. It reads the tapped item's id, copies the features onto
 * the activity's mMapFeatures and opens the map with a mode and request code. The activity's
 * onActivityResult later uses that request code to decide how to read the map's result.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.content.DialogInterface;
import android.widget.ListAdapter;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.ui.helper.AlertViewListItem;
import de.selvolin.android.feature.Feature;

import java.util.ArrayList;

class AlertViewItemClickListener implements DialogInterface.OnClickListener {

	final BackPressAnimationActivity activity;
	final ListAdapter adapter;
	final ArrayList<Feature> features;
	/**
	 * Passed through unchanged to every map call.
	 */
	final String levelId;

	AlertViewItemClickListener(BackPressAnimationActivity activity, ListAdapter adapter, ArrayList<Feature> features, String levelId) {
		this.activity = activity;
		this.adapter = adapter;
        this.features = features;
        this.levelId = levelId;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The adapter must return AlertViewListItem objects, and which is the tapped row's
		// position.
		int id = ((AlertViewListItem)adapter.getItem(which)).id;

        // Cleared first so that it stays empty for the two "new geometry" actions, and
        // handleNewPointCollection then updates no in-memory feature. An id that matches no branch
        // also leaves it empty and opens nothing.
        activity.mMapFeatures=new ArrayList<>();
        if (id == R.id.treelist_toolbar_action_show_map_update_geo
                || id == R.id.treelist_toolbar_action_show_map_set_geo) {
            activity.mMapFeatures=new ArrayList<>(features);
            // the Type attribute tells whether a single tree is a polygon (1) or a point

            if (features.size()>1){
                // More than one feature opens action mode with code 99, whose result is read as an
                // edited multi-tree point list.
                BackPressAnimationActivity.showMap(activity.mMapFeatures,activity,1,99,levelId);
            } else if (activity.mMapFeatures.size()==1&&(activity.mMapFeatures.get(0).getInteger("Type")== 1)) {
                // A single feature whose Type is 1 uses code 96, whose result arrives as a polygon
                // WKT string.
                BackPressAnimationActivity.showMap(activity.mMapFeatures,activity,1,96,levelId);

            } else {
                // Every other case, including an empty feature list, uses code 94, whose result is
                // an edited point list.
                BackPressAnimationActivity.showMap(activity.mMapFeatures,activity,1,94,levelId);
            }
        } else if (id == R.id.treelist_toolbar_action_show_tree_on_map) {
            activity.mMapFeatures=new ArrayList<>(features);
            // View mode 0 with code 97. An empty list shows an error instead of the map, and a
            // tree picked on the map opens its detail view.
            BackPressAnimationActivity.showMap(activity.mMapFeatures,activity,0,97,levelId);
            return;
        } else if (id == R.id.treelist_toolbar_action_show_map_serial_geo) {
            activity.mMapFeatures=new ArrayList<>(features);
            BackPressAnimationActivity.showMap(activity.mMapFeatures,activity,1,92,levelId);
            return;
        } else if (id == R.id.treelist_toolbar_action_show_map_single_tree_geo) {
            // A null list becomes an empty id list, which action mode accepts.
            BackPressAnimationActivity.showMap(null,activity,1,90,levelId);
            return;
        } else if (id == R.id.treelist_toolbar_action_show_map_single_treegroup_geo) {
            BackPressAnimationActivity.showMap(null,activity,1,91,levelId);
            return;
        }


    }

}
