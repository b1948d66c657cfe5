package com.garsato.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsato.activity.HttpConfig;
import com.garsato.bean.AnswerGetMessageBean;
import com.garsato.bean.AnswerGetTokenBean;
import com.garsato.bean.AnswerMatchConfig;
import com.garsato.bean.AnswerRankings;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpHelper;

/**
 * The answer match's calls to the PHP app server (index.php?mod=maidanswer&act=...). Replies that
 * the screens read again later are kept in the "robot_talk" prefs under the AnswerMatchConfig keys.
 */
public class AnswerRankingsApi {
    private static final String URL = HttpConfig.SERVER + "index.php?mod=maidanswer&act=";

    public interface MessageCallback {
        void onFailure();

        void onSuccess(AnswerGetMessageBean bean);
    }

    public interface TokenCallback {
        void onFailure();

        void onSuccess(AnswerGetTokenBean bean);
    }

    public interface WinnersCallback {
        void onFailure();

        void onSuccess(List<String> winners);
    }

    public interface RankingsCallback {
        void onFailure();

        void onSuccess(AnswerRankings rankings);
    }

    /** Sends the user's answer (empty with first = 1 for the first question) and gets the reply. */
    public static void getAnswerMessage(int first, String send, Context context, final MessageCallback callback) {
        Map<String, String> params = params(context);
        params.put("first", String.valueOf(first));
        params.put("send", send);
        post(context, "getAnswerMessage", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    callback.onSuccess(new Gson().fromJson(body, AnswerGetMessageBean.class));
                } catch (RuntimeException e) {
                    callback.onFailure();
                }
            }
        });
    }

    /** The user's tokens (data.dumplings) and free and paid count cards. */
    public static void getUserToken(final Context context, final TokenCallback callback) {
        post(context, "getUserToken", params(context), new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getInt("ret") != 0) {
                        callback.onFailure();
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    AnswerGetTokenBean bean = new AnswerGetTokenBean();
                    bean.token = data.getInt("dumplings");
                    bean.freeCard = data.getInt("free_card");
                    bean.payCard = data.getInt("pay_card");
                    prefs(context).edit().putString(AnswerMatchConfig.USER_INFO, data.toString()).apply();
                    callback.onSuccess(bean);
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        });
    }

    /** Today's VIP winners' nicknames. */
    public static void getVipWinners(final Context context, final WinnersCallback callback) {
        post(context, "getVipWinners", params(context), new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getInt("ret") != 0) {
                        callback.onFailure();
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    List<String> winners = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        winners.add(data.getString(i));
                    }
                    prefs(context).edit().putString(AnswerMatchConfig.VIP_WINNERS, data.toString())
                            .putString(AnswerMatchConfig.VIP_WINNERS_GET_DATE,
                                    new SimpleDateFormat("yyyyMMdd").format(new Date())).apply();
                    callback.onSuccess(winners);
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        });
    }

    /** The board, kept with the time it was fetched. */
    public static void fetch(final Context context, final RankingsCallback callback) {
        post(context, "getRankings", params(context), new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String body) {
                AnswerRankings rankings;
                try {
                    rankings = new Gson().fromJson(body, AnswerRankings.class);
                } catch (RuntimeException e) {
                    callback.onFailure();
                    return;
                }
                if (rankings == null || rankings.getRet() != 0 || rankings.getData() == null) {
                    callback.onFailure();
                    return;
                }
                prefs(context).edit().putString(AnswerMatchConfig.RANKING_LIST, body)
                        .putLong(AnswerMatchConfig.RANKINGS_REFRESH_TIME, System.currentTimeMillis()).apply();
                callback.onSuccess(rankings);
            }
        });
    }

    private static Map<String, String> params(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(context));
        params.put("channelid", "2001");
        return params;
    }

    private static void post(Context context, String act, Map<String, String> params, HttpHelper.StringCallback callback) {
        HttpHelper.postForm(context, URL + act, params, callback);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
    }
}
