/*
 * STAND-IN: the promo server. The real one is not reachable here, so this small HTTP server on
 * loopback answers the calls that promo/loader/AppListLoader, promo/loader/AdListLoader and
 * promo/api/TokenRequest build from AppConfig.baseUrl. The lists come from data files in the
 * folder it is given (see stubs/promo-data/), never from code:
 *   GET  <base>/app_link/<list>/...          -> <dataDir>/<list>.json wrapped as {status:true,...},
 *                                               {status:false} when that file is missing
 *   GET  <base><base>/<appId> (the ads link as AdListLoader builds it) -> <dataDir>/ads.json, same
 *   POST <base>/service/store/...  app_id, device_token (url-encoded form)
 *                                            -> {status:true, token:...} when both came, else false
 *   GET  <base>/images/<file>                -> <dataDir>/images/<file> (icons and ad images)
 * In the list files "{base}" stands for the server's base url (its port is chosen at start).
 * Use: PromoServer s = PromoServer.start(dir); AppConfig.baseUrl = s.getBaseUrl(); ... s.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PromoServer {
    /** The path every promo url carries after host:port (the ads link needs baseUrl to hold one). */
    public static final String BASE_PATH = "/promo";
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final File dataDir;
    /** Each token request seen, as its decoded form fields, newest last. */
    public final java.util.List<Map<String, String>> tokenRequests =
            java.util.Collections.synchronizedList(new java.util.ArrayList<Map<String, String>>());

    private PromoServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the lists in dataDir on 127.0.0.1 on a free port. */
    public static PromoServer start(File dataDir) throws IOException {
        return new PromoServer(dataDir);
    }

    /** e.g. http://127.0.0.1:40123/promo : what AppConfig.baseUrl should be set to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String body;
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith(BASE_PATH + "/service/store/")) {
                body = token(readForm(ex.getRequestBody()));
            } else if (path.startsWith(BASE_PATH + "/app_link/")) {
                String list = path.substring((BASE_PATH + "/app_link/").length()).split("/")[0];
                body = list(list);
            } else if (path.startsWith(BASE_PATH + getBaseUrl() + "/")) {
                body = list("ads");
            } else if (path.startsWith(BASE_PATH + "/images/")) {
                File f = new File(new File(dataDir, "images"), path.substring(BASE_PATH.length() + 8));
                if (!f.getName().matches("[A-Za-z0-9_.-]+") || !f.isFile()) {
                    send(ex, 404, "", "text/plain");
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
                }
                return;
            } else {
                send(ex, 404, "{\"status\":false}", JSON);
                return;
            }
        } catch (Exception e) {
            send(ex, 500, "{\"status\":false}", JSON);
            return;
        }
        send(ex, 200, body, JSON);
    }

    /** The list file (privacy_link, ac_link, data[]) with status true, or status false when absent. */
    private String list(String name) throws Exception {
        File f = new File(dataDir, name + ".json");
        if (!name.matches("[A-Za-z0-9_.-]+") || !f.isFile()) return "{\"status\":false}";
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        JSONObject o = new JSONObject(text.replace("{base}", getBaseUrl()));
        o.put("status", true);
        return o.toString();
    }

    private String token(Map<String, String> form) throws Exception {
        tokenRequests.add(form);
        String appId = form.get("app_id"), device = form.get("device_token");
        JSONObject o = new JSONObject();
        boolean ok = appId != null && !appId.isEmpty() && device != null && !device.isEmpty();
        o.put("status", ok);
        if (ok) o.put("token", UUID.nameUUIDFromBytes((appId + "/" + device).getBytes(StandardCharsets.UTF_8)).toString());
        return o.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
