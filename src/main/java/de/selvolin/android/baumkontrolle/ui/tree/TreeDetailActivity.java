package de.selvolin.android.baumkontrolle.ui.tree;

import android.view.View;

public class TreeDetailActivity extends TreeDetailBaseActivity {

    public void updateGpsIcon(View icon) {
    }

    public View getGpsIcon() {
        return null;
    }
}
