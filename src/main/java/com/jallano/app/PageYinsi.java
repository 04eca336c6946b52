package com.jallano.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

/**
 * 隐私政策
 */
public class PageYinsi extends HfyActivity {
    private TextView tvTitle,tv_con;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_text);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("隐私政策");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_con = (TextView) findViewById(R.id.tv_con);
        tv_con.setText("《短信群发隐私政策》\n\n" +
                "我们重视您的个人信息，本政策说明我们收集哪些信息以及如何使用。\n\n" +
                "一、我们收集的信息\n" +
                "1. 手机号码：用于注册、登录和接收验证码。\n" +
                "2. 通讯录：仅在您选择联系人作为收信人或管理群组时读取，不会上传到我们的服务器。\n" +
                "3. 实名认证信息：您自愿提交的身份证照片，仅用于实名认证。\n" +
                "4. 发送记录：您发送的收信人号码和内容，用于发送和查询记录。\n\n" +
                "二、信息的使用\n" +
                "上述信息只用于为您提供短信群发服务，不会出售或提供给第三方，法律法规另有规定的除外。\n\n" +
                "三、权限\n" +
                "通讯录、存储和相机权限只在您使用相应功能时申请，您可以在系统设置中随时关闭。\n\n" +
                "四、您的权利\n" +
                "您可以查询和修改您的帐户信息，也可以申请注销帐户，注销后我们将删除您的个人信息。");
    }
}
