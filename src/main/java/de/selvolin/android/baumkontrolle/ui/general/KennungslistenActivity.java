package de.selvolin.android.baumkontrolle.ui.general;

public class KennungslistenActivity extends BackPressAnimationActivity {
}
