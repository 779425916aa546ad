/*
 * Posts the address, the reset code and the new password to the restore path, and clears the
 * pending recovery preference on every close, whether it succeeds or is cancelled.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.selvolin.android.baumkontrolle.R;

/**
 * Sends the code from the reset mail and a new password to the licence server.
 */
public class RestorePasswordDialog extends LicenceRequestDialog {

    private String mEmail;

    public RestorePasswordDialog(Context context) {
        super(context, R.layout.dialog_restore_password);
    }

    /** Sets the address shown; call before show(). */
    public void setEmail(String email) {
        // onCreate copies mEmail into the view on first show, so a later call changes only what is
        // sent, not what is shown.
        mEmail = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.restore_email)).setText(mEmail);
    }

    @Override
    void onOk() {
        // The address sent is mEmail, not a field the user can edit.
        send("password/restore", "email", mEmail, "code", text(R.id.restore_code),
                "newPassword", text(R.id.restore_password));
    }

    @Override
    void close(boolean canceled) {
        // Either way the pending recovery ends, so it no longer reopens at start.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .remove("PREF_KEY_RECOVERYMODE_EMAIL").apply();
        super.close(canceled);
    }
}
