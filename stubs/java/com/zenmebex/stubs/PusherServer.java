// Stand-in for the Pusher service, for development and tests without the real one.
// A websocket port speaks enough of the Pusher protocol for com.pusher:pusher-java-client 1.8.2:
// connection established, subscribe and unsubscribe to public channels, and ping. An HTTP port
// takes POST /apps/<any>/events with {"name", "channel", "data": string} (Pusher's trigger, without
// auth) and relays the event to the channel's subscribers.
package com.zenmebex.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PusherServer extends WebSocketServer {

    private final Map<String, Set<WebSocket>> subscribers = new ConcurrentHashMap<>();
    private final AtomicLong connections = new AtomicLong();
    private HttpServer trigger;

    private PusherServer(int wsPort) {
        super(new InetSocketAddress("127.0.0.1", wsPort));
    }

    /**
     * Starts both ports on 127.0.0.1 and returns once the websocket port takes connections.
     */
    public static PusherServer start(int wsPort, int httpPort) throws IOException {
        PusherServer server = new PusherServer(wsPort);
        server.start();
        for (int tries = 0; ; tries++) {
            try (Socket probe = new Socket("127.0.0.1", wsPort)) {
                break;
            } catch (IOException notYet) {
                if (tries == 100) {
                    throw notYet;
                }
                sleep(50);
            }
        }
        server.trigger = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.trigger.createContext("/", exchange -> {
            int status = 400;
            try {
                JsonObject event = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().matches("/apps/[^/]+/events")) {
                    String channel = event.get("channel").getAsString();
                    // Only the single "channel" field is read, unlike Pusher's trigger, which also
                    // takes a "channels" list. A "socket_id" meant to exclude the sender is
                    // ignored here.
                    int count = server.publish(channel, message(event.get("name").getAsString(), channel, event.get("data").getAsString()));
                    System.out.println("trigger " + event.get("name").getAsString() + " on " + channel + " to " + count + " subscriber(s)");
                    status = 200;
                }
            } catch (RuntimeException e) {
                System.out.println("trigger refused: " + e);
            }
            byte[] body = (status == 200 ? "{}" : "{\"error\":\"POST /apps/<id>/events with name, channel and data\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.trigger.start();
        return server;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        trigger.stop(0);
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    int publish(String channel, String message) {
        int count = 0;
        for (WebSocket socket : subscribers.getOrDefault(channel, Set.of())) {
            if (socket.isOpen()) {
                socket.send(message);
                count++;
            }
        }
        return count;
    }

    static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        long n = connections.incrementAndGet();
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", n + "." + n);
        data.addProperty("activity_timeout", 120);
        socket.send(message("pusher:connection_established", null, data.toString()));
        System.out.println("open " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        for (Set<WebSocket> sockets : subscribers.values()) {
            sockets.remove(socket);
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            socket.send(message("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe")) {
            String channel = message.getAsJsonObject("data").get("channel").getAsString();
            // Any channel name is subscribed without an auth field, while Pusher requires a signed
            // auth for private- and presence- channels. A presence channel's
            // subscription_succeeded here carries no member data.
            subscribers.computeIfAbsent(channel, name -> ConcurrentHashMap.newKeySet()).add(socket);
            socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
            System.out.println("subscribe to " + channel);
        } else if (event.equals("pusher:unsubscribe")) {
            String channel = message.getAsJsonObject("data").get("channel").getAsString();
            subscribers.getOrDefault(channel, Set.of()).remove(socket);
        }
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.out.println("websocket error: " + e);
    }

    public static void main(String[] args) throws IOException {
        int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : 8381;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8382;
        start(wsPort, httpPort);
        System.out.println("PusherServer: ws://127.0.0.1:" + wsPort + "/app/<key>, trigger POST http://127.0.0.1:" + httpPort + "/apps/<id>/events");
    }
}
