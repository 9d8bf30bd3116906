/*
 * Shows one corrective work order as a header plus four tabbed pages (hours, comments, materials,
 * photos), lets the user add entries to each page, and moves the order between states. onCreate
 * loads the order from the local database by id, or from JSON in the arguments, in which case it
 * is read-only. onCreateView returns a placeholder while a background thread runs drawView, which
 * fills the real layout and swaps it in on the UI thread. The header button leads to close,
 * in-progress, unassign, reopen and self-assign flows. Each state change takes a date from a
 * DateTimePickerDialog, stamps the device location, writes to the local database and runs a
 * Synchronizer. The fields currentOT, v, vi and modificable are shared by most methods.
 */
package org.ixvito.emteclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.activities.OTNavigationActivity;
import org.ixvito.emteclient.adapters.CommenstListAdapter;
import org.ixvito.emteclient.adapters.CostListAdapter;
import org.ixvito.emteclient.adapters.GridViewAdapter;
import org.ixvito.emteclient.adapters.MaterialListAdapter;
import org.ixvito.emteclient.adapters.TabPagerCorrectivoAdapter;
import org.ixvito.emteclient.beans.AlmacenJSON;
import org.ixvito.emteclient.beans.CambioEstado;
import org.ixvito.emteclient.beans.ComentarioJSON;
import org.ixvito.emteclient.beans.CoordenadaJSON;
import org.ixvito.emteclient.beans.HoraJSON;
import org.ixvito.emteclient.beans.ImageItemJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.MaterialOTJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.RecambioJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;
import org.ixvito.emteclient.communication.Assigner;
import org.ixvito.emteclient.communication.ObtenerMaterial;
import org.ixvito.emteclient.communication.ObtenerRecambio;
import org.ixvito.emteclient.communication.Synchronizer;
import org.ixvito.emteclient.dialogs.DateTimePickerDialog;
import org.ixvito.emteclient.materialtab.MaterialTab;
import org.ixvito.emteclient.materialtab.MaterialTabHost;
import org.ixvito.emteclient.materialtab.MaterialTabListener;

/**
 * The OTPageFragmentInterface overrides are getCurrentOT, onNewPhoto, onAddButtonPressed and
 * setScrollState. Everything else is private wiring between the lifecycle callbacks, the dialogs
 * and the database.
 */
public class OTCorrectivoPageFragment extends Fragment implements
        OTPageFragmentInterface {
    private static final String LOG_TAG = "OTCorrectivoPageFragment";
    /**
     * Root view returned by onCreateView. It starts as a LinearLayout holding a loading label and,
     * once drawView finishes, holds vi as its only child. A non-null value also tells onCreateView
     * and setUserVisibleHint that the view was already built.
     */
    private View v = null;
    /**
     * The real page layout, inflated without a parent. Nearly every findViewById in this class
     * goes through it, including those in dialog callbacks.
     */
    private View vi;
    /**
     * Saved in onCreateView and reused to inflate dialog layouts in onAddButtonPressed and
     * drawHeader, so those paths need onCreateView to have run first.
     */
    private LayoutInflater inf;
    /**
     * The list inside the material dialog that is open now. It is reassigned each time that dialog
     * is built, and reloadListMateriales puts its adapters on whichever list this field holds at
     * that moment.
     */
    private ListView listMaterial;
    /**
     * Copy of the last value passed to setUserVisibleHint. onCreateView and drawView read it to
     * decide whether to register with the activity and refresh the action button.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set to true on the UI thread once drawView has swapped the real layout into v. Together with
     * v being null, it guards onCreateView against building the page twice.
     */
    private boolean flag = false;
    private ViewPager mViewPager;
    private OTNavigationActivity myAct = null;
    /**
     * True when the order came from the database by id. False when it came from JSON arguments;
     * then the action button is hidden, closing becomes a no-op, and the header button offers
     * self-assignment instead of actions.
     */
    private boolean modificable = true;
    private OrdenTrabajoCorrectivoJSON currentOT;
    /**
     * State code matched in drawHeader's switch next to the OrdenTrabajo state constants. It gets
     * the same reopen-or-assign button as ESTADO_ENTRAMITE, but grey text.
     */
    public static final int ESTADO_ANULADA = 3;
    private ArrayAdapter<MaterialJSON> adapter = null;
    /**
     * Reused across reloads. It is cleared and refilled rather than replaced, so TextWatchers
     * registered earlier keep filtering the same instance.
     */
    private ArrayAdapter<MaterialJSON> materialAdapter = null;
    /**
     * Same reuse rule as materialAdapter, for spare-part results. It stays null until the first
     * spare-part list arrives.
     */
    private ArrayAdapter<RecambioJSON> recambioAdapter = null;
    /**
     * Rebuilt from getListAlmacen each time the material dialog opens, so a warehouse list that
     * changed since the last opening is picked up.
     */
    private ArrayAdapter<AlmacenJSON> almacenAdapter = null;

    /**
     * Builds an editable page. onCreate reads "otId" back and loads the order from the database.
     * An id of -1 is the same as no id and sends onCreate down the JSON path.
     */
    public static OTCorrectivoPageFragment newInstance(int otId) {
        OTCorrectivoPageFragment fragment = new OTCorrectivoPageFragment();
        Bundle args = new Bundle();
        args.putInt("otId", otId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a read-only page. The order is serialized with Gson under "otInfo", and onCreate
     * deserializes it as OrdenTrabajoCorrectivoJSON. Only fields whose JSON names match that class
     * are carried across.
     */
    public static OTCorrectivoPageFragment newInstance(OrdenTrabajo ot) {
        Gson gson = new Gson();
        final String customJson = gson.toJson(ot);

        OTCorrectivoPageFragment fragment = new OTCorrectivoPageFragment();
        Bundle args = new Bundle();
        args.putString("otInfo", customJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public OrdenTrabajoCorrectivoJSON getCurrentOT() {
        return currentOT;
    }

    @Override
    public void onNewPhoto(String photoPath) {
        File photo = new File(photoPath);
        // java.sql.Date.toString gives only the yyyy-mm-dd part of the file's last-modified time,
        // so the stored date has no time of day.
        ImageItemJSON imageItem = new ImageItemJSON(-1, "file://" + photoPath, new Date(photo.lastModified()).toString(), currentOT.getOtId(), false);
        try {
            currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
            MyApplication.db.getMyDbHelper()
                    .getOrdenTrabajoCorrectivoDao()
                    .update(currentOT);

            MyApplication.db.getMyDbHelper().getImagenesDao().createIfNotExists(imageItem);
            Log.d(LOG_TAG, "New Photo:" + imageItem);
            drawPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads this order's images from the database. If the query throws, an empty list is returned,
     * so callers never receive null from here.
     */
    private List<ImageItemJSON> getData() {
        List<ImageItemJSON> imagesList = new ArrayList<>();
        try {
            imagesList = MyApplication.db.getImagenesByOT(currentOT.getOtId(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(LOG_TAG, "GetData:" + imagesList.size() + " photos");
        return imagesList;
    }

    /**
     * Rebuilds the photo grid from the database on every call; it is called from onNewPhoto, from
     * onItemDelete and each time page 3 is selected. The adapter's last argument is true only
     * while the order is in ESTADO_ABIERTA. The background task only posts back to the UI thread
     * to show the empty-grid label when the adapter has no items and hide it otherwise.
     */
    private void drawPhotos() {
        final GridView gridView = (GridView) vi.findViewById(R.id.gridView);
        final GridViewAdapter gridAdapter = new GridViewAdapter(myAct, R.layout.grid_image_item, getData(), currentOT.getOtEstado() == OrdenTrabajo.ESTADO_ABIERTA);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    myAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vi.findViewById(R.id.textView61).setVisibility(gridAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                return null;
            }
        }.execute();
        gridView.setAdapter(gridAdapter);

        // Two actions per grid cell. A click opens the image full size in a dialog; a delete
        // removes the database row and the file, then redraws.
        gridAdapter.setOnItemClickListener(new GridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GridViewAdapter adapter, View v, int position) {
                Log.w(LOG_TAG, "Item Click:" + position + " de " + adapter.getCount());
                ImageItemJSON item = adapter.getItem(position);
                ImageView imgView = new ImageView(myAct);
                ImageLoader imageLoader = ImageLoader.getInstance();
                // ImageLoader is a singleton, and it is given a default configuration on every
                // click before displaying the image.
                imageLoader.init(ImageLoaderConfiguration.createDefault(myAct));
                imageLoader.displayImage(item.getImgURL(), imgView);

                new AlertDialog.Builder(myAct)
                        .setView(imgView)
                        .setPositiveButton(R.string.aceptar, null).show();
            }

            @Override
            public void onItemDelete(GridViewAdapter adapter, View v, int position) {
                try {
                    ImageItemJSON item = adapter.getItem(position);
                    MyApplication.db.getMyDbHelper().getImagenesDao().delete(item);
                    new File(item.getImgURL().split(":")[1]).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the delete threw, so the grid always reflects what the database
                // holds afterwards.
                drawPhotos();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an OTNavigationActivity, or this cast throws. myAct is used as the
        // Context and for callbacks such as setFragment, refreshPager and removeOT.
        myAct = (OTNavigationActivity) activity;
    }

    /**
     * Chooses the source of currentOT. With an "otId" argument the order is read from the database
     * and stays editable. Otherwise "otInfo" JSON is parsed and modificable is set to false. With
     * no arguments at all, the empty string is parsed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int otId = -1;
        if (getArguments() != null)
            otId = getArguments().getInt("otId", -1);
        if (otId != -1)
            currentOT = MyApplication.db.getOTCorrectivoById(otId);
        else {
            String otInfo = getArguments() != null ? getArguments()
                    .getString("otInfo") : "";
            currentOT = new Gson().fromJson(otInfo, OrdenTrabajoCorrectivoJSON.class);
            modificable = false;
        }
        // When no order could be obtained, the hosting activity is asked to finish.
        if (currentOT == null) {
            myAct.finish();
        }
    }

    /**
     * Handles the floating add action for the page now shown: 0 adds hours, 1 a comment, 2
     * material, and 3 takes a photo. The first entry of getListUsuario is credited with any new
     * hours or comments, so at least one user must exist.
     */
    @Override
    public void onAddButtonPressed() {
        if (MyApplication.db.getListUsuario().size() == 0) {
            Toast.makeText(myAct, R.string.no_hay_usuarios, Toast.LENGTH_LONG).show();
            return;
        }
        // The page index is read from the pager inside v, which is found only after drawView has
        // moved vi into v.
        int position = ((ViewPager) v.findViewById(R.id.pager)).getCurrentItem();
        switch (position) {
            case 0:
                // The time picker is used to enter a duration rather than a clock time. The picked
                // hours and minutes become seconds, so 1:30 gives 1*3600 + 30*60 = 5400. It opens
                // at 0:00 in 24-hour mode.
                RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                        .newInstance(new RadialTimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay,
                                                  int minute) {
                                // Only acts while the picker dialog is still visible when the time
                                // is set.
                                if (dialog.isVisible()) {
                                    HoraJSON hora = new HoraJSON();
                                    hora.setNombreCompleto(MyApplication.db
                                            .getListUsuario().get(0)
                                            .getNombreCompleto());
                                    hora.setUsuIdUsuario(MyApplication.db
                                            .getListUsuario().get(0).getUsuIdUsuario());
                                    hora.setOthTiempo((hourOfDay * 3600)
                                            + (minute * 60));
                                    hora.setOtIdOrdenTrabajo(currentOT.getOtId());
                                    hora.setOthFecha(new java.util.Date().getTime());
                                    hora.setOthPreventivo(false);
                                    // The hour is inserted in the database and also appended to
                                    // currentOT's list. A fresh CostListAdapter is then built from
                                    // currentOT, so the new row appears without reloading the
                                    // order.
                                    MyApplication.db.insertHora(hora);
                                    currentOT.getOtListHoras().add(hora);
                                    ListView listHoursRT = (ListView) v
                                            .findViewById(R.id.listViewHours);
                                    final CostListAdapter adapterRT = new CostListAdapter(
                                            myAct, R.layout.row_coste,
                                            MyApplication.db.getListUsuario(),
                                            currentOT, modificable);
                                    listHoursRT.setAdapter(adapterRT);
                                    // The empty-list label for hours is shown only when the
                                    // rebuilt adapter has no rows.
                                    vi.findViewById(R.id.textView62).setVisibility(adapterRT.getCount()>0 ? View.GONE : View.VISIBLE);
                                }
                            }
                        }, 0, 0, true);
                timePickerDialog.setThemeDark(false);
                timePickerDialog.setDoneText(getResources().getString(R.string.aceptar));
                timePickerDialog.show(myAct.getSupportFragmentManager(), "OTPageFragment_Hora");
                break;
            case 1:
                // Comment entry. The text in editText3 is saved as a ComentarioJSON credited to
                // the first user, stored in the database and in currentOT, and the comment list is
                // rebuilt from currentOT. The text is not checked, so an empty comment is stored
                // as is.
                final View cont = inf.inflate(R.layout.comments_edittext_dialog, null);
                AlertDialog dialog = new AlertDialog.Builder(myAct)
                        .setView(cont)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String comentario = ((EditText) cont.findViewById(R.id.editText3)).getText().toString();
                                ComentarioJSON com = new ComentarioJSON();
                                com.setNombreCompletoUsuario(MyApplication.db.getListUsuario().get(0).getNombreCompleto());
                                com.setUsuIdUsuario(MyApplication.db.getListUsuario().get(0).getUsuIdUsuario());
                                com.setOtcComentario(comentario);
                                com.setOtcFecha(new java.util.Date().getTime());
                                com.setOtIdOrdenTrabajo(currentOT.getOtId());
                                com.setOthPreventivo(false);
                                MyApplication.db.insertComentario(com);
                                currentOT.getOtListComentarios().add(com);

                                ListView listComment = (ListView) v.findViewById(R.id.listViewComments);
                                final CommenstListAdapter adapterRT = new CommenstListAdapter(myAct, R.layout.row_comentario,
                                        MyApplication.db.getListUsuario(), currentOT, modificable);
                                listComment.setAdapter(adapterRT);
                                vi.findViewById(R.id.textView63).setVisibility(adapterRT.getCount()>0 ? View.GONE : View.VISIBLE);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                // Focus is requested when the dialog appears. The soft keyboard is then forced
                // open through the dialog window, which exists once show has run.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        View comentarioEditText = cont.findViewById(R.id.editText3);
                        comentarioEditText.requestFocus();
                    }
                });
                dialog.show();
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            // Material entry needs at least one warehouse; with none, only an informational dialog
            // is shown. The dialog offers a warehouse spinner, a material or spare-part radio
            // choice, a search field, a list and a quantity picker.
            case 2:
                if (MyApplication.db.getListAlmacen().size() != 0) {
                    final View cont2 = inf.inflate(R.layout.material_textview_dialog, null);
                    final NumberPicker unidadesPicker = (NumberPicker) cont2.findViewById(R.id.unidades_picker);
                    final Spinner spinnerAlmacen = (Spinner) cont2.findViewById(R.id.spinnerAlmacen);
                    final RadioGroup radioGroupTipoMaterial = (RadioGroup) cont2.findViewById(R.id.radio_group_tipo_material);
                    final RadioButton radioMaterial = (RadioButton) cont2.findViewById(R.id.radio_material);

                    final EditText searchEditText = (EditText) cont2.findViewById(R.id.searchEditText);
                    listMaterial = (ListView) cont2.findViewById(R.id.listView);
                    // Both buttons get null listeners here and real ones in onShow. Listeners set
                    // through getButton after the dialog is shown replace the default
                    // dismiss-on-click, so the dialog can stay open when nothing is selected.
                    final AlertDialog mat_dialog = new AlertDialog.Builder(myAct)
                            .setView(cont2)
                            .setPositiveButton(android.R.string.yes, null)
                            .setNegativeButton(android.R.string.no, null)
                            .create();
                    // Switching between material and spare part reloads the list for the selected
                    // warehouse.
                    radioGroupTipoMaterial.setOnCheckedChangeListener(
                            new RadioGroup.OnCheckedChangeListener() {
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    reloadListMateriales(spinnerAlmacen, radioMaterial, searchEditText);
                                }
                            });
                    List<AlmacenJSON> almacenes = MyApplication.db.getListAlmacen();
                    almacenAdapter = new ArrayAdapter<>(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item, almacenes);
                    almacenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerAlmacen.setAdapter(almacenAdapter);
                    // Picking another warehouse reloads the list with that warehouse's id.
                    spinnerAlmacen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            reloadListMateriales(spinnerAlmacen, radioMaterial, searchEditText);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Holds the material clicked last; on confirm it is added with the quantity
                    // from the picker.
                    final List<MaterialJSON> listSelectMaterial = new ArrayList<>();
                    // A click behaves by item type. A MaterialJSON is only selected, and the
                    // picker range becomes 1 to its quantity cut to an int, so 4.7 units gives 1
                    // to 4. A RecambioJSON disables the picker and immediately fetches the
                    // materials of that spare part.
                    listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> listAdapter, View view, int position, long id) {
                            unidadesPicker.setEnabled(true);
                            final Object obj = listAdapter.getAdapter().getItem(position);
                            if (obj instanceof MaterialJSON) {
                                // modo checked
                                MaterialJSON material = (MaterialJSON) obj;
                                listSelectMaterial.clear();
                                listSelectMaterial.add(material);
                                unidadesPicker.setEnabled(true);
                                unidadesPicker.setMaxValue(material.getCantidad().intValue());
                                unidadesPicker.setMinValue(1);
                            }

                            if (obj instanceof RecambioJSON) {
                                // modo direct
                                RecambioJSON recambioJSON = (RecambioJSON) obj;
                                unidadesPicker.setEnabled(false);

                                // The three-argument request carries the spare part's own
                                // warehouse and id, unlike the two-argument request in
                                // reloadListMateriales, which asks for a whole list.
                                SolicitudMaterialJSON pedirMateriales = new SolicitudMaterialJSON(recambioJSON.getRecIdAlmacen(), SolicitudMaterialJSON.SOLICITUD_RECAMBIOS, recambioJSON.getRecId());
                                new ObtenerMaterial(myAct, pedirMateriales, new ObtenerMaterial.OnFinished() {
                                    @Override
                                    public void onFinished(List<MaterialJSON> result) {
                                        // A null result adds nothing and leaves the dialog open.
                                        // Otherwise each returned material is added with its own
                                        // quantity, the material list is rebuilt and the dialog
                                        // closes.
                                        if (result == null)
                                            return;
                                        for (MaterialJSON material : result) {
                                            MaterialOTJSON mot = new MaterialOTJSON();
                                            mot.setOtmFecha(new java.util.Date().getTime());
                                            mot.setOtmIdOrdenTrabajo(currentOT.getOtId());
                                            mot.setOtmDescripcion(material.getNombreMaterial());
                                            mot.setOtmCantidad(material.getCantidad());
                                            mot.setOtmIdMaterial(material.getIdMaterial());
                                            mot.setOthPreventivo(false);
                                            MyApplication.db.insertMaterialOT(mot);
                                            currentOT.getOtListMaterialOT().add(mot);
                                        }

                                        ListView listMaterialesOT = (ListView) vi
                                                .findViewById(R.id.listViewMaterial);
                                        final MaterialListAdapter adapterRT = new MaterialListAdapter(myAct, R.layout.row_material, currentOT, modificable);
                                        listMaterialesOT.setAdapter(adapterRT);
                                        vi.findViewById(R.id.textView65).setVisibility(adapterRT.getCount() > 0 ? View.GONE : View.VISIBLE);
                                        mat_dialog.dismiss();
                                    }
                                }).execute();
                            }
                        }


                    });
                    // Manual reload with the current warehouse, type and search field.
                    ImageButton btnSync = (ImageButton) cont2.findViewById(R.id.btn_sync_materiales);
                    btnSync.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadListMateriales(spinnerAlmacen, radioMaterial, searchEditText);
                        }
                    });

                    //Obtener el valor seleccionado del picker.
                    mat_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button bCancel = mat_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            bCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mat_dialog.dismiss();
                                }
                            });
                            // Adds the selected material with the picker's value as a BigDecimal
                            // quantity, rebuilds the materials page list and closes the dialog.
                            // With nothing selected the click does nothing and the dialog stays
                            // open.
                            Button b = mat_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(!listSelectMaterial.isEmpty()){
                                        final MaterialJSON material = listSelectMaterial.get(0);
                                        MaterialOTJSON mot = new MaterialOTJSON();
                                        mot.setOtmFecha(new java.util.Date().getTime());
                                        mot.setOtmIdOrdenTrabajo(currentOT.getOtId());
                                        mot.setOtmDescripcion(material.getNombreMaterial());
                                        mot.setOtmCantidad(BigDecimal.valueOf(unidadesPicker.getValue()));
                                        mot.setOtmIdMaterial(material.getIdMaterial());
                                        mot.setOthPreventivo(false);
                                        MyApplication.db.insertMaterialOT(mot);
                                        currentOT.getOtListMaterialOT().add(mot);

                                        ListView listMaterialesOT = (ListView) vi.findViewById(R.id.listViewMaterial);
                                        final MaterialListAdapter adapterRT = new MaterialListAdapter(
                                                myAct, R.layout.row_material, currentOT, modificable);
                                        listMaterialesOT.setAdapter(adapterRT);
                                        vi.findViewById(R.id.textView65).setVisibility(adapterRT.getCount() > 0 ? View.GONE : View.VISIBLE);
                                        mat_dialog.dismiss();
                                    }

                                }
                            });
                        }
                    });
                    // The dialog is shown before the first load so its onShow listener has already
                    // installed the button handlers. The load itself fills the list
                    // asynchronously.
                    mat_dialog.show();

                    reloadListMateriales(spinnerAlmacen, radioMaterial, searchEditText);

                } else {
                    new AlertDialog.Builder(myAct)
                            .setMessage(myAct.getString(R.string.no_dispone_de_almacenes))
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).show();
                }
                break;
            case 3:
                // Starts photo capture through Utils with the activity; nothing in this fragment
                // changes here.
                Utils.dispatchTakePictureIntent(myAct);
                break;
        }

    }

    /**
     * Fills the open dialog's list for the selected warehouse. The checked radio button picks the
     * request type and the adapter: materials go through ObtenerMaterial into materialAdapter,
     * spare parts through ObtenerRecambio into recambioAdapter. The spinner must hold a selection,
     * which the calling dialog ensures by being built only when warehouses exist.
     */
    public void reloadListMateriales(Spinner spinnerAlmacen, RadioButton radioMaterial, EditText editText) {
        final int tipoMaterial = radioMaterial.isChecked() ? SolicitudMaterialJSON.SOLICITUD_MATERIAL
                : SolicitudMaterialJSON.SOLICITUD_RECAMBIOS;
        final AlmacenJSON selectedItem = (AlmacenJSON) spinnerAlmacen.getSelectedItem();
        final SolicitudMaterialJSON pedirMateriales = new SolicitudMaterialJSON(selectedItem.getAlmId(), tipoMaterial);
        if (tipoMaterial == SolicitudMaterialJSON.SOLICITUD_RECAMBIOS) {
            new ObtenerRecambio(myAct, pedirMateriales, new ObtenerRecambio.OnFinished() {
                @Override
                public void onFinished(List<RecambioJSON> result) {
                    // The existing adapter is cleared and refilled so any search filter attached
                    // to it keeps working.
                    if (recambioAdapter != null)
                        recambioAdapter.clear();
                    else
                        recambioAdapter = new ArrayAdapter<>(
                                myAct, android.R.layout.simple_spinner_dropdown_item);
                    for (RecambioJSON material : result)
                        recambioAdapter.add(material);
                    listMaterial.setAdapter(recambioAdapter);
                    recambioAdapter.notifyDataSetChanged();
                }
            }).execute();

            // Typing in the search field filters the spare-part adapter through ArrayAdapter's
            // filter, which matches on the items' toString text.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // recambioAdapter is created only when the first result arrives, so text typed
                    // before that is not filtered.
                    if (recambioAdapter != null)
                        recambioAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Material branch. A null result leaves the previous list in place.
        if (tipoMaterial == SolicitudMaterialJSON.SOLICITUD_MATERIAL) {
            new ObtenerMaterial(myAct, pedirMateriales, new ObtenerMaterial.OnFinished() {
                @Override
                public void onFinished(List<MaterialJSON> result) {
                    if (result == null)
                        return;
                    if (materialAdapter != null)
                        materialAdapter.clear();
                    else
                        materialAdapter = new ArrayAdapter<>(
                                myAct, android.R.layout.simple_spinner_dropdown_item);
                    for (MaterialJSON material : result)
                        materialAdapter.add(material);
                    listMaterial.setAdapter(materialAdapter);
                    materialAdapter.notifyDataSetChanged();
                }
            }).execute();
            // Same search filtering as for spare parts, applied to the material adapter.
            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The adapter exists only once the first list has arrived.
                    if (materialAdapter != null)
                        materialAdapter.getFilter().filter(s.toString());
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    /**
     * On the first call, returns a placeholder with a loading label, inflates the real layout into
     * vi without attaching it, and starts a thread that runs drawView. Later calls skip that and
     * return the same v.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        inf = inflater;
        if (v == null && flag == false) {
            v = new LinearLayout(container.getContext());
            TextView label = new TextView(container.getContext());
            label.setText(R.string.cargando);
            ((LinearLayout) v).addView(label);
            vi = inf.inflate(R.layout.fragment_ot_correctivo_page, container, false);
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    drawView();
                }
            });
            t.start();
        }
        // A page already visible registers itself with the activity as the current fragment.
        if (isVisibleToUser) {
            myAct.setFragment(this);
        }

        return v;
    }

    private void reabrirOT() {
        if (!modificable)
            return;
        currentOT.setOtEstado(OrdenTrabajo.ESTADO_ABIERTA);
        MyApplication.db.updateOT(currentOT);
        new Synchronizer(myAct, new Synchronizer.OnFinished() {
            @Override
            public void onFinished(boolean status) {
                if (status){
                    drawHeader(v);
                    refreshActionButton();
                }
            }
        }).execute();
    }

    /**
     * The action button is shown only for an editable order in ESTADO_ABIERTA and hidden in every
     * other case. Any exception is printed and ignored.
     */
    private void refreshActionButton() {
        try {
            if (!modificable) {
                myAct.actionButtonHide();
                return;
            }
            switch (currentOT.getOtEstado()) {
                case OrdenTrabajo.ESTADO_ABIERTA:
                    myAct.actionButtonShow();
                    break;
                default:
                    myAct.actionButtonHide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in a fixed order before closing: hours entered, hours for the logged-in profile,
     * a comment, then a signature when one is required. Each failed check shows a message and
     * stops; the hours failures switch the pager to page 0 and the comment failure to page 1. Only
     * when all pass is the closing date asked for.
     */
    private void cerrarOT() {
        if (!modificable)
            return;
        if (!currentOT.checkHours()) {
            new AlertDialog.Builder(myAct).setMessage(R.string.debe_imputar_horas)
                    .setPositiveButton(R.string.ok, null).show();
            ((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(0, true);
            return;
        }

        if (!currentOT.checkPerfilHours(MyApplication.db
                .getPerfilLogueado())) {
            new AlertDialog.Builder(myAct).setMessage(
                    getString(R.string.debe_imputar_horas_por)+" "+MyApplication.db.getPerfilLogueado().getNombreCompleto())
                    .setPositiveButton(R.string.ok, null).show();
            ((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(0, true);
            return;
        }
        if (!currentOT.checkComments()) {
            new AlertDialog.Builder(myAct)
                    .setMessage(myAct.getString(R.string.debe_introducir_comentario))
                    .setPositiveButton(R.string.ok, null).show();
            ((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(1, true);
            return;
        }
        // A missing required signature opens the signature pad. Its confirm button saves the file
        // path and calls cerrarOT again, which re-runs every check.
        if (currentOT.isFirmaRequerida() && !currentOT.checkSignature()) {
            getSignature();
            return;
        }
        ShowOtDateTimeCerrarDlg(getView());
    }

    /**
     * Shows a signature pad in a dialog. Its positive button is enabled only after something is
     * drawn and is disabled again when the pad is cleared.
     */
    private void getSignature() {
        AlertDialog.Builder build = new AlertDialog.Builder(myAct);
        View view = myAct.getLayoutInflater().inflate(R.layout.signature_layout,
                null);
        final SignaturePad sig = (SignaturePad) view
                .findViewById(R.id.signature_pad);
        View clear = view.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sig.clear();
            }
        });
        final AlertDialog dialog = build.setTitle(R.string.firma_requerida)
                .setView(view)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    final Bitmap bitmap = sig.getSignatureBitmap();
                                    // The signature is written to the app's files directory as
                                    // firma_CO_<id>.png, so order 42 gives firma_CO_42.png and a
                                    // later signature for the same order overwrites it.
                                    final File outputfile = new File(
                                            myAct.getFilesDir(), "firma_CO_"
                                            + currentOT.getOtId()
                                            + ".png");
                                    final FileOutputStream stream = new FileOutputStream(
                                            outputfile);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 85,
                                            stream);
                                    stream.flush();
                                    stream.close();
                                    Log.d(LOG_TAG,
                                            outputfile.getAbsolutePath());
                                    // Only the path is stored on the order; nothing is saved to
                                    // the database here. If writing the file throws, cerrarOT is
                                    // not called again and the close stops.
                                    currentOT.setOtFicheroFirma(outputfile
                                            .getAbsolutePath());
                                    cerrarOT();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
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
        // The positive button starts disabled. getButton returns the button only after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Runs on the thread started by onCreateView. It fills the header, the hours, comment and
     * material lists, and the pager and tabs on the detached vi. It then waits for the pager to be
     * idle and swaps vi into v on the UI thread. An exception anywhere leaves the loading
     * placeholder in place.
     */
    private void drawView() {
        try {
            Log.w(LOG_TAG, "drawView Correctivo");

            drawHeader(vi);

            ListView listHoursRT = (ListView) vi.findViewById(R.id.listViewHours);
            final CostListAdapter adapterRT = new CostListAdapter(
                    myAct, R.layout.row_coste,
                    MyApplication.db.getListUsuario(), currentOT, modificable);
            listHoursRT.setAdapter(adapterRT);
            // Each list has its own empty-list label, shown when the adapter has no rows: hours,
            // comments and material in turn.
            vi.findViewById(R.id.textView62).setVisibility(adapterRT.getCount()>0 ? View.GONE : View.VISIBLE);


            ListView listComment = (ListView) vi
                    .findViewById(R.id.listViewComments);
            final CommenstListAdapter adapterC = new CommenstListAdapter(
                    myAct, R.layout.row_comentario,
                    MyApplication.db.getListUsuario(), currentOT, modificable);
            listComment.setAdapter(adapterC);
            vi.findViewById(R.id.textView63).setVisibility(adapterC.getCount()>0 ? View.GONE : View.VISIBLE);

            ListView listMaterialesOT = (ListView) vi
                    .findViewById(R.id.listViewMaterial);
            final MaterialListAdapter adapterM = new MaterialListAdapter(
                    myAct, R.layout.row_material, currentOT, modificable);
            listMaterialesOT.setAdapter(adapterM);
            vi.findViewById(R.id.textView65).setVisibility(adapterM.getCount()>0 ? View.GONE : View.VISIBLE);

            mViewPager = (ViewPager) vi.findViewById(R.id.pager);
            mViewPager.setPageMargin(0);
            TabPagerCorrectivoAdapter ChampionPagerAdapter = new TabPagerCorrectivoAdapter(
                    myAct);
            mViewPager.setAdapter(ChampionPagerAdapter);
            // A limit of 10 is above the four pages, so every page stays in memory while the user
            // swipes.
            mViewPager.setOffscreenPageLimit(10);

            MaterialTabHost tabHost = (MaterialTabHost) vi
                    .findViewById(R.id.materialTabHost);
            addTabs(tabHost);

            // Swiping keeps the tab strip in step with the pager, reloads photos from the database
            // whenever page 3 is selected, and re-evaluates the action button.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    MaterialTabHost tabHost = (MaterialTabHost) vi
                            .findViewById(R.id.materialTabHost);
                    tabHost.setSelectedNavigationItem(position);
                    // Page 3 reloads photos from the database each time it is selected.
                    if (position == 3) {
                        drawPhotos();
                    }
                    refreshActionButton();

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Wait until the pager is idle before swapping in the real layout
            try {
                // scrollState is written through setScrollState. The thread polls it every 100 ms
                // and continues only once it reads SCROLL_STATE_IDLE. An interrupt ends the wait
                // early and the swap still happens.
                while (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
            }
            myAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) v).removeAllViews();
                    ((LinearLayout) v).addView(vi);
                    if (isVisibleToUser) {
                        refreshActionButton();
                    }
                    // Set on the UI thread after the swap, so it becomes true only once vi is
                    // attached.
                    flag = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Four tabs are added in the order hours, comments, materials, photos. Tab positions must
     * match the pager page indices and the cases in onAddButtonPressed.
     */
    private void addTabs(MaterialTabHost tabHost) {
        tabHost.addTab(tabHost
                .newTab()
                .setIcon(
                        myAct.getResources().getDrawable(
                                R.drawable.ic_tab_coste))
                .setTabListener(tabListener));
        tabHost.addTab(tabHost.newTab()
                .setIcon(
                        myAct.getResources().getDrawable(
                                R.drawable.ic_tab_comentarios))
                .setTabListener(tabListener));
        tabHost.addTab(tabHost
                .newTab()
                .setIcon(
                        myAct.getResources().getDrawable(
                                R.drawable.ic_material))
                .setTabListener(tabListener));
        tabHost.addTab(tabHost
                .newTab()
                .setIcon(
                        myAct.getResources().getDrawable(
                                R.drawable.ic_tab_foto))
                .setTabListener(tabListener));
    }

    /**
     * Shared by all four tabs. Selecting one moves the pager to the tab's position and refreshes
     * the action button.
     */
    private final MaterialTabListener tabListener = new MaterialTabListener() {

        @Override
        public void onTabSelected(MaterialTab tab) {
            mViewPager.setCurrentItem(tab.getPosition());
            refreshActionButton();

        }

        @Override
        public void onTabReselected(MaterialTab tab) {
        }

        @Override
        public void onTabUnselected(MaterialTab tab) {
        }

    };

    /**
     * Fills the header from currentOT inside the given view; callers pass vi during the first
     * build and v afterwards. It also wires the action button, whose behaviour depends on the text
     * that the state switch at the end of this method sets.
     */
    private void drawHeader(View vi) {
        View header = vi.findViewById(R.id.ot_header);
        TextView cliente = (TextView) header.findViewById(R.id.textView10);
        TextView empresa = (TextView) header.findViewById(R.id.textView14);
        TextView instalacion = (TextView) header.findViewById(R.id.textView16);
        TextView fechaAlta = (TextView) header.findViewById(R.id.textView17);
        TextView centro = (TextView) header.findViewById(R.id.textView11);
        TextView estado = (TextView) header.findViewById(R.id.textView18);
        TextView cg = (TextView) header.findViewById(R.id.textView12);
        TextView desc = (TextView) header.findViewById(R.id.textView13);
        TextView elemento = (TextView) header.findViewById(R.id.textView8);
        TextView prioridad = (TextView) header.findViewById(R.id.textView20);
        final Button btnAccion = (Button) header.findViewById(R.id.button3);

        View solicitudOT = vi.findViewById(R.id.expandableLayout);
        TextView tvSolicitudNombre = (TextView) solicitudOT.findViewById(R.id.textView47);
        TextView tvSolicitante = (TextView) solicitudOT.findViewById(R.id.textView45);
        TextView tvFechaSolicitud = (TextView) solicitudOT.findViewById(R.id.textView34);
        TextView tvEmail = (TextView) solicitudOT.findViewById(R.id.textView43);
        TextView tvTelefono = (TextView) solicitudOT.findViewById(R.id.textView38);
        TextView tvDescripcion = (TextView) solicitudOT.findViewById(R.id.textView40);

        // The request block is shown only when the order has an originating request. Each value
        // has "" appended, so a null field shows as the text "null".
        if(currentOT.getOtOrigenCorrectivo()== null){
            solicitudOT.setVisibility(View.GONE);
        }else{
            solicitudOT.setVisibility(View.VISIBLE);
            try{
                tvSolicitante.setText(currentOT.getOtOrigenCorrectivo().getNombreSolicitante()+"");
                tvSolicitudNombre.setText(currentOT.getOtOrigenCorrectivo().getNombreSolicitud()+"");
                tvFechaSolicitud.setText(Utils.sdf.format(new java.util.Date(currentOT.getOtOrigenCorrectivo().getFechaSolicitud()))+"");
                tvEmail.setText(currentOT.getOtOrigenCorrectivo().getEmailSolicitante()+"");
                tvTelefono.setText(currentOT.getOtOrigenCorrectivo().getTelSolicitante()+"");
                tvDescripcion.setText(currentOT.getOtOrigenCorrectivo().getDescripcion()+"");
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // The button's behaviour is chosen by its current text. The reopen text leads to the
        // reopen date picker. Any other text opens a menu of close, in progress and unassign; for
        // a read-only order every menu item leads to self-assignment instead.
        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnAccion.getText().equals(getString(R.string.reabrir))) {
                    ShowOtDateTimeReabrirDlg(v);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(myAct);
                    builder.setCustomTitle(View.inflate(myAct,
                            R.layout.conexion_dialog_title, null));
                    builder.setItems(new CharSequence[]{getString(R.string.cerrar),
                            getString(R.string.entramite),
                            getString(R.string.desasignar)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            if (modificable) {
                                if (position == 0)
                                    cerrarOT();
                                if (position == 1) {
                                    // In progress: the reason is typed in the comment dialog, and
                                    // the inflated view is passed on so setOtDateTime can read
                                    // editText3 after the date is chosen.
                                    final View cont = inf.inflate(
                                            R.layout.comments_edittext_dialog, null);
                                    final AlertDialog dialog2 = new AlertDialog.Builder(myAct)
                                            .setView(cont)
                                            .setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            ShowOtDateTimeDlg(cont);
                                                        }
                                                    })
                                            .setNegativeButton(android.R.string.no,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    })
                                            .create();
                                    dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            View comentario = cont.findViewById(R.id.editText3);
                                            comentario.requestFocus();
                                        }
                                    });
                                    dialog2.show();
                                }
                                // Unassigning asks for confirmation and then a date through
                                // ShowOtDateTimeDesaignarDlg.
                                if (position == 2) {
                                    new AlertDialog.Builder(myAct)
                                            .setMessage("¿Desea desasignar la OT " + currentOT.getOtNombreCompleto() + "?")
                                            .setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int which) {
                                                            ShowOtDateTimeDesaignarDlg(getView());
                                                        }
                                                    })
                                            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } else
                                asignarme();
                        }
                    });
                    builder.show();
                }
            }
        });

        try {
            // PrioridadInt and PrioridadString are parallel arrays. The order's priority is looked
            // up in the first and the label at the same index is shown; if PrioridadInt is {1,2,3}
            // and the priority is 2, index 1 is used. With no match the label keeps its previous
            // text. If the arrays differ in length, the lookup can throw, and both lengths are
            // logged.
            String[] prioridades = getResources().getStringArray(
                    R.array.PrioridadString);
            int[] prioridadesInt = getResources().getIntArray(
                    R.array.PrioridadInt);

            for (int i = 0; i < prioridadesInt.length; i++) {
                if (prioridadesInt[i] == currentOT.getOtPrioridad()) {
                    prioridad.setText(prioridades[i]);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Prioridad:" + currentOT.getOtPrioridad());
            Log.e(LOG_TAG,
                    "PrioridadString:"
                            + getResources().getStringArray(
                            R.array.PrioridadString).length);
            Log.e(LOG_TAG, "PrioridadInt:"
                    + getResources().getIntArray(R.array.PrioridadInt).length);
            e.printStackTrace();
        }

        cg.setText(currentOT.getOtNombreCG());
        elemento.setText(currentOT.getOtNombreElemento());
        centro.setText(currentOT.getOtCentro());
        cliente.setText(currentOT.getOtNombreCompleto());
        empresa.setText(currentOT.getOtEmpresa());
        instalacion.setText(currentOT.getOtInstalacion());
        fechaAlta.setText(Utils.sdf.format(new java.util.Date(currentOT
                .getOtFechaAlta())));
        desc.setText(currentOT.getOtDescripcion());
        try {
            int[] estados = Utils.estados;
            // The state code indexes Utils.estados directly; a code outside the array lands in the
            // catch and shows "--". The button is hidden for ESTADO_EJECUTADA. States without a
            // case keep whatever visibility and text the button had before.
            estado.setText(estados[currentOT.getOtEstado()]);
            switch (currentOT.getOtEstado()) {
                case OrdenTrabajo.ESTADO_ABIERTA:
                    btnAccion.setVisibility(View.VISIBLE);
                    btnAccion.setText(getString(modificable ? R.string.acciones
                            : R.string.asignar));
                    estado.setTextColor(myAct.getResources().getColor(
                            R.color.main_red));
                    break;
                case OrdenTrabajo.ESTADO_EJECUTADA:
                    btnAccion.setVisibility(View.INVISIBLE);
                    estado.setTextColor(myAct.getResources().getColor(
                            R.color.main_green));
                    break;
                case ESTADO_ANULADA:
                    btnAccion.setVisibility(View.VISIBLE);
                    btnAccion.setText(getString(modificable ? R.string.reabrir
                            : R.string.asignar));
                    estado.setTextColor(Color.GRAY);
                    break;
                case OrdenTrabajo.ESTADO_ENTRAMITE:
                    btnAccion.setVisibility(View.VISIBLE);
                    btnAccion.setText(getString(modificable ? R.string.reabrir
                            : R.string.asignar));
                    estado.setTextColor(myAct.getResources().getColor(R.color.md_yellow_700));
                    break;
            }
        } catch (Exception e) {
            estado.setText("--");
        }

    }

    /**
     * After confirmation, sends a one-element list with this order to Assigner and refreshes the
     * activity's pager when it reports success.
     */
    private void asignarme() {
        new AlertDialog.Builder(myAct)
                .setTitle(R.string.asignar)
                .setMessage(R.string.desea_autoasignar)
                .setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                List<OrdenTrabajo> ots = new ArrayList<OrdenTrabajo>();
                                ots.add(currentOT);
                                new Assigner(myAct, new Assigner.OnFinished() {

                                    @Override
                                    public void onFinished(boolean status) {
                                        if (status) {
                                            myAct.refreshPager();
                                        }
                                    }
                                }).execute(ots);
                            }
                        }).setNegativeButton(R.string.cancelar, null).show();

    }

    /**
     * Remembers visibility for onCreateView and drawView. It acts at once only when the view
     * already exists, making this page the activity's current fragment and refreshing the action
     * button.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (v == null)
            return;
        if (isVisibleToUser) {
            myAct.setFragment(this);
            refreshActionButton();
        }
    }

    /**
     * Starts idle, so drawView does not wait unless setScrollState has reported another state.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * The chosen date is applied from the dismiss listener, so SetDateTimeDesasignarOT runs
     * whenever the picker is dismissed. The same pattern is used by the close, reopen and
     * in-progress pickers below.
     */
    private void ShowOtDateTimeDesaignarDlg(final View cont) {
        final DateTimePickerDialog dateTimeDialog = new DateTimePickerDialog(getContext());
        dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SetDateTimeDesasignarOT(dateTimeDialog.getSelectedDate(), cont);
            }
        });
        dateTimeDialog.show();
    }

    /**
     * Dates earlier than the order's creation time are rejected with a toast and the picker
     * reopens, looping until an accepted date arrives. This check and the in-progress check use <,
     * so a date equal to the creation time passes. The close and reopen checks use <=, which
     * rejects that same date.
     */
    private void SetDateTimeDesasignarOT(java.util.Date selectedDate, View cont1) {
        final java.util.Date fecha = new java.util.Date(selectedDate.getTime());
        if (fecha.getTime() < currentOT.getOtFechaAlta()) {
            Toast.makeText(myAct, "Error! La fecha no puede ser menor a la fecha de alta", Toast.LENGTH_LONG).show();
            ShowOtDateTimeDesaignarDlg(cont1);
        } else {
            // Unassigning writes no CambioEstado row. It sets the state, marks the order edited,
            // stamps the current location and saves before synchronizing.
            currentOT.setOtEstado(OrdenTrabajo.ESTADO_DESASIGNAR);
            currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);

            CoordenadaJSON location = MyApplication.getLocation();
            currentOT.setLatitud(location.getLatitud());
            currentOT.setLongitud(location.getLongitud());
            currentOT.setPrecision(location.getPrecision());

            MyApplication.db.updateOT(currentOT);
            refreshActionButton();
            new Synchronizer(myAct, new Synchronizer.OnFinished() {
                @Override
                public void onFinished(boolean status) {
                    // After a successful sync the activity's pager is refreshed and every row of
                    // the CambioEstado table is deleted, not just this order's.
                    if (status) {
                        myAct.refreshPager();
                        try {
                            // Eliminar cambios de estado
                            MyApplication.db.getMyDbHelper().getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado");

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute();
        }
    }

    private void ShowOtDateTimeCerrarDlg(final View cont) {
        final DateTimePickerDialog dateTimeDialog = new DateTimePickerDialog(getContext());
        dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SetDateTimeCerrarOT(dateTimeDialog.getSelectedDate(), cont);
            }
        });
        dateTimeDialog.show();
    }

    /**
     * Closing records a CambioEstado with ESTADO_EJECUTADA and the chosen date, credited to
     * MyApplication.currentUser. The order's change list becomes just that row. The order is set
     * to ESTADO_EJECUTADA with the location and end date, saved, and the header redrawn before the
     * sync starts.
     */
    private void SetDateTimeCerrarOT(java.util.Date selectedDate, View cont1) {
        final java.util.Date fecha = new java.util.Date(selectedDate.getTime());
        if (fecha.getTime() <= currentOT.getOtFechaAlta()) {
            Toast.makeText(myAct, "Error! La fecha no puede ser menor a la fecha de alta", Toast.LENGTH_LONG).show();
            ShowOtDateTimeCerrarDlg(cont1);
        } else {
            try {
                CambioEstado cambioEstado = new CambioEstado();
                cambioEstado.setOtId(currentOT.getOtId());
                cambioEstado.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);
                cambioEstado.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
                cambioEstado.setOtFechaCambio(fecha.getTime());
                MyApplication.db.insertCambioEstado(cambioEstado);

                List<CambioEstado> listaCambiosEstados = new ArrayList<CambioEstado>();
                listaCambiosEstados.add(cambioEstado);
                currentOT.setOtListCambiosEstados(listaCambiosEstados);

                currentOT.setOtEstado(OrdenTrabajo.ESTADO_EJECUTADA);


                CoordenadaJSON location = MyApplication.getLocation();
                currentOT.setLatitud(location.getLatitud());
                currentOT.setLongitud(location.getLongitud());
                currentOT.setPrecision(location.getPrecision());

                currentOT.setOtFechaFin(fecha.getTime());
                MyApplication.db.updateOT(currentOT);
                drawHeader(v);
                refreshActionButton();
                new Synchronizer(myAct, new Synchronizer.OnFinished() {
                    @Override
                    public void onFinished(boolean status) {
                        // Only a successful sync removes the order from the activity and refreshes
                        // its pager; on failure the closed order stays on screen.
                        if (status) {
                            myAct.removeOT(currentOT);
                            myAct.refreshPager();
                        }
                    }
                }).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the try block threw, so the action button reflects whatever state
            // currentOT holds at that point.
            refreshActionButton();
        }
    }

    private void ShowOtDateTimeReabrirDlg(final View cont) {
        final DateTimePickerDialog dateTimeDialog = new DateTimePickerDialog(getContext());
        dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setOtDateTimeReabrir(dateTimeDialog.getSelectedDate(), cont);
            }
        });
        dateTimeDialog.show();
    }

    /**
     * Reopening records a CambioEstado with ESTADO_ABIERTA, marks the order edited and open,
     * stamps the location, and stores the chosen date as the end date before saving and
     * synchronizing.
     */
    private void setOtDateTimeReabrir(java.util.Date selectedDate, View cont1) {
        final java.util.Date fecha = new java.util.Date(selectedDate.getTime());
        if (fecha.getTime() <= currentOT.getOtFechaAlta()) {
            Toast.makeText(myAct, "Error! La fecha no puede ser menor a la fecha de alta", Toast.LENGTH_LONG).show();
            ShowOtDateTimeReabrirDlg(cont1);
        } else {
            CambioEstado cambioEstado = new CambioEstado();
            cambioEstado.setOtId(currentOT.getOtId());
            cambioEstado.setOtEstado(OrdenTrabajo.ESTADO_ABIERTA);
            cambioEstado.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
            cambioEstado.setOtFechaCambio(fecha.getTime());
            MyApplication.db.insertCambioEstado(cambioEstado);

            List<CambioEstado> listaCambiosEstados = new ArrayList<CambioEstado>();
            listaCambiosEstados.add(cambioEstado);
            currentOT.setOtListCambiosEstados(listaCambiosEstados);

            currentOT.setOtEstado(OrdenTrabajo.ESTADO_ABIERTA);
            currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);
            CoordenadaJSON location = MyApplication.getLocation();
            currentOT.setLatitud(location.getLatitud());
            currentOT.setLongitud(location.getLongitud());
            currentOT.setPrecision(location.getPrecision());
            currentOT.setOtFechaFin(fecha.getTime());
            MyApplication.db.updateOT(currentOT);
            refreshActionButton();
            new Synchronizer(myAct, new Synchronizer.OnFinished() {
                @Override
                public void onFinished(boolean status) {
                    // On a successful sync the header is redrawn, the whole CambioEstado table is
                    // cleared, and the reopen time is saved in default preferences under
                    // "OTCorrectivoModFecha".
                    if (status) {
                        drawHeader(v);
                        try {
                            // Eliminar cambios de estado
                            MyApplication.db.getMyDbHelper().getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado");

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myAct);
                        SharedPreferences.Editor e = prefs.edit();
                        e.putLong("OTCorrectivoModFecha", fecha.getTime());
                        e.apply();
                    }
                }
            }).execute();
        }
    }

    private void ShowOtDateTimeDlg(final View cont) {
        final DateTimePickerDialog dateTimeDialog = new DateTimePickerDialog(getContext());
        dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setOtDateTime(dateTimeDialog.getSelectedDate(), cont);
            }
        });
        dateTimeDialog.show();
    }

    /**
     * In progress takes the reason from editText3 of the comment dialog. It records a CambioEstado
     * with ESTADO_ENTRAMITE and that reason, marks the order edited, and stamps the location and
     * end date before saving and synchronizing. A successful sync redraws the header and clears
     * the CambioEstado table.
     */
    private void setOtDateTime(java.util.Date selectedDate, View cont1) {
        final java.util.Date fecha = new java.util.Date(selectedDate.getTime());
        if (fecha.getTime() < currentOT.getOtFechaAlta()) {
            Toast.makeText(myAct, "Error! La fecha no puede ser menor a la fecha de alta", Toast.LENGTH_LONG).show();
            ShowOtDateTimeDlg(cont1);
        } else {
            EditText et = (EditText) cont1.findViewById(R.id.editText3);
            final String comentario = et.getText().toString();
            CambioEstado cambioEstado = new CambioEstado();
            cambioEstado.setOtId(currentOT.getOtId());
            cambioEstado.setOtEstado(OrdenTrabajo.ESTADO_ENTRAMITE);
            cambioEstado.setIdUsuario(MyApplication.currentUser.getUsuIdUsuario());
            cambioEstado.setOtFechaCambio(fecha.getTime());
            cambioEstado.setMotivo(comentario);
            MyApplication.db.insertCambioEstado(cambioEstado);

            List<CambioEstado> listaCambiosEstados = new ArrayList<CambioEstado>();
            listaCambiosEstados.add(cambioEstado);
            currentOT.setOtListCambiosEstados(listaCambiosEstados);

            currentOT.setOtEstado(OrdenTrabajo.ESTADO_ENTRAMITE);
            currentOT.setOtModificada(OrdenTrabajo.OT_EDITADA);

            CoordenadaJSON location = MyApplication.getLocation();
            currentOT.setLatitud(location.getLatitud());
            currentOT.setLongitud(location.getLongitud());
            currentOT.setPrecision(location.getPrecision());

            currentOT.setOtFechaFin(fecha.getTime());
            MyApplication.db.updateOT(currentOT);
            refreshActionButton();
            new Synchronizer(myAct, new Synchronizer.OnFinished() {
                @Override
                public void onFinished(boolean status) {
                    if (status) {
                        drawHeader(v);
                        try {
                            MyApplication.db.getMyDbHelper().getCambioEstadoDao().executeRaw("DELETE FROM CambioEstado");

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute();
        }
    }
}
