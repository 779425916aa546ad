/*
 * Passes the listener and the initial date straight to DatePickerDialog, with the month counted
 * from 0 as there, and adds no behaviour of its own.
 */
package de.selvolin.android.baumkontrolle.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The DatePickerDialog that TreeFragment uses below API 21, where the dialog's own buttons are
 * replaced by explicit ones.
 */
public class DatePickerDialogFixed extends DatePickerDialog {

    public DatePickerDialogFixed(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
