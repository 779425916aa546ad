package de.selvolin.android.baumkontrolle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ToggleImageButton extends ImageButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked);
    }

    public boolean mClickable = true;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    }

    public void setChecked(boolean checked, boolean silent) {
    }
}
