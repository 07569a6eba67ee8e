/*
 * A DialogFragment that builds a DatePickerDialog from three Calendar arguments and passes the
 * user's pick to a listener. onCreateDialog reads the arguments, opens the dialog on the current
 * date and sets the min and max bounds. When the user confirms, the dialog calls back onDateSet,
 * which forwards the values unchanged.
 */
package com.free.jcdjb.ui.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker set to the "datepicker_current_date" argument and limited to the
 * "datepicker_start_date" and "datepicker_end_date" arguments (Calendars). The picked date goes
 * to the OnSelectedDateListener, month zero-based.
 */
public class CustomDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnSelectedDateListener mListener;

    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int month, int day);
    }

    public void setOnSelectedDateListener(OnSelectedDateListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All three arguments must be present Calendars; if "datepicker_current_date" is absent,
        // the cast yields null and current.get throws before the dialog is built.
        Calendar current = (Calendar) getArguments().getSerializable("datepicker_current_date");
        Calendar start = (Calendar) getArguments().getSerializable("datepicker_start_date");
        Calendar end = (Calendar) getArguments().getSerializable("datepicker_end_date");
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, current.get(Calendar.YEAR),
                current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        // The bounds are absolute instants from the Calendars' millis, so a start Calendar at noon
        // still allows its whole day in the picker.
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // setOnSelectedDateListener has to run before the user confirms; if it hasn't, mListener
        // is null here.
        mListener.onSelectedDate(year, month, day);
    }
}
