/*
 * Application subclass that holds process-wide references: the current activity, the index
 * activity, the talking view and a lazily created socket.io client. In onCreate it puts the
 * framework-created instance into the singleton holder and initializes AppContextManager. Only in
 * the process named com.garsato.activity does it start the ad SDK and register one push service:
 * MiPush when the MIUI version property is non-blank, XG push otherwise. Static helpers look up a
 * process name by pid and read a system property by running getprop.
 */
package com.garsato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.garsato.core.AppContextManager;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.homepage.TalkingView;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

public class GarsatoApplication extends Application {
    private Activity activity;
    private IndexActivity indexActivity; //聊天主界面的activity
    private TalkingView talkingView; //对话界面
    private Socket socket;
    private static final String SOCKET_URL = "http://www.social-app.example";
    
    /**
     * 单例初始化
     */
    private static class AppHolder {
        /**
         * Created when the holder class loads; onCreate overwrites it with the framework-created
         * instance, so getInstance returns the running application only once onCreate has run.
         */
        static GarsatoApplication instance = new GarsatoApplication();
    }
    public static GarsatoApplication getInstance(){
        return AppHolder.instance;
    }

    public static GarsatoApplication getAppContext() {
        return getInstance();
    }

    /**
     * Scans the running app processes for a matching pid and returns that entry's name; returns
     * null when the list is null or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Runs getprop as a child process and returns the first line of its output, which is null if
     * it prints nothing; returns null on IOException.
     */
    public static String getSystemProperty(String propName){
    String line;
        BufferedReader input = null;
        try
        {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            p.destroy();
        }
        catch (IOException ex)
        {
            Log.e("TEST", "Unable to read sysprop " + propName, ex);
            return null;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    Log.e("TEST", "Exception while closing InputStream", e);
                }
            }
    }
        return line;
    }

    /**
     * Push registration runs only in the main process, but the logger below is installed whenever
     * this method runs; it sends every MiPush log line to Log.e under the tag MIPUSH and ignores
     * setTag.
     */
    private void initMiPush() {
        if(shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }

        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }
            @Override
            public void log(String content, Throwable t) {
                Log.e("MIPUSH", content, t);
            }
            @Override
            public void log(String content) {
                Log.e("MIPUSH", content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

    private void initXgPush() {
        if (shouldInit()) {
            XGPushManager.registerPush(this);
        }
    }

    /**
     * True only when a running process entry has both this process's pid and a name equal to the
     * package name, meaning this is the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public void setIndexActivity(IndexActivity indexActivity) {
        this.indexActivity = indexActivity;
    }
    
    public void setTalkingView(TalkingView talkingView) {
        this.talkingView = talkingView;
    }
    
    public Activity getActivity() {
        return activity;
    }
    
    public IndexActivity getIndexActivity() {
        return indexActivity;
    }
    
    public TalkingView getTalkingView() {
        return talkingView;
    }

    /**
     * Synchronized so concurrent first callers share one Socket; a malformed SOCKET_URL surfaces
     * as an unchecked RuntimeException.
     */
    public synchronized Socket getSocket() {
        if (socket == null) {
            try {
                socket = IO.socket(SOCKET_URL);
            } catch (java.net.URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return socket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, getInstance and getAppContext return this instance rather than the one the
        // holder built.
        AppHolder.instance = this;
        AppContextManager.getInstance().init(getApplicationContext());
        String processName = getProcessName(this, Process.myPid());
        // Ad and push setup run only in the process named com.garsato.activity, and a null name
        // skips them.
        if(null != processName && processName.equals("com.garsato.activity")) {
            //初始化小米广告SDK
            AdSdk.initialize(this, "YOUR_XIAOMI_APP_ID");
            String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
            // A null, empty or single-space value means not MIUI, so XG push is used; any other
            // value selects MiPush.
            if(null == miuiVersion || miuiVersion.equals("") || miuiVersion.equals(" ")){
                initXgPush();
            }else{
                //初始化小米推送
                initMiPush();
            }
        }
    }
}
