/*
 * Opens a DateTimePickerDialog when the test button is pressed and shows a toast once the dialog
 * is dismissed.
 */
package org.ixvito.emteclient.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.dialogs.DateTimePickerDialog;

public class TestDateTimeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_datetime_picker);

        final Button button = (Button) findViewById(R.id.testButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDateTimePicker();
            }
        });

    }

    private void ShowDateTimePicker() {
        DateTimePickerDialog dial = new DateTimePickerDialog(this);

        // The toast appears on every dismissal the dialog reports; the listener does not read the
        // chosen date or time.
        dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Toast.makeText(TestDateTimeActivity.this, "Fecha OK", Toast.LENGTH_LONG).show();
            }
        });
        dial.show();
    }
}
