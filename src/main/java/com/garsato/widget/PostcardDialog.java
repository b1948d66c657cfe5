/*
 * Shows a postcard dialog where the user writes a message and a mail address, then posts them to
 * the server with the card and city ids given to the Builder. The Builder's setters store values,
 * create inflates and wires the views, and a shared ClickHandler sends post taps to submitPostcard
 * and close taps to dismiss. On a reply whose ret is 0, OnPostListener.onPostSuccess is called.
 * Other replies, parse errors and network failures only show a toast.
 */
package com.garsato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.HttpConfig;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;

public class PostcardDialog extends Dialog {

    public PostcardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private PostcardDialog dialog;
        private Context context;
        private Activity activity;
        /**
         * One listener instance is shared by the close and post buttons, and it dispatches on the
         * view id.
         */
        private ClickHandler clickHandler;

        private String cardId, cityId;
        private String introText, imageUrl;

        private TextView introView, countView;
        private EditText contentEdit, mailEdit;
        private Button postButton;
        private ImageView closeButton, postcardImage;
        private OnPostListener listener;

        public Builder(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
            this.clickHandler = new ClickHandler();
        }

        public Builder setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public Builder setCityId(String cityId) {
            this.cityId = cityId;
            return this;
        }

        public Builder setIntro(String intro) {
            this.introText = intro;
            return this;
        }

        public Builder setImageUrl(String imgUrl) {
            this.imageUrl = imgUrl;
            return this;
        }

        public Builder setListener(OnPostListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Must run after setIntro and setImageUrl have been given non-null values, since length()
         * is called on both strings. An empty string keeps the layout's own intro text and skips
         * the image load.
         */
        public PostcardDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The no-title feature is requested before addContentView because window features
            // can't be requested once content has been added.
            dialog = new PostcardDialog(context, R.style.CommonDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_postcard, null);
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            // The side padding centres a 340dp content area on the full screen width. For example,
            // on a 1080px screen where 340dp is 1020px, this gives 30px on each side.
            int margin = (screenWidth - AutoSizeUtils.dp2px(context, 340)) / 2;
            layout.setPadding(margin, 0, margin, 0);
            // The content view gets the full screen width, so the padding above, not the window,
            // narrows the card.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            introView = (TextView) layout.findViewById(R.id.pop_post_tv_intro);
            contentEdit = (EditText) layout.findViewById(R.id.pop_post_edit_content);
            countView = (TextView) layout.findViewById(R.id.pop_post_tv_count);
            mailEdit = (EditText) layout.findViewById(R.id.pop_post_edit_mail);
            postButton = (Button) layout.findViewById(R.id.pop_post_btn_post);
            closeButton = (ImageView) layout.findViewById(R.id.pop_post_iv_close);
            postcardImage = (ImageView) layout.findViewById(R.id.pop_post_iv_postcard);

            if (introText.length() > 0) {
                introView.setText(introText);
            }

            if (imageUrl.length() > 0) {
                Glide.with(context).load(imageUrl).into(postcardImage);
            }

            closeButton.setOnClickListener(clickHandler);
            postButton.setOnClickListener(clickHandler);

            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the live character count against 140, for example "57/140". At 140 or
                    // more the count turns red; below that it is grey. Only the colour changes
                    // here; nothing in this watcher trims the text.
                    countView.setText(s.length() + "/140");
                    if (s.length() >= 140) {
                        countView.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        countView.setTextColor(Color.parseColor("#999999"));
                    }
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            return dialog;
        }

        /**
         * Sends the form only when the message is non-empty; the address may be empty and is
         * posted as typed. The dialog stays open after sending, so closing it on success is left
         * to the listener.
         */
        private void submitPostcard() {
            String postContent = contentEdit.getText().toString();
            if (postContent.length() <= 0) {
                CommonUtils.showToast(context, context.getString(R.string.post_empty_content_remind),
                        Toast.LENGTH_SHORT);
                return;
            }

            String address = mailEdit.getText().toString();
            Map<String, String> params = new HashMap<>();
            // The openid and token come from shared stores at send time, not from the Builder, so
            // they reflect the login state when the button is tapped.
            params.put("openid", HttpConfig.getOpenid(context));
            params.put("channelid", "2001");
            params.put("cityid", cityId);
            params.put("cardid", cardId);
            params.put("content", postContent);
            params.put("address", address);
            String token = LoginTokenStore.loadToken();
            params.put("token", token);

            HttpHelper.postForm(context, "https://online.example/index.php?mod=maideurope&act=postPostcard",
                    params, new HttpHelper.StringCallback() {
                        @Override
                        public void onFailure() {
                            CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(String response) {
                            // The raw reply is logged with the city and card ids before parsing,
                            // so failed replies are recorded too.
                            CommonUtils.log("sendGift：" + response + "，" + cityId + "，" + cardId);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt throws JSONException when ret is missing or not a number.
                                // That lands in the catch below and shows the same failure toast.
                                int ret = jsonObject.getInt("ret");
                                if (ret == 0) {
                                    // 提交成功
                                    if (listener != null) {
                                        listener.onPostSuccess();
                                    }
                                } else {
                                    CommonUtils.showToast(context, "发送失败，请稍后重试", Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                CommonUtils.showToast(context, "发送失败，请稍后重试", Toast.LENGTH_SHORT);
                                ErrorLogger.log(e);
                            }
                        }
                    });
        }

        class ClickHandler implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Any other view id is ignored. A post tap records the analytics event before the
                // content is checked, so taps with empty content are counted too.
                switch (v.getId()) {
                    case R.id.pop_post_btn_post:
                        StatService.onEvent(context, "527008", "post", 1);
                        submitPostcard();
                        break;
                    case R.id.pop_post_iv_close:
                        dialog.dismiss();
                        break;
                }
            }
        }
    }

    public interface OnPostListener {
        void onPostSuccess();
    }
}
