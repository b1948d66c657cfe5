/*
 * Shows a sheet of four share targets and, on a tap, opens a OnekeyShare share of fixed app text,
 * image and links to the chosen ShareSDK platform. The Builder stores a title, a share type and a
 * callback. create inflates the layout and gives each target a listener that records a per-type
 * analytics event, calls shareToPlatform with the platform name and dismisses the sheet. The share
 * result arrives later through PlatformActionListener, where only a completed share reaches
 * ShareCallback.onSuccess.
 */
package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.garsato.R;

import java.util.HashMap;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garsato.util.CommonUtils;

public class ShareDialog extends Dialog {

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        /**
         * Built by create; each target listener dismisses it right after starting a share.
         */
        private ShareDialog dialog;
        private RelativeLayout layout;
        private Context context;
        private String title;

        private int shareType;  // 分享来源，用于区分统计事件（0 或 1）

        private TextView titleView;
        private LinearLayout wechatLayout, momentLayout, qqLayout, qzoneLayout;
        /**
         * Optional; when null, a successful share is only toasted and counted.
         */
        private ShareCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareType(int type) {
            this.shareType = type;
            return this;
        }

        public Builder setCallback(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * create reads title, so setTitle must come first. The listeners read shareType only when
         * tapped and callback only when a share completes, so those two may still change until a
         * target is chosen.
         */
        public ShareDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            dialog = new ShareDialog(context, R.style.CommonDialogStyle);
            // requestWindowFeature must precede addContentView, because window features can't be
            // requested once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            layout = (RelativeLayout) inflater.inflate(R.layout.dialog_share, null);
            // The view is full width and content height. Outside taps and the back key both cancel
            // the sheet.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            titleView = (TextView) layout.findViewById(R.id.share_tv_title);
            wechatLayout = (LinearLayout) layout.findViewById(R.id.share_ll_wechat);
            momentLayout = (LinearLayout) layout.findViewById(R.id.share_ll_moment);
            qqLayout = (LinearLayout) layout.findViewById(R.id.share_ll_qq);
            qzoneLayout = (LinearLayout) layout.findViewById(R.id.share_ll_qzone);

            // A null title, or one of one character or fewer, leaves the layout's default title
            // text. For example, "Hi" is shown but "A" is not.
            if (title != null && title.length() > 1) {
                titleView.setText(title);
            }

            wechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 0 and 1 record different events. Any other value records none, but the
                    // share still goes ahead. The same pattern repeats for the other three
                    // targets.
                    if (shareType == 0) {
                        StatService.onEvent(context, "200462", "shareWechat1", 1);
                    } else if (shareType == 1) {
                        StatService.onEvent(context, "200458", "shareWechat2", 1);
                    }

                    // The platform is looked up by its class NAME, and only its name string is
                    // passed on to OnekeyShare.
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    shareToPlatform(wechat.getName());
                    // The sheet is dismissed as soon as the share is started. The result callbacks
                    // therefore run after it is gone and use the Builder's context rather than the
                    // dialog.
                    dialog.dismiss();
                }
            });

            momentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareType == 0) {
                        StatService.onEvent(context, "200463", "shareMoment1", 1);
                    } else if (shareType == 1) {
                        StatService.onEvent(context, "200459", "shareMoment2", 1);
                    }

                    Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                    shareToPlatform(moments.getName());
                    dialog.dismiss();
                }
            });

            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareType == 0) {
                        StatService.onEvent(context, "200464", "shareQQ1", 1);
                    } else if (shareType == 1) {
                        StatService.onEvent(context, "200460", "shareQQ2", 1);
                    }

                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    shareToPlatform(qq.getName());
                    dialog.dismiss();
                }
            });

            qzoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareType == 0) {
                        StatService.onEvent(context, "200465", "shareQQzone1", 1);
                    } else if (shareType == 1) {
                        StatService.onEvent(context, "200461", "shareQzone2", 1);
                    }

                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    shareToPlatform(qzone.getName());
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        /**
         * A null platform only skips setPlatform. The title, text, image and links set below are
         * fixed and never use the Builder's title.
         */
        private void shareToPlatform(String platform) {
            OnekeyShare oks = new OnekeyShare();
            if (platform != null) {
                oks.setPlatform(platform);
            }
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle("聊天女仆，专治无聊空虚寂寞冷");
            // titleUrl是标题的网络链接
            oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.garsato.activity");
            // text是分享文本
            oks.setText("来自火星的女仆萌萌，能讲笑话会陪聊，图文语音等你挑！");
            // 分享图片的网络地址
            oks.setImageUrl("http://cdn.example/icon/app_icon.png");

            // url是分享链接
            oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.garsato.activity");
            // site是分享此内容的网站名称
            oks.setSite("聊天女仆");
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.garsato.activity");

            // Only onComplete records the success event and calls ShareCallback. Errors and
            // cancels show a toast and nothing else, so callers are not told about those outcomes.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    StatService.onEvent(context, "200455", "shareSuccess", 1);
                    CommonUtils.showToast(context, "分享成功", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    CommonUtils.showToast(context, "分享失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    CommonUtils.showToast(context, "分享取消", Toast.LENGTH_SHORT);
                }
            });
            // 启动分享GUI
            oks.show(context);
        }
    }

    public interface ShareCallback {
        void onSuccess();
    }

}
