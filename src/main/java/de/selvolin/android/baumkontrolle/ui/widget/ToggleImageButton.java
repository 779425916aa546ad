/*
 * Keeps a checked flag and shows it with the platform's checkbox drawables. A tap flips the flag
 * through setChecked, which informs the listener, unless mClickable is false. setChecked with
 * silent set changes state and image without a callback.
 */
package de.selvolin.android.baumkontrolle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that is checked or not, shown as a checked or unchecked box.
 */
public class ToggleImageButton extends ImageButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked);
    }

    /** When false, a tap changes nothing. */
    public boolean mClickable = true;

    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts unchecked with the off image; the call is silent because no listener can be set
        // yet.
        setChecked(false, true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /** Sets the state; silent calls no listener. */
    public void setChecked(boolean checked, boolean silent) {
        mChecked = checked;
        setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        if (!silent && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any OnClickListener already sees the new state.
        // With mClickable false, the click listener still runs but the state stays.
        if (mClickable) {
            setChecked(!mChecked, false);
        }
        return super.performClick();
    }
}
