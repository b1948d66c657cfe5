package com.garsato.connect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the native library "utaonetwork" (libutaonetwork.so, which cannot be had) behind
 * Connect's connect/send/close, in plain Java over a java.net.Socket. A frame is
 * int total length (itself included), then the rest of the frame; each frame read is handed whole to
 * Connect.processResp(frame, totalLength). A link that breaks while open is reported through
 * Connect.processError(-3001), a code in the range Connect treats as "connection lost".
 */
final class UtaoNetwork {

    static final int ERR_LINK_LOST = -3001;

    private static final Map<Connect, Socket> LINKS = new WeakHashMap<>();

    private UtaoNetwork() { }

    static int connect(final Connect owner, String host, int port) {
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException e) {
            return -1;
        }
        Socket old;
        synchronized (LINKS) {
            old = LINKS.put(owner, socket);
        }
        closeQuietly(old);
        Thread reader = new Thread(() -> read(owner, socket), "utaonetwork-read");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    static int send(Connect owner, byte[] buf, int bytes) {
        Socket socket;
        synchronized (LINKS) {
            socket = LINKS.get(owner);
        }
        if (socket == null) {
            return -1;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(buf, 0, bytes);
            out.flush();
            return bytes;
        } catch (IOException e) {
            return -1;
        }
    }

    static int close(Connect owner) {
        Socket socket;
        synchronized (LINKS) {
            socket = LINKS.remove(owner);
        }
        closeQuietly(socket);
        return 0;
    }

    private static void read(Connect owner, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 16) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] frame = new byte[length];
                frame[0] = (byte) (length >>> 24);
                frame[1] = (byte) (length >>> 16);
                frame[2] = (byte) (length >>> 8);
                frame[3] = (byte) length;
                in.readFully(frame, 4, length - 4);
                owner.processResp(frame, length);
            }
        } catch (IOException e) {
            boolean current;
            synchronized (LINKS) {
                current = LINKS.get(owner) == socket;
                if (current) {
                    LINKS.remove(owner);
                }
            }
            closeQuietly(socket);
            if (current) {
                owner.processError(ERR_LINK_LOST);
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
