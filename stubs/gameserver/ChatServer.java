// Stands in for the online customer-service chat servers (WebSocket): the address server and the chat itself.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The protocol LandOnlineCustomerActivity speaks. start(port) opens two servers: the address server
 * on port, which answers every new connection with {"url":"127.0.0.1:<chat port>"}, and the chat on
 * port+1 (any free port when port is 0). The chat greets with {"status":200,"uid":...}, then answers:
 * type "1" login (data.token, data.welcome_str, then the last messages as type "14"), type "2" text
 * (ack with event_id and data.message_id, then an agent reply type "4"), type "5" history before
 * message_id, type "7" upload start and the upload frames (4-digit header length, header JSON, base64
 * data) with type "9". Empty strings are keepalives. Messages are kept per user (gm_id, else device_id).
 */
public class ChatServer extends WebSocketServer {

    public static final String SERVICE_NAME = "Agent";

    /** A stored chat message; type 1 text, 2 image, 3 video; sendAuthor "1" player, "2" agent. */
    public static class Msg {
        public int messageId;
        public int type;
        public String msg = "";
        public String filePath = "";
        public String firstImg = "";
        public String sendAuthor;
        public String serviceName = "";
        public long timestamp;
    }

    private static class Session {
        String uid;
        String user;
        String token;
    }

    private static class Upload {
        String name;
        String user;
        int type;
        int total;
        int messageId;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    // the front server started last; the static helpers read it
    private static volatile ChatServer current;

    private final ChatServer chat;     // null on the chat server itself
    private final CountDownLatch started = new CountDownLatch(1);
    private final Object lock = new Object();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, List<Msg>> messages = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextMessageId = 1;
    private int nextUid = 1;

    private ChatServer(int port, ChatServer chat) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.chat = chat;
        setReuseAddr(true);
    }

    /** Starts the address server on port and the chat on port+1; returns the address server. */
    public static ChatServer start(int port) {
        ChatServer chat = new ChatServer(port == 0 ? 0 : port + 1, null);
        chat.startAndWait();
        ChatServer front = new ChatServer(port, chat);
        front.startAndWait();
        current = front;
        return front;
    }

    private void startAndWait() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("chat server did not start on " + getAddress());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Stops both servers. */
    @Override
    public void stop() {
        try {
            super.stop(1000);
            if (chat != null) {
                chat.stop();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (current == this) {
            current = null;
        }
    }

    /** The address server started last (null after it stopped). */
    public static ChatServer current() {
        return current;
    }

    /** The chat's own port (the address server hands it out). */
    public int getChatPort() {
        return chat == null ? getPort() : chat.getPort();
    }

    private ChatServer chatServer() {
        return chat == null ? this : chat;
    }

    /** The messages kept for a user ("gm:<gm_id>" or "device:<device_id>"), oldest first. */
    public List<Msg> getMessages(String user) {
        ChatServer c = chatServer();
        synchronized (c.lock) {
            List<Msg> list = c.messages.get(user);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** The bytes received so far for an uploaded file name ("<md5>.<ext>"), or null. */
    public byte[] getUpload(String name) {
        ChatServer c = chatServer();
        synchronized (c.lock) {
            Upload upload = c.uploads.get(name);
            return upload == null ? null : upload.data.toByteArray();
        }
    }

    /** Starts the servers on the port of gm_config.ini's [server] chat_url (or args[0]) and keeps running. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : GameServer.iniPort(System.getProperty("gameserver.config", "src/main/assets/gm_config.ini"), "chat_url", 18081);
        ChatServer server = start(port);
        System.out.println("ChatServer on ws://127.0.0.1:" + server.getPort() + " (chat on port " + server.getChatPort() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ WebSocketServer

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (chat != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("url", "127.0.0.1:" + chat.getPort());
            conn.send(reply.toString());
            return;
        }
        Session session = new Session();
        synchronized (lock) {
            session.uid = "c" + (nextUid++);
        }
        conn.setAttachment(session);
        JsonObject reply = status200();
        reply.addProperty("uid", session.uid);
        conn.send(reply.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("ChatServer: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (chat != null || message == null || message.isEmpty()) {
            return; // the address server only hands out the address; "" is the keepalive
        }
        try {
            synchronized (lock) {
                if (message.startsWith("{")) {
                    request(conn, JsonParser.parseString(message).getAsJsonObject());
                } else {
                    uploadFrame(conn, message);
                }
            }
        } catch (Exception e) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 400);
            reply.addProperty("msg", String.valueOf(e.getMessage()));
            conn.send(reply.toString());
        }
    }

    // ------------------------------------------------------------------ protocol

    private static JsonObject status200() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void request(WebSocket conn, JsonObject req) {
        String type = str(req, "type");
        if (type.equals("1")) {
            login(conn, req);
            return;
        }
        Session session = tokens.get(str(req, "token"));
        if (session == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 401);
            reply.addProperty("type", type);
            reply.addProperty("msg", "not logged in");
            conn.send(reply.toString());
            return;
        }
        switch (type) {
            case "2":
                text(conn, session, req);
                break;
            case "5":
                history(conn, session, req);
                break;
            case "7":
                uploadStart(conn, session, req);
                break;
            default:
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 400);
                reply.addProperty("type", type);
                reply.addProperty("msg", "unknown type " + type);
                conn.send(reply.toString());
        }
    }

    private void login(WebSocket conn, JsonObject req) {
        Session session = conn.getAttachment();
        String gmId = str(req, "gm_id");
        String deviceId = str(req, "device_id");
        session.user = !gmId.isEmpty() ? "gm:" + gmId : !deviceId.isEmpty() ? "device:" + deviceId : "conn:" + session.uid;
        session.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(session.token, session);

        String name = !str(req, "username").isEmpty() ? str(req, "username") : !gmId.isEmpty() ? gmId : "player";
        String game = str(req, "game_name");
        JsonObject data = new JsonObject();
        data.addProperty("token", session.token);
        data.addProperty("welcome_str", "Hello " + name + ", welcome to " + (game.isEmpty() ? "our" : game)
                + " customer service. How can we help you?");
        JsonObject reply = status200();
        reply.addProperty("type", "1");
        reply.add("data", data);
        conn.send(reply.toString());

        List<Msg> list = messages.get(session.user);
        if (list != null && !list.isEmpty()) {
            JsonObject first = status200();
            first.addProperty("type", "14");
            first.add("data", toJson(list.subList(Math.max(0, list.size() - 10), list.size())));
            conn.send(first.toString());
        }
    }

    private Msg store(String user, int type, String author, String text, String filePath) {
        Msg m = new Msg();
        m.messageId = nextMessageId++;
        m.type = type;
        m.sendAuthor = author;
        m.msg = text == null ? "" : text;
        m.filePath = filePath == null ? "" : filePath;
        m.serviceName = author.equals("2") ? SERVICE_NAME : "";
        m.timestamp = now();
        add(user, m);
        return m;
    }

    // kept in message_id order (an upload's id is taken when it starts)
    private void add(String user, Msg m) {
        List<Msg> list = messages.computeIfAbsent(user, k -> new ArrayList<>());
        list.add(m);
        list.sort(Comparator.comparingInt(x -> x.messageId));
    }

    // the agent's answer, made from what the player wrote
    private static String agentReply(String text) {
        String t = text.toLowerCase();
        String topic = t.contains("pay") || t.contains("order") || t.contains("充值") ? "your payment"
                : t.contains("account") || t.contains("password") || t.contains("login") || t.contains("账号") ? "your account"
                : "your question";
        return "We received \"" + text + "\" about " + topic + ". An agent will answer you here shortly.";
    }

    private void sendAgent(WebSocket conn, Msg m) {
        JsonObject data = new JsonObject();
        data.addProperty("type", m.type);
        data.addProperty("msg", m.msg);
        data.addProperty("timestamp", String.valueOf(m.timestamp));
        data.addProperty("service_name", m.serviceName);
        data.addProperty("message_id", m.messageId);
        JsonObject reply = status200();
        reply.addProperty("type", "4");
        reply.add("data", data);
        conn.send(reply.toString());
    }

    private void text(WebSocket conn, Session session, JsonObject req) {
        JsonObject message = req.getAsJsonObject("message");
        String text = message == null ? "" : str(message, "msg");
        Msg m = store(session.user, 1, "1", text, "");
        JsonObject data = new JsonObject();
        data.addProperty("message_id", m.messageId);
        JsonObject ack = status200();
        ack.addProperty("type", "2");
        ack.addProperty("event_id", str(req, "event_id"));
        ack.add("data", data);
        conn.send(ack.toString());
        sendAgent(conn, store(session.user, 1, "2", agentReply(text), ""));
    }

    private static JsonArray toJson(List<Msg> list) {
        JsonArray array = new JsonArray();
        for (Msg m : list) {
            JsonObject item = new JsonObject();
            item.addProperty("message_id", m.messageId);
            item.addProperty("type", m.type);
            item.addProperty("msg", m.msg);
            item.addProperty("message", m.msg);
            item.addProperty("file_path", m.filePath);
            item.addProperty("first_img", m.firstImg);
            item.addProperty("send_author", m.sendAuthor);
            item.addProperty("service_name", m.serviceName);
            item.addProperty("timestamp", String.valueOf(m.timestamp));
            array.add(item);
        }
        return array;
    }

    private void history(WebSocket conn, Session session, JsonObject req) {
        int before = req.has("message_id") ? req.get("message_id").getAsInt() : 0;
        int limit = 10;
        try {
            limit = Integer.parseInt(str(req, "limit"));
        } catch (NumberFormatException e) {
            // default 10
        }
        List<Msg> older = new ArrayList<>();
        List<Msg> list = messages.get(session.user);
        if (list != null) {
            for (Msg m : list) {
                if (before == 0 || m.messageId < before) {
                    older.add(m);
                }
            }
        }
        JsonObject reply = status200();
        reply.addProperty("type", "5");
        reply.add("data", toJson(older.subList(Math.max(0, older.size() - limit), older.size())));
        conn.send(reply.toString());
    }

    private void uploadStart(WebSocket conn, Session session, JsonObject req) {
        JsonObject message = req.getAsJsonObject("message");
        String name = str(message, "msg");
        int type = message.get("type").getAsInt();
        int total = message.get("len").getAsInt();
        Upload upload = uploads.get(name);
        int messageId;
        if (upload != null && upload.data.size() == upload.total) {
            // the file is here already: the message is stored at once
            messageId = store(session.user, type, "1", "", name).messageId;
        } else {
            if (upload == null) {
                upload = new Upload();
                upload.name = name;
                upload.total = total;
                upload.messageId = nextMessageId++;
                uploads.put(name, upload);
            }
            upload.user = session.user;
            upload.type = type;
            messageId = upload.messageId;
        }
        JsonObject data = new JsonObject();
        data.addProperty("message_id", messageId);
        data.addProperty("msg", name);
        data.addProperty("len", upload.data.size());
        JsonObject reply = status200();
        reply.addProperty("type", "7");
        reply.add("data", data);
        conn.send(reply.toString());
    }

    // "<4-digit header length><header JSON {md5,type,message_id,len}><base64 data>"
    private void uploadFrame(WebSocket conn, String frame) {
        int headerLength = Integer.parseInt(frame.substring(0, 4));
        JsonObject header = JsonParser.parseString(frame.substring(4, 4 + headerLength)).getAsJsonObject();
        byte[] bytes = Base64.getMimeDecoder().decode(frame.substring(4 + headerLength));
        String name = str(header, "md5");
        Upload upload = uploads.get(name);
        if (upload == null) {
            throw new IllegalStateException("no upload started for " + name);
        }
        upload.data.write(bytes, 0, bytes.length);
        JsonObject data = new JsonObject();
        data.addProperty("len", upload.data.size());
        data.addProperty("message_id", upload.messageId);
        data.add("json", header);
        JsonObject reply = status200();
        reply.addProperty("type", "9");
        reply.add("data", data);
        conn.send(reply.toString());
        if (upload.data.size() >= upload.total) {
            Msg m = new Msg();
            m.messageId = upload.messageId;
            m.type = upload.type;
            m.filePath = name;
            m.sendAuthor = "1";
            m.timestamp = now();
            add(upload.user, m);
            String what = upload.type == 3 ? "video" : "image";
            sendAgent(conn, store(upload.user, 1, "2", "We received your " + what + " " + name + " (" + upload.total + " bytes).", ""));
        }
    }
}
