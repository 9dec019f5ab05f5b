package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN endpoints of the chat backend (see BackendServer): file upload, file info and
 * download. An upload (multipart/form-data, the file in any part that has a filename) is kept in
 * a temporary folder of this server as "&lt;n&gt;/&lt;name&gt;" and answered with its download URL,
 * ".../file/download?url=&lt;n&gt;/&lt;name&gt;", under both answer shapes the SDK reads (code/data/msg
 * and resultCode/url/resultMsg). "/file/info?filePath=&lt;n&gt;/&lt;name&gt;" tells a stored file's
 * original name and length; "/file/download" serves its bytes.
 */
public class FileEndpoints {

    private final BackendServer server;
    private final File dir;
    private final AtomicInteger next = new AtomicInteger();
    /** Stored path to the name the file was uploaded under. */
    private final Map<String, String> originalNames = new ConcurrentHashMap<>();

    private FileEndpoints(BackendServer server) {
        this.server = server;
        try {
            dir = Files.createTempDirectory("znkf-uploads").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void install(BackendServer server) {
        FileEndpoints files = new FileEndpoints(server);
        server.registerRaw("/upload", files::upload);
        server.register("/file/info", params -> files.info(params.get("filePath")));
        server.registerRaw("/file/download", files::download);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        // ISO-8859-1 keeps one char per byte, so indexes into the text are indexes into the body.
        String body = new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        JSONObject answer = new JSONObject(true);
        String url = null;
        if (b >= 0) {
            String delimiter = "--" + type.substring(b + 9).replace("\"", "").trim();
            for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int name = part.indexOf("filename=\"");
                if (headEnd < 0 || name < 0 || name > headEnd) {
                    continue;
                }
                String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
                fileName = new File(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
                String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String stored = next.incrementAndGet() + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                File file = new File(dir, stored);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                originalNames.put(stored, fileName);
                url = server.baseUrl() + "/file/download?url=" + stored;
                break;
            }
        }
        String msg = url == null ? "no file in the upload" : "";
        answer.put("code", url == null ? 1 : 0);
        answer.put("data", url);
        answer.put("msg", msg);
        answer.put("resultCode", url == null ? "1" : "0");
        answer.put("url", url);
        answer.put("resultMsg", msg);
        send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private String info(String filePath) {
        File file = stored(filePath);
        JSONObject answer = new JSONObject(true);
        if (file == null) {
            answer.put("code", 1);
            answer.put("msg", "no such file");
        } else {
            JSONObject data = new JSONObject(true);
            data.put("fileOriginalName", originalNames.get(filePath));
            data.put("fileLength", String.valueOf(file.length()));
            answer.put("code", 0);
            answer.put("data", data);
        }
        return answer.toJSONString();
    }

    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        File file = stored(query == null || !query.startsWith("url=") ? null : query.substring(4).split("&")[0]);
        if (file == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    /** The stored file for a path that an upload answered; null for any other path. */
    private File stored(String path) {
        return path == null || !originalNames.containsKey(path) ? null : new File(dir, path);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
