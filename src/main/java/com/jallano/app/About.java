package com.jallano.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

/**
 * 关于我们
 */
public class About extends HfyActivity {
    private TextView tvTitle,tv_con;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_text);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("关于我们");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_con = (TextView) findViewById(R.id.tv_con);
        tv_con.setText("短信群发是一款在线群发106短信的APP，为商家和个人提供广告推广、宣传通知、节日祝福、新店开业促销等短信的群发服务，支持短信、彩信、视频短信和定时发送。\n\n" +
                "注册成功即可免费测试，按条计费，充值后即可群发。\n\n" +
                "公司官网：http://www.sms-portal.example/");
    }
}
