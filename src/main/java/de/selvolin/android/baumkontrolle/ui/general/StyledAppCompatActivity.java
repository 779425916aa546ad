/*
 * Gives every subclass the app theme.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.selvolin.android.baumkontrolle.R;

/**
 * Base of the app's activities: gives them the app's theme.
 */
public class StyledAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates any views, or they keep the default
        // theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
