/*
 * Runs the login screen. It binds the views and sends every button click through one shared
 * listener. Username/password login and WeChat login only go ahead when the agreement box is
 * ticked. On first open, a dialog shows the service agreement text with its two bracketed titles
 * turned into links; accepting it sets an application-wide agree flag. That flag later lets a
 * multi-character change in the password field tick the box. A "data" extra in the launching
 * intent carries a WeChat login result, and two back presses within 3000 ms end the process.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jallano.app.pay.HfyWechatPay;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.utils.UserUtils;
import com.jallano.app.view.HfyActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Login extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;

    private TextView et_username;
    private TextView et_password;

    private LinearLayout layout_wx;
    private LinearLayout layout_yk;
    private LinearLayout layout_sj;

    private CheckBox chkAgree;
    private TextView tipText;
    private Button btn_register;
    private TextView tv_forget;
    private Button btn_login;
    private Context context;
    private UserInfo userInfo;
    /**
     * Rebuilt from the login_agree string on every checkAutoLink call; it holds the colour and
     * click spans shown in the first-open dialog.
     */
    private SpannableStringBuilder ssb;// 可点击的文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept as the Context for intents, dialogs and resources inside the anonymous listeners
        // and spans, where "this" would be the listener.
        context = this;
        // 获取自定义的application
        HfyApplication app = (HfyApplication) getApplication();
        // Shared with the application object, so changes made here, such as setIsFirstOpen, are
        // seen elsewhere; the layout_yk click reassigns it from the application context.
        userInfo = app.userInfo;

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("登录");
        btn_back = findViewById(R.id.btn_back);
        // The title-bar back button does not finish this screen; it starts Register on top of it.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, Register.class);
                startActivity(intent);
            }
        });

        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        chkAgree = findViewById(R.id.chkAgree);
        tipText = findViewById(R.id.tipText);
        layout_wx = findViewById(R.id.layout_wx);
        layout_yk = findViewById(R.id.layout_yk);
        layout_sj = findViewById(R.id.layout_sj);

        btn_register = findViewById(R.id.btn_register);
        tv_forget = findViewById(R.id.tv_forget);
        btn_login = findViewById(R.id.btn_login);

        btn_register.setOnClickListener(btnClick);
        tv_forget.setOnClickListener(btnClick);
        btn_login.setOnClickListener(btnClick);

        layout_wx.setOnClickListener(btnClick);
        layout_yk.setOnClickListener(btnClick);
        layout_sj.setOnClickListener(btnClick);

        // 自动填入用户名
        if (!userInfo.getUsername().isEmpty()) {
            et_username.setText(userInfo.getUsername());
        }
        // The inline tip links are set before any result dialog from getIntentData and before the
        // first-open agreement dialog is shown.
        initTipText(tipText);
        getIntentData();

        // 首次打开时自动弹出《短信群发用户服务协议》
        openAgree();

        // Typing more than three characters in a single change (for example a paste or autofill)
        // ticks the agree box once the user has agreed in the first-open dialog. Typing one key at
        // a time has a count of 1, so it never triggers this.
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 3 && hfyApplication.agree) {
                    chkAgree.setChecked(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 首次打开时自动弹出《短信群发用户服务协议》
    private void openAgree() {
        String loginAgree = context.getResources().getString(R.string.login_agree);
        // The dialog appears only while isFirstOpen is true. The callback clears that flag whether
        // the user agreed or not, so it is shown once even after a refusal, and agree is set only
        // on OK.
        if (userInfo.getIsFirstOpen()) {
            CustomDialog.ResultCallBack resultCallBack = new CustomDialog.ResultCallBack() {
                @Override
                public void callback(boolean isOk) {
                    // 点击了同意按钮
                    if (isOk) {
                        hfyApplication.agree = true;
                    }
                    // 关闭首次打开
                    userInfo.setIsFirstOpen(false);
                }
            };
            CustomDialog alterDialog = CustomDialog.showAgreeConfirmDialog(context, loginAgree, resultCallBack);
            // When no dialog is returned, the plain message stays without links. Otherwise its
            // message view is replaced with the spanned text, and LinkMovementMethod is needed for
            // the ClickableSpans to receive taps.
            if (alterDialog != null) {
                TextView text = (TextView) alterDialog.getWindow().findViewById(R.id.alterMsg);
                CharSequence content = checkAutoLink();
                text.setText(content);
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 自动查找协议中可点击的文字
     */
    private CharSequence checkAutoLink() {
        // Both patterns are literal titles. Every occurrence of each one gets a colour span and a
        // click span, keyed "xy" for the agreement and "ys" for the privacy policy.
        String loginAgree = context.getResources().getString(R.string.login_agree);
        ssb = new SpannableStringBuilder(loginAgree);
        // 正则表达式
        String regexUser = "《短信群发用户服务协议》";
        String regexPrivacy = "《短信群发隐私政策》";
        // 编译正则表达式
        Pattern patternUser = Pattern.compile(regexUser);
        Pattern patternPrivacy = Pattern.compile(regexPrivacy);
        Matcher matcherUser = patternUser.matcher(ssb);
        Matcher matcherPrivacy = patternPrivacy.matcher(ssb);
        // setSpan does not change the builder's characters, so the second matcher's offsets over
        // the same builder stay valid after the first loop.
        while (matcherUser.find()) {
            setClickableSpan(ssb, matcherUser, "xy");
        }
        while (matcherPrivacy.find()) {
            setClickableSpan(ssb, matcherPrivacy, "ys");
        }
        return ssb;
    }

    private void setClickableSpan(final SpannableStringBuilder ssb, Matcher matcher, final String key) {
        // The start offset and the exclusive end offset of the current match; for a title at the
        // very beginning they are 0 and its length.
        int i = matcher.start();
        int i1 = matcher.end();
        // 可点击的文字
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoUrl(key);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);// 去掉下划线
            }
        };
        // 设置文字的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
        ssb.setSpan(colorSpan, i, i1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With EXCLUSIVE_INCLUSIVE, text inserted right after the match would join the clickable
        // span but not the colour span.
        ssb.setSpan(clickableSpan, i, i1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * 打开用户协议
     */
    private void gotoUrl(String key) {
        Intent intent = new Intent();
        // Unlike the links built in initTipText, these intents carry FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any key other than "xy", not only "ys", opens the privacy page.
        if (key.equals("xy")) {
            intent.setClass(context, PageXieyi.class);
        } else {
            intent.setClass(context, PageYinsi.class);
        }
        startActivity(intent);
    }

    /**
     * 获取微信登录后的返回信息
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra does nothing. For "ok:abc", every "ok:" is removed and "abc" is passed
        // to wxLoginThird1. For "err:timeout", a dialog shows "timeout". For "err:" or "err:  ",
        // the blank remainder returns silently. Any other string is shown in full.
        String token = intent.getStringExtra("data");
        if (token != null) {
            if (token.startsWith("ok:")) {
                token = token.replace("ok:", "");
                // 使用微信进行登录
                UserUtils userUtils = new UserUtils(this);
                userUtils.wxLoginThird1(token);
            } else {
                String error = token.replace("err:", "");
                if (StringUtils.isBlank(error)) {
                    return ;
                }
                CustomDialog.showAlertDialog(context, error, null);
            }
        }
    }

    /**
     * One listener serves all six clickable views and dispatches on the view id; ids not listed
     * fall through to default and are ignored.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
            case R.id.btn_register:
                intent.setClass(context, Register.class);
                startActivity(intent);
                break;
            case R.id.tv_forget:
                intent.setClass(context, ForgetPwd.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // This local shadows the field but looks up the same view id.
                CheckBox chkAgree = findViewById(R.id.chkAgree);
                if (chkAgree.isChecked()) {
                    // 点击了登录
                    String username = et_username.getText().toString();
                    String password = et_password.getText().toString();
                    UserUtils userUtils = new UserUtils(Login.this);
                    // The fields are passed exactly as typed; this method does no trimming or
                    // empty check before login.
                    userUtils.login(username, password);
                } else {
                    CustomDialog.showAlertDialog(context, "请先同意相关协议。", null);
                }
                break;

            case R.id.layout_wx:
                if (Login.this.chkAgree.isChecked()) {
                    // A "失败" (failure) test is run on the returned text, and only the alert is
                    // shown here; a successful result is handled outside this method.
                    String result = HfyWechatPay.wxLogin(context);
                    // 判断微信登录是否失败
                    if (result.indexOf("失败") > 0) {
                        CustomDialog.showAlertDialog(context, "第三方登录失败", null);
                    }
                } else {
                    CustomDialog.showAlertDialog(context, "请先同意相关协议。", null);
                }
                break;

            case R.id.layout_yk:
                // Unlike the two login paths, this branch does not check the agreement box. It
                // logs the stored user out, reinitialises it and opens MainActivity.
                HfyApplication app = (HfyApplication) context.getApplicationContext();
                userInfo = app.userInfo;
                userInfo.loginOut();
                userInfo.init(context);
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_sj:
                intent.setClass(context, Register.class);
                startActivity(intent);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Builds "同意《用户协议》和《隐私政策》" from four parts. Each bracketed part is clickable and coloured over
     * its whole length and opens the agreement or privacy page, without underline.
     */
    public void initTipText(TextView tipText) {
        SpannableString protocolBtn1 = new SpannableString("《用户协议》");
        SpannableString protocolBtn2 = new SpannableString("《隐私政策》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PageXieyi.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        protocolBtn1.setSpan(clickableSpan1, 0, protocolBtn1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolBtn2.setSpan(clickableSpan2, 0, protocolBtn2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolBtn1.setSpan(new ForegroundColorSpan(Color.parseColor("#95D55B")), 0, protocolBtn1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolBtn2.setSpan(new ForegroundColorSpan(Color.parseColor("#95D55B")), 0, protocolBtn2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(TextUtils.concat("同意", protocolBtn1, "和", protocolBtn2));
    }

    /**
     * The flag is static, so it is shared by every Login instance; onDestroy clears it. The timer
     * thread clears it 3000 ms after the first back press. A second press
     * inside that window finishes the activity and ends the whole process through System.exit(0).
     */
    private static Boolean isQuit = false;
    /**
     * One timer per screen instance; its background thread only runs the delayed flag reset.
     */
    Timer timer = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果没点过一次
            if (!isQuit) {
                // For example, a press at 0 ms sets the flag and schedules a reset at 3000 ms. A
                // second press at 2000 ms exits, while a press at 3500 ms starts over with the
                // toast.
                isQuit = true;
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 3000);
            } else {
                finish();
                System.exit(0);
            }
        }
        // Returns false for every key, back included, and never calls the superclass handler.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread ends with this screen; a pending reset of the flag is done at once.
        timer.cancel();
        isQuit = false;
    }
}
