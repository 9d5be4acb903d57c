// Stand-in for the Pusher service, for development and tests without the real one.
// A websocket port speaks enough of the Pusher websocket protocol for
// com.pusher:pusher-java-client 1.8.2 (it asks for protocol 5; the messages used here are the
// same in 7): connection setup, public channel subscribe/unsubscribe and ping. An HTTP port takes
// POST /apps/<any>/events (like Pusher's trigger API, without auth) and sends the event to the
// channel's subscribers. Private and presence channels, auth and signatures are not handled.
package com.zenmebex.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PusherServer {

    private final Sockets sockets;
    private final HttpServer http;

    private PusherServer(Sockets sockets, HttpServer http) {
        this.sockets = sockets;
        this.http = http;
    }

    /** Starts both ports on 127.0.0.1; returns once the websocket port accepts connections. */
    public static PusherServer start(int wsPort, int httpPort) throws IOException {
        Sockets sockets = new Sockets(new InetSocketAddress("127.0.0.1", wsPort));
        sockets.start();
        HttpServer http;
        try {
            sockets.awaitListening();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            sockets.shutDown();
            throw e;
        }
        http.createContext("/", exchange -> {
            try {
                int status = trigger(exchange, sockets);
                if (status != 200) {
                    System.out.println("trigger refused: " + exchange.getRequestMethod() + " "
                            + exchange.getRequestURI().getPath() + " " + status);
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("trigger error: " + e);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return new PusherServer(sockets, http);
    }

    /** Closes all connections and frees both ports, so start() can use them again. */
    public void stop() {
        http.stop(0);
        sockets.shutDown();
    }

    /** POST /apps/<any>/events with {"name", "channel" or "channels", "data": string}. */
    private static int trigger(HttpExchange exchange, Sockets sockets) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/apps/[^/]+/events")) {
            return answer(exchange, 404, "{\"error\":\"not found\"}");
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            return answer(exchange, 405, "{\"error\":\"use POST\"}");
        }
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8);
        String name;
        String data;
        List<String> channels = new ArrayList<>();
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            name = stringOrNull(request.get("name"));
            data = stringOrNull(request.get("data"));
            String channel = stringOrNull(request.get("channel"));
            if (channel != null) {
                channels.add(channel);
            }
            JsonElement list = request.get("channels");
            if (list != null && list.isJsonArray()) {
                for (JsonElement element : list.getAsJsonArray()) {
                    channels.add(element.getAsString());
                }
            }
        } catch (RuntimeException e) {
            return answer(exchange, 400, "{\"error\":\"body is not a JSON object\"}");
        }
        if (name == null || data == null || channels.isEmpty()) {
            return answer(exchange, 400,
                    "{\"error\":\"need name, data (a string) and channel or channels\"}");
        }
        for (String channel : channels) {
            JsonObject message = new JsonObject();
            message.addProperty("event", name);
            message.addProperty("channel", channel);
            message.addProperty("data", data);
            int count = sockets.publish(channel, message.toString());
            System.out.println("trigger " + name + " on " + channel + " to " + count
                    + " subscriber(s)");
        }
        return answer(exchange, 200, "{}");
    }

    /** The element's text if it is a JSON string, else null. */
    private static String stringOrNull(JsonElement element) {
        boolean isString = element != null && element.isJsonPrimitive()
                && element.getAsJsonPrimitive().isString();
        return isString ? element.getAsString() : null;
    }

    private static int answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    /** The websocket side: connections and their channel subscriptions. */
    private static class Sockets extends WebSocketServer {

        private final Map<String, Set<WebSocket>> subscribers = new ConcurrentHashMap<>();
        private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
        private final AtomicLong connectionCount = new AtomicLong();
        private final CountDownLatch listening = new CountDownLatch(1);
        private volatile Exception startError;

        Sockets(InetSocketAddress address) {
            super(address);
        }

        /**
         * This library version has no onStart callback, so probe the port: the first accepted
         * connection (onConnect) or a bind failure (onError with no connection) ends the wait.
         * Reuse-address has no setter here either; the JDK already sets SO_REUSEADDR on NIO
         * server sockets (checked on Linux), so a restart can bind again at once.
         */
        void awaitListening() throws IOException {
            long deadline = System.currentTimeMillis() + 10_000;
            try {
                while (!listening.await(20, TimeUnit.MILLISECONDS)) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new IOException("websocket port did not open: " + getPort());
                    }
                    try (Socket probe = new Socket()) {
                        probe.connect(getAddress(), 200);
                    } catch (IOException notYet) {
                        // not listening yet; try again
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while starting", e);
            }
            if (startError != null) {
                throw new IOException("websocket port " + getPort() + ": " + startError,
                        startError);
            }
        }

        /**
         * Stops the server and frees what this library version leaves behind: it never closes
         * its Selector, and NIO keeps a channel registered with a selector (here the listening
         * port) open until that selector lets go; after a failed bind it also leaves its worker
         * threads running, which keeps the JVM alive. Those fields are private, hence reflection.
         */
        void shutDown() {
            try {
                stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                // stop() fails if the server never got as far as opening its selector
            }
            try {
                Closeable channel = (Closeable) privateField("server");
                Closeable selector = (Closeable) privateField("selector");
                if (channel != null) {
                    channel.close();
                }
                if (selector != null) {
                    selector.close();
                }
                for (Object worker : (List<?>) privateField("decoders")) {
                    ((Thread) worker).interrupt();
                }
            } catch (ReflectiveOperationException | IOException e) {
                System.out.println("could not free the websocket port: " + e);
            }
        }

        private Object privateField(String name) throws ReflectiveOperationException {
            Field field = WebSocketServer.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        }

        @Override
        protected boolean onConnect(SelectionKey key) {
            listening.countDown();
            return super.onConnect(key);
        }

        int publish(String channel, String message) {
            Set<WebSocket> set = subscribers.getOrDefault(channel, Set.of());
            int count = 0;
            for (WebSocket socket : set) {
                if (socket.isOpen()) {
                    socket.send(message);
                    count++;
                }
            }
            return count;
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            long n = connectionCount.incrementAndGet();
            String socketId = n + "." + (100000 + n);
            socketIds.put(socket, socketId);
            JsonObject data = new JsonObject();
            data.addProperty("socket_id", socketId);
            data.addProperty("activity_timeout", 120);
            socket.send(message("pusher:connection_established", null, data.toString()));
            System.out.println("open " + socketId + " " + handshake.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            for (Set<WebSocket> set : subscribers.values()) {
                set.remove(socket);
            }
            System.out.println("close " + socketIds.remove(socket) + " code " + code);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            String socketId = socketIds.get(socket);
            String event;
            JsonElement data;
            try {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                event = stringOrNull(message.get("event"));
                data = message.get("data");
                // Some clients send data as a JSON string rather than an object.
                String dataText = stringOrNull(data);
                if (dataText != null) {
                    data = JsonParser.parseString(dataText);
                }
            } catch (RuntimeException e) {
                System.out.println("bad message from " + socketId + ": " + text);
                return;
            }
            if ("pusher:ping".equals(event)) {
                socket.send(message("pusher:pong", null, "{}"));
                return;
            }
            String channel = null;
            if (data != null && data.isJsonObject()) {
                channel = stringOrNull(data.getAsJsonObject().get("channel"));
            }
            if ("pusher:subscribe".equals(event) && channel != null) {
                subscribers.computeIfAbsent(channel, k -> ConcurrentHashMap.newKeySet())
                        .add(socket);
                socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
                System.out.println("subscribe " + socketId + " to " + channel);
            } else if ("pusher:unsubscribe".equals(event) && channel != null) {
                Set<WebSocket> set = subscribers.get(channel);
                if (set != null) {
                    set.remove(socket);
                }
                System.out.println("unsubscribe " + socketId + " from " + channel);
            } else {
                System.out.println("ignored from " + socketId + ": " + text);
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                // The server itself failed, e.g. the port is taken.
                startError = e;
                listening.countDown();
            }
            String who = socket == null ? "(server)" : socketIds.get(socket);
            System.out.println("websocket error " + who + ": " + e);
        }

        private static String message(String event, String channel, String data) {
            JsonObject message = new JsonObject();
            message.addProperty("event", event);
            if (channel != null) {
                message.addProperty("channel", channel);
            }
            message.addProperty("data", data);
            return message.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : 8381;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8382;
        start(wsPort, httpPort);
        System.out.println("PusherServer: websocket ws://127.0.0.1:" + wsPort
                + "/app/<key>, trigger POST http://127.0.0.1:" + httpPort + "/apps/<id>/events");
    }
}
