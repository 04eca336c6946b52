/*
 * Activity for composing a video-message template from a title, body text, a signature picked from
 * a spinner, and an image and/or a video, then posting it to the server. Media arrive through
 * intents carrying imgUrl or vmsUrl extras, handled in myGetIntent from onCreate or onNewIntent.
 * Media are also kept in the shared hfyApplication fields vmsImg, vmsVideo and vmsBitmap, which
 * onResume re-displays and the clear actions reset. submit validates the form and hands off to
 * submitMould, which posts a comma-joined content string. Signatures live in userInfo as one
 * newline-separated string: addSign saves the whole bracket-formatted list and getSignList
 * rebuilds the spinner from it.
 */
package com.jallano.app.vms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.R;
import com.jallano.app.mms.ImgView2;
import com.jallano.app.mms.MmsUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.webView.HfyWebView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.apache.commons.lang3.StringUtils;

public class Addtvtemp extends HfyActivity {
    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView btn_save;
    private TextView tv_conTotal,tv_recTotal,tv_writeContact,tv_sendTip;
    private TextView tv_chkTime,tv_noSign;
    private Spinner spinner_sign;
    private Button btn_imgsource,btn_tvsource,btn_clear_video,btn_clear_img,btn_preview,btn_send,btn_sendTime,btn_clear_all;
    private ImageView ivImg,ib_sign;
    private EditText et_title,et_content;
    private HfyWebView webView;
    private VideoView videoVms;
    /**
     * Newline-separated signature list as last read from userInfo; addSign appends the new entry
     * to this copy before saving.
     */
    private String signList;
    private CustomDialog mDialog;
    /**
     * sign is the currently chosen signature and stays null until initSignSpinner runs, which
     * makes submit reject the form.
     */
    private String sign,imgUrl,vmsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtvtemp);
        context = this;
        // initView must run first because getSignList and myGetIntent both write to views it looks
        // up.
        initView();
        getSignList();
        Intent intent = getIntent();
        myGetIntent(intent);
    }
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("编辑视频短信模板");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
//        保存
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setText("");
        btn_save.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_conTotal = (TextView) findViewById(R.id.tv_contentTotal);
        //预览
        btn_preview =  (Button) findViewById(R.id.btn_preview);
        btn_preview.setOnClickListener(btnClick);
        //短信发送 提示
        webView = (HfyWebView) findViewById(R.id.web_tips);
        webView.loadLocalUrl("VmsMouldTip.html");
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_noSign = (TextView) findViewById(R.id.tv_noSign);
        spinner_sign = (Spinner) findViewById(R.id.spinner_sign);
        ivImg = (ImageView) findViewById(R.id.img_content);

        videoVms = (VideoView) findViewById(R.id.vms_content);
        //发送提示
        tv_sendTip = (TextView) findViewById(R.id.tv_sendTip);
        tv_sendTip.setOnClickListener(btnClick);
        //图片控件
        btn_imgsource = (Button) findViewById(R.id.btn_imgsource);
        btn_imgsource.setOnClickListener(btnClick);
        //插入电视控件
        btn_tvsource = (Button) findViewById(R.id.btn_tvsource);
        btn_tvsource.setOnClickListener(btnClick);
        //签名
        ib_sign = (ImageView) findViewById(R.id.ib_sign);
        ib_sign.setOnClickListener(btnClick);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(btnClick);
        btn_clear_video = (Button) findViewById(R.id.btn_clear_video);
        btn_clear_img = (Button) findViewById(R.id.btn_clear_img);
        btn_clear_all = (Button) findViewById(R.id.btn_clear_all);
        btn_clear_video.setOnClickListener(btnClick);
        btn_clear_img.setOnClickListener(btnClick);
        btn_clear_all.setOnClickListener(btnClick);
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length against 1000, the same limit submit enforces,
                // e.g. 25 characters shows "25/1000".
                tv_conTotal.setText(s.length() + "/1000");
                String mouldContent = et_content.getText().toString();
                mouldContent = mouldContent.replaceAll("\n","").replaceAll("\t","");
            }
        });

    }
//点击事件处理
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.btn_imgsource:
                    intent.setClass(context,ImgView2.class);
                    intent.putExtra("sendType","vms");
                    startActivity(intent);
                    break;
                case  R.id.ib_sign:
                    showAddSign();
                    break;
                case R.id.tv_sendTip:
                    showSendTips();
                    break;
                case R.id.btn_tvsource:
                    intent.setClass(context,VmsView.class);
                    startActivity(intent);
                    break;
                case R.id.btn_clear_video:
                    videoVms.setVisibility(View.GONE);
                    // Cleared media are set to "" rather than null, which the length checks in
                    // submit, onResume and myGetIntent all treat as absent.
                    hfyApplication.vmsVideo = "";
                    break;
                case R.id.btn_clear_img:
                    ivImg.setVisibility(View.GONE);
                    // The cached bitmap is dropped too, otherwise onResume and myGetIntent would
                    // show the image again.
                    hfyApplication.vmsBitmap = null;
                    hfyApplication.vmsImg = "";
                    break;
                case R.id.btn_clear_all:
                    clearAll();
                    break;
                case R.id.btn_send:
                    submit();
                    break;
                case R.id.btn_preview:
                    intent.setClass(context,VmsPreview.class);
                    intent.putExtra("title",et_title.getText().toString());
                    intent.putExtra("content",et_content.getText().toString());
                    startActivity(intent);
                default:
                    break;

            }
        }
    };

    /**
     * Re-shows media from the shared fields when returning from another screen; the video needs a
     * path longer than one character, so a cleared "" is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(hfyApplication.vmsVideo != null && hfyApplication.vmsVideo.length() > 1){
            videoVms.setVideoPath(hfyApplication.vmsVideo);
            // seekTo(1) positions the video at 1 ms without starting playback.
            videoVms.seekTo(1);
        }
        if(hfyApplication.vmsBitmap!= null) {
            ivImg.setImageBitmap(hfyApplication.vmsBitmap);
            ivImg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        myGetIntent(intent);
    }
    /**
     * An imgUrl extra replaces the shared image URL and starts an asynchronous download whose
     * Bitmap comes back through ImgHandler; without it, an already cached bitmap is shown. A
     * vmsUrl extra likewise replaces the shared video, else the stored video path is shown when
     * longer than one character.
     */
    private void myGetIntent(Intent intent) {
        if (intent != null) {
            String img = intent.getStringExtra("imgUrl");
            String vms = intent.getStringExtra("vmsUrl");
            if (img != null) {
                this.imgUrl = img;
                hfyApplication.vmsImg = imgUrl;
                MmsUtil util = new MmsUtil();
                util.GetImage(img, ImgHandler);
            } else if (hfyApplication.vmsBitmap != null) {
                ivImg.setImageBitmap(hfyApplication.vmsBitmap);
                ivImg.setVisibility(View.VISIBLE);
            }
            if(vms != null ){
                this.vmsUrl = vms;
                hfyApplication.vmsVideo = vmsUrl;
                videoVms.setVideoURI(Uri.parse(vmsUrl));
                videoVms.seekTo(1);
                videoVms.setVisibility(View.VISIBLE);

            }else if(hfyApplication.vmsVideo != null && hfyApplication.vmsVideo.length() > 1){
                videoVms.setVideoURI(Uri.parse(hfyApplication.vmsVideo));
                videoVms.seekTo(1);
                videoVms.setVisibility(View.VISIBLE);

            }
        }
    }

    // 图片
    private Handler ImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            hfyApplication.vmsBitmap = bitmap;
            ivImg.setImageBitmap(bitmap);
            ivImg.setVisibility(View.VISIBLE);
        }
    };
    // 视频
    private Handler vmsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            hfyApplication.mmsBitmap = bitmap;
            ivImg.setImageBitmap(bitmap);
            ivImg.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Checks run in a fixed order and the first failure shows one alert and stops: signature
     * present, title non-empty, title at most 8 characters, an image or video present, content
     * non-empty, content at most 1000 characters. Lengths count UTF-16 chars, so an 8-character
     * Chinese title passes and a 9-character one fails.
     */
    private void submit(){
        final String title = et_title.getText().toString();
        final String content = et_content.getText().toString();
        //验证数据
        if(sign == null || sign.length() < 1){
            CustomDialog.showAlertDialog(context,"签名不能为空,请您先添加签名",null);
        }else {
            if(title.equals(null) || title.length() < 1){
                CustomDialog.showAlertDialog(context,"标题不能空",null);
            }else {
                if(title.length() > 8) {
                    CustomDialog.showAlertDialog(context,"标题不能大于8个字",null);
                }else {
                    if ((hfyApplication.vmsImg != null && hfyApplication.vmsImg.length() >= 1) || (hfyApplication.vmsVideo != null && hfyApplication.vmsVideo.length() >= 1)  ) {
                        if(content == null || content.length() < 1){
                            CustomDialog.showAlertDialog(context,"视频彩信文字内容不能为空",null);
                        }else {
                            if(content.length() > 1000){
                                CustomDialog.showAlertDialog(context,"视频彩信文字内容不能大于1000个字",null);
                            }else{
                                //提交
                                submitMould(sign,title,content);
                            }
                        }

                    }else {
                        CustomDialog.showAlertDialog(context,"视频短信中必须要有一段视频或一张图片",null);
                    }

                }

            }
        }



    }
    /**
     * Builds videoContent as a leading "1" followed by comma-separated type|value parts. For
     * example, video "v.mp4", image "a.jpg" and text "hi" give "1,mp4|v.mp4,jpg|a.jpg,txt|aGk=".
     * The jpg part is appended unconditionally, so with only a video it reads "jpg|" with an empty
     * value.
     */
    public void submitMould(String sign,String title,String content) {
        String videoContent = "";
        videoContent =  "1";
        if(hfyApplication.vmsVideo != null && hfyApplication.vmsVideo.length() > 1){
            videoContent += ",mp4|" + hfyApplication.vmsVideo;
        }
        videoContent += ",jpg|" + hfyApplication.vmsImg;
        // NO_WRAP keeps the Base64 text on one line so it cannot break the comma-separated list.
        videoContent += ",txt|" + Base64.encodeToString(content.getBytes(),Base64.NO_WRAP);
        String hfyUrl = "https://pc.sms-service.example/hfy_Ajax.ashx";
        PostRequest<String> post = OkGo.<String>post(hfyUrl)
                .params("username",userInfo.getUsername())
                .params("token",userInfo.getToken())
                .params("videoTitle",title)
                .params("videoContent",videoContent)
                .params("action","APPmouldVMS")
                .params("sign",sign)
        ;
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The reply is JSON with status and msg. Status "1" clears the form and shows the
                // review notice; any other status shows the server's msg.
                JSONObject jsonObj = JSON.parseObject(body);
                String status = jsonObj.getString("status");
                String msg = jsonObj.getString("msg");
                if(status.equals("1")) {

                    clearAll();
                    CustomDialog.showAlertDialog(context,"视频短信模板已成功提交，技术人员正在审核中，审核时间约为4个小时（工作时间内）",null);
                }else {
                    CustomDialog.showAlertDialog(context,msg,null);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network errors fall through to the callback's default handling with no alert.
                super.onError(response);
            }
        });



    }
    //清空所有组件
    private void clearAll(){
        videoVms.setVisibility(View.GONE);
        hfyApplication.vmsVideo = "";
        ivImg.setVisibility(View.GONE);
        hfyApplication.vmsBitmap = null;
        hfyApplication.vmsImg = "";
        et_title.setText("");
        et_content.setText("");
    }
    private void showSendTips(){

        // The dialog is 90% of the screen width, e.g. 1080 px gives 972.
        int Width = getWindowManager().getDefaultDisplay().getWidth();
        Double d = Width * 0.9;
        int newW = d.intValue();
        final CustomDialog dialog = new CustomDialog(context,newW,ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_alert, R.style.Theme_dialog, Gravity.CENTER,0);
        // Non-cancelable, so a touch outside does not close it; the key listener below still lets
        // the back key dismiss it and consumes that event.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false; //默认返回 false
                }

            }
        });
        TextView tv_tip =  (TextView) dialog.findViewById(R.id.alterMsg);
        Button btn_ok =  (Button) dialog.findViewById(R.id.btn_submit);
        String msg = "";
        // Five numbered tips separated by blank lines covering the steps, total size, formats,
        // alternatives and forbidden characters.
        msg = "1："+"新客户请点击“新增模板”输入视频短信标题、再上传视频，上传图片，增加文字内容，提交模板审核。" +"\n\n";
        msg +="2："+"亲们在上传素材的时候（文字+图片+视频）总大小请控制在1.9M以内。视频短信内容末尾请增加，此条信息免流，退订回T。" +"\n\n";
        msg +="3："+"上传的视频格式支持：MP4格式，图片格式支持：GIF、JPG。" +"\n\n";
        msg +="4："+"没有视频没有素材的客户请选择“视频模板”“图片模板“或者联系客服咨询。" +"\n\n";
        msg +="5："+"视频短信内容不能含有变量，且不支持发送特殊符号，如：★,ヾ(●?▽`●)ノ ^_^ o(≥v≤)o。建议亲们发送之前请与客服联系，确认无误后即可发送。";
        tv_tip.setText(msg);
        tv_tip.setGravity(Gravity.LEFT);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }
    /**
     * The signature dialog is 80% of the screen width, e.g. 1080 px gives 864. It is kept in
     * mDialog so the listeners below can dismiss it.
     */
    private void showAddSign(){

        final Integer Width = getWindowManager().getDefaultDisplay().getWidth();
        Double d = Width * 0.8;
        int newW = d.intValue();
        mDialog = new CustomDialog(context,newW, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_sign, R.style.Theme_dialog, Gravity.CENTER,0);
        mDialog.setCancelable(false);
        mDialog.show();

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                    return true;
                } else {
                    return false; //默认返回 false
                }

            }
        });

        final EditText et_sign =  (EditText) mDialog.findViewById(R.id.et_sign);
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
                // The button is disabled while the input is checked to block repeated taps; each
                // rejection re-enables it, and acceptance dismisses the dialog.
                btn_submit.setEnabled(false);
                // All spaces are stripped first, so an input of only spaces becomes "" and is
                // rejected as empty.
                String signName = et_sign.getText().toString().replaceAll(" ","");
                if(signName == null || signName.equals("")){
                    CustomDialog.showAlertDialog(context,"签名名称不能为空",null);
                    btn_submit.setEnabled(true);
                }else {
                    if(signName.length() > 300){
                        CustomDialog.showAlertDialog(context,"签名名称不能超过20个字符",null);
                        btn_submit.setEnabled(true);
                    }else {
                        addSign(signName);
                        mDialog.dismiss();
                    }

                }
            }
        });
    }
    /**
     * Posts the entire updated list, not just the new entry. For example, an empty list plus "abc"
     * becomes "\nabc" and formats to "\n【abc】", because the empty first line is left as is.
     */
    private void addSign(String newSign) {

        final String finalNewSign = formatSign(signList + "\n" + newSign);
        String hfyUrl = "https://app.sms-service.example/submit_ajax.ashx";
        PostRequest<String> post = OkGo.<String>post(hfyUrl).tag(this)
                .params("action", "saveSign")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("sign", finalNewSign);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The first and last characters of the body are cut off before parsing, so the
                // JSON object must be wrapped in exactly one extra character on each side.
                String info = body.substring(1, body.length() - 1);
                JSONObject jsonObj = JSON.parseObject(new String(info));
                String status = jsonObj.getString("status");
                String msg = jsonObj.getString("msg");
                if (status.equals("1")) {
                    // On success the stored list is replaced and the spinner is rebuilt, which
                    // makes the new last entry the selected sign.
                    userInfo.setSign(finalNewSign);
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
     * An empty list shows the "no signature" text and hides the spinner without touching sign.
     * Otherwise each line becomes one spinner item.
     */
    private void getSignList(){
        signList = userInfo.getSign();
        String[] spinnerItems = signList.split("\n");
        if(signList.isEmpty()){
            tv_noSign.setVisibility(View.VISIBLE);
            spinner_sign.setVisibility(View.GONE);
        }else {
            tv_noSign.setVisibility(View.GONE);
            spinner_sign.setVisibility(View.VISIBLE);
            initSignSpinner(spinner_sign,spinnerItems);
        }

    }
    /**
     * 设置Spinner的初始选择值
     * @param spinner
     * @param defaultValue 必须是adaptor里的值，否则不会改变
     */
    private void setSpinnerDefaultValue(Spinner spinner, String defaultValue) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            String temp = adapter.getItem(i).toString();
            if (TextUtils.equals(defaultValue, temp)) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }
    /**
     * Wraps each non-empty line in 【 and 】, adding each bracket only if that line lacks it. For
     * example, "abc\n【x" becomes "【abc】\n【x】". Empty lines stay empty and an empty input returns
     * "".
     */
    private String formatSign(String signList) {

        if(signList.isEmpty()){
            return "";
        }else {
            // split drops trailing empty strings, so a list ending in "\n" loses that final empty
            // line when rejoined.
            String[] signArray =  signList.split("\n");
            for (int i = 0; i < signArray.length; i++) {
                String str = signArray[i];
                if(str.length() > 0){
                    if((str.indexOf("【") == -1)){
                        signArray[i] = "【" + signArray[i];
                    }
                    if(str.indexOf("】") == -1){
                        signArray[i] = signArray[i] + "】";
                    }
                }

            }

            return StringUtils.join(signArray,"\n");
        }

    }
    public void initSignSpinner( View view, final String[] spinnerItems) {
        // Create an ArrayAdapter using a simple spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, spinnerItems);
        // Set layout to use when the list of choices appear
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

//Set Adapter to Spinner
        spinner_sign.setAdapter(adapter);
        // The last item is the default, which after addSign is the newest signature.
        setSpinnerDefaultValue(spinner_sign, spinnerItems[spinnerItems.length - 1]);
        // sign is assigned directly so it is set even if the selection listener never fires.
        sign = spinnerItems[spinnerItems.length -1];
        spinner_sign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter was built from, so it maps straight
                // to the shown text.
                sign = spinnerItems[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }
}
