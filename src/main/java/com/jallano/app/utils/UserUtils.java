/*
 * Drives account sign-in and sign-out against a single endpoint, where each request names its
 * operation in the "action" parameter and each reply is JSON with "status" and "msg". Password
 * login, token re-login and registration send a timestamp and secret value from Auth, while the
 * wxLoginThird steps and sign-out do not. On success, credentials go into the UserInfo shared
 * through HfyApplication, the static isLogin flag is set, and MainActivity starts in a cleared
 * task; any other status shows the server's msg in a dialog. The third-party login runs as
 * wxLoginThird1, then wxLogin_bindMobile, then wxLogin_checkValidate, with each screen passing its
 * data to the next through the "data" extra.
 */
package com.jallano.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.Login;
import com.jallano.app.MainActivity;
import com.jallano.app.R;
import com.jallano.app.WxLogin_bindMobile;
import com.jallano.app.WxLogin_checkValidate;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class UserUtils {
	/**
	 * Must be an Activity for the login, register and wxLogin methods, because each casts it to
	 * Activity to hide the keyboard.
	 */
	private Context context;
	/**
	 * The same UserInfo object held by HfyApplication, so setLoginInfo and setAmount here change
	 * what the rest of the app reads.
	 */
	public UserInfo userInfo;
	public Auth auth;
	private String loginUrl = "https://api.example/submit_ajax.ashx";
	/**
	 * Overwritten in the constructor with R.string.source, so this initial value is never sent.
	 */
	private String source = "短信群发平台";
	/**
	 * Static, so the count is shared by every UserUtils instance for the life of the process, and
	 * nothing in this class resets it.
	 */
	private static int loginCount;// 记录微信绑定手机号的尝试次数
	
	public UserUtils(Context context) {
		this.context = context;
		// Requires the application object to be an HfyApplication, or this cast throws
		// ClassCastException.
		HfyApplication hfyApplication = (HfyApplication) context.getApplicationContext();
		this.userInfo = hfyApplication.userInfo;
		this.auth = new Auth();
		this.source = context.getString(R.string.source);
	}
	
	public void login(final String username, final String password) {
		HfyApplication.hideKeyboard((Activity) context);
		// Checks for empty fields before the phone-number check, so an empty username gets the
		// "cannot be empty" message rather than the phone-number one.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			CustomDialog.showAlertDialog(context, "用户名和密码不能为空", null);
			return;
		}
		if (!CommonUtil.isPhoneNumber(username)) {
			CustomDialog.showAlertDialog(context, "请填写正确的手机号码", null);
			return;
		}
		
		OkGo.<String>post(this.loginUrl).params("txtUserName", username).params("txtPassword", password)
		.params("action", "login2S").params("timestamp", this.auth.getTimestamp()).params("secretValue", this.auth.getSecretValue())
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				// Unlike defaultLogin and register, the body is parsed as it arrives, without
				// stripping any wrapper characters.
				JSONObject json = JSON.parseObject(new String(res.body()));
				String status = json.getString("status");
				String msg = json.getString("msg");
				if (status.equals("1")) {
					String token = json.getString("token");
					String amount = json.getString("amount");
					String authState = json.getString("authState");
					String sign = json.getString("sign");
					// Stores the password as typed together with the server's token, amount,
					// authState and sign.
					userInfo.setLoginInfo(username, password, token, amount, authState, sign);
					HfyApplication.isLogin = true;
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setClass(context, MainActivity.class);
					context.startActivity(intent);
				} else {
					CustomDialog.showAlertDialog(context, msg, null);
				}
			}

			@Override
			public void onError(Response<String> res) {
				// Failures only reach the default callback, so the user sees no dialog.
				super.onError(res);
			}
		});
	}
	
	public void defaultLogin() {
		String username = this.userInfo.getUsername();
		String token = this.userInfo.getToken();
		// With no saved token it returns silently and leaves the current screen in place.
		if (TextUtils.isEmpty(token)) {
			return;
		}
		// Tagged with this instance, so OkGo can cancel the request by that tag.
		OkGo.<String>post(loginUrl).tag(this).params("username", username).params("token", token)
		.params("action", "checkLoginS").params("timestamp", this.auth.getTimestamp()).params("secretValue", this.auth.getSecretValue())
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				String data = res.body();
				// Drops the first and last character before parsing; for a body "X{...}X" only
				// "{...}" is parsed, and there is no length guard as there is in register.
				JSONObject json = JSON.parseObject(data.substring(1, data.length() - 1));
				String status = json.getString("status");
				String msg = json.getString("msg");
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (status.equals("1")) {
					String amount = json.getString("amount");
					userInfo.setAmount(amount);
					HfyApplication.isLogin = true;
					intent.setClass(context, MainActivity.class);
				} else {
					// The dialog is shown and Login is started straight after it, without waiting
					// for the user to dismiss the dialog.
					CustomDialog.showAlertDialog(context, msg, null);
					intent.setClass(context, Login.class);
				}
				context.startActivity(intent);
			}

			@Override
			public void onError(Response<String> res) {
				// Sends the user to Login only from the dialog callback, once the dialog reports a
				// result.
				CustomDialog.showAlertDialog(context, "出错了:" + res, new CustomDialog.ResultCallBack() {
					@Override
					public void callback(boolean flag) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.setClass(context, Login.class);
						context.startActivity(intent);
					}
				});
				super.onError(res);
			}
		});
	}
	
	public void register(final String username, String validate, final String password) {
		HfyApplication.hideKeyboard((Activity) context);
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(validate) || TextUtils.isEmpty(password)) {
			CustomDialog.showAlertDialog(context, "请将信息填写完整", null);
			return;
		}
		if (!CommonUtil.isPhoneNumber(username)) {
			CustomDialog.showAlertDialog(context, "请填写正确的手机号码", null);
			return;
		}
		// A password of 5 characters such as "12345" is rejected here, while "123456" passes.
		if (password.length() < 6) {
			CustomDialog.showAlertDialog(context, "您输入的密码长度不能少于6位", null);
			return;
		}
		
		// Always sent as an empty value.
		String oaid = "";
		OkGo.<String>post(this.loginUrl).tag(this).params("txtUserName", username).params("txtPassword", password)
		.params("txtValidate", validate).params("action", "regS").params("source", this.source)
		.params("timestamp", this.auth.getTimestamp()).params("secretValue", this.auth.getSecretValue()).params("oaid", oaid)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				String data = res.body();
				// Strips the wrapper only when the body is longer than 2 characters; a 2-character
				// body is parsed unchanged.
				if (data.length() > 2) {
					data = data.substring(1, data.length() - 1);
				}
				JSONObject json = JSON.parseObject(new String(data));
				String status = json.getString("status");
				String msg = json.getString("msg");
				if (status.equals("1")) {
					String token = json.getString("token");
					String amount = json.getString("amount");
					// A new account is stored with authState "0" and an empty sign, because this
					// reply's token and amount are the only values read from it.
					userInfo.setLoginInfo(username, password, token, amount, "0", "");
					HfyApplication.isLogin = true;
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setClass(context, MainActivity.class);
					context.startActivity(intent);
				} else {
					CustomDialog.showAlertDialog(context, msg, null);
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}
	
	/**
	 * Exchanges the authorization code for either a full login or an openid that still needs a
	 * phone number bound to it.
	 */
	public void wxLoginThird1(String code) {
		HfyApplication.hideKeyboard((Activity) context);
		// 微信登录第一步
		OkGo.<String>post(loginUrl).params("code", code).params("source", "app")
		.params("action", "wxLoginThird1").params("packageName", "com.jallano.app")
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				JSONObject json = JSON.parseObject(res.body());
				String status = json.getString("status");
				String msg = json.getString("msg");
				if (status.equals("1")) {
					// 返回登录信息，直接登录
					String username = json.getString("username");
					String token = json.getString("token");
					String amount = json.getString("amount");
					String authState = json.getString("authState");
					String sign = json.getString("sign");
					// The username comes from the server, and the password is stored as empty
					// because none was entered.
					userInfo.setLoginInfo(username, "", token, amount, authState, sign);
					HfyApplication.isLogin = true;
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(context, MainActivity.class);
					context.startActivity(intent);
				} else if (status.equals("2")) {
					// 返回openid ，并跳转到微信登录的第二步绑定手机号
					String openid = json.getString("openid");
					// No task flags are set here, so the bind screen opens on top of the current
					// one and back navigation returns to it.
					Intent intent = new Intent();
					intent.setClass(context, WxLogin_bindMobile.class);
					intent.putExtra("data", openid);
					context.startActivity(intent);
				} else {
					CustomDialog.showAlertDialog(context, msg, null);
				}
			}

			@Override
			public void onError(Response<String> res) {
				super.onError(res);
			}
		});
	}
	
	public void wxLogin_bindMobile(String mobile, String openid) {
		// Incremented before the check, so calls 1 through 10 send a request and call 11 onwards
		// is refused, even when earlier attempts succeeded.
		loginCount++;
		if (loginCount > 10) {
			CustomDialog.showAlertDialog(context, "您今天尝试的次数太多，请明天再试", null);
			return;
		}
		HfyApplication.hideKeyboard((Activity) context);
		// 微信登录第二步
		OkGo.<String>get(this.loginUrl).params("username", mobile).params("openid", openid)
		.params("action", "wxLoginThird2").execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				JSONObject json = JSON.parseObject(new String(res.body()));
				String status = json.getString("status");
				String msg = json.getString("msg");
				if (status.equals("1")) {
					// 成功后跳转到登录第三步
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(context, WxLogin_checkValidate.class);
					// Joins the two values with a comma into one string, and WxLogin_checkValidate
					// receives it as "data".
					intent.putExtra("data", mobile + "," + openid);
					context.startActivity(intent);
				} else {
					CustomDialog.showAlertDialog(context, msg, null);
				}
			}
			
			@Override
			public void onError(Response<String> res) {
				super.onError(res);
			}
		});
	}
	
	/**
	 * Completes the third-party login with the code sent to the bound phone, using the username
	 * and openid carried over from the bind step.
	 */
	public void wxLogin_checkValidate(final String username, String openid, String validate) {
		HfyApplication.hideKeyboard((Activity) context);
		// 微信登录第三步 [用户输入验证码登录]
		OkGo.<String>get(this.loginUrl).params("username", username)
		.params("openid", openid).params("validate", validate)
		.params("action", "wxLoginThird3")
		.params("source", this.source)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				JSONObject json = JSON.parseObject(res.body());
				String status = json.getString("status");
				String msg = json.getString("msg");
				if (status.equals("1")) {
					// 登录成功，保存登录信息
					String token = json.getString("token");
					String amount = json.getString("amount");
					String authState = json.getString("authState");
					String sign = json.getString("sign");
					// As in wxLoginThird1, the password is stored empty because this path never
					// collects one.
					userInfo.setLoginInfo(username, "", token, amount, authState, sign);
					HfyApplication.isLogin = true;
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(context, MainActivity.class);
					context.startActivity(intent);
				} else {
					CustomDialog.showAlertDialog(context, msg, null);
				}
			}

			@Override
			public void onError(Response<String> res) {
				super.onError(res);
			}
		});
	}
	
	public void loginOut() {
		// Sends only the stored username; neither userInfo nor isLogin is changed in this method.
		OkGo.<String>post(loginUrl).tag(this).params("username", this.userInfo.getUsername()).params("action", "loginOut")
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> res) {
				// Switches to Login only when the server responds, so a failed request leaves the
				// user on the current screen.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, Login.class);
				context.startActivity(intent);
			}

			@Override
			public void onError(Response<String> res) {
				super.onError(res);
			}
		});
	}
}
