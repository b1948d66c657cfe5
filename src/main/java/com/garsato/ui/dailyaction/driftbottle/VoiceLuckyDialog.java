package com.garsato.ui.dailyaction.driftbottle;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.GetVoiceBottleBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;

/**
 * The clamp's catch: picks one voice bottle from the server (type 2) and shows who threw it and
 * how long it is; tapping the voice plays it. A catch posts grabVoiceSuccess, so the screen
 * reloads its counts; a refused pick closes the dialog.
 */
public class VoiceLuckyDialog extends BaseDialogFragment {

    private CircleImageView mImgAvatar;
    private TextView mTxtNickname;
    private TextView mTxtDuration;
    private Activity activity;
    private GetVoiceBottleBean.BottleBean bottle;
    private MediaPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drift_bottle_voice_lucky_dialog, container, false);
        mImgAvatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
        mTxtNickname = (TextView) view.findViewById(R.id.tv_nickname);
        mTxtDuration = (TextView) view.findViewById(R.id.tv_voice_duration);
        view.findViewById(R.id.ib_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.rl_voice).setOnClickListener(v -> playVoice());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated dialog closes instead of sending its request a second time.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        activity = getActivity();
        RetrofitFactory.getInstance().getApi().getVoiceBottle(ApiParams.buildParams("bottle.get_bottle", 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<GetVoiceBottleBean>() {
                    @Override
                    protected void onSuccess(GetVoiceBottleBean result) {
                        bottle = result.getBottle();
                        mTxtNickname.setText(bottle.getNick());
                        mTxtDuration.setText(bottle.getLength() + "''");
                        Glide.with(activity).load(bottle.getHeadshow())
                                .apply(new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder))
                                .into(mImgAvatar);
                        EventBus.getDefault().post(new EventMessage("grabVoiceSuccess"));
                    }

                    @Override
                    protected void onFailWithData(GetVoiceBottleBean bean, String message) {
                        super.onFailWithData(bean, message);
                        dismiss();
                    }
                });
    }

    /** First tap prepares and plays; later taps pause or resume. */
    private void playVoice() {
        if (bottle == null) return;
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(bottle.getVoice());
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (IOException e) {
                ErrorLogger.log(e);
                player.release();
                player = null;
            }
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    /** Stops the voice and restores the screen's window setup. */
    @Override
    public void dismiss() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.dismiss();
        WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDismiss(dialog);
        if (activity != null) {
            WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
        }
    }
}
