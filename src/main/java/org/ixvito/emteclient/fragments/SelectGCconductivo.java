package org.ixvito.emteclient.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.adapters.MyExpandableListConductivoCGAdapter;

/**
 * First step of a conductivo sheet: the centres with their geographic codes; the adapter asks
 * the server for the code's sheets.
 */
public class SelectGCconductivo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same centre-to-codes map as the self-assignment screen. Being a HashMap, the order of
        // the centres is not fixed.
        View v = inflater.inflate(R.layout.fragment_select_gcconductivo, container, false);
        ((ExpandableListView) v.findViewById(R.id.lvExpCGConductivo)).setAdapter(new MyExpandableListConductivoCGAdapter(getActivity(), ObtenerCentrosList.centrosConCodigos()));
        return v;
    }
}
