package de.selvolin.android.baumkontrolle.ui.tree;

import de.selvolin.android.baumkontrolle.ui.helper.CameraActivity;

public class TreeDetailBaseActivity extends CameraActivity {
}
