/*
 * Ends each of three tabs in a self-assignment request to the server. One tab lists the centres,
 * one an expandable list of geographic codes, and one takes an element reference typed by hand or
 * read by a scanner app. The centre and reference paths first read both dates through solicitud(),
 * which returns null and marks the field when a date does not parse. They then ask for
 * confirmation in confirmar() and, on yes, run AssignerByCentro or AssignerByReferencia. A scanned
 * reference arrives either as a "SCAN_RESULT" argument or through onActivityResult, and both
 * switch to the reference tab and fill it.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MainActivity;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.adapters.MyExpandableListCGAdapter;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.SolicitudAutoAsignacionJSON;
import org.ixvito.emteclient.communication.AssignerByCentro;
import org.ixvito.emteclient.communication.AssignerByReferencia;

/**
 * Self-assignment of free OTs between two dates: of a whole centre, of a geographic code (the
 * adapter asks the types and sends it), or of an element reference, typed or scanned.
 */
public class OTObtenerFragment extends Fragment {

    /**
     * desde and hasta hold dates in dd/MM/yyyy as the pickers write them; referencia is the field
     * on the reference tab.
     */
    private EditText desde, hasta, referencia;
    private TabHost tabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_obtener_ot, container, false);
        desde = (EditText) v.findViewById(R.id.editText4);
        hasta = (EditText) v.findViewById(R.id.editText3);
        referencia = (EditText) v.findViewById(R.id.editText2);
        datePicker(desde);
        datePicker(hasta);

        tabHost = (TabHost) v.findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost found by id, because it wires the tab widget
        // and content frame that addTab uses.
        tabHost.setup();
        // The order of addTab fixes the indexes: 0 centre, 1 geographic code, 2 reference, which
        // is why the scan handling selects tab 2.
        tabHost.addTab(tabHost.newTabSpec("centro").setIndicator(getString(R.string.tab_centro_menusync)).setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("cg").setIndicator(getString(R.string.tab_cod_geo_menusync)).setContent(R.id.tab2));
        tabHost.addTab(tabHost.newTabSpec("qr").setIndicator(getString(R.string.tab_qr_menusync)).setContent(R.id.tab3));

        // The click handler reads this same list by position, so it must be the list the adapter
        // shows.
        final List<CentroJSON> centros = MyApplication.db.getListCentros();
        ListView listCentros = (ListView) v.findViewById(R.id.tab1);
        listCentros.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, centros));
        listCentros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SolicitudAutoAsignacionJSON solicitud = solicitud();
                if (solicitud == null) return;
                // The centre is sent as a geographic code made of "C" and its code, so centre 12
                // goes as "C12".
                solicitud.setCodigoGeofrafico("C" + centros.get(position).getCodCentro());
                // false makes confirmar run AssignerByCentro rather than the reference task.
                confirmar(centros.get(position).getNombreCentro(), R.string.desea_autoasignar_centro, solicitud, false);
            }
        });
        ((ExpandableListView) v.findViewById(R.id.tab2)).setAdapter(new MyExpandableListCGAdapter(getActivity(), ObtenerCentrosList.centrosConCodigos()));

        // Records OBTENER_OT as the reader origin, then starts the scan from this fragment so that
        // the result comes back to this fragment's onActivityResult.
        v.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.setLectorOrigen(MainActivity.OBTENER_OT);
                QRFragment.scan(OTObtenerFragment.this);
            }
        });
        v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                asignarReferencia();
            }
        });
        // A reference handed in as an argument is shown on the reference tab but not sent until
        // the user presses the button, and it still needs both dates.
        String scanned = getArguments() != null ? getArguments().getString("SCAN_RESULT") : null;
        if (scanned != null) {
            tabHost.setCurrentTab(2);
            referencia.setText(scanned);
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, or one without data, leaves the current tab and the text as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            tabHost.setCurrentTab(2);
            referencia.setText(data.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * Makes the field open a date picker set to today. The chosen date is written in the same
     * dd/MM/yyyy pattern that solicitud() parses, and any earlier error on the field is cleared.
     */
    private void datePicker(final EditText field) {
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, so 5 March 2025 arrives as month 2 and is
                        // written "05/03/2025".
                        field.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", dayOfMonth, month + 1, year));
                        field.setError(null);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /** A request with both dates and both types, or null (and the field marked) when a date is missing. */
    private SolicitudAutoAsignacionJSON solicitud() {
        // An empty text, or one in another layout such as "2026-12-31", throws ParseException, so
        // the field is marked and no request is built.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SolicitudAutoAsignacionJSON solicitud = new SolicitudAutoAsignacionJSON();
        try {
            // getTime gives the parsed day's start in the default time zone, as milliseconds.
            solicitud.setFechaInicio(format.parse(desde.getText().toString()).getTime());
        } catch (ParseException e) {
            desde.setError("Fecha no válida");
            return null;
        }
        // The end date is checked only after the start date parses, so at most one field is marked
        // on each attempt.
        try {
            solicitud.setFechaFin(format.parse(hasta.getText().toString()).getTime());
        } catch (ParseException e) {
            hasta.setError("Fecha no válida");
            return null;
        }
        // Both the correctivo and the preventivo types are requested on every path that builds its
        // request here.
        solicitud.getTipoAsignacion().add(SolicitudAutoAsignacionJSON.TipoAsignacion.CORRECTIVO);
        solicitud.getTipoAsignacion().add(SolicitudAutoAsignacionJSON.TipoAsignacion.PREVENTIVO);
        return solicitud;
    }

    /**
     * Sends the trimmed reference as the request's geographic code. An empty reference marks the
     * field and sends nothing, and so do bad dates, through solicitud().
     */
    private void asignarReferencia() {
        String ref = referencia.getText().toString().trim();
        if (ref.isEmpty()) {
            referencia.setError(getString(R.string.debe_introducir_referencia));
            return;
        }
        SolicitudAutoAsignacionJSON solicitud = solicitud();
        if (solicitud == null) return;
        solicitud.setCodigoGeofrafico(ref);
        confirmar(ref, R.string.desea_autoasignar_por_referencia, solicitud, true);
    }

    /**
     * porReferencia picks which task runs with the request as built; cancel closes the dialog
     * without sending.
     */
    private void confirmar(String titulo, int mensaje, final SolicitudAutoAsignacionJSON solicitud, final boolean porReferencia) {
        new AlertDialog.Builder(getActivity()).setTitle(titulo).setMessage(mensaje)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (porReferencia) {
                            new AssignerByReferencia(getActivity(), new AssignerByReferencia.OnFinished() {
                                @Override
                                public void onFinished(boolean asignado) {
                                }
                            }).execute(solicitud);
                        } else {
                            new AssignerByCentro(getActivity(), new AssignerByCentro.OnFinished() {
                                @Override
                                public void onFinished(boolean asignado) {
                                }
                            }).execute(solicitud);
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, null).show();
    }
}
