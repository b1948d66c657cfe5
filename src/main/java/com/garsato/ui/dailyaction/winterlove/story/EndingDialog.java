/*
 * Shows the story's ending dialog, which offers to close or to restart the game. The layout is
 * inflated, then bound, then its divider line is given a software layer. A restart click sends a
 * reset request on the io scheduler, and once it succeeds on the main thread the dialog toasts,
 * posts an "updateWinterStory" event and dismisses itself; WinterLoveActivity reloads its story on
 * that event.
 */
package com.garsato.ui.dailyaction.winterlove.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.EventMessage;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;

public class EndingDialog extends BaseDialogFragment {
    @BindView(R.id.v_divider_line)
    View mViewLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_story_ending_dialog_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before useSoftwareLayer, which reads mViewLine and would find it null
        // otherwise.
        ButterKnife.bind(this, view);
        //分割线关闭硬件加速
        useSoftwareLayer();
    }

    private void useSoftwareLayer() {
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Both buttons land here; the view id picks the reset request or a plain dismissal.
     */
    @OnClick({R.id.btn_restart, R.id.ib_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_restart:
                resetGame();
                break;
            case R.id.ib_close:
                dismiss();
                break;
        }
    }

    private void resetGame() {
        // No failure handler is given here, so the event is posted and the dialog dismissed only
        // after a successful reset.
        RetrofitFactory.getInstance().getApi().resetWinterLoveUser(ApiParams.build("winterlove.reset_user"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        ToastUtils.show("游戏重置完成");
                        EventBus.getDefault().post(new EventMessage("updateWinterStory"));
                        dismiss();
                    }
                });
    }
}
