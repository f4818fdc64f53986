// Local stand-in for Google's geocoding host (test side only): maps.googleapis.com, mapped to a
// loopback address of its own in the hosts file. The app's URL holds raw '|' characters, which the
// JDK's HTTP server refuses (400) before any handler runs, so this listener reads the request itself.
package com.brarara.wcs.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

/** HTTPS on one address: GET /maps/api/geocode/json?latlng=.. answers as GeocodeHandlers.google. */
class GoogleGeocodeHost {

    private final ServerSocket socket;

    GoogleGeocodeHost(SSLContext ctx, String host, int port, Store store, ExecutorService executor) throws IOException {
        socket = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(host));
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    executor.execute(() -> answer(client, store));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void answer(Socket client, Store store) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String[] request = String.valueOf(in.readLine()).split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // the headers: nothing in them changes the answer
            }
            String target = request.length > 1 ? request[1] : "";
            int q = target.indexOf('?');
            String latLng = null;
            for (String p : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
                if (p.startsWith("latlng=")) {
                    latLng = URLDecoder.decode(p.substring(7), StandardCharsets.UTF_8);
                }
            }
            boolean found = (q < 0 ? target : target.substring(0, q)).equals("/maps/api/geocode/json");
            byte[] body;
            synchronized (store) {
                body = (found ? GeocodeHandlers.google(store, latLng).toString() : "Not found").getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: "
                    + (found ? "application/json" : "text/plain") + "; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            System.out.println("[standin] geocode request failed: " + e);
        }
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing is all that is left to do
        }
    }
}
