package de.selvolin.android.baumkontrolle.ui.tree;

public class TreeGroupDetailActivity extends TreeDetailBaseActivity {

    public int mNofBaumgruppenTrees = 0;

    public void updateTreeListTabIcon() {
    }
}
