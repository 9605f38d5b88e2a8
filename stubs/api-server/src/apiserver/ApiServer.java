// Stand-in for the app's backend (tests and the start command): a small HTTP server on this
// machine. Each endpoint is served at <api.base.url><name>. A body {"RequestData": ...} is
// decrypted and the reply goes back as {"ResponseData": ...}; a plain JSON body gets a plain reply.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ApiServer {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    private static ApiServer running;
    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String path = URI.create(baseUrl()).getPath();
        for (Map.Entry<String, Endpoints.Handler> e : Endpoints.ALL.entrySet()) {
            Endpoints.Handler handler = e.getValue();
            server.createContext(path + e.getKey(), exchange -> serve(exchange, e.getKey(), handler));
        }
        server.createContext(path + "Uploads/", RegistrationEndpoints::serveFile);
        server.createContext(path + "images/", ProfileEndpoints::serveImage);
    }

    public static String baseUrl() {
        String env = System.getenv("API_BASE_URL");
        return System.getProperty("api.base.url", env != null ? env : DEFAULT_BASE_URL);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the server once per JVM on the port of api.base.url; later calls do nothing. */
    public static synchronized void startOnce() throws IOException {
        if (running == null) {
            running = start(URI.create(baseUrl()).getPort());
        }
    }

    /** A form body (a=1&b=2, as the payment kit's requests are sent) as a JSON object of its fields. */
    private static JSONObject formFields(String body) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void serve(HttpExchange exchange, String name, Endpoints.Handler handler) throws IOException {
        int status = 200;
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject wrapper = body.isBlank() ? new JSONObject() : body.trim().startsWith("{") ? new JSONObject(body) : formFields(body);
            boolean encrypted = wrapper.has("RequestData");
            JSONObject request = encrypted ? new JSONObject(WireCipher.decrypt(wrapper.getString("RequestData"))) : wrapper;
            for (String key : wrapper.keySet()) {
                // Fields the app adds beside RequestData (an upload's FileByteArray) travel unencrypted.
                if (!request.has(key) && !key.equals("RequestData")) {
                    request.put(key, wrapper.get(key));
                }
            }
            JSONObject result;
            synchronized (Store.class) {
                Store.recordRequest(name, request);
                result = handler.handle(request);
            }
            // A GET carries no body; the app decrypts its reply like any other.
            reply = encrypted || "GET".equals(exchange.getRequestMethod()) ? new JSONObject().put("ResponseData", WireCipher.encrypt(result.toString())).toString()
                    : result.toString();
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
