/*
 * Shows geographic codes grouped by centre in an expandable list and lets the user ask to be
 * assigned one code for a date range. Groups and children come from the map passed to the
 * constructor. Each position is resolved by copying the map's key set into a list, so positions
 * follow the map's iteration order and stay consistent only while the map is unchanged. Tapping a
 * child reads start and end dates from fields in the same window and checks them. It then fills a
 * request and opens a dialog where at least one assignment type must be ticked before
 * AssignerByCentro sends the request.
 */
package org.ixvito.emteclient.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.SolicitudAutoAsignacionJSON;
import org.ixvito.emteclient.communication.AssignerByCentro;

public class MyExpandableListCGAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * Keys are the groups and each value list holds that group's children; the map is used as
     * passed, so later changes by the caller change what the adapter reports.
     */
    private final HashMap<CentroJSON,List<CodGeoJSON>> listData;

    public MyExpandableListCGAdapter(Context context, HashMap<CentroJSON,List<CodGeoJSON>> listData) {
        inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getGroupCount() {
        return listData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The key set is copied on every call, so the cost grows with the number of groups; a
        // position past the key count throws IndexOutOfBoundsException.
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

    /**
     * Every group reports id 0 and each child id is just its index, so ids repeat across groups,
     * and hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
        // A fresh row is inflated on each call and convertView is ignored, so group rows are never
        // reused; names get 120 pixels of left padding.
        final View convertView1 = inflater.inflate(R.layout.simple_list_item_1, null);

        TextView txtValue = (TextView) convertView1.findViewById(android.R.id.text1);
        txtValue.setText(((CentroJSON) this.getGroup(groupPosition)).getNombreCentro());
        txtValue.setPadding(120,0,0,0);
        return convertView1;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are recycled, so colour, padding, listener and text are all set again on each
        // bind.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.simple_list_item_1, null);
        }
        TextView txtValue = (TextView) convertView.findViewById(android.R.id.text1);
        txtValue.setTextColor(convertView.getResources().getColor(com.mikepenz.materialdrawer.R.color.secondary_text));
        txtValue.setPadding(50,0,50,0);
        // Replacing the listener on every bind makes a recycled row capture its current group and
        // child positions, not those of the row it showed before.
        txtValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are found from the tapped view's root, so the window hosting this
                // list must contain editText4 (start) and editText3 (end), or the lookup gives
                // null and reading it throws.
                TextView editText4 = (TextView) view.getRootView().findViewById(R.id.editText4);
                TextView editText3 = (TextView) view.getRootView().findViewById(R.id.editText3);
                String fechaInicio = editText4.getText().toString();
                String fechaFin = editText3.getText().toString();
                // Only empty text is rejected here and anything else goes to the parser; the start
                // field is checked first, so at most one error shows at a time.
                if(fechaInicio.equals(""))
                {
                    editText4.setError("Fecha no válida");
                }else  if(fechaFin.equals("")){
                    editText3.setError("Fecha no válida");
                }else {
                    // Dates are expected as dd/MM/yyyy, for example 05/03/2024, and parsed to
                    // epoch milliseconds. A date that doesn't parse is flagged like an empty one.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    Date f_fIni = null, f_fFin = null;
                    // SimpleDateFormat is lenient by default, so out-of-range values roll over
                    // instead of failing: 32/01/2024 parses as 01/02/2024.
                    try {
                        f_fIni = simpleDateFormat.parse(fechaInicio);
                        f_fFin = simpleDateFormat.parse(fechaFin);
                    } catch (ParseException e) {
                        // If f_fIni is still null, the start date failed and its field is flagged;
                        // otherwise the end date failed. The return stops the request from being
                        // built.
                        e.printStackTrace();
                        (f_fIni == null ? editText4 : editText3).setError("Fecha no válida");
                        return;
                    }

                    final CodGeoJSON solicitud = (CodGeoJSON) MyExpandableListCGAdapter.this.getChild(groupPosition, childPosition);

                    final SolicitudAutoAsignacionJSON solicitudAutoAsignacionJSON = new SolicitudAutoAsignacionJSON();
                    // The code sent is the numeric id with a G in front, so id 17 becomes G17.
                    solicitudAutoAsignacionJSON.setCodigoGeofrafico("G" + solicitud.getIdCodGeografico());
                    if (f_fFin != null) {
                        // getTime gives epoch milliseconds for midnight of that day in the
                        // device's default time zone.
                        solicitudAutoAsignacionJSON.setFechaFin(f_fFin.getTime());
                    }
                    if (f_fIni != null) {
                        solicitudAutoAsignacionJSON.setFechaInicio(f_fIni.getTime());
                    }

                    // The dialog message shows both dates as typed, not as parsed, so a
                    // rolled-over date still appears in its original form.
                    asignameCodigoGeografico(solicitudAutoAsignacionJSON, solicitud.getCodigoGeografico(), fechaInicio, fechaFin);

                }
            }
        });
        txtValue.setText(((CodGeoJSON) this.getChild(groupPosition, childPosition)).getCodigoGeografico());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * The request object is filled in place as boxes are ticked, and that same instance is what
     * the Yes button sends.
     */
    private void asignameCodigoGeografico(final SolicitudAutoAsignacionJSON solicitudAutoAsignacionJSON,
                                          String codigoGeografico, String fechaIni, String fechaFin){
        CharSequence[] items = new CharSequence[]{" Correctivo ", " Preventivo "};
        // Holds the indexes of the ticked boxes, mirrors the type list kept in the request and
        // decides whether Yes is enabled.
        final ArrayList seletedItems = new ArrayList();
        String mensaje = inflater.getContext().getResources().getString(R.string.desea_autoasignar_cg) + " " + codigoGeografico + " del " + fechaIni + " hasta "+ fechaFin+ " ?";
        AlertDialog dialog = new AlertDialog.Builder(inflater.getContext())
                .setTitle(mensaje)
                .setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                    // indexSelected contains the index of item (of which checkbox checked)
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        // Index 0 is Correctivo and index 1 is Preventivo. Unticking removes the
                        // boxed value through Integer.valueOf, because a bare int would call
                        // remove(int) and remove by position instead.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            seletedItems.add(indexSelected);
                            if(indexSelected == 0)
                                solicitudAutoAsignacionJSON.getTipoAsignacion().add(SolicitudAutoAsignacionJSON.TipoAsignacion.CORRECTIVO);
                            if(indexSelected == 1)
                                solicitudAutoAsignacionJSON.getTipoAsignacion().add(SolicitudAutoAsignacionJSON.TipoAsignacion.PREVENTIVO);
                        } else if (seletedItems.contains(indexSelected)) {
                            // Else, if the item is already in the array, remove it
                            seletedItems.remove(Integer.valueOf(indexSelected));
                            if(indexSelected == 0)
                                solicitudAutoAsignacionJSON.getTipoAsignacion().remove(SolicitudAutoAsignacionJSON.TipoAsignacion.CORRECTIVO);
                            if(indexSelected == 1)
                                solicitudAutoAsignacionJSON.getTipoAsignacion().remove(SolicitudAutoAsignacionJSON.TipoAsignacion.PREVENTIVO);
                        }

                        // Yes is enabled exactly when at least one box is ticked, and this check
                        // runs after every tick or untick.
                        if(seletedItems.size()>0){
                            ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        }else {
                            ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }
                })
                // Set the action buttons
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With nothing ticked the dialog is cancelled and no request is sent.
                        if(seletedItems.size() == 0)
                            dialog.cancel();
                        else {
                            // The result passed to onFinished is ignored, so nothing here reacts
                            // to the request's success or failure.
                            new AssignerByCentro(MyExpandableListCGAdapter.this.inflater.getContext(), new AssignerByCentro.OnFinished() {
                                @Override
                                public void onFinished(boolean result) {

                                }
                            }).execute(solicitudAutoAsignacionJSON);
                        }

                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).create();

        // Modify the title
        TextView title = new TextView(inflater.getContext());
        // The custom title replaces the builder's title and shows the same message, bold and
        // padded.
        title.setText(mensaje);
        title.setPadding(20,10,20,10);
        title.setTextColor(inflater.getContext().getResources().getColor(R.color.md_black_1000));
        title.setTypeface(null, Typeface.BOLD);
        // This call runs after the resource colour, so black is the colour that stays.
        title.setTextColor(Color.BLACK);
        // setTextSize(float) reads its argument as scaled pixels, so the dimension's pixel size is
        // applied as an sp value.
        title.setTextSize(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.abc_dialog_list_padding_vertical_material));
        dialog.setCustomTitle(title);
        // Display the alert dialog on interface
        dialog.show();
        // The button exists only once the dialog is shown, which is why it is disabled after
        // show(); the dialog opens with Yes off until a box is ticked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
}
