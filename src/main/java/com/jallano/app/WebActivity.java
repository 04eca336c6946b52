package com.jallano.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallano.app.webView.QinsonWebView;
import com.jallano.app.webView.plugin.HfyMainPlugin;
import com.jallano.app.webView.plugin.weChat.Wechat;

public class WebActivity extends Activity {
    protected QinsonWebView webView;
    private TextView tvTitle;
    // 返回按钮
    private ImageButton btn_back;
    /**
     * Records the last chosen tab: 1 contact groups, 2 holidays, 3 ads, 4 my, 6 console, 5 any
     * other item. It is only written and printed here.
     */
    private int navId = 1;
    private BottomNavigationView navView;
    private NavController navController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web);

        //获取传值过来的标题和内容
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Callers must start this activity with extras, because getExtras returns null when there
        // are none and this line would then dereference null.
        String titleName = bundle.getString("title");
        /*--------标题---起-------*/
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText(titleName);
        /*--------标题---止-------*/
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        // 返回事件监听
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        webView = (QinsonWebView) findViewById(R.id.web_main);
        // JS interfaces are added before the first loadUrl call. Pages reach them as window.hfy and
        // window.Wechat.
        webView.addJavascriptInterface(new HfyMainPlugin(webView), "hfy");
        webView.addJavascriptInterface(new Wechat(webView), "Wechat");
        // When no "data" extra is present nothing is loaded here, and the view stays blank until a
        // navigation item loads a page.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            load(data);
        }
        navView = (BottomNavigationView) findViewById(R.id.nav_view);
        // Must follow the findViewById above, because setNavState dereferences navView.
        setNavState();
        // 沉浸式状态栏，亮色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void setNavState(){
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int currId = navView.getSelectedItemId();
                System.out.println("test:" + currId);
                // Reselecting the current item does nothing. Returning true still marks the tapped
                // item as selected.
                if(item.getItemId() != currId){
                    switch (item.getItemId()) {
                        case R.id.navigation_contactGroup://联系人分组
                            navId = 1;
                            // The contact-group, my and console items start MainActivity with data
                            // "1", "4" or "6". This activity is not finished and stays below it.
                            Intent main = new Intent(WebActivity.this, MainActivity.class);
                            main.putExtra("data","1");
                            startActivity(main);
                            break;
                        case R.id.navigation_pubHoliday://公共假日
                            navId = 2;
                            // The holiday and ad items stay in this activity and swap the page in
                            // place through load.
                            load("pubHoliday.html");
                            break;
                        case R.id.navigation_ad://广告推广
                            navId = 3;
                            load("Ad.html");
                            break;
                        case R.id.navigation_my:
                            navId = 4;
                            main = new Intent(WebActivity.this, MainActivity.class);
                            main.putExtra("data","4");
                            startActivity(main);
                            break;
                        case R.id.navigation_console://控制台
                            navId = 6;
                            main = new Intent(WebActivity.this, MainActivity.class);
                            main.putExtra("data","6");
                            startActivity(main);
                            break;
                        default:
                            navId = 5;
                            break;
                    }
                    System.out.println("test:" + navId);
                }
                return true;
            }
        });
    }

    public void load(String url) {
        webView.loadUrl("file:///android_asset/www/" + url);
    }

    public void execJs(String script, ValueCallback<String> callback) {
        // Adds the javascript: scheme to the script, then passes it and the callback to the web
        // view's own execJs.
        String url = "javascript:" + script;
        webView.execJs(url, callback);
    }
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is emptied and its history cleared, then detached from its parent before
            // destroy, since destroy expects the view to be out of the hierarchy. The field is
            // then nulled so the null check skips this block on any later call.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
