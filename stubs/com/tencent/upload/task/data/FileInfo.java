/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): the uploaded file's public URL. */
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
}
