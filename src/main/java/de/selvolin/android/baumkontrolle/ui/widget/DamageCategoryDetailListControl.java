/*
 * Wraps a single full-width spinner over the damage states, which are loaded once in the
 * constructor. setData keeps the TreeTypedDamage and selects the state whose short value equals
 * its mValue as text. getData writes the selected state's short value back into that same object
 * as an int, so setData must come first.
 */
package de.selvolin.android.baumkontrolle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.adapter.tree.TreeTypedDamage;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.List;

/**
 * Chooses a damage state of TreeViewDao.getTreeSchadenszustandTypes; the state's short value is
 * the damage category of a TreeTypedDamage.
 */
public class DamageCategoryDetailListControl extends LinearLayout {

    private TreeTypedDamage mData;
    private final Spinner mSpinner;
    private final List<SelectionListItem> mStates;

    public DamageCategoryDetailListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStates = TreeViewDao.getTreeSchadenszustandTypes(context);
        mSpinner = new Spinner(context);
        mSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.tree_type_list_item, mStates));
        addView(mSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Selects the state whose short value is the data's mValue. */
    public void setData(TreeTypedDamage data) {
        mData = data;
        // Every state is checked and the last match wins, so mValue 2 selects the state with short
        // value "2". With no match the spinner keeps its current selection, which is the first
        // state on a fresh control.
        for (int i = 0; i < mStates.size(); i++) {
            if (String.valueOf(data.mValue).equals(mStates.get(i).getShortValue())) {
                mSpinner.setSelection(i);
            }
        }
    }

    /** The data with mValue set from the chosen state. */
    public TreeTypedDamage getData() {
        SelectionListItem item = (SelectionListItem) mSpinner.getSelectedItem();
        // Before setData, mData is null and null is returned. The short value must be an integer
        // text, or parseInt throws.
        if (mData != null && item != null) {
            mData.mValue = Integer.parseInt(item.getShortValue());
        }
        return mData;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not reach child views, so the spinner is switched too.
        super.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
    }
}
