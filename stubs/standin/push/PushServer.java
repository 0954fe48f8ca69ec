/*
 * Stand-in for the push server of com.raldato.push (the hosts in AddressConfig are placeholders).
 * Plain TCP on 127.0.0.1, frames: 2-byte big-endian length including the 4-byte header, 2-byte
 * command, UTF-8 JSON body. Long connection: 2001 auth -> 2002 {code, idleTime}, 2003 -> 2004,
 * push() sends 2005 to a device and expects the 2006 ack. Short requests (one frame per
 * connection): 1001 register device token -> 1002, 1003 bind user -> 1004, 1005 unbind -> 1006,
 * 1007 open receipt -> 1008, 1009 drop a device token -> 1010. Keeps the registered tokens, the
 * bound users, the acked and opened message ids; every frame received is logged in `received`.
 * Run: java -cp target/classes:<gson.jar> standin.push.PushServer [longPort shortPort appId appSecret]
 * then type "push <user or deviceToken> <title> <landPageUrl> <text...>" or "drop"; point the app at it
 * with -Dpush.host=127.0.0.1 -Dpush.port=.. -Dpush.report.host=127.0.0.1 -Dpush.report.port=..
 */
package standin.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * start() must run before longPort(), shortPort() or push(), since they use the server sockets it
 * opens; each socket start() accepts is then served on its own thread, so the console thread and
 * the connection threads share the concurrent maps and sets. send() locks on the socket, so a
 * frame written by push() and a reply written by that connection's own thread do not interleave. A
 * read or parse failure ends the connection thread, which then removes its token from connections
 * only while the token still maps to that socket. A short connection answers with command + 1 and
 * a status of 0 or -1, then closes.
 */
public class PushServer {
    private final String appId;
    private final String appSecret;
    public int idleTime = 60;

    /** registered device token -> its 1001 body (pkgName, deviceTokenSrc, ...) */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** device token -> bound user (pin) */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** authenticated long connections: device token -> socket */
    public final Map<String, Socket> connections = new ConcurrentHashMap<>();
    public final Set<String> acked = ConcurrentHashMap.newKeySet();
    public final Set<String> opened = ConcurrentHashMap.newKeySet();
    /** "command body" of every frame received, in order */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /** every accepted connection still open, long and short */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private ServerSocket longServer;
    private ServerSocket shortServer;

    public PushServer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void start(int longPort, int shortPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        longServer = new ServerSocket(longPort, 50, local);
        shortServer = new ServerSocket(shortPort, 50, local);
        accept(longServer, true);
        accept(shortServer, false);
    }

    public int longPort() { return longServer.getLocalPort(); }

    public int shortPort() { return shortServer.getLocalPort(); }

    public void stop() throws IOException {
        longServer.close();
        shortServer.close();
        dropConnections();
        for (Socket s : open) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** Closes every long connection (as a server restart or a network cut would). */
    public void dropConnections() {
        for (Socket s : connections.values()) {
            try { s.close(); } catch (IOException ignored) { }
        }
        connections.clear();
    }

    /**
     * Pushes a notification to a user (bound pin) or a device token. Returns the msgId, or null when
     * that device has no authenticated connection.
     */
    public String push(String userOrToken, String title, String text, String landPageUrl) throws IOException {
        String token = userOrToken;
        for (Map.Entry<String, String> e : users.entrySet()) {
            if (e.getValue().equals(userOrToken)) token = e.getKey();
        }
        Socket s = connections.get(token);
        if (s == null) return null;
        JsonObject device = devices.get(token);
        JsonObject extras = new JsonObject();
        extras.addProperty("landPageUrl", landPageUrl);
        JsonObject message = new JsonObject();
        String msgId = UUID.randomUUID().toString();
        message.addProperty("appid", Integer.parseInt(appId));
        message.addProperty("msgId", msgId);
        message.addProperty("title", title);
        message.addProperty("msg", text);
        message.addProperty("payload", text);
        message.addProperty("packageName", device == null ? "" : device.get("pkgName").getAsString());
        message.addProperty("echo", "echo-" + msgId);
        message.addProperty("flowId", "flow-" + msgId);
        message.addProperty("extras", extras.toString());
        message.addProperty("msgType", 1);
        message.addProperty("deviceTokenSrc", device == null ? 7 : device.get("deviceTokenSrc").getAsInt());
        message.addProperty("callbackParam", "");
        send(s, 2005, message.toString());
        return msgId;
    }

    private void accept(ServerSocket server, boolean longConnection) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    open.add(s);
                    new Thread(() -> serve(s, longConnection), "push-standin-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-standin-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean longConnection) {
        String token = null;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int command = in.readShort();
                byte[] body = new byte[Math.max(length - 4, 0)];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                received.add(command + " " + text);
                JsonObject json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                if (longConnection) {
                    token = handleLong(socket, command, json, token);
                } else {
                    send(socket, command + 1, handleShort(command, json).toString());
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            if (token != null) connections.remove(token, s);
        } finally {
            open.remove(s);
        }
    }

    private String handleLong(Socket s, int command, JsonObject json, String token) throws IOException {
        switch (command) {
            case 2001:
                JsonObject reply = new JsonObject();
                if (credentialsOk(json) && json.has("deviceToken")) {
                    token = json.get("deviceToken").getAsString();
                    connections.put(token, s);
                    reply.addProperty("code", 0);
                    reply.addProperty("idleTime", idleTime);
                } else {
                    reply.addProperty("code", 1);
                }
                send(s, 2002, reply.toString());
                break;
            case 2003:
                send(s, 2004, "{}");
                break;
            case 2006:
                if (json.has("msgId")) acked.add(json.get("msgId").getAsString());
                break;
            default:
        }
        return token;
    }

    private JsonObject handleShort(int command, JsonObject json) {
        JsonObject reply = new JsonObject();
        boolean ok = credentialsOk(json) && json.has("deviceToken");
        if (ok) {
            String token = json.get("deviceToken").getAsString();
            switch (command) {
                case 1001: devices.put(token, json); break;
                case 1003: users.put(token, json.get("pin").getAsString()); break;
                case 1005: users.remove(token); break;
                case 1007: opened.add(json.get("msgId").getAsString()); break;
                case 1009: devices.remove(token); users.remove(token); break;
                default: ok = false;
            }
        }
        reply.addProperty("status", ok ? 0 : -1);
        return reply;
    }

    private boolean credentialsOk(JsonObject json) {
        return json.has("appid") && appId.equals(json.get("appid").getAsString())
                && json.has("appSecret") && appSecret.equals(json.get("appSecret").getAsString());
    }

    private static void send(Socket s, int command, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        synchronized (s) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeShort(4 + bytes.length);
            out.writeShort(command);
            out.write(bytes);
            out.flush();
        }
    }

    public static void main(String[] args) throws IOException {
        int longPort = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        int shortPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        PushServer server = new PushServer(args.length > 2 ? args[2] : "1001", args.length > 3 ? args[3] : "mlearning-push-secret");
        server.start(longPort, shortPort);
        System.out.println("push stand-in on 127.0.0.1:" + server.longPort() + " (long) and :" + server.shortPort() + " (short)");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split(" ", 5);
            if (words[0].equals("push") && words.length == 5) {
                System.out.println("msgId=" + server.push(words[1], words[2], words[4], words[3]));
            } else if (words[0].equals("drop")) {
                server.dropConnections();
            }
            System.out.println("devices=" + server.devices.keySet() + " users=" + server.users + " connected=" + server.connections.keySet());
        }
        server.stop();
    }
}
