/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): a photo upload, stored as photo/ID/original with its "small" style beside it (same bytes). */
package com.tencent.upload.task.impl;

import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;

public class PhotoUploadTask extends UploadTask {
    private static int count;
    private final String id = System.currentTimeMillis() + "_" + ++count;

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        super(filePath, listener);
    }

    @Override
    public String[] getDestNames() {
        return new String[]{"photo/" + id + "/original", "photo/" + id + "/small"};
    }
}
