package org.ixvito.emteclient.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.adapters.ExpandSubDetalleList;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoJSON;
import org.ixvito.emteclient.beans.DetalleOrdenTrabajoSubJSON;

/**
 * Shows the sub-details of one work-order detail grouped by their group text, with every group
 * expanded.
 */
public class SubDetallesActivity extends AppCompatActivity {
    private List<String> listDataHeader;
    private HashMap<String, List<DetalleOrdenTrabajoSubJSON>> listDataChild;
    public static DetalleOrdenTrabajoJSON act;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_detalles);

        TextView textView = (TextView) findViewById(R.id.textView68);

        Bundle extras = getIntent().getExtras();

        int detallid = extras.getInt("detallId");
        // The adapter and the grouping both use the static act field, set before this activity
        // starts, so the rows edit the activity's own sub-details. After the process was killed
        // the field is empty, and the copy in the extra takes its place.
        if (act == null)
            act = (DetalleOrdenTrabajoJSON) extras.getSerializable("actividad");
        DetalleOrdenTrabajoJSON actividad = act;
        String descr = extras.getString("descripcion");
        boolean modificable = extras.getBoolean("modificable");

        textView.setText(descr);

        prepareListData(detallid);

        ExpandableListView expListView = (ExpandableListView) findViewById(R.id.listView);

        ExpandSubDetalleList listAdapter = new ExpandSubDetalleList(this, listDataHeader, listDataChild, modificable, detallid, actividad);

        // setting list adapter
        expListView.setAdapter(listAdapter);
// Groups are expanded one by one; the listener, set on each pass, returns true so a tap cannot
// collapse a group.
for (int i = 0; i < listAdapter.getGroupCount(); i++)
{
    expListView.expandGroup(i);
    expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
            return true;
        }
    });
}

        Button button = (Button)findViewById(R.id.button7);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubDetallesActivity.this.onBackPressed();
            }
        });


    }

    /*
    * Preparing the list data
    */
    private void prepareListData(int idDet) {
        // Headers come from the database for this detail id, but children come from act; a header
        // with no sub-details gets no entry in the map.
        listDataHeader = MyApplication.db.getHeaderAgrupSubActiv(idDet);
        listDataChild = new HashMap<String, List<DetalleOrdenTrabajoSubJSON>>();

        for (DetalleOrdenTrabajoSubJSON subDet : SubDetallesActivity.act.getSubDetalles())
        {
            // Sub-details with the same group text end up in one list, kept in their original
            // order.
            if (!listDataChild.containsKey(subDet.getOtsAgrTexto()))
            {
                listDataChild.put(subDet.getOtsAgrTexto(), new ArrayList<>( Collections.singletonList(subDet)) );
            }
            else
            {
                listDataChild.get(subDet.getOtsAgrTexto()).add(subDet);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sub_detalles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
