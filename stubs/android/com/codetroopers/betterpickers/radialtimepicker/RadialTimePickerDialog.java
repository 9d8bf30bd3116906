package com.codetroopers.betterpickers.radialtimepicker;

/**
 * Stand-in for the older betterpickers RadialTimePickerDialog, which no registry serves: it hands
 * on to RadialTimePickerDialogFragment of betterpickers 2.5.2 and keeps the older listener form.
 */
public class RadialTimePickerDialog extends RadialTimePickerDialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }

    public static RadialTimePickerDialog newInstance(final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        final RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.initialize(new RadialTimePickerDialogFragment.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialTimePickerDialogFragment fragment, int h, int m) {
                listener.onTimeSet(dialog, h, m);
            }
        }, hourOfDay, minute, is24HourMode);
        return dialog;
    }
}
