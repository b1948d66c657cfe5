package qsbk.app.core.utils;

public class ConfigUpdater {
    public interface ConfigUpdateCallback {
        void onSuccess();

        void onFinish();

        void onFailed(int statusCode);
    }
}
