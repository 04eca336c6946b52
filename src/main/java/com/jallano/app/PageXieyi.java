/*
 * Displays a titled page of plain text with a back button; by default the text is the user service
 * agreement. onCreate fills the title and body from pageTitle and pageText, so subclasses such as
 * About and AboutPc reuse the same layout by overriding only those two methods.
 */
package com.jallano.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

/**
 * 用户协议
 */
public class PageXieyi extends HfyActivity {
    private TextView tvTitle,tv_con;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_text);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText(pageTitle());
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_con = (TextView) findViewById(R.id.tv_con);
        // pageText runs inside this onCreate, before a subclass's own onCreate code after super,
        // so overrides must not depend on fields that the subclass sets there.
        tv_con.setText(pageText());
    }

    /** 页面标题（关于我们、隐私政策等同样的文字页改写它和 pageText） */
    protected String pageTitle() {
        return "用户协议";
    }

    protected String pageText() {
        return "《短信群发用户服务协议》\n\n" +
                "欢迎使用短信群发。注册或使用本APP即表示您同意本协议。\n\n" +
                "一、服务内容\n" +
                "本APP为您提供106短信、彩信、视频短信的编辑、群发、定时发送和发送记录查询服务。发送按条计费，费用从您的帐户余额中扣除。\n\n" +
                "二、帐户\n" +
                "您应使用本人手机号码注册，并妥善保管密码。通过您的帐户进行的操作视为您本人的操作。\n\n" +
                "三、发送内容\n" +
                "您发送的短信须带有经过报备的签名，不得含有违法、欺诈、骚扰或侵犯他人权益的内容，不得向未同意接收的号码发送商业广告。发现违规内容的，我们有权拒绝发送并暂停帐户。\n\n" +
                "四、充值与退款\n" +
                "充值金额用于支付发送费用。已发送成功的短信不予退费。\n\n" +
                "五、协议变更\n" +
                "我们可能修改本协议，修改后的协议在APP内公布后生效。您继续使用即表示接受修改后的协议。";
    }
}
