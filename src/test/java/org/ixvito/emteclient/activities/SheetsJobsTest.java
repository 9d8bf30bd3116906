/*
 * Drives MainActivity end to end under Robolectric through four sheet flows: a centre checklist
 * filled, signed and saved; a corrective raised from a checklist line marked not OK; a conductivo
 * sheet shown in a WebView, completed and sent; and a corrective created from its own form. Each
 * test logs in with MainJobsTest.loggedIn, moves through the drawer, clicks views and dialog
 * buttons, and then checks the arrays in server.state() (hojasRealizadas, listOTCorrectivo,
 * conductivosRealizados) and server.files. The dialog and signing helpers come from OTJobsTest,
 * and idle and await come from StandInTest. Steps whose effects arrive later are followed by idle
 * or by an await on the condition. Negative steps check that bad input leaves the server's count
 * unchanged and the dialog still open.
 */
package org.ixvito.emteclient.activities;

import static org.ixvito.emteclient.activities.OTJobsTest.dialog;
import static org.ixvito.emteclient.activities.OTJobsTest.dialogWith;
import static org.ixvito.emteclient.activities.OTJobsTest.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.StandInTest;
import org.ixvito.emteclient.interfaces.WebAppInterface;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Centre checklists, correctives from their lines, conductivo sheets and direct correctives. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetsJobsTest extends StandInTest {

    /**
     * Opens drawer entry 6, clicks the first centre and confirms the dialog that follows. It then
     * waits for lvExp to exist, so callers can build child rows from its adapter without getting
     * null.
     */
    private static ExpandableListView openChecklist(MainActivity main) throws Exception {
        MainJobsTest.drawer(main, 6);
        ListView centros = main.findViewById(R.id.listView);
        shadowOf(centros).performItemClick(0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> main.findViewById(R.id.lvExp) != null);
        return main.findViewById(R.id.lvExp);
    }

    /**
     * Clicks the given signature button, draws on the pad and confirms. Drawing comes first
     * because a blank pad keeps the positive button disabled, as checked at 71. The idle lets the
     * signature be stored before the caller's next click.
     */
    private static void signWith(MainActivity main, int button) {
        main.findViewById(button).performClick();
        AlertDialog firma = dialogWith(R.id.signature_pad);
        sign(firma.findViewById(R.id.signature_pad));
        firma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void centreChecklistFilledSignedAndSaved() throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        ExpandableListView lines = openChecklist(main);
        assertEquals("Bombeo Norte", lines.getExpandableListAdapter().getGroup(0));
        lines.getExpandableListAdapter().getChildView(0, 0, false, null, lines).findViewById(R.id.checkBoxOK).performClick();
        lines.getExpandableListAdapter().getChildView(0, 1, false, null, lines).findViewById(R.id.drw_write_comment).performClick();
        // The comment dialog's view is an EditText, and its text is expected back as
        // hcdObservacion of detail 1.
        AlertDialog comment = dialog();
        ((EditText) shadowOf(comment).getView()).setText("Caducado en marzo");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        main.findViewById(R.id.btnCerrarHoja).performClick();
        // Closing before any signature does not save; it shows the requiere_firmar_hoja message
        // instead.
        assertEquals(main.getString(R.string.requiere_firmar_hoja), shadowOf(dialog()).getMessage().toString());
        signWith(main, R.id.btnFirmaCliente);
        // The operator's signature, like the client's, can't be accepted blank.
        main.findViewById(R.id.btnFirmaOperario).performClick();
        AlertDialog blank = dialogWith(R.id.signature_pad);
        assertFalse(blank.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        blank.dismiss();
        signWith(main, R.id.btnFirmaOperario);
        main.findViewById(R.id.btnCerrarHoja).performClick();
        // The save only goes out once both signatures exist, and it arrives later, so await polls
        // until the server holds exactly one sheet.
        await(() -> server.state().getAsJsonArray("hojasRealizadas").size() == 1);
        JsonArray saved = server.state().getAsJsonArray("hojasRealizadas").get(0).getAsJsonObject().getAsJsonArray("listDetalles");
        assertEquals(1, saved.get(0).getAsJsonObject().get("hcIdResultado").getAsInt());
        assertEquals("Caducado en marzo", saved.get(1).getAsJsonObject().get("hcdObservacion").getAsString());
        // The client's signature is uploaded as its own file under firma_CLIENTE.png.
        assertTrue(server.files.containsKey("firma_CLIENTE.png"));
        // Back to the centres.
        await(() -> main.findViewById(R.id.lvExp) == null && main.findViewById(R.id.listView) != null);
    }

    @Test
    public void correctiveFromAChecklistLine() throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        ExpandableListView lines = openChecklist(main);
        View extintores = lines.getExpandableListAdapter().getChildView(0, 1, false, null, lines);
        // Marking the line not OK opens the corrective dialog, which is found by its geographic
        // code spinner.
        extintores.findViewById(R.id.checkBoxNoOK).performClick();
        AlertDialog corrective = dialogWith(R.id.spinnerCodgeografico);
        // Without a description nothing is sent and the dialog stays open to say why.
        corrective.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The server holds 2 correctives at the start, so a count still at 2 shows that nothing
        // was sent.
        assertEquals(2, server.state().getAsJsonArray("listOTCorrectivo").size());
        assertTrue(corrective.isShowing());
        assertEquals("Campo obligatorio", ((EditText) corrective.findViewById(R.id.editTextDescripcionCorrectivo)).getError().toString());

        ((EditText) corrective.findViewById(R.id.editTextDescripcionCorrectivo)).setText("Extintor caducado");
        corrective.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.state().getAsJsonArray("listOTCorrectivo").size() == 3);
        // The new corrective is the third entry. Its installation is the checklist group name
        // asserted in the test above, and its geographic code name is ALC-BOMBEO.
        JsonObject created = server.state().getAsJsonArray("listOTCorrectivo").get(2).getAsJsonObject();
        assertEquals("Bombeo Norte", created.get("otInstalacion").getAsString());
        assertEquals("ALC-BOMBEO", created.get("otNombreCG").getAsString());

        // A centre without geographic codes: nothing can be sent, and the dialog says why.
        MyApplication.db.getMyDbHelper().getCodGeoDao().deleteBuilder().delete();
        // Every geographic code row has just been deleted, so the spinner has no entry to send.
        lines.getExpandableListAdapter().getChildView(0, 0, false, null, lines).findViewById(R.id.checkBoxNoOK).performClick();
        corrective = dialogWith(R.id.spinnerCodgeografico);
        ((EditText) corrective.findViewById(R.id.editTextDescripcionCorrectivo)).setText("Luz fundida");
        corrective.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(corrective.isShowing());
        // The refusal is a toast that joins the codigo_geografico label and error_field_required
        // with ": ", while the dialog stays open.
        assertEquals(main.getString(R.string.codigo_geografico) + ": " + main.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conductivoSheetFilledAndSent() throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        // Drawer entry 8 opens the list of geographic codes grouped by centre.
        MainJobsTest.drawer(main, 8);
        ExpandableListView codes = main.findViewById(R.id.lvExpCGConductivo);
        // The test does not fix the order of the groups, so it looks up the group index by centre
        // name. If group 0 is the other centre, alcala is 1.
        int alcala = "Alcalá".equals(((org.ixvito.emteclient.beans.CentroJSON) codes.getExpandableListAdapter().getGroup(0)).getNombreCentro()) ? 0 : 1;
        codes.getExpandableListAdapter().getChildView(alcala, 0, false, null, codes).findViewById(android.R.id.text1).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation, the sheets for the chosen code load asynchronously into
        // listView1.
        await(() -> main.findViewById(R.id.listView1) != null);
        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(0);
        idle();
        WebView web = main.findViewById(R.id.web_engine);
        // The sheet's HTML reaches the WebView through loadDataWithBaseURL, and its heading is
        // checked there.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Conductivo bombeo</h3>"));

        // The page's script calls the app from the WebView's thread.
        Thread script = new Thread(() -> ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).reportCheckboxState("limpieza", true));
        script.start();
        script.join();
        assertEquals("limpieza is true", shadowOf(dialog()).getMessage().toString());

        // button5 asks the page for its DOM through evaluateJavascript. evaluateJavascript hands
        // back its result as a JSON string literal, so the value passed to the callback is wrapped
        // in quotes.
        main.findViewById(R.id.button5).performClick();
        // The test plays the WebView: it hands back the page's DOM as the script returns it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html><head></head><body><h3>Conductivo bombeo</h3><p>Conductividad: 830</p></body></html>\"");
        android.support.v7.app.AlertDialog hoja = dialogWith(R.id.firmaOperario);
        hoja.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the sheet without a time does not send it; a toast says the time is required.
        assertEquals("El tiempo es obligatorio", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.button5).performClick();
        // Text typed with a markup character comes back escaped, and stays so.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html><head></head><body><h3>Conductivo bombeo</h3><p>Conductividad: &lt;830</p></body></html>\"");
        hoja = dialogWith(R.id.firmaOperario);
        ((EditText) hoja.findViewById(R.id.editText3)).setText("Sondas limpias");
        hoja.findViewById(R.id.button9).performClick();
        idle();
        // pickTime sets 0 hours and 45 minutes, so the button shows "00:45" and the sheet is sent
        // with hcgTiempo 0 × 60 + 45 = 45.
        OTJobsTest.pickTime(main, 0, 45);
        assertEquals("00:45", ((Button) hoja.findViewById(R.id.button9)).getText().toString());
        hoja.findViewById(R.id.firmaOperario).performClick();
        AlertDialog firma = dialogWith(R.id.signature_pad);
        sign(firma.findViewById(R.id.signature_pad));
        firma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        hoja.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.state().getAsJsonArray("conductivosRealizados").size() == 1);
        JsonObject sent = server.state().getAsJsonArray("conductivosRealizados").get(0).getAsJsonObject();
        // Only the body's inner markup is sent: the html, head and body wrappers are dropped and
        // the escaped &lt; is kept.
        assertEquals("<h3>Conductivo bombeo</h3><p>Conductividad: &lt;830</p>", sent.get("html").getAsString());
        assertEquals(45, sent.get("hcgTiempo").getAsInt());
        // hcgNombre joins the code name and the sheet name with " - ".
        assertEquals("ALC-BOMBEO - Conductivo bombeo", sent.get("hcgNombre").getAsString());
        // For geographic sheets the operator's signature is uploaded as firma_OPERARIO_GEO.png.
        assertTrue(server.files.containsKey("firma_OPERARIO_GEO.png"));
    }

    @Test
    public void directCorrective() throws Exception {
        MainActivity main = MainJobsTest.loggedIn();
        // Drawer entry 5 opens the direct corrective form, and submitting it empty gives the
        // "Rellene los campos" dialog.
        MainJobsTest.drawer(main, 5);
        main.findViewById(R.id.buttonCrearCorrectivo).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Rellene los campos"));

        main.findViewById(R.id.correctivoFecha).performClick();
        android.app.DatePickerDialog fecha = (android.app.DatePickerDialog) dialog();
        // The date picker's preset date is accepted as is, so otFechaAlta is later only checked
        // for presence.
        fecha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((Spinner) main.findViewById(R.id.spinnerPrioridad)).setSelection(2);
        // buttonCG opens a dialog listing geographic codes by centre. The group index is chosen by
        // centre name, in the same way as at 121.
        main.findViewById(R.id.buttonCG).performClick();
        idle();
        android.app.Dialog codigos = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ExpandableListView lista = codigos.findViewById(R.id.lvExpCG);
        int zaragoza = "Zaragoza".equals(((org.ixvito.emteclient.beans.CentroJSON) lista.getExpandableListAdapter().getGroup(0)).getNombreCentro()) ? 0 : 1;
        lista.getExpandableListAdapter().getChildView(zaragoza, 0, false, null, lista).findViewById(android.R.id.text1).performClick();
        // The chosen code's name becomes the button's text, and the same name is later sent as
        // otNombreCG.
        assertEquals("ZGZ-EDAR", ((Button) main.findViewById(R.id.buttonCG)).getText().toString());
        ((Spinner) main.findViewById(R.id.spinnerInstalacion)).setSelection(1);
        // The idle lets the installation spinner's selection listener run before the next click,
        // and entry 1 is expected to be sent as otInstalacion.
        idle();
        // An empty description is refused before anything is sent.
        main.findViewById(R.id.buttonCrearCorrectivo).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Rellene los campos"));
        idle();
        // The count is still 2, so the empty description was refused without anything being sent.
        assertEquals(2, server.state().getAsJsonArray("listOTCorrectivo").size());

        ((EditText) main.findViewById(R.id.editTextDescripcionCorrectivo)).setText("Vallado roto");
        main.findViewById(R.id.buttonCrearCorrectivo).performClick();
        await(() -> server.state().getAsJsonArray("listOTCorrectivo").size() == 3);
        JsonObject created = server.state().getAsJsonArray("listOTCorrectivo").get(2).getAsJsonObject();
        assertEquals("ZGZ-EDAR", created.get("otNombreCG").getAsString());
        assertEquals("EDAR Sur", created.get("otInstalacion").getAsString());
        // Priority spinner position 2 is sent as otPrioridad 2.
        assertEquals(2, created.get("otPrioridad").getAsInt());
        assertEquals("Vallado roto", created.get("otDescripcion").getAsString());
        assertNotNull(created.get("otFechaAlta"));

        // The form starts a new request: a priority and a description alone are refused.
        await(() -> ((EditText) main.findViewById(R.id.editTextDescripcionCorrectivo)).getText().length() == 0);
        ((Spinner) main.findViewById(R.id.spinnerPrioridad)).setSelection(1);
        ((EditText) main.findViewById(R.id.editTextDescripcionCorrectivo)).setText("Farola fundida");
        idle();
        // After the reset no geographic code is chosen, so priority and description alone are
        // refused and the count stays at 3.
        main.findViewById(R.id.buttonCrearCorrectivo).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Rellene los campos"));
        idle();
        assertEquals(3, server.state().getAsJsonArray("listOTCorrectivo").size());
    }
}
