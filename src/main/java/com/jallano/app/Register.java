/*
 * Registration screen: it collects a phone number, an SMS code and a password, asks the SMS
 * service for a code, and passes the three values to UserUtils.register once the agreement box is
 * ticked. One shared click listener routes the go-to-login link, the code button and the register
 * button by view id. After the service accepts a code request, a 60-second TimeCount locks the
 * code button and shows the seconds left. onDestroy cancels that timer and clears the handler's
 * queue so neither updates btn_code after the screen is gone.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.Auth;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.utils.UserUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class Register extends AppCompatActivity {
	private Context context;

	private TextView tvTitle;
	private TextView et_username;
	private TextView et_codeNum;
	private TextView et_password;
	private TextView tv_goLogin;
	private TextView tipText;

	private Button btn_code;
	private Button btn_register;

	private UserInfo userInfo;
	private ToggleButton tb_showPwd;
	private ImageButton btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		this.context = this;

		//实例化本地保存变量
		HfyApplication application = (HfyApplication) getApplication();
		// Takes the UserInfo object held by the application instead of creating a new one.
		this.userInfo = application.userInfo;

		//初始化标题
		this.tvTitle = this.findViewById(R.id.label_title);
		this.tvTitle.setText("注册");
		//返回
		this.btn_back = this.findViewById(R.id.btn_back);
		// Back starts Login as a new activity; it does not finish this one.
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, Login.class);
				startActivity(intent);
			}
		});

		this.et_username = this.findViewById(R.id.et_username);
		this.et_password = this.findViewById(R.id.et_password);
		this.et_codeNum = this.findViewById(R.id.et_codeNum);
		this.tv_goLogin = this.findViewById(R.id.tv_goLogin);
		this.btn_code = this.findViewById(R.id.btn_code);
		this.btn_register = this.findViewById(R.id.btn_register);


		// btnClick is set in its field initializer, which runs before onCreate, so it is already
		// non-null when these three views receive it.
		this.tv_goLogin.setOnClickListener(this.btnClick);
		this.btn_code.setOnClickListener(this.btnClick);
		this.btn_register.setOnClickListener(this.btnClick);

		this.tipText = this.findViewById(R.id.tipText);
		this.initTipText(this.tipText);
	}

	//注册协议文字处理
	public void initTipText(TextView tipText) {
		// Each title gets its own span string so a tap can open a different page: the first opens
		// PageXieyi and the second opens PageYinsi.
		SpannableString spName = new SpannableString("《用户协议》");
		SpannableString spName2 = new SpannableString("《隐私政策》");
		//设置可以点击
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(context, PageXieyi.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// With the underline off, the green color set below is the only mark that the text
				// is a link.
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(context, PageYinsi.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		// Both spans cover the whole string, from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps
		// text inserted at either edge from becoming part of the link.
		spName.setSpan(clickableSpan, 0, spName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spName2.setSpan(clickableSpan2, 0, spName2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//改变字体颜色
		int color_highlight = Color.parseColor("#95D55B");
		spName.setSpan(new ForegroundColorSpan(color_highlight), 0, spName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spName2.setSpan(new ForegroundColorSpan(color_highlight), 0, spName2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置TextView 最后调用
		tipText.setMovementMethod(LinkMovementMethod.getInstance());
		// The LinkMovementMethod set just before lets the TextView pass touches to the
		// ClickableSpans; without it the two titles would not open anything.
		tipText.setText(TextUtils.concat("同意",
				spName,
				"和",
				spName2
		));
	}

	//按钮点击
	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All three inputs are read on every click, even for the login link, because the
			// switch below needs them in two of its three cases.
			Intent intent = new Intent();
			String username = et_username.getText().toString();
			String codeNum = et_codeNum.getText().toString();
			String password = et_password.getText().toString();
			switch (v.getId()) {
				//去登录
				case R.id.tv_goLogin:
					intent.setClass(context, Login.class);
					startActivity(intent);
					break;
				//获取验证码
				case R.id.btn_code:
					sendCode(username);
					break;
				case R.id.btn_register:
					CheckBox chkAgree = Register.this.findViewById(R.id.chkAgree);
					// Registration goes ahead only with the agreement box ticked, and the three
					// values go to UserUtils.register without being checked here.
					if (chkAgree.isChecked()){
						new UserUtils(Register.this).register(username, codeNum, password);
					}else{
						CustomDialog.showAlertDialog(context, "请先同意相关协议。", null);
					}
					break;
			}
		}
	};

	//发送验证码
	public void sendCode(String username) {
		// The number is checked first for emptiness and then for phone format, so each problem
		// gets its own message and no request is sent in either case.
		if (TextUtils.isEmpty(username)) {
			CustomDialog.showAlertDialog(context, "手机号不能为空", null);
			return;
		}
		if (!CommonUtil.isPhoneNumber(username)) {
			CustomDialog.showAlertDialog(context, "请填写正确的手机号码", null);
			return;
		}
		Auth auth = new Auth();
		OkGo.<String>get("https://sms-api.example/submit_ajax.ashx")
				.tag(this)
				.params("username", username)
				.params("action", "getValidate2S")
				.params("timestamp", auth.getTimestamp())
				.params("secretValue", auth.getSecretValue())
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String responseString = response.body();
						// Drops the first and last character of the body before parsing, so a body
						// of [{"status":"1","msg":""}] is parsed as {"status":"1","msg":""}.
						String info = responseString.substring(1, responseString.length() - 1);
						JSONObject jsonObject = JSON.parseObject(new String(info));
						// Only status "1" starts the countdown; any other status shows the
						// server's msg instead.
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						//发送成功
						if (status.equals("1")) {
							mTimeCount = null;
							// 60000 ms in total with a tick every 1000 ms gives one onTick per
							// second while the button stays locked.
							mTimeCount = new TimeCount(1000 * 60, 1000);
							mTimeCount.start();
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

	private TimeCount mTimeCount;
	private boolean timeFlag = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued handler messages and the countdown both change btn_code, so both are stopped here
		// so they do not run against a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		mTimeCount = null;
		timeFlag = false;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// what carries the seconds left: a positive value shows the countdown, and zero or
			// less restores the button's text, click handling and accent color.
			if (message.what > 0) {
				btn_code.setText("(" + message.what + ")秒后重试");
			} else {
				btn_code.setText("(Handler)获取验证码");
				btn_code.setClickable(true);
				btn_code.setBackgroundColor(getResources().getColor(R.color.colorAccent));
			}
		}
	};

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// onTick applies the locked state again each second, and integer division rounds the
			// time down, so 59500 ms left shows (59).
			btn_code.setClickable(false);
			btn_code.setBackgroundResource(R.drawable.btn_login_shape);
			btn_code.setText("(" + millisUntilFinished / 1000 + ")秒后重试");
		}

		@Override
		public void onFinish() {
			// When the 60 seconds run out, the button becomes clickable again with its original
			// label.
			btn_code.setClickable(true);
			btn_code.setText("发送验证码");
			btn_code.setBackgroundResource(R.drawable.btn_login_shape);
		}
	}
}
