package com.garsato.ui.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsato.R;

/**
 * The user agreement, opened from the login page: the app server's agreement page in a WebView.
 */
public class UserAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.login_user_agreement);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl("http://www.app-server.example/agreement.html");
    }
}
