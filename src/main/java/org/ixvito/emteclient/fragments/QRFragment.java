/*
 * Takes an element reference, from the text field or from an external scanner app. It then
 * replaces itself with an OTListFragment filtered by that reference, kept on the back stack. A
 * scan comes back either to onActivityResult, when it was started here, or as a "SCAN_RESULT"
 * argument when the view is built; both fill the field and open the list at once. The static scan
 * method is also used by OTObtenerFragment.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MainActivity;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.OTFilter;

/**
 * Asset history: a reference, typed or read by a scanner app, is looked up on the server and its
 * OTs are listed online.
 */
public class QRFragment extends Fragment {

    private EditText referencia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        referencia = (EditText) v.findViewById(R.id.editText22);
        v.findViewById(R.id.button22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.setLectorOrigen(MainActivity.QR);
                scan(QRFragment.this);
            }
        });
        v.findViewById(R.id.button80).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistory();
            }
        });
        String scanned = getArguments() != null ? getArguments().getString("SCAN_RESULT") : null;
        if (scanned != null) {
            // The argument is removed once used, so rebuilding this view, for example on Back from
            // the list, does not look the reference up again.
            getArguments().remove("SCAN_RESULT");
            referencia.setText(scanned);
            showHistory();
        }
        return v;
    }

    /** Starts the scanner app; its "SCAN_RESULT" comes back through onActivityResult. */
    static void scan(Fragment fragment) {
        try {
            // The request code 0 is not checked by the onActivityResult handlers shown, so any
            // result with SCAN_RESULT is taken as a scan.
            fragment.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the SCAN action, a toast is shown and nothing else
            // happens.
            Toast.makeText(fragment.getActivity(), R.string.leer_qr_link, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            referencia.setText(data.getStringExtra("SCAN_RESULT"));
            showHistory();
        }
    }

    private void showHistory() {
        String ref = referencia.getText().toString().trim();
        if (ref.isEmpty()) {
            referencia.setError(getString(R.string.debe_introducir_referencia));
            return;
        }
        OTListFragment list = new OTListFragment();
        // Writes into the arguments OTListFragment already holds, since no Bundle is created here;
        // OTFilter(true, ref) carries the reference to the list.
        list.getArguments().putParcelable("filter", new OTFilter(true, ref));
        // commitAllowingStateLoss does not throw if the activity has already saved its state, as
        // it may have when the scan result arrives.
        getFragmentManager().beginTransaction().replace(R.id.container, list, "id2list").addToBackStack(null).commitAllowingStateLoss();
    }
}
