/* Stand-in for ShareSDK: a share platform that shares nothing: share() reports an error to its listener. */
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        listener.onError(this, ACTION_SHARE, new UnsupportedOperationException("sharing is not available"));
    }

    public static class ShareParams {
    }
}
