// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/*.java, models/*.java); the real service is not available here. Plain JDK HTTP server
// on 127.0.0.1; every ".svc" method is dispatched on the last path segment, case-insensitively.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class StubServer {

    private final HttpServer server;
    private final State state;
    private final Map<String, Function<Req, String>> routes = new HashMap<>();
    private final DocumentService documents;

    private StubServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
        new AuthService(state).register(routes);
        new SyncService(state).register(routes);
        new DashboardService(state).register(routes);
        new HtngExtService(state).register(routes);
        documents = new DocumentService(state);
        documents.register(routes);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port, Path seedFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer s = new StubServer(http, new State(seedFile));
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A field the server holds for a registered device (for tests), or null for an unknown device. */
    public String deviceField(String registrationKey, String field) {
        synchronized (state) {
            State.Row d = state.find("device", "RegistrationKey", registrationKey);
            return d == null ? null : d.get(field);
        }
    }

    /** For tests, as the back office would: sets a column of a row and marks it changed; a null column deletes the row. */
    public void edit(String table, String idCol, String id, String col, String value) {
        synchronized (state) {
            State.Row r = state.find(table, idCol, id);
            if (col == null) {
                state.delete(table, r);
            } else {
                r.put(col, value);
                state.touch(table, r);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // toString, not getRawPath: "//downloads/jobs/x" would otherwise parse as an authority.
        String path = ex.getRequestURI().toString().split("\\?", 2)[0];
        byte[] body = ex.getRequestBody().readAllBytes();
        Req req = new Req(ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders().getFirst("Content-Type"));
        String lower = path.toLowerCase();
        String method = lower.substring(lower.lastIndexOf('/') + 1);
        byte[] out = null;
        String type = "text/xml; charset=utf-8";
        try {
            synchronized (state) {
                if (lower.contains("/downloads/jobs/")) {
                    out = documents.download(Req.decode(path.substring(lower.indexOf("/downloads/jobs/") + 16)));
                    type = "application/octet-stream";
                } else if (method.equals("fileupload.aspx")) {
                    String id = documents.upload(req);
                    out = id == null ? null : id.getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                } else if (routes.containsKey(method)) {
                    out = routes.get(method).apply(req).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Xml.rv(-99).getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/seed.txt");
        StubServer s = start(port, seed);
        System.out.println("Stub server on http://127.0.0.1:" + s.port() + "/");
    }
}
