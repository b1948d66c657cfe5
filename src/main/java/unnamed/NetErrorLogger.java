/*
 * Keeps a local text file of network failure records and sends them as a JSON array to a fixed
 * endpoint. Records arrive through writeLog, which HttpHelper calls after a failed request;
 * writeLog adds the user's openid and the current network type before appending. About a minute
 * after the singleton is created, uploadLog runs once on the main thread. If the device is on
 * Wi-Fi, it reads the file, rejoins multi-line records, empties the file, turns each record's
 * Key:value fields into a JSON object and posts the array through HttpHelper.postJson. All of this
 * stays off unless a stored counter equals 1 when the singleton is built.
 */
package unnamed;

import com.garsato.activity.HttpConfig;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetErrorLogger {

    private static NetErrorLogger instance;
    private Context context;
    /**
     * Read once in the constructor. While it is false, writeLog, clearLog and uploadLog all return
     * straight away, so nothing is written or sent.
     */
    private Boolean enabled = false;
    /**
     * Fetched once, so every record written later carries this value even if the stored openid
     * changes.
     */
    private String openId;
    /**
     * A single append-only file named netErr in the app's private files directory; uploadLog
     * empties it.
     */
    private String logPath;

    public static NetErrorLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (NetErrorLogger.class) {
                if (instance == null) {
                    instance = new NetErrorLogger(context);
                }
            }
        }
        return instance;
    }

    private NetErrorLogger(Context context) {
        this.context = context.getApplicationContext();

        // Logging is enabled only when the stored int is exactly 1. A missing key reads as 0 and
        // leaves it off.
        SharedPreferences sp = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        int netErrCount = sp.getInt("netErrCount", 0);
        this.enabled = netErrCount == 1;

        this.openId = HttpConfig.getOpenid(context);

        logPath = new File(this.context.getFilesDir(), "netErr").getPath();

        // The upload is delayed 60 seconds on the main looper. It is scheduled only here, so it
        // runs at most once for each instance of the singleton.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadLog();
            }
        }, 60 * 1000);
    }

    /**
     * Appends one record per call, and the trailing newline ends it. A StackTrace field may
     * already contain line breaks, which uploadLog joins back together. Exceptions are passed to
     * ErrorLogger and not rethrown to the caller.
     */
    public void writeLog(String log) {
        if (!enabled) {
            return;
        }

        // Example: a record ending in Info:http-500 is stored as
        // …Info:http-500|Openid:<id>|Net:WIFI followed by a newline.
        log = log + "|Openid:" + openId + "|Net:" + getNetworkType() + "\n";

        try {
            File file = new File(logPath);

            if (!file.exists()) {
                file.createNewFile();
            }

            // 获取FileOutputStream对象
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file, true);
                fos.write(log.getBytes());
                fos.flush();
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                try {
                    fos.close();
                } catch(Exception e) {
                    ErrorLogger.log(e);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Truncates the file to zero length by reopening it without append. A missing file is left
     * alone.
     */
    private void clearLog() {
        if (!enabled) {
            return;
        }

        File file = new File(logPath);

        if (!file.exists()) {
            return;
        }

        // 获取FileOutputStream对象
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            fos.write("".getBytes());
            fos.flush();
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {
                fos.close();
            } catch(Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Runs only on Wi-Fi as reported by getNetworkType. On mobile or unknown networks the records
     * stay in the file until uploadLog next runs.
     */
    private void uploadLog() {
        if (!enabled) {
            return;
        }

        if (!getNetworkType().equals("WIFI")) {
            return;
        }

        File file = new File(logPath);
        if (!file.exists()) {
            return;
        }

        List<String> logList = new ArrayList<>();

        String log = "";
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String tempString = null;

            // A line containing BeginTimeMills starts a new record and closes the previous one.
            // Any other line is a continuation, such as a stack frame, and is joined back with a
            // newline. Example: line A starting BeginTimeMills:1, then a stack frame line B, then
            // line C starting BeginTimeMills:2, give two records: A plus B, and C.
            while ((tempString = reader.readLine()) != null) {
                if (tempString.contains("BeginTimeMills")) {
                    // The length check skips the starting empty string, so nothing is added before
                    // the first real record.
                    if (log.length() > 1) {
                        logList.add(log);
                    }
                    log = tempString;
                } else {
                    log += "\n" + tempString;
                }
            }
            if (log.length() > 1) {
                logList.add(log);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {
                fis.close();
            } catch(Exception e) {
                ErrorLogger.log(e);
            }
        }

        // If nothing was parsed there is nothing to send, and the file is left as it is.
        if (logList.size() < 1) {
            return;
        }

        // The file is emptied before the JSON is built and posted, and the post callbacks do
        // nothing. These records are therefore not kept locally after this point, whatever the
        // post's outcome.
        clearLog();

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < logList.size(); i ++) {
            // Fields are split on the pipe. Each one is matched by the key text it contains and
            // stored with that key text removed. The two time fields become longs and the rest
            // stay strings, including the probe timings and code. A time field that is not a
            // number throws, and the catch below drops that whole record.
            String[] items = logList.get(i).split("\\|");

            JSONObject jsonObject = new JSONObject();
            try {

                for (int j = 0; j < items.length; j ++) {
                    String item = items[j];

                    if (item.contains("BeginTimeMills:")) {
                        jsonObject.put("BeginTimeMills", Long.parseLong(item.replace("BeginTimeMills:", "")));
                    } else if (item.contains("EndTimeMills:")) {
                        jsonObject.put("EndTimeMills", Long.parseLong(item.replace("EndTimeMills:", "")));
                    } else if (item.contains("Url:")) {
                        jsonObject.put("Url", item.replace("Url:", ""));
                    } else if (item.contains("Error:")) {
                        jsonObject.put("Error", item.replace("Error:", ""));
                    } else if (item.contains("Info:")) {
                        jsonObject.put("Info", item.replace("Info:", ""));
                    } else if (item.contains("Openid:")) {
                        jsonObject.put("Openid", item.replace("Openid:", ""));
                    } else if (item.contains("Net:")) {
                        jsonObject.put("Net", item.replace("Net:", ""));
                    } else if (item.contains("StackTrace:")) {
                        jsonObject.put("StackTrace", item.replace("StackTrace:", ""));
                    } else if (item.contains("HeadBaidu:")) {
                        jsonObject.put("HeadBaidu", item.replace("HeadBaidu:", ""));
                    } else if (item.contains("HeadBaiduBegin:")) {
                        jsonObject.put("HeadBaiduBegin", item.replace("HeadBaiduBegin:", ""));
                    } else if (item.contains("HeadBaiduEnd:")) {
                        jsonObject.put("HeadBaiduEnd", item.replace("HeadBaiduEnd:", ""));
                    } else if (item.contains("HeadBaiduCode:")) {
                        jsonObject.put("HeadBaiduCode", item.replace("HeadBaiduCode:", ""));
                    }
                }

                // An object with no fields serialises as {}, which is 2 characters long, so only
                // records with at least one recognised field are kept.
                if (jsonObject.toString().length() >= 3) {
                    jsonArray.put(jsonObject);
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        String paramJson = jsonArray.toString();

        // An empty array is [], 2 characters long. The smallest possible entry, such as
        // {"Net":""}, makes the array 12 characters long, so this check skips only a post with
        // nothing to send.
        if (paramJson.length() < 10) {
            return;
        }

        // The app's version name is appended as the ver query value.
        String url = "http://outlet.example/index.php?mod=maid&act=trace&ver=";
        url += HttpConfig.getVerName(context);

        // Sent through HttpHelper.postJson; both outcomes are ignored.
        HttpHelper.postJson(context, url, paramJson, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
            }
            @Override
            public void onSuccess(String responseStr) {}
        });
    }

    /**
     * Returns WIFI, 2G, 3G, 4G or unknown. When some network is active, Wi-Fi wins if it is
     * connected or connecting. Otherwise a connected or connecting mobile network is classed by
     * the active network's subtype. Subtypes outside the listed cases fall back to a 3G check on
     * the mobile subtype name, and anything else ends as unknown.
     */
    private String getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "unknown";
        }

        NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
        // 当前可连接的网络
        if (activeNet != null &&  activeNet.isAvailable()) {
            // WIFI连接了
            NetworkInfo info;
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return "WIFI";
                }
            }

            // 判断上网方式
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                String typeName = info.getSubtypeName();

                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    // 网络接入设备，判断2G/3G/4G, /TD-SCDMA/WCDMA/CDMA2000
                    switch (activeNet.getSubtype()){

                        //如果是2g类型
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "2G";

                        // 如果是3g类型
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "3G";

                        // 如果是4g类型
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";

                        default:

                            // 三种3G制式
                            if (typeName.equalsIgnoreCase("TD-SCDMA") || typeName.equalsIgnoreCase("WCDMA") || typeName.equalsIgnoreCase("CDMA2000")){
                                return "3G";
                            }
                    }
                }
            }
        }

        return "unknown";
    }
}
