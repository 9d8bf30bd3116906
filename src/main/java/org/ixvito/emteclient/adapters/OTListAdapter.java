/*
 * Binds work orders to list rows, showing a colour bar for the status, a title, the creation date
 * and, for JSON orders, asset and activity counts. The title depends on the nombreListOT
 * preference. It is built from the order's elements, which are read from MyApplication.db on every
 * bind, or it is the full order name. When the title comes out empty, the element names are used
 * instead.
 */
package org.ixvito.emteclient.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;

public class OTListAdapter extends ArrayAdapter<OrdenTrabajo>{

    public OTListAdapter(Context context, int resource, List<OrdenTrabajo> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Rows are recycled, so every view below is given a value, including the blank texts for
        // non-JSON orders.
        if (convertView == null) {
            vi = LayoutInflater.from(getContext()).inflate(R.layout.ot_list_item, null);
        }
        OrdenTrabajo item = getItem(position);
        TextView textView9 = (TextView) vi.findViewById(R.id.textView9);
        TextView textView53 = (TextView) vi.findViewById(R.id.textView53);
        TextView textView55 = (TextView) vi.findViewById(R.id.textView55);
        TextView textView52 = (TextView) vi.findViewById(R.id.textView52);
        TextView textView54 = (TextView) vi.findViewById(R.id.textView54);
        View ind = vi.findViewById(R.id.ind);

        // Each known state gets its own colour; any other value shows black.
        switch (item.getOtEstado()){
            case OrdenTrabajo.ESTADO_ABIERTA:
                ind.setBackgroundColor(getContext().getResources().getColor(R.color.main_red));
                break;
            case OrdenTrabajo.ESTADO_EJECUTADA:
                ind.setBackgroundColor(getContext().getResources().getColor(R.color.main_green));
                break;
            case OrdenTrabajo.ESTADO_PARCIAL:
                ind.setBackgroundColor(getContext().getResources().getColor(R.color.tab_color));
                break;
            case OrdenTrabajo.ESTADO_ENTRAMITE:
                ind.setBackgroundColor(getContext().getResources().getColor(R.color.md_yellow_700));
                break;
            default:
                ind.setBackgroundColor(getContext().getResources().getColor(R.color.md_black_1000));
        }

        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(vi.getContext());
        // One database lookup of the order's elements runs for every row bound.
        List<ElementoJSON> elementos= MyApplication.db.getElementoByOT(item.getOtId());
        String nombreOT = "";
        // The full name is used when the preference is OtNombreCompleto or the order is not JSON.
        // Otherwise element names or references are joined with no separator, so Bomba and Valvula
        // give BombaValvula. Any other preference value leaves the title empty here.
        if(!sp.getString("nombreListOT", "").equalsIgnoreCase("OtNombreCompleto") && item instanceof OrdenTrabajoJSON) {
            for (ElementoJSON elem : elementos) {
                if (sp.getString("nombreListOT", "").equalsIgnoreCase("nombre"))
                    nombreOT = nombreOT.concat(elem.getNombre());
                if (sp.getString("nombreListOT", "").equalsIgnoreCase("referencia"))
                    nombreOT = nombreOT.concat(elem.getReferencia());
            }
        }else
            nombreOT = item.getOtNombreCompleto();
        textView9.setText(nombreOT);
        // An empty title, whether from the preference or an empty full name, falls back to the
        // joined element names; with no elements it stays empty.
        if(textView9.getText().length()==0) {
            for (ElementoJSON elem : elementos) {
                    nombreOT = nombreOT.concat(elem.getNombre());
            }
            textView9.setText(nombreOT);
        }
        textView52.setText(Utils.sdf.format(new Date(item.getOtFechaAlta())));

        if(item instanceof OrdenTrabajoJSON){
            OrdenTrabajoJSON ordenTrabajoJSON = (OrdenTrabajoJSON) item;
            int numActividades = ordenTrabajoJSON.getNumActividades();
            int numElementos = ordenTrabajoJSON.getNumElementos();
            textView53.setText(getContext().getString(R.string.numero_de_activos) + " " + numElementos);
            textView54.setText(" / " + getContext().getString(R.string.numero_de_actividades) + " " + numActividades);
            textView55.setText(item.getOtNombreCompleto());
        }else{
            // Clearing these texts keeps a recycled row from showing the counts of a JSON order it
            // held before.
            textView53.setText("");
            textView54.setText("");
            textView55.setText("");
        }

        return vi;
    }

}
