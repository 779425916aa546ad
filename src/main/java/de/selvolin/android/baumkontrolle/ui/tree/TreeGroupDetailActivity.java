/*
 * Detail screen of a tree group with general, trees and media pages. After the base has loaded the
 * group, onCreate sums the Count of its V_BaumgruppenArten rows into mNofBaumgruppenTrees and
 * shows the total on the trees tab. A polygon drawn on the map is stored as the group's
 * GroupGeometry, both in the feature and in D_InventoryItem.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.content.Intent;
import android.os.Bundle;

import de.selvolin.android.NLSearchSupport;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.Collections;

/**
 * Detail of a tree group: the pages general, trees and media.
 */
public class TreeGroupDetailActivity extends TreeDetailBaseActivity {

    /** The number of trees of the group, shown on the trees tab. */
    public int mNofBaumgruppenTrees = 0;

    private TreeGroupDetailGeneralFragment mGeneralPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureIterator it = new LocalFeatureProvider().queryFeatures(this, "V_BaumgruppenArten", new String[]{"Count"},
                NLSearchSupport.Is("InventoryItemGuid", mFeature.getID()), null);
        while (it.hasNext()) {
            Integer count = it.next().getInteger("Count");
            // A row without Count adds 0: rows 3, null and 4 give 7.
            mNofBaumgruppenTrees += count == null ? 0 : count;
        }
        it.close();
        updateTreeListTabIcon();
    }

    @Override
    protected void createPages() {
        mGeneralPage = new TreeGroupDetailGeneralFragment();
        addPage(mGeneralPage, getString(R.string.tree_detail_tab_general));
        // The label is filled by updateTreeListTabIcon once the count is known, which expects this
        // page at index 1.
        addPage(new TreeGroupDetailTreeListFragment(), "");
        addPage(new TreeDetailMediaFragment(), getString(R.string.tree_detail_tab_media));
    }

    /** Shows mNofBaumgruppenTrees on the trees tab. */
    public void updateTreeListTabIcon() {
        mTabs.get(1).setText(getString(R.string.tree_detail_tab_trees, mNofBaumgruppenTrees));
    }

    /** A polygon set on the map (code 96) becomes the group's GroupGeometry. */
    @Override
    protected void handleNewGeometryCollection(String collectionString, int actionMode, Intent data) {
        if (actionMode != 96) {
            return;
        }
        mFeature.setAttribute("GroupGeometry", collectionString);
        // Written at once as well as into the feature, so the geometry is stored even if back
        // later stops at the mandatory check.
        new LocalFeatureProvider().updateFeature(this, "D_InventoryItem", mFeature.getID(),
                Collections.singletonMap("GroupGeometry", collectionString), false);
        mGeneralPage.updateVerortungIcon();
    }
}
