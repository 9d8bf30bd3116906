/*
 * Binds a two-level expandable list of sub-details for one work-order activity: each group is a
 * header string, and its children are the DetalleOrdenTrabajoSubJSON rows stored under that string
 * in itemsChild. Binding a child syncs its done flag and finish date, styles its card and writes
 * the row to the database. When the list is editable, the checkbox toggles the done state and
 * passes it up to the parent activity. The reading view opens a dialog for a numeric reading and a
 * unit chosen from listaUnidades, which is loaded once in the constructor and holds a placeholder
 * with id -1 at index 0.
 */
package org.ixvito.emteclient.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoJSON;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoSubJSON;
import org.ixvito.emteclient.beans.UnidadMedidaJSON;
import org.ixvito.emteclient.view.ExpandableTextView;

/**
 * Adapter for an ExpandableListView; group positions index itemsHeader, and child positions index
 * the list mapped to that header.
 */
public class ExpandSubDetalleList extends BaseExpandableListAdapter {
    private final Activity myAct;
    private final Resources r;
    private final List<String> itemsHeader;
    /**
     * Keyed by the strings in itemsHeader; every header needs a list here, because
     * getChildrenCount and getChild call size() and get() on the map lookup without checking for
     * null.
     */
    private final HashMap<String, List<DetalleOrdenTrabajoSubJSON>> itemsChild;
    private final LayoutInflater inflater;
    /**
     * Used only by getGroupView, which queries the database with it and the header text to show
     * the count on each group row.
     */
    private final int detalleId;
    /**
     * Shared by the row labels and the unit spinner, so spinner positions line up with list
     * indices; index 0 is the "--" placeholder with id -1, meaning no unit.
     */
    private List<UnidadMedidaJSON> listaUnidades = new ArrayList<>();
    /**
     * When false, the checkbox is disabled and the reading view gets no click listener, so rows
     * are read-only.
     */
    private boolean modificable = true;
    /**
     * The parent activity; its done flag and end date are updated and saved whenever a sub-detail
     * is checked or unchecked.
     */
    private DetalleOrdenTrabajoJSON actividad;

    public ExpandSubDetalleList(Activity myAct, List<String> itemsHeader, HashMap<String, List<DetalleOrdenTrabajoSubJSON>> itemsChild, boolean modificable, int detalleId, DetalleOrdenTrabajoJSON actividad) {
        this.actividad = actividad;
        this.inflater = LayoutInflater.from(myAct);
        this.modificable = modificable;
        this.itemsHeader = itemsHeader;
        this.itemsChild = itemsChild;
        this.r = myAct.getResources();
        this.myAct = myAct;
        this.detalleId = detalleId;

        // Placeholder unit with id -1, the same value subDetalle uses for "no unit", so spinner
        // position 0 maps back to -1.
        UnidadMedidaJSON undefined = new UnidadMedidaJSON();
        undefined.setUniIdUnidad(-1);
        undefined.setUniUnidad("--");

        try {
            listaUnidades = MyApplication.db.getMyDbHelper().getUnidadesDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Inserts the placeholder first, then removes by index; each removal shifts later items
        // down, so [A,B,C,D] becomes [--,A,B,C,D], then [--,B,C,D], then [--,B,D].
        listaUnidades.add(0, undefined);
        listaUnidades.remove(1);
        listaUnidades.remove(2);
    }

    public int getGroupCount() {
        return itemsHeader.size();
    }

    public int getChildrenCount(int groupPosition) {
        return itemsChild.get(itemsHeader.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return itemsHeader.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return itemsChild.get(itemsHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are just positions and hasStableIds returns false, so the list cannot track rows across
     * data changes by id.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        final String group = (String) getGroup(groupPosition);
        LayoutInflater infalInflater = (LayoutInflater) myAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.element_list_item, null);
        }

        ExpandableTextView tv = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
        TextView n = (TextView) convertView.findViewById(R.id.textView41);

        // The number shown beside each header is queried from the database on every bind, not
        // taken from the size of the group's list in itemsChild.
        List<DetalleOrdenTrabajoSubJSON> resultados = MyApplication.db.getDetallesSubByDetalleIdHeader(detalleId, group);
        n.setText(String.valueOf(resultados.size()));
        tv.setText(group);
        return convertView;
    }

    /**
     * Every call to getChildView writes the row's sub-detail to the database, so scrolling and
     * redraws also cause writes.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, final View convertView, ViewGroup parent) {
        View _convertView;

        if (convertView == null) {
            _convertView = inflater.inflate(R.layout.row_actividad_sub, null);
        } else {
            _convertView = convertView;
        }

        final DetalleOrdenTrabajoSubJSON subDetalle = (DetalleOrdenTrabajoSubJSON) getChild(groupPosition, childPosition);
        final TextView description = (TextView) _convertView.findViewById(R.id.expandable_text);
        final CheckBox check = (CheckBox) _convertView.findViewById(R.id.activeCheckBox);
        final TextView finishDate = (TextView) _convertView.findViewById(R.id.textViewFinishDate);
        final TextView N = (TextView) _convertView.findViewById(R.id.textViewN);
        final TextView measure = (TextView) _convertView.findViewById(R.id.textViewMeasure);

        final CardView card = (CardView) _convertView.findViewById(R.id.cardview);

        description.setText(subDetalle.getOtdsDescripcionActividad());

        // A finish date of 0 means the row has not been done.
        if (subDetalle.getOtdsFechaRealizado() == 0) {
            finishDate.setText("-");
        } else
            finishDate.setText(Utils.sdf.format(subDetalle.getOtdsFechaRealizado()));

        N.setVisibility(View.GONE);

        if (subDetalle.isOtdsRealizado()) {
            card.setMaxCardElevation(dpToPx(1F));
            card.setCardElevation(dpToPx(0F));
            card.setCardBackgroundColor(r.getColor(R.color.main_white_transp));
        }

        // Clears any checked-change listener before the state is set from code; user taps are
        // handled through the OnClickListener below, which setChecked does not fire.
        check.setOnCheckedChangeListener(null);
        check.setChecked(subDetalle.isOtdsRealizado());

        // The checkbox has just been set from isOtdsRealizado, so this branch runs for every done
        // row. It keeps the stored finish date; only a done row without one gets the current time.
        if (check.isChecked()) {
            // Keeps a stored timestamp; for example, a done row with date 0 gets new Date() and
            // the current time in milliseconds is stored back.
            Date fecha = subDetalle.getOtdsFechaRealizado() == 0 ? new Date() : new Date(subDetalle.getOtdsFechaRealizado());
            subDetalle.setOtdsFechaRealizado(fecha.getTime());
            finishDate.setText(Utils.sdf.format(fecha));
            subDetalle.setOtdsRealizado(true);
            subDetalle.setOtdsFechaRealizado(fecha.getTime());
            card.setMaxCardElevation(dpToPx(1F));
            card.setCardElevation(dpToPx(0F));
            card.setCardBackgroundColor(r.getColor(R.color.main_white_transp));
        }

        // Because the checkbox mirrors isOtdsRealizado, every row that is not done has its finish
        // date reset to 0 and gets the raised white card style.
        if (!check.isChecked()) {
            subDetalle.setOtdsRealizado(false);
            subDetalle.setOtdsFechaRealizado(0);
            finishDate.setText("-");
            card.setMaxCardElevation(dpToPx(6F));
            card.setCardElevation(dpToPx(6F));
            card.setCardBackgroundColor(r.getColor(R.color.card_view_bg));
        }

        MyApplication.db.updateDetalleSub(subDetalle);

        if (modificable) {
            // A tap has already flipped the checkbox, so isChecked() here is the new state the
            // user asked for.
            check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!check.isChecked()) {
                        subDetalle.setOtdsRealizado(false);
                        subDetalle.setOtdsFechaRealizado(0);
                        // Unchecking also removes the reading, so the row needs a fresh reading
                        // before it can be checked again if its control type is 2.
                        subDetalle.setOtdsLectura(null);
                        finishDate.setText("-");
                        card.setMaxCardElevation(dpToPx(6F));
                        card.setCardElevation(dpToPx(6F));
                        card.setCardBackgroundColor(r.getColor(R.color.card_view_bg));
                        MyApplication.db.updateDetalleSub(subDetalle);
                        notifyDataSetChanged();

                        // Clears the activity flag first, and the loop below sets it back if
                        // another sub-detail is still done.
                        actividad.setOtdRealizado(false);
                        MyApplication.db.updateDetalle(actividad);

                        // The activity stays done while any of its sub-details is still done
                        for (int i = 0; i < actividad.getSubDetalles().size(); i++) {
                            if (actividad.getSubDetalles().get(i).isOtdsRealizado()) {
                                actividad.setOtdRealizado(true);
                                MyApplication.db.updateDetalle(actividad);
                                break;
                            }
                        }
                    } else {
                        // Rows with control type 2 need a reading before they count as done;
                        // without one, the dialog is shown and nothing is saved, but the checkbox
                        // stays checked on screen until the notifyDataSetChanged below rebinds it
                        // from the unchanged flag.
                        if (subDetalle.getOtdsTipoControl() == 2 && subDetalle.getOtdsLectura() == null) {
                            new AlertDialog.Builder(myAct)
                                    .setMessage(R.string.falta_lectura)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else {
                            Date fecha = new Date();
                            subDetalle.setOtdsFechaRealizado(fecha.getTime());

                            // The activity's end date becomes the time of the latest check and is
                            // saved with the updateDetalle call below.
                            actividad.setOtdFechaFin(fecha.getTime());

                            finishDate.setText(Utils.sdf.format(fecha));
                            subDetalle.setOtdsRealizado(true);
                            subDetalle.setOtdsFechaRealizado(fecha.getTime());
                            card.setMaxCardElevation(dpToPx(1F));
                            card.setCardElevation(dpToPx(0F));
                            card.setCardBackgroundColor(r.getColor(R.color.main_white_transp));
                            MyApplication.db.updateDetalleSub(subDetalle);

                            actividad.setOtdRealizado(true);
                            MyApplication.db.updateDetalle(actividad);
                        }
                    }

                    // Rebinds the rows so the checkboxes, cards and header counts show the stored
                    // state again.
                    notifyDataSetChanged();
                }
            });
        } else
            check.setEnabled(false);

        // The reading view and its separator are shown only for control type 2; recycled rows need
        // both branches to reset visibility.
        if (subDetalle.getOtdsTipoControl() == 2) {
            _convertView.findViewById(R.id.view_lectura).setVisibility(View.VISIBLE);
            _convertView.findViewById(R.id.separator_lectura).setVisibility(View.VISIBLE);
        } else {
            _convertView.findViewById(R.id.view_lectura).setVisibility(View.GONE);
            _convertView.findViewById(R.id.separator_lectura).setVisibility(View.GONE);
        }

        String unidad = "";

        if (subDetalle.getUniIdUnidad() != -1) {
            // Starts at 1 to skip the placeholder; if no unit matches, the label shows the reading
            // with no unit.
            for (int i = 1; i < listaUnidades.size(); i++) {
                if (listaUnidades.get(i).getUniIdUnidad() == subDetalle.getUniIdUnidad()) {
                    unidad = " " + listaUnidades.get(i).getUniUnidad();
                    break;
                }
            }
        }

        // For example, a reading of 12.5 with unit "kg" shows "12.5 kg", and a missing reading
        // shows "--" whatever the unit.
        measure.setText(subDetalle.getOtdsLectura() == null ? "--" : subDetalle.getOtdsLectura().toString() + unidad);

        _convertView.findViewById(R.id.imageView2).setVisibility(View.GONE);
        if (modificable) {
            _convertView.findViewById(R.id.view_lectura).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final View picker = inflater.inflate(R.layout.number_picker_dialog, null);
                    final TextView titulo = (TextView) picker.findViewById(R.id.textView7);
                    final TextView valores = (TextView) picker.findViewById(R.id.textView6);

                    final Spinner spinner = (Spinner) picker.findViewById(R.id.spinnerUnidades);


                    try {
                        final ArrayAdapter<UnidadMedidaJSON> adaptador = new ArrayAdapter<>(myAct, android.R.layout.simple_spinner_item, listaUnidades);
                        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adaptador);

                        // Leaves the spinner at position 0, the placeholder, when the row has no
                        // unit or its id is not in the list.
                        if (subDetalle.getUniIdUnidad() != -1) {
                            for (int i = 1; i < listaUnidades.size(); i++) {
                                if (listaUnidades.get(i).getUniIdUnidad() == subDetalle.getUniIdUnidad()) {
                                    spinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String t = "";
                    // Looks up the enum by ordinal, so otdsTipoControl must be within the range of
                    // values(); a constant that is none of these three cases leaves the title
                    // empty.
                    switch (DetalleOrdenTrabajoJSON.TipoColtrol.values()[subDetalle.getOtdsTipoControl()]) {
                        case LECTURA:
                            t = myAct.getString(R.string.sin_limite);
                            valores.setVisibility(View.VISIBLE);
                            break;
                        case CONTROL_LECTURA:
                            t = myAct.getString(R.string.control_lectura);
                            valores.setVisibility(View.INVISIBLE);
                            break;
                        case CONTROL_LIMITE:
                            t = myAct.getString(R.string.control_limite);
                            break;
                    }

                    titulo.setText(t);

                    final AlertDialog d = new AlertDialog.Builder(v.getContext())
                            .setView(picker)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String _unidad = "";
                                    // v is the clicked reading view, so the label is looked up
                                    // inside it.
                                    TextView _measure = (TextView) v.findViewById(R.id.textViewMeasure);

                                    String valor = ((EditText) picker.findViewById(R.id.editText)).getText().toString();

                                    // A comma is turned into a dot, so "3,5" is stored as 3.5;
                                    // blank input clears the reading.
                                    if (valor.trim().length() > 0) {
                                        subDetalle.setOtdsLectura(new BigDecimal(valor.replace(",", ".")));
                                    } else
                                        subDetalle.setOtdsLectura(null);

                                    Spinner _spinner = (Spinner) picker.findViewById(R.id.spinnerUnidades);

                                    try {
                                        // Position 0 is the placeholder and clears the unit to -1;
                                        // any other unit is stored only when a reading was
                                        // entered, and otherwise the old unit id is kept.
                                        if (_spinner.getSelectedItemPosition() > 0) {
                                            UnidadMedidaJSON unidad = listaUnidades.get(_spinner.getSelectedItemPosition());
                                            if (subDetalle.getOtdsLectura() != null) {
                                                subDetalle.setUniIdUnidad(unidad.getUniIdUnidad());
                                                _unidad = " " + unidad.getUniUnidad();
                                            }
                                        } else {
                                            subDetalle.setUniIdUnidad(-1);
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // Shows the text as typed instead of the parsed BigDecimal, so
                                    // "3,5" keeps its comma on screen until the row is rebound.
                                    _measure.setText(valor + _unidad);
                                    MyApplication.db.updateDetalleSub(subDetalle);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .create();
                    d.show();
                    // Opens the soft keyboard as soon as the dialog shows, so the value can be
                    // typed at once.
                    d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }

        return _convertView;
    }

    /**
     * Para cambiar valores en Dp a Pixeles.
     * @param dp valor en dps que deseo cambiar a pixeles
     * @return pixeles correspondientes
     */
    private float dpToPx(float dp){
        // Converts using the screen density; for example, 6 dp at density 2.0 gives 12 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, myAct.getResources().getDisplayMetrics());
    }

    /**
     * Rows are not selectable as a whole; only the checkbox and the reading view respond to taps.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
