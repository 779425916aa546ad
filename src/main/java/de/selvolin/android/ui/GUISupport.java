/*
 * Two static helpers for user feedback: a long toast for error text, and an alert with a title, a
 * message and an OK button that only dismisses it.
 */
package de.selvolin.android.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.selvolin.android.baumkontrolle.R;

public class GUISupport {

    /** Shows the error text as a long toast. */
    public static void notifyError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Shows a titled message with an OK button. */
    public static void showDialog(Activity activity, int titleRes, int messageRes) {
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(R.string.common_dialog_ok, null).show();
    }
}
