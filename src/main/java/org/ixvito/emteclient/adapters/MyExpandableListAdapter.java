/*
 * Shows a work order as an Android expandable list. Each geographic code becomes a header row with
 * no children, each of its elements becomes a group, and that element's activity details are the
 * group's children. The constructor flattens the two-level model into coordinate pairs, so every
 * group position can be resolved back into the order's lists. getChildView binds each activity
 * card and attaches listeners for marking it done, recording a reading with its unit, choosing a
 * finish date, marking it not applicable or cancelled, and opening its sub-activities, and these
 * paths save the detail through MyApplication.db.updateDetalle. The order state and the shared
 * modificable flag decide which edits are allowed. A refused edit shows a dialog.
 */
package org.ixvito.emteclient.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.activities.SubDetallesActivity;
import org.ixvito.emteclient.beans.CodigoGeograficoJSON;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoJSON;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.UnidadMedidaJSON;
import org.ixvito.emteclient.view.ExpandableTextView;

/**
 * Group positions are flat indexes into coordinates, not indexes into the order's lists. Children
 * exist only for element rows.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String LOG_TAG = MyExpandableListAdapter.class.getSimpleName();
    /**
     * Set to the tapped group position just before the sub-activities screen is started. It starts
     * at -1 until that happens, and it is static, so it is shared by every instance.
     */
    public static int groupPos = -1;
    /**
     * context and myAct are assigned the same Activity in the constructor. Both serve as the
     * source of dialogs, strings, colours and started activities.
     */
    private final Activity context;
    /**
     * Each entry is {code index, -1} for a header row or {code index, element index} for an
     * element row, in display order. For example, codes with 2 and 0 elements give
     * [{0,-1},{0,0},{0,1},{1,-1}], which is four groups.
     */
    private final ArrayList<Integer[]> coordinates;
    private final Resources resources;
    private final LayoutInflater inflater;
    private final Activity myAct;
    /**
     * Index 0 holds a placeholder unit with id -1 and label "--". Spinner positions and list
     * indexes therefore match, and the lookups skip it by starting at 1.
     */
    private List<UnidadMedidaJSON> listaUnidades;
    /**
     * Read by most listeners when they run, not when they are created. The sub-activity button
     * also rewrites it, so its value can change after construction.
     */
    private boolean modificable;
    private OrdenTrabajoJSON ot;
    /**
     * Loads the measurement units, then builds the flat coordinate table from ot. ot and each
     * code's element list and each element's detail list must be non-null here. The table is built
     * only once, so later changes to those lists' sizes are not reflected in the group count.
     */
    public MyExpandableListAdapter(Activity context, OrdenTrabajoJSON ot, boolean modificable) {
        this.coordinates = new ArrayList<Integer[]>();
        listaUnidades = new ArrayList<UnidadMedidaJSON>();
        // Both defaults are overwritten further down by the constructor arguments.
        this.modificable = true;
        this.ot = null;
        inflater = LayoutInflater.from(context);
        this.modificable = modificable;
        this.context = context;
        try {
            // If the query throws SQLException, the trace is printed and listaUnidades stays the
            // empty list created above, without the "--" placeholder.
            listaUnidades = MyApplication.db.getMyDbHelper().getUnidadesDao().queryForAll();
            UnidadMedidaJSON uni = new UnidadMedidaJSON();
            uni.setUniIdUnidad(-1);
            uni.setUniUnidad("--");
            // Inserting at 0 shifts every loaded unit up one place, which is why unit lookups
            // elsewhere begin at index 1.
            listaUnidades.add(0,uni);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.ot = ot;
        resources = context.getResources();
        // An element row follows its header in the same order as the model. The header entry uses
        // -1 as its element index, which getChildrenCount and getGroupView test for.
        for (int i = 0; i < ot.getListCG().size(); i++) {
            coordinates.add(new Integer[]{i, -1});
            for (int j = 0; j < ot.getListCG().get(i).getListElemento().size(); j++) {
                coordinates.add(new Integer[]{i, j});
            }
        }
        myAct = context;
    }

    /**
     * Converts density-independent pixels into pixels with the current display metrics. For
     * example, 6 dp at a density of 2.0 gives 12 px. The card elevations set throughout the
     * adapter use it.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Explains why an edit was refused. A partial order that is still flagged modifiable gets the
     * partial message. Every other case gets the general not-editable message, including an
     * activity that is already done in an open order.
     */
    private void onClosedOTinteraction() {
        if (ot.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL && modificable)
            new AlertDialog.Builder(myAct)
                    .setMessage(myAct.getString(R.string.parcial_no_editable))
                    .setPositiveButton(R.string.aceptar, null).show();
        else
            new AlertDialog.Builder(myAct)
                    .setMessage(myAct.getString(R.string.ot_no_editable))
                    .setPositiveButton(R.string.aceptar, null).show();

    }

    /**
     * Header rows and element rows use different layouts. A fresh view is therefore inflated on
     * every call and convertView is never reused, which avoids binding one layout's views into the
     * other's.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Integer[] coord = coordinates.get(groupPosition);
        View rowView;
        if (coord[1] == -1) {
            rowView= inflater.inflate(R.layout.header_codigo_geografico, null);
            TextView header = (TextView) rowView.findViewById(R.id.header_text);
            // The header label is the geographic code's name, looked up through the first
            // coordinate only.
            header.setText(ot.getListCG().get(coord[0]).getCodGeofraficoName());
        } else {
            rowView= inflater.inflate(R.layout.element_list_item, null);
            ElementoJSON ele = ot.getListCG().get(coord[0]).getListElemento().get(coord[1]);
            TextView name = (TextView) rowView.findViewById(R.id.expandable_text);
            TextView number = (TextView) rowView.findViewById(R.id.textView41);
            name.setText(ele.getNombre());
            // The second text shows how many activity details the element holds, which is the same
            // count getChildrenCount reports for this group.
            number.setText(String.valueOf(ele.getListDetallesOT().size()));
        }
        return rowView;
    }

    /**
     * Only one child layout exists, so a recycled convertView is reused as it is. Everything below
     * therefore resets the state a previous activity may have left on the row: checkbox listener,
     * strikethrough, card style, visibility and click listeners.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Integer[] coor = coordinates.get(groupPosition);
        View rowView;
        if (convertView == null)
            rowView = inflater.inflate(R.layout.row_actividad, null);
        else
            rowView = convertView;

        // coor[1] is an element index here, never -1, because header groups report zero children
        // and so never produce child views.
        final DetalleOrdenTrabajoJSON actividade = ot.getListCG().get(coor[0]).getListElemento().get(coor[1]).getListDetallesOT().get(childPosition);
        final int detalleId = actividade.getOtdIdOrdenTrabajoDetall();
        final ExpandableTextView title = (ExpandableTextView) rowView.findViewById(R.id.expand_text_view);
        final View finalRow = rowView;
        // Both names refer to the same coordinate array. The date and reading listeners use it to
        // look the detail up again in the model when they are clicked, rather than using the
        // object captured at bind time.
        final Integer[] coorForLectura = coor;
        final Integer[] coorForDate = coor;

        // Chooses the long-press behaviour on the title. Details with sub-activities can be
        // cancelled, while plain ones can be marked as not applicable.
        if (actividade.hasSubActividad())
            setUpAnular(rowView, title, actividade);
        else
            setUpProcedente(rowView, title, actividade);

        TextView textViewMeasure = (TextView) rowView.findViewById(R.id.textViewMeasure);
        TextView textViewFinishDate = (TextView) rowView.findViewById(R.id.textViewFinishDate);
        TextView textViewInitDate = (TextView) rowView.findViewById(R.id.textViewInitDate);
        final CheckBox check = (CheckBox) rowView.findViewById(R.id.activeCheckBox);
        TextView textViewPeriodo = (TextView) rowView.findViewById(R.id.textViewPeriodicidad);
        TextView textViewTipoActividad = (TextView) rowView.findViewById(R.id.textViewN);
        textViewTipoActividad.setText(actividade.getTipoActividad());
        textViewPeriodo.setText(actividade.getPerAbreviatura());
        // Removing the old listener before the box is set keeps the setChecked calls below from
        // firing the listener left behind by the row's previous activity.
        check.setOnCheckedChangeListener(null);



        if(actividade.hasSubActividad()) {
            //si tiene sub-actividades bloque el checkbox y abro el boton para ir a la vista de subactividades
            rowView.findViewById(R.id.viewLayoutSubDetalle).setVisibility(View.VISIBLE);
            // For an activity that is neither cancelled nor not applicable, the done state is
            // recomputed on every bind: it is done if at least one sub-detail is done. For
            // example, three sub-details with only the second one done give true. The result is
            // only set in memory here and is not saved.
            if(!actividade.isOtdAnular() && !actividade.isDetNoProcede()) {
                actividade.setOtdRealizado(false);
                for (int i = 0; i < actividade.getSubDetalles().size(); i++) {
                    if (actividade.getSubDetalles().get(i).isOtdsRealizado()) {
                        actividade.setOtdRealizado(true);
                        break;
                    }
                }
            }
            check.setChecked(actividade.isOtdRealizado());
            // CompoundButton toggles before it dispatches the click. The click listener installed
            // during the change therefore runs within the same tap, puts the box back and shows
            // the toast. This way the user can't change the box directly on an activity with
            // sub-activities.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            check.setChecked(!buttonView.isChecked());
                            Toast toast = Toast.makeText(
                                    myAct,
                                    "Error!\n La actividad no se puede marcar.\n La actividad solo se " +
                                            "marcará cuando sea anulada o realize una sub-actividad",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
            });
            Button button = (Button) rowView.findViewById(R.id.button6);
            // The label is the resource text followed by the sub-detail count in parentheses. For
            // example, three sub-details give "(3)" after the text.
            button.setText(myAct.getResources().getString(R.string.sub_Actividades)+" ("+actividade.getSubDetalles().size()+")");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A partial order that is flagged modifiable, or one that is not modifiable,
                    // or a cancelled activity, only gets a message. The sub-activity screen opens
                    // only in the remaining cases.
                    if (ot.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL && modificable) {
                        new AlertDialog.Builder(myAct)
                                .setMessage(myAct.getString(R.string.parcial_no_editable))
                                .setPositiveButton(R.string.aceptar, null).show();
                    } else if (!modificable || actividade.isOtdAnular()) {
                        new AlertDialog.Builder(myAct)
                                .setMessage(myAct.getString(R.string.ot_no_editable))
                                .setPositiveButton(R.string.aceptar, null).show();
                    } else {
                        // groupPos and the static SubDetallesActivity.act hand the tapped group
                        // and the same detail object to the next screen, alongside the intent
                        // extras.
                        groupPos = groupPosition;
                        Intent intent = new Intent(context, SubDetallesActivity.class);
                        intent.putExtra("detallId", detalleId);
                        intent.putExtra("descripcion", actividade.getActDescripcion());
                        intent.putExtra("actividad", actividade);
                        SubDetallesActivity.act = actividade;
                        // These assignments change the adapter's own field. Rows bound later and
                        // the other listeners of this adapter see the new value as well, not just
                        // this intent.
                        if (ot.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL)
                                modificable = false;
                        if (ot.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA)
                                modificable = true;
                        intent.putExtra("modificable", modificable);
                        context.startActivity(intent);
                    }
                }
            });
        }
        else {
            // Plain activities show their stored done state, and their sub-activity button area is
            // hidden.
            check.setChecked(actividade.isOtdRealizado());
            rowView.findViewById(R.id.viewLayoutSubDetalle).setVisibility(View.GONE);
            // As with the sub-activity rows, the click listener installed on each change runs in
            // the same tap. It receives the new checked state through isChecked.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Outside an open order, the tap is undone at once. Only a partial
                            // order flagged modifiable explains why. Other states just revert
                            // silently.
                            if (ot.getOtEstado() != OrdenTrabajo.ESTADO_ABIERTA) {
                                check.setChecked(!buttonView.isChecked());
                                if (ot.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL && modificable) {
                                    new AlertDialog.Builder(myAct)
                                            .setMessage(myAct.getString(R.string.parcial_no_editable))
                                            .setPositiveButton(R.string.aceptar, null).show();
                                }

                            } else {
                                CardView cardView = (CardView) finalRow.findViewById(R.id.cardview);
                                // Unchecking reopens the activity. The finish date goes back to 0,
                                // so the card shows the planned date again. The not-applicable
                                // state and its reason are cleared, the change is saved, and the
                                // card is raised to 6 dp.
                                if (isChecked == false) {
                                    actividade.setOtdRealizado(false);
                                    actividade.setOtdFechaFin(0);
                                    actividade.setDetNoProcede(false);
                                    actividade.setDetMotivoNP(null);
                                    title.strikethrough(false);
                                    MyApplication.db.updateDetalle(actividade);
                                    cardView.setMaxCardElevation(dpToPx(6));
                                    cardView.setCardElevation(dpToPx(6));
                                    cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
                                } else
                                    // Mientras que si la actividad no se anula o no procede se evalua si debe ser controlada.
                                    if (!actividade.isDetNoProcede() && !actividade.isOtdAnular()) {
                                        // Only control type 1 is completed straight away without a
                                        // reading. Every other control type goes through the
                                        // reading checks below.
                                        if (actividade.getOtdTipoControl() == 1) {
                                            actividade.setOtdRealizado(true);
                                            // A finish date that was already chosen, for example
                                            // through the date picker, is kept. The current time
                                            // is stamped only when none is set.
                                            if (actividade.getOtdFechaFin() == 0)
                                                actividade.setOtdFechaFin(new Date().getTime());
                                            actividade.setDetNoProcede(false);
                                            actividade.setDetMotivoNP(null);
                                            title.strikethrough(false);
                                            MyApplication.db.updateDetalle(actividade);
                                            cardView.setMaxCardElevation(dpToPx(1));
                                            cardView.setCardElevation(dpToPx(0));
                                            cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.main_white_transp));

                                        } else {

                                            // Without a reading the activity can't be completed.
                                            // The done flag and finish date are reset and saved,
                                            // the box is unchecked and the user is told a reading
                                            // is missing.
                                            if (actividade.getOtdLectura() == null) {
                                                actividade.setOtdRealizado(false);
                                                actividade.setOtdFechaFin(0);
                                                MyApplication.db.updateDetalle(actividade);
                                                check.setChecked(false);
                                                new AlertDialog.Builder(myAct)
                                                        .setMessage(R.string.falta_lectura)
                                                        .setPositiveButton(R.string.ok, null).show();
                                            } else {
                                                // When the reading is out of range, the user must
                                                // confirm before the activity counts as done.
                                                // Confirming completes it like an in-range reading.
                                                // Cancelling unchecks the box and keeps the card
                                                // raised.
                                                if (actividade.fueraDeRango()) {
                                                    new AlertDialog.Builder(myAct)
                                                            .setTitle(myAct.getString(R.string.lectura_fuera_de_rango))
                                                            .setMessage(R.string.generar_correctivo)
                                                            .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The detail is fetched again by position at the
                                                                    // time of the answer, so the answer is applied to
                                                                    // the object currently held in the model.
                                                                    DetalleOrdenTrabajoJSON act = ot.getListCG().get(coor[0]).getListElemento().get(coor[1]).getListDetallesOT().get(childPosition);
                                                                    act.setOtdRealizado(true);
                                                                    if (act.getOtdFechaFin() == 0)
                                                                        act.setOtdFechaFin(new Date().getTime());
                                                                    act.setDetNoProcede(false);
                                                                    act.setDetMotivoNP(null);
                                                                    title.strikethrough(false);
                                                                    MyApplication.db.updateDetalle(act);
                                                                    CardView cardV = (CardView) finalRow.findViewById(R.id.cardview);
                                                                    cardV.setMaxCardElevation(dpToPx(1));
                                                                    cardV.setCardElevation(dpToPx(0));
                                                                    cardV.setCardBackgroundColor(myAct.getResources().getColor(R.color.main_white_transp));
                                                                }
                                                            })
                                                            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Unchecking here fires the row's change listener
                                                                    // again, which only installs a click listener. The
                                                                    // reading and its range flag stay as they were.
                                                                    check.setChecked(false);
                                                                    DetalleOrdenTrabajoJSON act = ot.getListCG().get(coor[0]).getListElemento().get(coor[1]).getListDetallesOT().get(childPosition);
                                                                    act.setDetNoProcede(false);
                                                                    act.setDetMotivoNP(null);
                                                                    title.strikethrough(false);
                                                                    MyApplication.db.updateDetalle(act);
                                                                    CardView cardV = (CardView) finalRow.findViewById(R.id.cardview);
                                                                    cardV.setMaxCardElevation(dpToPx(6));
                                                                    cardV.setCardElevation(dpToPx(6));
                                                                    cardV.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .create()
                                                            .show();
                                                } else {
                                                    // An in-range reading completes the activity: it is
                                                    // marked done, the finish date is stamped if
                                                    // missing, any not-applicable state is cleared, the
                                                    // change is saved, and the card is flattened.
                                                    actividade.setOtdRealizado(true);
                                                    if (actividade.getOtdFechaFin() == 0)
                                                        actividade.setOtdFechaFin(new Date().getTime());
                                                    actividade.setDetNoProcede(false);
                                                    actividade.setDetMotivoNP(null);
                                                    title.strikethrough(false);
                                                    MyApplication.db.updateDetalle(actividade);
                                                    cardView.setMaxCardElevation(dpToPx(1));
                                                    cardView.setCardElevation(dpToPx(0));
                                                    cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.main_white_transp));
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                    });
                }
            });
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ot.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL && modificable) {
                        new AlertDialog.Builder(myAct)
                                .setMessage(myAct.getString(R.string.parcial_no_editable))
                                .setPositiveButton(R.string.aceptar, null).show();
                    }
                }
            });

        }


        // The final style is set from the model, not from the checkbox. Not applicable or
        // cancelled gives a struck-through, flat yellow card. Done gives a flat translucent card.
        // Anything else gives a raised 6 dp card.
        CardView cardView = (CardView) rowView.findViewById(R.id.cardview);
        // Cleared first because a recycled row may still show the previous activity's
        // strikethrough.
        title.strikethrough(false);
            if (actividade.isDetNoProcede() || actividade.isOtdAnular()) {
                title.strikethrough(true);
                cardView.setMaxCardElevation(dpToPx(1));
                cardView.setCardElevation(dpToPx(0));
                cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.amarillo));
            } else if (actividade.isOtdRealizado()) {
                cardView.setMaxCardElevation(dpToPx(1));
                cardView.setCardElevation(dpToPx(0));
                cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.main_white_transp));
            } else {
                cardView.setMaxCardElevation(dpToPx(6));
                cardView.setCardElevation(dpToPx(6));
                cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
            }

        title.setText(actividade.getActDescripcion());
        String uniUnidades = "";
        // A unit id of -1 means no unit. Otherwise the first matching unit after the placeholder
        // gives a leading-space suffix. When no unit matches, the suffix stays empty.
        if (actividade.getUniIdUnidad()!= -1) {
            for (int i = 1; i < listaUnidades.size(); i++)
                if (listaUnidades.get(i).getUniIdUnidad() == actividade.getUniIdUnidad()) {
                    uniUnidades += " " + listaUnidades.get(i).getUniUnidad();
                    break;
                }
        }
        // For example, a reading of 12.5 with a unit labelled "kg" shows "12.5 kg". A null reading
        // shows "--" with no unit, even if a unit id is stored.
        textViewMeasure.setText( actividade.getOtdLectura() == null?"--":actividade.getOtdLectura().toString()+uniUnidades);
        // The warning icon follows the detail's own range check on every bind, so it disappears
        // once the reading is back in range.
        rowView.findViewById(R.id.imageView2).setVisibility(actividade.fueraDeRango()?View.VISIBLE:View.GONE);
        textViewInitDate.setText(Utils.sdf.format(new Date(actividade.getOtdFechaPrevista())));
        // A finish date of 0 means none has been chosen yet, so the planned date is shown in its
        // place.
        if (actividade.getOtdFechaFin() == 0)
            textViewFinishDate.setText(Utils.sdf.format(new Date(actividade.getOtdFechaPrevista())));
        else
            textViewFinishDate.setText(Utils.sdf.format(new Date(actividade.getOtdFechaFin())));

        // The date listener is only installed on modifiable adapters. Its checks run at click time
        // against the current order state.
        if (modificable)
            rowView.findViewById(R.id.view_fecha).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done activities and orders that are not open are refused with the same
                    // explanation dialog. Only undone activities of an open order get the picker.
                    final DetalleOrdenTrabajoJSON actividade = ot.getListCG().get(coorForDate[0]).getListElemento().get(coorForDate[1]).getListDetallesOT().get(childPosition);
                    if (actividade.isOtdRealizado())
                        onClosedOTinteraction();
                    else if (ot.getOtEstado() != OrdenTrabajo.ESTADO_ABIERTA)
                        onClosedOTinteraction();
                    else {
                        Calendar newCalendar = Calendar.getInstance();
                        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, so one is added and months
                                // below ten get a leading zero. For example, monthOfYear 2 becomes
                                // "03" and 9 becomes "10", while the day is not padded. The string
                                // must match Utils.sdf's pattern. A ParseException is only printed
                                // and leaves the stored date unchanged.
                                String s = dayOfMonth + "/" + (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1) + "/" + year;
                                DetalleOrdenTrabajoJSON actividade = ot.getListCG().get(coorForDate[0]).getListElemento().get(coorForDate[1]).getListDetallesOT().get(childPosition);
                                try {
                                    // The new date is saved, and only the finish-date text of this
                                    // row is updated. The card style and checkbox are left as they
                                    // are.
                                    actividade.setOtdFechaFin(Utils.sdf.parse(s).getTime());
                                    MyApplication.db.updateDetalle(actividade);
                                    TextView tv = (TextView) finalRow.findViewById(R.id.textViewFinishDate);
                                    tv.setText(Utils.sdf.format(actividade.getOtdFechaFin()));
                                } catch (ParseException e) {
                                    e.printStackTrace();

                                }
                            }
                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                        // The period for the activity's abbreviation is scaled by 1000 into the
                        // milliseconds used by the dates. The L suffix keeps the multiplication in
                        // long arithmetic, so 2,592,000 × 1000 does not overflow an int.
                        long x = MyApplication.db.getPeriodicidad(actividade.getPerAbreviatura()) * 1000L;
                        // The chosen day is limited to the window from the planned date to the
                        // planned date plus one period. The picker opens on today's date.
                        fromDatePickerDialog.getDatePicker().setMaxDate(actividade.getOtdFechaPrevista() + x);
                        fromDatePickerDialog.getDatePicker().setMinDate(actividade.getOtdFechaPrevista());
                        fromDatePickerDialog.show();
                    }

                }
            });

        // Activities without control have no reading section at all. The reading listener is only
        // attached when the section is shown and the adapter is modifiable.
        if (actividade.getOtdTipoControl() == DetalleOrdenTrabajoJSON.TipoColtrol.SIN_CONTROL.ordinal()){
            rowView.findViewById(R.id.view_lectura).setVisibility(View.GONE);
            rowView.findViewById(R.id.separator_lectura).setVisibility(View.GONE);
        }
        else {
            rowView.findViewById(R.id.view_lectura).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.separator_lectura).setVisibility(View.VISIBLE);
            if (modificable)
                rowView.findViewById(R.id.view_lectura).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same refusal rules as for the date apply: done activities and orders
                        // that are not open only get the explanation.
                        final DetalleOrdenTrabajoJSON actividade = ot.getListCG().get(coorForLectura[0]).getListElemento().get(coorForLectura[1]).getListDetallesOT().get(childPosition);
                        if (actividade.isOtdRealizado())
                            onClosedOTinteraction();
                        else if(ot.getOtEstado() != OrdenTrabajo.ESTADO_ABIERTA)
                            onClosedOTinteraction();
                        else {
                            final View v1 = inflater.inflate(R.layout.number_picker_dialog, null);
                            TextView text = (TextView) v1.findViewById(R.id.textView7);
                            TextView text1 = (TextView) v1.findViewById(R.id.textView6);
                            Spinner spinnerU =  (Spinner) v1.findViewById(R.id.spinnerUnidades);
                            try {
                                 // The spinner lists the units, placeholder included. It starts at
                                 // position 0 ("--") unless the stored unit id is found from index
                                 // 1 on. Any failure while filling it is printed and the dialog
                                 // still opens.
                                 ArrayAdapter<UnidadMedidaJSON> diasAdapter = new ArrayAdapter<>(myAct, android.R.layout.simple_spinner_item, listaUnidades);
                                diasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerU.setAdapter(diasAdapter);
                                if(actividade.getUniIdUnidad() != -1)
                                    for (int i = 1; i < listaUnidades.size(); i++)
                                        if(listaUnidades.get(i).getUniIdUnidad() == actividade.getUniIdUnidad()) {
                                            spinnerU.setSelection(i);
                                            break;
                                        }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            String str = "";
                            // The stored control type is used as an index into the enum's values,
                            // so it must be a valid ordinal. Types not listed here leave the hint
                            // text empty. CONTROL_LIMITE leaves the second label's visibility as
                            // inflated.
                            switch (DetalleOrdenTrabajoJSON.TipoColtrol.values()[actividade.getOtdTipoControl()]) {
                                case LECTURA:
                                    text1.setVisibility(View.VISIBLE);
                                    str = myAct.getString(R.string.sin_limite);
                                    break;
                                case CONTADOR:
                                    text1.setVisibility(View.INVISIBLE);
                                    str = myAct.getString(R.string.contador);
                                    break;
                                case LIMITE:
                                    text1.setVisibility(View.VISIBLE);
                                    str = "";
                                    // For limit control, the hint is built from whichever bounds
                                    // exist. For example, a minimum of 10 and a maximum of 20 give
                                    // "10", the greater-than text, the less-than text and "20".
                                    // With no minimum, the generic value text comes first.
                                    if (actividade.getOtdLimiteMinimo() != null) {
                                        str += actividade.getOtdLimiteMinimo();
                                        str += myAct.getString(R.string.valor_mayor);
                                    } else {
                                        str += myAct.getString(R.string.valor);
                                    }
                                    if (actividade.getOtdLimiteMaximo() != null) {
                                        str += myAct.getString(R.string.menos);
                                        str += actividade.getOtdLimiteMaximo();
                                    }
                                    break;
                                case CONTROL_LECTURA:
                                    text1.setVisibility(View.INVISIBLE);
                                    str = myAct.getString(R.string.control_lectura);
                                    break;
                                case CONTROL_LIMITE:
                                    str = myAct.getString(R.string.control_limite);
                                    break;
                            }
                            text.setText(str);

                            final AlertDialog dialog = new AlertDialog.Builder(v.getContext())
                                    .setTitle(myAct.getString(R.string.lectura))
                                    .setView(v1)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The detail is fetched again by position, and the
                                            // reading is taken from the field in this dialog's own
                                            // inflated view.
                                            TextView textViewMeasure = (TextView) finalRow.findViewById(R.id.textViewMeasure);
                                            DetalleOrdenTrabajoJSON actividade = ot.getListCG().get(coorForLectura[0]).getListElemento().get(coorForLectura[1]).getListDetallesOT().get(childPosition);
                                            String lecturaText = ((EditText) v1.findViewById(R.id.editText)).getText().toString();
                                            // A comma is accepted as the decimal separator. An
                                            // empty entry clears the reading, and text that isn't
                                            // a number, such as a lone sign, saves nothing.
                                            if (lecturaText.trim().length() > 0)
                                                try {
                                                    actividade.setOtdLectura(new BigDecimal(lecturaText.replace(",",".")));
                                                } catch (NumberFormatException e) {
                                                    return;
                                                }
                                            else
                                                actividade.setOtdLectura(null);
                                            // A unit is only saved when a real unit is selected
                                            // and a reading exists. Choosing "--" resets the unit
                                            // id to -1. A cleared reading with a real unit
                                            // selected leaves the stored unit id as it was.
                                            String uniUnidades1 = "";
                                            try{
                                                Spinner spinnerU =  (Spinner) v1.findViewById(R.id.spinnerUnidades);
                                                if (spinnerU.getSelectedItemPosition() > 0) {
                                                    UnidadMedidaJSON uni = listaUnidades.get(spinnerU.getSelectedItemPosition());
                                                    if (actividade.getOtdLectura() != null) {
                                                        actividade.setUniIdUnidad(uni.getUniIdUnidad());
                                                        uniUnidades1 = " " + uni.getUniUnidad();
                                                    }
                                                }else {
                                                    actividade.setUniIdUnidad(-1);
                                                }
                                            }catch (Exception e){
                                            }

                                            // The row shows the text exactly as typed, with a
                                            // comma left in place, plus the unit suffix. An empty
                                            // entry therefore shows a blank until the row is bound
                                            // again and shows "--".
                                            textViewMeasure.setText(lecturaText+uniUnidades1);
                                            finalRow.findViewById(R.id.imageView2).setVisibility(actividade.fueraDeRango()?View.VISIBLE:View.GONE);
                                             // An out-of-range reading asks whether to generate a
                                             // corrective work item. An in-range reading clears
                                             // any earlier request and its reason.
                                             if(actividade.fueraDeRango())
                                                    generarMC(actividade);
                                                else{
                                                    actividade.setDetGenerarMC(false);
                                                    actividade.setDetMotivoMC(null);
                                                }
                                            // The reading is saved right away. The answers from
                                            // generarMC's dialogs come later and save the same
                                            // detail again with their flag.
                                            MyApplication.db.updateDetalle(actividade);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .create();
                            dialog.show();
                            // The soft keyboard is forced open so the reading can be typed at
                            // once. This is only applied when the dialog has a window.
                            if (dialog.getWindow() != null)
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
        }
        return rowView;
    }

    /**
     * Two dialogs ask about an out-of-range reading. The first asks whether to generate a
     * corrective item, and on yes a second asks for the reason. Confirming the reason sets the
     * flag with the typed text, which may be empty. Either cancel button clears the flag and the
     * reason. Each answer saves the detail straight away.
     */
    private void generarMC(final DetalleOrdenTrabajoJSON actividade) {
        AlertDialog dialog = new AlertDialog.Builder(myAct)
                .setTitle(R.string.lectura_fuera_de_rango)
                .setMessage(myAct.getString(R.string.generar_mc))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final View cont = inflater.inflate(R.layout.comments_edittext_dialog, null);
                        // The comment dialog is created before it is shown, so the show listener
                        // can be attached to focus the text field.
                        final AlertDialog commentDialog = new AlertDialog.Builder(myAct)
                                .setTitle(myAct.getString(R.string.comente_motivo_mc))
                                .setView(cont)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String text = ((EditText) cont.findViewById(R.id.editText3)).getText().toString();
                                        actividade.setDetGenerarMC(true);
                                        actividade.setDetMotivoMC(text);
                                        MyApplication.db.updateDetalle(actividade);
                                    }
                                })
                                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        actividade.setDetGenerarMC(false);
                                        actividade.setDetMotivoMC(null);
                                        MyApplication.db.updateDetalle(actividade);
                                    }
                                }).create();
                        // The text field is focused only once the dialog is actually showing, so
                        // the keyboard opens on it.
                        commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                cont.findViewById(R.id.editText3).requestFocus();
                            }
                        });
                        commentDialog.show();
                        if (commentDialog.getWindow() != null)
                            commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actividade.setDetGenerarMC(false);
                        actividade.setDetMotivoMC(null);
                        MyApplication.db.updateDetalle(actividade);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        dialog.show();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Integer[] coord = coordinates.get(groupPosition);
        // The same activity detail that getChildView displays.
        return ot.getListCG().get(coord[0]).getListElemento().get(coord[1]).getListDetallesOT().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Header rows have no children, and this is what keeps getChildView and getChild from
        // receiving a -1 element index.
        Integer[] coord = coordinates.get(groupPosition);
        if (coord[1] == -1)
            return 0;
        else
            return ot.getListCG().get(coord[0]).getListElemento().get(coord[1]).getListDetallesOT().size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        Integer[] coord = coordinates.get(groupPosition);
        // Resolves the element behind a flat group position through its coordinate pair.
        return ot.getListCG().get(coord[0]).getListElemento().get(coord[1]);
    }

    @Override
    public int getGroupCount() {
        // The count covers header rows and element rows together. For example, the table
        // [{0,-1},{0,0},{0,1},{1,-1}] gives 4.
        return coordinates.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable. All interaction goes through the listeners on views
        // inside each row.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, whatever the group count, so a list never treats this adapter
        // as empty.
        return false;
    }

    /**
     * Long press on a plain activity of an editable open order: if it is neither done nor not
     * applicable, it can be marked as not applicable with a reason; otherwise it offers to reopen
     * it. In any other order it only explains why the activity can't be edited.
     */
    private void setUpProcedente(final View row, final ExpandableTextView title, final DetalleOrdenTrabajoJSON actividade){
        // The listener is attached on every bind, replacing the one left on a recycled row. It
        // returns true on all paths, so the long press is always consumed.
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                Log.d(LOG_TAG, "Logn Click " + String.valueOf(actividade));

                // Marking as not applicable is offered only for an open, modifiable order with an
                // activity that is neither already not applicable nor done.
                if (ot.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA && modificable && !actividade.isDetNoProcede() && !actividade.isOtdRealizado()) {
                    new AlertDialog.Builder(myAct)
                            .setTitle(myAct.getString(R.string.actividad_no_procede))
                            .setMessage(myAct.getString(R.string.marcar_no_procedente))
                            .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final View cont = inflater.inflate(R.layout.comments_edittext_dialog, null);
                                    final AlertDialog dialog1 = new AlertDialog.Builder(myAct)
                                            .setView(cont)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final CardView cardView = (CardView)row.findViewById(R.id.cardview);
                                                    actividade.setDetNoProcede(true);

                                                    title.strikethrough(true);
                                                    final CheckBox chkBox = (CheckBox)row.findViewById(R.id.activeCheckBox);
                                                    // Checking the box here still goes through the row's
                                                    // existing change listener, which only installs a
                                                    // click listener. The model is updated in the
                                                    // following steps.
                                                    chkBox.setChecked(true);
                                                    String text = ((EditText)cont.findViewById(R.id.editText3)).getText().toString();
                                                    cardView.setMaxCardElevation(dpToPx(1));
                                                    cardView.setCardElevation(dpToPx(0));
                                                    cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.amarillo));
                                                    actividade.setDetNoProcede(true);
                                                    actividade.setOtdRealizado(true);
                                                    // The finish date is set to now even if a date had
                                                    // been chosen before.
                                                    actividade.setOtdFechaFin(new Date().getTime());
                                                    actividade.setDetMotivoNP(text);
                                                    MyApplication.db.updateDetalle(actividade);
                                                    title.strikethrough(true);

                                                    // The listener is removed while the box is set, so
                                                    // the old listener does not run, and then a
                                                    // replacement is installed. Unchecking through it
                                                    // reopens the activity, clearing the cancelled state
                                                    // first if set, otherwise the not-applicable state.
                                                    // The card is restored and the change is saved.
                                                    chkBox.setOnCheckedChangeListener(null);
                                                    chkBox.setChecked(true);
                                                    chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            CardView cardView = (CardView)row.findViewById(R.id.cardview);
                                                            if (isChecked == false) {
                                                                if (actividade.isOtdAnular()) {
                                                                    actividade.setOtdAnular(false);
                                                                    actividade.setOtdMotivoAnular(null);
                                                                    actividade.setOtdRealizado(false);
                                                                    title.strikethrough(false);
                                                                    cardView.setMaxCardElevation(dpToPx(6));
                                                                    cardView.setCardElevation(dpToPx(6));
                                                                    cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
                                                                    MyApplication.db.updateDetalle(actividade);
                                                                } else if (actividade.isDetNoProcede()) {
                                                                    actividade.setDetNoProcede(false);
                                                                    actividade.setDetMotivoNP(null);
                                                                    actividade.setOtdRealizado(false);
                                                                    title.strikethrough(false);
                                                                    cardView.setMaxCardElevation(dpToPx(6));
                                                                    cardView.setCardElevation(dpToPx(6));
                                                                    cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
                                                                    MyApplication.db.updateDetalle(actividade);
                                                                } else
                                                                    buttonView.setChecked(true);
                                                            }
                                                            if (isChecked == true) {
                                                                buttonView.setChecked(false);
                                                            }
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton(R.string.cancelar, null)
                                            .create();
                                    // Focus goes to the reason field once the dialog is showing,
                                    // and the keyboard is forced open when a window exists.
                                    dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialogInterface) {
                                            cont.findViewById(R.id.editText3).requestFocus();
                                        }
                                    });
                                    dialog1.show();
                                    if(dialog1.getWindow() != null)
                                        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            })
                            .setNegativeButton(R.string.cancelar, null)
                            .show();
                    return true;
                }else if (ot.getOtEstado() != OrdenTrabajo.ESTADO_ABIERTA || !modificable) {
                    onClosedOTinteraction();
                }else {
                    // This path is reached in an open, modifiable order when the activity is
                    // already done or not applicable. Confirming reopens it.
                    final CardView card = (CardView) row.findViewById(R.id.cardview);
                    final CheckBox check = (CheckBox) row.findViewById(R.id.activeCheckBox);
                    new AlertDialog.Builder(myAct)
                            .setIcon(R.drawable.ic_alert)
                            .setTitle("Actividad no editable")
                            .setMessage("La actividad actual no es editable. ¿Desea reabrirla?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The box is unchecked first, while the activity still holds
                                    // its state, so whatever check listener is installed sees it.
                                    // Reopening then clears the not-applicable state and keeps
                                    // the finish date.
                                    check.setChecked(false);
                                    actividade.setDetNoProcede(false);
                                    actividade.setDetMotivoNP(null);
                                    actividade.setOtdRealizado(false);
                                    title.strikethrough(false);
                                    card.setMaxCardElevation(dpToPx(6));
                                    card.setCardElevation(dpToPx(6));
                                    card.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
                                    MyApplication.db.updateDetalle(actividade);
                                }
                            })
                            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                }
                return true;
            }
        });

    }

    /**
     * Long press on an activity with sub-activities of an editable open order: if it is neither
     * cancelled nor done, it can be cancelled with an automatic reason; otherwise it offers to
     * reopen it. In any other order it only explains why the activity can't be edited.
     */
    private void setUpAnular(final View row, final ExpandableTextView title, final DetalleOrdenTrabajoJSON actividade){
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                Log.d(LOG_TAG, "Logn Click " + String.valueOf(actividade));

                // Cancelling is offered only for an open, modifiable order with an activity that
                // is neither already cancelled nor done.
                if (ot.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA && modificable && !actividade.isOtdAnular() && !actividade.isOtdRealizado()) {
                    new AlertDialog.Builder(myAct)
                            .setTitle(myAct.getString(R.string.actividad_anulada))
                            .setMessage(myAct.getString(R.string.marcar_anulada))
                            .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CardView cardView = (CardView)row.findViewById(R.id.cardview);
                                    title.strikethrough(true);
                                    final CheckBox chkBox = (CheckBox)row.findViewById(R.id.activeCheckBox);
                                    // The card and checkbox are changed before the model, which is
                                    // then marked cancelled and done with the current time as its
                                    // finish date.
                                    chkBox.setChecked(true);
                                    cardView.setMaxCardElevation(dpToPx(1));
                                    cardView.setCardElevation(dpToPx(0));
                                    cardView.setCardBackgroundColor(myAct.getResources().getColor(R.color.amarillo));
                                    actividade.setOtdAnular(true);
                                    actividade.setOtdRealizado(true);
                                    actividade.setOtdFechaFin(new Date().getTime());
                                    // The cancel reason is generated from the activity
                                    // description, and the user is not asked for one.
                                    actividade.setOtdMotivoAnular("La actividad " + actividade.getActDescripcion() + " ha sido anulada");
                                    MyApplication.db.updateDetalle(actividade);
                                    title.strikethrough(true);

                                    // The listener is swapped while the box is forced on, and the
                                    // tap guard is then installed again. Later taps revert the box
                                    // and show the same toast as on unfinished rows with
                                    // sub-activities.
                                    chkBox.setOnCheckedChangeListener(null);
                                    chkBox.setChecked(true);
                                    chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                                            buttonView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    chkBox.setChecked(!buttonView.isChecked());
                                                    Toast toast = Toast.makeText(
                                                            myAct,
                                                            "Error!\n La actividad no se puede marcar.\n La actividad solo se marcará cuando sea anulada o realize una sub-actividad",
                                                            Toast.LENGTH_LONG);
                                                    toast.show();


                                                }
                                            });
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.cancelar, null)
                            .show();
                    return true; }
                else if (ot.getOtEstado() != OrdenTrabajo.ESTADO_ABIERTA || !modificable) {
                    onClosedOTinteraction();
                }
                else{
                    // This path is reached in an open, modifiable order when the activity is
                    // already cancelled or done. Confirming clears the cancelled state and the
                    // done flag but keeps the finish date.
                    final CardView card = (CardView) row.findViewById(R.id.cardview);
                    final CheckBox check = (CheckBox) row.findViewById(R.id.activeCheckBox);
                    new AlertDialog.Builder(myAct)
                            .setIcon(R.drawable.ic_alert)
                            .setTitle("Actividad no editable")
                            .setMessage("La actividad actual no es editable. ¿Desea reabrirla?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cancelled state is cleared and saved before the box is
                                    // unchecked. On the next bind, getChildView derives the done
                                    // state from the sub-details again, so it only stays undone if
                                    // none of them is done.
                                    actividade.setOtdAnular(false);
                                    actividade.setOtdMotivoAnular(null);
                                    actividade.setOtdRealizado(false);
                                    title.strikethrough(false);
                                    card.setMaxCardElevation(dpToPx(6));
                                    card.setCardElevation(dpToPx(6));
                                    card.setCardBackgroundColor(myAct.getResources().getColor(R.color.card_view_bg));
                                    MyApplication.db.updateDetalle(actividade);
                                    check.setChecked(false);
                                }
                            })
                            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                }
                return true;
            }
        });

    }
}
