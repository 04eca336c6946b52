/*
 * Activity where a signed-in user changes their password. The click handler runs four checks in a
 * fixed order: all fields filled, old password matches the one held in userInfo, new password at
 * least 6 characters, and both new entries equal. The first check that fails shows an alert and
 * stops. Only when all pass does changePwd post a changePassword action with the user's username
 * and token. On a "1" status it stores the new password locally, calls userInfo.init, and sends
 * the user to MainActivity once the confirm dialog is answered.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.LocalStorage;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ChangePwd extends HfyActivity {
    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;
    private EditText old_pwd, new_pwd1, new_pwd2;
    private Button btn_changePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // The Activity is kept in a field so the anonymous listeners and network callbacks below
        // can pass it to dialogs, intents and LocalStorage.
        context = this;
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("修改密码");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        old_pwd = findViewById(R.id.old_pwd);
        new_pwd1 = findViewById(R.id.new_pwd1);
        new_pwd2 = findViewById(R.id.new_pwd2);
        btn_changePwd = findViewById(R.id.btn_changePwd);
        btn_changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so it is gone whichever branch ends the
                // click.
                HfyApplication.hideKeyboard((Activity) context);
                final String oldPwd = old_pwd.getText().toString();
                final String newPwd1 = new_pwd1.getText().toString();
                final String newPwd2 = new_pwd2.getText().toString();
                // TextUtils.isEmpty is true for an empty string, so leaving any one of the three
                // fields blank stops here before the other checks run.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
                    CustomDialog.showAlertDialog(context, "请将信息填写完整", null);
                    return;
                }
                // The old password is checked against the locally held value, not the server. A
                // mistyped old password never produces a request.
                if (!TextUtils.equals(oldPwd, userInfo.getPassword())) {
                    CustomDialog.showAlertDialog(context, "请输入正确的旧密码", null);
                    return;
                }
                // Length is counted in characters, so "12345" is rejected and "123456" passes.
                // Only the first entry is checked because the next test requires the second to be
                // identical.
                if (newPwd1.length() < 6) {
                    CustomDialog.showAlertDialog(context, "您输入的密码长度不能少于6位", null);
                    return;
                }
                if (!TextUtils.equals(newPwd1, newPwd2)) {
                    CustomDialog.showAlertDialog(context, "两次输入的新密码不一致", null);
                    return;
                }
                // Reached only when all four checks above pass.
                changePwd(newPwd1);
            }
        });

        // 透明状态栏  @顶部
        // 内容延伸到状态栏下方，状态栏图标为深色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Together with LAYOUT_FULLSCREEN, the transparent colour lets the layout draw under the
        // status bar while the light-status-bar flag keeps its icons dark.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Sends oldPassword from userInfo rather than from the text field. After the check in the
     * click handler the two are equal.
     */
    public void changePwd(String newPwd) {
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx")//
                .tag(this)
                .params("oldPassword", userInfo.getPassword())
                .params("newPassword", newPwd)
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("action", "changePassword")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // 服务器返回的状态码 1 为成功
                        final String status = jsonObject.getString("status");
                        final String msg = jsonObject.getString("msg");
                        // Status is compared as the string "1", following the server convention
                        // noted above.
                        if (status.equals("1")) {
                            // The new password is written to LocalStorage under "password" before
                            // userInfo.init is called with the same context.
                            LocalStorage.put(context, "password", newPwd);
                            userInfo.init(context);
                            // The callback opens MainActivity without looking at its boolean
                            // argument.
                            CustomDialog.showConfirmDialog(context, "修改密码成功。", new CustomDialog.ResultCallBack() {
                                @Override
                                public void callback(boolean result) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Any other status shows the server's msg text as-is.
                            CustomDialog.showAlertDialog(context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport failures show a generic "network error, try again later" alert
                        // instead of the server message.
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }
}
