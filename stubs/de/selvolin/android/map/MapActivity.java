package de.selvolin.android.map;

import de.selvolin.android.baumkontrolle.ui.general.StyledAppCompatActivity;

public class MapActivity extends StyledAppCompatActivity {
}
