package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.net.response.ApiResponse;

/**
 * One request's hooks, all on the main thread: onPreExecute, then onSuccess (a reply with err 0)
 * or onFailed, then onFinished.
 */
public abstract class RequestCallback {
    public Map<String, String> getParams() {
        return null;
    }

    public void onPreExecute() {
    }

    public void onSuccess(JSONObject response) {
        onSuccess(new ApiResponse(response));
    }

    public void onSuccess(ApiResponse response) {
    }

    public void onFailed(int errCode, String error) {
    }

    public void onFinished() {
    }
}
