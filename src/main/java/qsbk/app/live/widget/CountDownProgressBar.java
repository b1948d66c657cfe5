/*
 * Progress bar that fills up over a set time and then hides itself. setTime cancels any running
 * timer, builds a new one that ticks every 100 ms, resets the bar to zero and starts it, and each
 * tick sets progress to the elapsed share in percent. On finish the bar is set to GONE and, if
 * bind supplied a text view, a tip message is shown there. The constructor already starts a
 * countdown from the milliseconds XML attribute, which defaults to 0.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.live.R;

/** 倒计时进度条 */
public class CountDownProgressBar extends ProgressBar {

    private int     mMilliseconds;
    private CountDownTimer mCountDownTimer;
    private TextView tvTips;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyleAttr, 0);
        if(a != null) {
            mMilliseconds = a.getInt(R.styleable.CountDownProgressBar_milliseconds, 0);
            a.recycle();
        }
        setTime(mMilliseconds);
    }

    public void setTime(int time){
        mMilliseconds = time;
        stopCountDown();
        // The old timer is cancelled before it is replaced, so two timers never update the same
        // bar.
        initCounter();
        setProgress(0);
        startCountDown();
    }

    private void initCounter(){

        mCountDownTimer = new CountDownTimer(mMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                calculateProgress(millisUntilFinished);
            }

            public void onFinish() {
                setVisibility(GONE);
                if(tvTips!=null){
                    tvTips.setText("对方可能不在手机旁");
                }
            }
        };
    }

    private void calculateProgress(long millisUntilFinished){
      // Elapsed time as a percentage, computed in long before the cast: 10000 ms total with 7500
      // ms left gives 2500 * 100 / 10000 = 25.
      setProgress((int) (((mMilliseconds - millisUntilFinished) * 100l) / mMilliseconds));
    }

    public void startCountDown(){
        if(mCountDownTimer != null){
            mCountDownTimer.start();
        }
    }

    public void stopCountDown(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    public void bind(TextView tvTips, int time){
        this.tvTips = tvTips;
        // Makes the bar visible again, since a finished countdown leaves it GONE, then restarts it
        // with the new time.
        setVisibility(VISIBLE);
        setTime(time);
    }
}
