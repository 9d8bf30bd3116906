/*
 * Runs the main screen of the work-order client. A left navigation drawer swaps one fragment at a
 * time into the container, and a right-hand filter drawer builds an OTFilter from checkbox and
 * radio lists filled from MyApplication.db. The single `filter` field is shared by every filter
 * listener. The filter button hands that filter to the list fragment tagged "id1", and
 * onFragmentAttached triggers the same button when that fragment attaches. On first start a
 * Synchronizer runs, and its callback rebuilds the filter lists and refreshes the status fragment
 * tagged "id0". Scan results come back through onActivityResult, which reopens the QR or fetch
 * fragment named by MyApplication.getLectorOrigen().
 */
package org.ixvito.emteclient.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.beans.CodigoGeograficoJSON;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.PeriocidadJSON;
import org.ixvito.emteclient.communication.Synchronizer;
import org.ixvito.emteclient.fragments.OTCorrectivoDirectoFragment;
import org.ixvito.emteclient.fragments.OTListFragment;
import org.ixvito.emteclient.fragments.OTObtenerFragment;
import org.ixvito.emteclient.fragments.ObtenerCentrosList;
import org.ixvito.emteclient.fragments.QRFragment;
import org.ixvito.emteclient.fragments.SelectGCconductivo;
import org.ixvito.emteclient.fragments.StateResumeFragment;
import org.ixvito.emteclient.model.Database;

/**
 * Activity that hosts both drawers and all work-order fragments. It acts as the listener
 * OTListFragment calls when it attaches, so the list can be filtered at once with the current
 * filter state.
 */
public class MainActivity extends AppCompatActivity implements OTListFragment.OnFragmentInteractionListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Identifiers given to the left drawer items with withIdentifier and matched in its click
     * listener. QR and OBTENER_OT are also the values compared with
     * MyApplication.getLectorOrigen() in onActivityResult to pick which fragment receives a scan
     * result.
     */
    private static final int ORDENES_TRABAJO = 1;
    private static final int CREAR_CORRECTIVO = 5;
    private static final int CREAR_CONDUCTIVO = 8;
    private static final int CERRAR_SESION = 3;
    public static final int OBTENER_OT = 4;
    public static final int OBTENER_CHECK_LIST = 6;
    public static final int QR = 2;
    private static final int ESTADO_INICIAL = 0;
    public static final int VER_HOJA_CONDUCTIVO = 7;
    public static final int VER_LISTA_CONDUCTIVO = 9;
    public static final int VER_VISOR_CONDUCTIVO = 10;
    /**
     * Slide animations loaded once in onCreate and set on the filter ViewAnimator in
     * setUpFilters2. They must be loaded before setUpFilters2 first runs, or the animator gets
     * null animations.
     */
    private Animation slide_in_left, slide_out_right;
    /**
     * drawerResult is the left navigation drawer. filterDrawerResult is the right drawer holding
     * the filter form. The toolbar action, the filter button and the drawer listener open, close
     * and lock filterDrawerResult.
     */
    private Drawer.Result drawerResult, filterDrawerResult;
    /**
     * The one filter object that every filter listener mutates in place. Reset replaces it,
     * onSaveInstanceState saves it, and the filter button passes it to OTListFragment.setItems.
     */
    private OTFilter filter = new OTFilter();

    /**
     * Used only as switch labels. The toolbar listener maps the menu resource ids onto them, so a
     * case never depends on the value of a generated resource id.
     */
    private static final int ACTION_ORDER_BY = 1000093;
    private static final int ACTION_SETTINGS_OT = 1000207;


    /**
     * Reads the system LOCATION_MODE setting. Any mode other than LOCATION_MODE_OFF counts as
     * enabled. If the setting cannot be found, the method logs the exception and returns false, so
     * checkLocation then shows its dialog.
     */
    private static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the filter is restored first, both drawers are built, setUpFilters2
        // fills the filter views, and only then can the filter button be clicked programmatically
        // and the sync started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restores a saved filter before the views are built. Any exception while reading the
        // parcelable is only logged, which leaves the fresh OTFilter in place.
        if (savedInstanceState != null) {
            try {
                if (savedInstanceState.getParcelable("filter") != null) {
                    filter = savedInstanceState.getParcelable("filter");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        // Header for the left drawer. The profile listener returns false, so profile changes get
        // no handling of their own here.
        AccountHeader.Result headerResult = new AccountHeader()
                .withActivity(this)
                .withHeaderBackground(R.drawable.background_comsa_drawer)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .build();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar action handler. The listener is set before inflateMenu, so it is in place for
        // the items the menu adds.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flips the item's checked state on every click. Nothing below reads that state.
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                // Runs pending fragment commits so that findFragmentByTag below sees a fragment
                // that was just committed from the drawer.
                getSupportFragmentManager().executePendingTransactions();
                // Menu items carry the ids that aapt gives them; they are mapped onto the action constants.
                switch (item.getItemId() == R.id.action_order_by ? ACTION_ORDER_BY : item.getItemId() == R.id.action_settings_OT ? ACTION_SETTINGS_OT : 0) {
                    case MainActivity.ACTION_SETTINGS_OT:
                        dialogSettingsNombreOT();
                        break;
                    // Toggles the right filter drawer. Opening it programmatically works even
                    // while it is in LOCK_MODE_LOCKED_CLOSED, and onDrawerOpened then unlocks it.
                    case MainActivity.ACTION_ORDER_BY:
                        if (filterDrawerResult.isDrawerOpen()) {
                            filterDrawerResult.closeDrawer();
                        } else {
                            filterDrawerResult.openDrawer();
                        }
                        // The list fragment lookup here only logs when it is missing. Filtering
                        // itself is applied by the filter button, not by this action.
                        Fragment ots = getSupportFragmentManager().findFragmentByTag("id1");
                        if (ots == null) {
                            Log.d(LOG_TAG, "fragment is null");
                        }
                        break;
                }
                return true;
            }
        });
        // The menu is inflated after the listener is attached. updateMenuVisibility later shows or
        // hides every item of this menu.
        toolbar.inflateMenu(R.menu.main);
        Resources r = getResources();
        // Each icon is tinted with SRC_IN, so the drawable keeps its shape and takes the tint
        // colour. d2 and d5 come from the same resource and each gets the same filter. The null
        // checks skip tinting when a lookup yields null.
        Drawable d1 = r.getDrawable(R.drawable.ic_action_state);
        Drawable d2 = r.getDrawable(R.drawable.ic_action_job);
        Drawable d3 = r.getDrawable(R.drawable.ic_action_history);
        Drawable d4 = r.getDrawable(R.drawable.ic_action_account);
        Drawable d5 = r.getDrawable(R.drawable.ic_action_job);
        Drawable d6 = r.getDrawable(R.drawable.ic_tab_nuevo_correctivo);
        Drawable d7 = r.getDrawable(R.drawable.ic_solicitud);
        Drawable d8 = r.getDrawable(R.drawable.ic_action_event);
        int mColor = r.getColor(R.color.tint_image);
        if (d1 != null) d1.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d2 != null) d2.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d3 != null) d3.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d4 != null) d4.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d5 != null) d5.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d6 != null) d6.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d7 != null) d7.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        if (d8 != null) d8.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        // Left navigation drawer. Each item's identifier is one of the int constants above, and
        // the click listener switches on that identifier to choose the fragment.
        drawerResult = new Drawer()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .withTranslucentStatusBar(false)
                .withStickyFooter(getLayoutInflater().inflate(R.layout.drawer_footer, null))
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.estado_del_dispositivo).withIcon(d1).withIdentifier(ESTADO_INICIAL),
                        new PrimaryDrawerItem().withName(R.string.ordenes_de_trabajo).withIcon(d2).withIdentifier(ORDENES_TRABAJO),
                        new PrimaryDrawerItem().withName(R.string.obtener_ordenes_trabajo).withIcon(d5).withIdentifier(OBTENER_OT),
                        new PrimaryDrawerItem().withName(R.string.crear_correctivo).withIcon(d6).withIdentifier(CREAR_CORRECTIVO),
                        new PrimaryDrawerItem().withName(R.string.checkList).withIcon(d7).withIdentifier(OBTENER_CHECK_LIST),
                        new PrimaryDrawerItem().withName(R.string.crear_conductivo).withIcon(d8).withIdentifier(CREAR_CONDUCTIVO),
                        new PrimaryDrawerItem().withName(R.string.historial_activo).withIcon(d3).withIdentifier(QR),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withName(R.string.cerrar_sesion).withIcon(d4).withIdentifier(CERRAR_SESION)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        ((FrameLayout) findViewById(R.id.container)).removeAllViewsInLayout();
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                        // Each case replaces the container with a new fragment under a fixed tag.
                        // "id1" is the tag the filter button and toolbar look up, and "id0" is the
                        // tag the sync callback looks up. Changing a tag breaks those lookups.
                        switch (drawerItem.getIdentifier()) {
                            // Logout starts LoginActivity and finishes this activity. The
                            // transaction begun above is never committed in this case.
                            case CERRAR_SESION:
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                finish();
                                break;
                            case ORDENES_TRABAJO:
                                // Passing false here makes the toolbar items visible, because
                                // updateMenuVisibility hands the negated value to hideMenuItems.
                                // Every other case passes true and hides them, so the order and
                                // settings actions show only with the work-order list.
                                updateMenuVisibility(false);
                                trans.replace(R.id.container, new OTListFragment(), "id1").commit();
                                break;
                            case QR:
                                updateMenuVisibility(true);
                                trans.replace(R.id.container, new QRFragment(), "id2").commit();

                                break;
                            case CREAR_CORRECTIVO:
                                updateMenuVisibility(true);
                                trans.replace(R.id.container, new OTCorrectivoDirectoFragment(), "id5").commit();
                                break;
                            case OBTENER_OT:
                                updateMenuVisibility(true);
                                trans.replace(R.id.container, new OTObtenerFragment(), "id4").commit();
                                break;
                            case OBTENER_CHECK_LIST:
                                updateMenuVisibility(true);
                                trans.replace(R.id.container, new ObtenerCentrosList(), "id6").commit();
                                break;
                            case ESTADO_INICIAL:
                                updateMenuVisibility(true);
                                trans.replace(R.id.container, new StateResumeFragment(), "id0").commit();
                                break;
                            case CREAR_CONDUCTIVO:
                                updateMenuVisibility(true);
                                trans.replace(R.id.container, new SelectGCconductivo(), "id8").commit();
                                break;

                        }
                    }
                })
                .withDisplayBelowToolbar(true)
                .withDrawerGravity(Gravity.START)
                .build();
        // At start the navigation drawer is shown open with the device-status item selected. That
        // item's fragment carries the "id0" tag the sync callback looks for.
        drawerResult.openDrawer();
        drawerResult.setSelectionByIdentifier(ESTADO_INICIAL);
        // Right-hand filter drawer, placed at Gravity.END below the toolbar. It holds the filters2
        // header and filter_footer views, which setUpFilters2 looks up by id, so setUpFilters2 is
        // called only after this build.
        filterDrawerResult = new Drawer()
                .withDisplayBelowToolbar(true)
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Locking open and then immediately unlocking leaves the drawer unlocked
                        // while open, so the user can swipe or tap it closed.
                        filterDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        filterDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Once closed, the drawer is locked again so an edge swipe cannot open it.
                        // Only the toolbar action can open it.
                        filterDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                })
                .withHeader(getLayoutInflater().inflate(R.layout.filters2, null))
                .withDrawerGravity(Gravity.END)
                .withStickyFooter(getLayoutInflater().inflate(R.layout.filter_footer, null))
                .build();
        // Initial lock: the filter drawer starts closed and cannot be swiped open.
        filterDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        TextView textVersion = (TextView) findViewById(R.id.textVersion);
        // Shows the version string from Utils.getVersion in the navigation drawer's footer view.
        textVersion.setText(Utils.getVersion(this));
        // Builds the filter form. The programmatic click that follows takes the apply branch,
        // because the animator starts on child 0. With every date label at "--" the date ranges
        // become null. No "id1" fragment exists yet, so only the log line runs, and the drawer is
        // closed and locked.
        setUpFilters2();
        ((Button) findViewById(R.id.filterButton)).performClick();
        // Reset discards the current filter and rebuilds every list. The rebuild checks the
        // default maintenance type again, so the new filter gets a type before it is next applied.
        findViewById(R.id.buttonReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter = new OTFilter();
                setUpFilters2();
            }
        });
        // A sync is skipped when the activity is being restored with "loaded" set, which
        // onSaveInstanceState puts, or when it was launched with the "offline" extra.
        if ((savedInstanceState == null || !savedInstanceState.getBoolean("loaded", false)) && !getIntent().hasExtra("offline")) {
            // The sync callback runs after the sync finishes, whatever the success flag. It
            // refills the filter lists from the data just stored and refreshes the status
            // fragment. If "id0" is not attached or is another type, the cast or call throws and
            // the exception is only logged.
            Synchronizer sync = new Synchronizer(MainActivity.this, new Synchronizer.OnFinished() {
                @Override
                public void onFinished(boolean success) {
                    try {
                        setUpFilters2();
                        getSupportFragmentManager().executePendingTransactions();
                        ((StateResumeFragment) getSupportFragmentManager().findFragmentByTag("id0")).updateView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sync.execute();
        }
        // Location is checked on every onCreate, including recreations after rotation.
        checkLocation();
        // Reads the saved filter again after setUpFilters2 and the programmatic filter click,
        // which both call setters on the filter, so the field ends up referring to the bundle's
        // filter.
        if (savedInstanceState != null)
            if (savedInstanceState.getParcelable("filter") != null) {
                filter = savedInstanceState.getParcelable("filter");
            }
    }

    /**
     * First asks for the fine and coarse location permissions if fine location is not granted,
     * using request code 0. Independently of that answer, it shows a non-cancelable dialog when
     * system location is off. "Enable" opens the location settings screen, and "cancel" only
     * dismisses.
     */
    private void checkLocation() {
        /* Si el GPS ESTA DESACTIVADO EL SISTEMA MUESTA UN ALERT DIALOG
        * PIDIENDO AL CIENTE ACTIVAR EL GPS
        * */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        if (!isLocationEnabled(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setMessage(R.string.debe_habilitar_localizacion);
            alert.setPositiveButton(R.string.habilitar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
    }

    /**
     * Makes a TextView act as a date field. "--" marks an empty date. The filter button later
     * parses the text with Utils.sdf, and "--" fails to parse, so an empty field becomes a null
     * bound in the date range.
     */
    private void setDatePicker(final TextView tv) {
        tv.setText("--");
        tv.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date, not on the date already shown in the field.
                Calendar c = Calendar.getInstance();
                DatePickerDialog datePicker = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // DatePicker months are zero-based, like GregorianCalendar's. For
                            // example, 15 March arrives as monthOfYear 2 and builds that same date
                            // before Utils.sdf formats it.
                            Date d = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                            tv.setText(Utils.sdf.format(d));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                // The positive button is replaced so the date is read straight from the picker
                // widget and formatted the same way as in onDateSet.
                datePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatePicker dp = ((DatePickerDialog) dialog).getDatePicker();
                                try {
                                    Date d = new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth()).getTime();
                                    tv.setText(Utils.sdf.format(d));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The negative button is repurposed as "clear": it writes back the "--" marker, so
                // this bound becomes null when the filter is next applied.
                datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.limpiar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv.setText("--");
                            }
                        });
                // The neutral button only dismisses and leaves the current text unchanged.
                datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                datePicker.show();
            }
        });
    }

    /**
     * This persistable variant saves only the filter. It does not put the "loaded" flag that
     * onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelable("filter", filter);
    }

    /**
     * Saving "loaded" = true makes onCreate skip the Synchronizer when the activity is recreated
     * from this bundle, for example after a rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("filter", filter);
        outState.putBoolean("loaded", true);
    }

    /**
     * Hides every option list inside animator_child. Each spinner click calls this and then makes
     * only its own list visible, so a single list shows on the second animator page.
     */
    private void resetAnimatorChild() {
        FrameLayout flayout = (FrameLayout) findViewById(R.id.animator_child);
        for (int i = 0; i < flayout.getChildCount(); i++) {
            flayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one multi-choice row with a fixed pixel height and full width. The caller computes
     * the height once in setUpFilters2 and passes it in.
     */
    private CheckBox inflateMulti(int height) {
        CheckBox checkBoxMultiChoice = (CheckBox) getLayoutInflater().inflate(R.layout.filter_multi_choise_item, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.height = height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        checkBoxMultiChoice.setLayoutParams(layoutParams);
        return checkBoxMultiChoice;
    }

    /**
     * Same as inflateMulti but returns a RadioButton row for single-choice lists.
     */
    private RadioButton inflateSingle(int height) {
        RadioButton radioButtonSingle = (RadioButton) getLayoutInflater().inflate(R.layout.filter_single_choise_item, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.height = height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        radioButtonSingle.setLayoutParams(layoutParams);
        return radioButtonSingle;
    }

    /**
     * Rebuilds the whole filter form. All option lists are cleared and refilled from
     * MyApplication.db, and listeners are attached that write into `filter`. It runs from
     * onCreate, after reset, and after each sync, so every list must be emptied before it is
     * refilled.
     */
    private void setUpFilters2() {
        // Converts 46dp to pixels for the option rows. At a density of 2.0 this gives 92 px, and
        // the cast truncates any fraction.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46 * 1f, getResources().getDisplayMetrics());
        int[] ids = new int[]{
                R.id.textFechaPrevistaInicio,
                R.id.textFechaPrevistaFin,
                R.id.textFechaAltaInicio,
                R.id.textFechaAltaFin,
                R.id.spinnerTipoMantenimiento,
                R.id.spinnerActivo,
                R.id.spinnerAscDesc,
                R.id.spinnerCG,
                R.id.spinnerEstado,
                R.id.spinnerInstalacion,
                R.id.spinnerOrder,
                R.id.spinnerPeriodicidad,
                R.id.spinnerPrioridad
        };
        // Every label in the form starts at "--", the empty marker used by the date fields and the
        // single-choice lists.
        for (int id : ids) {
            TextView tv = (TextView) findViewById(id);
            tv.setText("--");
        }
        // Child 0 of this animator is the filter form and child 1 is the option-list page. Spinner
        // clicks move to child 1, and choosing a single-choice option moves back to child 0.
        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
        vf.setInAnimation(slide_in_left);
        vf.setOutAnimation(slide_out_right);
        TextView fechaInicioPrevista = (TextView) findViewById(R.id.textFechaPrevistaInicio);
        TextView fechaFinPrevista = (TextView) findViewById(R.id.textFechaPrevistaFin);
        TextView fechaInicioAlta = (TextView) findViewById(R.id.textFechaAltaInicio);
        TextView fechaFinAlta = (TextView) findViewById(R.id.textFechaAltaFin);
        // All four date fields get a picker. Only the two "prevista" fields are read for
        // PREVENTIVO, CONDUCTIVO and PREDICTIVO, and only the two "alta" fields for CORRECTIVO and
        // OTROS.
        setDatePicker(fechaFinPrevista);
        setDatePicker(fechaInicioPrevista);
        setDatePicker(fechaInicioAlta);
        setDatePicker(fechaFinAlta);
        // Each spinner-style TextView opens its own option list on the second animator page.
        // Multi-choice lists have no listener that returns to child 0, so the filter button does
        // that when child 1 is showing.
        findViewById(R.id.spinnerTipoMantenimiento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_tipo_mantenimiento).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });
        findViewById(R.id.spinnerActivo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_activos).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });
        findViewById(R.id.spinnerEstado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_estado).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });
        findViewById(R.id.spinnerPeriodicidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_periodicidad).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });

        findViewById(R.id.spinnerPrioridad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_prioridad).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });
        findViewById(R.id.spinnerOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_order).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });
        findViewById(R.id.spinnerAscDesc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_sentido).setVisibility(View.VISIBLE);
                vf.setDisplayedChild(1);
            }
        });
        // Everything below runs in one try block. An exception anywhere, such as a failing
        // database query, stops the rest of the setup, including the filter button listener, and
        // is only logged.
        LinearLayout layout = null;
        CheckBox cb = null;
        try {
            /** ACTIVOS INIT */
            layout = (LinearLayout) findViewById(R.id.anim_list_activos);
            layout.removeAllViews();
            // One checkbox per asset. Its tag holds the element id, which the listener unboxes
            // with an int cast, so the tag must be an Integer.
            for (final ElementoJSON elementoJSON : MyApplication.db.queryForAllActivos()) {
                cb = inflateMulti(height);
                cb.setText(elementoJSON.getNombre());
                cb.setTag(elementoJSON.getEleIdElemento());
                layout.addView(cb);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LinearLayout layout = (LinearLayout) findViewById(R.id.anim_list_activos);
                        // The listener rebuilds the id list from every checkbox instead of adding
                        // or removing the one that changed, so the list cannot hold duplicates and
                        // follows the display order.
                        filter.getActivosIds().clear();
                        String r = "";
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            CheckBox cbi = ((CheckBox) layout.getChildAt(i));
                            if (cbi.isChecked()) {
                                r += cbi.getText() + ", ";
                                filter.getActivosIds().add((int) layout.getChildAt(i).getTag());
                            }
                        }
                        // Drops the trailing ", " from the joined labels. "A, B, " becomes "A, B",
                        // and an empty selection shows "--".
                        r = r.length() > 0 ? r.substring(0, r.length() - 2) : "--";
                        ((TextView) findViewById(R.id.spinnerActivo)).setText(r);
                    }
                });
            }
            /** FIN ACTIVOS */
            /** SENTIDOASCENDIENTE INIT*/
            ArrayList<String> strings_ascdesc = new ArrayList<>();
            strings_ascdesc.add(getString(R.string.ascendente));
            strings_ascdesc.add(getString(R.string.descendiente));
            RadioButton rb = null;
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.anim_list_sentido);
            radioGroup.removeAllViews();
            // Two rows: index 0 sets ascending and index 1 descending. The listener also runs for
            // the button being unchecked, so it searches for the checked row instead of trusting
            // isChecked.
            for (String label : strings_ascdesc) {
                rb = inflateSingle(height);
                rb.setText(label);
                radioGroup.addView(rb);
                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                        TextView tv = (TextView) findViewById(R.id.spinnerAscDesc);
                        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.anim_list_sentido);
                        for (int i = 0; i < radioGroup.getChildCount(); i++) {
                            if (((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
                                tv.setText(((RadioButton) radioGroup.getChildAt(i)).getText());
                                switch (i) {
                                    case 0:
                                        filter.setASC(true);
                                        break;
                                    case 1:
                                        filter.setASC(false);
                                }
                                break;
                            }
                        }
                        vf.setDisplayedChild(0);
                    }
                });
            }
            /** FIN SENTIDO ASCENDIENTE*/
            /** PRIORIDAD INIT */
            radioGroup = (RadioGroup) findViewById(R.id.anim_list_prioridad);
            radioGroup.removeAllViews();
            ArrayList<String> prioridad = new ArrayList<>();
            prioridad.add("--");
            prioridad.addAll(Arrays.asList(getResources().getStringArray(R.array.PrioridadString)));
            RadioButton radioButton = null;
            for (String s : prioridad) {
                radioButton = inflateSingle(height);
                radioButton.setText(s);
                radioGroup.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                        RadioGroup rg = (RadioGroup) findViewById(R.id.anim_list_prioridad);
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            if (((RadioButton) rg.getChildAt(i)).isChecked()) {
                                ((TextView) findViewById(R.id.spinnerPrioridad)).setText(((RadioButton) rg.getChildAt(i)).getText());
                                filter.setPrioridad(i);
                                if (i == 0) {
                                    filter.setPrioridad(-1);
                                }
                                break;
                            }
                        }
                        vf.setDisplayedChild(0);
                    }
                });
            }
            /** FIN PRIORIDAD */
            ArrayList<String> estado = new ArrayList<>();
            estado.add("--");
            estado.add(getString(R.string.abierta));
            estado.add(getString(R.string.parcial));
            radioGroup = (RadioGroup) findViewById(R.id.anim_list_estado);
            radioGroup.removeAllViews();
            radioButton = null;
            for (String s : estado) {
                radioButton = inflateSingle(height);
                radioButton.setText(s);
                radioGroup.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                        RadioGroup rg = (RadioGroup) findViewById(R.id.anim_list_estado);
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            if (((RadioButton) rg.getChildAt(i)).isChecked()) {
                                TextView tv = (TextView) findViewById(R.id.spinnerEstado);
                                tv.setText(((RadioButton) rg.getChildAt(i)).getText());
                                switch (i) {
                                    case 0:
                                        filter.setEstado(-1);
                                        break;
                                    case 1:
                                        filter.setEstado(OrdenTrabajo.ESTADO_ABIERTA);
                                        break;
                                    case 2:
                                        filter.setEstado(OrdenTrabajo.ESTADO_PARCIAL);
                                        break;
                                }
                            }
                        }
                        vf.setDisplayedChild(0);
                    }
                });
            }
            // Periodicity list: "--" then one row per periodicity description, in query order.
            estado = new ArrayList<>();
            estado.add("--");
            for (PeriocidadJSON peridiocidad : MyApplication.db.queryForAllPeriodicidades()) {
                estado.add(peridiocidad.getPerDescripcion());
            }
            radioGroup = (RadioGroup) findViewById(R.id.anim_list_periodicidad);
            radioGroup.removeAllViews();
            for (String s : estado) {
                radioButton = inflateSingle(height);
                radioButton.setText(s);
                radioGroup.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                        RadioGroup rg = (RadioGroup) findViewById(R.id.anim_list_periodicidad);
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            if (((RadioButton) rg.getChildAt(i)).isChecked()) {
                                TextView tv = (TextView) findViewById(R.id.spinnerPeriodicidad);
                                tv.setText(((RadioButton) rg.getChildAt(i)).getText());
                                if (i > 0) {
                                    // Row i maps to element i - 1 of a fresh query. This relies on
                                    // queryForAllPeriodicidades returning the same order it had
                                    // when the rows were built. Row 0 clears the periodicity
                                    // filter with null.
                                    filter.setPeriodicidad(MyApplication.db.queryForAllPeriodicidades().get(i - 1).getPerAbreviatura());
                                } else {
                                    filter.setPeriodicidad(null);
                                }
                            }
                        }
                        vf.setDisplayedChild(0);
                    }
                });
            }
            // One radio per OTType, in values() order. The listener maps the checked row index
            // straight back through values(), so the list order and the enum order must stay the
            // same.
            ArrayList<String> mantenimiento = new ArrayList<>();
            for (OrdenTrabajo.OTType type : OrdenTrabajo.OTType.values()) {
                mantenimiento.add(type.name());
            }
            radioGroup = (RadioGroup) findViewById(R.id.anim_list_tipo_mantenimiento);
            radioGroup.removeAllViews();
            int indexChild = 0;
            radioButton = null;
            for (String s : mantenimiento) {
                radioButton = inflateSingle(height);
                radioButton.setText(s);
                radioGroup.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                        // Choosing a type returns the animator to the form before the dependent
                        // lists are rebuilt.
                        vf.setDisplayedChild(0);
                        RadioGroup rg = (RadioGroup) findViewById(R.id.anim_list_tipo_mantenimiento);
                        // Stays -1 when no row is checked, for example if the listener runs for an
                        // uncheck while nothing is checked yet. The method then returns without
                        // changing the type or the dependent lists.
                        int selected_child = -1;
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            if (((RadioButton) rg.getChildAt(i)).isChecked()) {
                                TextView tv = (TextView) findViewById(R.id.spinnerTipoMantenimiento);
                                tv.setText(((RadioButton) rg.getChildAt(i)).getText());
                                selected_child = i;
                                break;
                            }
                        }
                        ArrayList<String> filtros_por = new ArrayList();
                        if (selected_child == -1) {
                            return;
                        }
                        OrdenTrabajo.OTType type = OrdenTrabajo.OTType.values()[selected_child];
                        filter.setType(type);
                        // The order-by labels always start with nombre and instalacion. The
                        // branches below append the type-specific labels, and the order listener
                        // maps the row positions back to columns in the same sequence.
                        filtros_por.add(getString(R.string.nombre));
                        filtros_por.add(getString(R.string.instalacion));
                        switch (type) {
                            case PREVENTIVO:
                            case CONDUCTIVO:
                            case PREDICTIVO:
                                ((TextView) findViewById(R.id.spinnerOrder)).setText("--");
                                filter.setOrderBy(null);
                                // Preventive-style types show the filter_preventivo block and hide
                                // filter_correctivo. The geographic-code list is filled with
                                // numeric ids, which go into getCgIds, and installations come from
                                // queryForAllInstalaciones.
                                findViewById(R.id.filter_preventivo).setVisibility(View.VISIBLE);
                                findViewById(R.id.filter_correctivo).setVisibility(View.GONE);
                                filtros_por.add(getString(R.string.activo));
                                filtros_por.add(getString(R.string.orden_trabajo));
                                filtros_por.add(getString(R.string.fecha));
                                filtros_por.add(getString(R.string.periodicidad));
                                filtros_por.add(getString(R.string.estado));
                                findViewById(R.id.spinnerCG).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                                        resetAnimatorChild();
                                        findViewById(R.id.anim_list_codigos_geograficos).setVisibility(View.VISIBLE);
                                        vf.setDisplayedChild(1);
                                    }
                                });
                                LinearLayout cgs_layout = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                CheckBox checkBox = null;
                                cgs_layout.removeAllViews();
                                // Each checkbox's tag is the geographic code id, unboxed to int in
                                // the listener. The list is rebuilt from all checked boxes, as
                                // with the asset list.
                                for (CodigoGeograficoJSON codigoGeografico : MyApplication.db.queryForAllCG()) {
                                    checkBox = inflateMulti(height);
                                    checkBox.setText(codigoGeografico.getCodGeofraficoName());
                                    checkBox.setTag(codigoGeografico.getCodGerograficoId());
                                    cgs_layout.addView(checkBox);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            LinearLayout layout = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                            filter.getCgIds().clear();
                                            String r = "";
                                            for (int i = 0; i < layout.getChildCount(); i++) {
                                                CheckBox cbi = ((CheckBox) layout.getChildAt(i));
                                                if (cbi.isChecked()) {
                                                    r += cbi.getText() + ", ";
                                                    filter.getCgIds().add((int) layout.getChildAt(i).getTag());
                                                }
                                            }
                                            r = r.length() > 0 ? r.substring(0, r.length() - 2) : "--";
                                            ((TextView) findViewById(R.id.spinnerCG)).setText(r);
                                        }
                                    });
                                }
                                findViewById(R.id.spinnerInstalacion).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                                        resetAnimatorChild();
                                        findViewById(R.id.anim_list_instaleciones).setVisibility(View.VISIBLE);
                                        vf.setDisplayedChild(1);
                                    }
                                });
                                LinearLayout instalaciones_layout = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                instalaciones_layout.removeAllViews();

                                checkBox = null;
                                // Installation rows use the name as both label and tag. The
                                // listener collects the tags into getInstalaciones().
                                for (String instalacion : MyApplication.db.queryForAllInstalaciones()) {
                                    checkBox = inflateMulti(height);
                                    checkBox.setText(instalacion);
                                    checkBox.setTag(instalacion);
                                    instalaciones_layout.addView(checkBox);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            LinearLayout layout = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                            filter.getInstalaciones().clear();
                                            String r = "";
                                            for (int i = 0; i < layout.getChildCount(); i++) {
                                                CheckBox cbi = ((CheckBox) layout.getChildAt(i));
                                                if (cbi.isChecked()) {
                                                    r += cbi.getText() + ", ";
                                                    filter.getInstalaciones().add((String) layout.getChildAt(i).getTag());
                                                }
                                            }
                                            r = r.length() > 0 ? r.substring(0, r.length() - 2) : "--";
                                            ((TextView) findViewById(R.id.spinnerInstalacion)).setText(r);
                                        }
                                    });
                                }
                                break;
                            case CORRECTIVO:
                            case OTROS:
                                ((TextView) findViewById(R.id.spinnerOrder)).setText("--");
                                filter.setOrderBy(null);
                                // CORRECTIVO and OTROS show the filter_correctivo block. The
                                // geographic-code list holds strings, which go into getCgStrings
                                // instead of getCgIds, and installations come from the correctivo
                                // query.
                                findViewById(R.id.filter_preventivo).setVisibility(View.GONE);
                                findViewById(R.id.filter_correctivo).setVisibility(View.VISIBLE);
                                filtros_por.add(getString(R.string.fecha));
                                filtros_por.add(getString(R.string.prioridad));
                                LinearLayout cgs_layout_c = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                cgs_layout_c.removeAllViews();
                                // The same anim_list_codigos_geograficos layout is reused. It is
                                // emptied first, so only this type group's rows remain.
                                for (String cgs : MyApplication.db.queryForAllCGCorrectivo()) {
                                    checkBox = inflateMulti(height);
                                    checkBox.setText(cgs);
                                    cgs_layout_c.addView(checkBox);
                                    checkBox.setTag(cgs);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            LinearLayout layout = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                            filter.getCgStrings().clear();
                                            String r = "";
                                            for (int i = 0; i < layout.getChildCount(); i++) {
                                                CheckBox cbi = ((CheckBox) layout.getChildAt(i));
                                                if (cbi.isChecked()) {
                                                    r += cbi.getText() + ", ";
                                                    filter.getCgStrings().add((String) layout.getChildAt(i).getTag());
                                                }
                                            }
                                            r = r.length() > 0 ? r.substring(0, r.length() - 2) : "--";
                                            ((TextView) findViewById(R.id.spinnerCG)).setText(r);
                                        }
                                    });
                                }
                                LinearLayout instalaciones_layout_c = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                instalaciones_layout_c.removeAllViews();
                                for (String instalaciones : MyApplication.db.queryForAllInstalacionesCorrectivo()) {
                                    checkBox = inflateMulti(height);
                                    checkBox.setText(instalaciones);
                                    checkBox.setTag(instalaciones);
                                    instalaciones_layout_c.addView(checkBox);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            LinearLayout layout = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                            filter.getInstalaciones().clear();
                                            String r = "";
                                            for (int i = 0; i < layout.getChildCount(); i++) {
                                                CheckBox cbi = ((CheckBox) layout.getChildAt(i));
                                                if (cbi.isChecked()) {
                                                    r += cbi.getText() + ", ";
                                                    filter.getInstalaciones().add((String) layout.getChildAt(i).getTag());
                                                }
                                            }
                                            r = r.length() > 0 ? r.substring(0, r.length() - 2) : "--";
                                            ((TextView) findViewById(R.id.spinnerInstalacion)).setText(r);
                                        }
                                    });
                                }
                                break;
                        }
                        // The order-by list is rebuilt on every type change from filtros_por:
                        // seven labels for preventive-style types and four for CORRECTIVO and
                        // OTROS.
                        RadioGroup orderGroup = (RadioGroup) findViewById(R.id.anim_list_order);
                        orderGroup.removeAllViews();
                        RadioButton radioButton = null;
                        for (String s : filtros_por) {
                            radioButton = inflateSingle(height);
                            radioButton.setText(s);
                            orderGroup.addView(radioButton);
                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                                    RadioGroup rg = (RadioGroup) findViewById(R.id.anim_list_order);
                                    for (int j = 0; j < rg.getChildCount(); j++) {
                                        if (((RadioButton) rg.getChildAt(j)).isChecked()) {
                                            ((TextView) findViewById(R.id.spinnerOrder)).setText(((RadioButton) rg.getChildAt(j)).getText());
                                            String str = null;
                                            // The column is chosen from the current filter type,
                                            // which this type listener set before building the
                                            // rows.
                                            switch (filter.getType()) {
                                                case PREVENTIVO:
                                                case CONDUCTIVO:
                                                case PREDICTIVO:
                                                    // The position j here must match the order in which
                                                    // filtros_por was filled for these types:
                                                    // nombre, instalacion, activo, orden_trabajo, fecha,
                                                    // periodicidad, estado: row 0 maps to the geographic
                                                    // code name column and row 1 to the installation
                                                    // column. Any change to the label order must be
                                                    // mirrored here, or the list will sort by a column
                                                    // that does not match the label.
                                                    switch (j) {
                                                        case 0:
                                                            str = Database.T.CodigosGeograficos.codName.name();
                                                            break;
                                                        case 1:
                                                            str = Database.T.OrdenesTrabajo.otInstalacion.name();
                                                            break;
                                                        case 2:
                                                            str = Database.T.Elementos.eleNombre.name();
                                                            break;
                                                        case 3:
                                                            str = Database.T.OrdenesTrabajo.otNombre.name();
                                                            break;
                                                        case 4:
                                                            str = Database.T.DetalleOT.detFechaPrevista.name();
                                                            break;
                                                        case 5:
                                                            str = Database.T.Periodicidades.periodDias.name();
                                                            break;
                                                        case 6:
                                                            str = Database.T.OrdenesTrabajo.otEstado.name();
                                                            break;
                                                    }
                                                    filter.setOrderBy(str);
                                                    break;
                                                case CORRECTIVO:
                                                case OTROS:
                                                    // For CORRECTIVO and OTROS the list holds four
                                                    // labels: nombre, instalacion, fecha, prioridad. Row
                                                    // j maps to the column of the same position in this
                                                    // switch. A j outside 0..3 leaves str null, and
                                                    // setOrderBy(null) is then called.
                                                    switch (j) {
                                                        case 0:
                                                            str = Database.T.OrdenesTrabajoCorrectivo.otcNombreCG.name();
                                                            break;
                                                        case 1:
                                                            str = Database.T.OrdenesTrabajo.otInstalacion.name();
                                                            break;
                                                        case 2:
                                                            str = Database.T.OrdenesTrabajo.otFechaAlta.name();
                                                            break;
                                                        case 3:
                                                            str = Database.T.OrdenesTrabajoCorrectivo.otcPrioridad.name();
                                                            break;
                                                    }
                                                    filter.setOrderBy(str);
                                                    break;
                                            }
                                            break;
                                        }
                                    }
                                    vf.setDisplayedChild(0);
                                }
                            });
                        }
                        vf.setDisplayedChild(0);
                    }
                });
                // Each type row is tagged with the OTType at the same position. indexChild
                // advances in step with the loop over mantenimiento.
                radioButton.setTag(OrdenTrabajo.OTType.values()[indexChild++]);
            }
            // Third maintenance type is selected by default
            ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            // The filter button has two roles. While an option list is shown (child 1) it only
            // goes back to the form. Otherwise it reads the date range that fits the current type,
            // applies the filter to the "id1" list fragment, and closes and locks the drawer.
            Button buttonFilter = (Button) findViewById(R.id.filterButton);
            buttonFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ViewAnimator vf = (ViewAnimator) findViewById(R.id.animator);
                    if (vf.getDisplayedChild() == 1) {
                        vf.setDisplayedChild(0);
                    } else {
                        switch (filter.getType()) {
                            case PREVENTIVO:
                            case CONDUCTIVO:
                            case PREDICTIVO:
                                TextView inicio = (TextView) findViewById(R.id.textFechaPrevistaInicio);
                                TextView fin = (TextView) findViewById(R.id.textFechaPrevistaFin);
                                Date inicio_d = null;
                                Date fin_d = null;
                                try {
                                    // A failed parse, including the "--" marker, leaves the bound
                                    // null. For example, start "--" and end set gives the range
                                    // [null, end], and both "--" gives no range at all.
                                    inicio_d = Utils.sdf.parse(inicio.getText().toString());
                                } catch (Exception e) {
                                }
                                try {
                                    fin_d = Utils.sdf.parse(fin.getText().toString());
                                } catch (Exception e) {
                                }
                                Date[] range = new Date[]{inicio_d, fin_d};
                                if (inicio_d == null && fin_d == null) {
                                    filter.setFechaPrevista(null);
                                } else {
                                    filter.setFechaPrevista(range);
                                }
                                break;
                            // CORRECTIVO falls through to OTROS, so both read the "alta" date
                            // fields and set getFechaAlta instead of getFechaPrevista.
                            case CORRECTIVO:

                            case OTROS:
                                TextView inicio_a = (TextView) findViewById(R.id.textFechaAltaInicio);
                                TextView fin_a = (TextView) findViewById(R.id.textFechaAltaFin);
                                Date inicio_da = null;
                                Date fin_da = null;
                                try {
                                    inicio_da = Utils.sdf.parse(inicio_a.getText().toString());
                                } catch (ParseException e) {
                                }
                                try {
                                    fin_da = Utils.sdf.parse(fin_a.getText().toString());
                                } catch (ParseException e) {
                                }
                                Date[] rangea = new Date[]{inicio_da, fin_da};
                                if (inicio_da == null && fin_da == null) {
                                    filter.setFechaAlta(null);
                                } else {
                                    filter.setFechaAlta(rangea);
                                }

                                break;
                        }
                        // The filter reaches the list only if the "id1" fragment is present.
                        // Otherwise the computed ranges stay in `filter` and are applied on a
                        // later click.
                        Fragment ots = getSupportFragmentManager().findFragmentByTag("id1");
                        if (ots == null) {
                            Log.d(LOG_TAG, "fragment is null");
                        } else {
                            ((OTListFragment) ots).setItems(filter);
                        }
                        filterDrawerResult.closeDrawer();
                        filterDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows or hides every toolbar item. hideMenuItems receives the negation, so true hides the
     * items and false shows them.
     */
    private void updateMenuVisibility(boolean visible) {
        hideMenuItems(((Toolbar) findViewById(R.id.toolbar)).getMenu(), !visible);
    }

    /**
     * Applies its flag directly as the visibility of every item in the menu.
     */
    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Called when OTListFragment attaches. Clicking the filter button applies the current filter
     * to the new list, unless the option-list page is showing, in which case the click only
     * returns to the form.
     */
    @Override
    public void onFragmentAttached() {
        try {
            findViewById(R.id.filterButton).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives scan results. requestCode is not checked, and the destination comes from
     * MyApplication.getLectorOrigen(). On RESULT_OK the scanned text is passed as "SCAN_RESULT".
     * On any other result the fragment is still recreated, with an empty argument bundle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = null;
        int estado_actual = MyApplication.getLectorOrigen();
        Bundle bundle = new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            intent = data;
            String contents = intent.getStringExtra("SCAN_RESULT");

            estado_actual = MyApplication.getLectorOrigen();
            bundle.putString("SCAN_RESULT", contents);
        }
        ((FrameLayout) findViewById(R.id.container)).removeAllViewsInLayout();
        // Popping the back stack here may throw depending on lifecycle state. The exception is
        // ignored so the replacement below still runs.
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }catch(Exception e) {

        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        updateMenuVisibility(true);
        // Only QR and OBTENER_OT reopen a fragment. For any other origin the container stays empty
        // after the clear above. commitAllowingStateLoss lets the commit proceed even if the
        // activity's state has already been saved.
        switch (estado_actual) {
            case QR:
                QRFragment qrcl = new QRFragment();
                qrcl.setArguments(bundle);
                trans.replace(R.id.container, qrcl, "id2").commitAllowingStateLoss();
                break;
            case OBTENER_OT:
                OTObtenerFragment cl = new OTObtenerFragment();
                cl.setArguments(bundle);
                trans.replace(R.id.container, cl, "id4").commitAllowingStateLoss();

        }
    }

    /**
     * Lets the user choose which text names each work order in the list. The choice is stored in
     * the default SharedPreferences under "nombreListOT" as "nombre", "OtNombreCompleto" or
     * "referencia".
     */
    private void dialogSettingsNombreOT() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        String[] itxt = new String[3];
        itxt[0] = "Nombre Activo(s)";
        itxt[1] = "Nombre OT Completo";
        itxt[2] = "Número de Referencia";
        // Preselects row 0 unless the stored value matches one of the other two, ignoring case. A
        // missing preference reads as "" and so also preselects row 0.
        int checkeded = 0;
        final SharedPreferences preffs = PreferenceManager.getDefaultSharedPreferences(dialog.getContext());
        if (preffs.getString("nombreListOT", "").equalsIgnoreCase("OtNombreCompleto")) {
            checkeded = 1;
        } else if (preffs.getString("nombreListOT", "").equalsIgnoreCase("referencia")) {
            checkeded = 2;
        }
        dialog.setSingleChoiceItems(itxt, checkeded, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = preffs.edit();
                switch (i) {
                    case 0:
                        editor.putString("nombreListOT", "nombre");
                        break;
                    case 1:
                        editor.putString("nombreListOT", "OtNombreCompleto");
                        break;
                    case 2:
                        editor.putString("nombreListOT", "referencia");
                        break;
                }
                // Each tap saves at once with apply(). The list adapter is then notified so rows
                // redraw with the new name choice. This uses the static OTListFragment.mAdapter,
                // which must already be set when the dialog is used.
                editor.apply();
                OTListFragment.mAdapter.notifyDataSetChanged();
            }
        });
        // The positive button has no listener. It only dismisses, since the choice was already
        // saved on tap.
        dialog.setPositiveButton("Aceptar", null);
        View layout = View.inflate(getBaseContext(), R.layout.conexion_dialog_title, null);
        dialog.setCustomTitle(layout);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first pops the platform fragment manager's stack, then the support one. When both
        // are empty it opens the navigation drawer instead of leaving, so this method never
        // finishes the activity.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                drawerResult.openDrawer();
            }
        }
    }

}
