/*
 * Compares both password fields locally, then posts the new password with the stored login user to
 * the password/new path.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.content.Context;

import androidx.preference.PreferenceManager;

import de.selvolin.android.baumkontrolle.R;

/**
 * Takes the new password twice and sends it to the licence server when both match.
 */
public class SetNewPasswordDialog extends LicenceRequestDialog {

    public SetNewPasswordDialog(Context context) {
        super(context, R.layout.dialog_set_new_password);
    }

    @Override
    void onOk() {
        String password = text(R.id.new_password);
        if (!password.equals(text(R.id.new_password_repeat))) {
            showError(getContext().getString(R.string.new_password_mismatch));
            return;
        }
        // With no stored login the user is sent as an empty string; a mismatch found above never
        // reaches the server.
        String user = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("de.selvolin.pref.conn.usr_login_email", "");
        send("password/new", "user", user, "newPassword", password);
    }
}
