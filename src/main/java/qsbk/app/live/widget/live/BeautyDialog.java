package qsbk.app.live.widget.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import qsbk.app.core.utils.PrefsStore;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FilterSelector;
import qsbk.app.live.adapter.MessageRouter;

/**
 * The beauty panel at the bottom: beauty on/off, four sliders (0..100: thin face, big eyes,
 * whitening, smoothing) starting at the stored values, the colour filters and, with showEffects,
 * the stickers.
 */
public class BeautyDialog extends Dialog {
    public interface BeautySwitchListener {
        void onBeautySwitch(boolean enabled);
    }

    public interface BeautySeekListener {
        void onFaceSeek(int value);

        void onEyeSeek(int value);

        void onSkinSeek(int value);

        void onGrindSeek(int value);
    }

    private final boolean mShowEffects;
    private BeautySwitchListener mSwitchListener;
    private BeautySeekListener mSeekListener;
    private FilterSelector.FilterListener mFilterListener;
    private MessageRouter.MessageListener mEffectListener;

    public BeautyDialog(Context context, boolean showEffects) {
        super(context);
        mShowEffects = showEffects;
    }

    public void setBeautySwitchListener(BeautySwitchListener listener) {
        mSwitchListener = listener;
    }

    public void setSeekBeautyListener(BeautySeekListener listener) {
        mSeekListener = listener;
    }

    public void setFilterListener(FilterSelector.FilterListener listener) {
        mFilterListener = listener;
    }

    public void setOnEffectActiviatedListener(MessageRouter.MessageListener listener) {
        mEffectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(24, 24, 24, 24);
        Switch beauty = new Switch(context);
        beauty.setText(R.string.live_beauty);
        beauty.setChecked(true);
        beauty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSwitchListener != null) mSwitchListener.onBeautySwitch(isChecked);
            }
        });
        panel.addView(beauty);
        String[] names = context.getResources().getStringArray(R.array.live_beauty_sliders);
        String[] keys = {"beauty_thin", "beauty_eye", "beauty_color", "beauty_blur"};
        float[] defaults = {1.0f, 0.5f, 1.0f, 0.5f};
        for (int i = 0; i < keys.length; i++) {
            TextView label = new TextView(context);
            label.setText(names[i]);
            panel.addView(label);
            SeekBar seek = new SeekBar(context);
            seek.setProgress((int) (PrefsStore.instance().getFloat(keys[i], defaults[i]) * 100));
            final int slider = i;
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mSeekListener == null) return;
                    int value = seekBar.getProgress();
                    if (slider == 0) mSeekListener.onFaceSeek(value);
                    else if (slider == 1) mSeekListener.onEyeSeek(value);
                    else if (slider == 2) mSeekListener.onSkinSeek(value);
                    else mSeekListener.onGrindSeek(value);
                }
            });
            panel.addView(seek);
        }
        LinearLayout filters = new LinearLayout(context);
        FilterSelector.fill(filters, PrefsStore.instance().getString("beauty_filter", "ziran"), mFilterListener);
        panel.addView(filters);
        if (mShowEffects) {
            LinearLayout effects = new LinearLayout(context);
            String[] effectNames = context.getResources().getStringArray(R.array.live_beauty_effects);
            for (final String effect : effectNames) {
                TextView item = new TextView(context);
                item.setText(effect.isEmpty() ? context.getString(R.string.live_effect_none) : effect);
                item.setPadding(16, 8, 16, 8);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEffectListener != null) mEffectListener.onEffectActivated(effect);
                    }
                });
                effects.addView(item);
            }
            panel.addView(effects);
        }
        setContentView(panel);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
