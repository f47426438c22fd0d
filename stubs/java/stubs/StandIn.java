// Stand-in for the game's servers: the login server (group 1), the game server (groups 3-6) and the
// WAP gateway's HTTP pages (partner login, forum, song files). No real server can be had; this one keeps
// its state in memory (World) and answers each request from what it carries and what the World holds,
// in exactly the layout and length the client's decoder for that opcode checks.
// Listens on loopback only: the login address (Login-Host:Login-Port), the address the client falls back
// to after a logout or a kick (Game-Host:Login-Port), the game server address it hands over to (38/70:
// Game-Host:<game port>, its own bound port) and HTTP on the gateway address (Gateway-Host:Gateway-Port).
// Areas (AccountArea, CafeArea, HallArea, ShopArea) register their handlers.
// It plays the server's operator too: lines typed on its standard input send the announcement (601), the
// system line (607) and the administrator's kick (627 code 1), as listed below.
//
//   java -cp target/test-classes stubs.StandIn [--jad dance.jad] [--login-port N] [--game-port N] [--http-port N] [-v]
//
// Operator lines (standard input):
//   notice TEXT            announcement with an OK button (601 type 0)
//   enter URL TEXT         announcement with a 进入 link (601 type 1)
//   download URL TEXT      announcement with a 下载 link (601 type 2)
//   say TEXT               system line in everyone's ticker (607)
//   kick NICK              the administrator kicks NICK out of the game (627 code 1)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandIn {
    /** Handles one request; returns the reply for the sender or null (pushes go through World). */
    public interface Handler {
        Reply handle(Session s, Request r);
    }

    public final World world = new World();
    public final AccountArea accounts = new AccountArea();
    public final CafeArea cafe = new CafeArea();
    public final HallArea hall = new HallArea();
    public final ShopArea shop = new ShopArea();
    public final String loginHost, gameHost, gatewayHost;
    public final int loginPort, httpPort;
    public int gamePort;
    public volatile boolean verbose;

    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<String, HttpCall.Handler> httpHandlers = new LinkedHashMap<>();
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private HttpServer http;
    /** Last requests received (newest last), for tests and the log. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    /** Addresses from a JAD's Login-Host, Login-Port, Game-Host, Gateway-Host, Gateway-Port; game port 0 = Login-Port + 1. */
    public StandIn(String loginHost, int loginPort, String gameHost, int gamePort, String gatewayHost, int httpPort) {
        this.loginHost = loginHost;
        this.loginPort = loginPort;
        this.gameHost = gameHost;
        this.gamePort = gamePort != 0 ? gamePort : loginPort + 1;
        this.gatewayHost = gatewayHost;
        this.httpPort = httpPort;
        for (Area a : new Area[] {accounts, cafe, hall, shop}) {
            a.register(this);
        }
    }

    // ---- dispatch table -------------------------------------------------------------------------

    /** Registers the handler of one request (group, opcode); a later registration replaces an earlier one. */
    public void on(int group, int opcode, Handler h) {
        handlers.put(group << 16 | opcode, h);
    }

    /** Registers an HTTP page by the end of its path (e.g. "/login.do", "dpjavabbs.jsp"). */
    public void onHttp(String pathSuffix, HttpCall.Handler h) {
        httpHandlers.put(pathSuffix, h);
    }

    /** Loses the next {@code times} requests of (group, opcode) unanswered, as a bad network would (resend paths). */
    public void drop(int group, int opcode, int times) {
        synchronized (drops) {
            drops.put(group << 16 | opcode, times);
        }
    }

    private final Map<Integer, Integer> drops = new HashMap<>();

    void dispatch(Session s, Request r) {
        received.add(r);
        log("<- " + s + " " + r);
        synchronized (drops) {
            Integer left = drops.get(r.group << 16 | r.opcode);
            if (left != null && left > 0) {
                drops.put(r.group << 16 | r.opcode, left - 1);
                log("   dropped");
                return;
            }
        }
        Handler h = handlers.get(r.group << 16 | r.opcode);
        if (h == null) {
            log("   no handler for g" + r.group + "/" + r.opcode);
            return;
        }
        try {
            Reply reply = h.handle(s, r);
            if (reply != null) {
                s.send(reply);
            }
        } catch (RuntimeException e) {
            System.err.println("[stand-in] handler g" + r.group + "/" + r.opcode + " failed: " + e);
            e.printStackTrace();
        }
    }

    // ---- start / stop ---------------------------------------------------------------------------

    public StandIn start() throws IOException {
        List<String> bound = new ArrayList<>();
        listen(loginHost, loginPort, bound);
        listen(gameHost, loginPort, bound); // the fallback address after logout/kick (GameCanvas)
        listen(gameHost, gamePort, bound);
        InetAddress gw = loopback(gatewayHost);
        http = HttpServer.create(new InetSocketAddress(gw, httpPort), 16);
        http.createContext("/", this::serveHttp);
        http.start();
        log("listening on " + bound + ", HTTP " + gatewayHost + ":" + httpPort);
        return this;
    }

    private void listen(String host, int port, List<String> bound) throws IOException {
        InetAddress a = loopback(host);
        String key = a.getHostAddress() + ":" + port;
        if (bound.contains(key)) {
            return;
        }
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(a, port));
        bound.add(key);
        listeners.add(ss);
        Thread t = new Thread(() -> accept(ss), "stand-in accept " + key);
        t.setDaemon(true);
        t.start();
    }

    private static InetAddress loopback(String host) throws IOException {
        InetAddress a = InetAddress.getByName(host);
        if (!a.isLoopbackAddress()) {
            throw new IOException("the stand-in listens on loopback only, not " + host);
        }
        return a;
    }

    private void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                socket.setTcpNoDelay(true);
                Session s = new Session(this, socket);
                world.add(s);
                log("connected " + s);
                Thread t = new Thread(s::serve, "stand-in session " + s);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    public void stop() {
        for (ServerSocket ss : listeners) {
            try {
                ss.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        for (Session s : new ArrayList<>(world.sessions)) {
            s.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    // ---- HTTP (gateway) -------------------------------------------------------------------------

    private void serveHttp(HttpExchange x) throws IOException {
        byte[] in;
        try (InputStream is = x.getRequestBody()) {
            in = is.readAllBytes();
        }
        String host = x.getRequestHeaders().getFirst("X-Online-Host");
        if (host == null) {
            host = x.getRequestHeaders().getFirst("Host");
        }
        String path = x.getRequestURI().getRawPath();
        HttpCall call = new HttpCall(x.getRequestMethod(), host, path, x.getRequestURI().getRawQuery(),
                new String(in, StandardCharsets.UTF_8));
        log("<- HTTP " + call.method + " " + host + x.getRequestURI());
        HttpCall.Handler h = null;
        String best = null;
        for (Map.Entry<String, HttpCall.Handler> e : httpHandlers.entrySet()) {
            if (path.endsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                best = e.getKey();
                h = e.getValue();
            }
        }
        Object result = null;
        try {
            result = h != null ? h.handle(call) : null;
        } catch (RuntimeException e) {
            System.err.println("[stand-in] HTTP " + path + " failed: " + e);
        }
        byte[] out;
        int status = 200;
        if (result instanceof byte[]) {
            out = (byte[]) result;
            x.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (result != null) {
            String text = result.toString();
            if (text.contains("GPRS") || text.contains("gprs")) {
                throw new IllegalStateException("the client re-fetches any page containing GPRS: " + path);
            }
            out = text.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        } else {
            status = 404;
            out = new byte[0];
        }
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
        log("-> HTTP " + status + " " + out.length + " B");
    }

    // ---- configuration --------------------------------------------------------------------------

    /** Reads "Key: value" attributes of a JAD file. */
    public static Map<String, String> readJad(File jad) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                m.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return m;
    }

    /** A stand-in on the addresses of a JAD (the client's own defaults where the JAD says nothing). */
    public static StandIn fromJad(File jad, int gamePort) throws IOException {
        Map<String, String> m = readJad(jad);
        String loginHost = m.getOrDefault("Login-Host", "127.0.0.1");
        return new StandIn(loginHost, Integer.parseInt(m.getOrDefault("Login-Port", "7000")),
                m.getOrDefault("Game-Host", loginHost), gamePort,
                m.getOrDefault("Gateway-Host", "127.0.0.1"), Integer.parseInt(m.getOrDefault("Gateway-Port", "8080")));
    }

    /** A started stand-in on free loopback ports (for tests); write the matching JAD with {@link #writeJad}. */
    public static StandIn startOnFreePorts() throws IOException {
        int[] p = freePorts(3);
        return new StandIn("127.0.0.1", p[0], "127.0.0.1", p[1], "127.0.0.1", p[2]).start();
    }

    private static int[] freePorts(int n) throws IOException {
        ServerSocket[] ss = new ServerSocket[n];
        int[] ports = new int[n];
        try {
            for (int i = 0; i < n; i++) {
                ss[i] = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                ports[i] = ss[i].getLocalPort();
            }
        } finally {
            for (ServerSocket s : ss) {
                if (s != null) {
                    s.close();
                }
            }
        }
        return ports;
    }

    /** Writes a copy of the template JAD (dance.jad) whose addresses point at this stand-in. */
    public File writeJad(File template, File target) throws IOException {
        StringBuilder sb = new StringBuilder();
        Map<String, String> set = new LinkedHashMap<>();
        set.put("Login-Host", loginHost);
        set.put("Login-Port", "" + loginPort);
        set.put("Game-Host", gameHost);
        set.put("Gateway-Host", gatewayHost);
        set.put("Gateway-Port", "" + httpPort);
        for (String line : Files.readAllLines(template.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            String key = colon > 0 ? line.substring(0, colon).trim() : "";
            if (!set.containsKey(key)) {
                sb.append(line).append('\n');
            }
        }
        for (Map.Entry<String, String> e : set.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        Files.write(target.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return target;
    }

    void log(String s) {
        if (verbose) {
            System.out.println("[stand-in] " + s);
        }
    }

    public static void main(String[] args) throws Exception {
        File jad = new File("dance.jad");
        int gamePort = 0;
        Integer loginPort = null, httpPort = null;
        boolean verbose = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--jad": jad = new File(args[++i]); break;
                case "--login-port": loginPort = Integer.valueOf(args[++i]); break;
                case "--game-port": gamePort = Integer.parseInt(args[++i]); break;
                case "--http-port": httpPort = Integer.valueOf(args[++i]); break;
                case "-v": verbose = true; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        StandIn d = fromJad(jad, gamePort);
        if (loginPort != null || httpPort != null) {
            d = new StandIn(d.loginHost, loginPort != null ? loginPort : d.loginPort, d.gameHost, gamePort,
                    d.gatewayHost, httpPort != null ? httpPort : d.httpPort);
        }
        d.verbose = verbose;
        d.start();
        System.out.println("[stand-in] login " + d.loginHost + ":" + d.loginPort + ", game " + d.gameHost + ":" + d.gamePort
                + ", HTTP " + d.gatewayHost + ":" + d.httpPort + " (Ctrl-C stops it)");
        d.operate(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        Thread.currentThread().join();
    }

    /** Carries out operator lines (see the header) until the input ends. */
    void operate(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            String rest = line.trim().substring(w[0].length()).trim();
            switch (w[0]) {
                case "notice": hall.notice(0, rest, ""); break;
                case "enter": hall.notice(1, w.length > 2 ? w[2] : "", w.length > 1 ? w[1] : ""); break;
                case "download": hall.notice(2, w.length > 2 ? w[2] : "", w.length > 1 ? w[1] : ""); break;
                case "say": hall.broadcast(0, "", rest); break;
                case "kick": System.out.println(hall.kick(rest, 1) ? "[stand-in] kicked " + rest : "[stand-in] not online: " + rest); break;
                case "": break;
                default: System.out.println("[stand-in] operator lines: notice TEXT | enter URL TEXT | download URL TEXT | say TEXT | kick NICK");
            }
        }
    }
}
