/*
 * Feedback screen where the user types text and presses a button. Empty input is rejected with an
 * alert; otherwise submitFankui posts the text with the token and username from userInfo. A reply
 * with status "1" shows a thank-you confirm dialog that closes the screen when confirmed, any
 * other status shows the server's msg, and a network error shows a generic alert. onCreate also
 * makes the status bar transparent with dark icons over content drawn beneath it.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Context;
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
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class Fankui extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;
    private ImageButton btn_adds;

    /**
     * Set to this in onCreate, and the click handler casts it to Activity for hideKeyboard, so it
     * must hold an Activity.
     */
    private Context context;
    private EditText input_content;
    private Button btn_fankui;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        this.context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("反馈与投诉");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_fankui = (Button) findViewById(R.id. btn_fankui);
        input_content = (EditText) findViewById(R.id.input_content);

        btn_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HfyApplication.hideKeyboard((Activity) context);
                String content = input_content.getText().toString();
                // TextUtils.isEmpty treats null and "" as empty, but text made only of spaces
                // passes and is sent.
                if (TextUtils.isEmpty(content)) {
                    CustomDialog.showAlertDialog(context, "反馈内容不能为空", null);
                    return;
                }
                submitFankui(content);
            }
        });



        View decorView = getWindow().getDecorView();
        // LIGHT_STATUS_BAR asks for dark status icons and LAYOUT_FULLSCREEN lets the layout extend
        // under the status bar. With the transparent color set below, the content shows through
        // behind the icons.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void submitFankui(String content) {
        OkGo.<String>post("https://app-api.example/submit_ajax.ashx").tag(this)
                .params("content", content)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("action", "feedback")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = response.body();
                        JSONObject jsonBack = JSON.parseObject(rs);
                        String status = jsonBack.getString("status");
                        String msg = jsonBack.getString("msg");
                        if (status.equals("1")) {
                            //反馈成功
                            CustomDialog.showConfirmDialog(Fankui.this.context, "谢谢您的反馈。", new CustomDialog.ResultCallBack() {
                                @Override
                                public void callback(boolean result) {
                                    // Only a true result closes the screen; a false result leaves
                                    // it open with the text still in place.
                                    if (result) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            //反馈失败
                            CustomDialog.showAlertDialog(Fankui.this.context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomDialog.showAlertDialog(Fankui.this.context, "网络异常，请稍后重试", null);
                    }
                });
    }


}
