/*
 * Lists selection entries read-only in a plain ListView built in code; only type 0 loads data, and
 * any other type shows an empty list.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, read-only, the selection list named by EXTRA_KEY_KENNUNGSLISTE_TYPE (0: the plant species).
 */
public class KennungslistenActivity extends BackPressAnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kennungsliste_title);
        List<SelectionListItem> items = getIntent().getIntExtra("EXTRA_KEY_KENNUNGSLISTE_TYPE", 0) == 0
                ? TreeViewDao.getTreeTypes(this) : new ArrayList<>();
        ListView list = new ListView(this);
        // ArrayAdapter shows each item's toString in the row layout, so the text shown depends on
        // SelectionListItem.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.tree_type_list_item, items));
        setContentView(list);
    }
}
