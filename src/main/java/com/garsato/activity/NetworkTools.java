package com.garsato.activity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP GET, run by its callers on their own threads; an instance uploads one local
 * file (the bottle chat's recorded voice).
 */
public class NetworkTools {

    private Context context;
    private String path;

    /** path: the local file; type 0 (the only one callers send): a bottle voice. */
    public NetworkTools(Context context, String path, int type) {
        this.context = context;
        this.path = path;
    }

    /**
     * Posts the file as multipart field file1 (with openid and channelid) to api.php?cmd=bottleVoice
     * and returns the reply ({"ret":..,"body":"<url>"}), or "" on any failure.
     */
    public String uploadFile() {
        String boundary = "*****";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpConfig.SERVER + HttpConfig.BOTTLEVOICE).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            byte[] buf = new byte[4096];
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"openid\"\r\n\r\n"
                        + HttpConfig.getOpenid(context) + "\r\n");
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"channelid\"\r\n\r\n2001\r\n");
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\";filename=\""
                        + new File(path).getName() + "\"\r\n\r\n");
                try (InputStream file = new FileInputStream(path)) {
                    for (int n; (n = file.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.writeBytes("\r\n--" + boundary + "--\r\n");
                out.flush();
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getContent(String url) throws IOException {
        return getContent(url, 5000, 5000);
    }

    /** The body of {@code url} as UTF-8 text. */
    public static String getContent(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
