package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Dialog;
import android.content.Context;

public class ForgotPasswordDialog extends Dialog {

    public boolean mIsCanceled = true;

    public String getEmailAdress() {
        return "";
    }

    public ForgotPasswordDialog(Context context) {
        super(context);
    }
}
