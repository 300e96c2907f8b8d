package com.midelia.android.nightshift;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A time picker opened at the given date's hour and minute; the time set goes to the target
 * fragment with the target request code.
 */
public class IntervalTimePickerDialogWithCallBackFragment extends DialogFragment {

    private static final String ARG_TIME = "time";

    public interface IntervalPickerDialogListener {
        void onTimeSet(int hourOfDay, int minute, int requestCode);
    }

    public static IntervalTimePickerDialogWithCallBackFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIME, date);
        IntervalTimePickerDialogWithCallBackFragment fragment =
                new IntervalTimePickerDialogWithCallBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) getArguments().getSerializable(ARG_TIME));
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ((IntervalPickerDialogListener) getTargetFragment())
                        .onTimeSet(hourOfDay, minute, getTargetRequestCode());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }
}
