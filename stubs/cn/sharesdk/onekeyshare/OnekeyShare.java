/* Stand-in for ShareSDK's onekeyshare helper (not served by any registry): it gathers the share
 * fields and hands them to the chosen platform, whose stand-in reports an error to the callback. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String platform;
    private PlatformActionListener callback;

    public void setPlatform(String platform) { this.platform = platform; }
    public void disableSSOWhenAuthorize() { }
    public void setTitle(String title) { }
    public void setTitleUrl(String url) { }
    public void setText(String text) { }
    public void setImageUrl(String url) { }
    public void setUrl(String url) { }
    public void setSite(String site) { }
    public void setSiteUrl(String url) { }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(platform);
        p.setPlatformActionListener(callback);
        p.share(new Platform.ShareParams());
    }
}
