// Stand-in for the loyalty server that the app's API_* classes post to. A small HTTP server
// (JDK com.sun.net.httpserver) that routes on the last two path segments of the request
// ("screens/bootstrap_screen.php"), reads the app's form field json=[{...}] and answers from its
// state in memory, seeded from stubs/server/seed.json. It always answers HTTP 200; the outcome is
// in the reply's "status".
package com.tellelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoyaltyServer {

    /** One endpoint: the request object in, the reply object out. */
    public interface Endpoint {
        JsonObject handle(JsonObject request);
    }

    private final Map<String, Endpoint> mRoutes = new HashMap<>();
    private final Store mStore;
    private HttpServer mHttp;
    private String mBaseUrl = "";

    public LoyaltyServer(Store store) {
        mStore = store;
        AccountsApi.register(this);
        DiscoveryApi.register(this);
        OfferCardApi.register(this);
        StampingApi.register(this);
        RewardsApi.register(this);
        SettingsApi.register(this);
        MiscApi.register(this);
    }

    public Store store() {
        return mStore;
    }

    public void route(String lastTwoSegments, Endpoint endpoint) {
        mRoutes.put(lastTwoSegments, endpoint);
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::serve);
        mHttp.start();
        mBaseUrl = "http://127.0.0.1:" + mHttp.getAddress().getPort();
        return mBaseUrl;
    }

    /** The server's own address, for the page links it hands out. */
    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        if (mHttp != null) {
            mHttp.stop(0);
        }
    }

    /** Answers one request as the server would, without HTTP. */
    public synchronized JsonObject call(String path, JsonObject request) {
        String[] parts = path.split("/");
        String key = parts.length < 2 ? path : parts[parts.length - 2] + "/" + parts[parts.length - 1];
        Endpoint endpoint = mRoutes.get(key);
        if (endpoint == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "ERROR");
            reply.addProperty("message", "Unknown request " + key);
            return reply;
        }
        return endpoint.handle(request);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/pages/")) {
            servePage(exchange);
            return;
        }
        JsonObject request = new JsonObject();
        String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("json")) {
                JsonArray array = JsonParser.parseString(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")).getAsJsonArray();
                request = array.get(0).getAsJsonObject();
            }
        }
        byte[] body = call(exchange.getRequestURI().getPath(), request).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The web pages the app shows (terms, FAQs, an offer's details): plain HTML from seed.json's "pages".
    private void servePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pages/".length()).replace(".html", "");
        JsonObject page;
        synchronized (this) {
            page = mStore.config().getAsJsonObject("pages").getAsJsonObject(name);
        }
        String html = page == null ? "<html><body><h1>Not found</h1></body></html>"
                : "<html><body><h1>" + Store.str(page, "title") + "</h1><p>" + Store.str(page, "text") + "</p></body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: java ... com.tellelin.server.LoyaltyServer [port]. */
    public static void main(String[] args) throws IOException {
        LoyaltyServer server = new LoyaltyServer(Store.load());
        System.out.println("Loyalty stand-in server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
