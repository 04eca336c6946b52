/*
 * Password-recovery screen driven by three chained requests. The code button validates the number
 * and calls sendCode, which on success starts a 60-second TimeCount that locks the button and
 * shows the remaining seconds. The reset button checks the fields and calls checkCode, whose
 * successful reply carries a forgetToken that is passed straight to submit along with the same
 * username, code and password. A successful submit asks the user to log in again and opens Login,
 * and onDestroy cancels any running countdown.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.Auth;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ForgetPwd extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;
    private Context context;
    private Button btn_code;
    private Button btn_forgetPwd;
    private TextView phoneNum;
    private TextView codeNum;
    private TextView new_pwd1;
    private TextView new_pwd2;
    /**
     * Holds the countdown started by the latest successful sendCode, and is null until then.
     */
    private TimeCount mTimeCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        this.context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("找回密码");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        phoneNum = (TextView) findViewById(R.id.phoneNum);
        codeNum = (TextView) findViewById(R.id.codeNum);
        new_pwd1 = (TextView) findViewById(R.id.new_pwd1);
        new_pwd2 = (TextView) findViewById(R.id.new_pwd2);


        //获取验证码

        btn_code = (Button) findViewById(R.id.btn_code);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = phoneNum.getText().toString();
                // Emptiness is checked before format, so an empty field gets the "cannot be empty"
                // alert rather than the format alert.
                if (TextUtils.isEmpty(phone)) {
                    CustomDialog.showAlertDialog(context, "手机号不能为空", null);
                    return;
                }
                if (!CommonUtil.isPhoneNumber(phone)) {
                    CustomDialog.showAlertDialog(context, "请填写正确的手机号码", null);
                    return;
                }
                sendCode(phone);
            }
        });


        btn_forgetPwd = (Button) findViewById(R.id.btn_forgetPwd);
        btn_forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HfyApplication.hideKeyboard((Activity) context);

                String phone = phoneNum.getText().toString();
                String code = codeNum.getText().toString();
                String pwd1 = new_pwd1.getText().toString();
                String pwd2 = new_pwd2.getText().toString();

                // All four fields must be non-empty before the format and match checks run, so a
                // partly filled form gets only the completeness alert.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                    CustomDialog.showAlertDialog(context, "请将信息填写完整", null);
                    return;
                }

                if (!CommonUtil.isPhoneNumber(phone)) {
                    CustomDialog.showAlertDialog(context, "请填写正确的手机号码", null);
                    return;
                }

                // TextUtils.equals compares content, so the same password typed twice matches.
                if (!TextUtils.equals(pwd1, pwd2)) {
                    CustomDialog.showAlertDialog(context, "两次输入密码不一致", null);
                    return;
                }

                checkCode(phone,code,pwd1);
            }
        });
    }


    //发送验证码
    public void sendCode(String phone) {
        // A new Auth is built per request, so the timestamp and secretValue sent together come
        // from one instance.
        Auth auth = new Auth();
        OkGo.<String>get("https://app-api.example/submit_ajax.ashx").tag(this)
                .params("username", phone)
                .params("action", "forget_getValidateS")
                .params("timestamp", auth.getTimestamp())
                .params("secretValue", auth.getSecretValue())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = response.body();
                        // Drops the first and last character before parsing, so the body must be
                        // at least two characters long. For a body of length 30, characters 1
                        // through 28 are parsed, and checkCode and submit trim their replies the
                        // same way.
                        rs = rs.substring(1,rs.length()-1);
                        JSONObject jsonBack = JSON.parseObject(new String(rs));
                        String status = jsonBack.getString("status");
                        String msg = jsonBack.getString("msg");
                        if (status.equals("1")) {
                            //发送成功
                            mTimeCount = null;
                            // Sets 60000 ms in total with 1000 ms ticks. The button stays
                            // unclickable while the countdown runs, so it cannot start another
                            // send in that time.
                            mTimeCount = new TimeCount(60000,1000);
                            mTimeCount.start();
                            // Success is shown as a brief toast rather than a dialog, so the user
                            // can go on typing the code straight away.
                            Toast.makeText(context,"发送成功",Toast.LENGTH_LONG).show();
                        } else {
                            //发送失败
                            CustomDialog.showAlertDialog(context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }

    //验证验证码
    public void checkCode(String username,String validate,String password) {
        OkGo.<String>get("https://app-api.example/submit_ajax.ashx").tag(this)
                .params("username", username)
                .params("validate", validate)
                .params("action", "forget_chkValidate")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = response.body();
                        rs = rs.substring(1,rs.length()-1);
                        JSONObject jsonBack = JSON.parseObject(new String(rs));
                        String status = jsonBack.getString("status");
                        String msg = jsonBack.getString("msg");
                        // Here status is read as the string "1", while submit reads it as a
                        // boolean together with a capitalised Msg key. Each callback reads its own
                        // set of keys.
                        if (status.equals("1")) {
                            //检验成功  返回token
                            String forgetToken = jsonBack.getString("forgetToken");
                            // A reset is attempted only after the code check succeeds, and the
                            // token from that reply is sent on as forget_token.
                            submit(username,validate,password,forgetToken);
                        } else {
                            //失败
                            CustomDialog.showAlertDialog(context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }


    //提交
    public void submit(String username,String validate,String password,String forgetToken) {
        OkGo.<String>post("https://app-api.example/submit_ajax.ashx").tag(this)
                .params("username", username)
                .params("validate", validate)
                .params("forget_token", forgetToken)
                .params("password", password)
                .params("action", "forget_resetPassword")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = response.body();
                        rs = rs.substring(1,rs.length()-1);
                        JSONObject jsonBack = JSON.parseObject(new String(rs));
                        // getBoolean turns the status field into a boolean, and the message key
                        // here is Msg with a capital M.
                        boolean status = jsonBack.getBoolean("status");
                        String msg = jsonBack.getString("Msg");
                        if (status) {
                            CustomDialog.showConfirmDialog(context, "找回密码成功，请重新登录", new CustomDialog.ResultCallBack() {
                                @Override
                                public void callback(boolean result) {
                                    // Login is started whatever the dialog returns, and this
                                    // screen is not finished, so it stays in the back stack
                                    // beneath Login.
                                    Intent intent = new Intent();
                                    intent.setClass(context, Login.class);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            //重置密码失败
                            CustomDialog.showAlertDialog(context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from changing btn_code after the screen is gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Counts down on btn_code and keeps it unclickable while it runs. For example, an onTick with
     * 45300 ms left shows 45, because of integer division.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Unlocks the button and restores its send label once the 60 seconds are over.
            btn_code.setClickable(true);
            btn_code.setText("发送验证码");
        }
        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            btn_code.setClickable(false);
            btn_code.setText("("+millisUntilFinished / 1000+")秒后重试");
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what > 0) {
                btn_code.setText("("+msg.what + ")秒后重试");
            } else {
                //能够点击
                btn_code.setText("(Handler)获取验证码");
                btn_code.setClickable(true);
                btn_code.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
        }
    };

}
