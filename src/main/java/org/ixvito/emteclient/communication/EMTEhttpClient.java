/*
 * Wraps the app's requests to its maintenance server. Each public wrapper first checks
 * connectivity. It then builds a JSONMessage with a message code and payload through a private
 * helper and blocks on the returned Future. Finally it parses the reply with Gson and stamps the
 * "last_sync" preference. Every helper posts a multipart body to the "sincronize" path under the
 * base URL from getMainUrl(), with the Basic credentials login() stores, so login() or a stored
 * server id must come first. The body's "JSON" part carries the message, and signature and photo
 * files are added as extra parts. Exceptions raised while sending or parsing are reported to
 * Flurry and become a null return.
 */
package org.ixvito.emteclient.communication;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.StringBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixvito.emteclient.Utils;
import org.ixvito.emteclient.activities.MyApplication;
import org.ixvito.emteclient.beans.CodigoGeograficoJSON;
import org.ixvito.emteclient.beans.ElementoJSON;
import org.ixvito.emteclient.beans.HojaConductivoGeoJSON;
import org.ixvito.emteclient.beans.ImageItemJSON;
import org.ixvito.emteclient.beans.InfoMovilJSON;
import org.ixvito.emteclient.beans.OrdenTrabajo;
import org.ixvito.emteclient.beans.OrdenTrabajoCorrectivoJSON;
import org.ixvito.emteclient.beans.OrdenTrabajoJSON;
import org.ixvito.emteclient.beans.PerfilUsuarioJSON;
import org.ixvito.emteclient.beans.Servidores;
import org.ixvito.emteclient.beans.SolicitudAutoAsignacionJSON;
import org.ixvito.emteclient.beans.SolicitudConductivoGeoJSON;
import org.ixvito.emteclient.beans.SolicitudCorrectivoJSON;
import org.ixvito.emteclient.beans.SolicitudDescargaChecksJSON;
import org.ixvito.emteclient.beans.SolicitudMaterialJSON;
import org.ixvito.emteclient.beans.SolicitudOtrosMantenimientosJSON;

/**
 * One instance keeps the base URL and the Authorization value in instance fields. A client must
 * therefore be the one login() ran on, or rely on getMainUrl() finding the server through
 * preferences; the credentials have no such fallback.
 */
public class EMTEhttpClient {
    /**
     * Filled by login() or lazily by getMainUrl(), which every request reads it through.
     */
    String mainUrl = "";
    private static final String LOG_TAG = EMTEhttpClient.class.getSimpleName();
    /**
     * Used for the connectivity checks and for the default SharedPreferences. Those preferences
     * hold both the "lastserverid" read by getMainUrl() and the "last_sync" time the wrappers
     * write.
     */
    private final Context context;
    /**
     * Holds the full header value, "Basic " plus the Base64 of user:password, and only login()
     * sets it. Until then every request sends an empty Authorization header.
     */
    private String base64EncodedCredentials = "";

    /**
     * Does no I/O; the connection details arrive later through login() or getMainUrl().
     */
    public EMTEhttpClient(Context context) {
        this.context = context;
    }

    /**
     * Asks the server for the orders tied to one reference and fills in each returned order's
     * element and activity counts before handing the reply back. It returns null when offline or
     * on any exception, including a reply Gson cannot read as a JSONMessage. It blocks the calling
     * thread until the Future completes.
     */
    public JSONMessage getHistory(String referencia, InfoMovilJSON infoMovil) {
        // The offline check sits before the try. Going offline therefore logs no Flurry event and
        // leaves last_sync untouched.
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        // Declared outside the try so the catch can report whatever body arrived. It stays "" when
        // the failure comes before get() returns, for example a timeout or connection error
        // surfacing from get() as an exception.
        String respuesta = "";

        try {
            Future<String> getOT = getOTByActivo(referencia, infoMovil);
            // get() blocks until the HTTP exchange finishes or fails. A failed exchange throws
            // here, which skips both parsing and the last_sync update.
            respuesta = getOT.get();
            Log.d(LOG_TAG, "<- " + respuesta);

            // An HTML page, such as a server error page, is reported to Flurry, but parsing still
            // goes ahead. If Gson cannot read the page as a JSONMessage, the exception reaches the
            // catch below, which logs a second event.
            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            // Gson returns null for a null body. In that case getListOT() below throws, and the
            // catch turns that into a null result.
            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            // The counters restart for each order. Example: an order with two geographic codes
            // holding 2 and 3 elements, whose elements carry 1, 0, 2, 1 and 4 detail entries, ends
            // with numElementos 5 and numActividades 8.
            for (OrdenTrabajoJSON ot : response.getListOT()) {

                Iterator<CodigoGeograficoJSON> it = ot.getListCG().iterator();

                int nacts = 0;
                int nelems = 0;

                while (it.hasNext()) {
                    CodigoGeograficoJSON cg = it.next();
                    // An element with an empty detail list still adds 1 to nelems but adds 0 to
                    // nacts.
                    nelems += cg.getListElemento().size();

                    for (ElementoJSON elem : cg.getListElemento()) {
                        nacts += elem.getListDetallesOT().size();
                    }

                }

                // The counts are written into the very order objects Gson built, so the returned
                // response carries them.
                ot.setNumActividades(nacts);
                ot.setNumElementos(nelems);

            }

            // Written only after the reply parsed without an exception, as milliseconds since the
            // epoch. So "last_sync" marks the latest exchange of any kind whose reply parsed, not
            // just order syncs.
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            // The event carries the exception message and the raw body; the body key holds "" when
            // the failure came before any reply. Most wrappers share this event name, so the
            // message and body are what separate one failing call from another.
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the by-centre auto-assignment request and returns the server's parsed reply as it
     * came, without the count fill-in getHistory does. It returns null when offline or on any
     * exception.
     */
    public JSONMessage asignarOtsCentro(SolicitudAutoAsignacionJSON comunication, InfoMovilJSON info) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            // This helper sets a 240000 ms timeout on the request, so get() here can block for
            // about four minutes.
            Future<String> getOT = getOTByCentro(comunication, info);
            respuesta = getOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Same flow as asignarOtsCentro but with the by-reference message code. Its helper sets no
     * timeout, so the library's default applies while get() blocks.
     */
    public JSONMessage asignarOtsByReferencia(SolicitudAutoAsignacionJSON comunication, InfoMovilJSON info){
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> getOT = getOTByReferencia(comunication, info);
            respuesta = getOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();

            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the given orders for assignment with reset false. The helper splits them into
     * preventive-style and corrective-style lists and attaches each order's signature file. An
     * order whose runtime class does not match its type's list throws ClassCastException, which
     * the catch turns into null.
     */
    public JSONMessage asignarOT(List<OrdenTrabajo> list, InfoMovilJSON infoMovil) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = asignarAux(list, infoMovil);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Message code 8, creates a corrective order.
     */
    public JSONMessage crearCorrectivo(SolicitudCorrectivoJSON comunication, InfoMovilJSON info) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            // The helper sends reset false and only the JSON part, with no files attached.
            Future<String> synchronizeOT = crearCorrectivoAux(comunication, info);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts an other-maintenance request under the new-corrective-OM code. The flow matches
     * crearCorrectivo except for the payload type and message code.
     */
    public JSONMessage crearCorrectivoOM(SolicitudOtrosMantenimientosJSON comunication, InfoMovilJSON info) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = crearCorrectivoOMAux(comunication, info);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the same payload type as crearCorrectivoOM. Only the message code, the direct-creation
     * one, differs between the two calls.
     */
    public JSONMessage crearCorrectivoDirecto(SolicitudOtrosMantenimientosJSON comunication, InfoMovilJSON info) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = crearCorrectivoDirectoAux(comunication, info);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends only the device info, with empty order lists, under the assign-remove code and returns
     * the parsed reply.
     */
    public JSONMessage desAsignarOT(InfoMovilJSON infoMovil) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = desAsignarProces(infoMovil);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uploads the given orders with their signatures and local photos under the update code,
     * passing delete as the message's reset flag. Its request timeout is 320000 ms, so get() can
     * block for more than five minutes.
     */
    public JSONMessage synchronizeOT(List<OrdenTrabajo> list, InfoMovilJSON infoMovil, boolean delete) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = sendOT(list, infoMovil, delete);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Builds the find-reference request. It sets empty lists rather than nulls, so Gson writes
     * "listOT":[] and "listOTCorrectivo":[]; Gson skips null fields by default.
     */
    private Future<String> getOTByActivo(String referencia, InfoMovilJSON infoMovil) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setReferencia(referencia);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_FIND_REFERENCE);
        getMsg.setListOT(listOT);
        getMsg.setListOTCorrectivo(listOTCorrectivo);

        // The URL is plain string concatenation, so the base from getMainUrl() must end with a
        // slash. A base ending in "/app/" gives ".../app/sincronize".
        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        // Uses the stored header value, which is "" until login() runs.
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        // The whole message travels as one text form part named "JSON". The reply is read back as
        // a raw string, not as parsed JSON.
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        // With a null callback, the result arrives only through the returned Future, which the
        // public wrapper blocks on.
        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Same shape as getOTByActivo, but it carries the auto-assignment request under the by-centre
     * code.
     */
    private Future<String> getOTByCentro(SolicitudAutoAsignacionJSON comunication, InfoMovilJSON infoMovil) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setSolicitudAutoAsignacion(comunication);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_ASIGN_TO_USER_BY_CENTRO);
        getMsg.setListOT(listOT);
        getMsg.setListOTCorrectivo(listOTCorrectivo);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        //~4 minutos
        post.setTimeout(240000);

        // Because of the 240000 ms timeout set just above, this Future can stay pending for about
        // four minutes before failing.
        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Builds the checks-by-centre download request for obtenerChecksBtCentro, with empty order
     * lists and no timeout override.
     */
    private Future<String> getCheckByCentro(SolicitudDescargaChecksJSON comunication, InfoMovilJSON infoMovil) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setSolicitudDescargaChecksJSON(comunication);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_GET_CHECKS_BY_CENTRO);
        getMsg.setListOT(listOT);
        getMsg.setListOTCorrectivo(listOTCorrectivo);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Posts the check sheets held in MyApplication, not any parameter, under the save-sheet code.
     * The list must be non-empty, and its first sheet must name both signature paths; otherwise
     * get(0) or new File(null) throws, and guardarChecksLists reports it and returns null. Only
     * the first sheet's signatures are attached, client first, both as "firma" parts.
     */
    private Future<String> guardarChecksListsM(InfoMovilJSON infoMovil) {

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        // The sheets come from application-wide state, so whatever MyApplication holds at call
        // time is what gets sent.
        getMsg.setListHojasConductivo(MyApplication.getHojasConductivo());
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_SAVE_HOJA_CONDUCTIVO);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));

        //SI HAY IMAGENES, LAS ACOPLA COMO FICHEROS
        File firm = new File(getMsg.getListHojasConductivo().get(0).getFicheroFirmaCliente());
        // A path that does not exist on disk is skipped silently, and the sheet still goes out
        // without that signature.
        if (firm.exists()) {
            Log.d(LOG_TAG, "firmaCliente: " + firm.getName());
            body.addFilePart("firma", firm);
        }

        // The operator signature shares the "firma" part name with the client one. The two parts
        // differ only by their order in the body and their file names.
        File firmO = new File(getMsg.getListHojasConductivo().get(0).getFicheroFirmaOperario());
        if (firmO.exists()) {
            Log.d(LOG_TAG, "firmaOperario: " + firmO.getName());
            body.addFilePart("firma", firmO);
        }

        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;

    }

    /**
     * Same as getOTByCentro but with the by-reference code and no timeout override.
     */
    private Future<String> getOTByReferencia(SolicitudAutoAsignacionJSON comunication, InfoMovilJSON infoMovil) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setSolicitudAutoAsignacion(comunication);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_ASIGN_TO_USER_BY_REFERENCIA);
        getMsg.setListOT(listOT);
        getMsg.setListOTCorrectivo(listOTCorrectivo);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Unlike the lookup helpers, it sets no order lists, leaving whatever JSONMessage holds by
     * default, and it sends reset false explicitly.
     */
    private Future<String> crearCorrectivoAux(SolicitudCorrectivoJSON comunication, InfoMovilJSON infoMovil) {

        JSONMessage corMsg = new JSONMessage();
        corMsg.setInfoMovil(infoMovil);
        corMsg.setSolicitudCorrectivo(comunication);
        corMsg.setReset(false);
        corMsg.setMessage_code(JSONMessage.MESSAGE_CODE_NEW_CORRECTIVO);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);

        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(corMsg));
        body.addStringPart("JSON", new Gson().toJson(corMsg));
        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        // No timeout override and no callback, so the library's default timeout applies and the
        // Future is the only route to the reply.
        return AsyncHttpClient.getDefaultInstance().executeString(post, null);
    }

    /**
     * Carries the other-maintenance request in its own message field under the new-corrective-OM
     * code. Otherwise it is built like crearCorrectivoAux.
     */
    private Future<String> crearCorrectivoOMAux(SolicitudOtrosMantenimientosJSON comunication, InfoMovilJSON infoMovil) {

        JSONMessage corMsg = new JSONMessage();
        corMsg.setInfoMovil(infoMovil);
        corMsg.setSolicitudOtrosMantenimientos(comunication);
        corMsg.setReset(false);
        corMsg.setMessage_code(JSONMessage.MESSAGE_CODE_NEW_CORRECTIVO_OM);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);

        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(corMsg));
        body.addStringPart("JSON", new Gson().toJson(corMsg));
        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        return AsyncHttpClient.getDefaultInstance().executeString(post, null);
    }

    /**
     * Uses the same payload and field as crearCorrectivoOMAux; only the direct-creation message
     * code differs.
     */
    private Future<String> crearCorrectivoDirectoAux(SolicitudOtrosMantenimientosJSON comunication, InfoMovilJSON infoMovil) {

        JSONMessage corMsg = new JSONMessage();
        corMsg.setInfoMovil(infoMovil);
        corMsg.setSolicitudOtrosMantenimientos(comunication);
        corMsg.setReset(false);
        corMsg.setMessage_code(JSONMessage.MESSAGE_CODE_CREAR_CORRECTIVO_OM_DIRECTO);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);

        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(corMsg));
        body.addStringPart("JSON", new Gson().toJson(corMsg));
        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        return AsyncHttpClient.getDefaultInstance().executeString(post, null);
    }

    /**
     * Sorts orders by type into the two lists the message carries. Types outside the five handled
     * cases fall through the switch and are left out of the JSON. Their signature files are still
     * attached by the second loop.
     */
    private Future<String> asignarAux(List<OrdenTrabajo> list, InfoMovilJSON infoMovil) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCor = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        for (OrdenTrabajo ot : list) {
            // getType() must not return null, because a switch on a null enum throws
            // NullPointerException. That exception reaches the wrapper's catch.
            switch (ot.getType()) {

                case PREVENTIVO:
                case PREDICTIVO:
                case CONDUCTIVO:
                    // The cast needs the object to really be an OrdenTrabajoJSON. An order of a
                    // preventive-style type held in another class throws ClassCastException here.
                    listOT.add((OrdenTrabajoJSON) ot);
                    break;
                case CORRECTIVO:
                case OTROS:
                    listOTCor.add((OrdenTrabajoCorrectivoJSON) ot);
                    break;

            }

        }

        JSONMessage sendMsg = new JSONMessage();
        sendMsg.setInfoMovil(infoMovil);
        sendMsg.setReset(false);
        sendMsg.setMessage_code(JSONMessage.MESSAGE_CODE_ASIGN_TO_USER);
        sendMsg.setListOT(listOT);
        sendMsg.setListOTCorrectivo(listOTCor);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);

        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(sendMsg));
        body.addStringPart("JSON", new Gson().toJson(sendMsg));

        // Each order with an existing signature file adds one "firma" part. Three signed orders
        // therefore yield three parts with the same name, in list order.
        for (OrdenTrabajo ot : list) {

            if (ot.getOtFicheroFirma() != null) {
                File firma = new File(ot.getOtFicheroFirma());
                if (firma.exists()) {
                    Log.d(LOG_TAG, "firma: " + firma.getName());
                    body.addFilePart("firma", firma);
                }
            }

        }

        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        Future<String> fut = AsyncHttpClient.getDefaultInstance()
                .executeString(post, new AsyncHttpClient.StringCallback() {

                    @Override
                    public void onCompleted(Exception e,
                                            AsyncHttpResponse source, String result) {
                    }
                });

        return fut;
    }

    /**
     * Builds the update message from the orders, sending delete as reset, then attaches each
     * order's signature and local photos. Sorting by type works as in asignarAux, including
     * leaving unhandled types out of the JSON while still uploading their files.
     */
    private Future<String> sendOT(List<OrdenTrabajo> list, InfoMovilJSON infoMovil, boolean delete) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCor = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        for (OrdenTrabajo ot : list) {
            switch (ot.getType()) {

                case PREVENTIVO:
                case PREDICTIVO:
                case CONDUCTIVO:
                    listOT.add((OrdenTrabajoJSON) ot);
                    break;
                case CORRECTIVO:
                case OTROS:
                    listOTCor.add((OrdenTrabajoCorrectivoJSON) ot);
                    break;

            }

        }

        JSONMessage sendMsg = new JSONMessage();
        sendMsg.setInfoMovil(infoMovil);
        // The caller's delete flag is the only way reset can be true among these builders. Every
        // other builder that sets reset passes false.
        sendMsg.setReset(delete);
        sendMsg.setMessage_code(JSONMessage.MESSAGE_CODE_UPDATE_OTS);
        sendMsg.setListOT(listOT);
        sendMsg.setListOTCorrectivo(listOTCor);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);

        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(sendMsg));
        body.addStringPart("JSON", new Gson().toJson(sendMsg));

        for (OrdenTrabajo ot : list) {

            if (ot.getOtFicheroFirma() != null) {
                File firma = new File(ot.getOtFicheroFirma());
                if (firma.exists()) {
                    Log.d(LOG_TAG, "firma: " + firma.getName());
                    body.addFilePart("firma", firma);
                }
            }

            // Photos are scanned only when the order has an image list. Each image is handled in
            // its own try, so one bad URL skips that image without stopping the rest.
            if (ot.getOtListImages() != null) {

                for (ImageItemJSON it : ot.getOtListImages()) {

                    try {
                        // The prefix test is case-insensitive, so both "file:" and "FILE:" pass.
                        // Any other scheme is skipped and sent only as the URL inside the JSON.
                        if (!it.getImgURL().toLowerCase().startsWith("file:")) {
                            continue;
                        }
                        File foto = new File(it.getImgURL().split("file://")[1]);

                        if (foto.exists()) {
                            Log.d(LOG_TAG, "foto: " + foto.getName());
                            // Each photo becomes its own "imagen_ot" part, placed after that
                            // order's signature part.
                            body.addFilePart("imagen_ot", foto);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        }

        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        //~5 minutos
        post.setTimeout(320000);

        // The timeout set above is 320000 ms, which is 5 minutes 20 seconds and the longest any
        // request in this class uses.
        Future<String> fut = AsyncHttpClient.getDefaultInstance()
                .executeString(post, new AsyncHttpClient.StringCallback() {

                    @Override
                    public void onCompleted(Exception e,
                                            AsyncHttpResponse source, String result) {
                    }
                });

        return fut;
    }

    /**
     * Stores the base URL and the Basic credentials first, then posts the device info as a plain
     * JSON body to url + "login". The answer goes only to callback, and the method always returns
     * null. Because the fields are set before the connectivity check, later calls use the new URL
     * and credentials even when this login could not be sent.
     */
    public PerfilUsuarioJSON login(String url, String username, String password, InfoMovilJSON movil, final AsyncHttpClient.StringCallback callback) {

        mainUrl = url;
        // For user "user" and password "pw" the value is "Basic dXNlcjpwdw==". NO_WRAP keeps it on
        // one line, as a header requires. getBytes() uses the platform default charset, which
        // decides how any non-ASCII characters are encoded.
        base64EncodedCredentials = "Basic "
                + Base64.encodeToString(
                (username + ":" + password).getBytes(),
                Base64.NO_WRAP);

        if (!Utils.isInternetEnabled(context)) {
            // When offline, the callback fires at once on the calling thread with an exception, no
            // response and an empty string, so callback must not be null.
            callback.onCompleted(new Exception("No internet available"), null, "");
            return null;
        }

        // Unlike the other calls, this one posts to "login" rather than "sincronize", with a JSON
        // content type instead of a multipart body.
        AsyncHttpPost post = new AsyncHttpPost(url + "login");
        post.addHeader("Authorization", base64EncodedCredentials);
        Log.d(LOG_TAG, "--> " + new Gson().toJson(movil));
        StringBody body = new StringBody(new Gson().toJson(movil));
        post.getHeaders().set("content-type", "application/json");
        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        // The reply reaches callback when the exchange ends; the returned Future is discarded.
        AsyncHttpClient.getDefaultInstance()
                .executeString(post, callback);

        return null;
    }

    /**
     * Returns the cached base URL. When it is null or empty, the method finds the stored server
     * whose id matches the "lastserverid" preference and builds the URL from its address and
     * secure flag. If no stored server has that id, mainUrl stays empty, the lookup repeats on the
     * next call, and requests use the bare path "sincronize".
     */
    private String getMainUrl() {
        if (mainUrl == null || mainUrl.length() == 0) {
            int id = PreferenceManager.getDefaultSharedPreferences(context).getInt("lastserverid", -1);

            // Scans all stored servers on each lookup and stops at the first id match.
            for (Servidores serv : MyApplication.db.queryForAllServidores()) {

                if (serv.getSerId() == id) {
                    // The result is cached in mainUrl. A later change of "lastserverid" therefore
                    // has no effect until mainUrl is emptied or login() overwrites it.
                    mainUrl = Utils.getUrl(serv.getDireccion(), serv.isSecure(), context);
                    break;
                }

            }


        }
        return mainUrl;

    }

    /**
     * Sends only the device info and empty order lists under the assign-remove code.
     */
    private Future<String> desAsignarProces(InfoMovilJSON infoMovil) {
        List<OrdenTrabajoJSON> listOT = new ArrayList<OrdenTrabajoJSON>();
        List<OrdenTrabajoCorrectivoJSON> listOTCorrectivo = new ArrayList<OrdenTrabajoCorrectivoJSON>();

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_ASIGN_REMOVE);
        getMsg.setListOT(listOT);
        getMsg.setListOTCorrectivo(listOTCorrectivo);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Downloads the checks for a centre through getCheckByCentro and returns the parsed reply. It
     * follows the other wrappers' null-on-failure handling and last_sync stamp.
     */
    public JSONMessage obtenerChecksBtCentro(SolicitudDescargaChecksJSON comunication, InfoMovilJSON info) {
        comunication.getCentroId();
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> getChecks = getCheckByCentro(comunication, info);
            respuesta = getChecks.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uploads the check sheets held in MyApplication. Its failure event has a name no other
     * wrapper uses, so sheet-upload failures appear separately in Flurry.
     */
    public JSONMessage guardarChecksLists(InfoMovilJSON infoMovil) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            // An empty sheet list or a missing signature path throws inside the helper, before any
            // request exists, and ends in the catch with respuesta still "".
            Future<String> guardarChecksList = guardarChecksListsM(infoMovil);
            respuesta = guardarChecksList.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en guardar Hoja checklist", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests materials for the given solicitud through getMaterialAux, with its 240000 ms
     * timeout, and returns the parsed reply.
     */
    public JSONMessage getMateriales(InfoMovilJSON infoMovil, SolicitudMaterialJSON solicitud) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = getMaterialAux(infoMovil, solicitud);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Carries the material request under the get-materials code. Both getMateriales and
     * getRecambios call it, so they send identical messages for the same arguments.
     */
    private Future<String> getMaterialAux(InfoMovilJSON infoMovil, SolicitudMaterialJSON solicitud) {

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setSolicitudMaterial(solicitud);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_OBTENER_MATERIALES);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        //~4 minutos
        post.setTimeout(240000);

        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Goes through getMaterialAux with the same message code as getMateriales. The two calls
     * differ only in what the caller puts in solicitud.
     */
    public JSONMessage getRecambios(InfoMovilJSON infoMovil, SolicitudMaterialJSON solicitud) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = getMaterialAux(infoMovil, solicitud);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Requests the conductive template list for the geographic request and returns the parsed
     * reply; its helper sets a 240000 ms timeout.
     */
    public JSONMessage obtenerListaConductivo(SolicitudConductivoGeoJSON comunication, InfoMovilJSON info) {
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> getConductivos = getListaConductivoByCG(comunication, info);
            respuesta = getConductivos.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the template-list request. It sets no order lists and carries only the device info
     * and the geographic request.
     */
    private Future<String> getListaConductivoByCG(SolicitudConductivoGeoJSON comunication, InfoMovilJSON infoMovil) {

        JSONMessage getMsg = new JSONMessage();
        getMsg.setInfoMovil(infoMovil);
        getMsg.setSolicitudConductivoGeo(comunication);
        getMsg.setMessage_code(JSONMessage.MESSAGE_CODE_CONDUCTIVO_GEO_OBTENER_LISTA_PLANTILLA);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);
        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(getMsg));
        body.addStringPart("JSON", new Gson().toJson(getMsg));
        post.setHeader("Accept", "GZIP");
        post.setBody(body);

        //~4 minutos
        post.setTimeout(240000);

        Future<String> result = AsyncHttpClient.getDefaultInstance()
                .executeString(post, null);

        return result;
    }

    /**
     * Saves one filled conductive sheet. The helper wraps the sheet in a fresh request object and
     * attaches the operator signature held in MyApplication.
     */
    public JSONMessage enviarConductivoCG(HojaConductivoGeoJSON hCG, InfoMovilJSON info){
        if (!Utils.isInternetEnabled(context)) {
            return null;
        }

        String respuesta = "";

        try {
            Future<String> synchronizeOT = realizaEnvioConductivoCG(hCG, info);
            respuesta = synchronizeOT.get();
            Log.d(LOG_TAG, "-> " + respuesta);

            if (respuesta != null && respuesta.startsWith("<html")) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Recibido desde servidor", "" + respuesta);
                FlurryAgent.logEvent("Error al sincronizar", eventMap);
            }

            JSONMessage response = new Gson().fromJson(respuesta, JSONMessage.class);

            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("last_sync", new Date().getTime())
                    .apply();
            return response;

        } catch (Exception e) {
            Map<String, String> eventMap = new HashMap<String, String>();

            try {
                eventMap.put("Excepcion", e.getMessage());
            } catch (Exception exp) {
            }

            eventMap.put("Recibido desde servidor", "" + respuesta);
            FlurryAgent.logEvent("Error en synchronizeOT", eventMap);
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The sheet travels inside a new SolicitudConductivoGeoJSON as its completed sheet, not as a
     * field of the message itself.
     */
    private Future<String> realizaEnvioConductivoCG(HojaConductivoGeoJSON hCG, InfoMovilJSON infoMovil){
        JSONMessage corMsg = new JSONMessage();
        corMsg.setInfoMovil(infoMovil);
        SolicitudConductivoGeoJSON send = new SolicitudConductivoGeoJSON();
        send.setHojaRealizada(hCG);
        corMsg.setSolicitudConductivoGeo(send);
        corMsg.setReset(false);
        corMsg.setMessage_code(JSONMessage.MESSAGE_CODE_HOJA_CONDUCTIVO_GEO_SAVE);

        AsyncHttpPost post = new AsyncHttpPost(getMainUrl() + "sincronize");
        post.addHeader("Authorization", base64EncodedCredentials);

        MultipartFormDataBody body = new MultipartFormDataBody();

        Log.d(LOG_TAG, "-> " + new Gson().toJson(corMsg));
        body.addStringPart("JSON", new Gson().toJson(corMsg));

        //imagen firma operario
        if (MyApplication.getFicheroFirmaOperarioGeo() != null) {
            // The path comes from application-wide state, so it is whichever signature was last
            // stored there. A file missing on disk leaves the sheet without a signature part.
            File firmO = new File(MyApplication.getFicheroFirmaOperarioGeo());
            if (firmO.exists()) {
                Log.d(LOG_TAG, "firmaOperario: " + firmO.getName());
                body.addFilePart("firma", firmO);
            }
        }

        post.setBody(body);
        post.setHeader("Accept", "GZIP");

        // Returned with a null callback and no timeout override, as in the corrective helpers.
        return AsyncHttpClient.getDefaultInstance().executeString(post, null);

    }
}
