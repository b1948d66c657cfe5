/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): file kinds and server environments. */
package com.tencent.upload;

public final class Const {
    public enum FileType {
        Photo, File
    }

    public enum ServerEnv {
        NORMAL
    }
}
