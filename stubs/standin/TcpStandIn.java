package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the online TCP server that com.garsato.connect.Connect talks to (address from the
 * appconfig reply's host.onlineSvr / host.onlineSvrPort: 127.0.0.1 and PORT). Frames both ways:
 * int total length, short version, int flag, int serial, byte cmd length, cmd, JSON text, one 0 byte.
 * Login, Ping and every other frame get an answer with the same cmd and serial; push() sends a
 * frame of our own to every connected client. Start with TcpStandIn.start().
 */
public final class TcpStandIn {

    public static final int PORT = StandInServer.TCP_PORT;

    /** "cmd json" of every frame received, oldest first. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private static final List<Socket> CLIENTS = new CopyOnWriteArrayList<>();
    private static ServerSocket server;

    private TcpStandIn() { }

    /** Starts the server once; a port already bound by another process is logged and skipped. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            StandInServer.log("tcp port " + PORT + " not available (" + e + "), not started");
            return;
        }
        Thread t = new Thread(TcpStandIn::accept, "tcp-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Sends cmd/json to every client now connected; returns how many got it. */
    public static int push(String cmd, String json) {
        int sent = 0;
        for (Socket s : CLIENTS) {
            if (write(s, cmd, 0, json)) sent++;
        }
        return sent;
    }

    /** Breaks every open link, as a server going away would. */
    public static void dropClients() {
        for (Socket s : CLIENTS) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        CLIENTS.clear();
    }

    public static int clientCount() {
        return CLIENTS.size();
    }

    private static void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                CLIENTS.add(s);
                Thread t = new Thread(() -> serve(s), "tcp-standin-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                in.readShort();
                in.readInt();
                int serial = in.readInt();
                byte[] cmd = new byte[in.readUnsignedByte()];
                in.readFully(cmd);
                byte[] json = new byte[length - 16 - cmd.length];
                in.readFully(json);
                in.readByte();
                String c = new String(cmd, StandardCharsets.UTF_8);
                String j = new String(json, StandardCharsets.UTF_8);
                RECEIVED.add(c + " " + j);
                write(s, c, serial, Json.write(answer(c, j)));
            }
        } catch (IOException | RuntimeException e) {
            CLIENTS.remove(s);
        }
    }

    /** The reply to one frame, made from the request. */
    private static Map<String, Object> answer(String cmd, String json) {
        Object req = Json.parse(json);
        Object openid = req instanceof Map ? ((Map<?, ?>) req).get("openid") : null;
        if ("Login".equals(cmd)) {
            return Json.obj("ret", 0, "openid", openid == null ? "" : openid, "name", "", "sex", 0,
                    "botticon", Accounts.byOpenid(openid == null ? "" : openid.toString()).headshow);
        }
        return Json.obj("ret", 0);
    }

    private static boolean write(Socket s, String cmd, int serial, String json) {
        try {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(body.length + cmd.length() + 16);
            d.writeShort(1);
            d.writeInt(0);
            d.writeInt(serial);
            d.writeByte(cmd.length());
            d.writeBytes(cmd);
            d.write(body);
            d.writeByte(0);
            OutputStream out = s.getOutputStream();
            synchronized (s) {
                out.write(b.toByteArray());
                out.flush();
            }
            return true;
        } catch (IOException e) {
            CLIENTS.remove(s);
            return false;
        }
    }
}
