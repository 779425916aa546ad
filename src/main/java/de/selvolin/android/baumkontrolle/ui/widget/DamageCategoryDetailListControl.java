package de.selvolin.android.baumkontrolle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.selvolin.android.baumkontrolle.adapter.tree.TreeTypedDamage;

public class DamageCategoryDetailListControl extends LinearLayout {

    private TreeTypedDamage mData;

    public DamageCategoryDetailListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(TreeTypedDamage data) {
        mData = data;
    }

    public TreeTypedDamage getData() {
        return mData;
    }
}
