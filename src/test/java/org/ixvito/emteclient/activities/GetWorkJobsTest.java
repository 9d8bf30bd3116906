/*
 * Drives the self-assignment screen, the asset-history screen and the state table's drill-down
 * through Robolectric, against the in-process maintenance server from StandInTest, logged in
 * through MainJobsTest.loggedIn. Each test acts through views and dialogs and waits with await for
 * the background tasks to post back. It then checks the local database and, where assignment
 * happens, the server's JSON state read by serverOT. scan plays the external scanner app by
 * answering the started SCAN intent with a result.
 */
package org.ixvito.emteclient.activities;

import static org.ixvito.emteclient.activities.OTJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;

import com.google.gson.JsonObject;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.StandInTest;
import org.ixvito.emteclient.fragments.OTListFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Getting work from the server: self-assignment, asset history, and the device-state drill-down. */
public class GetWorkJobsTest extends StandInTest {

    /**
     * Returns the entry with that otId from the named array of the server state, such as listOT or
     * listOTCorrectivo, or null when no entry has it.
     */
    private JsonObject serverOT(String list, int id) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray(list))
            if (e.getAsJsonObject().get("otId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /**
     * Drawer item 4 opens the self-assignment screen. Both dates are filled with the range
     * 01/01/2025 to 31/12/2026 so that requests get past the date checks.
     */
    private static MainActivity obtainScreen() throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        MainJobsTest.drawer(main, 4);
        ((EditText) main.findViewById(R.id.editText4)).setText("01/01/2025");
        ((EditText) main.findViewById(R.id.editText3)).setText("31/12/2026");
        return main;
    }

    /** Plays the scanner app: it answers the scan request with that code. */
    private static void scan(Activity activity, String code) {
        // Takes the intent the screen started for a result and checks it is the SCAN action. It
        // then answers with RESULT_OK and a SCAN_RESULT extra, as the scanner app would, and runs
        // the looper so the result is handled.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    @Test
    public void obtainByGeographicCodeAndDates() throws Exception {
        MainActivity main = obtainScreen();
        ExpandableListView codes = main.findViewById(R.id.tab2);
        // The centre groups come from a HashMap, so their order is not fixed; the Alcalá group is
        // picked by name as index 0 or 1.
        int alcala = "Alcalá".equals(((org.ixvito.emteclient.beans.CentroJSON) codes.getExpandableListAdapter().getGroup(0)).getNombreCentro()) ? 0 : 1;
        codes.expandGroup(alcala);
        idle();
        android.view.View deposito = null;
        // Searches the visible child rows after expansion for the one showing ALC-DEPOSITO.
        for (int i = 0; i < codes.getChildCount(); i++)
            if ("ALC-DEPOSITO".equals(((android.widget.TextView) codes.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) deposito = codes.getChildAt(i);
        ((EditText) main.findViewById(R.id.editText4)).setText("");
        // With an empty start date, clicking the code must mark the start field with the date
        // error.
        deposito.findViewById(android.R.id.text1).performClick();
        assertEquals("Fecha no válida", ((EditText) main.findViewById(R.id.editText4)).getError().toString());
        // A date in another pattern is no date either.
        ((EditText) main.findViewById(R.id.editText4)).setText("01/01/2025");
        ((EditText) main.findViewById(R.id.editText3)).setText("2026-12-31");
        deposito.findViewById(android.R.id.text1).performClick();
        assertEquals("Fecha no válida", ((EditText) main.findViewById(R.id.editText3)).getError().toString());
        ((EditText) main.findViewById(R.id.editText3)).setText("31/12/2026");

        ((EditText) main.findViewById(R.id.editText4)).setText("01/01/2025");
        // With both dates valid the click opens a dialog; its item at index 1 is clicked before
        // confirming.
        deposito.findViewById(android.R.id.text1).performClick();
        AlertDialog types = dialog();
        shadowOf(types).clickOnItem(1);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until OT 1002 is stored locally, then checks that the server records 7 as its
        // asignadoA.
        await(() -> MyApplication.db.getOTbyId(1002) != null);
        assertEquals(7, serverOT("listOT", 1002).get("asignadoA").getAsInt());
    }

    @Test
    public void obtainByCentre() throws Exception {
        MainActivity main = obtainScreen();
        ListView centres = main.findViewById(R.id.tab1);
        // Clicks the centre at position 1 and confirms, which sends that centre's "C" code; OT
        // 1003 must then arrive locally and be assigned to 7 on the server.
        shadowOf(centres).performItemClick(1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> MyApplication.db.getOTbyId(1003) != null);
        assertEquals(7, serverOT("listOT", 1003).get("asignadoA").getAsInt());
    }

    @Test
    public void obtainByReferenceTypedOrScanned() throws Exception {
        MainActivity main = obtainScreen();
        // With an empty reference the button only marks the reference field.
        main.findViewById(R.id.button2).performClick();
        assertEquals(main.getString(R.string.debe_introducir_referencia), ((EditText) main.findViewById(R.id.editText2)).getError().toString());

        // The scan result reaches the fragment's onActivityResult, which selects tab 2 and fills
        // the field; the dates are set again before sending.
        main.findViewById(R.id.imageButton).performClick();
        scan(main, "REF-S01");
        // The scan comes back to the reference tab, filled in.
        assertEquals(2, ((TabHost) main.findViewById(R.id.tabHost)).getCurrentTab());
        ((EditText) main.findViewById(R.id.editText4)).setText("01/01/2025");
        ((EditText) main.findViewById(R.id.editText3)).setText("31/12/2026");
        assertEquals("REF-S01", ((EditText) main.findViewById(R.id.editText2)).getText().toString());
        // Sending REF-S01 with both dates and confirming brings OT 1003 into the local database.
        main.findViewById(R.id.button2).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> MyApplication.db.getOTbyId(1003) != null);

        // An unknown reference assigns nothing.
        ((EditText) main.findViewById(R.id.editText2)).setText("REF-X99");
        // The failure for a reference unknown to the server must show the error_al_asignar toast,
        // waited for as the latest toast.
        main.findViewById(R.id.button2).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.error_al_asignar), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assetHistoryScannedThenAssignAReadOnlyOT() throws Exception {
        // Drawer item 2 opens the asset-history screen, whose button80 with an empty reference
        // only marks editText22.
        MainActivity main = MainJobsTest.loggedIn();
        MainJobsTest.drawer(main, 2);
        main.findViewById(R.id.button80).performClick();
        assertEquals(main.getString(R.string.debe_introducir_referencia), ((EditText) main.findViewById(R.id.editText22)).getError().toString());

        main.findViewById(R.id.button22).performClick();
        scan(main, "REF-B01");
        // "Pendientes": the open OTs on that element, whoever has them.
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        // mAdapter is a static field of OTListFragment, so these counts read the list that was
        // built most recently.
        await(() -> OTListFragment.mAdapter.getCount() == 3);
        // Leaving the list and coming back keeps the tab that its orders belong to.
        android.support.v4.app.Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and attaching the fragment rebuilds its view in place, as leaving and
        // returning would, without touching the back stack.
        main.getSupportFragmentManager().beginTransaction().detach(history).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(history).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, ((TabHost) main.findViewById(R.id.tabHost)).getCurrentTab());
        await(() -> OTListFragment.mAdapter.getCount() == 3);
        // Back leads to the search form once; the scanned reference is not looked up again.
        main.onBackPressed();
        idle();
        // QRFragment removed the scan argument when it used it, so after Back the form stays shown
        // instead of opening the list again.
        assertTrue(main.findViewById(R.id.button22).isShown());
        // The scanned reference is still in the field, so pressing the button opens the list
        // again.
        main.findViewById(R.id.button80).performClick();
        idle();
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        await(() -> OTListFragment.mAdapter.getCount() == 3);
        // The position of OT 2002 in the list is not fixed, so the loop looks for it by id.
        int free = 0;
        while (OTListFragment.mAdapter.getItem(free).getOtId() != 2002) free++;
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(free);
        // Robolectric only records the started intent, so the test builds OTNavigationActivity
        // from it itself.
        OTNavigationActivity nav = Robolectric.buildActivity(OTNavigationActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        await(() -> OTJobsTest.page(nav) != null && OTJobsTest.page(nav).getView().findViewById(R.id.button3) != null);
        // For OT 2002 the page's button3 reads asignar; option 0 with confirmation then stores it
        // locally and the server records 7 in listOTCorrectivo.
        assertEquals(main.getString(R.string.asignar), ((android.widget.Button) OTJobsTest.page(nav).getView().findViewById(R.id.button3)).getText().toString());
        OTJobsTest.options(nav, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> MyApplication.db.getOTCorrectivoById(2002) != null);
        assertEquals(7, serverOT("listOTCorrectivo", 2002).get("asignadoA").getAsInt());
    }

    @Test
    public void unknownReferenceShowsNoHistory() throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        MainJobsTest.drawer(main, 2);
        ((EditText) main.findViewById(R.id.editText22)).setText("REF-X99");
        main.findViewById(R.id.button80).performClick();
        idle();
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        idle();
        // A reference unknown to the server ends with the empty view shown and no rows.
        await(() -> main.findViewById(R.id.empty).getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, OTListFragment.mAdapter.getCount());
    }

    @Test
    public void stateCellOpensItsOTsInAuxActivity() throws Exception {
        // The server state is changed before login, so the data loaded at login already has OT
        // 1002 assigned to 7.
        serverOT("listOT", 1002).addProperty("asignadoA", 7);
        MainActivity main = MainJobsTest.loggedIn();
        TableLayout table = main.findViewById(R.id.table);
        // Clicking a state cell in the table's second row starts AuxActivity and finishes
        // MainActivity; that cell's list is expected to hold 2 OTs.
        table.getChildAt(1).findViewById(R.id.textView3).performClick();
        Intent aux = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        AuxActivity screen = Robolectric.buildActivity(AuxActivity.class, aux).setup().get();
        await(() -> OTListFragment.mAdapter.getCount() == 2);

        // Its filter drawer narrows the list, also after the list is reopened from its drawer.
        java.lang.reflect.Field field = AuxActivity.class.getDeclaredField("drawer");
        // The drawer field is private, so it is read by reflection. Identifier 8 shows the
        // conductivo code list, proven by its expandable list, and identifier 1 returns to the OT
        // list with its filter fields.
        field.setAccessible(true);
        ((com.mikepenz.materialdrawer.Drawer.Result) field.get(screen)).setSelectionByIdentifier(8);
        idle();
        assertNotNull(screen.findViewById(R.id.lvExpCGConductivo));
        ((com.mikepenz.materialdrawer.Drawer.Result) field.get(screen)).setSelectionByIdentifier(1);
        idle();
        ((EditText) screen.findViewById(R.id.spinnerReferencia)).setText("REF-D");
        // Filtering by "REF-D" must leave only OT 1002.
        screen.findViewById(R.id.filterButton).performClick();
        await(() -> OTListFragment.mAdapter.getCount() == 1);
        assertEquals(1002, OTListFragment.mAdapter.getItem(0).getOtId());
        // A reference that no element has finds no OT.
        ((EditText) screen.findViewById(R.id.spinnerReferencia)).setText("REF-X");
        screen.findViewById(R.id.filterButton).performClick();
        await(() -> screen.findViewById(R.id.empty).getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, OTListFragment.mAdapter.getCount());

        // By inventory number; the OT opens on the same list, its filter passed through a Parcel.
        ((EditText) screen.findViewById(R.id.spinnerReferencia)).setText("");
        ((EditText) screen.findViewById(R.id.spinnerInventario)).setText("INV-502");
        screen.findViewById(R.id.filterButton).performClick();
        await(() -> OTListFragment.mAdapter.getCount() == 1);
        shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
        // Writing the started intent into a Parcel and reading it back checks that the filter
        // survives parcelling; the new activity's pager must hold only the 1 filtered OT.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(screen).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        OTNavigationActivity nav = Robolectric.buildActivity(OTNavigationActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().visible().get();
        await(() -> ((android.support.v4.view.ViewPager) nav.findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(1, ((android.support.v4.view.ViewPager) nav.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
