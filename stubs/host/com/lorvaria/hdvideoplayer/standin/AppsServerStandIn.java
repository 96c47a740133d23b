/*
 * Stand-in for the maker's ad/apps web service, which cannot be had. A small HTTP server on a free
 * loopback port: photo_video_labs.php answers the JSON list in stubs/apps-server/apps.json (with
 * {base} replaced by this server's base URL, so the img URLs point back here), and icons/<name>
 * answers the placeholder image stubs/apps-server/icons/<name>. Anything else is 404. Point
 * com.WebService.baseUrl at baseUrl(). Used by the tests and the start.
 */
package com.lorvaria.hdvideoplayer.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppsServerStandIn {
    private final HttpServer server;
    private final String baseUrl;

    private AppsServerStandIn(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File icon = new File(new File(folder, "icons"), path.substring(path.lastIndexOf('/') + 1));
                if (path.equals("/photo_video_labs.php")) {
                    String json = new String(Files.readAllBytes(new File(folder, "apps.json").toPath()),
                            StandardCharsets.UTF_8);
                    send(exchange, 200, "application/json", json.replace("{base}", baseUrl)
                            .getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/icons/") && icon.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /**
     * Starts the server on the data in stubs/apps-server (relative to the project root).
     */
    public static AppsServerStandIn start() throws IOException {
        return new AppsServerStandIn(new File("stubs/apps-server"));
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
