/*
 * Drives the login and main screens under Robolectric against the test server from StandInTest,
 * whose JSON state tests edit before logging in and read after acting. typeLogin and loggedIn are
 * the common entry: fill the form, click sign in, take the intent the login records, build
 * MainActivity from it, then wait for its first sync. Robolectric starts no activity by itself, so
 * every move to another screen takes the intent the shadow recorded. Several checks read static
 * state (OTListFragment.mAdapter, MyApplication.currentUser and db), so they hold only after the
 * screen that fills it has run.
 */
package org.ixvito.emteclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mikepenz.materialdrawer.Drawer;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.StandInTest;
import org.ixvito.emteclient.fragments.OTListFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the start: servers and login, the main screen, the OT list, sync, unassign, logout. */
public class MainJobsTest extends StandInTest {

    /**
     * Sets up a fresh LoginActivity, types both fields and clicks sign in, then returns at once.
     * The outcome shows later as a started activity, a field error or a dialog, so each caller
     * waits for the outcome it expects.
     */
    static LoginActivity typeLogin(String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** Logs in as ana through the login screen and opens the main screen it starts, after its first sync. */
    static MainActivity loggedIn() throws Exception {
        LoginActivity login = typeLogin("ana", "clave7");
        // Login answers asynchronously; peek leaves the intent in place so the next line can still
        // take it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // visible() attaches the window as a shown screen would be, and getNextStartedActivity
        // consumes the recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
        // The first sync is over when the state screen shows its orders.
        await(() -> ((TableLayout) main.findViewById(R.id.table)).getChildCount() > 0);
        return main;
    }

    /**
     * Selects a drawer entry through the private drawerResult field, read by reflection, then lets
     * queued work run. In these tests identifier 0 shows the state screen, 1 the OT list and 3
     * logs out. Renaming that field breaks every caller.
     */
    static void drawer(MainActivity main, int identifier) throws Exception {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("drawerResult");
        field.setAccessible(true);
        ((Drawer.Result) field.get(main)).setSelectionByIdentifier(identifier);
        idle();
    }

    /**
     * Returns the live element of the server's listOT whose otId matches, so a property added to
     * it changes what later syncs deliver; null when no order matches.
     */
    private JsonElement serverOT(int id) {
        for (JsonElement e : server.state().getAsJsonArray("listOT"))
            if (e.getAsJsonObject().get("otId").getAsInt() == id) return e;
        return null;
    }

    /**
     * Waits on the shared static list adapter for an exact count; if the count already matches, it
     * returns without waiting.
     */
    private static void awaitList(int size) throws Exception {
        await(() -> OTListFragment.mAdapter.getCount() == size);
    }

    @Test
    public void addServerAndLogIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The newServer button first shows a chooser, and item 0 leads to the form with name and
        // address fields.
        login.findViewById(R.id.newServer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.txtV_nombre_server)).setText("Local");
        // Only the name is filled, so this save is the one refused.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A server without an address is refused.
        assertEquals(login.getString(R.string.imposible_agregar), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.newServer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.txtV_nombre_server)).setText("Local");
        ((EditText) form.findViewById(R.id.txtV_ip_server)).setText("127.0.0.1:" + server.port());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Spinner servers = login.findViewById(R.id.spinner);
        // One entry besides the server just added.
        assertEquals(2, servers.getCount());
        assertTrue(((String) servers.getSelectedItem()).startsWith("Local"));

        ((EditText) login.findViewById(R.id.email)).setText("ana");
        ((EditText) login.findViewById(R.id.password)).setText("clave7");
        login.findViewById(R.id.email_sign_in_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ana Ruiz", MyApplication.currentUser.getNombreCompleto());
        // The added server is second in the stored list, and its id is what login stores under
        // lastserverid; -1 is only the default read when nothing was stored.
        assertEquals(MyApplication.db.queryForAllServidores().get(1).getSerId(), PreferenceManager.getDefaultSharedPreferences(login).getInt("lastserverid", -1));
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = typeLogin("ana", "");
        // Read without waiting: the empty password is flagged during the click itself.
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.password)).getError().toString());

        login = typeLogin("ana", "mala");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.usuario_incorrecto), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Clears the recorded dialog so the next await can't be met by the wrong-password dialog
        // still held.
        ShadowAlertDialog.reset();
        // With the server down, the login can't connect and shows a different title.
        server.stop();
        LoginActivity offline = typeLogin("ana", "clave7");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(offline.getString(R.string.imposible_conectar), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Without a stored profile there is nothing to work on offline.
        offline.findViewById(R.id.button).performClick();
        assertEquals(offline.getString(R.string.sin_datos_anteriores), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstSyncFillsTheStateAndTheList() throws Exception {
        MainActivity main = loggedIn();
        TableLayout table = main.findViewById(R.id.table);
        // A title row, then one row for each type that has orders: PREVENTIVO and CORRECTIVO.
        assertEquals(3, table.getChildCount());
        // Row 1 is the PREVENTIVO type with a count of 1, the single preventive order assigned
        // before any change.
        assertEquals("PREVENTIVO", ((TextView) table.getChildAt(1).findViewById(R.id.textView2)).getText().toString());
        assertEquals("1", ((TextView) table.getChildAt(1).findViewById(R.id.textView3)).getText().toString());
        assertEquals("Ana Ruiz", ((TextView) main.findViewById(R.id.textView28)).getText().toString());

        // Identifier 1 opens the OT list, which at first holds only 1001.
        drawer(main, 1);
        awaitList(1);
        assertEquals(1001, OTListFragment.mAdapter.getItem(0).getOtId());
    }

    @Test
    public void filterAndOrderTheList() throws Exception {
        // After this edit the list holds two orders instead of one; 1001 also gets an installation
        // to sort by.
        serverOT(1002).getAsJsonObject().addProperty("asignadoA", 7);
        serverOT(1001).getAsJsonObject().addProperty("otInstalacion", "Zona Este");
        MainActivity main = loggedIn();
        drawer(main, 1);
        awaitList(2);

        // Opening each spinner shows its radio group; option 3 of the order and option 1 of the
        // direction put 1002 first.
        main.findViewById(R.id.spinnerOrder).performClick();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.anim_list_order)).getChildAt(3)).setChecked(true);
        main.findViewById(R.id.spinnerAscDesc).performClick();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.anim_list_sentido)).getChildAt(1)).setChecked(true);
        main.findViewById(R.id.filterButton).performClick();
        awaitList(2);
        assertEquals(1002, OTListFragment.mAdapter.getItem(0).getOtId());

        // "Instalación", descending, sorts by installation, not by geographic code.
        RadioGroup order = main.findViewById(R.id.anim_list_order);
        // Picks the option by its shown label, not by index, so the check follows the displayed
        // text.
        for (int i = 0; i < order.getChildCount(); i++)
            if (main.getString(R.string.instalacion).equals(((RadioButton) order.getChildAt(i)).getText().toString())) ((RadioButton) order.getChildAt(i)).setChecked(true);
        main.findViewById(R.id.filterButton).performClick();
        awaitList(2);
        assertEquals(1001, OTListFragment.mAdapter.getItem(0).getOtId());

        // Type option 3 leaves only the corrective 2001.
        main.findViewById(R.id.spinnerTipoMantenimiento).performClick();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.anim_list_tipo_mantenimiento)).getChildAt(3)).setChecked(true);
        main.findViewById(R.id.filterButton).performClick();
        awaitList(1);
        assertEquals(2001, OTListFragment.mAdapter.getItem(0).getOtId());
    }

    @Test
    public void renameHowOTsAreListed() throws Exception {
        MainActivity main = loggedIn();
        drawer(main, 1);
        awaitList(1);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The OT settings action is shown only while the list is open.
        assertTrue(toolbar.getMenu().findItem(R.id.action_settings_OT).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings_OT, 0);
        // Item 2 of the naming chooser stores "referencia" under nombreListOT, and list rows then
        // show each order's reference.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("referencia", PreferenceManager.getDefaultSharedPreferences(main).getString("nombreListOT", ""));
        idle();
        // A row built with no recycled view shows the text the adapter uses now.
        View row = OTListFragment.mAdapter.getView(0, null, null);
        assertEquals("REF-B01", ((TextView) row.findViewById(R.id.textView9)).getText().toString());
    }

    @Test
    public void syncAgainThenUnassignAll() throws Exception {
        MainActivity main = loggedIn();
        // The change comes after the first sync, so only the sync started by button4 brings 1002;
        // the preventive count rising from 1 to 2 shows it finished.
        serverOT(1002).getAsJsonObject().addProperty("asignadoA", 7);
        main.findViewById(R.id.button4).performClick();
        TableLayout table = main.findViewById(R.id.table);
        await(() -> "2".equals(((TextView) table.getChildAt(1).findViewById(R.id.textView3)).getText().toString()));
        assertTrue(MyApplication.db.getOTbyId(1002) != null);

        // button5 asks for confirmation; accepting empties the local database and sets asignadoA
        // to 0 on the server.
        main.findViewById(R.id.button5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> MyApplication.db.getCountOTs() == 0);
        assertEquals(0, serverOT(1001).getAsJsonObject().get("asignadoA").getAsInt());
        // Nothing left to give back: the button hides.
        await(() -> main.findViewById(R.id.button5).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void logOutAndEnterOffline() throws Exception {
        MainActivity main = loggedIn();
        // Logging out starts the login screen and finishes the main one.
        drawer(main, 3);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The offline button starts the main screen with an "offline" extra.
        again.findViewById(R.id.button).performClick();
        Intent offline = shadowOf(again).getNextStartedActivity();
        assertTrue(offline.hasExtra("offline"));
        // With the server stopped, the rows shown must come from the database saved by the earlier
        // sync: a title row plus two type rows, as after the first sync.
        server.stop();
        // Offline, the main screen opens on the stored orders without syncing.
        MainActivity offlineMain = Robolectric.buildActivity(MainActivity.class, offline).setup().get();
        assertEquals(3, ((TableLayout) offlineMain.findViewById(R.id.table)).getChildCount());
        assertFalse(offlineMain.isFinishing());
    }
}
