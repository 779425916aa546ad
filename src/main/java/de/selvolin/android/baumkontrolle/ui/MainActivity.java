package de.selvolin.android.baumkontrolle.ui;

import de.selvolin.android.baumkontrolle.ui.general.StyledAppCompatActivity;

public class MainActivity extends StyledAppCompatActivity {

    public static boolean s_userDialogShown = false;
    public static boolean s_userDialogUseOldVersion = false;
}
