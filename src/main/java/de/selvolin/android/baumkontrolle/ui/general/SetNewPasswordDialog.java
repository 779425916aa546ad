package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Dialog;
import android.content.Context;

public class SetNewPasswordDialog extends Dialog {


    public SetNewPasswordDialog(Context context) {
        super(context);
    }
}
