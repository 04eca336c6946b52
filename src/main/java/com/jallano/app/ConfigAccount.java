/*
 * Account-management menu screen. The user-info and change-password rows open ConfigCompany and
 * ChangePwd, but first return early when CommonUtil.isVisitor reports a visitor. The exit row
 * restarts MainActivity with an exitCode extra. The logout row asks for confirmation before
 * clearing the login state through both userInfo and UserUtils.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.UserUtils;
import com.jallano.app.view.HfyActivity;

public class ConfigAccount extends HfyActivity {
    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;
    private ConstraintLayout cl_userInfo, cl_changePwd, cl_exit,cl_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_account);
        context = this;
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("账号管理");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cl_userInfo = findViewById(R.id.cl_userInfo);

        cl_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isVisitor returns true, the click ends here and no screen is opened.
                if (CommonUtil.isVisitor(context)) return;
                Intent intent = new Intent();
                intent.setClass(context, ConfigCompany.class);
                startActivity(intent);
            }
        });
        cl_changePwd = findViewById(R.id.cl_changePwd);
        cl_changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same visitor gate as the user-info row, applied before ChangePwd is opened.
                if (CommonUtil.isVisitor(context)) return;
                Intent intent = new Intent();
                intent.setClass(context, ChangePwd.class);
                startActivity(intent);
            }
        });
        cl_exit = findViewById(R.id.cl_exit);
        cl_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfigAccount.this, MainActivity.class);
                // The extra is the string "1", not an int, so a reader of exitCode must fetch it
                // as a String.
                intent.putExtra("exitCode", "1");
                startActivity(intent);
            }
        });
        cl_logout = findViewById(R.id.cl_logout);
        cl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog.showConfirmDialog(context, "是否确定切换账号？", new CustomDialog.ResultCallBack() {
                    @Override
                    public void callback(boolean result) {
                        // A false result, from declining the confirmation, leaves the session
                        // untouched.
                        if (result) {
                            // Order here is userInfo.loginOut, then the application's agree flag
                            // is reset to false, then UserUtils.loginOut with this Activity as
                            // context.
                            userInfo.loginOut();
                            UserUtils utils = new UserUtils(context);
                            hfyApplication.agree = false;
                            utils.loginOut();
                        }
                    }
                });
            }
        });
    }
}
