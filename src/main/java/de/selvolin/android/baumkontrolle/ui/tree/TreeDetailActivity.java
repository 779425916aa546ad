/*
 * Detail screen of a single tree. The base class loads the feature and builds the tab row; this
 * subclass adds only the media page. It sets the GPS icon from the feature's coordinates after the
 * base onCreate has run.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.selvolin.android.baumkontrolle.R;

/**
 * Detail of a single tree (Type 0): its one page is the media page.
 */
public class TreeDetailActivity extends TreeDetailBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateGpsIcon(getGpsIcon());
    }

    @Override
    protected void createPages() {
        addPage(new TreeDetailMediaFragment(), getString(R.string.tree_detail_tab_media));
    }

    /** Shows icon_gps when the tree has a position, else icon_no_gps; the tag holds the tooltip. */
    public void updateGpsIcon(View icon) {
        // Both coordinates must be present; one alone counts as not located. The tooltip text is
        // only stored in the view's tag here.
        boolean located = mFeature.getAttribute("GpsLatitude") != null && mFeature.getAttribute("GpsLongitude") != null;
        ((ImageView) icon).setImageResource(located ? R.drawable.icon_gps : R.drawable.icon_no_gps);
        icon.setTag(getString(located ? R.string.tooltip_located : R.string.tooltip_notlocated));
    }

    public View getGpsIcon() {
        return findViewById(R.id.tree_detail_gps_icon);
    }
}
