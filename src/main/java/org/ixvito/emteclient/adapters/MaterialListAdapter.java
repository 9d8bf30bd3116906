/*
 * Reads the count and the items straight from the order's material list instead of the
 * ArrayAdapter's own storage, so changes to that list show after notifyDataSetChanged. The delete
 * button is shown when modificable is true, but each tap checks again that the order is open, with
 * a separate message for a partial order. A confirmed delete removes the row from the database
 * and, only if that works, from the order's list.
 */
package org.ixvito.emteclient.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Date;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.MaterialOTJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;

/**
 * Materials used on an OT; an open, modifiable OT lets the user delete an entry.
 */
public class MaterialListAdapter extends ArrayAdapter<MaterialOTJSON> {

    /**
     * Its material list is both the data shown and the list that deletions change.
     */
    private final OrdenTrabajo orden;
    /**
     * Controls only whether the delete button is shown; the order's state is checked again on each
     * tap.
     */
    private final boolean modificable;

    public MaterialListAdapter(Context c, int textViewResourceId, OrdenTrabajo orden, boolean modificable) {
        // No list is passed, so the base adapter's own storage stays empty; getItem and getCount
        // below replace it.
        super(c, textViewResourceId);
        this.orden = orden;
        this.modificable = modificable;
    }

    @Override
    public MaterialOTJSON getItem(int position) {
        // No null check here; getCount returns 0 for a missing order or list, so no position is
        // asked for then.
        return orden.getOtListMaterialOT().get(position);
    }

    @Override
    public int getCount() {
        int size = 0;
        if (orden != null && orden.getOtListMaterialOT() != null) {
            size = orden.getOtListMaterialOT().size();
        }
        return size;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_material, null);
        }
        final MaterialOTJSON material = getItem(position);
        ((TextView) convertView.findViewById(R.id.expand_material_view)).setText(material.getOtmCantidad() + " x " + material.getOtmDescripcion());
        ((TextView) convertView.findViewById(R.id.textViewMaterialDate)).setText(Utils.sdf.format(new Date(material.getOtmFecha())));
        ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.buttonDelete);
        buttonDelete.setVisibility(modificable ? View.VISIBLE : View.GONE);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, so an order closed after the row was drawn still
                // blocks the delete.
                if (orden.getOtEstado() != OrdenTrabajo.ESTADO_ABIERTA) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(orden.getOtEstado() == OrdenTrabajo.ESTADO_PARCIAL ? R.string.parcial_no_editable : R.string.ot_no_editable)
                            .setPositiveButton(R.string.aceptar, null)
                            .show();
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.eliminar_entrada)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The entry leaves the in-memory list only when the database
                                // delete reports success; the redraw below runs either way.
                                if (MyApplication.db.deleteMaterialOT(material)) {
                                    orden.getOtListMaterialOT().remove(material);
                                }
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.cancelar, null)
                        .show();
            }
        });
        return convertView;
    }
}
