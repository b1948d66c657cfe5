package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, on this machine only (127.0.0.1): the old PHP app server
 * (index.php / api.php / cms files), the game JSON-RPC server (POST maid_app_game/), the file
 * host (/upload/ and the other pictures the stand-ins hand out) and the live module's server (/v1/..., LiveApi; its room WebSocket is LiveSocket,
 * port LiveSocket.PORT). The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 * Plain HTTP on port 80; HTTPS on port 443 too when -Dstandin.keystore=PKCS12 file is given (stubs/standin.p12)
 * (password -Dstandin.keystore.password, default "standin"; the client JVM must trust that
 * certificate, e.g. -Djavax.net.ssl.trustStore=the same file).
 */
public final class StandInServer {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    /** Port of the TCP online-server stand-in that appconfig points connect.Connect at. */
    public static final int TCP_PORT = 9100;

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private StandInServer() { }

    /** Starts the servers once; a port already bound by another process is logged and skipped. */
    public static synchronized void start() {
        if (pool != null) return;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HTTP_PORT), 0);
            http.createContext("/", StandInServer::handle);
            http.setExecutor(pool);
            http.start();
            log("listening on 127.0.0.1:" + HTTP_PORT);
        } catch (IOException e) {
            http = null;
            log("port " + HTTP_PORT + " not available (" + e + "), not started");
        }
        LiveSocket.start();
        TcpStandIn.start();
        String ks = System.getProperty("standin.keystore");
        if (ks != null) {
            try {
                char[] pw = System.getProperty("standin.keystore.password", "standin").toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(ks)) {
                    store.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                // The JDK's TLS tables are built once, on the first engine: build them now, before
                // Robolectric installs its Conscrypt provider, which cannot (binary EC curves).
                ssl.createSSLEngine();
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HTTPS_PORT), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", StandInServer::handle);
                https.setExecutor(pool);
                https.start();
                log("listening on 127.0.0.1:" + HTTPS_PORT + " (https)");
            } catch (Exception e) {
                https = null;
                log("https on " + HTTPS_PORT + " not started: " + e);
            }
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /** The last SMS code issued for a mobile number (the SMS goes nowhere), or null. */
    public static String smsCode(String mobile) {
        return Accounts.code(mobile);
    }

    /** The text of the last feedback the app sent (api.php sendFeedback or public.feedback), or null. */
    static volatile String feedback;

    public static String lastFeedback() {
        return feedback;
    }

    static void log(String msg) {
        System.out.println("[standin] " + msg);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.contains("/upload/") || path.matches(".*\\.(jpg|png)")) {
                byte[] f = FileStore.read(path);
                send(ex, f == null ? 404 : 200, FileStore.contentType(path), f == null ? new byte[0] : f);
                return;
            }
            Object reply;
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.contains("maid_app_game") || (text.trim().startsWith("{") && text.contains("\"method\""))) {
                // the game JSON-RPC (also when an old client posts its JSON-RPC body elsewhere)
                reply = GameRpc.handle(text);
            } else {
                Req r = new Req(path);
                r.addQuery(ex.getRequestURI().getRawQuery());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/")) r.addMultipart(body, ct);
                else if (ct != null && ct.contains("json")) r.addJson(Json.parse(text));
                else r.addQuery(text);
                reply = path.equals("/") || path.isEmpty() ? "<html><body>ok</body></html>"
                        : path.startsWith("/v1/") ? LiveApi.handle(r) : PhpAppServer.handle(r);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
