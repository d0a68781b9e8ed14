/*
 * STAND-IN for the app's backend server (not the real one). It keeps its own data in memory,
 * loaded from stubs/server/seed.json, checks logins, keeps sessions by the "sid" cookie, stores
 * what the app sends and answers each path with the shape the app's caller parses.
 *
 * Start standalone:  java -cp <classes>:gson-2.10.1.jar stubserver.StubServer <port> [seed.json]
 * In tests:          StubServer s = StubServer.start(0); ... s.port() ... s.stop();
 *                    (seed: stubs/server/seed.json relative to the working directory, or the
 *                    system property stub.seed)
 *
 * The app reaches it through the JVM's HTTP proxy setting:
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N
 * so each request line carries the app's absolute URL (http://app.example/fp-web/...). Every host
 * is answered alike, under both context paths /fp-web/ and /web/; uploaded files are served at
 * /sqfs/group1/<path>.
 *
 * Pictures at outside addresses (a host other than the backend's *.example ones, such as the home
 * banner's) can't be had here: each is answered with a placeholder PNG of one colour, picked by
 * the address.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public final class StubServer {

    /** The path groups served; each part of the app adds its class here. */
    static List<Api> apis() {
        return Arrays.<Api>asList(new CoreApi(), new FundingApi(), new PoorApi(), new AssessApi(), new LogPlanApi());
    }

    private static final String FILES = "/sqfs/group1/";

    /** The placeholders' colours: dark enough for the banner's white and gold dots to show on them. */
    private static final Color[] PLACEHOLDER_COLOURS = {new Color(0x1E88E5), new Color(0x43A047),
            new Color(0x8E24AA), new Color(0x00897B), new Color(0x3949AB), new Color(0xD81B60)};

    private final HttpServer http;
    private final Store store;
    private final Router router = new Router();

    private StubServer(int port, String seed) throws IOException {
        store = new Store(Paths.get(seed));
        for (Api api : apis()) {
            api.register(router);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    public static StubServer start(int port, String seed) throws IOException {
        return new StubServer(port, seed);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("stub server on port " + s.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(FILES)) {
                String name = path.substring(FILES.length());
                byte[] b = store.file(name);
                reply = b == null ? Reply.notFound(path) : Reply.bytes(b, mimeType(name));
            } else if (outsidePicture(ex, path)) {
                reply = Reply.bytes(placeholder(ex.getRequestHeaders().getFirst("Host") + path), "image/png");
            } else {
                String rel = null;
                if (path.startsWith("/fp-web/")) {
                    rel = path.substring(8);
                } else if (path.startsWith("/web/")) {
                    rel = path.substring(5);
                }
                while (rel != null && rel.startsWith("/")) {
                    rel = rel.substring(1);
                }
                Router.Handler h = rel == null ? null : router.find(rel);
                reply = h == null ? Reply.notFound(path) : h.handle(new Request(ex, rel, store));
            }
        } catch (Exception e) {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            System.err.println(w);
            reply = Reply.error(w.toString());
        }
        for (String[] h : reply.headers) {
            ex.getResponseHeaders().add(h[0], h[1]);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A picture's address on a host that isn't the backend's. */
    private static boolean outsidePicture(HttpExchange ex, String path) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        return !host.endsWith(".example") && !mimeType(path).equals("application/octet-stream");
    }

    /** A 160×90 PNG of one colour, picked by the address. */
    private static byte[] placeholder(String address) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(PLACEHOLDER_COLOURS[Math.floorMod(address.hashCode(), PLACEHOLDER_COLOURS.length)]);
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
