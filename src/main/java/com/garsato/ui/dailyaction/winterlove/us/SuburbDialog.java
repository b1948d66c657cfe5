/*
 * Offers three actions at the second place with their energy costs and, when the user can afford
 * one, opens an EventDialog for it. On view creation the views are bound and loadData(false)
 * fetches the date main page. It keeps the user plus entry 2 of the date block and writes each
 * action's cost into its label. An "updateUs" event reloads just the user through loadData(true).
 * Until both values are present only the close button responds, and all requests are disposed when
 * the view is destroyed.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.DatePageBean;
import com.garsato.bean.dailyaction.winterlove.UserBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class SuburbDialog extends BaseDialogFragment {
    @BindView(R.id.ib_action1)
    ImageButton mBtnAction1;
    @BindView(R.id.tv_action1_enenrgy)
    TextView mTxtAction1Enenrgy;
    @BindView(R.id.ib_action2)
    ImageButton mBtnAction2;
    @BindView(R.id.tv_action2_enenrgy)
    TextView mTxtAction2Enenrgy;
    @BindView(R.id.ib_action3)
    ImageButton mBtnAction3;
    @BindView(R.id.tv_action3_enenrgy)
    TextView mTxtAction3Enenrgy;

    private UserBean user;
    /**
     * The second place's action data; stays null until the first full load, and onClick uses that
     * to ignore early taps.
     */
    private DatePageBean.DateBean._2BeanXX dateInfo;
    private AppCompatActivity activity;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_us_suburb_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede loadData, because the response fills the bound cost labels.
        ButterKnife.bind(this, view);
        initActivity();
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        // Disposing in-flight requests here keeps a late response from touching labels after the
        // view is gone.
        disposables.clear();
        super.onDestroyView();
    }

    private void initActivity() {
        activity = (AppCompatActivity) getActivity();
    }

    private void loadData(boolean onlyUser) {
        RetrofitFactory.getInstance().getApi().getDateMainPage(ApiParams.build("winterlove.date_main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new BaseEntityObserver<DatePageBean>() {
                    @Override
                    protected void onSuccess(DatePageBean datePageBean) {
                        user = datePageBean.getUser();
                        // A user-only reload stops here, leaving the costs from the first load on
                        // screen.
                        if (onlyUser) {
                            return;
                        }
                        dateInfo = datePageBean.getDate().get_$2();
                        refreshEnergyText();
                    }
                });
    }

    private void refreshEnergyText() {
        mTxtAction1Enenrgy.setText(String.valueOf(dateInfo.get_$1().getEnergy()));
        mTxtAction2Enenrgy.setText(String.valueOf(dateInfo.get_$2().getEnergy()));
        mTxtAction3Enenrgy.setText(String.valueOf(dateInfo.get_$3().getEnergy()));
    }

    @OnClick({R.id.ib_action1, R.id.ib_action2, R.id.ib_action3, R.id.ib_close})
    public void onClick(View view) {
        // Example: a tap on ib_action3 before the response arrives returns here, while ib_close
        // skips the check and dismisses.
        if (view.getId() != R.id.ib_close && (dateInfo == null || user == null)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.ib_action1:
                openEventDialog(1, dateInfo.get_$1().getEnergy());
                break;
            case R.id.ib_action2:
                openEventDialog(2, dateInfo.get_$2().getEnergy());
                break;
            case R.id.ib_action3:
                openEventDialog(3, dateInfo.get_$3().getEnergy());
                break;
            default:
                break;
        }
    }

    private void openEventDialog(int actionId, int energy) {
        // The action is refused only when energy is strictly lower: 10 points pay a cost of 10,
        // but 9 points do not.
        if (user.getEnergy() < energy) {
            ToastUtils.show("体力不足，快去补充吧");
            return;
        }
        EventDialog eventDialog = new EventDialog();
        Bundle b = new Bundle();
        // place_id 2 marks this as the second place for EventDialog; the first place's dialog
        // sends 1.
        b.putInt("place_id", 2);
        b.putInt("action_id", actionId);
        eventDialog.setArguments(b);
        // The EventDialog is shown through the host activity's fragment manager, which
        // initActivity stored.
        eventDialog.show(activity.getSupportFragmentManager(), "EventDialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EventMessage eventMessage) {
        if ("updateUs".equals(eventMessage.getMessage())) {
            loadData(true);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }
}
