/*
 * List screen of all trees and groups. load reads V_TreeDetail ordered by Number into mFeatures
 * and builds one text row per feature in the same order, so a list position indexes both. A tap
 * opens the detail via GeneralUtils. sForceReload, set when a detail screen saves changed
 * dependent data, makes onResume read the list again.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.CommonDao;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.ArrayList;

/**
 * Lists the trees and groups of V_TreeDetail (number, tag, species); a tap opens the item's detail,
 * the map button shows the listed items on the map.
 */
public class TreeListActivity extends BackPressAnimationActivity {

    /** Set by the detail pages when the list must be read again on resume. */
    public static boolean sForceReload = false;

    private static final int REQUEST_CODE_DETAIL = 1;

    /**
     * Same order as the adapter rows; the item click listener uses the row position as the index
     * here.
     */
    private final ArrayList<Feature> mFeatures = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_list);
        setTitle(R.string.tree_list_title);
        mListView = findViewById(R.id.tree_list_list);
        mListView.setOnItemClickListener((parent, view, position, id) ->
                GeneralUtils.startDetailView(this, mFeatures.get(position), REQUEST_CODE_DETAIL));
        findViewById(R.id.tree_list_action_map).setOnClickListener(v -> startMap(mFeatures, null));
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before loading, so one request causes exactly one reload.
        if (sForceReload) {
            sForceReload = false;
            load();
        }
    }

    private void load() {
        mFeatures.clear();
        ArrayList<String> rows = new ArrayList<>();
        FeatureIterator it = new LocalFeatureProvider().queryFeatures(this, "V_TreeDetail",
                TreeViewDao.TREE_ATTRS_FULL, null, "Number");
        while (it.hasNext()) {
            Feature feature = it.next();
            mFeatures.add(feature);
            rows.add(text(feature.getString("Number")) + "  " + text(feature.getString("Tag")) + "  "
                    + text(feature.getString("PlantSpeciesName")));
            // Each row overwrites sProjectId, so afterwards it holds the ProjectGuid of the last
            // row; an empty result leaves it unchanged.
            CommonDao.sProjectId = feature.getString("ProjectGuid");
        }
        it.close();
        // A new adapter on each load replaces all old rows.
        mListView.setAdapter(new ArrayAdapter<>(this, R.layout.tree_type_list_item, rows));
    }

    /**
     * Null attributes show as empty text instead of the word null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
