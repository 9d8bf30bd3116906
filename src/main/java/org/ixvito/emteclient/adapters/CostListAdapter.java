/*
 * Lists the hours logged against a work order, reading rows from the order's hour list, and
 * formats each entry's duration in seconds as HH:MM. Each row shows user, date and time. In
 * modifiable mode, the delete button and the user name open dialogs, but only while the order is
 * open. These dialogs either delete the entry through MyApplication.db or reassign it to another
 * user and save the change with updateHoras. The row position reaches the listeners through view
 * tags, and orders that are not open get an explanation from onClosedOTinteraction.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.HoraJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.UsuarioJSON;

public class CostListAdapter extends ArrayAdapter<HoraJSON> {
    /**
     * Full names of the constructor's users, in the same order as listaUsuarios.
     */
    private final List<String> list;
    /**
     * Fixed at construction; when false, no click listeners are attached and the rows are
     * read-only.
     */
    private boolean modificable;
    /**
     * Work order whose hour list backs every row and is changed in place by deletions and
     * reassignments.
     */
    private OrdenTrabajo orden;
    private Context c;
    /**
     * textViewResourceID only goes to the superclass; getView inflates its rows from
     * R.layout.row_coste.
     */
    public CostListAdapter(final Context c, final int textViewResourceID, List<UsuarioJSON> listaUsuarios, OrdenTrabajo orden, boolean modificable) {
        super(c, textViewResourceID);
        this.c=c;
        this.list = new ArrayList<String>();
        this.orden=orden;
        this.modificable=modificable;
        for (UsuarioJSON usu : listaUsuarios) {
            this.list.add(usu.getNombreCompleto());
        }
    }

    @Override
    public HoraJSON getItem(int position) {
        // Unlike getCount, this has no null guard, so it must only be called for positions that
        // getCount reports.
        return orden.getOtListHoras().get(position);
    }

    @Override
    public int getCount() {
        // Returns 0 when the order or its hour list is null, so a missing list shows as an empty
        // list instead of failing.
        int size=0;
        if(orden!=null&&orden.getOtListHoras()!=null) {
            size = orden.getOtListHoras().size();
        }
        return size;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is supplied and inflates row_coste only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_coste, null);
        }

        final HoraJSON hora = getItem(position);
        if (hora != null) {
            final TextView textViewUsuario = (TextView) convertView.findViewById(R.id.textView55);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            TextView textViewHours = (TextView) convertView.findViewById(R.id.textViewHours);
            ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.buttonDelete);
            // Tags the button with the position from this binding; the confirm handler reads the
            // tag back, so a recycled row acts on the entry it was last bound to.
            buttonDelete.setTag(position);
            if(modificable){
                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The state is checked at tap time, so rows bound while the order was open
                        // stop allowing edits once it changes state.
                        if(orden.getOtEstado()!=OrdenTrabajo.ESTADO_ABIERTA){
                            onClosedOTinteraction();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.eliminar_entrada)
                                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Unboxes the Integer tag stored during binding.
                                            HoraJSON horaJS=getItem((int)v.getTag());
                                            // The entry leaves the order's list only when the
                                            // database delete succeeds, and the list is refreshed
                                            // in either case so getCount picks up the change.
                                            if(MyApplication.db.deleteHora(horaJS)){
                                                //delete Hora success
                                                orden.getOtListHoras().remove(horaJS);

                                            }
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
            textViewUsuario.setText(hora.getNombreCompleto());
            if (textViewDate != null) {
                // getOthFecha is passed to Date as milliseconds since the epoch and formatted with
                // the shared Utils.sdf pattern.
                textViewDate.setText(Utils.sdf.format(new Date(hora.getOthFecha())));
            }
            // Stores the bound position for the reassign dialog, like the delete button's tag.
            textViewUsuario.setTag(position);
            if(modificable){
                textViewUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(orden.getOtEstado()!=OrdenTrabajo.ESTADO_ABIERTA){
                            onClosedOTinteraction();
                        }else{
                            // Picker labels come from the current database user list, not from the
                            // names captured in the constructor.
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
                                            // which indexes the labels built from the earlier
                                            // getListUsuario call, and each of the three lookups
                                            // below calls getListUsuario again, so they pick the
                                            // chosen user only while the database keeps the same
                                            // order.
                                            HoraJSON horaJS=getItem((int)v.getTag());
                                            horaJS.setUsuIdUsuario(MyApplication.db.getListUsuario().get(which).getUsuIdUsuario());
                                            horaJS.setNombreCompleto(MyApplication.db.getListUsuario().get(which).getNombreCompleto());
                                            textViewUsuario.setText(MyApplication.db.getListUsuario().get(which).getNombreCompleto());
                                            // updateHoras returns a count of written rows; any
                                            // value other than exactly one is reported with a
                                            // short toast.
                                            int res=MyApplication.db.updateHoras(horaJS);
                                            if(res!=1){
                                               Toast.makeText(getContext(),"Error al actualizar el registro",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
            }
            if (textViewHours != null) {
                // othTiempo is treated as seconds. For example, 5459 gives horas 1 and minutos
                // (5459 - 3600) / 60 = 30, shown as 01:30, and the leftover seconds are dropped.
                // Values under 10 get a leading zero, and hours of 100 or more print all their
                // digits.
                int horas=hora.getOthTiempo()/3600;
                int minutos=(hora.getOthTiempo()-(horas*3600))/60;
                String horastxt=horas<10?"0"+horas:""+horas;
                String minutostxt=minutos<10?"0"+minutos:""+minutos;
                String juntos=horastxt+":"+minutostxt;

                textViewHours.setText(juntos);
            }
        }
        return convertView;
    }

    /**
     * Explains a refused edit. A partial order gets parcial_no_editable when the adapter is
     * modifiable, and every other non-open state gets ot_no_editable. The only callers are
     * listeners attached when modificable is true.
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
