package qsbk.app.core.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.utils.ToastUtils;

/**
 * The live module's HTTP client. Replies are JSON objects; a non-zero "err" is a failure with
 * "err_msg". With toastError set, a failure is also shown to the user.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public void get(String url, RequestCallback callback) {
        get(url, callback, null, false);
    }

    public void get(String url, RequestCallback callback, String tag) {
        get(url, callback, tag, false);
    }

    public void get(String url, RequestCallback callback, String tag, boolean toastError) {
        callback.onPreExecute();
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(callback, -1, "bad url " + url, null, toastError);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        Map<String, String> params = callback.getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
        }
        execute(new Request.Builder().url(builder.build()).tag(tag).build(), callback, toastError);
    }

    public void post(String url, RequestCallback callback) {
        post(url, callback, null, false);
    }

    public void post(String url, RequestCallback callback, String tag, boolean toastError) {
        callback.onPreExecute();
        FormBody.Builder body = new FormBody.Builder();
        Map<String, String> params = callback.getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) body.add(e.getKey(), e.getValue());
        }
        execute(new Request.Builder().url(url).tag(tag).post(body.build()).build(), callback, toastError);
    }

    private void execute(Request request, final RequestCallback callback, final boolean toastError) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, -1, e.toString(), null, toastError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int err = json.optInt("err", 0);
                    deliver(callback, err, json.optString("err_msg"), json, toastError);
                } catch (Exception e) {
                    deliver(callback, response.code() == 200 ? -2 : response.code(), e.toString(), null, toastError);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final RequestCallback callback, final int err, final String msg, final JSONObject json, final boolean toastError) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (err == 0 && json != null) {
                    callback.onSuccess(json);
                } else {
                    if (toastError) ToastUtils.Short(msg);
                    callback.onFailed(err, msg);
                }
                callback.onFinished();
            }
        });
    }
}
