package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's file/CDN host: files under /upload/ are served from
 * System.getProperty("stubs.root", "target/stubroot") + "/upload", where the Tencent-upload
 * stand-in and the upload calls of the PHP stand-in store them. Every other picture address the
 * stand-ins hand out (.jpg, .png) is made here, a plain placeholder of one light colour: grey for
 * DEFAULT_AVATAR, the avatar of every user who has set none, pink and blue for the guess game's
 * choices A and B (/upload/guess/<n>a.jpg and b.jpg), a colour of its own name for any other.
 */
final class FileStore {

    /** Public URL prefix of stored files (any mapped host reaches this stand-in). */
    static final String URL_BASE = "http://files.example/upload/";
    /** The avatar address of a user who has set none. */
    static final String DEFAULT_AVATAR = URL_BASE + "default/avatar.jpg";

    private FileStore() { }

    static File root() {
        return new File(System.getProperty("stubs.root", "target/stubroot"), "upload");
    }

    /** The bytes of /upload/NAME (or of another picture PATH), or null when no such file is stored nor made here. */
    static byte[] read(String path) throws IOException {
        String name = path.contains("/upload/") ? path.substring(path.indexOf("/upload/") + 8) : path;
        if (DEFAULT_AVATAR.endsWith("/upload/" + name)) return picture(0x9E9E9E, name);
        if (name.matches("guess/\\d+[ab]\\.jpg")) return picture(name.endsWith("a.jpg") ? 0xF48FB1 : 0x64B5F6, name);
        File f = new File(root(), name).getCanonicalFile();
        if (f.getPath().startsWith(root().getCanonicalPath()) && f.isFile()) return Files.readAllBytes(f.toPath());
        return name.matches(".*\\.(jpg|png)") ? picture(0x808080 | (name.hashCode() & 0x7F7F7F), name) : null;
    }

    /** A plain placeholder picture in one colour, as a JPEG or, for a .png name, a PNG. */
    private static byte[] picture(int rgb, String name) throws IOException {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 240 * 240; i++) image.setRGB(i % 240, i / 240, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** Stores an uploaded file under /upload/DIR/ and returns its URL. */
    static String save(String dir, String name, byte[] data) throws IOException {
        File d = new File(root(), dir);
        d.mkdirs();
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(d, safe).toPath(), data);
        return URL_BASE + dir + "/" + safe;
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".json")) return "application/json";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }
}
