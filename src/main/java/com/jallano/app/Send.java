/*
 * Composes and sends a bulk SMS to a comma-separated list of phone numbers, optionally at a
 * scheduled time. The recipient and content drafts live in the application object (sendTmpRec,
 * sendTmpRecCount, sendTmpCon), so they survive trips to the contact-list and import screens.
 * initData reloads them on create and restart, appends newly checked contacts, and passes the
 * result to toClearAndShow to normalize and display it. sendSMS validates the form, adds the
 * chosen signature, works out the billed count, confirms with the user, checks the balance, and
 * hands off to sendPubMsg, whose success path plays an animation and clears the draft through
 * emptyData. Picking a time in the picker switches the screen into scheduled mode and goes
 * straight into sendSMS.
 */
package com.jallano.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.TimeStampUtil;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.utils.excel.ExcelUtil;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class Send extends HfyActivity {

    private Context context;
    /**
     * Replaced in initData by the application-wide contact list; entries checked on other screens
     * are read and then unchecked there.
     */
    private List<ContactInfo> contactList = new ArrayList();
    //title
    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView btn_save, tv_noSign, tv_chkTime; //定时发送时间
    //收信人
    private LinearLayout ll_type_write;
    private EditText et_writeContact;
    /**
     * tv_writeContact takes the place of et_writeContact as a read-only 200-character preview when
     * the recipient string is longer than 5000 characters; tv_recTotal shows the distinct
     * recipient count and tv_conTotal the content length out of 300.
     */
    private TextView tv_writeContact, tv_recTotal, tv_conTotal;
    private ImageView iv_chooseOpen, iv_chooseImport;
    //短信内容
    private EditText et_content;
    //优化
    private TextView tv_sendTip;
    //签名
    private Spinner spinner_sign;
    private ImageView ib_sign;
    //定时发送
    private String sendTime;  //定时发送时间
    /**
     * While checked (and visible), sendSMS sends with type "1" and the time in sendTime;
     * unchecking hides it and returns to immediate mode.
     */
    private CheckBox chkTime;   //定时发送复选框
    //发送
    private Button btn_send, btn_sendTime;

    /**
     * Local copies of the application drafts: tmp_rec is the comma-joined number list, and tmp_con
     * is the content with newlines and tabs removed.
     */
    private String tmp_rec, tmp_con;
    /**
     * Newline-separated signature names as stored in userInfo; addSign appends to it and
     * getSignList reloads it.
     */
    private String signList;
    /**
     * The signature currently picked in the spinner; sendSMS puts it in front of the content
     * unless the content already carries its own bracketed signature.
     */
    private String sign;
    /**
     * After toClearAndShow this is the number of distinct entries in tmp_rec, and it is the value
     * billing multiplies by.
     */
    private int tmp_recCount;
    /**
     * Kept in a field so the back-key listener and both buttons of the add-signature dialog can
     * dismiss the same instance.
     */
    private CustomDialog mDialog;
    /**
     * Built once at the end of onCreate; callers null-check it before showing.
     */
    private TimePickerView pvTime;
    private ImageView gifView;
    /**
     * Created lazily on the first successful send and reused; onDestroy cancels it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData runs before the views are looked up because it only writes application
        // state, while initData must run after all views exist because toClearAndShow writes into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        context = Send.this;
        HfyApplication.hideKeyboard(Send.this);
        getIntentData();
        //title
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("编辑短信");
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
        //签名
        tv_noSign = (TextView) findViewById(R.id.tv_noSign);
        //收信人数和字数统计
        tv_recTotal = (TextView)findViewById(R.id.tv_recTotal);
        tv_conTotal = (TextView)findViewById(R.id.tv_contentTotal);
        ll_type_write = (LinearLayout) findViewById(R.id.ll_type_write);
        spinner_sign = findViewById(R.id.spinner_sign);
        //收信人
        et_writeContact = findViewById(R.id.et_writeContact);
        // Every edit, including the programmatic setText in toClearAndShow, writes the field back
        // to the application draft so it is still there after leaving the screen.
        et_writeContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                ((HfyApplication) getApplication()).sendTmpRec = et_writeContact.getText().toString() ;
                tmp_rec = et_writeContact.getText().toString() ;
            }
        });
        //短信内容
        et_content = findViewById(R.id.et_content);
        // The counter shows the raw length, but the stored draft has newlines and tabs removed;
        // for "a\nb" the label reads 3/300 while tmp_con becomes "ab". toClearAndShow's setText on
        // this field also runs this watcher.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable s) {
                //短信内容及字数统计
                int total = s.length();
                tv_conTotal.setText(total + "/300");
                //优化短信内容
                String word = et_content.getText().toString();
                word = word.replaceAll("\n", "");
                word = word.replaceAll("\t", "");
                ((HfyApplication) getApplication()).sendTmpCon = word;
                tmp_con = word;
            }
        });
        tv_sendTip = (TextView)findViewById(R.id.tv_sendTip);
        tv_sendTip.setOnClickListener(btnClick);
        //签名
        ib_sign = (ImageView) findViewById(R.id.ib_sign);
        ib_sign.setOnClickListener(btnClick);
        //发送短信
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(btnClick);
        btn_sendTime = (Button) findViewById(R.id.btn_sendTime);
        btn_sendTime.setOnClickListener(btnClick);
        //选择联系人
        iv_chooseOpen = (ImageView) findViewById(R.id.iv_chooseOpen);
        iv_chooseOpen.setOnClickListener(btnClick);
        iv_chooseImport = (ImageView) findViewById(R.id.iv_chooseImport);
        iv_chooseImport.setOnClickListener(btnClick);
        tv_writeContact = (TextView) findViewById(R.id.tv_writeContact);
        tv_writeContact.setOnClickListener(btnClick);
        //定时发送
        chkTime = (CheckBox) findViewById(R.id.chkTime);
        chkTime.setOnClickListener(btnClick);
        tv_chkTime = (TextView) findViewById(R.id.tv_chkTime);
        tv_chkTime.setOnClickListener(btnClick);
        initData();

        // sendTime defaults to "" in getIntentData(), so it is non-null here. A non-empty value
        // opens the screen in scheduled mode with the immediate-send button hidden.
        if (!sendTime.isEmpty()) {
            chkTime.setChecked(true);
            chkTime.setVisibility(View.VISIBLE);
            tv_chkTime.setVisibility(View.VISIBLE);
            btn_send.setVisibility(View.GONE);
            // A date-only value such as the 10-character "yyyy-MM-dd" form is padded with a
            // default 10:00:00 to give the full 19-character timestamp that getTime also produces.
            if(sendTime.length() < 11) {
                sendTime = sendTime + " 10:00:00" ;
            }
            tv_chkTime.setText("定时发送：" + sendTime);

        } else {
            chkTime.setVisibility(View.GONE);
            tv_chkTime.setVisibility(View.GONE);
            btn_send.setVisibility(View.VISIBLE);
        }
        initTimePicker();
    }

    /**
     * Returning from the contact list or import screen reloads the draft, so contacts checked
     * there are merged into the recipients.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    /**
     * Shows a dialog at 90% of the screen width explaining the 300-character limit and the rule of
     * 70 characters for a single message and 60 per part beyond that, which is the rule sendSMS
     * bills by.
     */
    private void showSendTips() {
        //计算dialog长宽
        Integer dialogWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
        final CustomDialog cDialog = new CustomDialog(context, dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.dialog_alert, R.style.Theme_dialog, Gravity.CENTER,0);
        // Because the dialog is not cancelable, the default back handling is off; the key listener
        // below dismisses it on back and returns true to consume the key.
        cDialog.setCancelable(false);
        cDialog.show();
        cDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        TextView alterMsg = (TextView) cDialog.findViewById(R.id.alterMsg);
        Button submitButton = (Button) cDialog.findViewById(R.id.btn_submit);
        alterMsg.setText("1：单条短信长度（即签名、短信内容和退订方式字数之和）不得超过 300 字。\n\n2：超过70字，按60字 / 条，逐条计费。单个汉字、标点、英文都算一个字、回车计两个字。");
        alterMsg.setGravity(Gravity.LEFT);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cDialog.dismiss();
            }
        });
    }

    /**
     * 点击事件--其他
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves every clickable view on the screen and branches on the view id;
            // the intent is only filled in by the navigation cases.
            Intent intent = new Intent();
            switch (view.getId()) {
                //优化
                case R.id.tv_sendTip:
                    showSendTips();
                    break;
                //定时发送
                case R.id.chkTime:
                    // Unchecking leaves scheduled mode by hiding the checkbox and time label and
                    // restoring the immediate-send button. sendTime keeps its value, and sendSMS
                    // still passes it along with type "0".
                    if(!chkTime.isChecked()) {
                        chkTime.setText("");
                        chkTime.setVisibility(View.GONE);
                        tv_chkTime.setVisibility(View.GONE);
                        btn_send.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tv_chkTime:
                    // The time label reopens the picker only while scheduled mode is on.
                    if(chkTime.isChecked()) {
                        if (pvTime != null) {
                            pvTime.show(view);
                        }
                    }
                    break;
                //签名
                case R.id.ib_sign:
                    showAddSign();
                    break;
                //图标状态 native contact list
                case R.id.iv_chooseOpen:
                    // Picks made in the contact list come back through the application's
                    // contactList and are merged by initData when this screen restarts.
                    intent.setClass(context, AllContactList.class);
                    intent.putExtra("source", "send");
                    startActivity(intent);
                    break;
                //图标状态 native contact import
                case R.id.iv_chooseImport:
                    intent.setClass(context, Import.class);
                    startActivity(intent);
                    break;
                //手写, 全部删掉，返回的时候直接初始化赋值
                case R.id.tv_writeContact:
                    // The truncated preview cannot be edited, so the only action offered is to
                    // clear. The application fields are reset too; otherwise initData would reload
                    // the old list. Contacts still checked are appended again.
                    CustomDialog.showConfirmDialog(context, "收件人过长不可编辑，是需要清空收件人吗？", new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean message) {
                            // Only OK clears the recipients; cancel keeps them.
                            if (!message) {
                                return;
                            }
                            tmp_rec = "";
                            tmp_recCount = 0;
                            ((HfyApplication) getApplication()).sendTmpRec = "";
                            ((HfyApplication) getApplication()).sendTmpRecCount = 0;
                            initData();

                        }
                    });
                    break;
                //点击发送短信
                case R.id.btn_send:
                    sendSMS();
                    break;
                //点击定时发送短信
                case R.id.btn_sendTime:
                    // If a time is already set and scheduled mode is on, the send goes ahead;
                    // otherwise the picker opens, and its select callback sets sendTime and then
                    // calls sendSMS itself.
                    if(chkTime.isChecked() && !sendTime.isEmpty()) {
                        sendSMS();
                    } else {
                        if(pvTime != null) {
                            pvTime.show(view);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 获取传入的定时发送时间和短信内容
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Both extras default to "", so sendTime is never null afterwards, which onCreate and the
        // btn_sendTime case rely on.
        sendTime = intent.getExtras().getString("sendTime", ""); //定时发送接收时间
        String msg = intent.getExtras().getString("msg", ""); //转发
        // A forwarded message replaces the content draft in the application, and initData then
        // shows it in the content field.
        if (!msg.isEmpty()) {
            hfyApplication.sendTmpCon = msg;
        }
    }

    /**
     * 是否游客
     */
    private void isVisitor() {
        // A guest is detected by an empty stored username; the alert's callback opens
        // registration.
        UserInfo userInfo = new UserInfo(context);
        String token = userInfo.getUsername();
        String registrationID = userInfo.getUsername() ;
        if(TextUtils.isEmpty(token) && TextUtils.isEmpty(registrationID)) {
            CustomDialog.showAlertDialog(context, "您当前是游客登录，不能使用此功能。现在就去注册登录吧。", new CustomDialog.ResultCallBack() {
                @Override
                public void callback(boolean message) {
                    Intent intent = new Intent();
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so back from
                    // registration does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, Register.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Order matters: the signature list is refreshed first so sendSMS sees the current one,
        // then the draft is loaded from the application, checked contacts are appended, and
        // toClearAndShow rebuilds the displayed form.
        isVisitor();
        getSignList();
        String contacts = "";
        tmp_rec = hfyApplication.sendTmpRec;
        tmp_recCount = hfyApplication.sendTmpRecCount;
        tmp_con =  hfyApplication.sendTmpCon;
        int newCount = 0;
        StringBuilder sBuffer = new StringBuilder();
        contactList = hfyApplication.contactList;
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).isChecked) {
                    newCount += 1;
                    // Each number is added with a leading comma: a draft "A" with B and C checked
                    // becomes "A,B,C", and an empty draft gives ",B,C", whose empty first piece is
                    // dropped later by the length filter.
                    sBuffer.append("," + contactList.get(i).userNumber);
                    // Unchecking consumes the selection so that a later initData call, for example
                    // in onRestart, does not append the same contacts again.
                    contactList.get(i).setIsChecked(false);
                }
            }
            contacts = sBuffer.toString();
            tmp_rec = tmp_rec + contacts ;
            // This count is provisional; toClearAndShow replaces it with the size of the
            // deduplicated set.
            tmp_recCount = tmp_recCount + newCount ;
        }
        toClearAndShow(tmp_rec);
    }

    /**
     * 清理、去重收信人，并显示人数和短信内容
     * @param TmpRec
     */
    private void toClearAndShow(String TmpRec) {
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        // Spaces and newlines are removed and the full-width comma becomes an ASCII comma, so both
        // kinds of separator split the same way.
        TmpRec = TmpRec.replaceAll(" ", "");
        TmpRec = TmpRec.replaceAll("\n", "");
        TmpRec = TmpRec.replaceAll("，", ",");
        if(TmpRec.length() > 10) { TmpRec = TmpRec +",";}
        // String.split discards trailing empty strings, so the comma added above does not produce
        // an extra entry.
        String[] nums = TmpRec.split(",");

        HashSet<String> hs = new HashSet<String>();
        for (int i = 0; i < nums.length; i++) {
            // Pieces of length 0 or 1 are skipped, and the HashSet removes duplicates: "A1,A1,,B2"
            // gives {A1, B2} and a count of 2. The joined order follows HashSet iteration, not
            // input order.
            if (nums[i].length() > 1) {
                hs.add(nums[i]);
            }
        }
        tmp_rec = StringUtils.join(hs, ",");
        // The cleaned list and its count are written back to the application so the persisted
        // draft always matches what is shown.
        tmp_recCount = hs.size();
        ((HfyApplication) getApplication()).sendTmpRec = tmp_rec;
        ((HfyApplication) getApplication()).sendTmpRecCount = tmp_recCount;

        // Above 5000 characters the editable field is replaced by a 200-character preview plus
        // "..."; tapping it offers to clear the recipients.
        if (tmp_rec.length() > 5000) {
            String shortRec = tmp_rec.substring(0 ,200) ;
            tv_writeContact.setVisibility(View.VISIBLE);
            et_writeContact.setVisibility(View.GONE);
            tv_writeContact.setText(shortRec+"...");
        } else {
            tv_writeContact.setVisibility(View.GONE);
            et_writeContact.setVisibility(View.VISIBLE);
            // This setText fires the recipient watcher, which copies the same value back to
            // tmp_rec and the application.
            et_writeContact.setText(tmp_rec);
        }
        tv_recTotal.setText(tmp_recCount + " 个");
        // This fires the content watcher, which refreshes the counter and stores the content again
        // with newlines and tabs removed.
        et_content.setText(tmp_con);
    }

    /**
     * 显示添加签名
     */
    private void showAddSign() {
        //计算dialog长宽
        Integer dialogWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.80);
        mDialog = new CustomDialog(context, dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_sign, R.style.Theme_dialog, Gravity.CENTER,0);
        mDialog.setCancelable(false);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        final EditText et_sign = (EditText) mDialog.findViewById(R.id.et_sign);
        Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        final Button btn_submit = (Button) mDialog.findViewById(R.id.btn_submit);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit button is disabled at once to block repeated taps and is re-enabled
                // only when validation fails; on success the dialog closes without waiting for the
                // server reply.
                btn_submit.setEnabled(false);
                // All spaces are removed, so a name made only of spaces counts as empty.
                String signName = et_sign.getText().toString().replaceAll(" ", "");
                if (signName.equals(null) || signName.equals("")) {
                    CustomDialog.showAlertDialog(context, "签名名称不能为空", null);
                    btn_submit.setEnabled(true);
                } else if (signName.length() > 300) {
                    CustomDialog.showAlertDialog(context, "签名名称不能超过20个字符", null);
                    btn_submit.setEnabled(true);
                } else {
                    addSign(signName);
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 添加签名名称
     */
    private void addSign(String signName) {
        // The new name is appended on its own line, and the whole list is re-bracketed by
        // formatSign and saved in one request; userInfo is updated only after the server answers
        // status "1".
        String finalNewSign = formatSign(signList + "\n"+ signName);
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx")
                .tag(this)
                .params("action", "saveSign")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("sign", finalNewSign)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        // The first and last characters of the body are dropped before parsing, so
                        // this endpoint's reply is expected to carry one extra character on each
                        // side of the JSON object.
                        res = res.substring(1, res.length() - 1);
                        JSONObject json = JSON.parseObject(new String(res));
                        String status = json.getString("status");
                        String msg = json.getString("msg");
                        if (status.equals("1")) {
                            userInfo.setSign(finalNewSign);
                            // Rebuilds the spinner from the saved list, which selects the newly
                            // added, last entry.
                            getSignList();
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
     * 点击更多信息
     */
    public void showMoreMenu(View tv){
        // Shows the overflow menu using a themed context; its items open the sent list, signature
        // settings or recharge, or clear the recipients.
        Context wrapper = new ContextThemeWrapper(context, R.style.myPopupStyle);
        PopupMenu popup = new PopupMenu(wrapper, tv, Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.send_more_pop_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case R.id.sended:
                        intent.setClass(context, Sended.class);
                        startActivity(intent);
                        break;
                    case R.id.setSign:
                        intent.setClass(context, Sign.class);
                        startActivity(intent);
                        break;
                    case R.id.recharge:
                        intent.setClass(context, Recharge.class);
                        startActivity(intent);
                        break;
                    // Clears only the recipient draft; the content draft stays and initData shows
                    // it again.
                    case R.id.empty:
                        ((HfyApplication) getApplication()).sendTmpRec = "";
                        ((HfyApplication) getApplication()).sendTmpRecCount = 0;
                        initData();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 获取签名名称
     */
    private void getSignList() {
        signList = userInfo.getSign();
        String[] items = signList.split("\n");
        // An empty list shows tv_noSign and hides the spinner, and sendSMS checks that label's
        // visibility to refuse sending without a signature.
        if (signList.isEmpty()) {
            tv_noSign.setVisibility(View.VISIBLE);
            spinner_sign.setVisibility(View.GONE);
        } else {
            tv_noSign.setVisibility(View.GONE);
            spinner_sign.setVisibility(View.VISIBLE);
            initSignSpinner(spinner_sign, items);
        }
    }

    /**
     * 设置Spinner 默认值
     */
    private void setSpinnerDefaultValue(Spinner spinner, String defaultValue) {
        // Selects the first adapter item whose text equals defaultValue; if none match, the
        // current selection is left as it is.
        SpinnerAdapter adapter = spinner.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            String curItem = adapter.getItem(i).toString();
            if (TextUtils.equals(defaultValue, curItem)) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * 格式化签名名称
     */
    private String formatSign(String sign) {
        // Each non-empty line gets whichever bracket it lacks, and the two checks are independent:
        // "A\n【B" becomes "【A】\n【B】". Empty lines stay empty.
        if(sign.isEmpty()) { return "";
        }
        String[] items = sign.split("\n");
        int len = items.length ;
        for(int i = 0; i < len; i++){
            String item = items[i] ;
            if(item.length() > 0) {
                if(item.indexOf("【") < 0 ) { items[i] = "【"+items[i] ;  }
                if(item.indexOf("】") < 0 ) { items[i] = items[i] +"】" ;  }
            }
        }
        return StringUtils.join(items, "\n");
    }

    /**
     * 绑定签名spinner数据
     *
     * @param view
     * @param items
     */
    public void initSignSpinner(View view, final String[] items) {
        // Uses the same items array for the adapter and for the listener lookup, so a selected
        // position maps directly to its signature.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sign.setAdapter(adapter);
        // The last entry is the default because addSign appends new names to the end. sign is also
        // set directly here rather than left to the selection listener.
        setSpinnerDefaultValue(spinner_sign, items[items.length - 1]);
        sign = items[items.length - 1];
        spinner_sign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sign = items[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    //立即发送短信
    public void sendSMS() {
        // The recipients are first passed through ExcelUtil.getMobilesReturnStr and then
        // normalized again, so tmp_recCount is recomputed before the empty check.
        HfyApplication.hideKeyboard((Activity) context);
        tmp_rec = ExcelUtil.getMobilesReturnStr(tmp_rec);
        toClearAndShow(tmp_rec);

        // The checks run in this order, and each failure shows an alert and returns: recipients,
        // an existing signature, a selected signature, then content.
        if (TextUtils.isEmpty(tmp_rec) || tmp_recCount == 0) {
            CustomDialog.showAlertDialog(context, "收信人不能为空，请选择至少一个收信人", null);
            return;
        }else if (tv_noSign.getVisibility()== View.VISIBLE) {
            CustomDialog.showAlertDialog(context, "请先添加签名", null);
            return;
        } else if (TextUtils.isEmpty(sign)) {
            CustomDialog.showAlertDialog(context, "请选择签名", null);
            return;
        } else if (TextUtils.isEmpty(tmp_con)) {
            CustomDialog.showAlertDialog(context, "短信内容不能为空", null);
            return;
        } else {
            final String finalSendTime;
            final String sendType;
            if (chkTime.isChecked()) {
                // A scheduled send is refused when TimeStampUtil reports the time as past; this is
                // the only check of the picked time, since picking a time calls this method
                // directly.
                if(TimeStampUtil.isPastDate(sendTime)) {
                    CustomDialog.showAlertDialog(context, "定时发送时间必须大于当前时间", null);
                    return;
                }
                sendType = "1";
                finalSendTime = sendTime;
            } else {
                sendType = "0";
                finalSendTime = sendTime;
            }

            final String tmp_msg;
            // Content with a 【 anywhere and a 】 after index 0 is treated as already signed and is
            // sent as it is; otherwise the selected signature is put in front.
            if (tmp_con.indexOf("【") >=0 && tmp_con.indexOf("】") >0 ) {
                tmp_msg = tmp_con;
            } else {
                tmp_msg = sign + tmp_con ;
            }
            if (tmp_msg.length() > 300) {
                CustomDialog.showAlertDialog(context, "签名+短信内容文字长度不能超过300个字符", null);
                return;
            }
            int wordLen =  tmp_msg.length() ;
            double wordCount ;
            // Billing: up to 70 characters counts one message per recipient; longer text counts
            // ceil(length/60) parts per recipient. For 50 recipients, 70 characters bills 50,
            // while 130 characters gives ceil(2.17) = 3 parts and bills 150.
            if(wordLen <= 70) {
                wordCount  = tmp_recCount ;
            } else {
                int div = (int) Math.ceil(wordLen / 60f);
                wordCount = tmp_recCount *  div;
            }
            final String finalContacts = tmp_rec;
            double finalWordCount = wordCount;
            final String lastMsg = "本次短信的计费条数为:" + (int) wordCount + "条，是否确定发送？";
            CustomDialog.showConfirmDialog(context, lastMsg, new CustomDialog.ResultCallBack() {
                @Override
                public void callback(boolean message) {
                    if (message) {
                        // Because the comparison is "less than or equal", the balance must be
                        // strictly greater than the billed count: a balance of 150 against a count
                        // of 150 leads to the recharge prompt instead of sending.
                        if (userInfo.getPoint() <= finalWordCount) {
                            String insufficient = "您的短信余额不足，先去充值获得足够的短信条数吧。";
                            CustomDialog.showConfirmDialog(context, insufficient, new CustomDialog.ResultCallBack() {
                                @Override
                                public void callback(boolean message) {
                                    if (message) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, Recharge.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            sendPubMsg(finalContacts, tmp_msg, sendType, finalSendTime);
                        }
                    }
                }
            });
        }
    }

    /**
     * 开始发送短信
     */
    public void sendPubMsg(String mobiles, String content, String sendType, String sendTime) {
        // Posts the recipients, content, send type and time with the stored credentials; unlike
        // addSign, the reply body is parsed as JSON directly.
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("receive", mobiles)
                .params("msg", content)
                .params("action", "sendMsg3")
                .params("sendtype", sendType)
                .params("sendtime", sendTime)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        JSONObject json = JSON.parseObject(body);
                        String status = json.getString("status");
                        String msg = json.getString("msg");
                        // On status "1" the new balance from the reply is stored, the animation is
                        // shown, and the whole draft is reset; otherwise the server's message is
                        // shown.
                        if (status.equals("1")) {
                            String  amount = json.getString("amount");
                            userInfo.setAmount(amount);
                            showGif();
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
        ((HfyApplication) getApplication()).sendTmpRec = "";
        ((HfyApplication) getApplication()).sendTmpRecCount = 0;
        ((HfyApplication) getApplication()).sendTmpCon = "";
        // Besides clearing the application drafts, scheduled mode is turned off so the next
        // message defaults to immediate sending; initData then shows the now-empty form.
        sendTime = "";
        chkTime.setChecked(false);
        tv_chkTime.setText("");
        chkTime.setVisibility(View.GONE);
        tv_chkTime.setVisibility(View.GONE);
        btn_send.setVisibility(View.VISIBLE);
        initData();
    }
    /**
     *  时间选择器
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出

        //系统时间
        Calendar instance = Calendar.getInstance();

        //时间选择器
        Calendar calendar = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31);

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Picking a time stores it, switches the UI into scheduled mode and goes straight
                // into sendSMS, which checks it and asks for confirmation.
                sendTime = getTime(date);
                tv_chkTime.setText("定时发送：" + getTime(date) );
                chkTime.setChecked(true);
                chkTime.setVisibility(View.VISIBLE);
                tv_chkTime.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
                sendSMS();
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setRangDate(calendar,endDate )
                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分，不显示秒
                .isDialog(true)//是否显示为对话框样式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();
        // getDialog returns a dialog only in dialog mode; the container is then made full width
        // with zero side margins before the window gets its animation, bottom gravity and 0.3 dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Produces the 19-character "yyyy-MM-dd HH:mm:ss" form, the same shape onCreate pads a
     * date-only extra to.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }


    /**
     * Created as an activity field, this handler runs on the UI thread, so the timer thread sends
     * message 1000 here instead of touching views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the animation overlay and shows the success notice once the 2-second timer
            // fires.
            if (msg.what == 1000) {
                gifView.setVisibility(View.GONE);
                String info = "提交成功! 若无空号 到达率99％, 若无到达 全额退款。通知祝福短信可单条发送,营销短信请100条起发。" ;
                CustomDialog.showAlertDialog(context, info, null);
            }
        }
    };

    public void showGif() {
        // Shows the send animation over a translucent black background (alpha 100 of 255), loaded
        // by Glide without the memory cache, and schedules message 1000 after 2000 ms.
        gifView = (ImageView) findViewById(R.id.gifView);
        gifView.setBackgroundColor(Color.rgb(0, 0, 0));
        gifView.getBackground().setAlpha(100);
        String gifUrl = "https://msg.sms-service.example/img/send.gif";
        Glide.with(this).load(gifUrl).skipMemoryCache(true).into(gifView);
        gifView.setVisibility(View.VISIBLE);
        if (timer == null) {
            timer = new Timer();
        }
        // 延迟2秒关闭动画
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("----任务完成，删除动画-----");
                handler.sendEmptyMessage(1000);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // 离开页面时取消还没到的提示，不在关掉的页面上弹框
        if (timer != null) {
            // After cancel the Timer cannot schedule again, which is acceptable because the
            // activity is ending; removing message 1000 also drops a notice that was already
            // queued.
            timer.cancel();
        }
        handler.removeMessages(1000);
        super.onDestroy();
    }
}
