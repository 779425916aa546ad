package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Dialog;
import android.content.Context;

public class AccessCodeDialog extends Dialog {

    public boolean mIsCanceled = true;

    public AccessCodeDialog(Context context) {
        super(context);
    }
}
