package de.selvolin.android.baumkontrolle.ui.media;

import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;

public class EditImageActivity extends BackPressAnimationActivity {
}
