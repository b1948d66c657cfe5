/*
 * Shows another user's report page in a WebView, with a query string built from intent extras, the
 * stored openid and the login token. The page may run JavaScript and ask for a file. Both
 * file-chooser callbacks keep the WebView's callback in a field and launch an image picker;
 * onActivityResult later hands the picked Uri, or null on cancel, back to that callback. Load
 * progress drives the progress bar, and onDestroy tears the WebView down before the activity goes
 * away.
 */
package com.garsato.ui.social;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import com.garsato.activity.HttpConfig;
import com.garsato.activity.BaseActivity;
import unnamed.LoginTokenStore;
import unnamed.ViewUtils;

public class ReportActivity extends BaseActivity {

    /**
     * This is the base address; buildReportUrl appends the query string once in onCreate, before
     * initWebView loads it.
     */
    private String reportUrl = "https://admin.example/report_page";

    @BindView(R.id.ib_back) ImageButton mBtnBack;
    @BindView(R.id.tv_title) TextView mTxtTitle;
    @BindView(R.id.web_view) WebView mWebView;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;

    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        buildReportUrl();
        initWebView();
    }

    /**
     * Each value goes through Uri.encode so that spaces, & or = in a nickname or token can't break
     * the query, and channelid is fixed at 2001.
     */
    private void buildReportUrl() {
        Intent intent = getIntent();
        String opUserId = intent.getStringExtra("opuserid");
        String nickName = intent.getStringExtra("nickname");
        String openId =  HttpConfig.getOpenid(getApplicationContext());
        reportUrl += "?opuserid="+Uri.encode(opUserId)+"&openid="+Uri.encode(openId)+"&token="+Uri.encode(LoginTokenStore.loadToken())+"&nickname="+Uri.encode(nickName)+"&channelid=2001";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        mTxtTitle.setText("举报");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.loadUrl(reportUrl);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // this screen rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ViewUtils.show(mProgressBar);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ViewUtils.hide(mProgressBar);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            // File chooser callback used by WebView before Lollipop
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                filePathCallback = uploadFile;
                launchFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback_Lollipop,
                                             FileChooserParams fileChooserParams) {
                filePathCallbackLollipop = filePathCallback_Lollipop;
                launchFileChooser();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the bar is hidden; below that, for example at 40, it is shown and set to
                // 40. onPageStarted and onPageFinished also show and hide it.
                if (newProgress == 100) {
                    ViewUtils.hide(mProgressBar);
                } else {
                    ViewUtils.show(mProgressBar);
                    mProgressBar.setProgress(newProgress);
                }
            }

        });

    }

    /**
     * Every file request from the page asks for openable images through a system chooser, and the
     * answer comes back to onActivityResult.
     */
    private void launchFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择应用"), 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On cancel or failure, each pending callback receives null so the page's file request
        // completes as cancelled.
        if (resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
            }
            return;
        }

        // On Lollipop and later the result goes to the array callback stored by onShowFileChooser,
        // and otherwise to the single-Uri callback stored by openFileChooser. The used callback is
        // then cleared so it is answered only once.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            filePathCallbackLollipop.onReceiveValue(new Uri[]{intent.getData()});
            filePathCallbackLollipop = null;
        } else {
            filePathCallback.onReceiveValue(intent.getData());
            filePathCallback = null;
        }
    }

    @OnClick({ R.id.ib_back })
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Blanks the page and clears history, then detaches the WebView from its parent before
            // destroy, because destroy is meant for a WebView that is no longer in the view tree.
            // The field is nulled last.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

}
