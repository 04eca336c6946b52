package com.jallano.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

/**
 * 电脑版说明
 */
public class AboutPc extends HfyActivity {
    private TextView tvTitle,tv_con;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_text);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("电脑版说明");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_con = (TextView) findViewById(R.id.tv_con);
        tv_con.setText("短信群发也可以在电脑上使用。\n\n" +
                "在电脑浏览器中打开：http://pc.sms-service.example/\n\n" +
                "用APP的手机号和密码登录即可，帐户余额、签名、模板和发送记录与APP通用。电脑版支持一次粘贴或导入大量号码，适合大批量群发。");
    }
}
