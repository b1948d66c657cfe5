package qsbk.app.core.utils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.live.net.ApiEndpoints;

/** The live server's configuration: gift list and newest app version. Fetched at most every 10 minutes unless forced. */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private ConfigUpdater.ConfigUpdateCallback mCallback;
    private List<GiftData> mGifts = new ArrayList<>();
    private int mLatestVersion;
    private long mUpdatedAt;

    public static ConfigManager instance() {
        return INSTANCE;
    }

    public void setUpdateConfigCallback(ConfigUpdater.ConfigUpdateCallback callback) {
        mCallback = callback;
    }

    public List<GiftData> getGifts() {
        return mGifts;
    }

    public int getLatestVersion() {
        return mLatestVersion;
    }

    public void updateConfigInfo(boolean force) {
        if (!force && System.currentTimeMillis() - mUpdatedAt < 10 * 60 * 1000) return;
        HttpClient.getInstance().get(ApiEndpoints.CONFIG, new RequestCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                mUpdatedAt = System.currentTimeMillis();
                List<GiftData> gifts = response.getListResponse("gifts", new TypeToken<List<GiftData>>() {
                });
                if (gifts != null) mGifts = gifts;
                mLatestVersion = response.getSimpleDataInt("version_code");
                if (mCallback != null) mCallback.onSuccess();
            }

            @Override
            public void onFailed(int errCode, String error) {
                if (mCallback != null) mCallback.onFailed(errCode);
            }

            @Override
            public void onFinished() {
                if (mCallback != null) mCallback.onFinish();
            }
        });
    }
}
