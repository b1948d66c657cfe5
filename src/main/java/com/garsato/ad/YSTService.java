package com.garsato.ad;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;

public class YSTService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Context context;
    private String curBundle;
    private String curUrl;
    private int curStartId;

    private int kind;

    private ApkInfo apkInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
		registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apkInfo = new ApkInfo();
        apkInfo.startId = startId;

        try {
            apkInfo.bundle = intent.getStringExtra("bundle");
            apkInfo.click_feedback_url = intent.getStringExtra("click_feedback_url");
            apkInfo.download_complete_url = intent.getStringExtra("download_complete_url");
            apkInfo.install_complete_url = intent.getStringExtra("install_complete_url");
            kind = intent.getIntExtra("kind", 0);
        }catch (Exception e) {
            ErrorLogger.log(e);
        }

        if (null != apkInfo.click_feedback_url && !apkInfo.click_feedback_url.equals("")) {
            downloadPackage(apkInfo);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != receiver)
            unregisterReceiver(receiver);
    }

    private void downloadPackage(final ApkInfo apkInfo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
				CommonUtils.log("YST->download->begin");
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory() + "/ystDownload";
                    long time = System.currentTimeMillis() / 1000;
                    apkInfo.filePath = path + "/" + time + ".apk";

                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    //download package
                    try {
                        File apkFile = new File(apkInfo.filePath);
                        URL url = new URL(apkInfo.click_feedback_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        InputStream in = conn.getInputStream();
                        apkFile.createNewFile();
                        OutputStream out = new FileOutputStream(apkFile);

                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }

                        out.flush();
                        out.close();

                        Message msg = handler.obtainMessage(0, apkInfo);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * install apk
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
					CommonUtils.log("YST->download->end");
                    CommonUtils.showToast(context, "下载完成", Toast.LENGTH_SHORT);

                    ApkInfo info = (ApkInfo)msg.obj;

                    //feedback
                    if (null != apkInfo.download_complete_url && !apkInfo.download_complete_url.equals("")) {
						CommonUtils.log("YST->feedback204->download complete");
                        YSTCount.getInstance().count(kind, 5, 0);
                        feedback204(apkInfo.download_complete_url, false);
                    }

                    File file = new File(info.filePath);
                    if (!file.exists()) {
                        return;
                    }

                    if (null != info.bundle && !info.bundle.equals(""))
                        curBundle = info.bundle;

                    if (null != info.install_complete_url && !info.install_complete_url.equals(""))
                        curUrl = info.install_complete_url;

                    curStartId = info.startId;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    break;
            }
        }
    };

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			CommonUtils.log("YST->InstallReceiver->receive");
            if (null == intent) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName.equals(curBundle)) {
                    CommonUtils.showToast(context, "安装成功", Toast.LENGTH_SHORT);
                    //feedback
					CommonUtils.log("YST->feedback204->install complete");
                    YSTCount.getInstance().count(kind, 6, 0);
                    feedback204(curUrl, true);
                }
            }
        }
    };

    /**
     * 关闭service
     */
    private void close() {
        stopSelf(curStartId);
    }

    public class ApkInfo {
        private String filePath;
        private String bundle;
        private String click_feedback_url;
        private String download_complete_url;
        private String install_complete_url;
        private int startId;
    }

    /**
     * get feedback
     * @param url
     */
    private void feedback204(String url, final boolean ifKill) {
        HttpHelper.getForStatus(context, url, new HttpHelper.ResultCallback() {
            @Override
            public void onFailure() {
				CommonUtils.log("YST->feedback204->fail");
                if (ifKill)
                    YSTService.this.close();
            }

            @Override
            public void onSuccess() {
				CommonUtils.log("YST->feedback204->success");
                if (ifKill)
                    YSTService.this.close();
            }
        });
    }
}
