/*
 * Shows a date dialog set to today. When the user confirms, it formats the chosen day and writes
 * it into the EditText found in the host activity by the id given to newInstance, and does nothing
 * if no such view exists.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the picked date as dd-MM-yyyy into the activity's EditText with the
 * given view id. It opens on today's date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /** The pattern of the date this picker writes. */
    public static final String DATE_PATTERN = "dd-MM-yyyy";

    private static final String ARG_VIEW_ID = "viewId";

    public static DatePickerFragment newInstance(int viewId) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // The id is kept in the arguments, which the system restores with the fragment, rather
        // than in a field.
        args.putInt(ARG_VIEW_ID, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as Calendar expects, and SimpleDateFormat prints it one higher, so
        // month 0 becomes 01.
        calendar.set(year, month, dayOfMonth);
        EditText editText = (EditText) getActivity().findViewById(getArguments().getInt(ARG_VIEW_ID));
        // Using Locale.US keeps the digits ASCII whatever the device language.
        if (editText != null)
            editText.setText(new SimpleDateFormat(DATE_PATTERN, Locale.US).format(calendar.getTime()));
    }
}
