/*
 * Account details screen. Username, points and verification state are filled straight from the
 * cached userInfo. True name and company name are fetched from the server by getInfo with the
 * getAccountInfo action. Submitting runs enter, which sends both names with updateAccountInfo,
 * shows the server message, and closes the screen on a "1" status.
 */
package com.jallano.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ConfigCompany extends HfyActivity {
    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;
    /**
     * These three are read-only TextViews even though their ids look like edit fields.
     */
    private TextView et_1,et_2,et_3;
    private EditText et_trueName, et_companyName;
    private Button btn_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_company);
        context = this;
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("企业信息");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_1 = findViewById(R.id.et_1);
        et_2 = findViewById(R.id.et_2);
        et_3 = findViewById(R.id.et_3);
        et_1.setText(userInfo.getUsername());
        int point = userInfo.getPoint();
        // The int point value is shown as its decimal string, for example 120 becomes "120".
        et_2.setText(String.valueOf(point));
        // Only the exact string "0" counts as unverified. Any other value is displayed as
        // real-name verified.
        if(userInfo.getAuthState().equals("0")){
            et_3.setText("未认证");
        }else{
            et_3.setText("已实名认证");
        }
        et_trueName = findViewById(R.id.et_trueName);
        et_companyName = findViewById(R.id.et_companyName);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enter();
            }
        });
        // Called last, after et_trueName and et_companyName are assigned, so the async callback
        // has views to fill.
        getInfo();
    }
    /*获取企业信息*/
    private void getInfo() {
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx")//
                .params("action", "getAccountInfo")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject resultJson = JSON.parseObject(new String(response.body()));
                        final String status = resultJson.getString("status");
                        final String msg = resultJson.getString("msg");
                        // Only a "1" status fills the two fields. Otherwise the server's msg is
                        // shown and the fields keep their layout defaults.
                        if (status.equals("1")) {
                            String trueName = resultJson.getString("trueName");
                            String companyName = resultJson.getString("companyName");
                            et_trueName.setText(trueName);
                            et_companyName.setText(companyName);

                        } else {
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

    /**
     * Reads both fields and rejects the submit with a "please enter content first" alert if either
     * is empty.
     */
    private void enter() {
        String trueName = et_trueName.getText().toString();
        String companyName = et_companyName.getText().toString();
        // isEmpty checks length only, so a field holding just spaces passes and is sent as-is.
        if(trueName.isEmpty() || companyName.isEmpty()){
            CustomDialog.showAlertDialog(context, "请先输入内容", null);
            return;
        }
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx")//
                .params("action", "updateAccountInfo")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("trueName", trueName)
                .params("companyName", companyName)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject resultJson = JSON.parseObject(new String(response.body()));
                        final String status = resultJson.getString("status");
                        final String msg = resultJson.getString("msg");
                        // The server message is shown whatever the status. On success, finish is
                        // called right after the dialog is requested.
                        CustomDialog.showAlertDialog(context, msg, null);
                        if (status.equals("1")) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a transport failure the screen stays open with the entered values
                        // intact.
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }
}
