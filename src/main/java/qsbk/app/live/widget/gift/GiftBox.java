package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.ConfigManager;
import qsbk.app.core.utils.PrefsStore;
import qsbk.app.live.R;

/**
 * The gift panel: the config's gifts of this screen's set, the coin balance, recharge and send.
 * A first-recharge hint shows until a recharge went through.
 */
public class GiftBox extends LinearLayout {
    public interface GiftBoxListener {
        void onGiftItemClick(GiftData giftData);

        void doSendGift();

        void toPayActivity();
    }

    private GiftBoxListener mListener;
    private int mGiftType;
    private final TextView mFirstCharge, mBalance;
    private final LinearLayout mGiftRow;
    private final List<GiftData> mGifts = new ArrayList<>();

    public GiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        setVisibility(GONE);
        mFirstCharge = new TextView(context);
        mFirstCharge.setText(R.string.live_first_charge);
        mFirstCharge.setTextColor(0xFFFFC107);
        mFirstCharge.setVisibility(PrefsStore.instance().getBoolean("live_first_charge", true) ? VISIBLE : GONE);
        addView(mFirstCharge);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        mGiftRow = new LinearLayout(context);
        scroll.addView(mGiftRow);
        addView(scroll);
        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        mBalance = new TextView(context);
        mBalance.setTextColor(0xFFFFFFFF);
        bottom.addView(mBalance, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(button(R.string.live_charge, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.toPayActivity();
            }
        }));
        bottom.addView(button(R.string.live_send_gift, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.doSendGift();
            }
        }));
        addView(bottom);
    }

    private Button button(int textId, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }

    public void setGiftType(int type) {
        mGiftType = type;
    }

    public void setGiftBoxListener(GiftBoxListener listener) {
        mListener = listener;
    }

    public void setBalanceView(long balance) {
        mBalance.setText(getContext().getString(R.string.live_balance, balance));
    }

    public void initGiftView() {
        mGifts.clear();
        mGiftRow.removeAllViews();
        for (final GiftData gift : ConfigManager.instance().getGifts()) {
            if (gift.type != 0 && gift.type != mGiftType) continue;
            gift.selected = false;
            mGifts.add(gift);
            final TextView item = new TextView(getContext());
            item.setText(getContext().getString(R.string.live_gift_item, gift.name, gift.pr));
            item.setTextColor(0xFFFFFFFF);
            item.setPadding(20, 20, 20, 20);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mGifts.size(); i++) {
                        mGifts.get(i).selected = mGifts.get(i) == gift;
                        mGiftRow.getChildAt(i).setSelected(mGifts.get(i) == gift);
                    }
                    if (mListener != null) mListener.onGiftItemClick(gift);
                }
            });
            mGiftRow.addView(item);
        }
    }

    public void show() {
        if (mGifts.isEmpty()) initGiftView();
        setBalanceView(AccountManager.getInstance().getUserInfoProvider().getBalance());
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** A recharge went through: the first-recharge hint is gone for good. */
    public void hideFirstCharge() {
        PrefsStore.instance().putBoolean("live_first_charge", false);
        mFirstCharge.setVisibility(GONE);
    }

    public void releaseResource() {
        mListener = null;
        mGifts.clear();
        mGiftRow.removeAllViews();
    }
}
