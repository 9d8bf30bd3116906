/*
 * Shows a work order's comments in a list, reading rows straight from the order's comment list
 * rather than the adapter's own storage, so getCount and getItem both follow that shared list.
 * Each row shows date, text and author. When the adapter is modifiable, tapping delete or the
 * author name first checks that the order is open. If it is, a confirmation or user-picker dialog
 * writes to MyApplication.db and updates the row; if not, onClosedOTinteraction shows an
 * explanation instead.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.ComentarioJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.UsuarioJSON;
import org.ixvito.emteclient.view.ExpandableTextView;

public class CommenstListAdapter extends ArrayAdapter<ComentarioJSON> {

    /**
     * Full names of the users passed to the constructor, in the same order as listaUsuarios.
     */
    private final List<String> list;
    /**
     * Fixed at construction; when false, getView attaches no click listeners, so the rows are
     * read-only.
     */
    private boolean modificable;
    /**
     * Work order whose comment list backs every row; deletions and author changes are applied to
     * it in place.
     */
    private OrdenTrabajo orden;
    /**
     * Context used to inflate the custom title of the user-picker dialog.
     */
    private Context c;

    /**
     * textViewResourceID only goes to the superclass; getView inflates its rows from
     * R.layout.row_comentario.
     */
    public CommenstListAdapter(final Context c, final int textViewResourceID, List<UsuarioJSON> listaUsuarios, OrdenTrabajo orden, boolean modificable) {
        super(c, textViewResourceID);
        this.c=c;
        this.list = new ArrayList<String>();
        this.orden=orden;
        this.modificable=modificable;
        for (UsuarioJSON usu : listaUsuarios) {
            this.list.add(usu.getNombreCompleto());
        }
    }

    /**
     * Counts the order's comments rather than the ArrayAdapter's internal items, which are never
     * added here, so the order and its comment list must be non-null.
     */
    @Override
    public int getCount() {
        return orden.getOtListComentarios().size();
    }

    @Override
    public ComentarioJSON getItem(int position) {
        // The position must be below getCount(), or the list access throws
        // IndexOutOfBoundsException.
        return orden.getOtListComentarios().get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one and inflates row_comentario only for
        // new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_comentario, null);
        }
        final ComentarioJSON com = getItem(position);
        if (com != null) {

            final TextView textViewUsuario = (TextView) convertView.findViewById(R.id.textView56);
            TextView textViewCommentDate = (TextView) convertView.findViewById(R.id.textViewCommentDate);
            ExpandableTextView expandTextView = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.buttonDelete);
            // The order state is checked when the button is tapped, not when the row is bound, so
            // a row bound while the order was open still refuses edits once the order leaves that
            // state.
            if(modificable){
                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(orden.getOtEstado()!=OrdenTrabajo.ESTADO_ABIERTA){
                            onClosedOTinteraction();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.desea_eliminar_entrada)
                                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The comment leaves the order's list only when the
                                            // database delete succeeds; position is the one
                                            // captured when this row was bound.
                                            if(MyApplication.db.deleteComentario(getItem(position))){
                                                //Comentario eliminado ya no se mostrara por la vista
                                                orden.getOtListComentarios().remove(getItem(position));
                                            }
                                            // Runs whether or not the delete succeeded, so
                                            // getCount is read again from the possibly shorter
                                            // comment list.
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User cancelled the dialog
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
            }

            // The date and text views are checked for null, while the user view and the delete
            // button are used without checks and must exist in row_comentario.
            if (textViewCommentDate != null) {
                // getOtcFecha is passed to Date as milliseconds since the epoch and formatted with
                // the shared Utils.sdf pattern.
                textViewCommentDate.setText(Utils.sdf.format(new Date(com.getOtcFecha())));
            }
            if (expandTextView != null) {
                expandTextView.setText(com.getOtcComentario());
            }
            textViewUsuario.setText(com.getNombreCompletoUsuario());
            if(modificable){
                textViewUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(orden.getOtEstado()!=OrdenTrabajo.ESTADO_ABIERTA){
                            onClosedOTinteraction();
                        }else{

                            // Builds the picker labels from the current database user list, not
                            // from the names captured in the constructor.
                            List<UsuarioJSON> listanombres=MyApplication.db.getListUsuario();
                            String [] lista=new String[listanombres.size()];
                            for (int i=0;i<lista.length;i++) {
                                lista[i] = listanombres.get(i).getNombreCompleto();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            // Custom dialog title inflated from conexion_dialog_title and filled
                            // with the select-user prompt.
                            View vi = View.inflate(c,R.layout.conexion_dialog_title,null);
                            TextView df = (TextView)vi.findViewById(R.id.conexion_dialog_title);
                            df.setText(c.getResources().getString(R.string.seleccione_usuario));
                            builder.setCustomTitle(vi)
                                    .setItems(lista, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which indexes the labels built above, but the user
                                            // is read from a fresh getListUsuario call, so the
                                            // choice matches only while the database returns users
                                            // in the same order. The comment is changed in memory,
                                            // saved with updateComentarios, and only this row's
                                            // label is updated, without a list refresh.
                                            ComentarioJSON coment=getItem(position);
                                            UsuarioJSON usuario=MyApplication.db.getListUsuario().get(which);
                                            coment.setUsuIdUsuario(usuario.getUsuIdUsuario());
                                            coment.setNombreCompletoUsuario(usuario.getNombreCompleto());
                                            MyApplication.db.updateComentarios(coment);
                                            textViewUsuario.setText(usuario.getNombreCompleto());
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Explains why an edit was refused. A partial order gets parcial_no_editable when the adapter
     * is modifiable, and every other non-open state gets ot_no_editable. Both callers sit in
     * listeners that are attached only when modificable is true, so here every partial order takes
     * the first branch.
     */
    private void onClosedOTinteraction() {
        if(orden.getOtEstado()==OrdenTrabajo.ESTADO_PARCIAL&&modificable){
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.parcial_no_editable))
                    .setPositiveButton(R.string.aceptar, null)
                    .show();
        }else{
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.ot_no_editable))
                    .setPositiveButton(R.string.aceptar, null)
                    .show();

        }
    }


}
