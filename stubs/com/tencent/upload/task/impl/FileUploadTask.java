/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): a file upload, stored under the destination path the app names. */
package com.tencent.upload.task.impl;

import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;

public class FileUploadTask extends UploadTask {
    private final String destPath;

    public FileUploadTask(String bucket, String filePath, String destPath, String attrs, boolean insertOnly,
                          IUploadTaskListener listener) {
        super(filePath, listener);
        this.destPath = destPath;
    }

    @Override
    public String[] getDestNames() {
        return new String[]{destPath.replaceFirst("^/+", "")};
    }
}
