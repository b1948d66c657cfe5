package unnamed;

import android.content.Context;

/**
 * The old client of the game JSON-RPC server: posts a JSON-RPC body to "maid_app_game/" (the base
 * of RetrofitFactory) and hands the reply text to the callback on the main thread.
 */
public class ApiClient {

    private static final String URL = "http://www.app-server.example/maid_app_game/";

    public static void post(Context context, String json, final ApiCallback callback) {
        HttpHelper.postJson(context, URL, json, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                callback.onFailure("网络连接失败");
            }

            @Override
            public void onSuccess(String responseStr) {
                callback.onSuccess(responseStr);
            }
        });
    }
}
