/*
 * Collects a phone number to bind to the third-party login identity passed in by the previous
 * screen, then hands both to UserUtils.wxLogin_bindMobile. onCreate sets the title, makes the back
 * button finish the screen and reads the identity string from the intent. It then installs a
 * send-code handler that checks the phone number and the identity before making that call.
 * initTipText can turn a TextView into an agreement line with two tappable, colored links that
 * open PageXieyi and PageYinsi.
 */
package com.jallano.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.UserUtils;
import com.jallano.app.view.HfyActivity;

public class WxLogin_bindMobile extends HfyActivity {
	private TextView tvTitle,tipText;
   	private ImageButton btn_back;
	private EditText et_phone;
	private Button btn_sendCode;
	private CheckBox chkAgree;
	/**
	 * Holds the "data" intent extra; getIntentData replaces a missing value with "", so it is
	 * never null once onCreate has run.
	 */
	private String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
        
		tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("第三方免密登录");
        
        btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs inside onCreate, so openid is already set before the send-code button can be
		// tapped.
		getIntentData();
    	et_phone = (EditText) findViewById(R.id.et_phone);
    	btn_sendCode = (Button) findViewById(R.id.btn_sendCode);
    	chkAgree = (CheckBox) findViewById(R.id.chkAgree);

    	btn_sendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = et_phone.getText().toString();
				
				// An empty field stops here with an alert, so the format check below only sees
				// non-empty input.
				if(phone == null || phone.length() < 1){
					CustomDialog.showAlertDialog(WxLogin_bindMobile.this, "手机号不能为空", null);
					return;
				}	
				
				if(!CommonUtil.isPhoneNumber(phone)){
					CustomDialog.showAlertDialog(WxLogin_bindMobile.this, "请输入正确的手机号", null);
					return;
				}
				
				UserUtils mUtils = new UserUtils(WxLogin_bindMobile.this);
				// Identities of five characters or fewer are rejected. A missing extra becomes ""
				// (length 0) and lands here too, while a six-character value such as "abcdef" goes
				// on to the bind call.
				if(openid!=null&&openid.length()<=5){
					CustomDialog.showAlertDialog(WxLogin_bindMobile.this, "错误的授权码，请返回登录页重新操作", null);
				}else{
					mUtils.wxLogin_bindMobile(phone,openid);
				}
			}
		});
    	
    	et_phone.requestFocus();
    	tipText = (TextView) findViewById(R.id.tipText);
	}

	private void getIntentData(){
		Intent intent = this.getIntent();
		openid = intent.getStringExtra("data");
		if(openid == null){
			openid = "";
		}
    }
	
	/**
	 * Builds the text 同意《用户协议》和《隐私政策》, where each bracketed title is its own span that colors it
	 * and opens its page when tapped.
	 */
	public void initTipText(TextView tipText){  
        SpannableString spannableInfo = new SpannableString("《用户协议》"); 
        SpannableString spannableInfo2 = new SpannableString("《隐私政策》"); 
        
        ClickableSpan xieyiClickable = new ClickableSpan(){
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
        		mIntent.setClass(context, PageXieyi.class);
        		startActivity(mIntent);
			}
            
            @Override
            public void updateDrawState(TextPaint ds) { 
               // Drops the underline a ClickableSpan draws by default, so only the color span
               // below marks the links.
               ds.setUnderlineText(false); 
            }
        }; 
        
        ClickableSpan yinsiClickable = new ClickableSpan(){
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
        		mIntent.setClass(context, PageYinsi.class);
        		startActivity(mIntent);
			}
            
            @Override
            public void updateDrawState(TextPaint ds) { 
               ds.setUnderlineText(false); 
            }
        }; 
        
        // Each span covers its whole string, from 0 to length; EXCLUSIVE_EXCLUSIVE keeps text
        // joined at either edge from taking on the span.
        spannableInfo.setSpan(xieyiClickable, 0,spannableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfo2.setSpan(yinsiClickable, 0,spannableInfo2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        spannableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#95D55B")), 0,spannableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        spannableInfo2.setSpan(new ForegroundColorSpan(Color.parseColor("#95D55B")), 0,spannableInfo2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan onClick
        // handlers.
        tipText.setMovementMethod(LinkMovementMethod.getInstance()); 
        tipText.setText(TextUtils.concat("同意",spannableInfo,"和",spannableInfo2)); 
        
    }  
	
}
