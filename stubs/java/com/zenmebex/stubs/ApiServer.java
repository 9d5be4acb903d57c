// Stand-in for the gathering's API server, which can't be had for development and tests.
// It answers the JSON routes the app fetches from the records in the data folder it is given
// (a route's records are the file "<data>/<route>.json"), and serves any other file there
// (images, map tiles) by its path.
package com.zenmebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.regex.Pattern;

public class ApiServer {

    /** Paths answered by "<data>/<path>.json". */
    private static final Pattern JSON_ROUTE = Pattern.compile(
            "/gatherings/[0-9]+/(posts|photos|site_maps|[a-z_]+/[0-9]+/social_feed)");

    public static HttpServer start(int port, File dataDir) throws IOException {
        Path root = dataDir.toPath().toRealPath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int status;
            try {
                status = handle(exchange, root);
            } catch (IOException | RuntimeException e) {
                status = 500;
                System.out.println("error: " + e);
                try {
                    sendText(exchange, 500, "server error");
                } catch (IOException | RuntimeException ignored) {
                    // headers may already be sent; nothing more to do
                }
            } finally {
                exchange.close();
            }
            System.out.println(exchange.getRequestMethod() + " "
                    + exchange.getRequestURI().getRawPath() + " " + status);
        });
        server.start();
        return server;
    }

    private static int handle(HttpExchange exchange, Path root) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            return sendText(exchange, 405, "only GET");
        }
        String path = exchange.getRequestURI().getPath();
        String relative = JSON_ROUTE.matcher(path).matches() ? path + ".json" : path;
        Path file = resolve(root, relative);
        if (file == null) {
            return sendText(exchange, 404, "not found");
        }
        return send(exchange, 200, contentType(file), Files.readAllBytes(file));
    }

    /** The regular file under root named by the path, or null if absent or outside root. */
    private static Path resolve(Path root, String path) throws IOException {
        Path file;
        try {
            file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        } catch (InvalidPathException e) {
            return null;
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return null;
        }
        // Checked again after following links, so a link can't lead out of the folder either.
        return file.toRealPath().startsWith(root) ? file : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static int sendText(HttpExchange exchange, int status, String text)
            throws IOException {
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        return send(exchange, status, "text/plain; charset=utf-8", body);
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would mean "chunked" to HttpServer; -1 means no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8380;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, dataDir);
        System.out.println("ApiServer on http://127.0.0.1:" + port + "/ serving " + dataDir);
        // The server's threads keep the process running until it is killed.
    }
}
