/*
 * Lists the stored centres and, after a yes in a confirmation dialog, asks the server for the
 * chosen centre's checklist sheets through ObtenerCheckTask. When the task succeeds and sheets are
 * held in MyApplication, it opens HojaConductivoFragment in place of this screen, with the centre
 * name as argument. The static centrosConCodigos builds the centre-to-codes map that the
 * expandable lists on other screens pass to their adapters.
 */
package org.ixvito.emteclient.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.SolicitudDescargaChecksJSON;
import org.ixvito.emteclient.communication.ObtenerCheckTask;

/**
 * The centres; choosing one downloads its checklist sheets and opens them.
 */
public class ObtenerCentrosList extends Fragment {

    /** Each centre with its geographic codes, as the code lists show them. */
    static HashMap<CentroJSON, List<CodGeoJSON>> centrosConCodigos() {
        // Runs one database query per centre. HashMap iteration order does not follow the
        // database's order, so group positions in the expandable lists need not match the order of
        // this centre list.
        HashMap<CentroJSON, List<CodGeoJSON>> map = new HashMap<>();
        for (CentroJSON centro : MyApplication.db.getListCentros()) {
            map.put(centro, MyApplication.db.getCodGeoByCentroId(centro.getCodCentro()));
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_seleccion_centro, container, false);
        // The click handler reads this same list by position, so it must stay the list given to
        // the adapter.
        final List<CentroJSON> centros = MyApplication.db.getListCentros();
        ListView list = (ListView) v.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, centros));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CentroJSON centro = centros.get(position);
                new AlertDialog.Builder(getActivity()).setTitle(centro.getNombreCentro()).setMessage(R.string.desea_autoasignar_checkList)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                descargar(centro);
                            }
                        })
                        .setNegativeButton(R.string.cancelar, null).show();
            }
        });
        return v;
    }

    private void descargar(final CentroJSON centro) {
        SolicitudDescargaChecksJSON solicitud = new SolicitudDescargaChecksJSON();
        // Only the centre's code is set on the request.
        solicitud.setCentroId(centro.getCodCentro());
        new ObtenerCheckTask(getActivity(), new ObtenerCheckTask.OnFinished() {
            @Override
            public void onFinished(boolean result) {
                // The sheets are read from MyApplication after the task ends. isAdded keeps the
                // code from replacing fragments when this fragment has left its activity while the
                // download ran, since its fragment manager is then gone.
                if (result && MyApplication.getHojasConductivo() != null && !MyApplication.getHojasConductivo().isEmpty() && isAdded()) {
                    HojaConductivoFragment hoja = new HojaConductivoFragment();
                    Bundle args = new Bundle();
                    args.putString("centroInfoCheck", centro.getNombreCentro());
                    hoja.setArguments(args);
                    // addToBackStack lets Back return from the sheets to the centre list.
                    getFragmentManager().beginTransaction().replace(R.id.container, hoja, "id7").addToBackStack(null).commit();
                }
            }
        }).execute(solicitud);
    }
}
