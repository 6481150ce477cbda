// Stand-in backend for tests and the start command, NOT the real server: an HTTP server on
// 127.0.0.1:80 that decodes requests, hands API calls to Store and serves the images and pages.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    static final String DATA_FILE = "stubs/server/data.json";
    static final String IMG_DIR = "stubs/server/img/";

    private static HttpServer server;
    private static volatile Store store;

    private BackendServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. All its threads are daemons. */
    public static synchronized void start() {
        if (server != null) return;
        if (store == null) store = Store.load(DATA_FILE);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-worker");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that calls start().
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend could not start on 127.0.0.1:80", e);
        }
    }

    /** Drops all state and reloads the seed data. */
    public static synchronized void reset() {
        store = Store.load(DATA_FILE);
    }

    /** The current state, for tests to read. */
    public static Store state() {
        if (store == null) reset();
        return store;
    }

    /** For the start command: runs the server until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Store st = state();
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            st.requests.add(path);
            if (ex.getRequestMethod().equals("GET") && serveStatic(ex, st, path)) return;

            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params, false);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.toLowerCase().startsWith("multipart/")) file = firstFilePart(body, type);
            else if (path.endsWith("/up_face") || path.endsWith("/edit_verify")) file = body;
            else parse(new String(body, UTF_8), params, true);

            JSONObject reply;
            synchronized (st) {
                reply = st.call(path, params, file);
            }
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = Store.obj("app_return_flag", "fail", "error_msg", "no such endpoint: " + path);
            send(ex, status, "application/json; charset=UTF-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    JSON.toJSONString(Store.obj("app_return_flag", "fail", "error_msg", "server error")).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Images from img/, uploaded images, and a tiny page for each ad/app/tool url. */
    private static boolean serveStatic(HttpExchange ex, Store st, String path) throws IOException {
        if (path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
            Path file = Path.of(IMG_DIR, path.substring(5));
            if (!Files.exists(file)) return false;
            send(ex, 200, "image/png", Files.readAllBytes(file));
            return true;
        }
        byte[] upload;
        synchronized (st) {
            upload = st.uploads.get(path);
        }
        if (upload != null) {
            send(ex, 200, "image/jpeg", upload);
            return true;
        }
        for (String list : new String[] {"ad", "apply", "tool"}) {
            for (Object o : st.ref.getJSONArray(list)) {
                JSONObject item = (JSONObject) o;
                if (item.getString("url").endsWith(path) && path.endsWith(".html")) {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + item.getString("title")
                            + "</title></head><body><h1>" + item.getString("title") + "</h1></body></html>";
                    send(ex, 200, "text/html; charset=UTF-8", html.getBytes(UTF_8));
                    return true;
                }
            }
        }
        return false;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Form or query text into params; a bare name counts as an empty value. */
    static void parse(String text, Map<String, String> params, boolean form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq), form), eq < 0 ? "" : decode(pair.substring(eq + 1), form));
        }
    }

    /** Form bodies are strictly UTF-8 percent-encoded; query values are sent raw, so decode them leniently. */
    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The first part with a filename, else the first part. */
    static byte[] firstFilePart(byte[] body, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return body;
        String delimiter = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, ISO_8859_1);
        byte[] first = null;
        for (int at = s.indexOf(delimiter); at >= 0 && !s.startsWith("--", at + delimiter.length()); ) {
            int headersEnd = s.indexOf("\r\n\r\n", at), next = s.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            byte[] data = s.substring(headersEnd + 4, next).getBytes(ISO_8859_1);
            if (s.substring(at, headersEnd).toLowerCase().contains("filename=")) return data;
            if (first == null) first = data;
            at = next + 2;
        }
        return first;
    }
}
