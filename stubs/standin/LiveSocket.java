package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the live module's 1v1 room WebSocket (ws://srvIP/v1/adventure/ws?room_id&...; the
 * adventure/room reply of LiveApi points srvIP here). RFC 6455 over plain JDK sockets: handshake,
 * unfragmented text frames (masked from the client), close. Messages are LiveMessage JSON; the
 * anchor side is played here: a DIAL (type 4, req 1) is answered with ACCEPT (req 2: round_id,
 * channel, width, height), a CLOSE (req 5) with the same CLOSE. Other messages get no answer.
 */
final class LiveSocket {

    static final int PORT = 9101;
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final AtomicLong rounds = new AtomicLong(1);
    private static ServerSocket server;

    private LiveSocket() { }

    /** Starts once; a port already bound is logged and skipped. */
    static synchronized void start() {
        if (server != null) return;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            StandInServer.log("live socket port " + PORT + " not available (" + e + "), not started");
            return;
        }
        Thread t = new Thread(LiveSocket::accept, "standin-live-ws");
        t.setDaemon(true);
        t.start();
        StandInServer.log("live socket on 127.0.0.1:" + PORT);
    }

    private static void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "standin-live-ws-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Req r = null;
            String key = null;
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (r == null) {
                    String target = line.split(" ")[1];
                    int q = target.indexOf('?');
                    r = new Req(q < 0 ? target : target.substring(0, q));
                    r.addQuery(q < 0 ? null : target.substring(q + 1));
                } else if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            if (r == null || key == null) return;
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    frame(out, 8, data);
                    return;
                }
                if (opcode == 1) {
                    String reply = answer(r, new String(data, StandardCharsets.UTF_8));
                    if (reply != null) frame(out, 1, reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** The reply to one LiveMessage, or null. */
    private static String answer(Req r, String text) {
        Object m = Json.parse(text);
        if (!(m instanceof Map) || !(((Map<?, ?>) m).get("c") instanceof Map)) return null;
        Map<?, ?> msg = (Map<?, ?>) m;
        Map<?, ?> c = (Map<?, ?>) msg.get("c");
        if (!Long.valueOf(4).equals(msg.get("type"))) return null;
        Object req = c.get("req");
        if (Long.valueOf(1).equals(req)) {
            long round = rounds.getAndIncrement();
            return Json.write(Json.obj("type", 4, "from", 0, "name", "", "c", Json.obj("req", 2,
                    "call_type", c.get("call_type"), "round_id", round,
                    "channel", "room_" + r.s("room_id", "0") + "_" + round, "width", 360, "height", 640)));
        }
        if (Long.valueOf(5).equals(req)) {
            return Json.write(Json.obj("type", 4, "from", 0, "name", "", "c", Json.obj("req", 5,
                    "round_id", c.get("round_id"))));
        }
        return null;
    }

    private static void frame(OutputStream out, int opcode, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x80 | opcode);
        if (data.length < 126) {
            b.write(data.length);
        } else {
            b.write(126);
            b.write(data.length >> 8);
            b.write(data.length & 0xff);
        }
        b.write(data);
        out.write(b.toByteArray());
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }
}
