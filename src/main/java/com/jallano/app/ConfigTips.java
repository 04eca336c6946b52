/*
 * Tips screen that renders an HTML page. The page body is cached in the application's configTips
 * field. On the first visit, initView fetches it with the getAppPage action and pageName
 * config_tips_y, stores it, and renders it. Later visits render the cached copy without a request.
 */
package com.jallano.app;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ConfigTips extends HfyActivity {
    private TextView tvTitle,tv_con;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_tips);
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("温馨提示");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_con = findViewById(R.id.tv_con);
        // A null cache means no successful fetch has happened yet, so the network path is taken.
        String configTips = ((HfyApplication) getApplication()).configTips;
        if(configTips!=null){
            tv_con.setText(Html.fromHtml(configTips));
            // LinkMovementMethod is what makes links inside the HTML respond to taps.
            tv_con.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            initView();
        }
    }
    public void initView() {
        // The request is tagged with this Activity and sends no user credentials, only the action
        // and page name.
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx").tag(this).params("action","getAppPage").params("pageName","config_tips_y").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ((HfyApplication) getApplication()).configTips = response.body();
                // The raw response body is rendered as HTML, the same way the cached path does it.
                tv_con.setText(Html.fromHtml(response.body()));
                tv_con.setMovementMethod(LinkMovementMethod.getInstance());
            }
            @Override
            public void onError(Response<String> response) {
                // Nothing is shown on failure, and the cache stays null, so the next visit tries
                // the request again.
                super.onError(response);
            }
        });
    }
}
