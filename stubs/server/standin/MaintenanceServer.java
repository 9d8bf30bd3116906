package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maintenance server that the app talks to (the real one can't be had here).
 * It listens on 127.0.0.1, keeps its state in memory, loaded from a JSON data file (users,
 * catalogues, work orders, checklist sheets, conductivo templates), and answers the app's two
 * endpoints, {@code POST <base>login} and {@code POST <base>sincronize}, computing each reply from
 * the request and its state. Uploaded files (signatures, photos) are kept by name and served back
 * under {@code <base>imagen/<name>}.
 *
 * Start it on its own with the command in README.md; port 0 takes a free port.
 */
public class MaintenanceServer {

    static final int OK = 200, ERROR = -1;

    private final JsonObject data;
    private final HttpServer http;
    /** OT ids already handed to each device (keyed by the device id the app sends as IMEI). */
    private final Map<String, Set<Integer>> delivered = new HashMap<>();
    /** Last user seen on each device, for requests that come without credentials. */
    private final Map<String, JsonObject> deviceUser = new HashMap<>();
    /** Files received: name to content. */
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 9000;

    public MaintenanceServer(JsonObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static MaintenanceServer start(Path dataFile, int port) throws IOException {
        String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new MaintenanceServer(JsonParser.parseString(json).getAsJsonObject(), port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        MaintenanceServer server = start(file, port);
        System.out.println("Maintenance stand-in on 127.0.0.1:" + server.port() + " (server address for the app)");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // Waits (a second at most) for replies in progress, so no client is left waiting on one.
        http.stop(1);
    }

    /** The server's own record of everything, for checks. */
    public JsonObject state() {
        return data;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        JsonObject reply;
        if ("GET".equals(ex.getRequestMethod()) && path.contains("/imagen/")) {
            byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) try (OutputStream out = ex.getResponseBody()) { out.write(file); }
            ex.close();
            return;
        } else if (path.endsWith("/login")) {
            reply = login(ex.getRequestHeaders().getFirst("Authorization"), JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if (path.endsWith("/sincronize")) {
            Map<String, byte[]> parts = new HashMap<>();
            JsonObject msg = JsonParser.parseString(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, parts)).getAsJsonObject();
            files.putAll(parts);
            JsonObject user = user(ex.getRequestHeaders().getFirst("Authorization"), msg.getAsJsonObject("infoMovil"));
            reply = user == null ? error("Usuario no autorizado") : sincronize(msg, user);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body: returns the JSON part, puts file parts in files. */
    static String multipart(String contentType, byte[] body, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String json = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                files.put(headers.substring(f + 10, headers.indexOf('"', f + 10)), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (headers.contains("name=\"JSON\"")) {
                json = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return json;
    }

    // ---------------------------------------------------------------- users and login

    private JsonObject userByCredentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (JsonElement u : data.getAsJsonArray("usuarios")) {
            JsonObject user = u.getAsJsonObject();
            if (pair.length == 2 && user.get("login").getAsString().equals(pair[0]) && user.get("password").getAsString().equals(pair[1])) return user;
        }
        return null;
    }

    private JsonObject user(String authorization, JsonObject infoMovil) {
        String device = infoMovil == null || !infoMovil.has("IMEI") ? "" : infoMovil.get("IMEI").getAsString();
        JsonObject user = userByCredentials(authorization);
        if (user != null) deviceUser.put(device, user);
        return user != null ? user : deviceUser.get(device);
    }

    private JsonObject login(String authorization, JsonObject infoMovil) {
        JsonObject user = user(authorization, infoMovil);
        if (userByCredentials(authorization) == null) return error("Usuario o contraseña incorrectos");
        JsonObject reply = catalogues(user);
        reply.addProperty("comentario", "Bienvenido " + user.get("nombreCompleto").getAsString());
        return reply;
    }

    private JsonObject catalogues(JsonObject user) {
        JsonObject reply = ok();
        JsonObject perfil = new JsonObject();
        for (String key : new String[]{"usuIdUsuario", "mail", "nombreCompleto", "empresaNombre", "nombrePerfil"}) perfil.add(key, user.get(key));
        reply.add("perfilUsuario", perfil);
        JsonArray usuarios = new JsonArray();
        for (JsonElement u : data.getAsJsonArray("usuarios")) {
            JsonObject other = new JsonObject();
            other.add("usuIdUsuario", u.getAsJsonObject().get("usuIdUsuario"));
            other.add("nombreCompleto", u.getAsJsonObject().get("nombreCompleto"));
            usuarios.add(other);
        }
        reply.add("listUsuario", usuarios);
        for (String key : new String[]{"listCentros", "listCG", "listInstalacion", "listPeriocidades", "listUnidadsMedida", "listAlmacen"}) reply.add(key, data.get(key));
        return reply;
    }

    // ---------------------------------------------------------------- sincronize

    private JsonObject sincronize(JsonObject msg, JsonObject user) {
        int code = msg.has("message_code") ? msg.get("message_code").getAsInt() : ERROR;
        int userId = user.get("usuIdUsuario").getAsInt();
        Set<Integer> sent = delivered.computeIfAbsent(msg.getAsJsonObject("infoMovil").get("IMEI").getAsString(), k -> new HashSet<>());
        switch (code) {
            case 4: return synchronize(msg, user, sent);
            case 6: return history(str(msg, "referencia"));
            case 7: return assignGiven(msg, userId, sent);
            case 8: return newCorrective(msg.getAsJsonObject("solicitudCorrectivo"));
            case 9: case 10: return selfAssign(code, msg.getAsJsonObject("solicitudAutoAsignacion"), userId, sent);
            case 11: return unassignAll(userId, sent);
            case 12: return checklists(msg.getAsJsonObject("solicitudDescargaChecksJSON"));
            case 13: return saveChecklists(msg.getAsJsonArray("listHojasConductivo"));
            case 14: case 16: return otherCorrective(code, msg.getAsJsonObject("solicitudOtrosMantenimientos"));
            case 15: return materials(msg.getAsJsonObject("solicitudMaterial"));
            case 17: return conductivoTemplates(msg.getAsJsonObject("solicitudConductivoGeo"));
            case 18: return saveConductivo(msg.getAsJsonObject("solicitudConductivoGeo"));
            default: return error("Operación desconocida: " + code);
        }
    }

    /** Code 4: applies the uploaded OTs, then answers the user's OTs not yet on the device and the live id lists. */
    private JsonObject synchronize(JsonObject msg, JsonObject user, Set<Integer> sent) {
        if (msg.has("reset") && msg.get("reset").getAsBoolean()) sent.clear();
        for (String list : new String[]{"listOT", "listOTCorrectivo"}) {
            if (!msg.has(list)) continue;
            for (JsonElement e : msg.getAsJsonArray(list)) {
                JsonObject upload = e.getAsJsonObject();
                JsonObject stored = find(list, upload.get("otId").getAsInt());
                if (stored == null) return error("\"OT desconocida: " + upload.get("otId") + "\"");
                int owner = stored.get("asignadoA").getAsInt();
                for (Map.Entry<String, JsonElement> field : upload.entrySet()) stored.add(field.getKey(), field.getValue());
                int estado = stored.get("otEstado").getAsInt();
                if (estado == 7) stored.addProperty("otEstado", 1);
                stored.addProperty("asignadoA", estado == 2 || estado == 7 ? 0 : owner);
                for (JsonElement img : stored.getAsJsonArray("otListImages")) {
                    JsonObject image = img.getAsJsonObject();
                    String url = image.get("imgURL").getAsString();
                    if (url.startsWith("file:")) image.addProperty("imgURL", "http://URL_REPLACE/restws/imagen/" + url.substring(url.lastIndexOf('/') + 1));
                }
            }
        }
        JsonObject reply = catalogues(user);
        int userId = user.get("usuIdUsuario").getAsInt();
        for (String list : new String[]{"listOT", "listOTCorrectivo"}) {
            JsonArray ots = new JsonArray(), live = new JsonArray();
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject ot = e.getAsJsonObject();
                int estado = ot.get("otEstado").getAsInt();
                if (ot.get("asignadoA").getAsInt() != userId || estado == 2) continue;
                live.add(ot.get("otId"));
                if (sent.add(ot.get("otId").getAsInt())) ots.add(ot);
            }
            reply.add(list, ots);
            reply.add(list.equals("listOT") ? "listOTvivas" : "listOTvivasCorrectivo", live);
        }
        return reply;
    }

    /** Code 6: every OT, in any state, on an element with that reference. */
    private JsonObject history(String referencia) {
        JsonObject reply = ok();
        JsonArray ots = new JsonArray(), correctivos = new JsonArray();
        Set<Integer> elements = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("listOT")) {
            JsonObject ot = e.getAsJsonObject();
            boolean match = false;
            for (JsonElement cg : ot.getAsJsonArray("listCG"))
                for (JsonElement el : cg.getAsJsonObject().getAsJsonArray("listElemento"))
                    if (el.getAsJsonObject().get("referencia").getAsString().equalsIgnoreCase(referencia)) {
                        match = true;
                        elements.add(el.getAsJsonObject().get("eleIdElemento").getAsInt());
                    }
            if (match) ots.add(ot);
        }
        for (JsonElement e : data.getAsJsonArray("listOTCorrectivo"))
            if (elements.contains(e.getAsJsonObject().get("otIdElemento").getAsInt())) correctivos.add(e);
        reply.add("listOT", ots);
        reply.add("listOTCorrectivo", correctivos);
        if (ots.size() + correctivos.size() == 0) {
            reply.addProperty("message_code", ERROR);
            reply.addProperty("comentario", "No hay órdenes para la referencia " + referencia);
        }
        return reply;
    }

    /** Code 7: assigns the given OTs to the user. */
    private JsonObject assignGiven(JsonObject msg, int userId, Set<Integer> sent) {
        JsonObject reply = ok();
        for (String list : new String[]{"listOT", "listOTCorrectivo"}) {
            JsonArray assigned = new JsonArray();
            for (JsonElement e : msg.getAsJsonArray(list)) {
                JsonObject ot = find(list, e.getAsJsonObject().get("otId").getAsInt());
                if (ot == null || ot.get("otEstado").getAsInt() == 2) return error("La OT " + e.getAsJsonObject().get("otId") + " no se puede asignar");
                ot.addProperty("asignadoA", userId);
                sent.add(ot.get("otId").getAsInt());
                assigned.add(ot);
            }
            reply.add(list, assigned);
        }
        return reply;
    }

    /** Codes 9 (geographic code "G<id>" or centre "C<id>") and 10 (element reference): assigns the free OTs found. */
    private JsonObject selfAssign(int code, JsonObject solicitud, int userId, Set<Integer> sent) {
        String key = str(solicitud, "codigoGeofrafico");
        Set<Integer> cgIds = new HashSet<>();
        Set<String> cgNames = new HashSet<>();
        if (code == 9) {
            for (JsonElement e : data.getAsJsonArray("listCG")) {
                JsonObject cg = e.getAsJsonObject();
                if (key.equals("G" + cg.get("idCodGeografico").getAsInt()) || key.equals("C" + cg.get("idCentro").getAsInt())) {
                    cgIds.add(cg.get("idCodGeografico").getAsInt());
                    cgNames.add(cg.get("codigoGeografico").getAsString());
                }
            }
            if (cgIds.isEmpty()) return error("Código desconocido: " + key);
        }
        long desde = solicitud.has("fechaInicio") ? solicitud.get("fechaInicio").getAsLong() : 0;
        long hasta = solicitud.has("fechaFin") && solicitud.get("fechaFin").getAsLong() > 0 ? solicitud.get("fechaFin").getAsLong() : Long.MAX_VALUE;
        String tipos = String.valueOf(solicitud.get("tipoAsignacion"));
        JsonObject found = code == 10 ? history(key) : null;
        if (found != null && found.get("message_code").getAsInt() == ERROR) return found;
        JsonObject reply = ok();
        int count = 0;
        for (String list : new String[]{"listOT", "listOTCorrectivo"}) {
            JsonArray assigned = new JsonArray();
            if (tipos.contains(list.equals("listOT") ? "PREVENTIVO" : "CORRECTIVO")) {
                for (JsonElement e : found != null ? found.getAsJsonArray(list) : data.getAsJsonArray(list)) {
                    JsonObject ot = e.getAsJsonObject();
                    long fecha = ot.get("otFechaAlta").getAsLong();
                    if (ot.get("asignadoA").getAsInt() != 0 || ot.get("otEstado").getAsInt() == 2 || fecha < desde || fecha > hasta) continue;
                    if (found == null && !(list.equals("listOT") ? inCodes(ot, cgIds) : cgNames.contains(str(ot, "otNombreCG")))) continue;
                    ot.addProperty("asignadoA", userId);
                    sent.add(ot.get("otId").getAsInt());
                    assigned.add(ot);
                }
            }
            count += assigned.size();
            reply.add(list, assigned);
        }
        reply.addProperty("comentario", count + " OT asignadas");
        return reply;
    }

    private static boolean inCodes(JsonObject ot, Set<Integer> cgIds) {
        for (JsonElement cg : ot.getAsJsonArray("listCG"))
            if (cgIds.contains(cg.getAsJsonObject().get("codGerograficoId").getAsInt())) return true;
        return false;
    }

    /** Code 11: gives back every OT of the user. */
    private JsonObject unassignAll(int userId, Set<Integer> sent) {
        int count = 0;
        for (String list : new String[]{"listOT", "listOTCorrectivo"})
            for (JsonElement e : data.getAsJsonArray(list))
                if (e.getAsJsonObject().get("asignadoA").getAsInt() == userId && e.getAsJsonObject().get("otEstado").getAsInt() != 2) {
                    e.getAsJsonObject().addProperty("asignadoA", 0);
                    count++;
                }
        sent.clear();
        JsonObject reply = ok();
        reply.add("listOTvivas", new JsonArray());
        reply.add("listOTvivasCorrectivo", new JsonArray());
        reply.addProperty("comentario", count + " OT desasignadas");
        return reply;
    }

    /** Code 8: a corrective on an element of a preventive OT. */
    private JsonObject newCorrective(JsonObject solicitud) {
        if (str(solicitud, "descripcion").trim().isEmpty()) return error("Falta la descripción");
        JsonObject ot = find("listOT", solicitud.get("otId").getAsInt());
        if (ot == null) return error("OT desconocida: " + solicitud.get("otId"));
        for (JsonElement cg : ot.getAsJsonArray("listCG"))
            for (JsonElement el : cg.getAsJsonObject().getAsJsonArray("listElemento"))
                if (el.getAsJsonObject().get("eleIdElemento").getAsInt() == solicitud.get("eleIdElemento").getAsInt()) {
                    JsonObject cor = corrective(1, str(solicitud, "descripcion"), solicitud.get("prioridad").getAsInt(), cg.getAsJsonObject().get("codGeofraficoName").getAsString(), str(ot, "otInstalacion"));
                    cor.add("otIdElemento", el.getAsJsonObject().get("eleIdElemento"));
                    cor.add("otNombreElemento", el.getAsJsonObject().get("nombre"));
                    return created(cor);
                }
        return error("Elemento desconocido: " + solicitud.get("eleIdElemento"));
    }

    /** Codes 14 (from a checklist line) and 16 (direct): a corrective of another maintenance. */
    private JsonObject otherCorrective(int code, JsonObject solicitud) {
        if (str(solicitud, "descripcion").trim().isEmpty()) return error("Falta la descripción");
        JsonObject cg = byId("listCG", "idCodGeografico", solicitud.get("idCodGeografico").getAsInt());
        if (cg == null) return error("Código geográfico desconocido: " + solicitud.get("idCodGeografico"));
        JsonObject instalacion = byId("listInstalacion", "idInstalacion", solicitud.get("instalacion").getAsInt());
        if (code == 16 && instalacion == null) return error("Instalación desconocida: " + solicitud.get("instalacion"));
        JsonObject cor = corrective(2, solicitud.get("descripcion").getAsString(), solicitud.get("prioridad").getAsInt(), cg.get("codigoGeografico").getAsString(), instalacion == null ? "" : instalacion.get("nombreInstalacion").getAsString());
        if (solicitud.has("fecha") && solicitud.get("fecha").getAsLong() > 0) cor.add("otFechaAlta", solicitud.get("fecha"));
        return created(cor);
    }

    private JsonObject corrective(int tipo, String descripcion, int prioridad, String cg, String instalacion) {
        int id = nextId++;
        JsonObject cor = JsonParser.parseString("{\"otListHoras\":[],\"otListComentarios\":[],\"otListMaterialOT\":[],\"otListImages\":[],\"otListCambiosEstados\":[],\"asignadoA\":0,\"otEstado\":1,\"otIdElemento\":0}").getAsJsonObject();
        cor.addProperty("otId", id);
        cor.addProperty("otTipo", tipo);
        cor.addProperty("otNombreCompleto", "Correctivo " + id);
        cor.addProperty("otDescripcion", descripcion);
        cor.addProperty("otPrioridad", prioridad);
        cor.addProperty("otNombreCG", cg);
        cor.addProperty("otInstalacion", instalacion);
        cor.addProperty("otFechaAlta", System.currentTimeMillis());
        JsonObject origen = new JsonObject();
        origen.addProperty("idSolicitud", id);
        origen.addProperty("otcIdOrdenTrabajoCorrectivo", id);
        origen.addProperty("descripcion", descripcion);
        cor.add("otOrigenCorrectivo", origen);
        return cor;
    }

    private JsonObject created(JsonObject cor) {
        data.getAsJsonArray("listOTCorrectivo").add(cor);
        JsonObject reply = ok();
        reply.addProperty("comentario", "Creado correctivo nº " + cor.get("otId").getAsInt());
        return reply;
    }

    /** Code 12: the checklist sheets of a centre. */
    private JsonObject checklists(JsonObject solicitud) {
        int centro = solicitud.get("centroId").getAsInt();
        if (byId("listCentros", "codCentro", centro) == null) return error("Centro desconocido: " + centro);
        JsonArray hojas = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hojasCheckList"))
            if (e.getAsJsonObject().get("hcIdCentro").getAsInt() == centro) hojas.add(e.deepCopy());
        JsonObject reply = ok();
        reply.add("listHojasConductivo", hojas);
        reply.addProperty("comentario", hojas.size() + " hojas");
        return reply;
    }

    /** Code 13: stores the filled checklist sheets. */
    private JsonObject saveChecklists(JsonArray hojas) {
        if (hojas == null || hojas.size() == 0) return error("No hay hojas");
        for (JsonElement e : hojas) data.getAsJsonArray("hojasRealizadas").add(e);
        return ok();
    }

    /** Code 15: materials or spare parts of a store, or the materials of a spare part. */
    private JsonObject materials(JsonObject solicitud) {
        int almacen = solicitud.get("almId").getAsInt();
        if (byId("listAlmacen", "almId", almacen) == null) return error("Almacén desconocido: " + almacen);
        int recambio = solicitud.get("recambioId").getAsInt();
        JsonArray materiales = new JsonArray(), recambios = new JsonArray();
        if (solicitud.get("tipoSolicitud").getAsInt() == 1) {
            for (JsonElement e : data.getAsJsonArray("materiales"))
                if (e.getAsJsonObject().get("idAlmacen").getAsInt() == almacen) materiales.add(e);
        } else {
            for (JsonElement e : data.getAsJsonArray("recambios")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("recIdAlmacen").getAsInt() != almacen) continue;
                if (recambio == 0) {
                    JsonObject copy = r.deepCopy();
                    copy.remove("materiales");
                    recambios.add(copy);
                } else if (r.get("recId").getAsInt() == recambio) {
                    materiales = r.getAsJsonArray("materiales");
                }
            }
        }
        JsonObject reply = ok();
        reply.add("listMaterial", materiales);
        reply.add("listRecambio", recambios);
        return reply;
    }

    /** Code 17: the conductivo templates of a geographic code. */
    private JsonObject conductivoTemplates(JsonObject solicitud) {
        int cg = solicitud.get("codigoGeograficoId").getAsInt();
        if (byId("listCG", "idCodGeografico", cg) == null) return error("Código geográfico desconocido: " + cg);
        JsonArray hojas = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("plantillasConductivo"))
            if (e.getAsJsonObject().get("codGeograficoId").getAsInt() == cg) hojas.add(e);
        JsonObject conductivo = new JsonObject();
        conductivo.addProperty("codigoGeograficoId", cg);
        conductivo.add("listaHojas", hojas);
        JsonObject reply = ok();
        reply.add("solicitudConductivoGeo", conductivo);
        reply.addProperty("comentario", hojas.size() + " hojas");
        return reply;
    }

    /** Code 18: stores a filled conductivo sheet. */
    private JsonObject saveConductivo(JsonObject solicitud) {
        if (solicitud == null || !solicitud.has("hojaRealizada")) return error("No hay hoja");
        data.getAsJsonArray("conductivosRealizados").add(solicitud.get("hojaRealizada"));
        return ok();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject find(String list, int otId) {
        return byId(list, "otId", otId);
    }

    private JsonObject byId(String list, String key, int id) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("message_code", OK);
        return reply;
    }

    private static JsonObject error(String comentario) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message_code", ERROR);
        reply.addProperty("comentario", comentario);
        return reply;
    }
}
