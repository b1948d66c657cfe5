package qsbk.app.live.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import qsbk.app.core.utils.AccountManager;
import qsbk.app.live.R;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.ui.pay.RechargeActivity;

/** Coins for a call: the balance check, the "not enough coins" dialog and the recharge screen. */
public class PayPresenter {
    public static final int REQUEST_CODE_RECHARGE = 30001;
    private final AdventureActivity mActivity;

    public PayPresenter(AdventureActivity activity) {
        mActivity = activity;
    }

    public boolean isInsufficientBalance(long needCoin) {
        return AccountManager.getInstance().getUserInfoProvider().getBalance() < needCoin;
    }

    /** The charge button opens the recharge screen unless onCharge is given; cancel runs onCancel. */
    public void showToPayDialog(int messageId, int chargeTextId, final View.OnClickListener onCharge, final View.OnClickListener onCancel) {
        if (mActivity.isFinishing()) return;
        new AlertDialog.Builder(mActivity)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(chargeTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCharge != null) onCharge.onClick(null);
                        else toPayActivity();
                    }
                })
                .setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) onCancel.onClick(null);
                    }
                }).show();
    }

    public void toPayActivity() {
        mActivity.startActivityForResult(new Intent(mActivity, RechargeActivity.class), REQUEST_CODE_RECHARGE);
    }
}
