package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the chat SDK's backend, which cannot be had here. A small HTTP server on loopback
 * that does the work itself from the data file beside it (backend-data.json): tests and examples
 * start it in-process on a free port and point ConfigManager's "znkf_server" and
 * "znkf_api_server" (read by getApiUrl, e.g. for hot questions) settings at {@link #baseUrl()}.
 * <p>
 * Requests may send their parameters in the query or as a form body (GET or POST); every
 * endpoint answers JSON. Each group of endpoints lives in its own class with a static
 * install(BackendServer) that calls {@link #register}; {@link #installEndpoints} lists them, one
 * line each.
 */
public class BackendServer {

    /** One endpoint: the request's parameters in, the JSON response body out. */
    public interface Endpoint {
        String handle(Map<String, String> params) throws Exception;
    }

    public static final File DATA_FILE = new File("stubs/backend/backend-data.json");

    private final HttpServer http;
    private final JSONObject data;

    private BackendServer(File dataFile) throws IOException {
        data = JSONObject.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        installEndpoints();
        http.start();
    }

    private void installEndpoints() {
        QuestionEndpoints.install(this);
        PageDataEndpoints.install(this);
        FileEndpoints.install(this);
    }

    /** Starts a server on a free loopback port, serving the shipped data file. */
    public static BackendServer start() throws IOException {
        return new BackendServer(DATA_FILE);
    }

    /** The data file's content; endpoints may change it, for this server only. */
    public JSONObject data() {
        return data;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String path, final Endpoint endpoint) {
        http.createContext(path, exchange -> {
            int status = 200;
            String body;
            try {
                body = endpoint.handle(params(exchange));
            } catch (Exception e) {
                status = 500;
                body = "{\"code\":-1,\"msg\":" + JSONObject.toJSONString(String.valueOf(e)) + "}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** For an endpoint that reads the raw request or answers other than JSON (uploads, downloads). */
    public void registerRaw(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
