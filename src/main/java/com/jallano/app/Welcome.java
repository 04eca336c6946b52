/*
 * A splash screen that decides the next screen from the stored login token. onCreate takes the
 * shared UserInfo from HfyApplication, sets the layout and runs closeAndroidPDialog, then calls
 * checkLogin. An empty token sends the user to Login at once; otherwise UserUtils.defaultLogin is
 * called. A tap anywhere on the layout also opens Login.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.utils.UserUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Welcome extends Activity {
	protected HfyApplication hfyApplication;
	protected Activity context;
	protected UserInfo userInfo;
    private ConstraintLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hfyApplication = (HfyApplication) getApplication();
		// userInfo comes from a static field of HfyApplication. checkLogin calls getToken on it,
		// so that field must be set before this activity starts.
		userInfo =  HfyApplication.userInfo;
		this.context = this;
		setContentView(R.layout.activity_welcome);
		closeAndroidPDialog();// 兼容安卓9以上系统
		checkLogin();
		layout = (ConstraintLayout)findViewById(R.id.layout_main);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipLoginActivity();
			}
		});

	}

	// 判断是否登录
	private void checkLogin() {
		// 判断是否登录
		if (TextUtils.isEmpty(userInfo.getToken())) {
			// TextUtils.isEmpty counts both null and a zero-length string as no token.
			skipLoginActivity();
		} else {
			// 调用默认登录函数
			UserUtils userutils = new UserUtils(context);
			userutils.defaultLogin();
		}
	}

	private void skipLoginActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this.context, Login.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so back from Login does not return here.
		finish();
	}

	/**
	 * Uses reflection on two framework classes, and each block catches its own exception. A
	 * missing class, method or field is printed and the other block still runs. The first block
	 * only makes a constructor accessible and keeps no reference to it. The second fetches the
	 * current ActivityThread and sets its mHiddenApiWarningShown field to true.
	 */
	private void closeAndroidPDialog() {
		try {
			Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
