/*
 * Base activity whose onCreate fills the application, the activity as context and the user info
 * for subclasses, which must call super.onCreate before using them.
 */
package com.jallano.app.view;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserInfo;

/**
 * 所有页面的基类：在子类的 onCreate 代码之前设好全局变量、上下文和用户信息
 */
public class HfyActivity extends AppCompatActivity {
    protected HfyApplication hfyApplication;//全局变量
    protected Activity context;
    protected UserInfo userInfo;//用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hfyApplication = (HfyApplication) getApplication();
        context = this;
        // This holds the reference current at onCreate, so a later replacement of the static field
        // is not seen here.
        userInfo = HfyApplication.userInfo;
    }
}
