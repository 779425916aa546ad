/*
 * Posts the typed email address to the reset-code path; getEmailAdress also gives callers the text
 * of the same field.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.content.Context;

import de.selvolin.android.baumkontrolle.R;

/**
 * Asks the licence server to mail a password reset code to the typed address.
 */
public class ForgotPasswordDialog extends LicenceRequestDialog {

    public ForgotPasswordDialog(Context context) {
        super(context, R.layout.dialog_forgot_password);
    }

    public String getEmailAdress() {
        return text(R.id.forgot_email);
    }

    @Override
    void onOk() {
        send("password/reset-code", "email", getEmailAdress());
    }
}
