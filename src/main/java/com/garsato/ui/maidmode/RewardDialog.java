package com.garsato.ui.maidmode;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.garsato.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialogFragment;
import unnamed.GameApi2;
import unnamed.ToastUtils;

/**
 * Tip the maid after the jokes: 1, 5 or 10 yuan through an Alipay order; only a paid result
 * ("9000") thanks the user.
 */
public class RewardDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_mm_reward_dialog, container, false);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
        view.findViewById(R.id.btn_reward_1).setOnClickListener(this);
        view.findViewById(R.id.btn_reward_5).setOnClickListener(this);
        view.findViewById(R.id.btn_reward_10).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reward_1:
                requestOrder(100);
                break;
            case R.id.btn_reward_5:
                requestOrder(500);
                break;
            case R.id.btn_reward_10:
                requestOrder(1000);
                break;
            default:
                dismiss();
                break;
        }
    }

    private void requestOrder(int payFee) {
        final Activity activity = getActivity();
        GameApi2.getPayOrder("", payFee, "聊天女仆打赏", "0", 0, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                ToastUtils.showToast("连接失败，暂时无法支付");
            }

            @Override
            public void onSuccess6(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("ret") != 0) {
                        ToastUtils.showToast("连接失败，暂时无法支付");
                        return;
                    }
                    final String orderInfo = json.getString("orderInfo");
                    new Thread(() -> {
                        String result = new PayTask(activity).pay(orderInfo, true);
                        final boolean paid = !TextUtils.isEmpty(result) && result.contains("resultStatus={9000}");
                        activity.runOnUiThread(() -> ToastUtils.showToast(paid ? "谢谢主人的打赏~" : "支付失败"));
                    }).start();
                } catch (JSONException e) {
                    ToastUtils.showToast("连接失败，暂时无法支付");
                }
            }
        });
    }
}
