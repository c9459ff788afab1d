// Stand-in for the app's server (test code): a small HTTP server answering the app's paths from
// data in standin/*.json. Start: StandInServer.start(port), or main (port 18080 or args[0]).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Requests are served one at a time (the HttpServer's own thread), so handlers need no locks. */
public class StandInServer {
    public static final String USER = "daldatro-app";
    public static final String PASSWORD = "standin";

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Store store = new Store();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
    }

    public static StandInServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        StandInServer server;
        try {
            server = new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("Stand-in server did not start", e);
        }
        ShopHandlers.register(server, server.store);
        PurchaseHandlers.register(server, server.store);
        AccountHandlers.register(server, server.store);
        ClubGameHandlers.register(server, server.store);
        GalleryHandlers.register(server, server.store);
        server.http.start();
        return server;
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in server at http://localhost:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler for http://localhost:PORT/prefix/path; path "*" takes any path under the prefix. */
    public void handle(String prefix, String path, Handler h) {
        handlers.put(prefix + "/" + path, h);
    }

    public String imageUrl(String name) {
        return "http://localhost:" + port() + "/images/" + name + ".png";
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getPath().substring(1);
            int slash = full.indexOf('/');
            String prefix = slash < 0 ? full : full.substring(0, slash);
            String path = slash < 0 ? "" : full.substring(slash + 1);
            if (prefix.equals("images") && path.endsWith(".png")) {
                String name = path.substring(0, path.length() - 4);
                send(ex, 200, "image/png", png(solid(name)));
                return;
            }
            if (prefix.equals("api") && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"api\"");
                send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = handlers.get(prefix + "/" + path);
            if (h == null) h = handlers.get(prefix + "/*");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Call call = new Call(path, root(body), body, headers);
            Object answer;
            int status = 200;
            try {
                if (h == null) {
                    status = 404;
                    throw new Refused("Unknown path: " + full);
                }
                answer = h.answer(call);
            } catch (Refused e) {
                answer = Map.of("ErrorMessage", e.getMessage());
            }
            if (answer instanceof Raw raw) {
                if (raw.location != null) {
                    ex.getResponseHeaders().add("Location", raw.location);
                    send(ex, 302, raw.contentType, raw.body);
                } else {
                    send(ex, 200, raw.contentType, raw.body);
                }
                return;
            }
            ObjectNode out = Store.JSON.createObjectNode();
            out.set("Root", answer == null ? Store.JSON.createObjectNode() : Store.JSON.valueToTree(answer));
            send(ex, status, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(out));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean authorized(String header) {
        String expected = Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        return header != null && header.trim().equals("Basic " + expected);
    }

    private static JsonNode root(byte[] body) {
        try {
            JsonNode root = body.length > 0 && body[0] == '{' ? Store.JSON.readTree(body).get("Root") : null;
            return root != null && root.isObject() ? root : Store.JSON.createObjectNode();
        } catch (IOException e) {
            return Store.JSON.createObjectNode();
        }
    }

    /** A 160x100 image in one colour, taken from the name's hash. */
    static BufferedImage solid(String name) {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        for (int y = 0; y < 100; y++) for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
        return image;
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
