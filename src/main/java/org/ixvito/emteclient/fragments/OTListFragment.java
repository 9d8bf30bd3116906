/*
 * Shows a list of OrdenTrabajo items, taken from the local database or, when the filter is online,
 * from the client's getHistory call, with two tabs that switch the estado being shown. onAttach
 * builds the shared adapter, onCreate and onCreateView restore the filter from the arguments, and
 * onResume binds the list and calls setItems. setItems runs a Tasker whose background step fills
 * ordenes and ordenesFiltered; onPostExecute then copies ordenesFiltered into the adapter. Online
 * results are fetched only while ordenes is empty, so later tab changes just re-filter the cached
 * list. Tapping a row opens OTNavigationActivity with the filter, the row position and, online,
 * the filtered orders as JSON.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.activities.OTNavigationActivity;
import org.ixvito.emteclient.adapters.OTListAdapter;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.communication.JSONMessage;

public class OTListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final static String LOG_TAG = OTListFragment.class.getSimpleName();

    /**
     * Holds exactly what the adapter shows after each load, so a clicked row position indexes into
     * this list; it is final and is cleared and refilled in place.
     */
    private final List<OrdenTrabajo> ordenesFiltered = new ArrayList<>();

    /**
     * Online, this caches the server result for the fragment's lifetime and is refetched only when
     * empty; offline, each load replaces it with a new database query.
     */
    private List<OrdenTrabajo> ordenes = new ArrayList<>();

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so every instance shares one adapter, and each onAttach replaces it.
     */
    public static OTListAdapter mAdapter;
    private OTFilter filter = null;
    private View view;

    /**
     * Starts with an empty Bundle so onPause can always store the filter and getArguments is
     * non-null on first creation.
     */
    public OTListFragment() {
        setArguments(new Bundle());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no stored filter a default one is used; online filters are forced to the executed
        // estado, which matches tab 0, "historial".
        filter = getArguments() != null ? (OTFilter) getArguments().getParcelable("filter") : null;
        if (filter == null) {
            filter = new OTFilter();
        }
        if (filter.isOnline()) {
            filter.setEstado(OrdenTrabajo.ESTADO_EJECUTADA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks up the filter that onPause stored, so a view rebuilt from the back stack keeps the
        // estado last chosen by tab.
        if (getArguments() != null && getArguments().containsKey("filter")) {
            filter = getArguments().getParcelable("filter");
        }

        view = inflater.inflate(R.layout.fragment_ot_list, container, false);
        if (filter.isOnline()) {
            TabHost tabHost = view.findViewById(R.id.tabHost);
            tabHost.setVisibility(View.VISIBLE);
            tabHost.setup();

            TabHost.TabSpec tabSpecHistorial = tabHost.newTabSpec("historial");
            TabHost.TabSpec tabSpecPendientes = tabHost.newTabSpec("pendientes");

            tabSpecHistorial.setIndicator(getString(R.string.historial));
            tabSpecHistorial.setContent(new EmptyTabFactory());

            tabSpecPendientes.setIndicator(getString(R.string.pendientes));
            tabSpecPendientes.setContent(new EmptyTabFactory());

            tabHost.addTab(tabSpecHistorial);
            tabHost.addTab(tabSpecPendientes);
            // A recreated view shows the tab of the estado restored above.
            tabHost.setCurrentTab(filter.getEstado() == OrdenTrabajo.ESTADO_PENDIENTE ? 1 : 0);

            // Each tab change sets the estado and reloads; with orders already cached online this
            // only re-filters them.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    if (tabId.equalsIgnoreCase("historial")) {
                        filter.setEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                    } else if (tabId.equalsIgnoreCase("pendientes")) {
                        filter.setEstado(OrdenTrabajo.ESTADO_PENDIENTE);
                    }
                    setItems(filter);
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        // Saving the filter here lets onCreate and onCreateView restore the selected estado and
        // tab later.
        getArguments().putParcelable("filter", filter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The adapter is seeded with every stored order, but the setItems call in onResume clears
        // it and loads the filtered set.
        mAdapter = new OTListAdapter(activity, R.layout.ot_list_item, MyApplication.db.getAllOTs());

        // The host activity must implement the listener; otherwise the cast failure is rethrown
        // with a clearer message.
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mListener.onFragmentAttached();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        AbsListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // This reflects the seed contents only; onPostExecute recomputes it after loading, using
        // GONE instead.
        view.findViewById(R.id.empty).setVisibility((mAdapter.getCount() == 0) ? View.VISIBLE : View.INVISIBLE);

        setItems(filter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), OTNavigationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("filter", filter);
        bundle.putInt("position", position);

        // Online orders are not in the database, so they are passed as JSON split by type:
        // anything that is not an OrdenTrabajoJSON is cast to the corrective class and goes in the
        // second list.
        if (filter.isOnline()) {
            List<OrdenTrabajoJSON> preventivos = new ArrayList<>();
            List<OrdenTrabajoCorrectivoJSON> correctivos = new ArrayList<>();
            for (OrdenTrabajo ordenTrabajo : ordenesFiltered) {
                if (ordenTrabajo instanceof OrdenTrabajoJSON) {
                    preventivos.add((OrdenTrabajoJSON) ordenTrabajo);
                } else {
                    correctivos.add((OrdenTrabajoCorrectivoJSON) ordenTrabajo);
                }
            }
            bundle.putString("dataPreventivos", new Gson().toJson(preventivos));
            bundle.putString("dataCorrectivos", new Gson().toJson(correctivos));
        }

        intent.putExtra("bundleKey", bundle);
        startActivity(intent);
    }

    /**
     * Needs an attached activity, since requireNonNull throws otherwise; each call starts a new
     * Tasker, and the list stays empty until it finishes.
     */
    public void setItems(OTFilter filter) {
        this.filter = filter;
        mAdapter.clear();
        new Tasker(Objects.requireNonNull(getActivity()).getApplicationContext()).execute();
    }

    /**
     * TabHost requires content for every tab; the tabs here act only as estado selectors over the
     * one shared list, so each gets a blank view.
     */
    private class EmptyTabFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            return new View(getActivity());
        }
    }

    public class Tasker extends AsyncTask<Void, String, Integer> {

        final InfoMovilJSON info = new InfoMovilJSON();
        private final Context context;
        ProgressDialog ringProgressDialog;

        public Tasker(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work: it gathers device and package
            // details, then shows the progress dialog that onPostExecute dismisses.
            super.onPreExecute();
            // informacion del celular
            info.setVersionAndroid(android.os.Build.VERSION.RELEASE);
            info.setIMEI(Utils.getDeviceId(this.context));
            info.setModelo(android.os.Build.MODEL);
            info.setFabricante(android.os.Build.MANUFACTURER);
            info.setAndroidUUID(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));

            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                info.setVersionCode(packageInfo.versionCode);
                info.setVersionName(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            ringProgressDialog = new ProgressDialog(getActivity());
            ringProgressDialog.setMessage(getActivity().getString(R.string.sincronizando));
            ringProgressDialog.show();
        }


        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            try {
                // A failure while dismissing is ignored so the list is still refreshed below.
                if (ringProgressDialog != null && ringProgressDialog.isShowing())
                    ringProgressDialog.dismiss();
            } catch (Exception e) {

            }

            // The status is not checked: after no connection or a null history ordenesFiltered was
            // not touched, so the previous results are shown again.
            mAdapter.clear();
            mAdapter.addAll(ordenesFiltered);
            mAdapter.notifyDataSetChanged();
            if (view != null)
                view.findViewById(R.id.empty).setVisibility((mAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onProgressUpdate(String... messages) {
            // Only reached through publishProgress in doInBackground; it shows the first message
            // in a dialog whose OK button does nothing beyond closing it.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(messages[0])
                    .setPositiveButton(R.string.ok, dialogClickListener)
                    .show();
            super.onProgressUpdate(messages);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // si no hay filtro
            if (filter == null) {
                // With no filter nothing is loaded and both lists keep their contents.
                return 0;
            }

            // si es online
            if (filter.isOnline()) {
                // si se necesita revisar en linea
                if (ordenes.size() == 0) {
                    // si no hay comunicacion
                    if (!Utils.isInternetEnabled(context)) {
                        // publishProgress hands the message to the UI thread, as dialogs cannot be
                        // shown from this background thread.
                        publishProgress(context.getString(R.string.sin_conexion));
                        return 0;
                    }
                    // buscamos las ordenes en historial
                    InfoMovilJSON infoMovil = Utils.getInfoMovil(context);
                    ordenes.clear();
                    JSONMessage historial = MyApplication.client.getHistory(filter.getReferencia(), infoMovil);
                    // A null history leaves ordenes empty, so the next load tries the server
                    // again.
                    if (historial == null) {
                        return 1;
                    }
                    // Preventive orders go first and corrective ones after, and onItemClick splits
                    // them again by type.
                    ordenes.addAll(historial.getListOT());
                    ordenes.addAll(historial.getListOTCorrectivo());
                }
                // filtramos las ordenes ya en lista segun el estado seleccionado
                filter();
            } else {
                // offline
                ordenes = MyApplication.db.queryForOT(filter);
                // The database query already applies the filter, so every result is shown as is.
                ordenesFiltered.clear();
                ordenesFiltered.addAll(ordenes);
            }

            return 0;
        }
    }

    /**
     * Rebuilds ordenesFiltered from ordenes by estado; an estado of -1 keeps every order.
     */
    private void filter() {
        Log.w(LOG_TAG, filter.toString());
        ordenesFiltered.clear();
        if (filter != null && filter.getEstado() != -1) {
            for (OrdenTrabajo ordenTrabajo : ordenes) {
                // estado 100 agrupa los estados pendientes 1, 3 y 5
                if (filter.getEstado() == OrdenTrabajo.ESTADO_PENDIENTE &&
                        (ordenTrabajo.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA || ordenTrabajo.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL || ordenTrabajo.getOtEstado() == OrdenTrabajo.ESTADO_ENTRAMITE)) {
                    ordenesFiltered.add(ordenTrabajo);
                } else if (ordenTrabajo.getOtEstado() == filter.getEstado()) {
                    ordenesFiltered.add(ordenTrabajo);
                }
            }
        } else {
            ordenesFiltered.addAll(ordenes);
        }
    }

    /**
     * Called on every attach so the host can react once the fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentAttached();
    }

}
