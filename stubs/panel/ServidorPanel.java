// Stand-in del servidor del panel (https://panel.example), que aquí no se puede tener. Responde las tres
// llamadas de la app (get_estatus, cambiar_estatus, getCitasAndOrden) con datos en memoria cargados de un
// archivo como stubs/datos.json. Las pruebas lo arrancan en un puerto libre; solo: ServidorPanel <puerto> <datos>.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorPanel {

    static final String APP = "/cs/app_inventario_matriz/index.php/app_inventario/";

    private final HttpServer servidor;
    private final JSONArray estatus;     // catalogo: [{"id","status"}]
    private final JSONObject unidades;   // id de la unidad -> id de su estatus
    private final JSONArray citas;

    public ServidorPanel(int puerto, String archivo) throws IOException, JSONException {
        JSONObject datos = new JSONObject(new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8));
        estatus = datos.getJSONArray("estatus");
        unidades = datos.getJSONObject("unidades");
        citas = datos.getJSONArray("citas");
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext(APP + "get_estatus/", ex -> responder(ex, "status",
                () -> getEstatus(ex.getRequestURI().getPath().substring((APP + "get_estatus/").length()))));
        servidor.createContext(APP + "cambiar_estatus", ex -> responder(ex, "Exito", () -> cambiarEstatus(formulario(ex))));
        servidor.createContext("/cs/servicios_demo/citas/getCitasAndOrden", ex -> responder(ex, "citas",
                () -> getCitas(formulario(ex).get("serie"))));
        servidor.start();
    }

    public int puerto() {
        return servidor.getAddress().getPort();
    }

    public void detener() {
        servidor.stop(0);
    }

    public synchronized String estatusDe(String unidad) {
        return unidades.optString(unidad, null);
    }

    synchronized JSONArray getEstatus(String unidad) {
        return unidades.has(unidad) ? estatus : new JSONArray();
    }

    synchronized boolean cambiarEstatus(Map<String, String> campos) throws JSONException {
        String unidad = campos.get("id_aux"), nuevo = campos.get("status");
        if (!unidades.has(unidad) || !existeEstatus(nuevo)) {
            return false;
        }
        System.out.println("Unidad " + unidad + ": estatus " + unidades.getString(unidad) + " -> " + nuevo);
        unidades.put(unidad, nuevo);
        return true;
    }

    private boolean existeEstatus(String id) throws JSONException {
        for (int i = 0; i < estatus.length(); i++) {
            if (estatus.getJSONObject(i).getString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    synchronized JSONArray getCitas(String serie) throws JSONException {
        JSONArray deLaSerie = new JSONArray();
        for (int i = 0; i < citas.length(); i++) {
            if (citas.getJSONObject(i).getString("vehiculo_numero_serie").equals(serie)) {
                deLaSerie.put(citas.getJSONObject(i));
            }
        }
        return deLaSerie;
    }

    private static Map<String, String> formulario(HttpExchange ex) throws IOException {
        Map<String, String> campos = new HashMap<>();
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            String[] partes = par.split("=", 2);
            if (partes.length == 2) {
                campos.put(URLDecoder.decode(partes[0], StandardCharsets.UTF_8), URLDecoder.decode(partes[1], StandardCharsets.UTF_8));
            }
        }
        return campos;
    }

    private interface Respuesta {
        Object calcular() throws IOException, JSONException;
    }

    private static void responder(HttpExchange ex, String clave, Respuesta respuesta) throws IOException {
        byte[] cuerpo;
        try {
            cuerpo = new JSONObject().put(clave, respuesta.calcular()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    public static void main(String[] args) throws Exception {
        ServidorPanel panel = new ServidorPanel(Integer.parseInt(args[0]), args[1]);
        System.out.println("Panel en http://127.0.0.1:" + panel.puerto() + " (usar -Dservidor=http://127.0.0.1:" + panel.puerto() + ")");
    }
}
