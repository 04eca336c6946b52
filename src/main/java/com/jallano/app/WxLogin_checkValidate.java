/*
 * Screen where the user enters a four-digit verification code, one character per box, to finish a
 * third-party login. onCreate finds the views, starts a 60-second countdown on the resend button,
 * splits the "data" extra into username and openid, and then wires the events. Typing in a box
 * moves focus to the next box. A character typed in the last box, or Enter pressed on it, calls
 * submit, which sends username, openid and the joined code to UserUtils.wxLogin_checkValidate. The
 * countdown timer lives in mTimeCount and is cancelled in onDestroy.
 */
package com.jallano.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallano.app.utils.UserUtils;

/**
 * 验证码界面
 */

public class WxLogin_checkValidate extends AppCompatActivity {
	private TextView tvTitle;
	private ImageButton btn_back;
	private EditText et_code1,et_code2,et_code3,et_code4;
	private Button btn_countDown;
	private TextView tv_callPhone;
	/**
	 * username and openid stay null unless the extra has the expected comma-separated form, and
	 * submit passes them on as they are.
	 */
	private String username;
	private String openid;
	private boolean timeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_validate);

		tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("第三方免密登录");
        
        btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		et_code1 = (EditText) findViewById(R.id.et_code1);
		et_code2 = (EditText) findViewById(R.id.et_code2);
		et_code3 = (EditText) findViewById(R.id.et_code3);
		et_code4 = (EditText) findViewById(R.id.et_code4);
		btn_countDown = (Button) findViewById(R.id.btn_countDown);
		tv_callPhone = (TextView) findViewById(R.id.tv_callPhone);
		
		// The countdown starts as soon as the screen opens, so the resend button begins
		// unclickable.
		showCountDown();
		getIntentData();
		bindEvent();
	}

	private void getIntentData(){
		Intent intent = this.getIntent();
		String tempStr = intent.getStringExtra("data");
		// Expects "username,openid". indexOf > 0 rejects a missing extra, no comma, and a leading
		// comma; with those, both fields stay null. Extra commas are ignored: "a,b,c" gives openid
		// "b", and "a," gives openid "".
		if(tempStr!=null&&tempStr.indexOf(",")>0){
			String[] tempStrArr = tempStr.split(",", -1);
			username = tempStrArr[0];
			openid = tempStrArr[1];
		}
    }
	
	
	private void bindEvent() {
		et_code1.requestFocus();
		
		tv_callPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				intent.setData(Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		
		btn_countDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		et_code1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count > 0 means characters were inserted, so focus moves forward on typing;
				// deleting a character does not move focus back.
				if (count > 0) {
					et_code2.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_code2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count > 0) {
					et_code3.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_code3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count > 0) {
					et_code4.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_code4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any insertion in the last box tries to submit, and submit itself decides whether
				// all four boxes are filled.
				if (count > 0) {
					submit();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_code4.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v,int keyCode,KeyEvent event) {
				// Returning false lets the Enter key keep its default handling after submit runs.
				// Only the key's down event submits, not its up event as well.
				if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER
						|| event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				submit();
				return false;
			}
		});
	}
	
	/**
	 * Sends the code only when every box holds exactly one character: "4","0","1","7" gives
	 * "4017". If any box is empty or holds more than one character, nothing happens and no message
	 * is shown.
	 */
	private void submit() {
			String code1 = et_code1.getText().toString();
			String code2 = et_code2.getText().toString();
			String code3 = et_code3.getText().toString();
			String code4 = et_code4.getText().toString();
			if (code1.length() == 1 && code2.length() == 1 && code3.length() == 1 && code4.length() == 1) {
				UserUtils mUtils = new UserUtils(WxLogin_checkValidate.this);
				String code = code1+code2+code3+code4;
				mUtils.wxLogin_checkValidate(username, openid, code);
			}
	}
	
	private void showCountDown() {
		mTimeCount = null;
		// Counts 60000 ms down in 1000 ms steps: onTick fires about once a second, then onFinish
		// fires after 60 seconds.
		mTimeCount = new TimeCount(60000, 1000);
		mTimeCount.start();
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Makes the button clickable again once the 60 seconds are up and relabels it for
		 * requesting a new code.
		 */
		public void onFinish() {
			btn_countDown.setClickable(true);
			btn_countDown.setText("重新获取验证码");
			btn_countDown.setBackgroundResource(R.drawable.btn_login_shape);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms remaining shows as (59).
			String str = "(" + millisUntilFinished / 1000L + ")秒后重新获取";
			btn_countDown.setClickable(false);
			btn_countDown.setBackgroundResource(R.drawable.btn_login_shape);
			btn_countDown.setText(str);
		}
	}

	private TimeCount mTimeCount;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer update the button once the screen is gone;
		// mTimeCount is set in onCreate, so it is not null here.
		mTimeCount.cancel();
	}
}
