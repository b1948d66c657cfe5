package qsbk.app.core.utils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static void deleteFileIfExist(String path) {
        if (isFileExist(path)) {
            new File(path).delete();
        }
    }
}
