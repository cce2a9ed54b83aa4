/*
 * Privacy notice screen that sets its title and loads the bundled yinsi.html from the app's assets
 * folder into a WebView.
 */
package com.bralavio.sanwang.activity.my;

import android.os.Bundle;
import android.webkit.WebView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.bralavio.sanwang.R;

@SetContentView(R.layout.my_privacy)
public class MyPrivacy extends Activity {

    @BindView(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("隐私说明");
        webView.loadUrl("file:///android_asset/yinsi.html");
    }
}
