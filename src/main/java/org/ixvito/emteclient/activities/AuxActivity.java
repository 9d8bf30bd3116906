/*
 * Hosts the work-order screens behind a start-side navigation drawer and an end-side filter drawer
 * that edits one shared OTFilter. onCreate needs a "bundleKey" bundle extra whose "filter" parcel
 * seeds that filter; it then builds both drawers, fills the filter panel through setUpFilters2 and
 * shows OTListFragment with the filter as an argument. Inside the panel a ViewAnimator shows the
 * form as child 0 and a single selection list as child 1, and each list's listeners write their
 * choice straight into the filter field and update the matching label. Picking a maintenance type
 * rebuilds the geographic-code, installation and sort lists for that type. The filter button
 * copies the date and text fields into the filter and passes it to the list fragment tagged "id".
 */
package org.ixvito.emteclient.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.beans.CodigoGeograficoJSON;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.OTFilter;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.PeriocidadJSON;
import org.ixvito.emteclient.fragments.OTCorrectivoDirectoFragment;
import org.ixvito.emteclient.fragments.OTListFragment;
import org.ixvito.emteclient.fragments.OTObtenerFragment;
import org.ixvito.emteclient.fragments.ObtenerCentrosList;
import org.ixvito.emteclient.fragments.QRFragment;
import org.ixvito.emteclient.fragments.SelectGCconductivo;
import org.ixvito.emteclient.fragments.StateResumeFragment;
import org.ixvito.emteclient.model.Database;

/**
 * Implements OTListFragment's interaction callback only through onFragmentAttached, whose body is
 * empty; the behaviour lives in the drawer navigation and the filter panel wiring.
 */
public class AuxActivity extends AppCompatActivity implements OTListFragment.OnFragmentInteractionListener {
    private final static String LOG_TAG = "AuxActivity";
    /**
     * Identifiers given to the navigation drawer items and matched in its click listener. They
     * only need to be distinct, because each drawer click is routed by comparing the item
     * identifier with them.
     */
    private static final int ESTADO_INICIAL =0;
    private static final int ORDENES_TRABAJO =1;
    public static final int QR = 2;
    public static final int OBTENER_OT = 4;
    private static final int CREAR_CORRECTIVO = 5;
    public static final int OBTENER_CHECK_LIST = 6;
    private static final int CREAR_CONDUCTIVO =8;
    private static final int CERRAR_SESION =3;
    /**
     * drawer is the navigation drawer at the start edge. filterDrawer is the end-side panel
     * holding the filter form, and its lock mode keeps it from being swiped open while it is
     * closed.
     */
    private Drawer.Result drawer;
    private Drawer.Result filterDrawer;
    private Animation slide_in_left = null;
    private Animation slide_out_right = null;
    /**
     * Every panel listener reads the filter through this field at the moment it runs. After
     * onCreate replaces it with the parcel, or the reset button assigns a fresh OTFilter, later
     * selections therefore write into the new object. The filter button also hands this object to
     * the list fragment.
     */
    private OTFilter filter = new OTFilter();
    /**
     * Order matters here. The toolbar menu and action bar are set up first, and the activity quits
     * before building anything when the launch intent lacks the bundle. Then the main drawer is
     * built and the filter is read. The filter drawer must exist before setUpFilters2 and the
     * reset-button lookup can find their views, and the list fragment is added last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.main);

        // Every toolbar menu item starts visible; updateMenuVisibility later hides or shows them
        // all together as the drawer switches screens.
        for (int i=0;i<toolbar.getMenu().size();i++){
            toolbar.getMenu().getItem(i).setVisible(true);
        }

        setSupportActionBar(toolbar);




        // Without the "bundleKey" extra there is no filter to read further down, so the activity
        // finishes and returns before any drawer or fragment is created.
        if (!getIntent().hasExtra("bundleKey")) {
            finish();
            return;
        }


        // The account header only supplies the drawer's background image; it is passed to the
        // navigation drawer below.
        AccountHeader.Result headerResult = new AccountHeader()
                .withActivity(this)
                .withHeaderBackground(R.drawable.background_comsa_drawer)
                .build();

        // Each icon is tinted with the same tint_image color using SRC_IN, which keeps the icon's
        // shape and replaces its colors. The null checks only skip the tint for a drawable that
        // came back null.
        Resources res = getResources();
        Drawable icStateRes = res.getDrawable(R.drawable.ic_action_state);
        Drawable icOTRes = res.getDrawable(R.drawable.ic_action_job);
        Drawable icQRRes = res.getDrawable(R.drawable.ic_action_history);
        Drawable icExitRes = res.getDrawable(R.drawable.ic_action_account);
        Drawable getOTRes = res.getDrawable(R.drawable.ic_action_job);
        Drawable addCorrectivoRes = res.getDrawable(R.drawable.ic_tab_nuevo_correctivo);
        Drawable checkListRes = res.getDrawable(R.drawable.ic_solicitud);
        Drawable addConductivoRes = res.getDrawable(R.drawable.ic_action_event);
        int colorFilter = res.getColor(R.color.tint_image);
        if (icStateRes != null)
            icStateRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (icOTRes != null)
            icOTRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (icQRRes != null)
            icQRRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (icExitRes != null)
            icExitRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (getOTRes != null)
            getOTRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (addCorrectivoRes != null)
            addCorrectivoRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (checkListRes != null)
            checkListRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        if (addConductivoRes != null)
            addConductivoRes.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);

        // Items appear in the order listed, with logout placed after a divider as a secondary
        // item. The identifiers given through withIdentifier are the values the click listener
        // switches on.
        PrimaryDrawerItem menuItem = new PrimaryDrawerItem().withName(R.string.estado_del_dispositivo).withIcon(icStateRes).withIdentifier(ESTADO_INICIAL);
        drawer = new Drawer()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .withTranslucentStatusBar(false)
                .withStickyFooter(getLayoutInflater().inflate(R.layout.drawer_footer, null))
                .addDrawerItems(
                        menuItem,
                        new PrimaryDrawerItem().withName(R.string.ordenes_de_trabajo).withIcon(icOTRes).withIdentifier(ORDENES_TRABAJO),
                        new PrimaryDrawerItem().withName(R.string.obtener_ordenes_trabajo).withIcon(getOTRes).withIdentifier(OBTENER_OT),
                        new PrimaryDrawerItem().withName(R.string.crear_correctivo).withIcon(addCorrectivoRes).withIdentifier(CREAR_CORRECTIVO),
                        new PrimaryDrawerItem().withName(R.string.checkList).withIcon(checkListRes).withIdentifier(OBTENER_CHECK_LIST),
                        new PrimaryDrawerItem().withName(R.string.crear_conductivo).withIcon(addConductivoRes).withIdentifier(CREAR_CONDUCTIVO),
                        new PrimaryDrawerItem().withName(R.string.historial_activo).withIcon(icQRRes).withIdentifier(QR),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withName(R.string.cerrar_sesion).withIcon(icExitRes).withIdentifier(CERRAR_SESION)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // Every click, logout included, first empties the container view and pops
                        // one entry from the support back stack before a new transaction is begun.
                        FrameLayout container = (FrameLayout) findViewById(R.id.container);
                        container.removeAllViewsInLayout();

                        // This form of popBackStack is asynchronous and removes only the top
                        // entry. onCreate uses the inclusive form with a null name to clear the
                        // whole stack.
                        getSupportFragmentManager().popBackStack();
                        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // Each screen gets its own fragment tag. Only the work-order list uses
                        // "id", the tag the filter button looks up, so if the filter button is
                        // pressed while another screen is showing, it finds no list and only logs.
                        switch (drawerItem.getIdentifier()) {
                            case CREAR_CORRECTIVO:
                                // updateMenuVisibility inverts its argument, so passing true here
                                // hides every toolbar item. This happens on every screen except
                                // the work-order list.
                                updateMenuVisibility(true);

                                ft.replace(R.id.container, new OTCorrectivoDirectoFragment(),"id5").commit();
                                break;
                            case OBTENER_OT:
                                updateMenuVisibility(true);

                                ft.replace(R.id.container, new OTObtenerFragment(),"id4").commit();
                                break;
                            case OBTENER_CHECK_LIST:
                                updateMenuVisibility(true);

                                ft.replace(R.id.container, new ObtenerCentrosList(),"id6").commit();
                                break;
                            case ESTADO_INICIAL:
                                updateMenuVisibility(true);

                                ft.replace(R.id.container, new StateResumeFragment(),"id0").commit();
                                break;
                            // Logout starts LoginActivity and finishes this activity; the
                            // transaction begun above is never committed on this path.
                            case CERRAR_SESION:
                                startActivity(new Intent(AuxActivity.this,LoginActivity.class));
                                finish();
                                break;
                            case ORDENES_TRABAJO:
                                // The list is the only screen that passes false, which makes every
                                // toolbar item visible again.
                                updateMenuVisibility(false);

                                // Unlike the list added at the end of onCreate, this one is
                                // created without arguments, so it carries no "filter" parcel.
                                ft.replace(R.id.container, new OTListFragment(),"id").commit();
                                break;
                            case QR:
                                updateMenuVisibility(true);

                                ft.replace(R.id.container, new QRFragment(),"id2").commit();
                                break;
                            case CREAR_CONDUCTIVO:
                                updateMenuVisibility(true);
                                ft.replace(R.id.container, new SelectGCconductivo(),"id8").commit();
                                break;
                        }
                    }
                })
                .withDisplayBelowToolbar(true)
                .withDrawerGravity(Gravity.START)
                .build();

        Intent intent = getIntent();
        // Matches the list fragment added at the end of onCreate.
        drawer.setSelectionByIdentifier(ORDENES_TRABAJO);
        // The parcel under "filter" replaces the default OTFilter created at field initialisation.
        // setUpFilters2 then reads its state and type to preselect the panel, so the parcel has to
        // hold a filter whose type is set.
        Bundle bundle = intent.getBundleExtra("bundleKey");
        filter = bundle.getParcelable("filter");

        //set filters
        filterDrawer =  new Drawer()
                .withDisplayBelowToolbar(true)
                .withActivity(AuxActivity.this)
                .withTranslucentStatusBar(false)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Locking open and then unlocking leaves the drawer unlocked while it is
                        // shown, so the user can swipe it shut; onDrawerClosed locks it closed
                        // again.
                        filterDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        filterDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Once locked closed, the panel cannot be dragged in from the edge and
                        // only the toolbar action brings it back.
                        filterDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    }
                })
                .withHeader(getLayoutInflater().inflate(R.layout.filters2,null))
                .withDrawerGravity(Gravity.END)
                .withStickyFooter(getLayoutInflater().inflate(R.layout.filter_footer,null))
                .build();
        // The same closed lock is applied once right after building, because the listener above
        // only runs after the drawer has been opened and closed at least once.
        filterDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The filter form and its footer buttons are the views handed to the filter drawer, so
        // setUpFilters2 and the reset-button lookup come after build, when findViewById can reach
        // them.
        setUpFilters2();
        findViewById(R.id.buttonReset).setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Reset swaps in a new default OTFilter and rebuilds every list and label from it.
                // The list on screen keeps its old results until the filter button is pressed
                // again.
                AuxActivity.this.filter = new OTFilter();
                AuxActivity.this.setUpFilters2();
            }
        });

        // Clearing the container and popping the whole support back stack inclusively leaves no
        // earlier fragment to return to. The list added here is then the only content, and back
        // opens the drawer instead of popping.
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.removeAllViewsInLayout();

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This list receives the parceled filter under "filter" and the tag "id", which the filter
        // button later uses to find it.
        Fragment fragment = new OTListFragment();
        Bundle args = new Bundle();
        args.putParcelable("filter",filter);
        fragment.setArguments(args);
        ft.replace(R.id.container, fragment,"id").commit();

    }

    /**
     * Returning true makes the framework display this menu. The actions from it are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);


        return true;
    }

    @Override
    public void onBackPressed() {
        // Back pops the framework fragment back stack first, then the support one. With both empty
        // it opens the navigation drawer. super is never called, so the back key never closes this
        // activity.
        if (getFragmentManager().getBackStackEntryCount()!=0){
            getFragmentManager().popBackStack();
        }
        else{
            if (getSupportFragmentManager().getBackStackEntryCount()!=0){
                getSupportFragmentManager().popBackStack();

            }else {
                drawer.openDrawer();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_TAG,"onOptionsItemSelected:"+item.getItemId());
        // The filter action toggles the end drawer. The closed lock only blocks edge swipes, so
        // opening it from code still works.
        if (item.getItemId() == R.id.action_order_by ){
            if (filterDrawer.isDrawerOpen())
                filterDrawer.closeDrawer();
            else
                filterDrawer.openDrawer();
        }

        // The settings action opens the dialog that chooses how list rows are named. Both checks
        // run for every item, and every item still goes on to super.
        if (item.getItemId() == R.id.action_settings_OT) {
            dialogSettingsNombreOT();


        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole filter panel from the current filter and the database. Labels reset to
     * "--", date pickers and list openers are wired, and each selection list is refilled. The
     * state and type choices are preselected from the filter, and the filter button is bound. It
     * runs from onCreate and again after reset, so each list removes its old children before
     * refilling.
     */
    private void setUpFilters2() {


        // Row height for every generated check box and radio button: 46 dp converted to pixels for
        // this screen, for example 92 px at a density of 2.0 and 138 px at 3.0.
        final int sheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
        // All date labels and list openers start as "--". Every list uses this text for no
        // selection, and the date fields use it for no date.
        int[] txtToNull = {R.id.textFechaPrevistaInicio,R.id.textFechaPrevistaFin,R.id.textFechaAltaInicio,R.id.textFechaAltaFin,R.id.spinnerTipoMantenimiento,R.id.spinnerActivo,R.id.spinnerAscDesc,R.id.spinnerCG,R.id.spinnerEstado,R.id.spinnerInstalacion,R.id.spinnerOrder,R.id.spinnerPeriodicidad,R.id.spinnerPrioridad};
        for (int itemId:txtToNull){
            ((TextView)findViewById(itemId)).setText("--");
        }
        // The animator swaps between the form (child 0) and the list area (child 1). The listeners
        // below look it up again by id rather than capturing this local.
        final ViewAnimator animator = ((ViewAnimator)findViewById(R.id.animator));
        animator.setInAnimation(slide_in_left);
        animator.setOutAnimation(slide_out_right);
        final TextView dateFechaPrevistaInicio = ((TextView)findViewById(R.id.textFechaPrevistaInicio));
        final TextView dateFechaPrevistaFin = ((TextView)findViewById(R.id.textFechaPrevistaFin));
        final TextView dateFechaCorrectivoInicio = ((TextView)findViewById(R.id.textFechaAltaInicio));
        final TextView dateFechaCorrectivoFin = ((TextView)findViewById(R.id.textFechaAltaFin));
        // Each date label becomes a picker opener. The two fechaPrevista labels feed the
        // preventive branch of the filter button, and the fechaAlta ones feed the corrective
        // branch.
        setDatePicker(dateFechaPrevistaFin);
        setDatePicker(dateFechaPrevistaInicio);
        setDatePicker(dateFechaCorrectivoInicio);
        setDatePicker(dateFechaCorrectivoFin);

        // Every list opener follows one pattern: hide all lists in animator_child, make only its
        // own list visible, then show child 1. The selection listeners switch back to child 0.
        View spinner = findViewById(R.id.spinnerTipoMantenimiento);
        spinner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //select  otType
                ViewAnimator animator = ((ViewAnimator)findViewById(R.id.animator));
                resetAnimatorChild();
                findViewById(R.id.anim_list_tipo_mantenimiento).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);


            }
        });

        View spinnerActivo = findViewById(R.id.spinnerActivo);
        spinnerActivo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ViewAnimator animator = ((ViewAnimator)findViewById(R.id.animator));
                resetAnimatorChild();
                findViewById(R.id.anim_list_activos).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);

            }
        });

        View spinnerEstado = findViewById(R.id.spinnerEstado);
        spinnerEstado.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_estado).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);

            }
        });

        View spinnerPeriocidad = findViewById(R.id.spinnerPeriodicidad);
        spinnerPeriocidad.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_periodicidad).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);

            }
        });

        View spinnerPeridiocidad = findViewById(R.id.spinnerPrioridad);
        spinnerPeridiocidad.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_prioridad).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);

            }
        });

        View spinnerOrderBy = findViewById(R.id.spinnerOrder);
        spinnerOrderBy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_order).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);

            }
        });

        View spinnerSentido = findViewById(R.id.spinnerAscDesc);
        spinnerSentido.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                resetAnimatorChild();
                findViewById(R.id.anim_list_sentido).setVisibility(View.VISIBLE);
                animator.setDisplayedChild(1);

            }
        });

        // All list building and the filter button binding share this one try. An exception from
        // any step, such as a database query or a cast, prints its stack trace and skips every
        // later step of the setup.
        try {
            LinearLayout list_activosLayout = (LinearLayout) findViewById(R.id.anim_list_activos);
            list_activosLayout.removeAllViews();
            // One check box per asset from the local database, tagged with its element id. The tag
            // must be an Integer because the listener casts it.
            for (ElementoJSON element : MyApplication.db.queryForAllActivos()) {
                final CheckBox checkBox = inflateMulti(sheight);
                checkBox.setText(element.getNombre());
                checkBox.setTag(element.getEleIdElemento());
                list_activosLayout.addView(checkBox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                        LinearLayout list_activosLayout = (LinearLayout) findViewById(R.id.anim_list_activos);
                        // On every check or uncheck the whole id list is cleared and rebuilt from
                        // all boxes in view order, so it never keeps duplicates or ids of boxes
                        // that are no longer checked.
                        filter.getActivosIds().clear();

                        String activos = "";
                        for (int i = 0; i < list_activosLayout.getChildCount(); ++i) {
                            if (((CheckBox) list_activosLayout.getChildAt(i)).isChecked()) {
                                activos = activos + ((CheckBox) list_activosLayout.getChildAt(i)).getText() + ", ";
                                filter.getActivosIds().add(Integer.valueOf((Integer) list_activosLayout.getChildAt(i).getTag()));
                            }
                        }
                        // Each name was followed by ", ", so the last two characters are trimmed.
                        // Checking "A" and "B" builds "A, B, " and shows "A, B"; with none checked
                        // the label goes back to "--".
                        if (activos.length() > 0) {
                            activos = activos.substring(0, activos.length() - 2);
                        } else
                            activos = "--";
                        TextView spinnerActivo = (TextView) findViewById(R.id.spinnerActivo);
                        spinnerActivo.setText(activos);
                    }
                });
            }

            // Sort direction offers two fixed entries, ascending at index 0 and descending at
            // index 1. The listener maps that index to setASC.
            ArrayList<String> sentidosString = new ArrayList<>();
            sentidosString.add(getString(R.string.ascendente));
            sentidosString.add(getString(R.string.descendiente));
            RadioGroup radioGroupSentido = (RadioGroup) findViewById(R.id.anim_list_sentido);
            radioGroupSentido.removeAllViews();
            for (String sentido:sentidosString){
                final RadioButton radioButton = inflateSingle(sheight);
                radioButton.setText(sentido);
                radioGroupSentido.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                        TextView spinnerSentido = (TextView) findViewById(R.id.spinnerAscDesc);
                        RadioGroup radioGroupSentido1 = (RadioGroup) findViewById(R.id.anim_list_sentido);
                        for (int i=0;i<radioGroupSentido1.getChildCount();i++){
                            if (((RadioButton) radioGroupSentido1.getChildAt(i)).isChecked()) {

                                spinnerSentido.setText(((RadioButton)radioGroupSentido1.getChildAt(i)).getText());

                                // The listener fires for a button being unchecked as well as for
                                // one being checked. It therefore scans the group for the checked
                                // button rather than trusting its own arguments, and stops at the
                                // first one found.
                                switch (i){
                                    case 0:
                                        filter.setASC(true);
                                        break;
                                    case 1:
                                        filter.setASC(false);
                                        break;
                                }
                                break;
                            }
                        }
                        // Whatever was picked, the form is shown again, so one tap both selects
                        // and closes the list.
                        animator.setDisplayedChild(0);
                    }
                });
            }

            // The priority list is "--" followed by the PrioridadString array, so a radio index
            // equals the array position plus one and index 0 means no priority filter.
            RadioGroup radioGroupPrioridad = (RadioGroup) findViewById(R.id.anim_list_prioridad);
            radioGroupPrioridad.removeAllViews();
            ArrayList<String> prioridadesString = new ArrayList<String>();
            prioridadesString.add("--");
            prioridadesString.addAll(Arrays.asList(getResources().getStringArray(R.array.PrioridadString)));
            for (String prioridadString: prioridadesString){
                RadioButton radioButton = inflateSingle(sheight);
                radioButton.setText(prioridadString);
                radioGroupPrioridad.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                        RadioGroup radioGroupPrioridad = (RadioGroup) findViewById(R.id.anim_list_prioridad);
                        for (int i=0;i<radioGroupPrioridad.getChildCount();i++){
                            if (((RadioButton) radioGroupPrioridad.getChildAt(i)).isChecked()) {

                                ((TextView)findViewById(R.id.spinnerPrioridad)).setText(((RadioButton)radioGroupPrioridad.getChildAt(i)).getText());
                                // Example: the third entry of PrioridadString is radio index 3 and
                                // stores priority 3.
                                filter.setPrioridad(i);
                                // the first entry ("--") means no priority filter
                                if (i==0)
                                    filter.setPrioridad(-1);
                                break;
                            }
                        }
                        animator.setDisplayedChild(0);
                    }
                });
            }

            // Index 0 "--" maps to -1, index 1 to ESTADO_ABIERTA and index 2 to ESTADO_PARCIAL, so
            // the order of these three adds must match the switch below.
            ArrayList<String> estadosString = new ArrayList<String>();
            estadosString.add("--");
            estadosString.add(getString(R.string.abierta));
            estadosString.add(getString(R.string.parcial));
            RadioGroup radioGroupEstado = (RadioGroup) findViewById(R.id.anim_list_estado);
            radioGroupEstado.removeAllViews();
            for (String estadoString: estadosString){
                RadioButton radioButton = inflateSingle(sheight);
                radioButton.setText(estadoString);
                radioGroupEstado.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                        RadioGroup radioGroupEstado = (RadioGroup) findViewById(R.id.anim_list_estado);
                        for (int i=0;i<radioGroupEstado.getChildCount();i++){
                            if (((RadioButton) radioGroupEstado.getChildAt(i)).isChecked()) {

                                ((TextView)findViewById(R.id.spinnerEstado)).setText(((RadioButton)radioGroupEstado.getChildAt(i)).getText());
                                switch (i){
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
                        animator.setDisplayedChild(0);
                    }
                });
            }
            // Preselects the state from the filter. Checking a button runs the listener above,
            // which also sets the label. A state other than -1, abierta or parcial leaves nothing
            // checked and the label at "--".
            RadioGroup radioGroupEstado1 = (RadioGroup) findViewById(R.id.anim_list_estado);
            switch (filter.getEstado()){
                case -1:
                    ((RadioButton)radioGroupEstado1.getChildAt(0)).setChecked(true);
                    break;
                case OrdenTrabajo.ESTADO_ABIERTA:
                    ((RadioButton)radioGroupEstado1.getChildAt(1)).setChecked(true);
                    break;
                case OrdenTrabajo.ESTADO_PARCIAL:
                    ((RadioButton)radioGroupEstado1.getChildAt(2)).setChecked(true);
                    break;
                default:
                    break;
            }

            // Periodicity labels are "--" plus each description from the database, in query order.
            ArrayList<String> periodsString = new ArrayList<String>();
            periodsString.add("--");
            for (PeriocidadJSON per:MyApplication.db.queryForAllPeriodicidades())
                   periodsString.add(per.getPerDescripcion());
            RadioGroup radioGroupPeriodicidad = (RadioGroup) findViewById(R.id.anim_list_periodicidad);
            radioGroupPeriodicidad.removeAllViews();

            for (String s:periodsString){
                RadioButton radioButton = inflateSingle(sheight);
                radioButton.setText(s);
                radioGroupPeriodicidad.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                        RadioGroup radioGroupPeriocidad = (RadioGroup) findViewById(R.id.anim_list_periodicidad);
                        for (int i=0;i<radioGroupPeriocidad.getChildCount();i++){
                            if (((RadioButton) radioGroupPeriocidad.getChildAt(i)).isChecked()) {
                                ((TextView)findViewById(R.id.spinnerPeriodicidad)).setText(((RadioButton)radioGroupPeriocidad.getChildAt(i)).getText());
                                // Radio index i maps to entry i-1 of a fresh query. For example,
                                // index 2 gives the abbreviation of the second periodicity. This
                                // relies on the query returning the same order as when the labels
                                // were built. Index 0 stores null, which clears the periodicity
                                // filter.
                                if (i>0)
                                    filter.setPeriodicidad(MyApplication.db.queryForAllPeriodicidades().get(i-1).getPerAbreviatura());
                                else
                                    filter.setPeriodicidad(null);
                            }
                        }
                        animator.setDisplayedChild(0);
                    }
                });
            }

            // One radio per OTType value, labelled with the enum name in declaration order. Radio
            // index and ordinal therefore coincide, and values()[index] recovers the type.
            ArrayList<String>tipoOTs = new ArrayList<>();


            for (OrdenTrabajo.OTType otType:OrdenTrabajo.OTType.values()){
                tipoOTs.add(otType.name());
            }
            RadioGroup radioGroupTypesOT = (RadioGroup) findViewById(R.id.anim_list_tipo_mantenimiento);
            radioGroupTypesOT.removeAllViews();
           // ordinal advances once per radio and is used only for the tag set after each listener;
           // the listener itself relies on the radio's index.
           int ordinal=0;
            for (String tipoOT:tipoOTs){
                RadioButton radioButton = inflateSingle(sheight);
                radioButton.setText(tipoOT);
                radioGroupTypesOT.addView(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                        // The form is shown again first, so even the early return below leaves the
                        // panel on the form.
                        animator.setDisplayedChild(0);
                        RadioGroup radioGroupTypesOT = (RadioGroup) findViewById(R.id.anim_list_tipo_mantenimiento);
                        int opcion = -1;
                        for (int i=0;i<radioGroupTypesOT.getChildCount();i++){
                            if (((RadioButton) radioGroupTypesOT.getChildAt(i)).isChecked()) {
                                ((TextView)findViewById(R.id.spinnerTipoMantenimiento)).setText(((RadioButton)radioGroupTypesOT.getChildAt(i)).getText());
                                opcion = i;
                                break;
                            }
                        }
                        ArrayList<String>ordenesString = new ArrayList<String>();

                        // opcion stays -1 when no button in the group is checked; then the filter
                        // is left unchanged and no list is rebuilt.
                        if (opcion ==-1)
                            return;

                        OrdenTrabajo.OTType type = OrdenTrabajo.OTType.values()[opcion];


                        // The stored type decides which branch the sort listener and the filter
                        // button take later.
                        filter.setType(type);
                        ordenesString.add(getString(R.string.nombre));
                        ordenesString.add(getString(R.string.instalacion));

                        // Both branches first reset the sort label and clear orderBy. The sort
                        // options differ per type, so an index chosen under one type would map to
                        // a different column under another.
                        switch (type){
                            case PREVENTIVO:
                            case PREDICTIVO:
                            case CONDUCTIVO:
                                ((TextView)findViewById(R.id.spinnerOrder)).setText("--");
                                filter.setOrderBy(null);
                                // Preventive, predictive and conductive types show
                                // filter_preventivo and hide filter_correctivo. Their sort list
                                // has seven entries at indices 0 to 6: nombre, instalacion,
                                // activo, orden_trabajo, fecha, periodicidad and estado.
                                findViewById(R.id.filter_preventivo).setVisibility(View.VISIBLE);
                                findViewById(R.id.filter_correctivo).setVisibility(View.GONE);
                                ordenesString.add(getString(R.string.activo));
                                ordenesString.add(getString(R.string.orden_trabajo));
                                ordenesString.add(getString(R.string.fecha));
                                ordenesString.add(getString(R.string.periodicidad));
                                ordenesString.add(getString(R.string.estado));

                                // The geographic-code opener is bound here, inside the type
                                // listener, on this branch.
                                View spinnerCG = findViewById(R.id.spinnerCG);
                                spinnerCG.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                                        resetAnimatorChild();
                                        findViewById(R.id.anim_list_codigos_geograficos).setVisibility(View.VISIBLE);
                                        animator.setDisplayedChild(1);

                                    }
                                });

                                LinearLayout list_cgLayout = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                list_cgLayout.removeAllViews();
                                // Geographic codes for these types are tagged with Integer ids.
                                // Their listener rebuilds getCgIds from every checked box in the
                                // same way the asset list does.
                                List<CodigoGeograficoJSON> codigoGeograficoJSONS = MyApplication.db.queryForAllCG();
                                for (CodigoGeograficoJSON element : codigoGeograficoJSONS) {
                                    final CheckBox checkBox = inflateMulti(sheight);
                                    checkBox.setText(element.getCodGeofraficoName());
                                    checkBox.setTag(element.getCodGerograficoId());
                                    list_cgLayout.addView(checkBox);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                                            LinearLayout list_activosLayout = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                            filter.getCgIds().clear();
                                            String activos = "";
                                            for (int i = 0; i < list_activosLayout.getChildCount(); ++i) {
                                                if (((CheckBox) list_activosLayout.getChildAt(i)).isChecked()) {
                                                    activos = activos + ((CheckBox) list_activosLayout.getChildAt(i)).getText() + ", ";
                                                    filter.getCgIds().add(Integer.valueOf((Integer) list_activosLayout.getChildAt(i).getTag()));
                                                }
                                            }
                                            if (activos.length() > 0) {
                                                activos = activos.substring(0, activos.length() - 2);
                                            } else
                                                activos = "--";
                                            TextView spinnerActivo = (TextView) findViewById(R.id.spinnerCG);
                                            spinnerActivo.setText(activos);
                                        }
                                    });
                                }

                                View spinnerInstalacion = findViewById(R.id.spinnerInstalacion);
                                spinnerInstalacion.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                                        resetAnimatorChild();
                                        findViewById(R.id.anim_list_instaleciones).setVisibility(View.VISIBLE);
                                        animator.setDisplayedChild(1);

                                    }
                                });

                                LinearLayout list_iinstalacionesLayout = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                list_iinstalacionesLayout.removeAllViews();
                                // Installations are plain strings used both as the text and as the
                                // tag, so the filter stores the same names that are shown.
                                ArrayList<String> instalacionesJSONS = MyApplication.db.queryForAllInstalaciones();
                                for (String element : instalacionesJSONS) {
                                    final CheckBox checkBox = inflateMulti(sheight);
                                    checkBox.setText(element);
                                    checkBox.setTag(element);
                                    list_iinstalacionesLayout.addView(checkBox);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                                            LinearLayout list_activosLayout = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                            // Cleared before the scan, so after each change the
                                            // list holds exactly the checked installations in view
                                            // order.
                                            filter.getInstalaciones().clear();
                                            String aux = "";
                                            for (int i = 0; i < list_activosLayout.getChildCount(); ++i) {
                                                if (((CheckBox) list_activosLayout.getChildAt(i)).isChecked()) {
                                                    aux = aux + ((CheckBox) list_activosLayout.getChildAt(i)).getText() + ", ";
                                                    filter.getInstalaciones().add((String) list_activosLayout.getChildAt(i).getTag());
                                                }
                                            }
                                            if (aux.length() > 0) {
                                                aux = aux.substring(0, aux.length() - 2);
                                            } else
                                                aux = "--";
                                            TextView spinnerActivo = (TextView) findViewById(R.id.spinnerInstalacion);
                                            spinnerActivo.setText(aux);
                                        }
                                    });
                                }
                                break;
                            // Corrective and other types swap the visible section and keep only
                            // four sort entries: nombre, instalacion, fecha and prioridad at
                            // indices 0 to 3. They refill the same two layouts from the corrective
                            // queries.
                            case OTROS:
                            case CORRECTIVO:
                                ((TextView)findViewById(R.id.spinnerOrder)).setText("--");
                                filter.setOrderBy(null);
                                findViewById(R.id.filter_preventivo).setVisibility(View.GONE);
                                findViewById(R.id.filter_correctivo).setVisibility(View.VISIBLE);
                                ordenesString.add(getString(R.string.fecha));
                                ordenesString.add(getString(R.string.prioridad));
                                LinearLayout list_cgLayout1 = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                list_cgLayout1.removeAllViews();
                                // Here codes are strings rather than ids and go into getCgStrings;
                                // getCgIds is not touched on this path.
                                List<String> codigoGeograficoJSONS1 = MyApplication.db.queryForAllCGCorrectivo();
                                for (String element : codigoGeograficoJSONS1) {
                                    final CheckBox checkBox = inflateMulti(sheight);
                                    checkBox.setText(element);
                                    list_cgLayout1.addView(checkBox);
                                    checkBox.setTag(element);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                                            LinearLayout list_activosLayout = (LinearLayout) findViewById(R.id.anim_list_codigos_geograficos);
                                            filter.getCgStrings().clear();
                                            String aux = "";
                                            for (int i = 0; i < list_activosLayout.getChildCount(); ++i) {
                                                if (((CheckBox) list_activosLayout.getChildAt(i)).isChecked()) {
                                                    aux = aux + ((CheckBox) list_activosLayout.getChildAt(i)).getText() + ", ";
                                                    filter.getCgStrings().add((String) list_activosLayout.getChildAt(i).getTag());
                                                }
                                            }
                                            if (aux.length() > 0) {
                                                aux = aux.substring(0, aux.length() - 2);
                                            } else
                                                aux = "--";
                                            TextView spinnerActivo = (TextView) findViewById(R.id.spinnerCG);
                                            spinnerActivo.setText(aux);
                                        }
                                    });
                                }

                                LinearLayout list_iinstalacionesLayout1 = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                list_iinstalacionesLayout1.removeAllViews();
                                // Installations for these types come from their own query but fill
                                // the same getInstalaciones list as the preventive branch.
                                List<String> instalacionesJSONS1 = MyApplication.db.queryForAllInstalacionesCorrectivo();
                                for (String element : instalacionesJSONS1) {
                                    final CheckBox checkBox = inflateMulti(sheight);
                                    checkBox.setText(element);
                                    checkBox.setTag(element);
                                    list_iinstalacionesLayout1.addView(checkBox);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                                            LinearLayout list_activosLayout = (LinearLayout) findViewById(R.id.anim_list_instaleciones);
                                            filter.getInstalaciones().clear();
                                            String aux = "";
                                            for (int i = 0; i < list_activosLayout.getChildCount(); ++i) {
                                                if (((CheckBox) list_activosLayout.getChildAt(i)).isChecked()) {
                                                    aux = aux + ((CheckBox) list_activosLayout.getChildAt(i)).getText() + ", ";
                                                    filter.getInstalaciones().add((String) list_activosLayout.getChildAt(i).getTag());
                                                }
                                            }
                                            if (aux.length() > 0) {
                                                aux = aux.substring(0, aux.length() - 2);
                                            } else
                                                aux = "--";
                                            TextView spinnerActivo = (TextView) findViewById(R.id.spinnerInstalacion);
                                            spinnerActivo.setText(aux);
                                        }
                                    });
                                }
                                break;

                        }

                        // The sort list is rebuilt from ordenesString for the new type. Its
                        // listener maps the checked index to a column name according to the
                        // filter's type at the moment of the tap.
                        RadioGroup radioGroupOrdenes = (RadioGroup) findViewById(R.id.anim_list_order);
                        radioGroupOrdenes.removeAllViews();
                        for (String ordenString: ordenesString){
                            RadioButton radioButton = inflateSingle(sheight);
                            radioButton.setText(ordenString);
                            radioGroupOrdenes.addView(radioButton);

                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    ViewAnimator animator = (ViewAnimator) findViewById(R.id.animator);
                                    RadioGroup radioGroupOrden = (RadioGroup) findViewById(R.id.anim_list_order);
                                    for (int i=0;i<radioGroupOrden.getChildCount();i++){
                                        if (((RadioButton) radioGroupOrden.getChildAt(i)).isChecked()) {

                                            ((TextView)findViewById(R.id.spinnerOrder)).setText(((RadioButton)radioGroupOrden.getChildAt(i)).getText());

                                            String order = null;
                                            switch (AuxActivity.this.filter.getType()){
                                                case PREVENTIVO:
                                                case PREDICTIVO:
                                                case CONDUCTIVO:
                                                    // Preventive indices follow the labels added above:
                                                    // 0 geographic code name, 1 installation, 2 asset
                                                    // name, 3 work-order name, 4 planned date, 5 period
                                                    // in days and 6 state. For example, picking fecha
                                                    // (index 4) sets orderBy to the detFechaPrevista
                                                    // column name.
                                                    switch (i){
                                                        case 0:
                                                            order = Database.T.CodigosGeograficos.codName.name();
                                                            break;
                                                        case 1:
                                                            order = Database.T.OrdenesTrabajo.otInstalacion.name();
                                                            break;
                                                        case 2:
                                                            order = Database.T.Elementos.eleNombre.name();
                                                            break;
                                                        case 3:
                                                            order = Database.T.OrdenesTrabajo.otNombre.name();
                                                            break;
                                                        case 4:
                                                            order = Database.T.DetalleOT.detFechaPrevista.name();
                                                            break;
                                                        case 5:
                                                            order = Database.T.Periodicidades.periodDias.name();
                                                            break;
                                                        case 6:
                                                            order = Database.T.OrdenesTrabajo.otEstado.name();
                                                            break;
                                                    }
                                                    filter.setOrderBy(order);

                                                    break;
                                                case OTROS:
                                                case CORRECTIVO:

                                                    // Corrective indices: 0 geographic code name, 1
                                                    // installation, 2 creation date and 3 priority. For
                                                    // example, index 3 orders by the otcPrioridad column
                                                    // name.
                                                    switch (i){
                                                        case 0:
                                                            order = Database.T.OrdenesTrabajoCorrectivo.otcNombreCG.name();
                                                            break;
                                                        case 1:
                                                            order = Database.T.OrdenesTrabajo.otInstalacion.name();
                                                            break;
                                                        case 2:
                                                            order = Database.T.OrdenesTrabajo.otFechaAlta.name();
                                                            break;
                                                        case 3:
                                                            order = Database.T.OrdenesTrabajoCorrectivo.otcPrioridad.name();
                                                            break;
                                                    }
                                                    filter.setOrderBy(order);
                                                    break;
                                            }

                                            break;
                                        }
                                    }
                                    animator.setDisplayedChild(0);
                                }
                            });
                        }
                        animator.setDisplayedChild(0);
                    }
                });
                // Tags each radio with its enum value; values()[ordinal++] advances in step with
                // the loop over tipoOTs.
                radioButton.setTag(OrdenTrabajo.OTType.values()[ordinal++]);
            }

           //check actual ordertype
            for (int i=0;i<OrdenTrabajo.OTType.values().length;i++){
                // Checking the radio that matches the filter's type fires its listener, and that
                // is what first builds the sort list, the geographic codes and the installations.
                // filter.getType() must be non-null; otherwise the exception ends the setup here,
                // before the filter button is bound.
                if (filter.getType().ordinal() == OrdenTrabajo.OTType.values()[i].ordinal()){
                    ((RadioButton)radioGroupTypesOT.getChildAt(i)).setChecked(true);
                    break;
                }
            }

            // Applies the form. The text fields and dates are copied into the filter only here,
            // while list selections were already stored as they were made.
            Button mButton = (Button) findViewById(R.id.filterButton);
            mButton.setOnClickListener(new Button.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // while a selection list is shown, the button only goes back to the filter form
                    ViewAnimator animator = ((ViewAnimator)findViewById(R.id.animator));
                    if (animator.getDisplayedChild() == 1) {
                        animator.setDisplayedChild(0);
                        return;
                    }
                    // Only the date range for the current type's family is read; the other
                    // family's dates stay as they were in the filter.
                    switch (AuxActivity.this.filter.getType()){
                        case PREVENTIVO:
                        case PREDICTIVO:
                        case CONDUCTIVO:

                            TextView fi = (TextView)findViewById(R.id.textFechaPrevistaInicio);

                            TextView ff = (TextView)findViewById(R.id.textFechaPrevistaFin);
                            EditText mInventario = (EditText)findViewById(R.id.spinnerInventario);
                            EditText mReferencia = (EditText)findViewById(R.id.spinnerReferencia);

                            // Inventory and reference are written even when empty, as empty
                            // strings.
                            if (mInventario.getText()!=null)
                                filter.setInventario(mInventario.getText().toString());
                            if (mReferencia.getText()!=null)
                                filter.setReferencia(mReferencia.getText().toString());

                            Date fini = null,ffin=null;

                            // A label still showing "--" cannot be parsed, so that end of the
                            // range stays null; any exception here is swallowed.
                            try{
                                fini = Utils.sdf.parse(fi.getText().toString());}
                            catch (Exception e){}
                            try {
                                ffin = Utils.sdf.parse(ff.getText().toString());
                            }
                            catch (Exception  e){}
                            Date[] dates = new Date[]{fini,ffin};
                            // With no date at either end the range is cleared. With one end set,
                            // the array keeps a null at the other end, so only an end date gives
                            // {null, end}.
                            if(fini==null && ffin==null)
                                filter.setFechaPrevista(null);
                            else
                                filter.setFechaPrevista(dates);
                            break;
                        case OTROS:
                        case CORRECTIVO:
                            fi = (TextView)findViewById(R.id.textFechaAltaInicio);
                            ff = (TextView)findViewById(R.id.textFechaAltaFin);

                            fini = null;
                            // This branch catches only ParseException, unlike the preventive
                            // branch, which catches any Exception.
                            try{
                                fini = Utils.sdf.parse(fi.getText().toString());}
                            catch (ParseException e){}
                            ffin = null;
                            try {
                                ffin = Utils.sdf.parse(ff.getText().toString());
                            }
                            catch (ParseException  e){}
                            dates = new Date[]{fini,ffin};
                            if(fini==null && ffin==null)
                                filter.setFechaAlta(null);
                            else
                                filter.setFechaAlta(dates);
                            break;
                    }

                    // "id" is the tag given to the list fragment in onCreate and when the drawer
                    // opens it again.
                    OTListFragment fragment= (OTListFragment) getSupportFragmentManager().findFragmentByTag("id");
                    // setItems receives the same filter object that the panel listeners keep
                    // editing.
                    if (fragment!=null)
                        fragment.setItems(AuxActivity.this.filter);
                    else
                        Log.d(LOG_TAG,"fragment is null");
                    // After applying, the panel is closed and locked closed at once, the same lock
                    // the onDrawerClosed listener sets.
                    filterDrawer.closeDrawer();
                    filterDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inflated without a parent, so explicit parameters give each check box full width and the
     * sheight height.
     */
    private CheckBox inflateMulti(int sheight) {
        CheckBox toRet = (CheckBox) getLayoutInflater().inflate(R.layout.filter_multi_choise_item,null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,sheight);
        layoutParams.height = sheight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toRet.setLayoutParams(layoutParams);

        return toRet;
    }

    /**
     * Radio counterpart of inflateMulti, with the same full-width, sheight-tall parameters.
     */
    private RadioButton inflateSingle(int sheight) {
        RadioButton toRet = (RadioButton) getLayoutInflater().inflate(R.layout.filter_single_choise_item,null);
        ViewGroup.LayoutParams layoutParamsRadio = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,sheight);
        layoutParamsRadio.height = sheight;
        layoutParamsRadio.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toRet.setLayoutParams(layoutParamsRadio);
        return toRet;
    }
    /**
     * Hides every child of animator_child, so the list an opener makes visible next is the only
     * one shown in child 1.
     */
    private void resetAnimatorChild() {
        FrameLayout f = (FrameLayout) findViewById(R.id.animator_child);
        for (int i=0;i<f.getChildCount();i++)
            f.getChildAt(i).setVisibility(View.GONE);
    }

    /**
     * Resets the label to "--" and makes it open a date dialog. The chosen date is kept only as
     * the label's text in Utils.sdf format, which the filter button parses back.
     */
    private void setDatePicker(final TextView dateButton){
        dateButton.setText("--");
        dateButton.setOnClickListener(new TextView.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();

                // The dialog opens on today's date each time, not on the date already shown in the
                // label.
                DatePickerDialog dialog = new DatePickerDialog(AuxActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int day) {
                                Date date = null;
                                try {
                                    // DatePicker months are zero-based, as are
                                    // GregorianCalendar's, so year, month and day pass through
                                    // unchanged.
                                    date = new GregorianCalendar(year, month, day).getTime();
                                    dateButton.setText(Utils.sdf.format(date));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        , c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                // Setting the positive button replaces the dialog's own confirm handling. This
                // listener therefore reads the picker directly and formats its date the same way
                // onDateSet does.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.ok), new DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker view = ((DatePickerDialog) dialog)
                                .getDatePicker();
                        Date date = null;
                        try {
                            date = new GregorianCalendar(view.getYear(), view.getMonth(), view.getDayOfMonth()).getTime();
                            dateButton.setText(Utils.sdf.format(date));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Clear writes "--" back, which the filter button fails to parse and treats as no
                // date.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.limpiar), new DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int which) {

                        dateButton.setText("--");

                    }
                });
                // Cancel has an empty listener, so the dialog just closes and the label keeps its
                // value.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.cancelar), new DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });

    }


    /**
     * Required by OTListFragment.OnFragmentInteractionListener; nothing happens here.
     */
    @Override
    public void onFragmentAttached() {
    }

    /**
     * The argument means hide: true hides every item of the toolbar menu and false shows them all.
     */
    private void updateMenuVisibility(boolean visibility) {
        Toolbar tb = (Toolbar)findViewById(R.id.toolbar);
        Menu menu = tb.getMenu();
        hideMenuItems(menu, !visibility);
    }

    /**
     * Sets each item of the menu to the given visibility, with no exceptions for single items.
     */
    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }
    /**
     * Lets the user pick how work orders are named in the list, and stores the choice under the
     * "nombreListOT" preference.
     */
    private void dialogSettingsNombreOT(){
        AlertDialog.Builder alert = new AlertDialog.Builder(AuxActivity.this);
        final String items[] = {"Nombre Activo(s)","Nombre OT Completo","Número de Referencia"};
        int posicion=0;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(alert.getContext());
        // The stored value maps back to the checked item, ignoring case: "OtNombreCompleto" gives
        // 1 and "referencia" gives 2. "nombre", a missing key or any other value falls to 0.
        if (prefs.getString("nombreListOT","").equalsIgnoreCase("OtNombreCompleto")) {
            posicion = 1;
        } else if (prefs.getString("nombreListOT","").equalsIgnoreCase("referencia")){
            posicion = 2;
        }
        // A tap saves at once, without waiting for Aceptar: 0 writes "nombre", 1 writes
        // "OtNombreCompleto" and 2 writes "referencia".
        alert.setSingleChoiceItems(items, posicion,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                switch (which){
                    case 0:
                        editor.putString("nombreListOT","nombre");
                        break;
                    case 1:
                        editor.putString("nombreListOT","OtNombreCompleto");
                        break;
                    case 2:
                        editor.putString("nombreListOT","referencia");
                        break;
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the adapter refresh right after already sees the new value. The
                // refresh goes through the static OTListFragment.mAdapter, which must already be
                // set.
                editor.apply();
                OTListFragment.mAdapter.notifyDataSetChanged();
            }
        });
        // Aceptar has no listener and only closes the dialog, since the choice is saved on each
        // tap.
        alert.setPositiveButton("Aceptar",null);
        // The dialog title is a custom layout inflated with the base context and no parent.
        View title = View.inflate(getBaseContext(),R.layout.conexion_dialog_title,null);

        alert.setCustomTitle(title);
        alert.show();

    }

}
