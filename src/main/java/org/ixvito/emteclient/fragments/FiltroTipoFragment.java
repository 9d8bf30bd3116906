/*
 * Fragment that shows the title and a checkable list for one filter category, chosen by the
 * integer tipo in its arguments. onCreateView switches on tipo. Values 1, 2, 9 and 10 fill the
 * list: 1 with every work order type, 2 and 9 with all geographic codes from the local database,
 * and 10 with two sort directions. Values 3 to 8 only set the title. Any other value matches no
 * case, so the title keeps its layout text and the list stays empty. Each row shows its item's
 * toString().
 */
package org.ixvito.emteclient.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;

public class FiltroTipoFragment extends Fragment{
    /**
     * An instance method that returns a new fragment rather than configuring this one; the tipo it
     * stores is the value onCreateView later reads.
     */
    public FiltroTipoFragment newInstance(int tipo)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("tipo", tipo);
        FiltroTipoFragment filtroTipo = new FiltroTipoFragment();
        filtroTipo.setArguments(bundle);
        return filtroTipo;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tipo_filtro, container, false);
        // getArguments() must have been set, so the fragment has to be created through
        // newInstance.
        int tipo = getArguments().getInt("tipo");
        TextView title = (TextView)rootView.findViewById(R.id.tipo_filtro);
        ListView lista = (ListView)rootView.findViewById(R.id.lstV);

        switch(tipo)
        {
            case 1:
                title.setText("Tipo de Mantenimiento");
                // Lists the OTType constants in their declaration order.
                final ArrayList<OrdenTrabajo.OTType> items = new ArrayList<OrdenTrabajo.OTType>(Arrays.asList(OrdenTrabajo.OTType.values()));
                ArrayAdapter<OrdenTrabajo.OTType> adapter = new ArrayAdapter<OrdenTrabajo.OTType>(getActivity().getBaseContext(),
                        android.R.layout.simple_list_item_checked, items);
                lista.setAdapter(adapter);
                lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        OTFilter filter = new OTFilter();
                        // The row position indexes items directly, because the adapter shows that
                        // same list in the same order.
                        filter.setType(items.get(position));
                    }
                });
                break;
            case 2:
                title.setText("C\u00f3digo Geogr\u00e1fico");
                // The raw cast requires queryForAllCG to return an ArrayList at runtime; any other
                // List type throws ClassCastException here.
                final ArrayList<CodGeoJSON> codigosGeograficos = (ArrayList) MyApplication.db.queryForAllCG();
                ArrayAdapter<CodGeoJSON> adapter1 = new ArrayAdapter<CodGeoJSON>(getActivity().getBaseContext(), android.R.layout.simple_list_item_checked, codigosGeograficos);
                lista.setAdapter(adapter1);
                break;
            case 3:
                title.setText("Instalaci\u00f3n");
                break;
            case 4:
                title.setText("Activos");
                break;
            case 5:
                title.setText("Periodicidad");
                break;
            case 6:
                title.setText("Estado");
                break;
            case 7:
                title.setText("Refer\u00e9ncia");
                break;
            case 8:
                title.setText("N\u00famero de Inventario");
                break;
            case 9:
                title.setText("Ordenar por");
                final ArrayList<CodGeoJSON> codigosGeograficos1 = (ArrayList) MyApplication.db.queryForAllCG();
                ArrayAdapter<CodGeoJSON> adapter2 = new ArrayAdapter<CodGeoJSON>(getActivity().getBaseContext(), android.R.layout.simple_list_item_checked, codigosGeograficos1);
                lista.setAdapter(adapter2);
                break;
            case 10:
                title.setText("Sentido");
                // Position 0 is the ascending entry and position 1 the descending one.
                final ArrayList<String> items1 = new ArrayList<String>(Arrays.asList("Ascendete", "Descendente"));
                ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity().getBaseContext(),
                        android.R.layout.simple_list_item_checked, items1);
                lista.setAdapter(adapter3);
                lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {

                    }
                });
                break;
        }

        return rootView;
    }
}
