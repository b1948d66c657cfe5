/*
 * Runs asynchronous HTTP requests through one shared OkHttp client and delivers every result to
 * caller callbacks on the Android main thread. Public static methods fetch the singleton and hand
 * off to private methods that build a GET, form POST, JSON POST or multipart request. Each builder
 * passes its request to one of four enqueue variants, which differ in what counts as success and
 * what the callback receives. Only the string-returning variant sends failures to NetErrorLogger.
 * Before writing the record, it sends a HEAD probe to a fixed public site and adds the probe's
 * outcome, and it shows a toast if that probe also fails.
 */
package unnamed;

import com.garsato.util.CommonUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garsato.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    /**
     * Created lazily by getInstance. The Context passed on the first call is the one kept, and
     * Context arguments on later calls are ignored.
     */
    private static HttpHelper instance;

    /**
     * Holds the application context rather than the caller's, so the singleton keeps no reference
     * to a short-lived component; it is used for the error logger and the toast.
     */
    private Context context;

    /**
     * Shared by every request. The constructor replaces it with a copy that has 10-second connect,
     * write and read timeouts.
     */
    private OkHttpClient httpClient;
    /**
     * Bound to the main looper. Every callback to callers is posted through it, so callers may
     * touch the UI from inside their callbacks.
     */
    private Handler handler;


    /**
     * Creates the singleton under a class lock and checks again inside the lock, so a thread that
     * waited on the lock reuses the instance another thread has just made instead of building a
     * second one.
     */
    public static HttpHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper(context);
                }
            }
        }
        return instance;
    }

    private HttpHelper(Context context) {
        this.context = context.getApplicationContext();

        this.httpClient = new OkHttpClient();

        // newBuilder starts from the default client's settings. The built copy then replaces the
        // field, so every request made afterwards uses the timeouts set below.
        OkHttpClient.Builder builder = this.httpClient.newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        this.httpClient = builder.build();

        // get a handler that can be used to post to the main thread
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Plain GET whose body text reaches the callback only for status 200; the handling is in
     * enqueue.
     */
    private void get(String url, StringCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        enqueue(callback, request);
    }


    /**
     * GET that counts only status 204 as success; the handling is in enqueueStatus.
     */
    private void getForStatus(String url, ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        enqueueStatus(callback, request);
    }

    /**
     * GET that reports whatever status code arrives; only transport errors count as failure.
     */
    private void getForCode(String url, CodeCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        enqueueCode(callback, request);
    }

    /**
     * Each map entry becomes one URL-encoded form field, added in the map's iteration order.
     */
    private void postForm(String url, Map<String, String> paramsMap, StringCallback callback) {

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        enqueue(callback, request);
    }

    /**
     * Sends the string unchanged as the body with a JSON UTF-8 content type. The string is not
     * checked to be valid JSON before sending.
     */
    private void postJson(String url, String jsonStr, StringCallback callback) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonStr);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        enqueue(callback, request);
    }

    /**
     * Multipart POST built by buildMultipartRequest. The reply goes through the same 200-only
     * handling as get.
     */
    private void upload(String url, File file, String fileKey, Map<String, String> paramsMap, StringCallback callback) {
        Request request = buildMultipartRequest(url, file, fileKey, paramsMap);
        enqueue(callback, request);
    }

    /**
     * HEAD request, called only as the reachability probe that enqueue sends after a failed call.
     */
    private void head(String url, HeadCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();

        enqueueHead(callback, request);
    }

    /**
     * Passes the status code of any HEAD response to onSuccess, whatever its value. onFailure is
     * called only when no response arrived, and both callbacks run on the main thread.
     */
    private void enqueueHead(final HeadCallback callback, final Request request) {
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.log("head fail: " + e.toString() + ", " + request.url().toString());

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            int code = response.code();
                            CommonUtils.log("head http: " + code + ", " + response.request().url().toString());
                            callback.onSuccess(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Treats exactly status 204 as success; any other code, 200 included, is logged and reported
     * through onFailure. The response is closed on the network thread before posting. Afterwards
     * only its code and request are used, and both stay readable after close.
     */
    private void enqueueStatus(final ResultCallback callback, final Request request) {
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.log("request fail: " + e.toString() + ", " + request.url().toString());

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            int code = response.code();
                            if (code == 204) {
                                callback.onSuccess();
                            } else {
                                CommonUtils.log("request http: " + code + ", " + response.request().url().toString());
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the status code of every response, so a 404 reaches onSuccess(404). onFailure means
     * no response arrived at all.
     */
    private void enqueueCode(final CodeCallback callback, final Request request) {
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.log("request fail: " + e.toString() + ", " + request.url().toString());

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The code is read before close so the posted runnable captures only the int, not
                // the open response.
                final int code = response.code();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * The only enqueue variant that feeds NetErrorLogger. Success needs status 200 and a fully
     * read body, and the body is read on OkHttp's thread so the main thread receives a ready
     * string. Every failure path builds a pipe-separated record that starts with BeginTimeMills,
     * the marker NetErrorLogger uses to split records. The failure paths are a transport error, a
     * body read error and a non-200 code.
     */
    private void enqueue(final StringCallback callback, final Request request) {
        // Taken when the call is queued, so the timings in error records also include any time the
        // call waited in OkHttp's dispatcher.
        final long beginTimeMills = System.currentTimeMillis();

        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                CommonUtils.log("request fail: " + e.toString() + ", " + request.url().toString());

                long endTimeMills = System.currentTimeMillis();

                // Collects the exception's stack trace followed by the trace of each chained cause
                // in turn. This text holds line breaks, so the record spans several lines in the
                // log file.
                String trace = "";
                try {
                    Writer writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    Throwable cause = e.getCause();
                    while (cause != null) {
                        cause.printStackTrace(printWriter);
                        cause = cause.getCause();
                    }
                    trace = writer.toString();
                    printWriter.close();
                    writer.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The caller is told of the failure at once; the probe and the log write below go
                // ahead separately from it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });

                // Example: a call queued at 1000 that fails at 1500 gives
                // BeginTimeMills:1000|EndTimeMills:1500|Url:…|Error:request|Info:…|StackTrace:…,
                // and NetErrorLogger later appends the Openid and Net fields.
                String log = "BeginTimeMills:" + beginTimeMills + "|EndTimeMills:" + endTimeMills + "|" +
                        "Url:" + request.url().toString() + "|Error:request|Info:" + e.toString() + "|StackTrace:" + trace;


                // The record is written only after a HEAD probe to a fixed public site completes,
                // so each transport failure entry is tagged with whether that site answered and
                // how long the probe took.
                final long beginTime2Mills = System.currentTimeMillis();
                final String finalLog = log;
                head("http://www.baidu.com/", new HeadCallback() {
                    @Override
                    public void onSuccess(int headCode) {
                        long endTime2Mills = System.currentTimeMillis();
                        // A probe answer with any status counts as success here; its code is
                        // stored in the record as well.
                        String log = finalLog + "|HeadBaidu:success|HeadBaiduBegin:" + beginTime2Mills + "|HeadBaiduEnd:" + endTime2Mills + "|HeadBaiduCode:" + headCode;
                        NetErrorLogger.getInstance(context).writeLog(log);
                    }

                    @Override
                    public void onFailure() {
                        long endTime2Mills = System.currentTimeMillis();
                        String log = finalLog + "|HeadBaidu:fail|HeadBaiduBegin:" + beginTime2Mills + "|HeadBaiduEnd:" + endTime2Mills;
                        NetErrorLogger.getInstance(context).writeLog(log);

                        // This callback runs inside a runnable posted to the main looper, so a
                        // Handler created here without a looper argument is bound to the main
                        // thread.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                int code = response.code();
                // Only 200 counts as success. Codes such as 201, 204 and 304 go to the else branch
                // and are logged as failures.
                if (code == 200) {
                    try {
                        // string() reads the whole body and closes it; doing this here keeps the
                        // network read off the main thread.
                        final String responseStr = response.body().string();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(responseStr);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Headers arrived but reading the body failed. This is logged as
                        // Error:response and, unlike a transport failure, the record is written at
                        // once without a probe.
                        CommonUtils.log("request fail: " + e.toString() + ", " + response.request().url().toString());

                        long endTimeMills = System.currentTimeMillis();

                        String trace = "";
                        try {
                            Writer writer = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(writer);
                            e.printStackTrace(printWriter);
                            Throwable cause = e.getCause();
                            while (cause != null) {
                                cause.printStackTrace(printWriter);
                                cause = cause.getCause();
                            }
                            trace = writer.toString();
                            printWriter.close();
                            writer.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        String log = "BeginTimeMills:" + beginTimeMills + "|EndTimeMills:" + endTimeMills + "|" +
                                "Url:" + response.request().url().toString() + "|Error:response|Info:" + e.toString() + "|StackTrace:" + trace;

                        NetErrorLogger.getInstance(context).writeLog(log);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        });

                    }
                } else {
                    // The body is not needed, so the response is closed first. The record's Info
                    // field carries the code, for example Info:http-500.
                    response.close();
                    CommonUtils.log("request http: " + code + ", " + response.request().url().toString());

                    long endTimeMills = System.currentTimeMillis();

                    String log = "BeginTimeMills:" + beginTimeMills + "|EndTimeMills:" + endTimeMills + "|" +
                            "Url:" + response.request().url().toString() + "|Error:response|Info:http-" + code;

                    NetErrorLogger.getInstance(context).writeLog(log);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a multipart/form-data body with one text part per map entry, each without a content
     * type. It then adds the file part, named by fileKey, carrying the file's own name and a MIME
     * type guessed from that name. A null or empty map adds no text parts and a null file adds no
     * file part. OkHttp will not build a multipart body with no parts, so at least one of the two
     * must be present.
     */
    private Request buildMultipartRequest(String url, File file, String fileKey, Map<String, String> paramsMap) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry entry : paramsMap.entrySet()) {
                multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""),
                        RequestBody.create(null, (String) entry.getValue()));
            }
        }

        if (file != null) {
            String fileName = file.getName();
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
            multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\""), fileBody);
        }

        MultipartBody requestBody = multipartBuilder.build();

        return new Request.Builder().url(url).post(requestBody).build();
    }

    /**
     * Looks the name up in the platform's file-name map. A name the map does not recognise falls
     * back to application/octet-stream.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }


    /**
     * Each static entry point resolves the singleton from the given Context and calls the private
     * method of the same name. The Context only matters on the first call.
     */
    public static void get(Context context, String url, final StringCallback callback) {
        HttpHelper.getInstance(context).get(url, callback);
    }

    public static void getForStatus(Context context, String url, ResultCallback callback) {
        HttpHelper.getInstance(context).getForStatus(url, callback);
    }

    public static void getForCode(Context context, String url, CodeCallback callback) {
        HttpHelper.getInstance(context).getForCode(url, callback);
    }

    public static void postForm(Context context, String url, Map<String, String> paramsMap, final StringCallback callback) {
        HttpHelper.getInstance(context).postForm(url, paramsMap, callback);
    }

    public static void postJson(Context context, String url, String jsonStr, final StringCallback callback) {
        HttpHelper.getInstance(context).postJson(url, jsonStr, callback);
    }

    public static void upload(Context context, String url, File file, String fileKey, Map<String, String> paramsMap, final StringCallback callback) {
        HttpHelper.getInstance(context).upload(url, file, fileKey, paramsMap, callback);
    }

    /**
     * Result of get, postForm, postJson and upload. onSuccess receives the body of a 200 response;
     * onFailure covers transport errors, body read errors and every other status.
     */
    public interface StringCallback {
        void onFailure();

        void onSuccess(String responseStr);
    }

    /**
     * Result of getForStatus: onSuccess only for 204, onFailure for any other code or a transport
     * error.
     */
    public interface ResultCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * Result of getForCode: any received status reaches onSuccess.
     */
    public interface CodeCallback {
        void onFailure();

        void onSuccess(int code);
    }

    /**
     * Result of the HEAD probe; onSuccess receives any status code.
     */
    public interface HeadCallback {
        void onFailure();

        void onSuccess(int code);
    }
}
