package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in helper: one request to the servers stand-in, its parameters (query string, form body,
 * multipart text fields or JSON-RPC params, all as strings) and any uploaded files.
 */
final class Req {
    final String path;
    final Map<String, String> p = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** form field -> the uploaded file's own name */
    final Map<String, String> fileNames = new HashMap<>();
    /** The JSON-RPC params object, when the body was JSON-RPC. */
    Map<String, Object> json = new HashMap<>();

    Req(String path) {
        this.path = path;
    }

    String s(String k) {
        return s(k, "");
    }

    String s(String k, String def) {
        String v = p.get(k);
        return v == null ? def : v;
    }

    int i(String k, int def) {
        try {
            return (int) Double.parseDouble(p.get(k));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The first of the keys that is present. */
    String any(String... keys) {
        for (String k : keys) {
            if (p.containsKey(k)) return p.get(k);
        }
        return "";
    }

    void addQuery(String q) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    /** multipart/form-data: text parts become params, file parts go to files. */
    void addMultipart(byte[] body, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                files.put(n.group(1), bytes);
                fileNames.put(n.group(1), fn.group(1));
            } else {
                p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** JSON-RPC params: kept as they are in json, and as strings in p. */
    void addJson(Object params) {
        if (!(params instanceof Map)) return;
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) params;
        json = m;
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) v = ((Double) v).longValue();
            p.put(e.getKey(), v == null ? null : (v instanceof String ? (String) v : Json.write(v)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
