/*
 * Base of the tree and group detail screens. onCreate loads the item once from V_TreeDetail by the
 * Guid extra, lets the subclass register its pages through addPage, and adds them all hidden in
 * one transaction; onPostCreate then shows the start page. All pages share the one Feature object,
 * so edits on one page are seen by the others and written together. On back the pages are checked
 * for mandatory fields and saved, and the feature is written before the activity closes.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import de.selvolin.android.NLSearchSupport;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.baumkontrolle.ui.helper.CameraActivity;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.ArrayList;

/**
 * Detail of a tree or group: loads the item by Guid from V_TreeDetail, shows one of its pages at a
 * time under a row of tab buttons, and saves every page on back.
 */
public abstract class TreeDetailBaseActivity extends CameraActivity {

    /** The item, from V_TreeDetail; every page edits this object. */
    protected Feature mFeature;
    /**
     * Parallel lists: the tab at index i selects the page at index i.
     */
    protected final ArrayList<TreeFragment> mPages = new ArrayList<>();
    protected final ArrayList<Button> mTabs = new ArrayList<>();

    /** Adds the pages with addPage; the feature is loaded already. */
    protected abstract void createPages();

    /** The index of the page shown at start. */
    protected int getStartPage() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_detail);
        // COLLATE NOCASE makes the Guid match independent of letter case; only the first row
        // returned is used.
        FeatureIterator it = new LocalFeatureProvider().queryFeatures(this, "V_TreeDetail", TreeViewDao.TREE_ATTRS_FULL,
                NLSearchSupport.Is("Guid", getIntent().getStringExtra(GeneralUtils.EXTRA_TREE_GUID)) + " COLLATE NOCASE", null);
        mFeature = it.next();
        it.close();
        findViewById(R.id.tree_detail_action_map).setOnClickListener(v -> {
            ArrayList<Feature> features = new ArrayList<>();
            features.add(mFeature);
            showMapActionMenu(features, mFeature.getString("LevelGuid"));
        });
        // Pages are created only after mFeature is loaded, because addPage hands it to each page.
        createPages();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (TreeFragment page : mPages) {
            // Added hidden, so no page shows until selectPage picks one.
            transaction.add(R.id.tree_detail_pages, page).hide(page);
        }
        // commitNow attaches the fragments synchronously, so they exist when onPostCreate calls
        // selectPage.
        transaction.commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the pages' views exist from onStart on
        selectPage(getStartPage());
    }

    /** Gives the page the feature (before its view is made) and adds its tab button. */
    protected void addPage(TreeFragment page, String label) {
        page.setTreeFeature(mFeature);
        // The index is captured by the tab's listener, so pages must not be removed or reordered
        // after adding.
        final int index = mPages.size();
        mPages.add(page);
        Button tab = new Button(this);
        tab.setText(label);
        tab.setOnClickListener(v -> selectPage(index));
        ((LinearLayout) findViewById(R.id.tree_detail_tabs)).addView(tab,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mTabs.add(tab);
    }

    /** Shows the page at index, hides the others and tells the page it is shown. */
    protected void selectPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mPages.size(); i++) {
            if (i == index) transaction.show(mPages.get(i));
            else transaction.hide(mPages.get(i));
            // The current tab is disabled, so it cannot be selected again while shown.
            mTabs.get(i).setEnabled(i != index);
        }
        transaction.commitNow();
        TreeFragment page = mPages.get(index);
        // Only the media page gets setPageData, with null and this activity, each time it is
        // shown.
        if (page instanceof TreeDetailMediaFragment) {
            page.setPageData(null, this);
        }
        page.tabSelected();
    }

    /**
     * Warns when a mandatory field is empty; otherwise saves every page, writes the feature back
     * and leaves.
     */
    @Override
    public void onBackPressed() {
        // One page with an empty mandatory field stops the save; yes leaves without saving any
        // page or the feature, no keeps the user on the screen.
        for (TreeFragment page : mPages) {
            if (!page.checkAllPflichtfelderFilled()) {
                new AlertDialog.Builder(this).setTitle(R.string.common_dialog_title_warning)
                        .setMessage(R.string.tree_detail_mandatory_warning)
                        .setPositiveButton(R.string.common_dialog_yes, (dialog, which) -> leave())
                        .setNegativeButton(R.string.common_dialog_no, null).show();
                return;
            }
        }
        // Each page first writes its values into the shared feature; only then is the feature
        // written, once.
        for (TreeFragment page : mPages) {
            page.save();
            if (page.dependingDataChanged()) {
                // Makes TreeListActivity read its list again in onResume.
                TreeListActivity.sForceReload = true;
            }
        }
        new LocalFeatureProvider().updateFeature(this, mFeature);
        leave();
    }

    private void leave() {
        // Runs the inherited back handling directly, skipping the checks above; the warning
        // dialog's yes also comes here.
        super.onBackPressed();
    }
}
