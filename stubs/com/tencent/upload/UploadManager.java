/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): upload() copies the file under System.getProperty("stubs.root", "target/stubroot")/upload/ and reports its URL on the files.example host (served from there by the servers stand-in). */
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadManager {
    public UploadManager(Context context, String persistenceId) {
    }

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    public static void authorize(String appId, String userId, String sign) {
    }

    public void setServerEnv(Const.ServerEnv env) {
    }

    public boolean upload(UploadTask task) {
        IUploadTaskListener listener = task.getListener();
        Handler main = new Handler(Looper.getMainLooper());
        File root = new File(System.getProperty("stubs.root", "target/stubroot"), "upload");
        try {
            for (String name : task.getDestNames()) {
                File dest = new File(root, name);
                dest.getParentFile().mkdirs();
                Files.copy(new File(task.getSrcPath()).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            FileInfo info = new FileInfo();
            info.url = "http://files.example/upload/" + task.getDestNames()[0];
            main.post(() -> {
                listener.onUploadStateChange(ITask.TaskState.SUCCEED);
                listener.onUploadSucceed(info);
            });
        } catch (IOException | RuntimeException e) {
            main.post(() -> {
                listener.onUploadStateChange(ITask.TaskState.FAILED);
                listener.onUploadFailed(-1, String.valueOf(e));
            });
        }
        return true;
    }
}
