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
 * The app reaches it through the JVM's proxy settings, one port for both schemes:
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=N
 * A plain request line carries the app's absolute URL (http://...); an https address comes as
 * CONNECT, and the tunnel ends in TLS with the certificate of stubs/server/stub-tls.p12 (password
 * "stubpass", made with keytool for the backend's hosts), which the client has to trust
 * (-Djavax.net.ssl.trustStore=stubs/server/stub-tls.p12). Every host is answered alike, under
 * both context paths /fp-web/ and /web/; uploaded files are served at /sqfs/group1/<path>.
 *
 * Pictures at outside addresses (a host other than the backend's *.example ones, such as the home
 * banner's) can't be had here: each is answered with a placeholder PNG of one colour, picked by
 * the address.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
    private final HttpsServer https;
    /** The proxy port the app is pointed at: plain requests go on to http, CONNECT tunnels to https. */
    private final ServerSocket proxy;
    private final Store store;
    private final Router router = new Router();
    /** The backend's addresses that came in plain http rather than through TLS. */
    private final List<String> cleartext = new CopyOnWriteArrayList<>();

    private StubServer(int port, String seed) throws IOException {
        store = new Store(Paths.get(seed));
        for (Api api : apis()) {
            api.register(router);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::serve);
        https.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptProxied);
    }

    /** TLS with the stand-in's own key and certificate. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/stub-tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubpass".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable work) {
        Thread t = new Thread(work);
        t.setDaemon(true);
        t.start();
    }

    private void acceptProxied() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> proxied(client));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /** One proxied connection: its head is read, then the bytes flow both ways to the server that answers it. */
    private void proxied(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? https : http).getAddress().getPort())) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                daemon(() -> pipe(in, server));
                pipe(server.getInputStream(), c);
            }
        } catch (IOException e) {
            // the client or the server closed the connection
        }
    }

    /** Copies until the end of the stream, then ends the output of the other side. */
    private static void pipe(InputStream from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    public static StubServer start(int port, String seed) throws IOException {
        return new StubServer(port, seed);
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public List<String> cleartext() {
        return cleartext;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        https.stop(0);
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
            if (!(ex instanceof HttpsExchange) && !outsidePicture(ex, path)) {
                cleartext.add(ex.getRequestHeaders().getFirst("Host") + path);
            }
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
