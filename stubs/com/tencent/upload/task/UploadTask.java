/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): one upload: a local file and the names it is stored under (the first one is its URL). */
package com.tencent.upload.task;

public abstract class UploadTask {
    private final String srcPath;
    private final IUploadTaskListener listener;

    protected UploadTask(String srcPath, IUploadTaskListener listener) {
        this.srcPath = srcPath;
        this.listener = listener;
    }

    public void setAuth(String auth) {
    }

    public void setBucket(String bucket) {
    }

    public String getSrcPath() {
        return srcPath;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }

    public abstract String[] getDestNames();
}
