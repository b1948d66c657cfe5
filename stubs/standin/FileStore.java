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
 * stand-in and the upload calls of the PHP stand-in store them. DEFAULT_AVATAR, the avatar of every
 * user who has set none, is a plain grey square made here.
 */
final class FileStore {

    /** Public URL prefix of stored files (any mapped host reaches this stand-in). */
    static final String URL_BASE = "http://files.example/upload/";
    /** The avatar address of a user who has set none. */
    static final String DEFAULT_AVATAR = URL_BASE + "default/avatar.png";

    private FileStore() { }

    static File root() {
        return new File(System.getProperty("stubs.root", "target/stubroot"), "upload");
    }

    /** The bytes of /upload/NAME, or null when no such file is stored. */
    static byte[] read(String path) throws IOException {
        String name = path.substring(path.indexOf("/upload/") + 8);
        if (DEFAULT_AVATAR.endsWith("/upload/" + name)) return png(0x9E9E9E);
        File f = new File(root(), name).getCanonicalFile();
        if (!f.getPath().startsWith(root().getCanonicalPath()) || !f.isFile()) return null;
        return Files.readAllBytes(f.toPath());
    }

    /** Stores an uploaded file under /upload/DIR/ and returns its URL. */
    static String save(String dir, String name, byte[] data) throws IOException {
        File d = new File(root(), dir);
        d.mkdirs();
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(d, safe).toPath(), data);
        return URL_BASE + dir + "/" + safe;
    }

    /** A 64x64 PNG of one solid colour. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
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
