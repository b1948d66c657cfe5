/*
 * Shows the delivery details of one gift-exchange record in a dialog: the caller passes the record
 * in through setExchangeRecord, onCreateView inflates the layout and binds the view fields, and
 * onViewCreated copies the record into the text views once. The record must be set before the view
 * is created, because it is read only at that point, so a later call changes nothing on screen.
 */
package com.garsato.ui.social.exchangegift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.GiftExchangeRecordBean;

import unnamed.BaseDialogFragment;

/**
 * 快递信息
 *
 */

public class PostInfoDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    ImageView mImgClose;
    @BindView(R.id.tv_name)
    TextView mTxtName;
    @BindView(R.id.tv_phone)
    TextView mTxtPhone;
    @BindView(R.id.tv_address)
    TextView mTxtAddress;
    @BindView(R.id.tv_order)
    TextView mTxtOrder;
    @BindView(R.id.tv_status)
    TextView mTxtStatus;
    @BindView(R.id.tv_qq)
    TextView mTxtQQ;
    @BindView(R.id.tv_logistics)
    TextView mTxtLogistics;

    /**
     * Null until setExchangeRecord runs. If it is still null at onViewCreated, only the close
     * button is wired and every text view keeps its layout text.
     */
    private GiftExchangeRecordBean.ResultBean exchangeRecord;

    public PostInfoDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_info_dialog, pContainer, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fillRecordInfo();
    }

    private void fillRecordInfo() {
        // The close button works with or without a record.
        mImgClose.setOnClickListener(this::onCloseClick);
        if (exchangeRecord == null) {
            return;
        }

        mTxtName.setText(exchangeRecord.getReceiver());
        mTxtAddress.setText(exchangeRecord.getLocation());

        String express_num = exchangeRecord.getExpress_num();
        // An express number of "0" means no parcel has been sent yet: the order field is blanked
        // and the status shows the not-shipped text. Any other value is shown as it is and marks
        // the record as shipped.
        mTxtOrder.setText("0".equals(express_num) ? "" : express_num);
        mTxtStatus.setText("0".equals(express_num) ? "未发货" : "已发货");

        mTxtPhone.setText(exchangeRecord.getPhone());
        mTxtQQ.setText(exchangeRecord.getQq());

        String express_company = exchangeRecord.getExpress_company();
        // As with the express number, a company of "0" is shown as an empty field.
        mTxtLogistics.setText("0".equals(express_company) ? "" : express_company);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setExchangeRecord(GiftExchangeRecordBean.ResultBean exchangeRecord) {
        this.exchangeRecord = exchangeRecord;
    }
}
