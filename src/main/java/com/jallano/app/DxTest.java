/*
 * Screen with three phone-number fields whose buttons ask remote endpoints to send a free test
 * text, multimedia message or voice call to the entered number. Each send method hides the
 * keyboard, validates the number, and may block off-hours requests using tip text that getTip
 * fetches once at creation. It then fires an OkGo request tagged with the activity. A reply with
 * status "1" calls showGif, which shows an overlay and schedules a Timer task; that task posts
 * message 1000 to the main-thread handler, which hides the overlay and shows the success alert.
 */
package com.jallano.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.Auth;
import com.jallano.app.utils.CheckPhone;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DxTest extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;

    private EditText et_phone;
    private EditText et_phone2;
    private EditText et_phone3;
    private Button btn_sendTest;
    private Button btn_sendTest2;
    private Button btn_sendTest3;

    private ImageView gifView;
    private CustomDialog gifDialog;
    /**
     * Created lazily by showGif, reused for every overlay, and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Off-hours notices for the multimedia and voice tests. They stay empty unless getTip receives
     * a value of at least two characters, and while empty the off-hours block in the send methods
     * is skipped.
     */
    private String mmsTip = "";
    private String vmsTip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dx_test);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("免费测试");
        btn_back = (ImageButton) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone2 = (EditText) findViewById(R.id.et_phone2);
        et_phone3 = (EditText) findViewById(R.id.et_phone3);

        btn_sendTest = (Button) findViewById(R.id.btn_sendTest);
        btn_sendTest2 = (Button) findViewById(R.id.btn_sendTest2);
        btn_sendTest3 = (Button) findViewById(R.id.btn_sendTest3);
        // Each button reads only its own field: et_phone for the text test, et_phone2 for
        // multimedia and et_phone3 for voice.
        btn_sendTest.setOnClickListener(v -> sendTestSMS());
        btn_sendTest2.setOnClickListener(v -> sendTestMMS());
        btn_sendTest3.setOnClickListener(v -> sendTestVMS());

        // The request is asynchronous, so mmsTip and vmsTip are still empty until the reply
        // arrives; a send pressed before then is never blocked by the hour check.
        getTip();

    }

    private void getTip() {
        // Tagging the request with the activity groups it with the other requests this screen
        // makes, so OkGo can find or cancel them by that tag.
        OkGo.<String>get("http://app-api.example/submit_ajax.ashx?action=getAppPage&pageName=test_tip").tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A parse failure or a missing field is caught and ignored, which leaves both
                    // tips at their previous values.
                    JSONObject jsonBack = JSON.parseObject(response.body());
                    String mms_tip = jsonBack.getString("mms_tip");
                    String video_tip = jsonBack.getString("video_tip");
                    // The length > 1 test ignores a null, empty or one-character value, so a short
                    // reply never replaces an earlier tip.
                    if (mms_tip != null && mms_tip.length() > 1) {
                        mmsTip = mms_tip;
                    }
                    if (video_tip != null && video_tip.length() > 1) {
                        vmsTip = video_tip;
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    //短信提测
    public void sendTestSMS() {
        HfyApplication.hideKeyboard(this.context);
        String phoneNum = et_phone.getText().toString();
        if (!CommonUtil.isPhoneNumber(phoneNum)) {
            // 如果不是手机号码
            CustomDialog.showAlertDialog(this.context, "请输入正确的手机号", null);
            return;
        }
        // A new Auth is built for each request, so the timestamp and secretValue sent together
        // come from the same instance.
        Auth auth = new Auth();
        OkGo.<String>post("http://app-api.example/msgTest/").tag(this)
                .params("action", "testMsgS")
                .params("mobile", phoneNum)
                .params("timestamp", auth.getTimestamp())
                .params("secretValue", auth.getSecretValue())
                .params("testType", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = new String(response.body());
                        JSONObject jsonBack = JSON.parseObject(rs);
                        String status = jsonBack.getString("status");
                        String msg = jsonBack.getString("msg");
                        // Any status other than "1" is reported with the fixed too-frequent alert,
                        // and the server's msg is not shown.
                        if (status.equals("1")) {
                            //发送成功
                            showGif();
                        } else {
                            //发送失败
                            CustomDialog.showAlertDialog(DxTest.this.context, "您发送得太频繁了！", null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    //彩信提测
    public void sendTestMMS() {
        HfyApplication.hideKeyboard(this.context);
        String phoneNum = et_phone2.getText().toString();
        if (!CommonUtil.isPhoneNumber(phoneNum)) {
            // 如果不是手机号码
            CustomDialog.showAlertDialog(this.context, "请输入正确的手机号", null);
            return;
        }
        // The off-hours block applies only when isWorkTime is false and a tip was loaded. For
        // example, at 21:00 with a tip loaded the tip is shown and no request is made, while at
        // 10:00 the request always goes out.
        if (!isWorkTime() && mmsTip.length() > 1) {
            CustomDialog.showAlertDialog(this.context, mmsTip, null);
            return;
        }
        // Unlike the text test, this GET carries no Auth values, and the number is sent as both
        // username and mobile.
        OkGo.<String>get("http://mms-api.example/hfy_Ajax.ashx").tag(this)
                .params("action", "SendMMSTest")
                .params("username", phoneNum)
                .params("mobile", phoneNum)
                .params("sourceplatform", "appwebsms")
                .params("testType", 2) //测试类型 1 短信测试 2 彩信测试
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = new String(response.body());
                        JSONObject jsonBack = JSON.parseObject(rs);
                        String status = jsonBack.getString("status");
                        String msg = jsonBack.getString("msg");
                        if (status.equals("1")) {
                            //发送成功
                            showGif();
                        } else {
                            //发送失败
                            CustomDialog.showAlertDialog(DxTest.this.context, "您发送得太频繁了！", null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Unlike the text test, a failed request here also shows an error alert to
                        // the user.
                        CustomDialog.showAlertDialog(DxTest.this.context, "发送出错，请稍后再试！", null);
                    }
                });
    }

    //语音提测
    public void sendTestVMS() {
        HfyApplication.hideKeyboard(this.context);
        String phoneNum = et_phone3.getText().toString();
        if (!CommonUtil.isPhoneNumber(phoneNum)) {
            // 如果不是手机号码
            CustomDialog.showAlertDialog(this.context, "请输入正确的手机号", null);
            return;
        }
        // For voice, the off-hours tip blocks only numbers that the CheckPhone test accepts. Other
        // numbers are sent at any hour even when a tip is loaded.
        if (!isWorkTime() && vmsTip.length() > 1) {
            if(CheckPhone.isChinaUnicomPhoneNum(phoneNum)){
                CustomDialog.showAlertDialog(this.context, vmsTip, null);
                return;
            }

        }
        // Only the action and the number are sent, with no testType and no Auth values.
        OkGo.<String>get("http://voice-api.example/examineAjax.ashx").tag(this)
                .params("action", "vms_sendTestTotal")
                .params("mobile", phoneNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rs = response.body();
                        JSONObject jsonBack = JSON.parseObject(rs);
                        String status = jsonBack.getString("status");
                        String msg = jsonBack.getString("msg");
                        if (status.equals("1")) {
                            //发送成功
                            showGif();
                        } else {
                            //发送失败
                            CustomDialog.showAlertDialog(DxTest.this.context, "您发送得太频繁了！", null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomDialog.showAlertDialog(DxTest.this.context, "发送出错，请稍后再试！", null);
                    }
                });
    }


    /**
     * The handler is created on the main thread as a field initializer, so handleMessage runs
     * there and can touch views. Message 1000 is the only one acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                gifView.setVisibility(View.GONE);
                CustomDialog.showAlertDialog(DxTest.this.context, "发送成功", null);
            }
        }
    };

    //动画提示
    public void showGif() {
        // 准备要显示的动画
        gifView = (ImageView) findViewById(R.id.gifView);
        // A black background at alpha 100 out of 255 gives a translucent dim behind the animation.
        gifView.setBackgroundColor(Color.rgb(0, 0, 0));
        gifView.getBackground().setAlpha(100);
        gifView.setVisibility(View.VISIBLE);
        if (timer == null) {
            timer = new Timer();
        }
        // Each call adds one more task 2000 ms ahead. Two successful sends within two seconds
        // therefore produce two success alerts.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, which is why the view work is handed
                // to handler instead of being done here.
                System.out.println("----任务完成，删除动画-----");
                handler.sendEmptyMessage(1000);
            }
        }, 2000);
    }

    /**
     * Returns true for hours 8 through 19 of device local time. For example, 7:59 gives hour 7 and
     * false, 19:59 gives 19 and true, and 20:00 gives 20 and false.
     */
    public boolean isWorkTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 7 && hour < 20) {

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // 离开页面时取消还没到的提示，不在关掉的页面上弹框
        if (timer != null) {
            timer.cancel();
        }
        // Removing message 1000 covers a task that already ran and posted but has not been handled
        // yet, which timer.cancel cannot stop.
        handler.removeMessages(1000);
        super.onDestroy();
    }


}
