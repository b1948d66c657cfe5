/*
 * Turns phone call-state changes into two callbacks for a listener. Each broadcast received
 * registers the inner PhoneStateListener for call-state updates, and onDestroy unregisters it. The
 * inner listener remembers the previous state, so onCallOffHook fires only when a call goes
 * off-hook from another state, and onCallIdle only when idle directly follows off-hook.
 */
package qsbk.app.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import qsbk.app.core.utils.Logger;

public class PhoneStateReceiver extends BroadcastReceiver {

	private TelephonyManager mTelephonyManager;
	private CallStateListener mListener;

	public interface CallStateListener {
		void onCallIdle();

		void onCallOffHook();
	}

	public PhoneStateReceiver(CallStateListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Does nothing if no broadcast has arrived yet, since the manager is only set in onReceive.
	 */
	public void onDestroy() {
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mTelephonyManager = null;
		}
	}

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		// Starts as idle, so an idle report before any off-hook state never triggers onCallIdle.
		private int mLastCallState = TelephonyManager.CALL_STATE_IDLE;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Logger.d("PhoneStateReceiver", "live phone state 挂掉");
					// For example, OFFHOOK then IDLE calls onCallIdle, while RINGING then IDLE (an
					// unanswered call) does not.
					if (mLastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
						if (mListener != null) {
							mListener.onCallIdle();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Logger.d("PhoneStateReceiver", "live phone state 有来电，号码是：" + incomingNumber);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Logger.d("PhoneStateReceiver", "live phone state 通话中");
					if (mListener != null && mLastCallState != state) {
						mListener.onCallOffHook();
					}
				default:
					break;
			}

			// Stored after the switch so both checks above compare against the previous state, not
			// the current one.
			mLastCallState = state;

			super.onCallStateChanged(state, incomingNumber);
		}
	};
}
