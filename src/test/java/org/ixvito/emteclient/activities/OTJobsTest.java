/*
 * Exercises work on one order (OT): each test logs in through MainJobsTest, opens the list, taps a
 * row and builds OTNavigationActivity from the recorded intent, then plays dialogs and pickers by
 * hand. The page fragment is read through a private field, and tab switches the inner ViewPager of
 * that page. Results are checked both in MyApplication.db for local saves and in the server's JSON
 * after a sync or upload. The static main field keeps the main screen of the last openOT so later
 * steps can sync from it, and native graphics let the photo test decode the real size of a written
 * JPEG.
 */
package org.ixvito.emteclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.gson.JsonObject;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.StandInTest;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.fragments.OTListFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Work on an OT: the pager, its tabs and actions, from the OT list of a logged-in user. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OTJobsTest extends StandInTest {

    /** Logs in, opens the OT list with the given type filter index, and opens the row at position. */
    static MainActivity main;

    /**
     * Opens the row at position of the unfiltered list.
     */
    static OTNavigationActivity openOT(int position) throws Exception {
        return openOT(position, false);
    }

    /**
     * Always logs in anew and overwrites the shared main, so each call starts from the server's
     * current state. With correctivo it chooses type option 3, then waits for a row that can be
     * opened and clicks it. It waits until the page has inflated its tab host, because the page
     * appears only after setup returns.
     */
    static OTNavigationActivity openOT(int position, boolean correctivo) throws Exception {
        main = MainJobsTest.loggedIn();
        MainJobsTest.drawer(main, 1);
        if (correctivo) {
            ((android.widget.RadioButton) ((android.widget.RadioGroup) main.findViewById(R.id.anim_list_tipo_mantenimiento)).getChildAt(3)).setChecked(true);
            main.findViewById(R.id.filterButton).performClick();
            // Waits on the first row's class, not just the count, because the unfiltered list
            // already has rows before the filter applies.
            await(() -> OTListFragment.mAdapter.getCount() > 0 && OTListFragment.mAdapter.getItem(0) instanceof org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON);
        }
        await(() -> OTListFragment.mAdapter.getCount() > position);
        ListView list = main.findViewById(android.R.id.list);
        // The click goes through the list's listener, which starts the pager; taking the intent
        // consumes it.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        OTNavigationActivity nav = Robolectric.buildActivity(OTNavigationActivity.class, intent).setup().visible().get();
        await(() -> page(nav) != null && page(nav).getView() != null && page(nav).getView().findViewById(R.id.materialTabHost) != null);
        return nav;
    }

    /**
     * Reads the private currentFragment anew on each call, since the close test shows it is
     * replaced when an order changes state, so a kept reference may be stale.
     */
    static Fragment page(OTNavigationActivity nav) throws Exception {
        java.lang.reflect.Field field = OTNavigationActivity.class.getDeclaredField("currentFragment");
        field.setAccessible(true);
        return (Fragment) field.get(nav);
    }

    /**
     * Jumps without animation and returns the page root. For a preventive order the tests use 0
     * activities, 1 hours, 2 comments, 3 materials, 4 corrective request and 5 photos; for a
     * corrective one, 0 hours, 1 comments, 2 materials.
     */
    static View tab(OTNavigationActivity nav, int index) throws Exception {
        ((ViewPager) page(nav).getView().findViewById(R.id.pager)).setCurrentItem(index, false);
        idle();
        return page(nav).getView();
    }

    /** The shown dialog that holds the view with that id (progress dialogs of tasks may be newer). */
    @SuppressWarnings("unchecked")
    static <T extends android.app.Dialog> T dialogWith(int id) {
        // Runs queued work first so dialogs opened by a click are shown, then scans newest first
        // to return the latest dialog holding that id, or null.
        idle();
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(id) != null) return (T) shown.get(i);
        return null;
    }

    /** Types in the materials search at once, before the list that the dialog asked for arrives. */
    static void typeBeforeTheList(String text) {
        // Runs no queued work, so the text lands while the list request is still pending; it is
        // set in every shown dialog with a search field.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.searchEditText) != null)
                ((EditText) shown.findViewById(R.id.searchEditText)).setText(text);
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Plays the time picker: the user picks hours:minutes and presses done. */
    static void pickTime(android.support.v4.app.FragmentActivity nav, int hours, int minutes) throws Exception {
        // Finds the picker by the tag the page shows it with and calls its private mCallback as
        // the done button would. Example: 1 and 30 is saved as 5400 seconds, 1×3600 + 30×60.
        RadialTimePickerDialog picker = (RadialTimePickerDialog) nav.getSupportFragmentManager().findFragmentByTag("OTPageFragment_Hora");
        java.lang.reflect.Field callback = RadialTimePickerDialogFragment.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((RadialTimePickerDialogFragment.OnTimeSetListener) callback.get(picker)).onTimeSet(picker, hours, minutes);
        idle();
    }

    /**
     * Live object from the named server array: listOT for preventive orders, listOTCorrectivo for
     * correctives; null when none matches.
     */
    private JsonObject serverOT(String list, int id) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray(list))
            if (e.getAsJsonObject().get("otId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void stepThroughThePager() throws Exception {
        // Assigning 1002 too gives the pager two orders, so goto_last lands on index 1.
        serverOT("listOT", 1002).addProperty("asignadoA", 7);
        OTNavigationActivity nav = openOT(0);
        ViewPager pager = nav.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // The activities tab shows no add button.
        assertFalse(nav.findViewById(R.id.action_button).isShown());
        nav.findViewById(R.id.goto_last).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        nav.findViewById(R.id.goto_first).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // The hours tab has an add button; the activities tab has none.
        tab(nav, 1);
        assertTrue(nav.findViewById(R.id.action_button).isShown());
    }

    @Test
    public void hoursAndComments() throws Exception {
        OTNavigationActivity nav = openOT(0);
        View page = tab(nav, 1);
        nav.findViewById(R.id.action_button).performClick();
        idle();
        // One hour thirty becomes 5400 seconds on the saved entry.
        pickTime(nav, 1, 30);
        OrdenTrabajoJSON ot = MyApplication.db.getOTbyId(1001);
        assertEquals(5400, ot.getOtListHoras().get(0).getOthTiempo());
        ListView hours = page.findViewById(R.id.listViewHours);
        assertEquals(1, hours.getAdapter().getCount());
        // The hours go to another user, then are deleted.
        hours.getAdapter().getView(0, null, hours).findViewById(R.id.textView55).performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(3, MyApplication.db.getOTbyId(1001).getOtListHoras().get(0).getUsuIdUsuario());
        // Deleting asks for confirmation before the entry leaves the database.
        hours.getAdapter().getView(0, null, hours).findViewById(R.id.buttonDelete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MyApplication.db.getOTbyId(1001).getOtListHoras().isEmpty());

        page = tab(nav, 2);
        // On the comments tab the action button opens the comment dialog.
        nav.findViewById(R.id.action_button).performClick();
        AlertDialog comment = dialog();
        ((EditText) comment.findViewById(R.id.editText3)).setText("Revisado el cuadro");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Revisado el cuadro", MyApplication.db.getOTbyId(1001).getOtListComentarios().get(0).getOtcComentario());
        ListView comments = page.findViewById(R.id.listViewComments);
        assertEquals(1, comments.getAdapter().getCount());
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.buttonDelete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MyApplication.db.getOTbyId(1001).getOtListComentarios().isEmpty());
    }

    @Test
    public void materialsAndSparePartKits() throws Exception {
        OTNavigationActivity nav = openOT(0);
        View page = tab(nav, 3);
        nav.findViewById(R.id.action_button).performClick();
        // Typing before the list has arrived filters nothing yet.
        typeBeforeTheList("B");
        typeBeforeTheList("");
        AlertDialog materials = dialogWith(R.id.listView);
        ListView list = materials.findViewById(R.id.listView);
        // Both materials must arrive; text typed earlier must not have narrowed the list.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The material tapped last is the one added.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        ((android.widget.NumberPicker) materials.findViewById(R.id.unidades_picker)).setValue(3);
        materials.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, MyApplication.db.getOTbyId(1001).getOtListMaterialOT().get(0).getOtmCantidad().intValue());
        assertEquals(2, MyApplication.db.getOTbyId(1001).getOtListMaterialOT().get(0).getOtmIdMaterial());

        // A spare-part kit adds every material it holds.
        nav.findViewById(R.id.action_button).performClick();
        AlertDialog kits = dialogWith(R.id.listView);
        ((android.widget.RadioButton) kits.findViewById(R.id.radio_recambio)).setChecked(true);
        ListView kitList = kits.findViewById(R.id.listView);
        await(() -> kitList.getAdapter() != null && kitList.getAdapter().getCount() == 1 && kitList.getAdapter().getItem(0) instanceof org.ixvito.emteclient.beans.RecambioJSON);
        shadowOf(kitList).performItemClick(0);
        // One material from before plus the kit's entries makes three.
        await(() -> MyApplication.db.getOTbyId(1001).getOtListMaterialOT().size() == 3);
        ListView onOT = page.findViewById(R.id.listViewMaterial);
        assertEquals(3, onOT.getAdapter().getCount());

        // Deleting one entry.
        View row = onOT.getAdapter().getView(0, null, onOT);
        // Removes the first row after confirmation, leaving two.
        row.findViewById(R.id.buttonDelete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, MyApplication.db.getOTbyId(1001).getOtListMaterialOT().size());
    }

    @Test
    public void takeViewAndDeleteAPhoto() throws Exception {
        // Declares a camera on the device, so the add button sends a capture intent.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        // As on a device, public Pictures lies inside the external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory("Pictures").getParentFile().toPath());
        OTNavigationActivity nav = openOT(0);
        View page = tab(nav, 5);
        nav.findViewById(R.id.action_button).performClick();
        // The test plays the camera app: it writes a picture into the file the intent names.
        Intent camera = shadowOf(nav).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // mCurrentPhotoPath is the file the capture intent names; a 2000×1000 JPEG is written
        // there as a camera would.
        java.lang.reflect.Field path = OTNavigationActivity.class.getDeclaredField("mCurrentPhotoPath");
        path.setAccessible(true);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream((String) path.get(nav))) {
            android.graphics.Bitmap.createBitmap(2000, 1000, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning OK makes the app process the file and add it to the grid.
        shadowOf(nav).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        android.widget.GridView grid = page.findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The photo was shrunk to the largest size allowed.
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // Only the bounds are decoded; the picture is wider than tall, so its width is the side
        // capped to max_photo_size_px.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile((String) path.get(nav), size);
        assertEquals(nav.getResources().getInteger(R.integer.max_photo_size_px), size.outWidth);

        View cell = grid.getAdapter().getView(0, null, grid);
        // Tapping the image opens a viewer dialog; the cell's button deletes the photo.
        cell.findViewById(R.id.image).performClick();
        assertNotNull(dialog());
        cell.findViewById(R.id.imageButton).performClick();
        await(() -> grid.getAdapter().getCount() == 0);
        assertTrue(MyApplication.db.getImagenesByOT(1001, true).isEmpty());
    }

    @Test
    public void askForACorrective() throws Exception {
        OTNavigationActivity nav = openOT(0);
        View page = tab(nav, 2);
        // The comment is confirmed without typing; it later counts as one of two comments.
        nav.findViewById(R.id.action_button).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ListView comments = page.findViewById(R.id.listViewComments);
        page = tab(nav, 4);
        // Requesting a corrective without a description is refused with a message.
        page.findViewById(R.id.buttonCrearCorrectivo).performClick();
        assertEquals(nav.getString(R.string.debe_introducir_descripcion), shadowOf(dialog()).getMessage().toString());

        ((EditText) page.findViewById(R.id.editTextDescripcionCorrectivo)).setText("Cambiar el cierre");
        page.findViewById(R.id.buttonCrearCorrectivo).performClick();
        // Creating the corrective also adds a comment to the order, so the count rises to two.
        await(() -> MyApplication.db.getOTbyId(1001).getOtListComentarios().size() == 2);
        assertTrue(MyApplication.db.getOTbyId(1001).getOtListComentarios().get(1).getOtcComentario().startsWith("Creado correctivo"));
        // The comments tab shows it next to the comment added before.
        assertEquals(2, comments.getCount());
        // The request reaches the server as element 2 of its corrective list, with the description
        // typed.
        assertEquals("Cambiar el cierre", server.state().getAsJsonArray("listOTCorrectivo").get(2).getAsJsonObject().get("otDescripcion").getAsString());
    }

    /**
     * Sends one stroke straight to the pad: down, two moves and up, 20 ms apart (0, 20, 40, 60),
     * enough to count as a signature.
     */
    static void sign(View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        float[][] points = {{10, 10}, {60, 40}, {120, 90}, {180, 60}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
        }
        idle();
    }

    /** The header's action button, then the menu entry at that index. */
    static void options(OTNavigationActivity nav, int item) throws Exception {
        // button3 is the header's action button; in these tests item 0 closes, item 1 unassigns a
        // preventive or puts a corrective on hold, item 2 unassigns a corrective.
        page(nav).getView().findViewById(R.id.button3).performClick();
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    private void syncFromTheStateScreen() throws Exception {
        // Uses the main screen kept by openOT: drawer 0 returns to the state screen, button4
        // syncs, and the sync is over when no finished partial order is left locally.
        MainJobsTest.drawer(main, 0);
        main.findViewById(R.id.button4).performClick();
        await(() -> MyApplication.db.getFinishedPartialOTs().isEmpty());
    }

    private org.ixvito.emteclient.beans.DetalleOrdenTrabajoJSON detalle(int otId, int index) {
        // First activity group, first element, index-th activity, read fresh from the database on
        // each call.
        return MyApplication.db.getOTbyId(otId).getListCG().get(0).getListElemento().get(0).getListDetallesOT().get(index);
    }

    @Test
    public void activitiesReadingAndNotApplicableReachTheServer() throws Exception {
        OTNavigationActivity nav = openOT(0);
        ExpandableListView list = tab(nav, 0).findViewById(R.id.expandableListLayout);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 is the geographic code, group 1 its element with two activities.
        View ruidos = adapter.getChildView(1, 0, false, null, list);
        // A long click offers to mark the activity not applicable; confirming asks for a reason.
        ruidos.findViewById(R.id.expand_text_view).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog motivo = dialogWith(R.id.editText3);
        ((EditText) motivo.findViewById(R.id.editText3)).setText("Bomba parada");
        motivo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detalle(1001, 0).isDetNoProcede());

        View presion = adapter.getChildView(1, 1, false, null, list);
        // A controlled activity can't be done without its reading.
        presion.findViewById(R.id.activeCheckBox).performClick();
        assertEquals(nav.getString(R.string.falta_lectura), shadowOf(dialog()).getMessage().toString());
        // The reading view opens a dialog with a number field.
        presion.findViewById(R.id.view_lectura).performClick();
        AlertDialog lectura = dialogWith(R.id.editText);
        // A lone sign is no number: nothing is saved.
        ((EditText) lectura.findViewById(R.id.editText)).setText("-");
        lectura.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(detalle(1001, 1).getOtdLectura());
        presion.findViewById(R.id.view_lectura).performClick();
        lectura = dialogWith(R.id.editText);
        ((EditText) lectura.findViewById(R.id.editText)).setText("9,5");
        lectura.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Out of its 2-6 range: the app offers a corrective and asks why.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reason typed here is sent as detMotivoMC.
        AlertDialog mc = dialogWith(R.id.editText3);
        ((EditText) mc.findViewById(R.id.editText3)).setText("Presión alta");
        mc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With a reading present, ticking warns it is out of range; confirming marks the activity
        // done.
        presion.findViewById(R.id.activeCheckBox).performClick();
        assertEquals(nav.getString(R.string.lectura_fuera_de_rango), shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detalle(1001, 1).isOtdRealizado());

        // Sync sends the local changes so the server arrays can be checked.
        syncFromTheStateScreen();
        JsonObject stored = serverOT("listOT", 1001).getAsJsonArray("listCG").get(0).getAsJsonObject().getAsJsonArray("listElemento").get(0).getAsJsonObject()
                .getAsJsonArray("listDetallesOT").get(1).getAsJsonObject();
        assertEquals(9.5, stored.get("otdLectura").getAsDouble(), 0.001);
        assertEquals("Presión alta", stored.get("detMotivoMC").getAsString());
        assertTrue(serverOT("listOT", 1001).getAsJsonArray("listCG").get(0).getAsJsonObject().getAsJsonArray("listElemento").get(0).getAsJsonObject()
                .getAsJsonArray("listDetallesOT").get(0).getAsJsonObject().get("noProcede").getAsBoolean());
    }

    @Test
    public void subActivities() throws Exception {
        serverOT("listOT", 1002).addProperty("asignadoA", 7);
        // 1002 gets a plain activity too, after the one with sub-activities.
        JsonObject plain = serverOT("listOT", 1001).getAsJsonArray("listCG").get(0).getAsJsonObject().getAsJsonArray("listElemento").get(0).getAsJsonObject()
                .getAsJsonArray("listDetallesOT").get(0).getAsJsonObject().deepCopy();
        // The copy gets its own detail id and points at 1002 and its element, so it is stored
        // under that order.
        plain.addProperty("otdIdOrdenTrabajoDetall", 10022);
        plain.addProperty("otIdOrdenTrabajo", 1002);
        plain.addProperty("eleIdElemento", 502);
        serverOT("listOT", 1002).getAsJsonArray("listCG").get(0).getAsJsonObject().getAsJsonArray("listElemento").get(0).getAsJsonObject()
                .getAsJsonArray("listDetallesOT").add(plain);
        // Position 1 is 1002 now that it is assigned too.
        OTNavigationActivity nav = openOT(1);
        ExpandableListView list = tab(nav, 0).findViewById(R.id.expandableListLayout);
        View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        // button6 on an activity with sub-activities starts SubDetallesActivity.
        row.findViewById(R.id.button6).performClick();
        // As on a device, the intent's extras reach the activity through a Parcel.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(nav).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds before reading the intent back.
        parcel.setDataPosition(0);
        SubDetallesActivity subs = Robolectric.buildActivity(SubDetallesActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ExpandableListView subList = subs.findViewById(R.id.listView);
        assertEquals(2, subList.getExpandableListAdapter().getGroupCount());
        View sub = subList.getExpandableListAdapter().getChildView(0, 0, false, null, subList);
        sub.findViewById(R.id.activeCheckBox).performClick();
        idle();
        // 10021 is the activity holding the sub-activities, so its first sub-activity is checked.
        assertTrue(MyApplication.db.getDetallesSubByDetalleId(10021).get(0).isOtdsRealizado());
        // One sub-activity done makes the activity done, and it stays done while one is.
        assertTrue(detalle(1002, 0).isOtdRealizado());
        // Redrawing a done row keeps its finish date and asks for no further redraw.
        long finished = MyApplication.db.getDetallesSubByDetalleId(10021).get(0).getOtdsFechaRealizado();
        // A pause long enough that a rewritten finish date would differ.
        Thread.sleep(10);
        // An array lets the anonymous observer record a change.
        boolean[] changed = {false};
        subList.getExpandableListAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        subList.getExpandableListAdapter().getChildView(0, 0, false, null, subList);
        assertEquals(finished, MyApplication.db.getDetallesSubByDetalleId(10021).get(0).getOtdsFechaRealizado());
        assertFalse(changed[0]);
        // Ticking the second and unticking the first leaves one done, so the activity stays done.
        subList.getExpandableListAdapter().getChildView(1, 0, false, null, subList).findViewById(R.id.activeCheckBox).performClick();
        sub.findViewById(R.id.activeCheckBox).performClick();
        idle();
        assertTrue(detalle(1002, 0).isOtdRealizado());

        // After the process was killed the static activity is gone, and the extra stands in.
        SubDetallesActivity.act = null;
        // Rewinds again so the same saved intent can build a second screen.
        parcel.setDataPosition(0);
        subs = Robolectric.buildActivity(SubDetallesActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals(2, ((ExpandableListView) subs.findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount());

        // The plain activity is still pending, so closing is partial.
        addHours(nav);
        options(nav, 0);
        // First the app asks to confirm the pending sub-activity.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(nav.getString(R.string.motivo_cierre_parcial), shadowOf(dialog()).getMessage().toString());
    }

    private static void addHours(OTNavigationActivity nav) throws Exception {
        tab(nav, 1);
        nav.findViewById(R.id.action_button).performClick();
        idle();
        pickTime(nav, 2, 0);
    }

    @Test
    public void closeChecksPartialCloseReopenAndSignedClose() throws Exception {
        OTNavigationActivity nav = openOT(0);
        ViewPager pages = page(nav).getView().findViewById(R.id.pager);
        // With no hours the close is refused and the pager jumps to the hours tab.
        options(nav, 0);
        assertEquals(nav.getString(R.string.debe_imputar_horas), shadowOf(dialog()).getMessage().toString());
        assertEquals(1, pages.getCurrentItem());

        addHours(nav);
        options(nav, 0);
        // Activities are pending and there is no comment saying why the close is partial.
        assertEquals(nav.getString(R.string.motivo_cierre_parcial), shadowOf(dialog()).getMessage().toString());
        // Now it stops at the comments tab for the missing reason.
        assertEquals(2, pages.getCurrentItem());

        nav.findViewById(R.id.action_button).performClick();
        AlertDialog comment = dialogWith(R.id.editText3);
        ((EditText) comment.findViewById(R.id.editText3)).setText("Falta un repuesto");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Kept to tell when the page is replaced after the close.
        Fragment before = page(nav);
        options(nav, 0);
        // A partial close gives state 3 on the server, and asignadoA keeps the value 7 it had.
        await(() -> serverOT("listOT", 1001).get("otEstado").getAsInt() == 3);
        assertEquals(7, serverOT("listOT", 1001).get("asignadoA").getAsInt());
        // A partially closed OT's activities are not reopened one by one.
        await(() -> page(nav) != before && page(nav).getView().findViewById(R.id.expandableListLayout) != null);
        ExpandableListView closed = tab(nav, 0).findViewById(R.id.expandableListLayout);
        closed.getExpandableListAdapter().getChildView(1, 0, false, null, closed).findViewById(R.id.expand_text_view).performLongClick();
        assertEquals(nav.getString(R.string.parcial_no_editable), shadowOf(dialog()).getMessage().toString());

        // Reopen, once the pager shows the OT again: back to open, locally.
        await(() -> page(nav) != before && page(nav).getView().findViewById(R.id.button3) != null && nav.getString(R.string.reabrir).equals(((android.widget.Button) page(nav).getView().findViewById(R.id.button3)).getText().toString()));
        // Pressing reopen sets the local state back to 1.
        page(nav).getView().findViewById(R.id.button3).performClick();
        idle();
        assertEquals(1, MyApplication.db.getOTbyId(1001).getOtEstado());

        ExpandableListView list = tab(nav, 0).findViewById(R.id.expandableListLayout);
        // Marks both activities not applicable, confirming the reason dialog as shown, so nothing
        // is pending for the next close.
        for (int i = 0; i < 2; i++) {
            list.getExpandableListAdapter().getChildView(1, i, false, null, list).findViewById(R.id.expand_text_view).performLongClick();
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ((AlertDialog) dialogWith(R.id.editText3)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Complete: this OT needs a signature, and OK waits for one.
        options(nav, 0);
        AlertDialog firma = dialogWith(R.id.signature_pad);
        // OK stays disabled until the pad has a stroke.
        assertFalse(firma.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        sign(firma.findViewById(R.id.signature_pad));
        assertTrue(firma.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        firma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Completion gives state 2, clears asignadoA and uploads the signature under a name built
        // from the order id.
        await(() -> serverOT("listOT", 1001).get("otEstado").getAsInt() == 2);
        assertEquals(0, serverOT("listOT", 1001).get("asignadoA").getAsInt());
        assertTrue(server.files.containsKey("firma_PR_1001.png"));
        // Once uploaded, a closed OT leaves the device.
        await(() -> MyApplication.db.getOTbyId(1001) == null);
    }

    @Test
    public void unassignOneOTWithTheDeviceLocation() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants location, enables GPS and sets a fix, which the unassign sends along.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(40.48);
        here.setLongitude(-3.36);
        here.setAccuracy(12);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        OTNavigationActivity nav = openOT(0);
        // Item 1 unassigns after confirmation.
        options(nav, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> serverOT("listOT", 1001).get("asignadoA").getAsInt() == 0);
        assertEquals(1, serverOT("listOT", 1001).get("otEstado").getAsInt());
        // The fix's latitude and accuracy reach the server as latitud and precision.
        assertEquals(40.48, serverOT("listOT", 1001).get("latitud").getAsDouble(), 0.0001);
        assertEquals(12, serverOT("listOT", 1001).get("precision").getAsInt());
        await(() -> MyApplication.db.getOTbyId(1001) == null);
    }

    /** Plays the date-time picker: the user keeps the date shown (now) and presses set. */
    static void setDateTime() {
        idle();
        // The latest dialog is the date-time picker; set_button keeps the values shown.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.set_button).performClick();
        idle();
    }

    @Test
    public void correctiveOriginEnTramiteAndReopen() throws Exception {
        OTNavigationActivity nav = openOT(0, true);
        View header = page(nav).getView();
        assertEquals("Fuga por el cierre de la bomba 1", ((android.widget.TextView) header.findViewById(R.id.textView13)).getText().toString());
        assertEquals("Centro de control", ((android.widget.TextView) header.findViewById(R.id.textView45)).getText().toString());
        // Priority is shown as entry 1 of PrioridadString.
        assertEquals(nav.getResources().getStringArray(R.array.PrioridadString)[1], ((android.widget.TextView) header.findViewById(R.id.textView20)).getText().toString());

        // For a corrective, item 1 asks for a reason and then a date, and the server state becomes
        // 5.
        options(nav, 1);
        AlertDialog motivo = dialogWith(R.id.editText3);
        ((EditText) motivo.findViewById(R.id.editText3)).setText("Pendiente de pieza");
        motivo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        setDateTime();
        await(() -> serverOT("listOTCorrectivo", 2001).get("otEstado").getAsInt() == 5);

        // The header button turns into reopen; using it and setting a date brings the server state
        // back to 1.
        await(() -> nav.getString(R.string.reabrir).equals(((android.widget.Button) page(nav).getView().findViewById(R.id.button3)).getText().toString()));
        page(nav).getView().findViewById(R.id.button3).performClick();
        setDateTime();
        await(() -> serverOT("listOTCorrectivo", 2001).get("otEstado").getAsInt() == 1);
    }

    @Test
    public void correctiveCloseChecksThenCloseWithDate() throws Exception {
        OTNavigationActivity nav = openOT(0, true);
        // Typing in the materials search before the list has arrived filters nothing yet.
        tab(nav, 2);
        nav.findViewById(R.id.action_button).performClick();
        typeBeforeTheList("B");
        // Dismissed so later dialog lookups find the close checks.
        dialogWith(R.id.searchEditText).dismiss();
        options(nav, 0);
        // A corrective also needs hours first; tab 0 holds them.
        assertEquals(nav.getString(R.string.debe_imputar_horas), shadowOf(dialog()).getMessage().toString());
        tab(nav, 0);
        nav.findViewById(R.id.action_button).performClick();
        idle();
        pickTime(nav, 1, 0);
        options(nav, 0);
        // Then it needs a comment, on tab 1.
        assertEquals(nav.getString(R.string.debe_introducir_comentario), shadowOf(dialog()).getMessage().toString());
        tab(nav, 1);
        nav.findViewById(R.id.action_button).performClick();
        AlertDialog comment = dialogWith(R.id.editText3);
        ((EditText) comment.findViewById(R.id.editText3)).setText("Cierre cambiado");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        options(nav, 0);
        // The close asks for a date; the server gets state 2 and the comment.
        setDateTime();
        await(() -> serverOT("listOTCorrectivo", 2001).get("otEstado").getAsInt() == 2);
        assertEquals("Cierre cambiado", serverOT("listOTCorrectivo", 2001).getAsJsonArray("otListComentarios").get(0).getAsJsonObject().get("otcComentario").getAsString());
        await(() -> MyApplication.db.getOTCorrectivoById(2001) == null);
        // With no OT left, the pager closes.
        await(nav::isFinishing);
    }

    @Test
    public void unassignACorrective() throws Exception {
        OTNavigationActivity nav = openOT(0, true);
        // Item 2 unassigns after confirmation and a date.
        options(nav, 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        setDateTime();
        await(() -> serverOT("listOTCorrectivo", 2001).get("asignadoA").getAsInt() == 0);
        await(() -> MyApplication.db.getOTCorrectivoById(2001) == null);
    }

    @Test
    public void testDateTimeActivityShowsThePickedDateAndTime() {
        TestDateTimeActivity test = Robolectric.setupActivity(TestDateTimeActivity.class);
        test.findViewById(R.id.testButton).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2026, 0, 15);
        // The toggle swaps the date picker for the time picker.
        picker.findViewById(R.id.toggleButton).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.timePicker).getVisibility());
        android.widget.TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(9);
        time.setMinute(5);
        // The label formats day/month/two-digit year and 24-hour time: day 15, month 01, hour 9
        // shown as 09, minute 5 shown as 05.
        assertEquals("15/01/26 09:05", ((android.widget.TextView) picker.findViewById(R.id.textCurrentDate)).getText().toString());
        picker.findViewById(R.id.set_button).performClick();
        idle();
        // Setting the date shows this toast.
        assertEquals("Fecha OK", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
