package com.garsato.activity.qixi;

import android.widget.Toast;

import com.garsato.util.CommonUtils;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

/** The recorded voice's upload: its URL is sent to the server; a failed upload frees the send button. */
class VoiceUploadListener implements IUploadTaskListener {
    private final QixiSecondActActivity activity;

    VoiceUploadListener(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadSucceed(FileInfo result) {
        activity.voiceUrl = result.url;
        activity.sendVoiceComplete(result.url);
    }

    @Override
    public void onUploadFailed(int errorCode, String errorMsg) {
        CommonUtils.log("errocode:" + errorCode + ", msg:" + errorMsg);
        CommonUtils.showToast(activity, "发送失败", Toast.LENGTH_SHORT);
        QixiSecondActActivity.touchState = 0;
    }

    @Override
    public void onUploadProgress(long totalSize, long sendSize) {
    }

    @Override
    public void onUploadStateChange(ITask.TaskState state) {
    }
}
