/*
 * Serves JSON over HTTP on localhost: POST /session returns a new random guest token to callers
 * presenting a known guest or bundled token, /apps/KEY/NAME returns data/KEY/NAME.json with $BASE
 * and $MANIFEST_HASH substituted, with setup needing a guest token or that key's bundled token;
 * other paths get 404.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's API server: serves each app key's feeds from data/KEY/ ($BASE: this server)
 * and issues guest tokens, in memory. Setup takes an issued token, or a root key's bundled token.
 * Settings (system properties): port, data, bundled ("KEY=token,...").
 */
public class ApiServer {
    private final Map<String, String> bundledTokens = new HashMap<>();
    private final Set<String> guestTokens = ConcurrentHashMap.newKeySet();
    private final Path data;
    private final HttpServer server;

    public ApiServer(int port, Path data, String bundled) throws IOException {
        this.data = data;
        for (String entry : bundled.split(",")) bundledTokens.put(entry.split("=")[0], entry.split("=")[1]);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.getInteger("port", 8099), Paths.get(System.getProperty("data", "stubs/server/data")),
                System.getProperty("bundled", "HS9HDS=hs9hds-bundled-token"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        String body = "{}";
        int status = 200;
        if (path.length == 2 && path[1].equals("session") && exchange.getRequestMethod().equals("POST")) {
            if (guestTokens.contains(token) || bundledTokens.containsValue(token)) {
                String guestToken = UUID.randomUUID().toString();
                guestTokens.add(guestToken);
                body = "{\"session_id\":\"" + UUID.randomUUID() + "\",\"guest_token\":\"" + guestToken + "\"}";
            } else {
                status = 401;
            }
        } else if (path.length == 4 && path[1].equals("apps") && Files.exists(data.resolve(path[2] + "/" + path[3] + ".json"))) {
            Path feed = data.resolve(path[2] + "/" + path[3] + ".json");
            if (path[3].equals("setup") && !guestTokens.contains(token) && !token.equals(bundledTokens.get(path[2]))) {
                status = 401;
            } else {
                body = Files.readString(feed).replace("$BASE", "http://" + exchange.getRequestHeaders().getFirst("Host"));
            }
            if (body.contains("$MANIFEST_HASH")) {
                body = body.replace("$MANIFEST_HASH", Integer.toHexString(Files.readString(feed.resolveSibling("manifest.json")).hashCode()));
            }
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
