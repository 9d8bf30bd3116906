/*
 * Shows one OT in a fragment. It loads the OT from the local database by id, or parses it from
 * JSON and then treats it as read-only, and builds a header plus a six-tab ViewPager with lists
 * for HoraJSON entries, ComentarioJSON entries, materials, a SolicitudCorrectivoJSON form and
 * photos. onCreateView returns a 'cargando' placeholder. onResume reloads the OT, inflates a fresh
 * layout into vi and fills it on a worker thread in drawView; only then is vi swapped into the
 * placeholder and the photo grid drawn on the UI thread. The activity's add button lands in
 * onAddButtonPressed, which acts on the page shown, and the header button runs the close,
 * unassign, reopen or self-assign flows, which store state changes and start a Synchronizer. The
 * fields currentOT, modificable, mViewPager and vi are shared by all of these, so the pager and
 * lists exist only after drawView has run.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ixvito.emteclient.MyUtils;
import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.activities.OTNavigationActivity;
import org.ixvito.emteclient.adapters.CommenstListAdapter;
import org.ixvito.emteclient.adapters.CostListAdapter;
import org.ixvito.emteclient.adapters.GridViewAdapter;
import org.ixvito.emteclient.adapters.MaterialListAdapter;
import org.ixvito.emteclient.adapters.MyExpandableListAdapter;
import org.ixvito.emteclient.adapters.TabPagerAdapter;
import org.ixvito.emteclient.beans.AlmacenJSON;
import org.ixvito.emteclient.beans.CambioEstado;
import org.ixvito.emteclient.beans.CodigoGeograficoJSON;
import org.ixvito.emteclient.beans.ComentarioJSON;
import org.ixvito.emteclient.beans.CoordenadaJSON;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.HoraJSON;
import org.ixvito.emteclient.beans.ImageItemJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.MaterialOTJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.RecambioJSON;
import org.ixvito.emteclient.beans.SolicitudCorrectivoJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;
import org.ixvito.emteclient.communication.Assigner;
import org.ixvito.emteclient.communication.CorrectivoCreator;
import org.ixvito.emteclient.communication.ObtenerMaterial;
import org.ixvito.emteclient.communication.ObtenerRecambio;
import org.ixvito.emteclient.communication.Synchronizer;
import org.ixvito.emteclient.materialtab.MaterialTab;
import org.ixvito.emteclient.materialtab.MaterialTabHost;
import org.ixvito.emteclient.materialtab.MaterialTabListener;

public class OTPageFragment extends Fragment implements OTPageFragmentInterface{

    private static final String LOG_TAG = OTPageFragment.class.getSimpleName();

    /**
     * Root view returned by onCreateView: a LinearLayout that first holds a loading TextView and,
     * once drawView finishes, the inflated page in vi. Views looked up through v are found inside
     * vi only after that swap.
     */
    private View v = null;
    /**
     * Last value passed to setUserVisibleHint; onCreateView reads it to register this fragment
     * with the activity when the page was already visible before its view existed.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set in onAttach. Nearly every dialog and async callback uses it as context, so those paths
     * need the fragment to be attached.
     */
    private OTNavigationActivity myAct=null;
    private OrdenTrabajoJSON currentOT;
    /**
     * Set to false when the OT came from the JSON argument. Then edits, close and reopen return
     * early, and the header button offers self-assignment instead.
     */
    private boolean modificable=true;
    /**
     * Created inside drawView, so it is null until the first drawView pass has run;
     * refreshActionButton catches the exception that follows from that.
     */
    private ViewPager mViewPager;
    /**
     * Static, so one value is shared by every instance of this fragment; onResume overwrites it
     * from the arguments whenever there are any.
     */
    private static int otId;
    /**
     * Inflater kept from onCreateView and reused by onResume and the add dialogs, which therefore
     * rely on onCreateView having run first.
     */
    private LayoutInflater inf;
    /**
     * Page layout that drawView fills; onResume inflates a new one on every resume, replacing the
     * previous one.
     */
    private View vi;

    /**
     * Kept between reloads of the material dialog, so reloadListMateriales clears and refills the
     * same instance instead of building a new adapter each time; the search watchers filter it.
     */
    private ArrayAdapter<MaterialJSON> materialAdapter = null;
    /**
     * Same reuse as materialAdapter, for RecambioJSON rows.
     */
    private ArrayAdapter<RecambioJSON> recambioAdapter = null;
    /**
     * Rebuilt each time the material dialog opens, from MyApplication.db.getListAlmacen().
     */
    private ArrayAdapter<AlmacenJSON> almacenAdapter = null;
    /**
     * List inside the material dialog opened last; reloadListMateriales sets its adapter, so it
     * always refers to the most recent dialog.
     */
    private ListView listMaterial;
    /**
     * Replaced by drawView and by the comment dialog; the correctivo callback calls
     * notifyDataSetChanged on whichever instance is current at that moment.
     */
    private CommenstListAdapter commentAdapter;

    public static final int ESTADO_ANULADA = 4;
    public static final int NUEVO_CORRECTIVO = 10;

    /**
     * Links the tab host to the pager: a tapped tab moves the pager to the same index and
     * re-evaluates the action button, while the pager's listener in drawView does the reverse for
     * swipes.
     */
    private final MaterialTabListener tabListener = new MaterialTabListener() {
        @Override
        public void onTabSelected(MaterialTab tab) {
            mViewPager.setCurrentItem(tab.getPosition());
            refreshActionButton();
        }

        @Override
        public void onTabReselected(MaterialTab tab) {}

        @Override
        public void onTabUnselected(MaterialTab tab) {}
    };

    public OTPageFragment() {
        // Required empty public constructor
    }

    /**
     * Fragment for an OT stored locally; onCreate and onResume read it back through
     * MyApplication.db.getOTbyId.
     */
    public static OTPageFragment newInstance(int otId) {
        OTPageFragment fragment = new OTPageFragment();
        Bundle args = new Bundle();
        args.putInt("otId", otId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment for an OT given as an object: it is serialized with Gson into 'otInfo' and read
     * back as OrdenTrabajoJSON. No 'otId' key is stored, so getInt returns the default -1 and the
     * fragment takes the read-only JSON path.
     */
    public static OTPageFragment newInstance(OrdenTrabajo otWeb) {
        OTPageFragment fragment = new OTPageFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("otInfo", gson.toJson(otWeb));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until onCreate has loaded the OT, and also when loading failed.
     */
    @Override
    public OrdenTrabajoJSON getCurrentOT() {
        return currentOT;
    }

    /**
     * Reloads the OT on every resume so the page shows what is stored now, then rebuilds the whole
     * page from scratch.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (getArguments() != null) {
            // Example: a fragment from newInstance(OrdenTrabajo) has arguments but no 'otId', so
            // otId becomes -1 here and the else branch parses 'otInfo'.
            otId = getArguments().getInt("otId", -1);
        }

        if (otId != -1) {
            currentOT = MyApplication.db.getOTbyId(otId);
        }
        else {
            String otString="";
            if (getArguments() != null) {
                otString = getArguments().getString("otInfo");
            }
            Gson gson = new Gson();
            // Gson.fromJson returns null for a null or empty string, which leads into the error
            // dialog below instead of drawing.
            currentOT = gson.fromJson(otString, OrdenTrabajoJSON.class);
            modificable=false;
        }

        // The dialog shows only when the activity is attached. Confirming it closes the whole
        // activity, and the page is not drawn.
        if (currentOT == null) {
            if(myAct!=null)
                new AlertDialog.Builder(myAct).setMessage(myAct.getString(R.string.error_leer_ot) + otId)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myAct.finish();
                            }
                        }).show();
            return;
        }

        // With a null root the layout's own root parameters are not applied here; the view gets
        // its parent only when drawView adds it to v.
        vi = inf.inflate(R.layout.fragment_ot_page, null, false);

        // The lists and tabs are filled off the main thread. drawView swaps the finished view into
        // the placeholder only at its end, through runOnUiThread, and the photos are drawn there
        // after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawView();
                // myAct is dereferenced on the worker thread once drawView returns, so the
                // fragment must still be attached at that point.
                myAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawPhotos();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onNewPhoto(String photoPath) {
        File imgFile = new File(photoPath);
        ImageItemJSON imgJSON = new ImageItemJSON(-1, "file://" + photoPath, new Date(imgFile.lastModified()).toString(), currentOT.getOtId(), true);
        try {
            // The OT is flagged as edited before the image row is written, and the grid is redrawn
            // only when both database calls succeed; any exception is printed and the grid stays
            // as it was.
            currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
            MyApplication.db.getMyDbHelper().getOrdenTrabajoDao().update(currentOT);
            MyApplication.db.getMyDbHelper().getImagenesDao().createIfNotExists(imgJSON);
            drawPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity is not an
        // OTNavigationActivity.
        myAct = (OTNavigationActivity) activity;
    }

    /**
     * Loads currentOT as onResume does, but into a local otId that leaves the static field
     * untouched. onAttach has already run by now, so myAct is normally set for the error dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int otId=-1;
        // Check if we were passed id to select an item to start with
        if (getArguments() != null) {
            otId = getArguments().getInt("otId", -1);
        }
        if (otId != -1) {
            currentOT = MyApplication.db.getOTbyId(otId);
        }
        else {
            String otString="";
            if (getArguments() != null) {
                otString = getArguments().getString("otInfo");
            }
            Gson gson = new Gson();
            currentOT = gson.fromJson(otString, OrdenTrabajoJSON.class);
            modificable=false;
        }

        if (currentOT == null) {
            if(myAct!=null)
                new AlertDialog.Builder(myAct).setMessage(myAct.getString(R.string.error_leer_ot) + otId)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myAct.finish();
                            }
                        }).show();
        }

    }

    /**
     * Acts on the pager page currently shown; pages 0 and 4 do nothing. Every branch first needs
     * at least one user, since HoraJSON and ComentarioJSON entries take their user data from
     * element 0 of getListUsuario().
     */
    @Override
    public void onAddButtonPressed() {

        if (MyApplication.db.getListUsuario().size() == 0) {
            Toast.makeText(myAct, R.string.no_hay_usuarios, Toast.LENGTH_LONG).show();
            return;
        }
        // mViewPager must exist, meaning drawView has run, before an add press is handled.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                break;
            case 3:
                // Without any AlmacenJSON the spinner would have no selected item, and
                // reloadListMateriales could not build its request.
                if (MyApplication.db.getListAlmacen().size() == 0) {
                    new AlertDialog.Builder(myAct).setMessage(myAct.getString(R.string.no_dispone_de_almacenes))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    return;
                }
                final View cont2 = inf.inflate(R.layout.material_textview_dialog, null);
                final android.widget.NumberPicker unidadesPicker = (android.widget.NumberPicker) cont2.findViewById(R.id.unidades_picker);
                final Spinner spinner = (Spinner) cont2.findViewById(R.id.spinnerAlmacen);
                final RadioGroup tipoMaterial = (RadioGroup) cont2.findViewById(R.id.radio_group_tipo_material);
                final RadioButton radioMaterial = (RadioButton) cont2.findViewById(R.id.radio_material);
                final EditText searchEditText = (EditText) cont2.findViewById(R.id.searchEditText);
                listMaterial = (ListView) cont2.findViewById(R.id.listView);

                // Both buttons get null listeners here. The real handlers are attached in the
                // OnShowListener below, so tapping yes with nothing selected leaves the dialog
                // open instead of the default dismiss.
                final AlertDialog materialDialog = new AlertDialog.Builder(myAct).setView(cont2).setPositiveButton(android.R.string.yes, null).setNegativeButton(android.R.string.no, null).create();

                // Switching between the material and recambio radios reloads the list for the type
                // just checked.
                tipoMaterial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        reloadListMateriales(spinner, radioMaterial, searchEditText);
                    }
                });
                List<AlmacenJSON> listAlm = MyApplication.db.getListAlmacen();

                almacenAdapter = new ArrayAdapter<AlmacenJSON>(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item, listAlm);
                almacenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(almacenAdapter);

                // A Spinner also reports its initial selection through onItemSelected after
                // layout, in addition to the explicit reloadListMateriales call after show().
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View v,
                                               int position, long id) {
                        reloadListMateriales(spinner, radioMaterial, searchEditText);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // Holds the material row tapped last while the dialog is open; the positive button
                // adds it.
                final List<MaterialJSON> listSelectMaterial = new ArrayList<MaterialJSON>();
                // A MaterialJSON row becomes the pending choice for the positive button; a
                // RecambioJSON row is turned straight into materials of the OT without waiting for
                // the positive button.
                listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position,
                                            long id) {
                        unidadesPicker.setEnabled(true);
                        Object item = adapter.getAdapter().getItem(position);
                        if (item instanceof MaterialJSON) {
                            // add the selected item to selected list
                            MaterialJSON clickedMat = (MaterialJSON) item;
                            // Clearing before adding keeps at most one pending MaterialJSON, so
                            // tapping another row replaces the earlier choice.
                            listSelectMaterial.clear();
                            listSelectMaterial.add(clickedMat);
                            unidadesPicker.setEnabled(true);
                            // The upper bound is the material's quantity truncated by intValue: a
                            // quantity of 5.7 allows 1 to 5 units.
                            unidadesPicker.setMaxValue(clickedMat.getCantidad().intValue());
                            unidadesPicker.setMinValue(1);
                        }
                        else if (item instanceof RecambioJSON) {
                            RecambioJSON clickedRecambio = (RecambioJSON) item;
                            // Recambio rows use the quantities returned with each material, so the
                            // unit picker is switched off for them.
                            unidadesPicker.setEnabled(false);
                            // Asks for the materials of the tapped recambio in its own almacen.
                            // Each returned MaterialJSON is inserted as a MaterialOTJSON with the
                            // returned quantity and appended to the OT, then the page's material
                            // list is rebuilt and the dialog closes.
                            SolicitudMaterialJSON solicitud = new SolicitudMaterialJSON(clickedRecambio.getRecIdAlmacen(), SolicitudMaterialJSON.SOLICITUD_RECAMBIOS, clickedRecambio.getRecId());
                            new ObtenerMaterial(myAct, solicitud, new ObtenerMaterial.OnFinished() {
                                @Override
                                public void onFinished(List<MaterialJSON> materialList) {
                                    // A null result leaves the OT, the page and the dialog
                                    // unchanged.
                                    if (materialList != null) {
                                        for (MaterialJSON m : materialList) {
                                            MaterialOTJSON materialOT = new MaterialOTJSON();
                                            materialOT.setOtmFecha(new java.util.Date().getTime());
                                            materialOT.setOtmIdOrdenTrabajo(currentOT.getOtId());
                                            materialOT.setOtmDescripcion(m.getNombreMaterial());
                                            materialOT.setOtmCantidad(m.getCantidad());
                                            materialOT.setOtmIdMaterial(m.getIdMaterial());
                                            MyApplication.db.insertMaterialOT(materialOT);
                                            currentOT.getOtListMaterialOT().add(materialOT);
                                        }
                                        // A fresh MaterialListAdapter is built from currentOT
                                        // rather than adding to the old one, so the page list
                                        // reads the updated getOtListMaterialOT().
                                        ListView listMaterialesOT = (ListView) vi.findViewById(R.id.listViewMaterial);
                                        MaterialListAdapter materialAdapter = new MaterialListAdapter(myAct, R.layout.row_material, currentOT, modificable);
                                        listMaterialesOT.setAdapter(materialAdapter);

                                        // The 'no items' label is hidden as soon as the adapter
                                        // has one row, and shown again when it has none.
                                        vi.findViewById(R.id.textView65).setVisibility((materialAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);
                                        materialDialog.dismiss();
                                    }
                                }
                            }).execute();
                        }
                    }
                });

                ImageButton syncButton = (ImageButton) cont2.findViewById(R.id.btn_sync_materiales);
                syncButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        reloadListMateriales(spinner, radioMaterial, searchEditText);
                    }
                });

                // getButton returns the dialog buttons only after show(), so their listeners are
                // replaced inside onShow.
                materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button b2 = materialDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        b2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                materialDialog.dismiss();
                            }
                        });
                        Button b = materialDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the last tapped MaterialJSON is used, with the picker's
                                // current value as the quantity and the current time in
                                // milliseconds as the date.
                                if (!listSelectMaterial.isEmpty()) {
                                    MaterialOTJSON materialOTWeb = new MaterialOTJSON();
                                    MaterialJSON m = listSelectMaterial.get(0);
                                    materialOTWeb.setOtmFecha(new java.util.Date().getTime());
                                    materialOTWeb.setOtmIdOrdenTrabajo(currentOT.getOtId());
                                    materialOTWeb.setOtmDescripcion(m.getNombreMaterial());
                                    materialOTWeb.setOtmCantidad(BigDecimal.valueOf(unidadesPicker.getValue()));
                                    materialOTWeb.setOtmIdMaterial(m.getIdMaterial());

                                    // Stored in the database first, then appended to the OT in
                                    // memory, then the page list is rebuilt from currentOT.
                                    MyApplication.db.insertMaterialOT(materialOTWeb);
                                    currentOT.getOtListMaterialOT().add(materialOTWeb);
                                    ListView materialList = (ListView) vi.findViewById(R.id.listViewMaterial);
                                    MaterialListAdapter materialAdapter = new MaterialListAdapter(myAct, R.layout.row_material, currentOT, modificable);
                                    materialList.setAdapter(materialAdapter);

                                    vi.findViewById(R.id.textView65).setVisibility((materialAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);

                                    materialDialog.dismiss();
                                } // end if a material is selected
                            }
                        });
                    }
                });
                materialDialog.show();

                // Loads the first list for whichever radio is checked and the almacen shown in the
                // spinner.
                reloadListMateriales(spinner, radioMaterial, searchEditText);

                break;

            case 1:
                // The picker starts at 0:00 in 24-hour mode; the chosen hours and minutes are
                // stored as a duration in seconds, not as a time of day.
                RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                        .newInstance(new RadialTimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
                                // Acts only while the dialog is visible; a callback arriving from
                                // a dialog no longer shown is ignored.
                                if(dialog.isVisible()) {
                                    HoraJSON hora = new HoraJSON();
                                    // The entry is booked to the first user in getListUsuario(),
                                    // not to a user chosen in the dialog.
                                    hora.setNombreCompleto(MyApplication.db.getListUsuario().get(0).getNombreCompleto());
                                    hora.setUsuIdUsuario(MyApplication.db.getListUsuario().get(0).getUsuIdUsuario());
                                    // Seconds from the picked time: 2 h 15 min gives 2*3600 +
                                    // 60*15 = 8100.
                                    hora.setOthTiempo(hourOfDay * 3600 + 60 * minute);
                                    hora.setOtIdOrdenTrabajo(currentOT.getOtId());
                                    hora.setOthFecha(new java.util.Date().getTime());
                                    hora.setOthPreventivo(true);

                                    MyApplication.db.insertHora(hora);
                                    currentOT.getOtListHoras().add(hora);
                                    // v holds vi once drawView has swapped it in, so this search
                                    // reaches the hours list inside the page.
                                    ListView hoursList = (ListView) v.findViewById(R.id.listViewHours);
                                    CostListAdapter costAdapter = new CostListAdapter(myAct, R.layout.row_coste, MyApplication.db.getListUsuario(), currentOT, modificable);
                                    hoursList.setAdapter(costAdapter);

                                    vi.findViewById(R.id.textView62).setVisibility((costAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);

                                } // end if dialog is visible
                            }
                        }, 0, 0, true);
                timePickerDialog.setThemeDark(false);
                timePickerDialog.setDoneText(getResources().getString(R.string.aceptar));
                timePickerDialog.show(myAct.getSupportFragmentManager(), "OTPageFragment_Hora");

                break;
            case 2: // Comentarios
                // Text typed in the dialog becomes a ComentarioJSON of the first user; it is
                // appended to the OT, stored, and shown by rebuilding the comment list and its
                // empty label.
                final View cont = inf.inflate(R.layout.comments_edittext_dialog, null);
                AlertDialog dialog = new AlertDialog.Builder(myAct).setView(cont).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String comentario = ((EditText) cont.findViewById(R.id.editText3)).getText().toString();

                        ComentarioJSON comment = new ComentarioJSON();
                        comment.setNombreCompletoUsuario(MyApplication.db.getListUsuario().get(0).getNombreCompleto());
                        comment.setUsuIdUsuario(MyApplication.db.getListUsuario().get(0).getUsuIdUsuario());
                        comment.setOtcComentario(comentario);
                        comment.setOthPreventivo(true);
                        comment.setOtcFecha(new java.util.Date().getTime());
                        comment.setOtIdOrdenTrabajo(currentOT.getOtId());
                        currentOT.getOtListComentarios().add(comment);

                        MyApplication.db.insertComentario(comment);
                        ListView commentList = (ListView) v.findViewById(R.id.listViewComments);
                        commentAdapter = new CommenstListAdapter(myAct, R.layout.row_comentario, MyApplication.db.getListUsuario(), currentOT, modificable);
                        commentList.setAdapter(commentAdapter);

                        vi.findViewById(R.id.textView63).setVisibility((commentAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

                // Focus moves to the text field once the dialog is shown, and the soft input mode
                // set after show() keeps the keyboard open.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        cont.findViewById(R.id.editText3).requestFocus();
                    }
                });

                dialog.show();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            // Page 4 has no add action; refreshActionButton hides the button there anyway.
            case 4:
                break;
            case 5:
                Utils.dispatchTakePictureIntent(myAct);
                break;
        }
    }

    /**
     * Fetches the rows for the checked type from the almacen selected in the spinner and shows
     * them in listMaterial. Each type fills its own reused adapter in the OnFinished callback, so
     * listMaterial keeps its previous rows until the answer arrives.
     */
    public void reloadListMateriales(Spinner spinner, RadioButton radioMaterial, EditText searchEditText) {
        // Any state other than the material radio being checked counts as a recambio request.
        int tipo = (radioMaterial.isChecked()) ? SolicitudMaterialJSON.SOLICITUD_MATERIAL : SolicitudMaterialJSON.SOLICITUD_RECAMBIOS;
        // The cast relies on the spinner holding AlmacenJSON rows, as set up in
        // onAddButtonPressed.
        AlmacenJSON almacen = (AlmacenJSON) spinner.getSelectedItem();
        SolicitudMaterialJSON solicitud = new SolicitudMaterialJSON(almacen.getAlmId(), tipo);

        if (tipo == SolicitudMaterialJSON.SOLICITUD_RECAMBIOS) {
            new ObtenerRecambio(myAct, solicitud, new ObtenerRecambio.OnFinished() {
                @Override
                public void onFinished(List<RecambioJSON> recambioList) {
                    // The first result creates the adapter; later ones clear and refill the same
                    // instance, so the search watchers keep filtering the object shown.
                    if (recambioAdapter != null)
                        recambioAdapter.clear();
                    else
                        recambioAdapter = new ArrayAdapter<RecambioJSON>(myAct, android.R.layout.simple_spinner_dropdown_item);
                    for (RecambioJSON recambio : recambioList)
                        recambioAdapter.add(recambio);
                    listMaterial.setAdapter(recambioAdapter);
                    recambioAdapter.notifyDataSetChanged();
                }
            }).execute();

            // Every call registers one more watcher on the same field, so after several reloads
            // each keystroke passes through all of them, and watchers of both types can be present
            // at once.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter exists only once the first list has arrived.
                    if (recambioAdapter != null)
                        recambioAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
                @Override
                public void afterTextChanged(Editable arg0) { }
            });

        }
        if (tipo == SolicitudMaterialJSON.SOLICITUD_MATERIAL) {
            new ObtenerMaterial(myAct, solicitud, new ObtenerMaterial.OnFinished() {
                @Override
                public void onFinished(List<MaterialJSON> materialList) {
                    // A null material list leaves the rows already shown in place.
                    if (materialList != null) {
                        if (materialAdapter != null)
                            materialAdapter.clear();
                        else
                            materialAdapter = new ArrayAdapter<MaterialJSON>(myAct, android.R.layout.simple_spinner_dropdown_item);
                        for (MaterialJSON material : materialList)
                            materialAdapter.add(material);
                        listMaterial.setAdapter(materialAdapter);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
            }).execute();

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter exists only once the first list has arrived.
                    if (materialAdapter != null)
                        materialAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
                @Override
                public void afterTextChanged(Editable arg0) { }
            });
        }
    }

    /**
     * Returns only a placeholder with the loading text. vi is inflated here and again in onResume,
     * and drawView later swaps the filled page into the placeholder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inf = inflater;
        this.v = new LinearLayout(container.getContext());
        TextView tv = new TextView(container.getContext());
        tv.setText(getText(R.string.cargando));
        ((LinearLayout) v).addView(tv);

        // This vi is replaced by the one onResume inflates before anything is drawn into it.
        vi = inf.inflate(R.layout.fragment_ot_page, container, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        // If the page became visible before its view existed, setUserVisibleHint skipped the
        // registration, so it is done here instead.
        if (this.isVisibleToUser)
            myAct.setFragment(this);

        return this.v;
    }

    /**
     * Puts an editable OT back to ESTADO_ABIERTA, flags it as edited, stores it, and redraws the
     * header so its button label and state colour follow.
     */
    private void reabrirOT() {
        if (!modificable)
            return;

        currentOT.setOtEstado(OrdenTrabajo.ESTADO_ABIERTA);
        currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
        MyApplication.db.updateOT(currentOT);
        // v is passed so the header lookup searches inside the page already swapped into the
        // placeholder.
        drawHeader(v);
        refreshActionButton();
    }

    /**
     * The action button shows only for an editable OT in ESTADO_ABIERTA on any page other than 0
     * and 4; read-only OTs always hide it.
     */
    private void refreshActionButton() {
        try {
            if (!modificable) {
                myAct.actionButtonHide();
                return;
            }
            if (mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 4) {
                myAct.actionButtonHide();
            } else {
                if (currentOT.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA) {
                    myAct.actionButtonShow();
                } else {
                    myAct.actionButtonHide();
                }
            }
        } catch (Exception e) {
            // Any exception, such as mViewPager still being null before drawView has run, hides
            // the button.
            e.printStackTrace();
            myAct.actionButtonHide();
        }
    }

    /**
     * Validates the OT in order, then closes it. Missing hours, or missing hours for the logged-in
     * profile, send the user to page 1. If checkOT fails, the close is partial and needs comments;
     * otherwise a required but missing signature opens getSignature first. Each close sets the
     * state, location, end time and edited flag, stores the OT and starts a Synchronizer.
     */
    private void cerrarOT() {
        if (!modificable)
            return;

        if (!currentOT.checkHours()) {
            new AlertDialog.Builder(myAct).setMessage(R.string.debe_imputar_horas).setPositiveButton(R.string.ok, null).show();
            mViewPager.setCurrentItem(1, true);
        } else if (!currentOT.checkPerfilHours(MyApplication.db.getPerfilLogueado())) {
            new AlertDialog.Builder(myAct).setMessage(getString(R.string.debe_imputar_horas_por) + " " + MyApplication.db.getPerfilLogueado().getNombreCompleto()).setPositiveButton(R.string.ok, null).show();
            mViewPager.setCurrentItem(1, true);
        } else if (!currentOT.checkOT()) {
            // A partial close also needs checkComments to pass; when it does not, the user is sent
            // to page 2 to write the reason.
            if (!currentOT.checkComments()) {
                new AlertDialog.Builder(myAct).setMessage(R.string.motivo_cierre_parcial).setPositiveButton(R.string.ok, null).show();
                mViewPager.setCurrentItem(2, true);
            }
            else {
                // Partial close: on a successful sync the pager is refreshed, but the OT is not
                // removed from the activity.
                currentOT.setOtEstado(OrdenTrabajo.ESTADO_PARCIAL);
                CoordenadaJSON coordenada = MyApplication.getLocation();
                currentOT.setLatitud(coordenada.getLatitud());
                currentOT.setLongitud(coordenada.getLongitud());
                currentOT.setPrecision(coordenada.getPrecision());

                // End time in milliseconds since the epoch, as java.util.Date.getTime returns it.
                currentOT.setOtFechaFin(new java.util.Date().getTime());
                currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
                MyApplication.db.updateOT(currentOT);
                drawHeader(v);
                new Synchronizer(myAct, new Synchronizer.OnFinished() {
                    @Override
                    public void onFinished(boolean status) {
                        if (status) {
                            myAct.refreshPager();
                        }
                    }
                }).execute();
            }
        } else {
            // getSignature only shows a dialog and returns at once; this method runs again from
            // that dialog after the signature file path is set.
            if (currentOT.isFirmaRequerida() && !currentOT.checkSignature()) {
                getSignature();
            }
            else {
                currentOT.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                CoordenadaJSON coordenada = MyApplication.getLocation();
                currentOT.setLatitud(coordenada.getLatitud());
                currentOT.setLongitud(coordenada.getLongitud());
                currentOT.setPrecision(coordenada.getPrecision());
                currentOT.setOtFechaFin(new java.util.Date().getTime());
                currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
                MyApplication.db.updateOT(currentOT);
                drawHeader(v);
                new Synchronizer(myAct, new Synchronizer.OnFinished() {
                    @Override
                    public void onFinished(boolean status) {
                        if (status) {
                            // A fully executed OT is removed from the activity before the pager is
                            // refreshed; both happen only when the sync reports success.
                            myAct.removeOT(currentOT);
                            myAct.refreshPager();
                        }
                    }
                }).execute();
            }
        }
        // Runs after every branch; once the state is no longer ESTADO_ABIERTA the button is
        // hidden.
        refreshActionButton();
    }

    /**
     * Rebuilds the photo grid from getData() with a new GridViewAdapter on each call, passing
     * whether the OT is in ESTADO_ABIERTA, and toggles the 'no photos' label.
     */
    private void drawPhotos() {
        GridView gridView = (GridView) vi.findViewById(R.id.gridView);

        final GridViewAdapter gridAdapter = new GridViewAdapter(myAct, R.layout.grid_image_item, getData(), currentOT.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA);

        // doInBackground does no work of its own beyond posting the label update back to the UI
        // thread.
        final AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    myAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View imgText = vi.findViewById(R.id.textView61);
                            imgText.setVisibility((gridAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);
                        }
                    });

                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                return null;
            }
        };
        at.execute();

        gridView.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GridViewAdapter adapter, View v, int position) {
                Log.w(LOG_TAG, "Item Click:" + position + " de " + adapter.getCount());
                ImageItemJSON item = adapter.getItem(position);
                ImageView fullImageView = new ImageView(myAct);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
                Bitmap imgBMP = MyUtils.resizeImageBitmap(item.getImgURL().split(":")[1], 700);

                // The scaled image, limited by 700, is re-encoded as JPEG at quality 80 and
                // decoded again, so the dialog shows the compressed copy.
                imgBMP.compress(Bitmap.CompressFormat.JPEG, 80, baos);

                byte[] imgBytes = baos.toByteArray();
                Bitmap fullImage = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                fullImageView.setImageBitmap(fullImage);

                new AlertDialog.Builder(myAct).setView(fullImageView).setPositiveButton(R.string.aceptar, null).show();
            }

            @Override
            public void onItemDelete(GridViewAdapter adapter, View v, int position) {
                try {
                    // The database row is removed first and the file afterwards; the grid is
                    // redrawn even when either step throws.
                    ImageItemJSON item = adapter.getItem(position);
                    MyApplication.db.getMyDbHelper().getImagenesDao().delete(item);
                    String filePath = item.getImgURL().split(":")[1];

                    // java.io.File collapses repeated slashes, so '///sdcard/a.jpg' names the file
                    // '/sdcard/a.jpg'.
                    File imgFile = new File(filePath);
                    imgFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawPhotos();
            }
        });
    }

    /**
     * Fills every part of vi from currentOT on the calling thread, which onResume makes a worker
     * thread, and only at the end hands vi to the UI thread. Any exception is printed and leaves
     * the loading placeholder showing.
     */
    private void drawView() {

        try {
            /* OT Header */
            drawHeader(vi);

            /* Horas */
            ListView hoursList = (ListView) vi.findViewById(R.id.listViewHours);
            // Hours, comments and materials each get a new adapter over currentOT, and each empty
            // label is shown only when its adapter has no rows.
            CostListAdapter costAdapter = new CostListAdapter(myAct, R.layout.row_coste, MyApplication.db.getListUsuario(), currentOT, modificable);
            hoursList.setAdapter(costAdapter);

            vi.findViewById(R.id.textView62).setVisibility((costAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);

            /* Comentarios */
            ListView commentList = (ListView) vi.findViewById(R.id.listViewComments);
            commentAdapter = new CommenstListAdapter(myAct, R.layout.row_comentario, MyApplication.db.getListUsuario(), currentOT, modificable);
            commentList.setAdapter(commentAdapter);

            vi.findViewById(R.id.textView63).setVisibility((commentAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);

            ListView materialList = (ListView) vi.findViewById(R.id.listViewMaterial);
            final MaterialListAdapter materialAdapter = new MaterialListAdapter(myAct, R.layout.row_material, currentOT, modificable);
            materialList.setAdapter(materialAdapter);

            vi.findViewById(R.id.textView65).setVisibility((materialAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);

            /* Correctivos */
            final Spinner spinnerPrioridad = (Spinner) vi.findViewById(R.id.spinnerPrioridad2);
            final Spinner spinnerElementos = (Spinner) vi.findViewById(R.id.spinnerElementos);

            // Priority names come from R.array.PrioridadString, and the click handler maps the
            // selected position into R.array.PrioridadInt, so both arrays must keep the same order
            // and length.
            ArrayAdapter<String> adapterPrioridad = new ArrayAdapter<String>(myAct, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PrioridadString));
            adapterPrioridad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Elements are collected from every CodigoGeograficoJSON, skipping any already present
            // by equals, so an element shared by two entries appears once. Both lists grow
            // together, so one spinner position picks the same element in each.
            final ArrayList<ElementoJSON> listaElementos = new ArrayList<ElementoJSON>();
            ArrayList<String> listaNombresElementos = new ArrayList<String>();

            for (CodigoGeograficoJSON cg : currentOT.getListCG()) {
                for (ElementoJSON e : cg.getListElemento()) {
                    if (!listaElementos.contains(e)) {
                        listaElementos.add(e);
                        listaNombresElementos.add(e.getNombre());
                    }
                }
            }

            ArrayAdapter<String> adapterElementos = new ArrayAdapter<String>(myAct, android.R.layout.simple_spinner_item, listaNombresElementos);
            adapterElementos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerElementos.setAdapter(adapterElementos);
            spinnerPrioridad.setAdapter(adapterPrioridad);

            Button newCorrectivoButton = (Button) vi.findViewById(R.id.buttonCrearCorrectivo);
            newCorrectivoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description is trimmed, and a blank one stops with a message before any
                    // request is built.
                    String descripcion = ((EditText) vi.findViewById(R.id.editTextDescripcionCorrectivo)).getText().toString().trim();
                    if (descripcion.length() == 0) {
                        new AlertDialog.Builder(myAct).setMessage(getString(R.string.debe_introducir_descripcion)).setPositiveButton(R.string.aceptar, null).show();
                        return;
                    }
                    Spinner prioridadSpinner = (Spinner) vi.findViewById(R.id.spinnerPrioridad2);
                    int prioridad = getResources().getIntArray(R.array.PrioridadInt)[prioridadSpinner.getSelectedItemPosition()];

                    final Spinner elementoSpinner = (Spinner) vi.findViewById(R.id.spinnerElementos);
                    ElementoJSON el = listaElementos.get(elementoSpinner.getSelectedItemPosition());

                    SolicitudCorrectivoJSON nuevoCorrectivo = new SolicitudCorrectivoJSON();

                    nuevoCorrectivo.setDescripcion(descripcion);
                    nuevoCorrectivo.setPrioridad(prioridad);
                    nuevoCorrectivo.setOtId(currentOT.getOtId());
                    nuevoCorrectivo.setEleIdElemento(el.getEleIdElemento());

                    // On success a ComentarioJSON with MyApplication.comentarioNuevoCorrectivo is
                    // added for the first user and the description field is cleared; on failure
                    // the text stays for another try.
                    new CorrectivoCreator(myAct, new CorrectivoCreator.OnFinished() {
                        @Override
                        public void onFinished(boolean status) {
                            EditText textToReset = (EditText) vi.findViewById(R.id.editTextDescripcionCorrectivo);
                            if (status) {
                                ComentarioJSON comment = new ComentarioJSON();
                                comment.setNombreCompletoUsuario(MyApplication.db.getListUsuario().get(0).getNombreCompleto());
                                comment.setUsuIdUsuario(MyApplication.db.getListUsuario().get(0).getUsuIdUsuario());
                                comment.setOtcComentario(MyApplication.comentarioNuevoCorrectivo);
                                comment.setOthPreventivo(true);
                                comment.setOtcFecha(new java.util.Date().getTime());
                                comment.setOtIdOrdenTrabajo(currentOT.getOtId());
                                currentOT.getOtListComentarios().add(comment);

                                MyApplication.db.insertComentario(comment);
                                commentAdapter.notifyDataSetChanged();
                                textToReset.setText("");
                            }
                        }
                    }).execute(nuevoCorrectivo);
                }
            });

            /* Tabs */

            mViewPager = (ViewPager) vi.findViewById(R.id.pager);
            mViewPager.setPageMargin(0);
            /* We initialize the data and adapter to populate our fragment tabs */

            TabPagerAdapter mTabPagerAdapter = new TabPagerAdapter(myAct);
            mViewPager.setAdapter(mTabPagerAdapter);
            // A limit of 10 is above the six tabs, so every page stays built while swiping.
            mViewPager.setOffscreenPageLimit(10);
            /* Keep the tab pages in memory so they are not reloaded when swiping through the view pager */

            /* We add the tabs to our layout */
            MaterialTabHost tabHost = (MaterialTabHost) vi.findViewById(R.id.materialTabHost);
            addTabs(tabHost);

            // Set the pager with an onPageChangeListener
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    MaterialTabHost tabs = (MaterialTabHost) vi.findViewById(R.id.materialTabHost);
                    // Keeps the tab host in step when the user swipes instead of tapping a tab.
                    tabs.setSelectedNavigationItem(position);
                    // Redraws the photo grid when page 5 is selected.
                    if (position == 5)
                        drawPhotos();
                    refreshActionButton();
                }

                @Override
                public void onPageScrollStateChanged(int state){}
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });

            // MyExpandableListAdapter.groupPos is read through the class; when it is not -1, the
            // group at that index is expanded again after the rebuild. An index at or beyond
            // getGroupCount() matches nothing, and no group expands.
            ExpandableListView expandableLayout = (ExpandableListView) vi.findViewById(R.id.expandableListLayout);
            MyExpandableListAdapter myexpAdapter = new MyExpandableListAdapter(myAct, currentOT, modificable);
            expandableLayout.setAdapter(myexpAdapter);

            if(MyExpandableListAdapter.groupPos != -1) {
                for(int i=0;i<myexpAdapter.getGroupCount();i++)
                    if(i==MyExpandableListAdapter.groupPos)
                        expandableLayout.expandGroup(i, true);
            }

            try {
                // Polls every 100 ms until setScrollState reports ViewPager.SCROLL_STATE_IDLE, so
                // the page is not swapped while the pager moves; an interrupt ends the wait early.
                while(scrollState!=ViewPager.SCROLL_STATE_IDLE)
                    Thread.sleep(100);
            } catch (Exception ex) { }
            // removeAllViews drops the loading text, or an earlier vi, before the new page is
            // added.
            myAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) v).removeAllViews();
                    ((LinearLayout) v).addView(vi);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Load the stored images of the current OT for the gridview
    private List<ImageItemJSON> getData() {
        // Before loading, scans the public Pictures directory for names ending in .jpg or .png,
        // ignoring case, and deletes any such file of length 0; 'IMG.JPG' matches as 'img.jpg'.
        // The grid entries themselves come only from MyApplication.db.getImagenesByOT.
        File storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] stored = storeDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String f = filename.toLowerCase();
                return (f.endsWith(".jpg") || f.endsWith(".png"));
            }
        });
        // listFiles returns null when the folder is missing or unreadable.
        if (stored != null)
            for (File f : stored) {
                if (f.length() == 0) // Delete corrupted images
                    f.delete();
            }

        List<ImageItemJSON> imageItems = new ArrayList<ImageItemJSON>();

        try {
            // The second argument is true whenever currentOT is non-null, since the field is
            // declared as OrdenTrabajoJSON. If the query throws, the empty list made above is
            // returned.
            imageItems = MyApplication.db.getImagenesByOT(currentOT.getOtId(), currentOT instanceof OrdenTrabajoJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(LOG_TAG, "GetData:" + imageItems.size() + " photos");
        return imageItems;
    }

    /**
     * Tab order must match the page indexes used elsewhere: 1 for HoraJSON entries, 2 comments, 3
     * materials, 4 the correctivo form and 5 photos.
     */
    private void addTabs(MaterialTabHost tabHost) {
        tabHost.addTab(tabHost.newTab().setIcon(myAct.getResources().getDrawable(R.drawable.ic_tab_actividades)).setTabListener(tabListener));
        tabHost.addTab(tabHost.newTab().setIcon(myAct.getResources().getDrawable(R.drawable.ic_tab_coste)).setTabListener(tabListener));
        tabHost.addTab(tabHost.newTab().setIcon(myAct.getResources().getDrawable(R.drawable.ic_tab_comentarios)).setTabListener(tabListener));
        tabHost.addTab(tabHost.newTab().setIcon(myAct.getResources().getDrawable(R.drawable.ic_material)).setTabListener(tabListener));
        tabHost.addTab(tabHost.newTab().setIcon(myAct.getResources().getDrawable(R.drawable.ic_tab_nuevo_correctivo)).setTabListener(tabListener));
        tabHost.addTab(tabHost.newTab().setIcon(myAct.getResources().getDrawable(R.drawable.ic_tab_foto)).setTabListener(tabListener));
    }

    /**
     * Fills the header found under the given view and wires its single button; the parameter and
     * the local vi shadow the fields of the same names. Returns without changes while currentOT is
     * null.
     */
    private void drawHeader(View v) {
        if (currentOT == null)
            return;

        //Set current OT info
        View vi = v.findViewById(R.id.ot_header);
        TextView nombreText = ((TextView) vi.findViewById(R.id.textView10));
        TextView empresaText = ((TextView) vi.findViewById(R.id.textView14));
        TextView instalText = ((TextView) vi.findViewById(R.id.textView16));
        TextView fechaText = ((TextView) vi.findViewById(R.id.textView17));
        TextView estadoText = ((TextView) vi.findViewById(R.id.textView18));
        final Button cerrarButton = (Button) vi.findViewById(R.id.button3);
        cerrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read-only OT: the button only offers self-assignment.
                if (!modificable) {
                    asignarme();
                    return;
                }
                // Only ESTADO_ABIERTA and state 3 have actions; in other states the click does
                // nothing.
                switch (currentOT.getOtEstado()) {
                    case OrdenTrabajo.ESTADO_ABIERTA:
                        // Counts over the sub-details of detail entries that have sub-activities:
                        // lecSinRealizar those with a null reading and control type 2,
                        // actSinRealizar those not marked done. Example: one undone sub-detail of
                        // type 2 with a null reading plus one done sub-detail give actSinRealizar
                        // 1 and lecSinRealizar 1.
                        int actSinRealizar = 0;
                        int lecSinRealizar = 0;
                        for (int k = 0; k < currentOT.getListCG().size(); k++) {
                            for (int j = 0; j < currentOT.getListCG().get(k).getListElemento().size(); j++) {
                                for (int i = 0; i < currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().size(); i++) {
                                    if (currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).hasSubActividad()) {
                                        for (int subI = 0; subI < currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).getSubDetalles().size(); subI++) {
                                            if ((currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).getSubDetalles().get(subI).getOtdsLectura() == null)
                                                    && (currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).getSubDetalles().get(subI).getOtdsTipoControl() == 2))
                                                lecSinRealizar++;
                                            if (!currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).getSubDetalles().get(subI).isOtdsRealizado())
                                                actSinRealizar++;
                                        }
                                    }
                                }
                            }
                        }
                        // The three branches differ only in the confirmations shown before
                        // closing: undone sub-activities and then missing readings, missing
                        // readings only, or none. Each offers the same two items, close (0) and
                        // unassign (1).
                        if (actSinRealizar > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(myAct);
                            // The counts are copied into finals so the nested dialog listeners can
                            // read them.
                            final int finalActSinRealizar = actSinRealizar;
                            final int finalLecSinRealizar = lecSinRealizar;
                            builder.setCustomTitle(View.inflate(myAct, R.layout.conexion_dialog_title, null));
                            builder.setItems(new CharSequence[]{getString(R.string.cerrar), getString(R.string.desasignar)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (modificable) {
                                        if (which == 0) {
                                            // checkActReal must also hold; if any detail entry
                                            // with sub-activities is not itself marked done,
                                            // closing is refused with a message.
                                            if (checkActReal()) {
                                                new AlertDialog.Builder(myAct).setMessage(myAct.getString(R.string.cerrarOT_dialog_pt1) + finalActSinRealizar + myAct.getString(R.string.cerrarOT_dialog_pt2)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (finalLecSinRealizar > 0) {
                                                            new AlertDialog.Builder(myAct).setMessage(myAct.getString(R.string.cerrarOT_dialog_pt1) + finalLecSinRealizar + " lecturas no informadas. ¿Es correcto?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Close confirmed: a CambioEstado to
                                                                    // ESTADO_EJECUTADA for MyApplication.currentUser is
                                                                    // stored and set on the OT, then cerrarOT runs its
                                                                    // own checks, which can still stop the close.
                                                                    CambioEstado cE = new CambioEstado();
                                                                    cE.setOtId(currentOT.getOtId());
                                                                    cE.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                                                                    cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                                    cE.setOtFechaCambio(new java.util.Date().getTime());
                                                                    MyApplication.db.insertCambioEstado(cE);

                                                                    List<CambioEstado> lCE = new ArrayList();
                                                                    lCE.add(cE);

                                                                    // Replaces the OT's whole state change list with
                                                                    // this one entry rather than appending to it.
                                                                    currentOT.setOtListCambiosEstados(lCE);
                                                                    cerrarOT();
                                                                }
                                                            }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                                        } else {
                                                            CambioEstado cE = new CambioEstado();
                                                            cE.setOtId(currentOT.getOtId());
                                                            cE.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                                                            cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                            cE.setOtFechaCambio(new java.util.Date().getTime());
                                                            MyApplication.db.insertCambioEstado(cE);

                                                            List<CambioEstado> lCE = new ArrayList();
                                                            lCE.add(cE);

                                                            currentOT.setOtListCambiosEstados(lCE);
                                                            cerrarOT();
                                                        }
                                                    }
                                                }).setNegativeButton(R.string.cancelar, null).show();
                                            } else {
                                                new AlertDialog.Builder(myAct).setMessage("Existen actividades sin realizar. Complete todas las actividades antes de cerrar la OT").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}
                                                }).show();
                                            }
                                        }
                                        // Unassign: records a ESTADO_DESASIGNAR CambioEstado, sets
                                        // the state, edited flag, location and end time, stores
                                        // the OT, hides the action button and syncs.
                                        if (which == 1) {
                                            new AlertDialog.Builder(myAct).setMessage("¿Desea desasignar la OT " + currentOT.getOtNombreCompleto() + "?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    /* OT.estado = 7 y mandar a sincronizar */
                                                    CambioEstado cE = new CambioEstado();
                                                    cE.setOtId(currentOT.getOtId());
                                                    cE.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
                                                    cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                    cE.setOtFechaCambio(new java.util.Date().getTime());
                                                    MyApplication.db.insertCambioEstado(cE);

                                                    List<CambioEstado> lCE = new ArrayList();
                                                    lCE.add(cE);

                                                    currentOT.setOtListCambiosEstados(lCE);
                                                    currentOT.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
                                                    currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
                                                    CoordenadaJSON coordenada = MyApplication.getLocation();
                                                    currentOT.setLatitud(coordenada.getLatitud());
                                                    currentOT.setLongitud(coordenada.getLongitud());
                                                    currentOT.setPrecision(coordenada.getPrecision());
                                                    currentOT.setOtFechaFin(new java.util.Date().getTime());
                                                    MyApplication.db.updateOT(currentOT);
                                                    refreshActionButton();
                                                    // The pager is refreshed and local rows deleted only
                                                    // when the sync reports success; on failure the OT
                                                    // stays stored in ESTADO_DESASIGNAR.
                                                    new Synchronizer(myAct, new Synchronizer.OnFinished() {
                                                        @Override
                                                        public void onFinished(boolean status) {
                                                            if (status) {
                                                                myAct.refreshPager();
                                                                try {
                                                                    // After a successful sync the OT row is deleted
                                                                    // locally, and the raw statement empties the entire
                                                                    // CambioEstado table, not only this OT's rows.
                                                                    MyApplication.db.getMyDbHelper().getOrdenTrabajoDao().delete(currentOT);
                                                                    MyApplication.db.getMyDbHelper().getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado");
                                                                } catch (SQLException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }).execute();
                                                } // onClick
                                            }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        }
                                    } else
                                        asignarme();
                                }
                            });
                            builder.show();
                        } else if (lecSinRealizar > 0) {
                            // Only missing readings: one confirmation, then the same close as
                            // above.
                            AlertDialog.Builder builder = new AlertDialog.Builder(myAct);
                            final int finalLecSinRealizar = lecSinRealizar;
                            builder.setCustomTitle(View.inflate(myAct, R.layout.conexion_dialog_title, null));
                            builder.setItems(new CharSequence[]{getString(R.string.cerrar), getString(R.string.desasignar)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (modificable) {
                                        if (which == 0) {
                                            if (checkActReal()) {
                                                new AlertDialog.Builder(myAct).setMessage(myAct.getString(R.string.cerrarOT_dialog_pt1) + finalLecSinRealizar + " lecturas no informadas. ¿Es correcto?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        CambioEstado cE = new CambioEstado();
                                                        cE.setOtId(currentOT.getOtId());
                                                        cE.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                                                        cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                        cE.setOtFechaCambio(new java.util.Date().getTime());
                                                        MyApplication.db.insertCambioEstado(cE);

                                                        List<CambioEstado> lCE = new ArrayList();
                                                        lCE.add(cE);

                                                        currentOT.setOtListCambiosEstados(lCE);
                                                        cerrarOT();
                                                    }
                                                }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                            } else {
                                                new AlertDialog.Builder(myAct).setMessage("Existen actividades sin realizar. Complete todas las actividades antes de cerrar la OT").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}
                                                }).show();
                                            }
                                        }
                                        if (which == 1) {
                                            new AlertDialog.Builder(myAct).setMessage("¿Desea desasignar la OT " + currentOT.getOtNombreCompleto() + "?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    /* OT.estado = 7 y mandar a sincronizar */
                                                    CambioEstado cE = new CambioEstado();
                                                    cE.setOtId(currentOT.getOtId());
                                                    cE.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
                                                    cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                    cE.setOtFechaCambio(new java.util.Date().getTime());
                                                    MyApplication.db.insertCambioEstado(cE);

                                                    List<CambioEstado> lCE = new ArrayList();
                                                    lCE.add(cE);

                                                    currentOT.setOtListCambiosEstados(lCE);
                                                    currentOT.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
                                                    currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
                                                    CoordenadaJSON coordenada = MyApplication.getLocation();
                                                    currentOT.setLatitud(coordenada.getLatitud());
                                                    currentOT.setLongitud(coordenada.getLongitud());
                                                    currentOT.setPrecision(coordenada.getPrecision());
                                                    currentOT.setOtFechaFin(new java.util.Date().getTime());
                                                    MyApplication.db.updateOT(currentOT);
                                                    refreshActionButton();
                                                    new Synchronizer(myAct, new Synchronizer.OnFinished() {
                                                        @Override
                                                        public void onFinished(boolean status) {
                                                            if (status) {
                                                                myAct.refreshPager();
                                                                try {
                                                                    MyApplication.db.getMyDbHelper().getOrdenTrabajoDao().delete(currentOT);
                                                                    MyApplication.db.getMyDbHelper().getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado");
                                                                } catch (SQLException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }).execute();
                                                } // onClick
                                            }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        }
                                    } else
                                        asignarme();
                                }
                            });
                            builder.show();
                        } else {
                            // Nothing pending: the close goes ahead directly once checkActReal
                            // holds.
                            AlertDialog.Builder builder = new AlertDialog.Builder(myAct);
                            builder.setCustomTitle(View.inflate(myAct, R.layout.conexion_dialog_title, null));
                            builder.setItems(new CharSequence[]{getString(R.string.cerrar), getString(R.string.desasignar)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (modificable) {
                                        if (which == 0) {
                                            if (checkActReal()){
                                                CambioEstado cE = new CambioEstado();
                                                cE.setOtId(currentOT.getOtId());
                                                cE.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                                                cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                cE.setOtFechaCambio(new java.util.Date().getTime());
                                                MyApplication.db.insertCambioEstado(cE);

                                                List<CambioEstado> lCE = new ArrayList();
                                                lCE.add(cE);

                                                currentOT.setOtListCambiosEstados(lCE);
                                                cerrarOT();
                                            }
                                            else {
                                                new AlertDialog.Builder(myAct).setMessage("Existen actividades sin realizar. Complete todas las actividades antes de cerrar la OT").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                            }
                                        }
                                        if (which == 1) {
                                            new AlertDialog.Builder(myAct).setMessage("¿Desea desasignar la OT " + currentOT.getOtNombreCompleto() + "?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    /* OT.estado = 7 y mandar a sincronizar */
                                                    CambioEstado cE = new CambioEstado();
                                                    cE.setOtId(currentOT.getOtId());
                                                    cE.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
                                                    cE.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                                                    cE.setOtFechaCambio(new java.util.Date().getTime());
                                                    MyApplication.db.insertCambioEstado(cE);

                                                    List<CambioEstado> lCE = new ArrayList();
                                                    lCE.add(cE);

                                                    currentOT.setOtListCambiosEstados(lCE);
                                                    currentOT.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
                                                    currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
                                                    CoordenadaJSON coordenada = MyApplication.getLocation();
                                                    currentOT.setLatitud(coordenada.getLatitud());
                                                    currentOT.setLongitud(coordenada.getLongitud());
                                                    currentOT.setPrecision(coordenada.getPrecision());
                                                    currentOT.setOtFechaFin(new java.util.Date().getTime());
                                                    MyApplication.db.updateOT(currentOT);
                                                    refreshActionButton();
                                                    new Synchronizer(myAct, new Synchronizer.OnFinished() {
                                                        @Override
                                                        public void onFinished(boolean status) {
                                                            if (status) {
                                                                myAct.refreshPager();
                                                                try {
                                                                    MyApplication.db.getMyDbHelper().getOrdenTrabajoDao().delete(currentOT);
                                                                    MyApplication.db.getMyDbHelper().getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado");
                                                                } catch (SQLException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }).execute();
                                                } // onClick
                                            }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        }
                                    } else
                                        asignarme();
                                }
                            });
                            builder.show();
                        }
                        break;
                    // State value 3 reopens the OT through reabrirOT.
                    case 3:
                        reabrirOT();
                        break;
                } // Close switch
            } // Close onClick
        }); // Close button onClickListener

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
        String nombre = "";
        // Preference 'nombreListOT' picks the title. Unset or 'OtNombreCompleto' shows the OT's
        // full name; 'nombre' or 'referencia' join the names or references of the OT's elements
        // with no separator, so elements 'A' and 'B' under 'nombre' give 'AB'. Any other value, or
        // no elements, leaves the text empty.
        if(prefs.getString("nombreListOT","").equalsIgnoreCase("OtNombreCompleto") || prefs.getString("nombreListOT",null)==null)
            nombre = currentOT.getOtNombreCompleto();
        else {
            List<ElementoJSON> listElemento = MyApplication.db.getElementoByOT(currentOT.getOtId());
            for (ElementoJSON elemento : listElemento) {
                if (prefs.getString("nombreListOT", "").equalsIgnoreCase("nombre"))
                    nombre = nombre.concat(elemento.getNombre());
                if (prefs.getString("nombreListOT", "").equalsIgnoreCase("referencia"))
                    nombre = nombre.concat(elemento.getReferencia());
            }
        }
        nombreText.setText(nombre);
        // Fallback to the full name when the chosen preference produced no text.
        if(nombreText.getText().length()==0)
            nombreText.setText(currentOT.getOtNombreCompleto());
        empresaText.setText(currentOT.getOtEmpresa());
        instalText.setText(currentOT.getOtInstalacion());
        fechaText.setText(Utils.sdf.format(new java.util.Date(currentOT.getOtFechaAlta())));
        try {
            // A state outside the bounds of Utils.estados throws, and the catch shows '--'
            // instead; the button then keeps the visibility it had from the layout.
            estadoText.setText(Utils.estados[currentOT.getOtEstado()]);
            // Only the listed states change the button: open shows it for options or assignment,
            // executed hides it, partial offers reopen or assignment, and 10 hides it.
            switch(currentOT.getOtEstado()){
                case(OrdenTrabajo.ESTADO_ABIERTA):
                    cerrarButton.setVisibility(View.VISIBLE);
                    estadoText.setTextColor(myAct.getResources().getColor(R.color.main_red));
                    cerrarButton.setText(((modificable) ? "Opciones" : getString(R.string.asignar)));
                    break;
                case(OrdenTrabajo.ESTADO_EJECUTADA):
                    cerrarButton.setVisibility(View.INVISIBLE);
                    estadoText.setTextColor(myAct.getResources().getColor(R.color.main_green));
                    break;
                case(OrdenTrabajo.ESTADO_PARCIAL):
                    cerrarButton.setVisibility(View.VISIBLE);
                    cerrarButton.setText(((modificable) ? getString(R.string.reabrir) : getString(R.string.asignar)));
                    estadoText.setTextColor(Color.GRAY);
                    break;
                case(10):
                    cerrarButton.setVisibility(View.INVISIBLE);
                    estadoText.setTextColor(myAct.getResources().getColor(com.mikepenz.materialdrawer.R.color.md_light_blue_700));
            }
        } catch (Exception ex) {
            estadoText.setText("--");
        }
    }

    /**
     * True when no detail entry that has sub-activities is left with isOtdRealizado false; entries
     * without sub-activities are never counted. This reads each entry's own flag, while drawHeader
     * counts its sub-details.
     */
    private boolean checkActReal (){
        int count = 0;

        for (int k=0; k<currentOT.getListCG().size();k++)
            for (int j=0; j<currentOT.getListCG().get(k).getListElemento().size();j++)
                for (int i=0; i<currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().size();i++)
                    if((currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).hasSubActividad())
                        && (!currentOT.getListCG().get(k).getListElemento().get(j).getListDetallesOT().get(i).isOtdRealizado()))
                                count ++;

        if (count == 0)
            return true;
        else
            return false;
    }

    /**
     * Asks for confirmation, then sends a one-element list holding currentOT to Assigner; on
     * success the activity's pager is refreshed.
     */
    private void asignarme() {
        new AlertDialog.Builder(myAct).setTitle(R.string.asignar).setMessage(R.string.desea_autoasignar).setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<OrdenTrabajo> oT = new ArrayList<>();
                oT.add(currentOT);
                new Assigner(myAct, new Assigner.OnFinished() {
                    @Override
                    public void onFinished(boolean status) {
                        if (status) {
                            myAct.refreshPager();
                        }
                    }
                }).execute(oT);
            }
        }).setNegativeButton(R.string.cancelar, null).show();
    }

    /**
     * Records the hint and, once the view exists, registers this fragment with the activity and
     * updates the action button; before that, onCreateView does the registration.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (this.v == null)
            return;
        if (isVisibleToUser) {
            myAct.setFragment(this);
            refreshActionButton();
        }
    }

    /**
     * Last pager scroll state passed in through setScrollState; drawView waits while it differs
     * from ViewPager.SCROLL_STATE_IDLE, whose value is the starting 0.
     */
    private int scrollState = 0;
    @Override
    public void setScrollState(int scrollState) {
        this.scrollState=scrollState;
    }

    /**
     * Shows a signature pad. The positive button stays disabled until onSigned fires and is
     * disabled again on clear, so an empty pad cannot be confirmed.
     */
    private void getSignature (){
        final View v = myAct.getLayoutInflater().inflate(R.layout.signature_layout, null);

        final SignaturePad sig = (SignaturePad) v.findViewById(R.id.signature_pad);

        v.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sig.clear();
            }
        });

        // The negative button only closes the dialog, leaving the OT unclosed and unsigned.
        final AlertDialog dialog = new AlertDialog.Builder(myAct).setTitle(R.string.firma_requerida).setView(v).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Bitmap signatureBitmap = sig.getSignatureBitmap();
                    File privateDir = myAct.getFilesDir();
                    // Saved in app-private storage as 'firma_PR_' plus the OT id, so OT 42 gives
                    // firma_PR_42.png; a later signature for the same OT overwrites it.
                    File imgFile = new File(privateDir, "firma_PR_"+currentOT.getOtId()+".png");
                    FileOutputStream fos = new FileOutputStream(imgFile);
                    // PNG is lossless, so the quality value 85 is ignored.
                    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
                    fos.flush();
                    fos.close();
                    Log.d(LOG_TAG, imgFile.getAbsolutePath());
                    // The path is set on currentOT before cerrarOT runs again; if writing fails,
                    // the exception is printed and the OT stays unclosed.
                    currentOT.setOtFicheroFirma(imgFile.getAbsolutePath());
                    cerrarOT();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();

        sig.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }

            @Override
            public void onClear() {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        dialog.show();
        // Disabled only after show(), because getButton returns null before the dialog has been
        // shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
}
