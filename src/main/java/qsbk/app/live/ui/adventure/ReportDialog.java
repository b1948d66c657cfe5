package qsbk.app.live.ui.adventure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.net.ApiEndpoints;

/** Reports the peer of a call round: pick a reason, it is sent to the live server. */
public class ReportDialog {
    private final AlertDialog mDialog;

    public ReportDialog(Context context, final long roundId, final User profile) {
        final String[] reasons = context.getResources().getStringArray(R.array.live_report_reasons);
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.live_report)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        HttpClient.getInstance().post(ApiEndpoints.REPORT, new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("round_id", String.valueOf(roundId));
                                params.put("query_source", String.valueOf(profile != null ? profile.getOrigin() : 0));
                                params.put("query_source_id", String.valueOf(profile != null ? profile.getOriginId() : 0));
                                params.put("reason", reasons[which]);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                ToastUtils.Short(R.string.live_report_done);
                            }
                        }, "report", true);
                    }
                }).create();
    }

    public void show() {
        mDialog.show();
    }
}
