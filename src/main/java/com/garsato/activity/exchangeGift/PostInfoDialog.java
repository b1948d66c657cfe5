/*
 * Shows the delivery details of one exchange record: receiver, phone, address, QQ, shipping
 * status, courier and tracking number. setRecord must run before the view is created, because
 * bindRecord reads the record only once, in onViewCreated. ExchangeRecordActivity reuses one
 * instance and sets a new record before each show.
 */
package com.garsato.activity.exchangeGift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.GiftExchangeRecordBean;

public class PostInfoDialog extends BaseDialogFragment {
    @BindView(R.id.iv_close)
    ImageView mImgClose;
    @BindView(R.id.tv_name)
    TextView mTxtName;
    @BindView(R.id.tv_phone)
    TextView mTxtPhone;
    @BindView(R.id.tv_address)
    TextView mTxtAddress;
    @BindView(R.id.tv_qq)
    TextView mTxtQQ;
    @BindView(R.id.tv_status)
    TextView mTxtStatus;
    @BindView(R.id.tv_logistics)
    TextView mTxtLogistics;
    @BindView(R.id.tv_order)
    TextView mTxtOrder;

    /**
     * Replaced on each setRecord call; the view shows whichever record was set when the view was
     * last created.
     */
    private GiftExchangeRecordBean.ResultBean record;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_info_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRecord();
    }

    private void bindRecord() {
        // Without a record, the fields keep their inflated text; the close button works either way.
        mImgClose.setOnClickListener(v -> dismiss());
        if (record == null) {
            return;
        }
        mTxtName.setText(record.getReceiver());
        mTxtAddress.setText(record.getLocation());
        String order = record.getExpress_num();
        // An express number of "0" blanks the tracking number and shows the not-shipped label; any
        // other value is shown as it is, with the shipped label.
        mTxtOrder.setText("0".equals(order) ? "" : order);
        mTxtStatus.setText("0".equals(order) ? "未发货" : "已发货");
        mTxtPhone.setText(record.getPhone());
        mTxtQQ.setText(record.getQq());
        String company = record.getExpress_company();
        // A courier value of "0" is likewise shown as blank.
        mTxtLogistics.setText("0".equals(company) ? "" : company);
    }

    public void setRecord(GiftExchangeRecordBean.ResultBean record) {
        this.record = record;
    }
}
