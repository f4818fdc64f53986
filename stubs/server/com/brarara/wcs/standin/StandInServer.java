// Local stand-in for the app's own HTTP server (test side only): replaces the real API host
// (https://<API_BASE_URL>/...) and, on port 443, the hosts the app hard-codes when they are mapped
// to 127.0.0.1 in a hosts file.
package com.brarara.wcs.standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTPS stand-in server. System properties:
 * <ul>
 * <li>standin.tls.dir — directory holding server.p12 (PKCS12, password "changeit"); required</li>
 * <li>standin.host — address to listen on (default 127.0.0.1)</li>
 * <li>standin.port — the API port (default 8443; 0 = any free port, written back to the property)</li>
 * <li>standin.extraPorts — more ports, comma separated (default "443"; empty = none); a port that
 * cannot be bound is reported and skipped</li>
 * <li>standin.googleHost — the address, port 443, of Google's geocoding host (GoogleGeocodeHost;
 * default 127.0.0.2, where the hosts file maps maps.googleapis.com; empty = none)</li>
 * <li>standin.seed — the seed data file (default stubs/server/seed.json)</li>
 * <li>standin.verbose — true to log every error answer</li>
 * </ul>
 */
public class StandInServer {

    private final Store store;
    private final Router router;
    private final List<HttpsServer> servers = new ArrayList<>();
    private GoogleGeocodeHost googleHost;
    private ExecutorService executor;

    /** The endpoint groups, one per area of the API. */
    static List<HandlerGroup> groups() {
        return Arrays.asList(
                new AdminHandlers(),
                new AccountHandlers(),
                new ActivityHandlers(),
                new TagHandlers(),
                new ProjectHandlers(),
                new TaskBrowseHandlers(),
                new MessageHandlers(),
                new TaskWorkHandlers(),
                new TaskGroupHandlers(),
                new MyTaskHandlers(),
                new OfflineHandlers(),
                new CustomerHandlers(),
                new RewardHandlers(),
                new LiteHandlers(),
                new AvailableHandlers(),
                new AdHandlers(),
                new FileServiceHandlers(),
                new KayleHandlers(),
                new OssHandlers(),
                new StaticHandlers(),
                new GeocodeHandlers(),
                new TestControlHandlers());
    }

    public StandInServer(File seed) throws Exception {
        store = new Store(seed);
        router = new Router(store);
        for (HandlerGroup g : groups()) {
            g.register(router, store);
        }
    }

    public Store getStore() {
        return store;
    }

    /** Builds the stand-in from the system properties and starts listening. */
    public static StandInServer start() throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        StandInServer s = new StandInServer(new File(System.getProperty("standin.seed", "stubs/server/seed.json")));
        s.listen();
        return s;
    }

    private static SSLContext tls() throws Exception {
        String dir = System.getProperty("standin.tls.dir");
        if (dir == null) {
            throw new IllegalStateException("standin.tls.dir is not set (directory with server.p12)");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        // the JDK's own provider by name: Robolectric later puts Conscrypt first
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // initialise SunJSSE's static tables now, while the JDK providers are still first
        ctx.createSSLEngine();
        return ctx;
    }

    private void listen() throws Exception {
        SSLContext ctx = tls();
        String host = System.getProperty("standin.host", "127.0.0.1");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        HttpsServer main = bind(ctx, host, Integer.parseInt(System.getProperty("standin.port", "8443")));
        System.setProperty("standin.port", String.valueOf(main.getAddress().getPort()));
        StringBuilder ports = new StringBuilder().append(main.getAddress().getPort());
        for (String p : System.getProperty("standin.extraPorts", "443").split(",")) {
            if (p.trim().isEmpty()) {
                continue;
            }
            try {
                HttpsServer extra = bind(ctx, host, Integer.parseInt(p.trim()));
                ports.append(", ").append(extra.getAddress().getPort());
            } catch (Exception e) {
                System.out.println("[standin] port " + p.trim() + " not bound: " + e);
            }
        }
        String google = System.getProperty("standin.googleHost", "127.0.0.2");
        if (!google.isEmpty()) {
            try {
                googleHost = new GoogleGeocodeHost(ctx, google, 443, store, executor);
                ports.append(", ").append(google).append(":443");
            } catch (Exception e) {
                System.out.println("[standin] " + google + ":443 not bound: " + e);
            }
        }
        System.out.println("[standin] https on " + host + " port(s) " + ports + ", seed " + store.seedFile());
    }

    private HttpsServer bind(SSLContext ctx, String host, int port) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(host, port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", router);
        s.setExecutor(executor);
        s.start();
        servers.add(s);
        return s;
    }

    public void stop() {
        for (HttpsServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (googleHost != null) {
            googleHost.stop();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
