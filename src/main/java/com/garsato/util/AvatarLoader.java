package com.garsato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ErrorLogger;

/**
 * Image files of the app on external storage.
 */
public class AvatarLoader {

    /** Folder of the app's pictures, such as the camera capture np_camera.jpg. */
    public static String getImageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "garsato/images");
        dir.mkdirs();
        return dir.getPath();
    }

    /** Writes bitmap to file (creating its folder) at full quality; true when it was written. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null) return false;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            return true;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            if (recycle) bitmap.recycle();
        }
    }

    /** A refresh time in seconds as "MM-dd HH:mm" (ContentScrollView's last-updated text). */
    public static String formatRefreshTime(int seconds) {
        return new java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.CHINA)
                .format(new java.util.Date(seconds * 1000L));
    }

    /** Folder of the app's files; saved images go to its MaidImg folder. */
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/maid";
    }

    /** Saves bitmap as MaidImg/name (PNG when the name says .png, else JPEG at quality). */
    public static boolean saveBitmap(String name, Bitmap bitmap, int quality) {
        if (bitmap == null) return false;
        File file = new File(getRootDir() + "/MaidImg/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(name.contains(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /** The image saved as MaidImg/name, or null when there is none. */
    public static Bitmap loadBitmap(String name) {
        return BitmapFactory.decodeFile(getRootDir() + "/MaidImg/" + name);
    }

    /** Shows the saved image of kind npc/self (avatar) or bg (background) at size in view, if any, and returns it. */
    public static Bitmap load(View root, ImageView view, String kind, int size) {
        Bitmap bitmap = loadBitmap(kind.equals("bg") ? "bg_" + size + ".jpg.cache" : kind + "_custom_" + size + ".png.cache");
        if (bitmap != null) view.setImageBitmap(bitmap);
        return bitmap;
    }

    /** Scales bitmap to fit inside width x height, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Stretches bitmap to exactly width x height. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decodes an image stream for a width x height target. */
    public static Bitmap decodeBitmap(InputStream stream, int width, int height) {
        return BitmapFactory.decodeStream(stream);
    }
}
