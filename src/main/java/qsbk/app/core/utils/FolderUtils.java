package qsbk.app.core.utils;

import java.io.File;

public class FolderUtils {
    public static boolean createFolder(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
