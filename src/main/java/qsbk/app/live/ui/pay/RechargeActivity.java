package qsbk.app.live.ui.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.live.net.ApiEndpoints;

/**
 * Buys coins: the live server makes an order (RECHARGE_ORDER), the pay SDK pays it. Finishes with
 * RESULT_OK only for a paid order (resultStatus 9000), else RESULT_CANCELED.
 */
public class RechargeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.getInstance().init(this);
        setResult(RESULT_CANCELED);
        HttpClient.getInstance().post(ApiEndpoints.RECHARGE_ORDER, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("coins", "100");
                params.put("source", String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserOrigin()));
                params.put("source_id", String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()));
                return params;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                pay(response.parent.optString("order_info"));
            }

            @Override
            public void onFailed(int errCode, String error) {
                finish();
            }
        });
    }

    private void pay(final String orderInfo) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return new PayTask(RechargeActivity.this).pay(orderInfo, true);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null && result.contains("resultStatus={9000}")) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }.execute();
    }
}
