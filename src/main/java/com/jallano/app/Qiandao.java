/*
 * Shows whether today's SMS reward has been claimed, and lets the user claim it by tapping an
 * image, which posts the signIn18 action with the stored token and username. The label is first
 * set from the locally saved claim date. The server reply then updates it, and on a grant or an
 * already-claimed refusal today's date is saved, so reopening the screen shows the claimed state.
 */
package com.jallano.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.TimeStampUtil;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class Qiandao extends HfyActivity {
    private ImageButton btn_back;
    private TextView tv_qiandao;
    private ImageView iv_qiandao;
    /**
     * Kept so the asynchronous network callbacks can show dialogs against this activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao);
        context = this;
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_qiandao = findViewById(R.id.tv_qiandao);
        iv_qiandao = findViewById(R.id.iv_qiandao);
        iv_qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qiandao();
            }
        });
        // Runs after the views are bound, since it writes to tv_qiandao.
        initQiandao();
    }

    // 初始化签到状态
    private void initQiandao(){
        // When no date is saved, neither text is set and the label keeps whatever the layout gives
        // it.
        String date = userInfo.getQiandaoDate();
        if(!TextUtils.isEmpty(date)){
            long timeDistance = TimeStampUtil.getTimeDistance(date);
            // Only a getTimeDistance result below 1 for the saved date counts as already claimed;
            // any larger value prompts a new claim.
            if(timeDistance < 1){
                tv_qiandao.setText("今日已领18条短信，请明日继续签到！");
            }else {
                tv_qiandao.setText("今日未领短信，请立即签到！");
            }
        }
    }

    // 签到
    private void qiandao() {
        OkGo.<String>post("https://app.sms-platform.example/submit_ajax.ashx").tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("action", "signIn18")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // The body is read as JSON with string fields status and msg; status "1"
                        // means the claim was granted.
                        JSONObject jsonObject = JSON.parseObject(new String(body));
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        if(status.equals("1")){
                            tv_qiandao.setText("今日已领18条短信，请明日继续签到！");
                            // Saving today's date lets initQiandao show the claimed label the next
                            // time this screen opens.
                            userInfo.setQiandaoDate(TimeStampUtil.getStringDateShort());
                            userInfo.setAmount(0);
                            CustomDialog.showAlertDialog(context, "成功领取18条短信", null);
                        }else {
                            // A refusal whose msg contains 已经签到 counts as already claimed today,
                            // so the same label and date are stored but the amount is left as it
                            // was; every other refusal gets the recharge-only message.
                            if(msg.indexOf("已经签到") != -1){
                                tv_qiandao.setText("今日已领18条短信，请明日继续签到！");
                                userInfo.setQiandaoDate(TimeStampUtil.getStringDateShort());
                                CustomDialog.showAlertDialog(context, "您今日已签到了，请明日继续签到", null);
                            }else {
                                CustomDialog.showAlertDialog(context, "本活动仅限充值用户参加，您还未充值过，赶紧去充值吧", null);
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure changes neither the label nor the saved date.
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });

    }

}
