/*
 * Runs each client background task directly against the test server, without the UI: login,
 * Synchronizer, AssignerByCentro, AssignerByReferencia, DesAssigner, CorrectivoCreator, the
 * checklist and conductivo download and save tasks, and ObtenerMaterial. Each task takes an
 * activity and a callback. The test clears the shared done slot, executes the task and awaits the
 * callback's value. It then checks server.state(), server.files, MyApplication.db or the sheet
 * lists held by MyApplication. Every test calls login before using the other tasks.
 */
package org.ixvito.emteclient.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.ixvito.emteclient.StandInTest;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.ComentarioJSON;
import org.ixvito.emteclient.beans.HojaConductivoGeoJSON;
import org.ixvito.emteclient.beans.MaterialJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.SolicitudAutoAsignacionJSON;
import org.ixvito.emteclient.beans.SolicitudConductivoGeoJSON;
import org.ixvito.emteclient.beans.SolicitudCorrectivoJSON;
import org.ixvito.emteclient.beans.SolicitudDescargaChecksJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Each server job, from the client's task to the stand-in's reply and into the app's database. */
public class ServerJobsTest extends StandInTest {

    /**
     * A one-element array so that lambdas can store the callback's result. Null means the callback
     * has not run yet, so it must be reset before each task, or await would return at once on the
     * old value.
     */
    private final Boolean[] done = new Boolean[1];

    /**
     * Runs a full Synchronizer pass and requires it to report true.
     */
    private void sync(Activity act) throws Exception {
        done[0] = null;
        new Synchronizer(act, result -> done[0] = result).execute();
        await(() -> done[0] != null);
        assertTrue(done[0]);
    }

    /**
     * Linear search by otId in the named server list. It returns null when no entry matches.
     */
    private JsonObject ot(String list, int id) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray(list))
            if (e.getAsJsonObject().get("otId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void loginChecksTheCredentials() throws Exception {
        JSONMessage refused = new Gson().fromJson(login("ana", "mala"), JSONMessage.class);
        // A wrong password gives the error code and no user profile.
        assertEquals(JSONMessage.MESSAGE_CODE_ERROR, refused.getMessage_code());
        assertNull(refused.getPerfilUsuario());

        JSONMessage accepted = new Gson().fromJson(login("ana", "clave7"), JSONMessage.class);
        assertEquals(JSONMessage.MESSAGE_CODE_OK, accepted.getMessage_code());
        assertEquals("Ana Ruiz", accepted.getPerfilUsuario().getNombreCompleto());
        // A successful login carries the profile and the two centres.
        assertEquals(2, accepted.getListCentros().size());
    }

    @Test
    public void syncUploadsChangesAndPrunesByTheLiveList() throws Exception {
        login("ana", "clave7");
        Activity act = activity();
        sync(act);
        // The first sync downloads the user's two work orders into the local database.
        assertEquals(2, MyApplication.db.getAllOTs().size());

        OrdenTrabajoJSON local = MyApplication.db.getOTbyId(1001);
        local.setOtEstado(3);
        // A new state together with the modified flag marks the order for upload. The added
        // comment rides along with it.
        local.setOtModificada(1);
        MyApplication.db.updateOT(local);
        ComentarioJSON comentario = new ComentarioJSON();
        comentario.setOtIdOrdenTrabajo(1001);
        comentario.setOtcComentario("Falta repuesto");
        MyApplication.db.insertComentario(comentario);
        // Setting asignadoA to 0 on the server takes 2001 away from the user before the second
        // sync.
        ot("listOTCorrectivo", 2001).addProperty("asignadoA", 0);
        // As after a restart: a new client that has not logged in finds the server it last used.
        MyApplication.client = new EMTEhttpClient(act);
        sync(act);

        JsonObject stored = ot("listOT", 1001);
        assertEquals(3, stored.get("otEstado").getAsInt());
        assertEquals("Falta repuesto", stored.getAsJsonArray("otListComentarios").get(0).getAsJsonObject().get("otcComentario").getAsString());
        // After the upload, no finished or partial orders are left waiting on the device.
        assertTrue(MyApplication.db.getFinishedPartialOTs().isEmpty());
        // 2001 is no longer the user's, so the live list drops it from the device.
        assertNull(MyApplication.db.getOTCorrectivoById(2001));
        assertNotNull(MyApplication.db.getOTbyId(1001));
    }

    @Test
    public void assignByGeographicCodeAndByReference() throws Exception {
        login("ana", "clave7");
        SolicitudAutoAsignacionJSON porCodigo = new SolicitudAutoAsignacionJSON();
        porCodigo.setCodigoGeofrafico("G12");
        porCodigo.getTipoAsignacion().add(SolicitudAutoAsignacionJSON.TipoAsignacion.PREVENTIVO);
        // A preventive assignment by code G12 brings order 1002 into the local database, and the
        // server records asignadoA 7 for it.
        new AssignerByCentro(activity(), asignado -> done[0] = asignado).execute(porCodigo);
        await(() -> done[0] != null);
        assertTrue(done[0]);
        assertNotNull(MyApplication.db.getOTbyId(1002));
        assertEquals(7, ot("listOT", 1002).get("asignadoA").getAsInt());

        done[0] = null;
        SolicitudAutoAsignacionJSON porReferencia = new SolicitudAutoAsignacionJSON();
        porReferencia.setCodigoGeofrafico("REF-S01");
        porReferencia.getTipoAsignacion().add(SolicitudAutoAsignacionJSON.TipoAsignacion.PREVENTIVO);
        // The same request type with a reference instead of a code, sent through
        // AssignerByReferencia, brings in order 1003.
        new AssignerByReferencia(activity(), asignado -> done[0] = asignado).execute(porReferencia);
        await(() -> done[0] != null);
        assertTrue(done[0]);
        assertNotNull(MyApplication.db.getOTbyId(1003));

        done[0] = null;
        // The request is reused with code G99, for which the server assigns nothing, so the
        // callback gets false.
        porCodigo.setCodigoGeofrafico("G99");
        new AssignerByCentro(activity(), asignado -> done[0] = asignado).execute(porCodigo);
        await(() -> done[0] != null);
        assertFalse(done[0]);
    }

    @Test
    public void unassignAllEmptiesTheDevice() throws Exception {
        login("ana", "clave7");
        sync(activity());
        done[0] = null;
        // Unassigning every local order empties the database, and on the server asignadoA goes
        // back to 0.
        new DesAssigner(activity(), desasignado -> done[0] = desasignado).execute(MyApplication.db.getAllOTs());
        await(() -> done[0] != null);
        assertTrue(done[0]);
        assertTrue(MyApplication.db.getAllOTs().isEmpty());
        assertEquals(0, ot("listOT", 1001).get("asignadoA").getAsInt());
    }

    @Test
    public void createCorrectiveFromAPreventiveElement() throws Exception {
        login("ana", "clave7");
        SolicitudCorrectivoJSON solicitud = new SolicitudCorrectivoJSON();
        solicitud.setOtId(1001);
        solicitud.setEleIdElemento(501);
        solicitud.setPrioridad(1);
        solicitud.setDescripcion("Sustituir cierre");
        new CorrectivoCreator(activity(), created -> done[0] = created).execute(solicitud);
        await(() -> done[0] != null);
        assertTrue(done[0]);
        // On success the creator leaves a message in MyApplication.comentarioNuevoCorrectivo, and
        // the server's list grows from 2 to 3.
        assertTrue(MyApplication.comentarioNuevoCorrectivo.startsWith("Creado correctivo"));
        assertEquals(3, server.state().getAsJsonArray("listOTCorrectivo").size());

        done[0] = null;
        // A description of only a space is refused, and the count stays at 3.
        solicitud.setDescripcion(" ");
        new CorrectivoCreator(activity(), created -> done[0] = created).execute(solicitud);
        await(() -> done[0] != null);
        assertFalse(done[0]);
        assertEquals(3, server.state().getAsJsonArray("listOTCorrectivo").size());
    }

    @Test
    public void checklistDownloadAndSave() throws Exception {
        login("ana", "clave7");
        SolicitudDescargaChecksJSON solicitud = new SolicitudDescargaChecksJSON();
        solicitud.setCentroId(1);
        // Downloads the checklist of centre 1 into MyApplication.getHojasConductivo(), whose first
        // sheet has 3 lines.
        new ObtenerCheckTask(activity(), result -> done[0] = result).execute(solicitud);
        await(() -> done[0] != null);
        assertEquals(3, MyApplication.getHojasConductivo().get(0).getListDetalles().size());

        // Empty signature files are created in the database's folder and their paths are set on
        // the sheet before it is saved.
        File firma = new File(MyApplication.db.getMyDbHelper().getReadableDatabase().getPath()).getParentFile();
        File cliente = new File(firma, "firma_CLIENTE.png"), operario = new File(firma, "firma_OPERARIO.png");
        new FileOutputStream(cliente).close();
        new FileOutputStream(operario).close();
        MyApplication.getHojasConductivo().get(0).setFicheroFirmaCliente(cliente.getPath());
        MyApplication.getHojasConductivo().get(0).setFicheroFirmaOperario(operario.getPath());
        MyApplication.getHojasConductivo().get(0).getListDetalles().get(0).setHcIdResultado(1);
        done[0] = null;
        new SaveCheckListTask(activity(), result -> done[0] = result).execute();
        await(() -> done[0] != null);
        assertTrue(done[0]);
        // After a successful save, the in-memory sheet list is cleared to null.
        assertNull(MyApplication.getHojasConductivo());
        assertEquals(1, server.state().getAsJsonArray("hojasRealizadas").size());
        assertTrue(server.files.containsKey("firma_OPERARIO.png"));
    }

    @Test
    public void conductivoListAndSave() throws Exception {
        login("ana", "clave7");
        SolicitudConductivoGeoJSON solicitud = new SolicitudConductivoGeoJSON();
        solicitud.setCodigoGeograficoId(11);
        // Loads the conductivo sheets for code 11 into MyApplication.getHojasConductivoGeo(). The
        // first sheet is then saved with an observation, which the server is expected to store in
        // hcObservacion.
        new ObtenerListaConductivo(activity(), result -> done[0] = result).execute(solicitud);
        await(() -> done[0] != null);
        List<HojaConductivoGeoJSON> hojas = MyApplication.getHojasConductivoGeo();
        assertEquals("Conductivo bombeo", hojas.get(0).getHcgNombre());

        done[0] = null;
        hojas.get(0).setHcObservacion("Sondas limpias");
        new SaveConductivoGeoTask(activity(), result -> done[0] = result).execute(hojas.get(0));
        await(() -> done[0] != null);
        assertEquals("Sondas limpias", server.state().getAsJsonArray("conductivosRealizados").get(0).getAsJsonObject().get("hcObservacion").getAsString());
    }

    @Test
    public void materialsOfAStoreAndOfASparePart() throws Exception {
        login("ana", "clave7");
        final Object[] result = new Object[1];
        // The two-argument request is expected to return 2 materials, and the three-argument form
        // at 417 returns a list headed by the named part.
        new ObtenerMaterial(activity(), new SolicitudMaterialJSON(1, 1), list -> result[0] = list).execute();
        await(() -> result[0] != null);
        assertEquals(2, ((List<MaterialJSON>) result[0]).size());

        result[0] = null;
        new ObtenerMaterial(activity(), new SolicitudMaterialJSON(1, 2, 1), list -> result[0] = list).execute();
        await(() -> result[0] != null);
        assertEquals("Cierre mecánico 35 mm", ((List<MaterialJSON>) result[0]).get(0).getNombreMaterial());
    }
}
