/*
 * Composes and submits a video-message send: recipient numbers, a template id, a send type and a
 * send time are collected and posted to a remote endpoint. The recipient text lives in the shared
 * application object (sendTmpRec, sendTmpRecCount), so it survives trips to the contact, import
 * and template screens. initData merges contacts checked on those screens into that text whenever
 * the activity is created or restarted, and toClearAndShow normalizes and deduplicates it. sendVms
 * validates the draft, asks for confirmation showing the count as billed units and checks the
 * balance before calling sendPubVms. On an accepted reply an animation plays and emptyData resets
 * the draft.
 */
package com.jallano.app.vms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.jallano.app.AllContactList;
import com.jallano.app.Import;
import com.jallano.app.R;
import com.jallano.app.Register;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.TimeStampUtil;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.utils.excel.ExcelUtil;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.webView.HfyWebView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class SendVms extends HfyActivity {
    private Context context;
    private ImageButton btn_back;
    private TextView btn_save;
    private TextView tv_noSign;//没有签名
    private TextView tvTitle;
    private HfyWebView webView;
    private ImageView gifView;//提交动画
    private TextView tv_recTotal;     //收件人数量
    private EditText et_title;
    private Button  btn_addtvtemp;
    private TextView tv_sendTip;
    private Button choose_tvtemp;
    private Button  btn_alltvtemp;
    private Button  btn_send;
    private Button  btn_sendTime;
    private EditText et_writeContact;
    private ImageView iv_chooseOpen,iv_chooseImport;
    private TextView tv_writeContact;
    /**
     * Compared with 1 in sendVms to decide whether the scheduled time must lie in the future, and
     * sent to the server in its string form.
     */
    private Integer sendType=0;
    /**
     * After initData this refers to the application's shared contact list, whose checked entries
     * are consumed and unchecked there.
     */
    private List<ContactInfo> contactList = new ArrayList<>();//保存下拉列表的集合
    private TimePickerView pvTime;
    /**
     * Holds text in yyyy-MM-dd HH:mm:ss form when set by the picker; emptyData resets it to an
     * empty string.
     */
    private String sendTime;//定时发送时间
    /**
     * Working copies of the draft recipients and content; tmp_rec is rewritten by the text
     * watcher, initData, toClearAndShow and sendVms.
     */
    private  String tmp_rec,tmp_con;
    /**
     * Count of distinct recipients after toClearAndShow; this value, not the raw text, gates
     * sending and sets the billed count.
     */
    private  int tmp_recCount;
    /**
     * Binds the views and the shared click listener, then calls initData to rebuild the recipient
     * list. It passes the launch intent through onNewIntent so a template given at launch is
     * applied, and finally calls VmsUtil.getVmsAmount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendtvmesg);
        context=this;
        webView = (HfyWebView) findViewById(R.id.web_tips);
        webView.loadLocalUrl("VmsSendTip.html");
        HfyApplication.hideKeyboard((Activity) context);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("编辑视频短信");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setText("更多");
        btn_save.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(btn_save);
            }
        });
        tv_noSign =  (TextView)findViewById(R.id.tv_noSign);
        tv_recTotal = (TextView) findViewById(R.id.tv_recTotal);
        et_title = (EditText) findViewById(R.id.et_title);
        et_writeContact = (EditText) findViewById(R.id.et_writeContact);
        // Every edit is mirrored into the application-wide draft and tmp_rec, so typed numbers
        // survive leaving for another screen. The setText call in toClearAndShow also fires this
        // watcher.
        et_writeContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                ((HfyApplication) getApplication()).sendTmpRec =  et_writeContact.getText().toString();
                tmp_rec=et_writeContact.getText().toString();
            }
        });
        tv_sendTip = (TextView)findViewById(R.id.tv_sendTip);   tv_sendTip.setOnClickListener(btnClick);
        btn_addtvtemp = (Button) findViewById(R.id.btn_addtvtemp);  btn_addtvtemp.setOnClickListener(btnClick);
        choose_tvtemp = (Button) findViewById(R.id.choose_tvtemp);    choose_tvtemp.setOnClickListener(btnClick);
        btn_alltvtemp = (Button) findViewById(R.id.btn_alltvtemp);  btn_alltvtemp.setOnClickListener(btnClick);
        btn_send = (Button) findViewById(R.id.btn_send);  btn_send.setOnClickListener(btnClick);;
        btn_sendTime = (Button)findViewById(R.id.btn_sendTime);  btn_sendTime.setOnClickListener(btnClick);
        iv_chooseOpen = (ImageView)findViewById(R.id.iv_chooseOpen);  iv_chooseOpen.setOnClickListener(btnClick);
        iv_chooseImport = (ImageView)findViewById(R.id.iv_chooseImport);  iv_chooseImport.setOnClickListener(btnClick);
        tv_writeContact=(TextView) findViewById(R.id.tv_writeContact);tv_writeContact.setOnClickListener(btnClick);
        initData();
        // Routing the launch intent here applies a template passed on first launch the same way as
        // one delivered later to a running activity.
        onNewIntent(getIntent());
        VmsUtil.getVmsAmount(context);
    }
    /**
     * Applies a template choice carried in the modelId and modelTitle extras. A null or empty
     * modelId leaves the current template and title field unchanged, so intents without these
     * extras have no effect here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
           String  modelId = intent.getStringExtra("modelId");
            String  modelTitle = intent.getStringExtra("modelTitle");
            if (modelId != null && modelId.length()>0) {
                hfyApplication.vmsModel = modelId;
                hfyApplication.vmsTitle = modelTitle;
                et_title.setText(modelTitle);
            }
        }
    }
    /**
     * Returning from the contact or import screens restarts the activity, and re-running initData
     * merges any contacts checked there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }
    private void showSendTips() {
        CustomDialog.showHtml(context,"VmsSendTip.html",null);
    }

    /**
     * Reads the sendTime and msg extras through getExtras(), which requires the intent to carry
     * extras. A non-empty msg replaces the shared draft content.
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        sendTime = intent.getExtras().getString("sendTime", "");
        String msg = intent.getExtras().getString("msg", "");
        if (!msg.isEmpty()) hfyApplication.sendTmpCon = msg;
    }
    /**
     * The user counts as a guest only when both the stored username and password are empty. The
     * callback ignores confirm, so any closing of the alert starts Register in a new task with the
     * back stack cleared.
     */
    private void isVisitor(){
        UserInfo userInfo=new UserInfo(context);//判断状态
        String username=userInfo.getUsername();
        String password=userInfo.getPassword();
        if (TextUtils.isEmpty(username)&&TextUtils.isEmpty(password)) {
            CustomDialog.showAlertDialog(context, "您当前是游客登录，不能使用此功能。现在就去注册登录吧。", new CustomDialog.ResultCallBack() {
                @Override
                public void callback(boolean confirm){
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, Register.class);
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Starts from the shared draft text and count, appends ",number" for each checked contact and
     * clears that contact's flag so it is not added again on the next call. Example: draft "n1"
     * with checked contacts n2 and n3 gives "n1,n2,n3" and a count raised by 2, before
     * toClearAndShow recounts.
     */
    private void initData() {
        isVisitor();
        tmp_rec = hfyApplication.sendTmpRec;
        tmp_recCount = hfyApplication.sendTmpRecCount;
        tmp_con = hfyApplication.sendTmpCon;
         int checkCount = 0;
         StringBuilder mobiles = new StringBuilder();
        contactList = hfyApplication.contactList;
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).isChecked) {
                    checkCount += 1;
                    mobiles.append("," + contactList.get(i).userNumber);
                    contactList.get(i).setIsChecked(false);
                }
            }
            // With an empty draft the result starts with a comma; toClearAndShow discards the
            // empty piece this produces.
            tmp_rec=tmp_rec+ mobiles.toString();
            // This sum is provisional, because toClearAndShow overwrites tmp_recCount with the
            // size of the deduplicated set.
            tmp_recCount =tmp_recCount+checkCount;
        }
        toClearAndShow(tmp_rec);
    }
    /**
     * Strips spaces and newlines, turns full-width commas into ASCII commas, splits on commas and
     * keeps each piece longer than one character in a HashSet to drop duplicates. It then joins
     * the set back and stores the text and count in both the activity and the shared draft.
     * Example: "a1, b2，a1\n" yields {a1, b2} and a count of 2. The joined order follows HashSet
     * iteration, not input order.
     */
    private void toClearAndShow(String rec ) {
        List list = new ArrayList<>();
        String recString= rec.replaceAll(" ","").replaceAll("\n","").replaceAll("，",",");
        // The added trailing comma does not change the split result, because String.split drops
        // trailing empty strings.
        if (recString.length()>10){
            recString=recString+",";
        }
        String[] recArray = recString.split(",");
        HashSet set = new HashSet<>();
        for (int i = 0; i <recArray.length; i++) {
            // Empty and one-character pieces are skipped, which also removes the empty token left
            // by a leading comma.
            if (recArray[i].length()>1){
                set.add(recArray[i]);
            }
        }
        String numStrs = StringUtils.join(set,",");//生成逗号分隔的字符串
        tmp_rec=numStrs;
        tmp_recCount = set.size();
        ((HfyApplication)  getApplication()).sendTmpRec = tmp_rec;
        ((HfyApplication)  getApplication()).sendTmpRecCount = set.size();
        //收件人名字显示
        if (tmp_rec.length() > 5000) {
            // Above 5000 characters the list is shown read-only as a 200-character preview instead
            // of the editable field. Because the length exceeds 5000 here, substring(0, 200) is
            // always in range.
            String recPreview= numStrs.substring(0, 200);//取前200个字符
            tv_writeContact.setVisibility(View.VISIBLE); //只读模式
            et_writeContact.setVisibility(View.GONE);
            tv_writeContact.setText(recPreview+"...");
        } else {
            tv_writeContact.setVisibility(View.GONE);
            et_writeContact.setVisibility(View.VISIBLE);
            // This setText triggers the text watcher, which copies the normalized text back into
            // the shared draft.
            et_writeContact.setText(numStrs);//收件人显示
        }
        // Example: three distinct numbers show as "3 个".
        tv_recTotal.setText((tmp_recCount ) + " 个");
    }


    /**
     * One listener serves every clickable view and dispatches on the view id. A fresh Intent is
     * built on each click and is used only by the cases that start an activity.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View mView) {
            Intent intent = new Intent();
            switch (mView.getId()) {
                case R.id.tv_sendTip://发送说明
                    showSendTips();  break;
                case R.id.btn_addtvtemp://添加新模板
                    intent.setClass(context, Addtvtemp.class);startActivity(intent); break;
                case R.id.choose_tvtemp://选择模板
                    intent.setClass(context, VmsTemp.class);
                    // The isCheck extra is the only difference between choosing a template and
                    // managing templates; both cases open VmsTemp.
                    intent.putExtra("isCheck","1");
                    startActivity(intent); break;
                case R.id.btn_alltvtemp://管理模板
                    intent.setClass(context, VmsTemp.class);startActivity(intent);   break;
                case R.id.btn_send://视频短信发送
                    sendVms();    break;

                case R.id.iv_chooseImport://选择导入
                    intent.setClass(context,Import.class); startActivity(intent);   break;
                case R.id.iv_chooseOpen://选择通讯录
                    intent.setClass(context,AllContactList.class);
                    intent.putExtra("source", "send");
                    startActivity(intent);  break;
            }
        }
    };
    /**
     * Shows the overflow popup anchored to v and themed through a ContextThemeWrapper. The item
     * listener is attached after show(), and clicks can only reach it later on the UI thread.
     */
    public void showMoreMenu(View v) {
        Context wrapper = new ContextThemeWrapper(this, R.style.myPopupStyle);
        // 这里的View v为弹出菜单的依附视图
        PopupMenu pop = new PopupMenu(wrapper, v, Gravity.RIGHT);
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.tvmsg_more_pop_menu, pop.getMenu());
        pop.show();
        // 菜单的点击事件
        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case R.id.sended://发送列表
                        intent.setClass(context, VmsSendlist.class);
                        startActivity(intent);  break;
                    case R.id.kefu://客服页面
                        String kefuUrl = "http://app.sms-service.example/kf.html";
                        Uri uri = Uri.parse(kefuUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);    break;
                    case R.id.recharge:
                        intent.setClass(context, RechargeVMS.class); startActivity(intent); break;
                    // Clearing resets only the shared recipient draft. initData then rebuilds the
                    // view from it and still merges any contacts left checked.
                    case R.id.empty://清空
                        ((HfyApplication)  getApplication()).sendTmpRec = "";
                        ((HfyApplication)  getApplication()).sendTmpRecCount = 0;
                        initData();  break;
                }
                return false;
            }

        });
    }
    /**
     * Recipients are first filtered through ExcelUtil.getMobilesReturnStr and renormalized, so the
     * count matches the cleaned list. The checks then run in order: a template must be chosen, at
     * least one recipient must remain, and when sendType is 1 the time must not be past. Any
     * failure shows an alert and returns before any network call.
     */
    public void sendVms() {
        HfyApplication.hideKeyboard((Activity) context);
        tmp_rec = ExcelUtil.getMobilesReturnStr(tmp_rec);
        toClearAndShow(tmp_rec);
        if (hfyApplication.vmsModel==null || hfyApplication.vmsModel.length()<1){
            CustomDialog.showAlertDialog(context, "请先选择一个通过审核的视频短信模板", null);
            return;
        }
        if (TextUtils.isEmpty(tmp_rec) || tmp_recCount ==0) {
            CustomDialog.showAlertDialog(context, "收信人不能为空，请选择至少一个收信人", null);
            return; }
        if (sendType.equals(1) && TimeStampUtil.isPastDate(sendTime)) {
            CustomDialog.showAlertDialog(context, "定时发送时间必须大于当前时间", null); return;
        }

        // Values are copied into locals because the confirm callback runs later, when the fields
        // may have changed.
        final String    finalMobiles=tmp_rec;
            double  finalMobileCount=tmp_recCount;
            final String finalModelId= hfyApplication.vmsModel;
            final String finalSendType=sendType.toString();
            final  String finalSendTime=sendTime;
        // The billed count equals the recipient count; for example, 120 recipients are shown as
        // 120 units.
        String content = "本次视频短信的计费条数为:"+(int) finalMobileCount +"条，是否确定发送？";
        CustomDialog.showConfirmDialog(context, content, new CustomDialog.ResultCallBack() {
            @Override
            public void callback(boolean confirm) {
                if (confirm) {
                    // The balance must be strictly greater than the recipient count. With vmsPoint
                    // at 100, a send to 100 recipients is refused and RechargeVMS is offered
                    // instead.
                    if (userInfo.vmsPoint <= finalMobileCount ){
                        CustomDialog.showConfirmDialog( context, "您的视频短信余额不足，先去充值获得足够的视频短信条数吧。", new CustomDialog.ResultCallBack() {
                                    @Override
                                    public void callback(boolean confirm) {
                                        if (confirm) {
                                            Intent intent = new Intent();
                                            intent.setClass(context, RechargeVMS.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    } else{
                        sendPubVms(finalMobiles, finalModelId, finalSendType, finalSendTime);
                    }
                }
            }
        });
    }
    /**
     * Posts the send as form parameters together with the stored username and token. The reply
     * body is parsed as JSON: status "1" plays the animation and clears the draft, and any other
     * status shows the server's msg. onError only calls the superclass handler.
     */
    public void sendPubVms(String mobiles, String modelId, String sendType, String sendTime) {
        PostRequest postRequest = OkGo.post("https://msg.sms-service.example/hfy_Ajax.ashx")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("receiveMobile", mobiles)
                .params("mouldID", modelId)
                .params("action", "APPvmsSend")
                .params("sendtype", sendType)
                .params("sendtime", sendTime);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj = JSON.parseObject(response.body());
                String status = obj.getString("status");
                String msg = obj.getString("msg");
                if (status.equals("1")) {
                    showGif();               //提交动画
                               emptyData();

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
     * 清空数据
     */
    private void emptyData() {
        ((HfyApplication)  getApplication()).sendTmpRec = "";
        ((HfyApplication)  getApplication()).sendTmpRecCount = 0;
        // Besides the shared recipient draft, this resets the chosen template and its title, the
        // title field and the scheduled time. initData then redraws an empty recipient list.
        hfyApplication.vmsModel="";
        hfyApplication.vmsTitle="";
        et_title.setText("");
        sendTime="";
        initData();
    }
    /**
     * 获取定时发送时间
     */
    private void initTimePicker(){//Dialog 模式下，可以根据需求自行控制间隔
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // For example, when opened on any day of year Y, the last selectable date is 31 December
        // of Y+1.
        endDate.set(endDate.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31);
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                sendTime=getTime( date);
                btn_send.setVisibility(View.GONE);
                sendVms();
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        }).setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分，不显示秒
                .isDialog(true)//是否显示为对话框样式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();
        // In dialog mode the picker content is stretched to full width with no side margins. Its
        // window is moved to the bottom, uses the slide animation and dims what lies behind it by
        // 0.3.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);

            }
        }
    }
    /**
     * Formats with the device's default locale and time zone into the text that is sent as
     * sendtime.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    /**
     * 图片动画播放
     */
    public void showGif() {
        // Covers the screen with a black background at alpha 100 of 255 and plays the send
        // animation through Glide, skipping the memory cache. After 2000 ms a Timer thread posts
        // message 1000 to handler, because views may only be changed on the UI thread.
        gifView = (ImageView) this.findViewById(R.id.gifView);
        gifView.setBackgroundColor(Color.rgb(0, 0, 0));
        gifView.getBackground().setAlpha(100);// 设置背景的透明度
        Glide.with(this)
                .load("https://msg.sms-service.example/img/send.gif")
                .skipMemoryCache(true)
                .into(gifView);
        gifView.setVisibility(View.VISIBLE);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           public void run() {
                               System.out.println("----任务完成，删除动画-----");
                               //动画展示结束
                               handler.sendEmptyMessage(1000);
                           }
                       },
                2000);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the main thread. Message 1000 hides the animation and shows the
     * success alert.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                gifView.setVisibility(View.GONE);
                CustomDialog.showAlertDialog(context,"提交成功! 若无空号 到达率99%, 若无到达 全额退款。通知祝福短信可单条发送,营销短信请100条起发。",null);
            }
        }
    };

}
