/*
 * Lets the user edit SMS signatures, one per line. On create, the current text is fetched from the
 * SMS service and put into the editor unchanged. Submitting runs the text through formatSign,
 * rejects an empty result and posts it with the saveSign action. On success it writes the text
 * back to the editor and to userInfo and shows the server's msg. A network error in either request
 * shows no dialog.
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

import org.apache.commons.lang3.StringUtils;

public class Sign extends HfyActivity {

	private Context context;

	private TextView tvTitle;

	private ImageButton btn_back;
	private EditText et_sign;
	private Button btn_submit;
	private String signList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		this.context = this;

		//初始化顶部
		this.tvTitle = this.findViewById(R.id.label_title);
		this.tvTitle.setText("设置签名");
		//返回
		this.btn_back = this.findViewById(R.id.btn_back);
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.et_sign = this.findViewById(R.id.et_sign);
		this.btn_submit = this.findViewById(R.id.btn_submit);
		this.btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		this.getSignList();
	}

	//获取签名列表
	private void getSignList() {
		OkGo.<String>post("http://sms-api.example/submit_ajax.ashx")
				.tag(this)
				.params("action", "getSign")
				.params("username", userInfo.getUsername())
				.params("token", userInfo.getToken())
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						// The raw body is shown as it is, without passing through formatSign.
						signList = response.body();
						et_sign.setText(signList);
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}
				});
	}

	//提交
	private void enter() {
		String newSignList = this.et_sign.getText().toString();
		newSignList = this.formatSign(newSignList);
		if (newSignList.isEmpty()){
			CustomDialog.showAlertDialog(this.context, "签名不能为空", null);
			return;
		}
		// The anonymous callback may only capture effectively final locals, and newSignList was
		// reassigned above, so this copy is needed.
		String finalNewSignList = newSignList;
		OkGo.<String>post("http://sms-api.example/submit_ajax.ashx")
				.tag(this)
				.params("action", "saveSign")
				.params("username", userInfo.getUsername())
				.params("token", userInfo.getToken())
				.params("sign", newSignList)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String responseString = response.body();
						// Drops the first and last character of the body before parsing it as
						// JSON, the same way Register.sendCode does.
						String info = responseString.substring(1,responseString.length()-1);
						JSONObject jsonObject = JSON.parseObject(new String(info));
						String message = jsonObject.getString("msg");
						et_sign.setText(finalNewSignList);
						userInfo.setSign(finalNewSignList);
						CustomDialog.showAlertDialog(context, message, null);
					}
					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}
				});
	}

	/**
	 * Puts 【】 around every non-empty line, adding only the bracket that is missing, and joins all
	 * lines back with \n, keeping empty lines in between: "abc\n\n【x" becomes "【abc】\n\n【x】".
	 * split drops trailing empty lines, so "\n" gives "", which enter rejects.
	 */
	private String formatSign(String str) {
		if (str.isEmpty()){
			return "";
		}
		String[] signList = str.split("\n");
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < signList.length; i++) {
			if ( signList[i].length() > 0  ) {
				if ( signList[i].indexOf("【") == -1 ){
					signList[i] = "【" + signList[i];
				}
				if ( signList[i].indexOf("】") == -1 ){
					signList[i] = signList[i] + "】";
				}
				if ( signList[i].length() == i ){
					stringBuffer.append(signList[i]);
				}else{
					stringBuffer.append(signList[i] + "\n");
				}
			}
		}
		return StringUtils.join(signList, "\n");
	}
}
