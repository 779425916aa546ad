package de.selvolin.android.baumkontrolle.ui.tree;

import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;

public class TreeListActivity extends BackPressAnimationActivity {

    public static boolean sForceReload = false;
}
