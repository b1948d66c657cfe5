package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.activity.summerLove.PayPropAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The old events' pay dialog. Type 3 offers cakes and 4 chocolates (summerLove.PayPropAdapter);
 * any other type one fixed price (type 5, the lover mode, 3 yuan as PayDialog2's type 5). Paying
 * hands the amount in fen, the goods name and the pay way (0 Alipay, 1 WeChat) to the listener.
 */
public class EnergyDialog extends Dialog {

    public interface PayListener {
        void onPay(View view, int money, String name, int payWay);
    }

    EnergyDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public static class Builder {
        private final Context context;
        private boolean wechatInstalled;
        private PayListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWechatInstalled(boolean wechatInstalled) {
            this.wechatInstalled = wechatInstalled;
            return this;
        }

        public Builder setOnPayListener(PayListener listener) {
            this.listener = listener;
            return this;
        }

        public EnergyDialog create(int type) {
            EnergyDialog dialog = new EnergyDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
            dialog.setContentView(layout);
            RadioButton wechat = (RadioButton) layout.findViewById(R.id.pay_rb_way_wechat);
            wechat.setChecked(wechatInstalled);
            if (type == 3 || type == 4) {
                String name = type == 3 ? "蛋糕" : "巧克力";
                ((ViewStub) layout.findViewById(R.id.vs_pay_dialog_coin)).inflate();
                List<Map<String, Object>> items = new ArrayList<>();
                Map<String, Object> item = new HashMap<>();
                item.put("content", "1个" + name);
                item.put("price", type == 3 ? "1.8" : "3");
                items.add(item);
                PayPropAdapter adapter = new PayPropAdapter(context, items, type);
                ((ListView) layout.findViewById(R.id.list_pay_coin)).setAdapter(adapter);
                layout.findViewById(R.id.pay_btn_pay).setOnClickListener(v ->
                        listener.onPay(v, adapter.getLimit(), name, wechat.isChecked() ? 1 : 0));
            } else {
                ((ViewStub) layout.findViewById(R.id.vs_pay_dialog_only_price)).inflate();
                ((TextView) layout.findViewById(R.id.pay_tv_content))
                        .setText(String.format(context.getString(R.string.pay_txt_only_price), 3));
                layout.findViewById(R.id.pay_btn_pay).setOnClickListener(v ->
                        listener.onPay(v, 300, "", wechat.isChecked() ? 1 : 0));
            }
            layout.findViewById(R.id.pay_ib_close).setOnClickListener(v -> dialog.dismiss());
            return dialog;
        }
    }
}
