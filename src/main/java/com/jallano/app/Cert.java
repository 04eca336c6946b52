/*
 * Shows the company-qualification page: a title and back button around a QinsonWebView that loads
 * Cert.html from the app's bundled www assets. An HfyMainPlugin registered under the name "hfy"
 * gives that page's scripts a bridge to the app. It is registered before loadUrl so the page has
 * it from its first load.
 */
package com.jallano.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;
import com.jallano.app.webView.QinsonWebView;
import com.jallano.app.webView.plugin.HfyMainPlugin;

public class Cert  extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private QinsonWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //标题
        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("公司资质");
        //点击返回
        btn_back=(ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        webView = (QinsonWebView) findViewById(R.id.web_main);

        webView.addJavascriptInterface(new HfyMainPlugin(webView), "hfy"); //注册JS接口

        webView.loadUrl("file:///android_asset/www/" + "Cert.html");
    }
}
