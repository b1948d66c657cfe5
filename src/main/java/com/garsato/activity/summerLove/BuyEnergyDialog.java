package com.garsato.activity.summerLove;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.garsato.activity.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.EnergyEvent;

/**
 * The energy items of the summer-love game: cakes and chocolates owned. A button uses one, or buys
 * more when none is left; the screen handles the EnergyEvent it posts.
 */
public class BuyEnergyDialog extends Dialog {

    BuyEnergyDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public static class Builder {
        private final Context context;
        private int cake;
        private int chocolate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPropCount(int cake, int chocolate) {
            this.cake = cake;
            this.chocolate = chocolate;
            return this;
        }

        public BuyEnergyDialog create() {
            BuyEnergyDialog dialog = new BuyEnergyDialog(context);
            dialog.setContentView(R.layout.summer_love_buy_energy_dialog);
            bindItem(dialog, R.id.tv_cake_count, R.id.btn_cake, cake, 0);
            bindItem(dialog, R.id.tv_chocolate_count, R.id.btn_chocolate, chocolate, 1);
            dialog.findViewById(R.id.ib_close).setOnClickListener(v -> dialog.dismiss());
            return dialog;
        }

        private void bindItem(Dialog dialog, int countId, int buttonId, int count, int goodsType) {
            ((TextView) dialog.findViewById(countId)).setText("×" + count);
            Button button = (Button) dialog.findViewById(buttonId);
            button.setText(count <= 0 ? "购买" : "使用");
            button.setOnClickListener(v -> EventBus.getDefault().post(new EnergyEvent(goodsType, count <= 0)));
        }
    }
}
