/*
 * Stand-in for the chat hub, which can't be had here: a WebSocket server on 127.0.0.1 that speaks
 * the frames of the SignalR client stand-in (hub "ChatHub", method "send" in, event "onMessage"
 * out) and carries the JSON that BaseMessage writes and KserverJsonParser reads. On a new
 * connection it asks for the login (4000); a login (2035) with a GUID starts the session (2027,
 * the session id as DEST), one without fails (1228). The member's messages are printed and kept.
 * The advisor's side comes from advisorSays: a line of text goes out as the advisor's 1084
 * message, a line that is a JSON object is sent as it is. Like any billing step, paid-session,
 * free-minutes and fee events come only from those lines, never from the hub by itself.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class ChatHub extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    /** The MSG objects that members sent, in order. */
    public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());

    public ChatHub() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("the hub did not start");
    }

    /**
     * The address that the session info names as HostName.
     */
    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("[hub] member connected");
        push(conn, message(4000, "", new JsonObject()));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        if (!"send".equalsIgnoreCase(frame.get("M").getAsString())) return;
        JsonObject msg = JsonParser.parseString(frame.getAsJsonArray("A").get(0).getAsString())
                .getAsJsonObject().getAsJsonObject("MSG");
        int msgId = msg.getAsJsonObject("HEADER").get("msgID").getAsInt();
        System.out.println("[hub] member sent " + msgId + ": " + msg.get("DATA"));
        received.add(msg);
        JsonObject ack = new JsonObject();
        ack.add("I", frame.get("I"));
        conn.send(ack.toString());
        if (msgId == 2035) {
            JsonObject data = msg.get("DATA").isJsonObject() ? msg.getAsJsonObject("DATA") : new JsonObject();
            if (data.has("GUID")) {
                String sessionId = UUID.randomUUID().toString();
                conn.setAttachment(sessionId);
                push(conn, message(2027, sessionId, new JsonObject()));
            } else {
                push(conn, message(1228, "", new JsonObject()));
            }
        }
    }

    /**
     * The advisor's side: a JSON object goes out as it is, any other text as the advisor's
     * message, ended by a newline so that the next line starts a new one.
     */
    public void advisorSays(String line) {
        for (WebSocket conn : getConnections()) {
            if (line.trim().startsWith("{")) {
                push(conn, line.trim());
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("TEXT", line + "\n");
                String sessionId = conn.getAttachment();
                push(conn, message(1084, sessionId == null ? "" : sessionId, data));
            }
        }
    }

    private static String message(int msgId, String sessionId, JsonObject data) {
        JsonObject header = new JsonObject();
        header.addProperty("MSGID", String.valueOf(msgId));
        header.addProperty("SOURCE", "0");
        header.addProperty("DEST", sessionId);
        JsonObject msg = new JsonObject();
        msg.add("MSGH", header);
        msg.add("MSGDATA", data);
        JsonObject envelope = new JsonObject();
        envelope.add("MSG", msg);
        return envelope.toString();
    }

    private static void push(WebSocket conn, String message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("H", "ChatHub");
        frame.addProperty("M", "onMessage");
        JsonArray args = new JsonArray();
        args.add(message);
        frame.add("A", args);
        conn.send(frame.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("[hub] member disconnected");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[hub] error: " + ex);
    }
}
