/*
 * Posts the typed code to the access-code path; the base dialog closes on success or shows the
 * server's error.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.content.Context;

import de.selvolin.android.baumkontrolle.R;

/**
 * Has the licence server check an access code; mIsCanceled stays true unless it accepts the code.
 */
public class AccessCodeDialog extends LicenceRequestDialog {

    public AccessCodeDialog(Context context) {
        super(context, R.layout.dialog_access_code);
    }

    @Override
    void onOk() {
        send("access-code", "code", text(R.id.access_code));
    }
}
