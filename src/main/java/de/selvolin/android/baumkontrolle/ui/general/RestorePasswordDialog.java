package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Dialog;
import android.content.Context;

public class RestorePasswordDialog extends Dialog {

    public void setEmail(String email) {
    }

    public RestorePasswordDialog(Context context) {
        super(context);
    }
}
