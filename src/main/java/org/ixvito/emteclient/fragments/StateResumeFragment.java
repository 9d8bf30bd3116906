/*
 * Shows, for each work-order type, how many orders the local database holds in each of three
 * states, along with the user's company, name and last sync time, and offers sync and unassign
 * actions. onResume calls updateView, which rebuilds the table from MyApplication.db and rewires
 * every button each time. The sync and unassign tasks call updateView again when they finish, so
 * the counts are refreshed after either. totalOTS is summed during the rebuild and then decides
 * whether the unassign button is shown.
 */
package org.ixvito.emteclient.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.AuxActivity;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.communication.DesAssigner;
import org.ixvito.emteclient.communication.Synchronizer;

public class StateResumeFragment extends Fragment {
    private View view;

    /**
     * Sum of the counts in the three shown states over all types; each updateView call rebuilds it
     * from zero and reads it at the end to show or hide the unassign button.
     */
    private int totalOTS = 0;

    public StateResumeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in view because updateView looks up the table, buttons and
        // labels in it. updateView therefore relies on this method having run first, and onResume
        // keeps that order.
        view = inflater.inflate(R.layout.fragment_state_resume, container, false);
        return view;
    }

    /**
     * Actualiza el recuento de las OTs de la tabla. También actualiza los botones de la parte de abajo.
     */
    public void updateView() {
        totalOTS = 0;
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table);
        // Rows are inflated anew on each call, so clearing the table first drops the previous rows
        // and their click listeners instead of adding a second copy.
        tableLayout.removeAllViews();
        boolean titleAdded = false;
        for (final OrdenTrabajo.OTType otType : OrdenTrabajo.OTType.values()) {
            // Each row of the result is read as a pair [state, count]; states other than the three
            // handled below are ignored and add nothing to totalOTS.
            int[][] resume = MyApplication.db.countOtByType(otType);
            View listViewRow = LayoutInflater.from(getActivity()).inflate(R.layout.sync_resume_row, null);

            TextView tipo = (TextView) listViewRow.findViewById(R.id.textView2);
            TextView pendientes = (TextView) listViewRow.findViewById(R.id.textView3);
            TextView sincronizadas = (TextView) listViewRow.findViewById(R.id.textView4);
            TextView rechazadas = (TextView) listViewRow.findViewById(R.id.textView5);

            tipo.setText(otType.name());

            int numPendientes = 0;
            int numSincronizadas = 0;
            int numRechazadas = 0;
            for (int[] estado_tot : resume) {
                // Example: rows {ABIERTA, 3} and {PARCIAL, 2} give 3 pending, 2 synchronized and 0
                // rejected for this type, and add 5 to totalOTS.
                switch (estado_tot[0]) {
                    case OrdenTrabajo.ESTADO_ABIERTA:
                        numPendientes = estado_tot[1];
                        totalOTS += numPendientes;
                        break;
                    case OrdenTrabajo.ESTADO_PARCIAL:
                        numSincronizadas = estado_tot[1];
                        totalOTS += numSincronizadas;
                        break;
                    case OrdenTrabajo.ESTADO_ENTRAMITE:
                        numRechazadas = estado_tot[1];
                        totalOTS += numRechazadas;
                        break;
                }
            }
            pendientes.setText(String.valueOf(numPendientes));
            sincronizadas.setText(String.valueOf(numSincronizadas));
            rechazadas.setText(String.valueOf(numRechazadas));

            // Tapping the type name opens AuxActivity filtered by type only, while the count cells
            // below also add their state to the filter. Every path sends the filter and position 0
            // inside the bundle under "bundleKey", then finishes the current activity.
            tipo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OTFilter otFilter = new OTFilter();
                    otFilter.setType(otType);
                    Intent intent = new Intent(getActivity(), AuxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filter", otFilter);
                    bundle.putInt("position", 0);
                    intent.putExtra("bundleKey", bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            // A count cell gets a listener only when it is non-zero, so tapping a 0 does nothing.
            if (numPendientes > 0) {
                pendientes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OTFilter otFilter = new OTFilter();
                        otFilter.setType(otType);
                        otFilter.setEstado(OrdenTrabajo.ESTADO_ABIERTA);
                        Intent intent = new Intent(getActivity(), AuxActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("filter", otFilter);
                        bundle.putInt("position", 0);
                        intent.putExtra("bundleKey", bundle);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
            if (numSincronizadas > 0) {
                sincronizadas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OTFilter otFilter = new OTFilter();
                        otFilter.setType(otType);
                        otFilter.setEstado(OrdenTrabajo.ESTADO_PARCIAL);
                        Intent intent = new Intent(getActivity(), AuxActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("filter", otFilter);
                        bundle.putInt("position", 0);
                        intent.putExtra("bundleKey", bundle);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
            if (numRechazadas > 0) {
                rechazadas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OTFilter otFilter = new OTFilter();
                        otFilter.setType(otType);
                        otFilter.setEstado(OrdenTrabajo.ESTADO_ENTRAMITE);
                        Intent intent = new Intent(getActivity(), AuxActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("filter", otFilter);
                        bundle.putInt("position", 0);
                        intent.putExtra("bundleKey", bundle);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }

            // Types whose three counts are all zero get no row. The header row is inserted once,
            // just before the first row shown, so when every type is empty the table stays blank.
            if ((numPendientes + numSincronizadas + numRechazadas) > 0) {
                if (!titleAdded) {
                    View titleRow = LayoutInflater.from(getActivity()).inflate(R.layout.sync_resume_title_row, null);
                    tableLayout.addView(titleRow);
                    titleAdded = true;
                }

                tableLayout.addView(listViewRow);
            }
        }

        Button sync_button = (Button) view.findViewById(R.id.button4);
        // The refresh runs whatever the success flag says, so the table shows whatever the sync
        // managed to change.
        sync_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Synchronizer synchronizer = new Synchronizer(getActivity(), new Synchronizer.OnFinished() {
                    @Override
                    public void onFinished(boolean success) {
                        updateView();
                    }
                });
                synchronizer.execute();
            }
        });

        final TextView operario_empresa = (TextView) view.findViewById(R.id.textView28);
        final TextView sincronizacion = (TextView) view.findViewById(R.id.textView29);
        TextView name = (TextView) view.findViewById(R.id.textView30);

        name.setText(MyApplication.currentUser.getEmpresaNombre());
        operario_empresa.setText(MyApplication.currentUser.getNombreCompleto());
        // last_sync holds milliseconds since the epoch; the default 0 means no sync is recorded
        // and is shown as "--".
        long lastSyncInicio = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("last_sync", 0);
        if (lastSyncInicio > 0) {
            String last_sync_inicio = Utils.sdf2.format(new Date(lastSyncInicio));
            sincronizacion.setText(last_sync_inicio);
        } else {
            sincronizacion.setText("--");
        }

        Button button = (Button) view.findViewById(R.id.button5);

        // INVISIBLE hides the unassign button but keeps its space in the layout.
        if (totalOTS == 0) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(R.string.confirm_des_asiganr_ots);
                // Only the positive answer runs DesAssigner; when it completes, totalOTS is
                // cleared and the whole view is rebuilt, whether or not the task succeeded.
                builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DesAssigner desAssigner = new DesAssigner(getActivity(), new DesAssigner.OnFinished() {
                            @Override
                            public void onFinished(boolean success) {
                                totalOTS = 0;
                                updateView();
                            }
                        });
                        desAssigner.execute();
                    }
                });
                // Cancel has no action of its own; the dialog just closes.
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume means counts changed on other screens appear when the user
        // comes back.
        updateView();
    }
}
