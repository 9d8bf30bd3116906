/*
 * Lists the names of the geo sheets held app-wide, and a tap opens VisorConductivo for the chosen
 * sheet. The sheet travels as the serializable "hojaJson" argument, and the change goes on the
 * back stack so Back returns to the list.
 */
package org.ixvito.emteclient.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.HojaConductivoGeoJSON;

public class ListaHojasConductivoGeo extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_lista_hojas_conductivo_geo, container, false);

        final List<HojaConductivoGeoJSON> listhojas = MyApplication.getHojasConductivoGeo();

        ListView lv= (ListView)v.findViewById(R.id.listView1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes the shared list directly. This works because the adapter's
                // names are built from that same list, in the same order.
                final HojaConductivoGeoJSON conductivo = listhojas.get(position);
                // The inflater's context is cast to AppCompatActivity, so this expects to be
                // hosted by one.
                FragmentTransaction transaction = ((AppCompatActivity) inflater.getContext()).getSupportFragmentManager().beginTransaction();
                VisorConductivo vc = new VisorConductivo();

                Bundle bundle = new Bundle();
                bundle.putSerializable("hojaJson", conductivo);
                vc.setArguments(bundle);

                transaction.replace(R.id.container, vc, "id1010");
                transaction.addToBackStack(null).commit();

            }
        });


        List<String> listnombres= new ArrayList<String>();
        // One name per sheet, kept in list order so it lines up with click positions.
        for (HojaConductivoGeoJSON h : listhojas) listnombres.add(h.getHcgNombre());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_list_item_1, listnombres);

        lv.setAdapter(adapter);
        return v;

    }
}
