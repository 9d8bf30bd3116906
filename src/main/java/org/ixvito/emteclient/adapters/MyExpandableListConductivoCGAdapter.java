/*
 * Lists geographic codes grouped by centre and, when a code is tapped, asks for confirmation
 * before loading its conductivo sheets. Group and child lookups copy the map's key set into a list
 * on each call, so positions follow the map's iteration order. A tap stores the chosen code in
 * MyApplication, builds a request with the code's id and opens a dialog. On Yes,
 * ObtenerListaConductivo runs, and when it reports success the sheet list held in MyApplication
 * decides between opening ListaHojasConductivoGeo and showing a notice.
 */
package org.ixvito.emteclient.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MainActivity;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.SolicitudConductivoGeoJSON;
import org.ixvito.emteclient.communication.ObtenerListaConductivo;
import org.ixvito.emteclient.fragments.ListaHojasConductivoGeo;

public class MyExpandableListConductivoCGAdapter extends BaseExpandableListAdapter{

    private final LayoutInflater inflater;
    private final HashMap<CentroJSON,List<CodGeoJSON>> listData;

    public MyExpandableListConductivoCGAdapter(Context context, HashMap<CentroJSON, List<CodGeoJSON>> listData) {
        inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getGroupCount() {
        return listData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each call copies the key set into a new list, so its cost grows with the number of
        // groups; a position past the key count throws.
        CentroJSON key = new ArrayList<>(listData.keySet()).get(groupPosition);
        return listData.get(key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        List<CentroJSON> keys = new ArrayList<>(listData.keySet());
        return keys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CentroJSON key = new ArrayList<>(listData.keySet()).get(groupPosition);
        return listData.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group reports id 0 and children use their index, so ids repeat across groups, and
        // hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new group row is inflated on each call and convertView is never reused; names get 120
        // pixels of left padding.
        final View convertView1 = inflater.inflate(R.layout.simple_list_item_1, null);

        TextView txtValue = (TextView) convertView1.findViewById(android.R.id.text1);
        txtValue.setText(((CentroJSON) this.getGroup(groupPosition)).getNombreCentro());
        txtValue.setPadding(120,0,0,0);
        return convertView1;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are recycled, so colour, padding, listener and text are set again on each
        // bind.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.simple_list_item_1, null);
        }
        TextView txtValue = (TextView) convertView.findViewById(android.R.id.text1);
        txtValue.setTextColor(convertView.getResources().getColor(R.color.secondary_text));
        txtValue.setPadding(50,0,50,0);
        // Replacing the listener on each bind makes a recycled row open the code it currently
        // shows.
        txtValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CodGeoJSON solicitud = (CodGeoJSON) MyExpandableListConductivoCGAdapter.this.getChild(groupPosition, childPosition);
                // The selected code is stored for the whole application before the dialog opens,
                // so it stays set even if the user then cancels.
                MyApplication.setCodigoGeoSelect(solicitud.getCodigoGeografico());
                final SolicitudConductivoGeoJSON solicitudAutoAsignacionJSON = new SolicitudConductivoGeoJSON();
                // Only the numeric id goes into the request; the display code is passed separately
                // for the message.
                solicitudAutoAsignacionJSON.setCodigoGeograficoId(solicitud.getIdCodGeografico());

                MyExpandableListConductivoCGAdapter.this.mostarListaConductivo(solicitudAutoAsignacionJSON, solicitud.getCodigoGeografico());
            }
        });
        txtValue.setText(((CodGeoJSON) this.getChild(groupPosition, childPosition)).getCodigoGeografico());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    private void mostarListaConductivo(final SolicitudConductivoGeoJSON solicitudAutoAsignacionJSON, String codigoGeografico){
        // The message is the resource text, a space, the code and a question mark.
        String mensaje = inflater.getContext().getResources().getString(R.string.desea_obtener_conductivo_lista) + " " + codigoGeografico + "?";
        new AlertDialog.Builder(inflater.getContext())
                .setMessage(mensaje)
                // Set the action buttons
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback casts the context to AppCompatActivity, so the adapter must
                        // be built with such an activity or a ClassCastException follows once
                        // sheets are found.
                        ObtenerListaConductivo obtenerListaConductivo = new ObtenerListaConductivo(inflater.getContext(), new ObtenerListaConductivo.OnFinished() {
                            @Override
                            public void onFinished(boolean result) {
                                // Show the list only when there are sheets for this code
                                if (result) {
                                    // The count comes from MyApplication, not from the callback;
                                    // when result is false nothing is shown at all.
                                    if (MyApplication.getHojasConductivoGeo().size() > 0) {
                                        FragmentManager fragmentManager = ((AppCompatActivity) inflater.getContext()).getSupportFragmentManager();
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        ListaHojasConductivoGeo fragment = new ListaHojasConductivoGeo();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("destino", MainActivity.VER_LISTA_CONDUCTIVO);
                                        fragment.setArguments(bundle);
                                        // Replacing the container with tag id97 and adding the
                                        // step to the back stack lets Back return to this list.
                                        ft.replace(R.id.container, fragment, "id97");
                                        ft.addToBackStack(null).commit();
                                    } else {
                                        // An empty list gets a plain notice with only a cancel
                                        // button.
                                        new AlertDialog.Builder(inflater.getContext())
                                                .setMessage("No existen hojas de conductivo en este código geográfico")
                                                .setNegativeButton(R.string.cancelar, null)
                                                .show();
                                    }
                                }
                            }
                        });
                        obtenerListaConductivo.execute(solicitudAutoAsignacionJSON);
                    }
                })
                .setNegativeButton(R.string.cancelar, null).show();
    }
}
