/*
 * Tests the Database against server replies written as JSON text. The helper methods build the
 * body of a preventive or corrective order, and reply() wraps the fields in a message with code
 * 200 that Gson turns into a JSONMessage for addInfo. Each test then reads the data back through
 * the getters: the nested trees and catalogues, pruning by live id lists, the upload and settle
 * cycle of finished and partial orders, and replacement of the logged-in profile. Most tests use
 * MyApplication.db, and two also open a second Database on the Robolectric application to check
 * what another instance sees.
 */
package org.ixvito.emteclient.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.CambioEstado;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.communication.JSONMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The data layer that every job rests on: a server reply stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Builds a preventive order (otTipo 3) with one geographic code, one element and one detail
     * line. Each nested id is the order id plus an offset, so every level is distinct and points
     * back correctly: id 1 gives code 101 and element 201, and detail 301 refers to order 1 and
     * element 201.
     */
    static String preventivo(int id, int estado) {
        return "{\"otId\":" + id + ",\"otTipo\":3,\"otNombreCompleto\":\"Preventivo " + id + "\",\"otEstado\":" + estado
                + ",\"otFechaAlta\":1700000000000,\"otEmpresa\":\"EMTE\",\"otInstalacion\":\"Depósito\","
                + "\"listCG\":[{\"codGerograficoId\":" + (100 + id) + ",\"codGeofraficoName\":\"CG" + id + "\",\"listElemento\":["
                + "{\"eleIdElemento\":" + (200 + id) + ",\"otIdOrdenTrabajo\":" + id + ",\"nombre\":\"Bomba " + id + "\",\"referencia\":\"REF" + id + "\","
                + "\"listDetallesOT\":[{\"otdIdOrdenTrabajoDetall\":" + (300 + id) + ",\"otIdOrdenTrabajo\":" + id + ",\"eleIdElemento\":" + (200 + id)
                + ",\"actDescripcion\":\"Revisar\",\"subDetalles\":[]}]}]}]}";
    }

    /**
     * Builds a corrective order (otTipo 5) in state 1 with priority 2 and origin request 400 + id.
     * Its list of state changes starts empty, so after one insertCambioEstado the last test
     * expects exactly one change.
     */
    static String correctivo(int id) {
        return "{\"otId\":" + id + ",\"otTipo\":5,\"otNombreCompleto\":\"Correctivo " + id + "\",\"otEstado\":1,\"otPrioridad\":2,"
                + "\"otOrigenCorrectivo\":{\"idSolicitud\":" + (400 + id) + ",\"otcIdOrdenTrabajoCorrectivo\":" + id + "},\"otListCambiosEstados\":[]}";
    }

    /**
     * The body is a comma-separated run of fields without braces, so several lists can be joined
     * with commas before they are wrapped into one message.
     */
    static JSONMessage reply(String body) {
        return new Gson().fromJson("{\"message_code\":200," + body + "}", JSONMessage.class);
    }

    /**
     * Users and centres are listed out of order (user 3 before 7, Zaragoza before Alcalá), so the
     * first test can show that the stored lists come back reordered.
     */
    private static final String CATALOGUES = "\"perfilUsuario\":{\"usuIdUsuario\":7,\"nombreCompleto\":\"Ana Ruiz\"},"
            + "\"listUsuario\":[{\"usuIdUsuario\":3,\"nombreCompleto\":\"Bea Sanz\"},{\"usuIdUsuario\":7,\"nombreCompleto\":\"Ana Ruiz\"}],"
            + "\"listCentros\":[{\"codCentro\":2,\"nombreCentro\":\"Zaragoza\"},{\"codCentro\":1,\"nombreCentro\":\"Alcalá\"}]";

    /**
     * Keeps the list's order, so the assertions check both which orders remain and their sequence.
     */
    private static List<Integer> ids(List<OrdenTrabajo> ots) {
        List<Integer> ids = new ArrayList<>();
        for (OrdenTrabajo ot : ots) ids.add(ot.getOtId());
        return ids;
    }

    @Test
    public void addInfoStoresTreesUsersAndCentres() {
        Database db = MyApplication.db;
        // Sets user 7 as logged in before the reply arrives, so the user list can put that user
        // first.
        db.updatePerfil(new Gson().fromJson("{\"usuIdUsuario\":7,\"nombreCompleto\":\"Ana Ruiz\"}", PerfilUsuarioJSON.class));
        db.addInfo(reply("\"listOT\":[" + preventivo(1, 1) + "],\"listOTCorrectivo\":[" + correctivo(2) + "]," + CATALOGUES));

        // The preventive and the corrective order count together, giving 2.
        assertEquals(2, db.getAllOTs().size());
        OrdenTrabajoJSON ot = db.getOTbyId(1);
        assertEquals("CG1", ot.getListCG().get(0).getCodGeofraficoName());
        assertEquals("Bomba 1", ot.getListCG().get(0).getListElemento().get(0).getNombre());
        assertEquals("Revisar", ot.getListCG().get(0).getListElemento().get(0).getListDetallesOT().get(0).getActDescripcion());
        // The priority of 2 is the fixed value written by correctivo().
        assertEquals(2, db.getOTCorrectivoById(2).getOtPrioridad());
        // The logged-in user comes first, then the others by name.
        assertEquals(7, db.getListUsuario().get(0).getUsuIdUsuario());
        assertEquals(3, db.getListUsuario().get(1).getUsuIdUsuario());
        // Alcalá was sent second but is read first.
        assertEquals("Alcalá", db.getListCentros().get(0).getNombreCentro());
        // A logged-in user missing from the stored users puts no empty entry first.
        Database fresh = new Database(org.robolectric.RuntimeEnvironment.getApplication());
        fresh.updatePerfil(new Gson().fromJson("{\"usuIdUsuario\":9,\"nombreCompleto\":\"Carla Gil\"}", PerfilUsuarioJSON.class));
        // The new instance sees the two users stored earlier, and user 9 is not among them, so the
        // list stays at 2 instead of 3.
        assertEquals(2, fresh.getListUsuario().size());
    }

    @Test
    public void liveListsPruneLocalOrders() {
        Database db = MyApplication.db;
        // Preventive orders 1 and 3 and corrective order 2 are stored before any live list
        // arrives.
        db.addInfo(reply("\"listOT\":[" + preventivo(1, 1) + "," + preventivo(3, 1) + "],\"listOTCorrectivo\":[" + correctivo(2) + "]"));
        // A non-empty live list keeps only the orders in it (and those just received).
        db.addInfo(reply("\"listOTvivas\":[3]"));
        // Preventive order 1 is dropped. Corrective order 2 stays because this reply has no
        // corrective live list.
        assertEquals(java.util.Arrays.asList(3, 2), ids(db.getAllOTs()));
        // null keeps everything; an empty list removes every order of that table.
        db.addInfo(reply("\"listOTvivasCorrectivo\":[]"));
        assertEquals(java.util.Arrays.asList(3), ids(db.getAllOTs()));
        assertNull(db.getOTCorrectivoById(2));
    }

    @Test
    public void finishedAndPartialOrdersAreSentThenSettled() {
        Database db = MyApplication.db;
        // All three orders are in state 1, so none of them is yet due for upload.
        db.addInfo(reply("\"listOT\":[" + preventivo(1, 1) + "," + preventivo(3, 1) + "," + preventivo(4, 1) + "]"));
        assertTrue(db.getFinishedPartialOTs().isEmpty());

        OrdenTrabajoJSON closed = db.getOTbyId(1);
        // State 2 closes the order, which makes it due for upload on its own.
        closed.setOtEstado(2);
        db.updateOT(closed);
        OrdenTrabajoJSON partial = db.getOTbyId(3);
        // State 3 together with otModificada 1 marks a partial order. Order 4, left untouched,
        // stays out of the upload list.
        partial.setOtEstado(3);
        partial.setOtModificada(1);
        db.updateOT(partial);

        List<OrdenTrabajo> sent = db.getFinishedPartialOTs();
        assertEquals(java.util.Arrays.asList(1, 3), ids(sent));
        // After the upload the closed order is gone and the partial one is clean again.
        db.updateOTs(sent);
        assertNull(db.getOTbyId(1));
        // Order 3 keeps state 3 after settling, and only its pending flag is cleared.
        assertEquals(3, db.getOTbyId(3).getOtEstado());
        assertTrue(db.getFinishedPartialOTs().isEmpty());

        // Two orders change state before the next upload: each keeps its change.
        db.addInfo(reply("\"listOTCorrectivo\":[" + correctivo(5) + "," + correctivo(6) + "]"));
        for (int id = 5; id <= 6; id++) {
            CambioEstado cambio = new CambioEstado();
            cambio.setOtId(id);
            // Each of the two corrective orders gets its own change to state 5.
            cambio.setOtEstado(5);
            db.insertCambioEstado(cambio);
        }
        sent = db.getFinishedPartialOTs();
        assertEquals(java.util.Arrays.asList(5, 6), ids(sent));
        // One change per order shows that the two changes stay with their own orders instead of
        // being merged into one.
        for (OrdenTrabajo ot : sent)
            assertEquals(1, ((OrdenTrabajoCorrectivoJSON) ot).getOtListCambiosEstados().size());
    }

    @Test
    public void updatePerfilReplacesTheLoggedInProfile() throws Exception {
        Database db = MyApplication.db;
        db.updatePerfil(new Gson().fromJson("{\"usuIdUsuario\":7,\"nombreCompleto\":\"Ana Ruiz\"}", PerfilUsuarioJSON.class));
        // The second profile replaces the first.
        db.updatePerfil(new Gson().fromJson("{\"usuIdUsuario\":3,\"nombreCompleto\":\"Bea Sanz\"}", PerfilUsuarioJSON.class));
        assertEquals(3, db.getPerfilLogueado().getUsuIdUsuario());
        // A separate instance counts the stored profile rows through the helper's DAO: one row
        // shows the profile was replaced, not appended.
        assertEquals(1, new Database(org.robolectric.RuntimeEnvironment.getApplication()).getMyDbHelper().getPerfilesDao().countOf());
    }
}
