package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker (24-hour) that writes the picked time as HH:mm into the activity's EditText with the
 * given view id. It opens on the current time.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /** The pattern of the time this picker writes. */
    public static final String TIME_PATTERN = "HH:mm";

    private static final String ARG_VIEW_ID = "viewId";

    public static TimePickerFragment newInstance(int viewId) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_ID, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EditText editText = (EditText) getActivity().findViewById(getArguments().getInt(ARG_VIEW_ID));
        if (editText != null)
            editText.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }
}
