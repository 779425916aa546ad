/*
 * Subclasses supply the layout and onOk, which usually calls send. The success callback closes
 * with mIsCanceled false, the failure callback fills the error view, and Cancel closes with
 * mIsCanceled true, so owners read mIsCanceled after dismissal to learn the outcome.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.licence.LicenceHandler;
import de.selvolin.android.baumkontrolle.licence.LicenceHandlerRunnable;

/**
 * Base of the login's small dialogs: a layout with OK, Cancel and an error text (ids dialog_ok,
 * dialog_cancel, dialog_error). OK sends one request to the licence server; the dialog closes
 * as not cancelled only when the server agrees, else it shows the server's error and stays open.
 */
abstract class LicenceRequestDialog extends Dialog {

    /**
     * Starts true, so a dialog dismissed any way other than a server success, such as Back, counts
     * as cancelled.
     */
    public boolean mIsCanceled = true;
    private final int mLayoutId;

    LicenceRequestDialog(Context context, int layoutId) {
        super(context);
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutId);
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> close(true));
        findViewById(R.id.dialog_ok).setOnClickListener(v -> onOk());
    }

    /** Run by OK: sends the dialog's fields, or shows an error. */
    abstract void onOk();

    /** Sends the key/value pairs to the server path. */
    void send(String path, String... keyValues) {
        LicenceHandler.Instance(getContext()).request(path, new LicenceHandlerRunnable() {
            @Override
            public void run() {
                close(false);
            }
        }, new LicenceHandlerRunnable() {
            @Override
            public void run() {
                // A failure with a JSON answer shows its error field, which is empty if absent; no
                // answer at all, as with no connection, shows the unreachable text.
                showError(getResult() != null ? getResult().optString("error")
                        : getContext().getString(R.string.licence_server_unreachable));
            }
        }, keyValues);
    }

    void showError(String text) {
        ((TextView) findViewById(R.id.dialog_error)).setText(text);
    }

    void close(boolean canceled) {
        mIsCanceled = canceled;
        dismiss();
    }

    String text(int editTextId) {
        return ((EditText) findViewById(editTextId)).getText().toString();
    }
}
