/*
 * Dialog that lets the user pick a date and then a time, with one picker visible at a time, and
 * holds the result in a LocalDateTime. The value starts at the current time with seconds set to
 * zero. Each picker's change listener overwrites its own fields and refreshes a text label, the
 * toggle switches which picker is shown, and the set button only dismisses. Callers read the
 * result through getSelectedDate, which converts it using the device's default time zone.
 */
package org.ixvito.emteclient.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import org.ixvito.emteclient.R;

public class DateTimePickerDialog extends Dialog{
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final ToggleButton toggleButton;
    private final TextView dateTimeText;
    private LocalDateTime dateTime;
    /**
     * Shows a two-digit day, month and year followed by 24-hour time such as 14:07; seconds are
     * not shown.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());

    public DateTimePickerDialog(Context context)
    {
        super(context);
        dateTime = LocalDateTime.now();
        dateTime = dateTime.withSecond(0);
        setContentView(R.layout.date_time_picker_dialog);
        toggleButton = (ToggleButton)findViewById(R.id.toggleButton);
        datePicker = (DatePicker)findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // DatePicker months start at 0, hence the +1: a reported 0 becomes January. Setting the
        // month before the day can clamp a 31st to the new month's last day, but the day set on
        // the next line then overwrites it.
        datePicker.setOnDateChangedListener((datePicker, i, i1, i2) -> {
            dateTime = dateTime.withYear(i);
            dateTime = dateTime.withMonth(i1 + 1);
            dateTime = dateTime.withDayOfMonth(i2);
            updateViewTextDate();
        });

        dateTimeText = (TextView)findViewById(R.id.textCurrentDate);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                dateTime = dateTime.withHour(hourOfDay);
                dateTime = dateTime.withMinute(minute);
                dateTime = dateTime.withSecond(0);
                updateViewTextDate();
            }
        });

        addDimissListener(this);
        addToogleListener();
        // The dialog opens on the date picker. The label keeps its layout text until either picker
        // reports a change.
        timePicker.setVisibility(View.GONE);
    }

    private void addToogleListener()
    {
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(toggleButton.isChecked())
                {
                    datePicker.setVisibility(View.GONE);
                    timePicker.setVisibility(View.VISIBLE);
                }
                else
                {
                    datePicker.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addDimissListener(final Dialog dialog)
    {
        ((Button)findViewById(R.id.set_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    private void updateViewTextDate()
    {
        dateTimeText.setText(sdf.format(getSelectedDate()));
    }

    public Date getSelectedDate()
    {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

}
