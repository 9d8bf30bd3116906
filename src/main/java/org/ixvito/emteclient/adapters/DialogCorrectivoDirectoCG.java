/*
 * Feeds an expandable list inside a dialog for picking a geographic code. Each group is a centre,
 * and its children are that centre's codes from the shared map. Group order comes from copying the
 * map's key set on every call, so the group and child lookups agree only while the map is not
 * changed. Tapping a code writes its text to the caller's button, stores its id in the request
 * object and dismisses the dialog.
 */
package org.ixvito.emteclient.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.beans.CentroJSON;
import org.ixvito.emteclient.beans.CodGeoJSON;
import org.ixvito.emteclient.beans.SolicitudOtrosMantenimientosJSON;

public class DialogCorrectivoDirectoCG extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * Maps each centre to its codes; the map's iteration order decides the group order.
     */
    private final HashMap<CentroJSON,List<CodGeoJSON>> listData;
    /**
     * Button that receives the chosen code's text.
     */
    private final Button buttonCG;
    private final Dialog dialogCG;
    /**
     * Request object that receives the chosen code's id.
     */
    private final SolicitudOtrosMantenimientosJSON solicitudOtrosMantenimientosJSON;

    public DialogCorrectivoDirectoCG(Context context,HashMap<CentroJSON,List<CodGeoJSON>> listData,Button buttonCG,Dialog dialogCG,SolicitudOtrosMantenimientosJSON solicitudOtrosMantenimientosJSON) {
        inflater = LayoutInflater.from(context);
        this.listData = listData;
        this.buttonCG=buttonCG;
        this.dialogCG=dialogCG;
        this.solicitudOtrosMantenimientosJSON=solicitudOtrosMantenimientosJSON;
    }

    @Override
    public int getGroupCount() {
        return listData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Copies the key set into a list to turn the group position into a key; every call
        // rebuilds that list.
        CentroJSON centroJSON=new ArrayList<CentroJSON>(listData.keySet()).get(groupPosition);
        return listData.get(centroJSON).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return new ArrayList<CentroJSON>(listData.keySet()).get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final CentroJSON centroJSON=new ArrayList<CentroJSON>(listData.keySet()).get(groupPosition);
        return listData.get(centroJSON).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group shares id 0, and hasStableIds returns false, so the list view does not
        // depend on these ids.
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
        // Ignores convertView and inflates a new row for every group; the 120-pixel left padding
        // sets group labels in further than the children's 50.
        View v = inflater.inflate(R.layout.simple_list_item_1, null);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setText(((CentroJSON)getGroup(groupPosition)).getNombreCentro());
        tv.setPadding(120, 0, 0, 0);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = inflater.inflate(R.layout.simple_list_item_1,null);
        }
        final TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        // The child colour comes from the material drawer library's secondary_text resource.
        text.setTextColor(convertView.getResources().getColor(com.mikepenz.materialdrawer.R.color.secondary_text));
        text.setPadding(50, 0, 50, 0);
        final CodGeoJSON codGeoJson=(CodGeoJSON) getChild(groupPosition,childPosition);
        text.setText(codGeoJson.getCodigoGeografico());
        // Selection is handled by this listener on the text view, because isChildSelectable
        // returns false.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonCG.setText(text.getText());
                solicitudOtrosMantenimientosJSON.setIdCodGeografico(codGeoJson.getIdCodGeografico());
                dialogCG.dismiss();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves child taps to the text view listener set in getChildView.
        return false;
    }
}
