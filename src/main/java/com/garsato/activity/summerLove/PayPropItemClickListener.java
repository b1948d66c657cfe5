package com.garsato.activity.summerLove;

import android.view.View;

/** A tapped offer row becomes the selected one; its price in fen becomes the amount to pay. */
class PayPropItemClickListener implements View.OnClickListener {
    private final PayPropAdapter adapter;
    private final int position;
    private final String price;

    PayPropItemClickListener(PayPropAdapter adapter, int position, String price) {
        this.adapter = adapter;
        this.position = position;
        this.price = price;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
        adapter.limit = (int) (Float.valueOf(price) * 100);
    }
}
