/*
 * A form for a direct corrective-maintenance request. Each widget writes its value into one
 * request object held by the fragment as soon as it changes, except the description, which is
 * copied when Create is pressed. The geographic code is picked in a dialog of centres and their
 * codes read from the local database. Create checks the required fields, then sends the request
 * with CorrectivoOMDirecto. On success it clears the widgets and starts a fresh request.
 */
package org.ixvito.emteclient.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.adapters.DialogCorrectivoDirectoCG;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.InstalacionJSON;
import org.ixvito.emteclient.beans.SolicitudOtrosMantenimientosJSON;
import org.ixvito.emteclient.communication.CorrectivoOMDirecto;

public class OTCorrectivoDirectoFragment extends Fragment{
    /**
     * Replaced after each successful send; the listeners read this field when they run, so they
     * write into the current request.
     */
    private SolicitudOtrosMantenimientosJSON solicitudOtrosMantenimientosJSON;

    /**
     * Created with the fragment instance rather than the view, so values survive the view being
     * rebuilt.
     */
    public OTCorrectivoDirectoFragment() {
        solicitudOtrosMantenimientosJSON= new SolicitudOtrosMantenimientosJSON();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ot_correctivo_directo, container, false);

        //--------- DECLARACION DE COMPONENTES-------------------------
        final EditText motivoCorrectivo = (EditText) view.findViewById(R.id.editTextDescripcionCorrectivo);
        final Button fecha = (Button) view.findViewById(R.id.correctivoFecha);
        final Spinner prioridad = (Spinner) view.findViewById(R.id.spinnerPrioridad);
        final Button codgeo = (Button) view.findViewById(R.id.buttonCG);
        final Spinner instal = (Spinner) view.findViewById(R.id.spinnerInstalacion);
        final Button btnCrear = (Button) view.findViewById(R.id.buttonCrearCorrectivo);

        //-----------------------------------------------------------

       fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {



                        // The month arrives zero-based and gets +1. Indexes 0–8 get a leading
                        // zero, so index 2 shows as "03" and index 10 as "11". The day is not
                        // padded.
                        String sdate = dayOfMonth+"/" + (month<9?"0":"") + (month + 1) + "/" + year;
                        fecha.setText(sdate);


                        // The text is parsed back to midnight of the chosen day. The current time
                        // is formatted and reparsed to keep only the time of day.
                        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        Date date = null;
                        Date time = null;
                        try {
                            date = sdfDate.parse(sdate);
                            time= sdfTime.parse(sdfTime.format(new Date().getTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The date's midnight plus the time of day is stored. The time parses as a
                        // moment of 1 Jan 1970 in the default time zone, so that day's offset is
                        // added back. If either parse fails, date or time stays null and this line
                        // throws.
                        solicitudOtrosMantenimientosJSON.setFecha(date.getTime()+ time.getTime()+TimeZone.getDefault().getOffset(time.getTime()) );
                    }
                },  Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
           }
        });

        //----------------------DECLARACION LISTA PRIORIDAD--------------------------------
        final List prioridadList = new ArrayList<String>();
        // The placeholder sits at position 0, so the stored priority is 0 for "--" and 1..n for
        // the entries of the array.
        prioridadList.add("--");
        prioridadList.addAll(Arrays.asList(getResources().getStringArray(R.array.PrioridadString)));
        ArrayAdapter<String> adapterPrioridad = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_spinner_dropdown_item,prioridadList);
        prioridad.setAdapter(adapterPrioridad);
        prioridad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is stored as the priority, and validation rejects 0.
                solicitudOtrosMantenimientosJSON.setPrioridad(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //----------------------------------------------------------------------------------

        codgeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflaterCG= LayoutInflater.from(view.getContext());
                View dialog_layout= inflaterCG.inflate(R.layout.dialog_codigo_geografico, null);
                // A new dialog is built on each tap, filled from the database at that moment.
                final Dialog d= new Dialog(view.getContext());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(dialog_layout);

                /////// Lista Geografica///////
                ArrayList<CentroJSON> listaCentros = new ArrayList<>(MyApplication.db.getListCentros());
                ExpandableListView elvCentros = (ExpandableListView)dialog_layout.findViewById(R.id.lvExpCG);
                HashMap<CentroJSON, List<CodGeoJSON>> elementos= new HashMap<>();
                for (CentroJSON centro : listaCentros)
                {
                    // One database query per centre, mapping each centre to its geographic codes.
                    elementos.put(centro,MyApplication.db.getCodGeoByCentroId(centro.getCodCentro()));
                }
                // The adapter gets the code button, the dialog and the request current at this
                // tap.
                elvCentros.setAdapter( new DialogCorrectivoDirectoCG( inflater.getContext(), elementos,codgeo,d,solicitudOtrosMantenimientosJSON) );


                d.show();
                // Set after show() so the dialog spans the screen width.
                d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        final List instalacion = MyApplication.db.getInstalacion();
        // The spinner shows each installation through its toString.
        final ArrayAdapter<InstalacionJSON> adapterInstal = new ArrayAdapter<InstalacionJSON>(getActivity().getBaseContext(),android.R.layout.simple_spinner_dropdown_item,instalacion);
        instal.setAdapter(adapterInstal);
        instal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                InstalacionJSON install =  adapterInstal.getItem(position);
                // The request stores the installation's id, not the spinner position.
                solicitudOtrosMantenimientosJSON.setInstalacion(install.getIdInstalacion());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        btnCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The description is read only here, at click time.
                solicitudOtrosMantenimientosJSON.setDescripcion(motivoCorrectivo.getText().toString());

                // A field counts as unset when the description is empty, the date is -1 or the
                // geographic code, installation or priority is 0.
                if ((solicitudOtrosMantenimientosJSON.getDescripcion().length()>0)&&(solicitudOtrosMantenimientosJSON.getFecha()!=-1)&&(solicitudOtrosMantenimientosJSON.getIdCodGeografico()!=0)&&(solicitudOtrosMantenimientosJSON.getInstalacion()!=0)&&(solicitudOtrosMantenimientosJSON.getPrioridad()!=0))
                {
                    // The send runs with the request as it stands; the fields are reset only if
                    // the result is true.
                    new CorrectivoOMDirecto(view.getContext(), new CorrectivoOMDirecto.OnFinished() {
                        @Override
                        public void onFinished(boolean result) {
                            if (result){
                                final String TAG = "TAG";
                                Log.i(TAG, String.valueOf(result));
                                motivoCorrectivo.setText("");
                                // Resetear: a new request, holding only the installation shown.
                                solicitudOtrosMantenimientosJSON = new SolicitudOtrosMantenimientosJSON();
                                fecha.setText("--/--/----");
                                prioridad.setSelection(0);
                                codgeo.setText("Seleccionar c\u00f3digo geogr\u00e1fico");
                                instal.setSelection(0);
                                // Sets the installation directly, so the new request holds the id
                                // of the first entry that the spinner now shows.
                                solicitudOtrosMantenimientosJSON.setInstalacion(adapterInstal.getItem(0).getIdInstalacion());
                            }
                        }
                    }).execute(solicitudOtrosMantenimientosJSON);

                }else {
                    // The alert can't be cancelled; the user must press Aceptar, and the entered
                    // values stay in place.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage("Rellene los campos necesarios poder crear la solicitud de mantenimiento correctivo directo");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Aceptar", null);
                    builder.create();
                    builder.show();

                }

            }
        });


        return view;
    }

}
