package qsbk.app.live.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.Logger;
import qsbk.app.core.utils.PrefsStore;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.BalanceMessage;
import qsbk.app.live.model.DialRequestType;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.net.ApiEndpoints;
import qsbk.app.live.ui.adventure.AdventureActivity;

/**
 * Holds one 1v1 call: who is anchor and user, who rings, the room's WebSocket and the call state.
 * initWebSocket asks the live server for the room (LIVE_ROOM: its WebSocket address srvIP), then
 * connects. Once connected, a caller rings (DIAL) unless a user's coins do not cover a minute,
 * in which case the pay dialog shows. The call starts when an ACCEPT / USER_ACCEPT with a channel
 * arrives, and ends with CLOSE or when the socket drops. Chat typed in the input bar is sent and
 * shown at once.
 */
public class OnlineAnchorChecker {
    private static final String TAG = "OnlineAnchorChecker";
    private static final long ANSWER_TIMEOUT_MILLIS = 60 * 1000;

    private AdventureActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;
    private boolean mConnected, mOnCall, mCalling, mAccepter, mAnchor;
    private int mCallType = 1;
    private long mRoundId, mCallStart;
    private User mAnchorUser, mUser;
    private LiveRoom mRoom;
    private Ringtone mRingtone;
    private AlertDialog mGradeDialog;
    public boolean isBtnAdventureEnable = true;

    public OnlineAnchorChecker(AdventureActivity activity) {
        attachActivity(activity);
    }

    /** The signed-in user is a certified 1v1 anchor. */
    public static boolean is1v1Anchor() {
        User user = AccountManager.getInstance().getUserInfoProvider().getUser();
        return user != null && user.is_1v1_anchor;
    }

    /** The signed-in user is a 1v1 anchor taking calls now. */
    public static boolean isOnlineAnchor() {
        return is1v1Anchor() && PrefsStore.instance().getBoolean("adventure_taking_calls", false);
    }

    /** The anchor's own room, from the signed-in user's adventure. */
    public static LiveRoom getLiveRoomFromConfig() {
        User user = AccountManager.getInstance().getUserInfoProvider().getUser();
        return new LiveRoom(user != null && user.adventure != null ? user.adventure.room_id : 0);
    }

    public void attachActivity(final AdventureActivity activity) {
        mActivity = activity;
        final EditText input = (EditText) activity.findViewById(R.id.et_message);
        activity.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                User me = getLoginUser();
                LiveMessage message = LiveMessage.createChatMessage(me.getOriginId(), me.name, text);
                sendMessage(message);
                activity.showLiveMessage(message);
                input.setText("");
            }
        });
    }

    public void detachActivity() {
        mHandler.removeCallbacksAndMessages(null);
        closeBgMusic();
        closeGradeDialog(false);
        mActivity = null;
    }

    public boolean isAdventureActivity() {
        return mActivity != null;
    }

    public User getLoginUser() {
        return AccountManager.getInstance().getUserInfoProvider().getUser();
    }

    public User getAnchor() {
        return mAnchorUser;
    }

    public void setAnchor(User anchor) {
        mAnchorUser = anchor;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public boolean isAnchor() {
        return mAnchor;
    }

    public boolean isAccepter() {
        return mAccepter;
    }

    public void setAccepter(boolean accepter) {
        mAccepter = accepter;
    }

    /** 1 video, anything else voice. */
    public void setCallType(int callType) {
        mCallType = callType;
    }

    public boolean isVideoCallType() {
        return mCallType == 1;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isOnCall() {
        return mOnCall;
    }

    /** Ringing: a ring was sent or received and the call has not started. */
    public boolean isCalling() {
        return mCalling && !mOnCall;
    }

    public long getRoundId() {
        return mRoundId;
    }

    /** 1v1 calls go through RTC: there is no push stream. */
    public String getLivePushUrl() {
        return null;
    }

    /** 1v1 calls do not relay the user's video to other viewers. */
    public boolean isRetweetUserVideo() {
        return false;
    }

    public void initWebSocket(final LiveRoom room, final boolean anchor) {
        mAnchor = anchor;
        mRoom = room;
        HttpClient.getInstance().get(ApiEndpoints.LIVE_ROOM, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(room.roomID));
                params.put("source", String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserOrigin()));
                params.put("source_id", String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()));
                params.put("anchor", anchor ? "1" : "0");
                return params;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                LiveRoom info = AccountManager.getGson().fromJson(response.parent.toString(), LiveRoom.class);
                if (mRoom != room) return;
                room.srvIP = info.srvIP;
                room.sys_msg = info.sys_msg;
                connect(room);
            }

            @Override
            public void onFailed(int errCode, String error) {
                if (mRoom == room) onSocketLost();
            }
        });
    }

    private void connect(final LiveRoom room) {
        String url = "ws://" + room.srvIP + ApiEndpoints.WEBSOCKET_PATH + "?room_id=" + room.roomID
                + "&source=" + AccountManager.getInstance().getUserInfoProvider().getUserOrigin()
                + "&source_id=" + AccountManager.getInstance().getUserInfoProvider().getUserId()
                + "&anchor=" + (mAnchor ? 1 : 0);
        mWebSocket = HttpClient.getInstance().getOkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != mWebSocket) return;
                        mConnected = true;
                        if (!TextUtils.isEmpty(room.sys_msg) && mActivity != null) {
                            LiveMessage tips = new LiveMessage(LiveMessage.CHAT);
                            tips.c.text = room.sys_msg;
                            mActivity.showLiveMessage(tips);
                        }
                        onConnect();
                    }
                });
            }

            @Override
            public void onMessage(final WebSocket webSocket, final String text) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket == mWebSocket) onMessageReceived(text);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onDropped(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Logger.e(TAG, "socket failed: " + t);
                onDropped(webSocket);
            }
        });
    }

    private void onDropped(final WebSocket webSocket) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocket != mWebSocket) return;
                mWebSocket = null;
                mConnected = false;
                onSocketLost();
            }
        });
    }

    private void onSocketLost() {
        if (mOnCall) {
            onVideoChatClose();
        } else if (mActivity != null) {
            ToastUtils.Short(R.string.live_connect_failed);
            mActivity.finish();
        }
    }

    /**
     * Connected (or recharged before the call): a caller rings, a user only when the coins cover
     * one minute at the call's price; otherwise the pay dialog shows.
     */
    public void onConnect() {
        if (!mConnected || mAccepter || mActivity == null) return;
        if (!mAnchor && mActivity.mAdventure != null
                && mActivity.isInsufficientBalance(isVideoCallType() ? mActivity.mAdventure.price : mActivity.mAdventure.audio_price)) {
            mActivity.showToPayDialog();
            return;
        }
        sendDialRequest(DialRequestType.DIAL);
    }

    public void sendDialRequest(int req) {
        LiveMessage message = new LiveMessage(LiveMessage.DIAL);
        message.from = getLoginUser() != null ? getLoginUser().getOriginId() : 0;
        message.c.req = req;
        message.c.call_type = mCallType;
        message.c.round_id = mRoundId;
        if (req == DialRequestType.DIAL) {
            mCalling = true;
            playBgMusic();
        }
        sendMessage(message);
    }

    public void sendMessage(LiveMessage message) {
        if (mWebSocket != null && mConnected) {
            mWebSocket.send(AccountManager.getGson().toJson(message));
        }
    }

    private void onMessageReceived(String text) {
        Logger.d(TAG, "message: " + text);
        LiveMessage message;
        try {
            int type = new JSONObject(text).optInt("type");
            message = AccountManager.getGson().fromJson(text, type == LiveMessage.BALANCE ? BalanceMessage.class : LiveMessage.class);
        } catch (Exception e) {
            return;
        }
        if (mActivity == null) return;
        LiveMessage.Content c = message.c;
        switch (message.type) {
            case LiveMessage.DIAL:
                onDialMessage(c);
                break;
            case LiveMessage.CALL_DATA:
                mActivity.onUpdateCallData(c.total_time, c.income, c.coupon);
                break;
            case LiveMessage.BALANCE:
                mActivity.onBalanceUpdate(message);
                break;
            case LiveMessage.BALANCE_ALERT:
                mActivity.onBalanceAlert(c.duration, c.text);
                break;
            case LiveMessage.PRICE:
                mActivity.onUpdateAdventureData((int) c.price, (int) c.audio_price);
                break;
            default:
                mActivity.showLiveMessage(message);
                break;
        }
    }

    private void onDialMessage(LiveMessage.Content c) {
        switch (c.req) {
            case DialRequestType.DIAL:
                mRoundId = c.round_id;
                mCalling = true;
                if (mAccepter) playBgMusic();
                break;
            case DialRequestType.ACCEPT:
            case DialRequestType.USER_ACCEPT:
                if (mOnCall) return;
                mRoundId = c.round_id;
                mOnCall = true;
                mCallStart = System.currentTimeMillis();
                mHandler.removeCallbacks(mTimeoutRunnable);
                closeBgMusic();
                mActivity.onPrepareMic(c.channel, c.width, c.height);
                mActivity.onUpdateCallData(0, 0, 0);
                break;
            case DialRequestType.CLOSE:
                if (mOnCall) {
                    onVideoChatClose();
                } else {
                    ToastUtils.Short(mAccepter ? R.string.adventure_cancel_chat : R.string.adventure_refused);
                    mActivity.finish();
                }
                break;
            default:
                break;
        }
    }

    /** Ends the call here: back to the blank screen, then a summary whose button leaves. */
    public void onVideoChatClose() {
        long seconds = mOnCall ? (System.currentTimeMillis() - mCallStart) / 1000 : 0;
        mOnCall = false;
        mCalling = false;
        closeBgMusic();
        if (mActivity == null) return;
        mActivity.onMicDisconnected();
        final AdventureActivity activity = mActivity;
        mGradeDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.adventure_call_end)
                .setMessage(activity.getString(R.string.adventure_call_duration, TimeUtils.formatDuration(seconds)))
                .setCancelable(false)
                .setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create();
        if (!activity.isFinishing()) mGradeDialog.show();
    }

    /** Closes the end-of-call summary; newCall also clears the ended round so a new call starts clean. */
    public void closeGradeDialog(boolean newCall) {
        if (mGradeDialog != null && mGradeDialog.isShowing()) {
            mGradeDialog.dismiss();
        }
        mGradeDialog = null;
        if (newCall && !mOnCall) {
            mRoundId = 0;
            mCalling = false;
        }
    }

    /** An unanswered ring is given up after a minute. */
    public void closeOnTimeOut() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, ANSWER_TIMEOUT_MILLIS);
    }

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mOnCall && mActivity != null) {
                ToastUtils.Short(R.string.adventure_no_answer);
                mActivity.doClose();
            }
        }
    };

    private void playBgMusic() {
        if (mRingtone == null && mActivity != null) {
            mRingtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        if (mRingtone != null && !mRingtone.isPlaying()) mRingtone.play();
    }

    public void closeBgMusic() {
        if (mRingtone != null && mRingtone.isPlaying()) mRingtone.stop();
    }

    /** Keeps the action bar (with the chat input) above the soft keyboard. */
    public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
        if (mActivity != null) {
            mActivity.findViewById(R.id.ll_action).setTranslationY(hidden ? 0 : -keyboardHeight);
        }
    }

    public void disconnect() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        closeBgMusic();
        if (mWebSocket != null) {
            mWebSocket.close(1000, "bye");
        }
        mWebSocket = null;
        mRoom = null;
        mConnected = false;
        mOnCall = false;
        mCalling = false;
        mRoundId = 0;
    }
}
