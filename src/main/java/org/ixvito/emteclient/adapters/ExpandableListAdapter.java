/*
 * Shows a checklist as an expandable list. listDataHeader fixes the group order, and listDataChild
 * maps each header's text to its lines, so every header needs an entry in the map. Each line view
 * binds three checkboxes that act like radio buttons but can also all be cleared, plus a comment
 * field. Taps write the result, time, operator, corrective flag and comment straight into the
 * HojaConductivoDetalleJSON objects held in the map. A not-OK mark opens the
 * CreateCorrectiveCheckList dialog through the activity's fragment manager.
 */
package org.ixvito.emteclient.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.HojaConductivoDetalleJSON;
import org.ixvito.emteclient.fragments.CreateCorrectiveCheckList;

/**
 * Lines of a centre checklist grouped by installation. Each line is marked OK, not OK or not
 * applicable and may carry a comment; the sheet's own objects are changed, so the save task sends
 * what was marked. A line marked not OK offers a corrective for its installation.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to inflate the group and line layouts.
     */
    private final Context context;
    private final List<String> listDataHeader;
    /**
     * Keys must equal the header strings exactly; a header with no entry makes getChildrenCount
     * and getChild fail with a null list.
     */
    private final HashMap<String, List<HojaConductivoDetalleJSON>> listDataChild;
    /**
     * Needed for the fragment manager of the corrective dialog and as the context of the comment
     * dialog.
     */
    private final FragmentActivity activity;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<HojaConductivoDetalleJSON>> listDataChild, FragmentActivity activity) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public HojaConductivoDetalleJSON getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, null);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        }
        final HojaConductivoDetalleJSON detalle = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText(detalle.getHcdDescripcion());
        final TextView comentario = (TextView) convertView.findViewById(R.id.txtV_Comentarios);
        comentario.setText(detalle.getHcdObservacion() == null ? "" : detalle.getHcdObservacion());
        // checks[i] pairs with resultados[i] below; the order of the two arrays must stay in step.
        final CheckBox[] checks = {
                (CheckBox) convertView.findViewById(R.id.checkBoxOK),
                (CheckBox) convertView.findViewById(R.id.checkBoxNoOK),
                (CheckBox) convertView.findViewById(R.id.checkBoxNoProcede)};
        final Integer[] resultados = {HojaConductivoDetalleJSON.RESULTADO_OK, HojaConductivoDetalleJSON.RESULTADO_NO_OK, HojaConductivoDetalleJSON.RESULTADO_NO_PROCEDE};
        for (int i = 0; i < checks.length; i++) {
            final int index = i;
            // A recycled view still carries a listener bound to another line's detail, so it is
            // dropped before the box is set from this line's result.
            checks[i].setOnClickListener(null);
            // A null result leaves all three boxes unchecked.
            checks[i].setChecked(resultados[i].equals(detalle.getHcIdResultado()));
            checks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped box has already toggled itself, so it stays checked only if it
                    // was just checked and the other two are cleared. Example: OK is checked and
                    // tapped again, isChecked is false, all three clear and the result below
                    // becomes null.
                    for (int j = 0; j < checks.length; j++) checks[j].setChecked(j == index && checks[index].isChecked());
                    detalle.setHcIdResultado(checks[index].isChecked() ? resultados[index] : null);
                    // Every tap, including one that clears the mark, stamps the current time and
                    // the logged-in user's id; MyApplication.currentUser must already be set.
                    detalle.setHcFechaRealizado(new Date().getTime());
                    detalle.setHcdIdOperario(MyApplication.currentUser.getUsuIdUsuario());
                    // Index 1 is the not-OK box, and this runs only when that box has just become
                    // checked.
                    if (resultados[index].equals(detalle.getHcIdResultado()) && index == 1) {
                        detalle.setHcdCorrectivo(1);
                        CreateCorrectiveCheckList.newInstance(detalle.getHcdIdInstalacion()).show(activity.getSupportFragmentManager(), "CreateCorrectiveCheckList");
                    }
                }
            });
        }
        convertView.findViewById(R.id.drw_write_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit box starts with the current comment; Cancel leaves the comment
                // unchanged.
                final EditText text = new EditText(activity);
                text.setText(detalle.getHcdObservacion());
                new AlertDialog.Builder(activity).setTitle(R.string.comment_dialog_title).setView(text)
                        .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                detalle.setHcdObservacion(text.getText().toString());
                                comentario.setText(detalle.getHcdObservacion());
                            }
                        })
                        .setNegativeButton(R.string.cancelar, null).show();
            }
        });
        return convertView;
    }
}
