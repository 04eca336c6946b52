/*
 * Runs a personal identity-verification screen. The user fills two card image views (front and
 * back) from the camera or the album, enters a phone number and submits. All clicks go through one
 * shared listener. Tapping an image records in currentChoose which side is being filled, then
 * opens a chooser that passes through getPermissions to openCamera or openAlbum. The picture comes
 * back in onActivityResult, which needs currentChoose (and currentPhotoPath for the camera), so
 * both are kept across recreation. Submitting checks the images and phone, then saveRenzheng
 * Base64-encodes both bitmaps and posts them with the user's name and token as JSON.
 */
package com.jallano.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.jallano.app.utils.CheckPermission;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.webView.QinsonWebView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

public class AuthPerson extends HfyActivity {
    private Button btn_submit;
    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;
    private CustomDialog popDialog; //弹出层
    private ImageView iv_cardFront;
    private ImageView iv_cardBack;
    private TextView choose_album; //相册
    private TextView choose_camera; //拍照
    private TextView textView20;
    private TextView textView24;
    private TextView textView26;
    private TextView textView28;
    private TextView textView30;
    private TextView textView32;
    /**
     * Absolute path of the temporary file the camera writes into; set by createImageFile and read
     * back when the camera result arrives.
     */
    String currentPhotoPath;
    private EditText et_phone; //手机号码
    /**
     * Holds "cl_cardFront" or "cl_cardBack"; onActivityResult treats any value other than
     * "cl_cardFront" as the back side.
     */
    private String currentChoose; //当前选择
    private Dialog loadingDialog; //加载
    /**
     * Rationale bar shown just before a system permission request; it is closed in
     * onRequestPermissionsResult.
     */
    private  Snackbar snack; //警告提示
    /**
     * The startActivityForResult request code for the camera. The camera permission request code
     * is the same 100.
     */
    private final int TAKE_CAMERA=100;//拍照
    /**
     * The request code for the album picker; it must stay equal to the literal 200 in
     * onRequestPermissionsResult.
     */
    private final int TAKE_ALBUM=200;//相册

    protected QinsonWebView webView;

    /**
     * One listener serves every clickable view, and the view id picks the action. textView20 has
     * no case, so this listener does nothing for it; its taps come from the spans set in
     * initTipText.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each of the four text views opens one sample certificate image, numbered 1 to 4
                // as showDialogImage expects.
                case R.id.textView24:
                    showDialogImage(1);
                    break;
                case R.id.textView26:
                    showDialogImage(2);
                    break;
                case R.id.textView28:
                    showDialogImage(3);
                    break;
                case R.id.textView30:
                    showDialogImage(4);
                    break;
                //打开官网
                case R.id.textView32:
                    Uri uri2 = Uri.parse("http://www.sms-portal.example/channels/157.html");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    startActivity(intent2);
                    break;
                //手机端上传
                case R.id.iv_cardFront:
                    // currentChoose is set after the chooser opens; it is read only later, when a
                    // picture comes back in onActivityResult.
                    popChooseDialog();
                    currentChoose="cl_cardFront";
                    break;
                case R.id.iv_cardBack:
                    popChooseDialog();
                    currentChoose="cl_cardBack";
                    break;
                //点击提交按钮
                case R.id.btn_submit:
                    String phone = et_phone.getText().toString();
                    // The checks run in order (both images changed from their placeholders, phone
                    // non-empty, phone accepted by CommonUtil.isPhoneNumber), and only the first
                    // failure is reported.
                    if(isImageEmpty()||isImageEmpty2()){
                        CustomDialog.showAlertDialog(context,"请上传完整需要审核的图片",null);
                    }else if(phone.length()<1){ //判断手机号码
                        CustomDialog.showAlertDialog(context,"手机号码不能为空",null);
                    }else if(!CommonUtil.isPhoneNumber(phone)){
                        CustomDialog.showAlertDialog(context,"请填写正确的手机号码",null);
                    }else{
                        // Shown before the request starts; it is dismissed in onSuccess and onError.
                        loadingDialog.show();
                        saveRenzheng(); //提交数据
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_person);
        this.context=this;
        // Restores what onSaveInstanceState stored, so a result arriving after recreation still
        // knows which view to fill and where the camera wrote.
        if (savedInstanceState != null) {
            currentChoose = savedInstanceState.getString("currentChoose");
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
        //加载框
        loadingDialog = CustomDialog.loadingDialog(this);
        //标题
        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("个人认证");
        //点击返回
        btn_back=(ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        iv_cardFront=(ImageView)findViewById(R.id.iv_cardFront);
        iv_cardBack=(ImageView)findViewById(R.id.iv_cardBack);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        et_phone=(EditText) findViewById(R.id.et_phone);
        iv_cardFront.setOnClickListener(btnClick);
        iv_cardBack.setOnClickListener(btnClick);
        btn_submit.setOnClickListener(btnClick);

        textView20 =(TextView)findViewById(R.id.textView20);
        textView24 =(TextView)findViewById(R.id.textView24);
        textView26 =(TextView)findViewById(R.id.textView26);
        textView28 =(TextView)findViewById(R.id.textView28);
        textView30 =(TextView)findViewById(R.id.textView30);
        textView32 =(TextView)findViewById(R.id.textView32);
        textView20.setOnClickListener(btnClick);
        textView24.setOnClickListener(btnClick);
        textView26.setOnClickListener(btnClick);
        textView28.setOnClickListener(btnClick);
        textView30.setOnClickListener(btnClick);
        textView32.setOnClickListener(btnClick);
        //设置超链接
        TextView tv_agreement = (TextView) findViewById(R.id.textView32);
        Spanned spanned;
        // The flag-taking form of Html.fromHtml exists from API 24; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml("查看更多资质请登录示例公司官网：<font color=\"#6495ed\">http://www.sms-portal.example/</font>", Html.FROM_HTML_MODE_LEGACY);

        }else {
            spanned = Html.fromHtml("查看更多资质请登录示例公司官网：<font color=\"#6495ed\">http://www.sms-portal.example/</font>");
        }
        tv_agreement.setText(spanned);
        //设置隐私政策
        initTipText(textView20);
    }

    /**
     * 弹出资质示例图片
     * @param type 图片序号 1-4
     */
    private void showDialogImage(int type){
        // The dialog is 95% of the screen width, truncated to int; on a 1080-pixel-wide display
        // that is 1026.
        Integer width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95);  //定义宽度

        //引入窗口配置
        CustomDialog dialog = new CustomDialog(context,width,WindowManager.LayoutParams.MATCH_PARENT, R.layout.dialog_image,R.style.Theme_dialog, Gravity.CENTER,0);
        dialog.show();
        ImageView iv_show = (ImageView) dialog.findViewById(R.id.iv_show);
        // Tapping the image itself closes the dialog.
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A type outside 1 to 4 sets no image and leaves the view as the layout defines it.
        switch (type){
            case 1:
                iv_show.setImageResource(R.drawable.cert1);
                break;
            case 2:
                iv_show.setImageResource(R.drawable.cert2);
                break;
            case 3:
                iv_show.setImageResource(R.drawable.cert3);
                break;
            case 4:
                iv_show.setImageResource(R.drawable.cert4);
                break;
        }


    }
    //隐私政策
    public void initTipText(TextView tv_tip){
        // The same link text appears twice in the notice. Each copy gets its own click span and
        // colour span, and both open PageYinsi.
        SpannableString spanText = new SpannableString("短信App隐私政策");
        SpannableString spanText2 = new SpannableString("短信App隐私政策");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent();
                intent.setClass(context, PageYinsi.class); //跳转页面
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent();
                intent.setClass(context, PageYinsi.class); //跳转页面
                startActivity(intent);
            }
        };
        // Spanning the full length with SPAN_EXCLUSIVE_EXCLUSIVE makes the whole phrase clickable
        // without extending to text added at its edges.
        spanText.setSpan(clickableSpan,0,spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText2.setSpan(clickableSpan2,0,spanText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#6495ed"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#6495ed"));
        spanText.setSpan(colorSpan,0,spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText2.setSpan(colorSpan2,0,spanText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置ClickSpannable可用
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        //设置显示内容
        tv_tip.setText(TextUtils.concat("备注：亲，我司是在工信部，工商局，公安等备案的合法单位，且持有工信部颁发的“增值电信业务许可证”等相关资质，我司非常重视对您隐私的保护，您的个人隐私信息将根据《",
                spanText,"》受到严格保护与规范，详情请参阅《",
                spanText2,"》，还请您放心认证。"));
    }
    //判断图片是否仍为默认图
    private boolean isImageEmpty() {
        // Compares the constant state of the placeholder auth_01 with the front view's current
        // drawable. They match only while the view still shows the placeholder; a picked or
        // captured picture gives a different drawable.
        Drawable.ConstantState state1 = getResources().getDrawable(R.drawable.auth_01).getConstantState();
        Drawable.ConstantState state2 = iv_cardFront.getDrawable().getConstantState();
        return state1.equals(state2);
    }
    private boolean isImageEmpty2() {
        // Same test for the back view against its placeholder auth_02.
        Drawable.ConstantState state1 = getResources().getDrawable(R.drawable.auth_02).getConstantState();
        Drawable.ConstantState state2 = iv_cardBack.getDrawable().getConstantState();
        return state1.equals(state2);
    }
    //保存数据
    private void saveRenzheng(){
        // Hides the soft keyboard so the loading dialog and any reply dialog are not covered.
        HfyApplication.hideKeyboard((Activity) context);

        String mobile=et_phone.getText().toString();
        //图片转码
        Bitmap bitmap = ((BitmapDrawable)iv_cardFront.getDrawable()).getBitmap();
        Bitmap bitmap2 = ((BitmapDrawable)iv_cardBack.getDrawable()).getBitmap();

        String cardFront = CommonUtil.bitmapToBase64(bitmap);
        String cardBack = CommonUtil.bitmapToBase64(bitmap2);

        String cardFront2;
        String cardBack2;

        // Base64 text is percent-encoded, so characters such as '+', '/' and '=' are sent as %2B,
        // %2F and %3D.
        cardFront2=Uri.encode(cardFront);
        cardBack2=Uri.encode(cardBack);

        Map<String, Object> mjson = new HashMap<>();
        mjson.put("secretKey","secretKey");
        mjson.put("platform",1);
        mjson.put("username",userInfo.getUsername());
        mjson.put("token", userInfo.getToken());
        mjson.put("cardFront", cardFront2);
        mjson.put("cardBack", cardBack2);
        mjson.put("mobile", mobile);
        // The body actually sent is this concatenated string. Here platform is the string "1",
        // while the map above holds the number 1.
        String mjson2="{\"secretKey\":\"secretKey\",\"platform\":\"1\",\"mobile\":\""+mobile+"\",\"username\":\""+userInfo.getUsername()+"\",\"token\":\""+userInfo.getToken()+"\",\"cardFront\":\""+cardFront2+"\",\"cardBack\":\""+cardBack2+"\"}";

        //提交请求
        OkGo.<String>post("https://app.sms-api.example/Auth/AuthP.ashx")
                .tag(this)
                .upString(mjson2, MediaType.parse("application/json")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loadingDialog.dismiss();
                // The reply is parsed as a JSON object with "status" and "message". Only status
                // "1" counts as success; any other status shows the server's message.
                JSONObject jsonObject = JSON.parseObject(response.body());
                String status=jsonObject.getString("status");
                String message=jsonObject.getString("message");

                if(status.equals("1")){
                    //修改信息
                    userInfo.setAuthState("1");
                    CustomDialog.showConfirmDialog(context, "实名认证成功", new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean isSuccess) {
                            Intent intent=new Intent(AuthPerson.this, MainActivity.class); //跳转页面
                            startActivity(intent);
                        }
                    });

                }else{
                    CustomDialog.showAlertDialog(context,message,null);
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network or HTTP failure the loading dialog is closed and a generic retry
                // message is shown.
                loadingDialog.dismiss();
                CustomDialog.showAlertDialog(context,"网络异常，请稍后重试",null);
            }
        });
    }
    /**
     * 弹出拍照/相册选择框
     */
    private void popChooseDialog (){
        // The chooser is 60% of the screen width; on a 1080-pixel display that is 648.
        Integer width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);  //定义宽度
         //引入窗口配置
        popDialog = new CustomDialog(AuthPerson.this,width,WindowManager.LayoutParams.WRAP_CONTENT, R.layout.activity_choose_photo,R.style.Theme_dialog, Gravity.CENTER,0);
        popDialog.show();
        /* * 设置点击返回键
           * 弹出层消失
         */
        popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes only the chooser and consumes the key; other keys pass through to
                // the dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK){ popDialog.dismiss();  return true; } else{ return false; }
            }
        });

        // These views live in the chooser layout, so they are looked up after show() and again
        // each time the chooser is built.
        choose_camera= (TextView) popDialog.findViewById(R.id.choose_camera); //拍照
        choose_album= (TextView) popDialog.findViewById(R.id.choose_album); //相册
        //拍照
        choose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求权限
                getPermissions("camera");


            }
        });
        //相册
        choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求权限
                getPermissions("album");
            }
        });
    }

    /**
     * 请求权限
     */
    public void getPermissions(String type) {
        //判断手机版本6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This branch applies only on API 23 and later. Below 23 the permissions are granted at
            // install, so the camera or album opens at once.
            if(type=="camera"){
                //判断是否有相机使用的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // On the first attempt without permission, a rationale bar is shown and the
                    // system request goes out with code 100. The flag is then cleared, so later
                    // attempts offer a dialog that leads to the system settings instead.
                    if(userInfo.getIsFirstAuth3()){
                        snack = CheckPermission.showPermissionRationale(((Activity)context).getWindow().getDecorView(),"需要使用相机拍照及读取相册权限才能拍照或者从相册选择身份证完成实名认证。");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
                        userInfo.setIsFirstAuth3(false);
                    }else{
                        CustomDialog.showConfirmDialog(context, "需要使用相机拍照及读取相册权限才能拍照或者从相册选择身份证完成实名认证，点击确定前往设置", (isOk)->{
                            if (isOk) HfyApplication.goSysSetting((Activity)context);
                        });
                    }

                } else {
                    openCamera();
                }

            }else{
                //判断是否有读写文件的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Same flow for storage with code 200. Read and write are both requested, but
                    // onRequestPermissionsResult looks only at the first result, the read
                    // permission.
                    if(userInfo.getIsFirstAuth4()){
                        snack = CheckPermission.showPermissionRationale(((Activity)context).getWindow().getDecorView(),"需要使用相机拍照及读取相册权限才能拍照或者从相册选择身份证完成实名认证。");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},200);
                        userInfo.setIsFirstAuth4(false);
                    }else{
                        CustomDialog.showConfirmDialog(context, "需要使用相机拍照及读取相册权限才能拍照或者从相册选择身份证完成实名认证，点击确定前往设置", (isOk)->{
                            if (isOk) HfyApplication.goSysSetting((Activity)context);

                        });
                    }
                } else {
                    openAlbum();
                }
            }



        }else if(type=="camera"){
            openCamera();
        }else{
            openAlbum();
        }

    }

    /*
    申请权限结果返回处理
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The rationale bar is closed whatever the user chose.
        HfyApplication.closePopWindow(snack);

        switch (requestCode){
            case 100: //拍照

                // grantResults[0] is the first permission requested under that code: the camera
                // for 100 and read storage for 200.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    CustomDialog.showAlertDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
            case 200: //相册
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限
                    openAlbum();
                }else{ //拒绝权限申请
                    CustomDialog.showAlertDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
        }
    }
    /**
     * 从相册取出图片
     */
    private void openAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,TAKE_ALBUM);
    }
    /**
     * 设置图片名称
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // The name is "JPEG_", the yyyyMMdd_HHmmss time and "_", then createTempFile adds its own
        // digits and ".jpg", so two shots in the same second still get different files.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        //保存路径，供拍照返回后使用
        currentPhotoPath = image.getAbsolutePath();

        return image;
    }
    /**
     * 拍照片
     */
    private void openCamera(){
        Intent tPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and the chooser stays open.
        if(tPictureIntent.resolveActivity(getPackageManager())!=null){
            File photoFile = null;
            try {
                // On IOException photoFile stays null, so no camera is started.
                photoFile = createImageFile();
            } catch (IOException e) {

            }
            if (photoFile != null){
                // The authority string must match the FileProvider declared for this app. The
                // resulting content URI lets the camera app write into the file.
                Uri photoURI = FileProvider.getUriForFile(this,"com.jallano.app.fileprovider", photoFile);
                tPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                //检查相机使用权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //判断是否有相机使用的权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        // The result arrives in onActivityResult under TAKE_CAMERA; the full photo
                        // is in the file, not in the returned intent.
                        startActivityForResult(tPictureIntent, TAKE_CAMERA);
                    }
                } else {
                    startActivityForResult(tPictureIntent, TAKE_CAMERA);
                }

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回调成功
        if (RESULT_OK == resultCode) {
            switch (requestCode){
                case TAKE_CAMERA: //拍照
                    if(currentChoose.equals("cl_cardFront")){
                        // The path has no scheme, so setImageURI loads it as a file path and gives
                        // the view a bitmap drawable, which isImageEmpty and saveRenzheng rely on.
                        iv_cardFront.setImageURI(Uri.parse(currentPhotoPath));
                    }else{
                        iv_cardBack.setImageURI(Uri.parse(currentPhotoPath));
                    }
                    if (popDialog != null) popDialog.dismiss();
                    break;
                case TAKE_ALBUM: //相册

                    try {
                        // data.getData() is the URI the picker returned. The stream is decoded at
                        // full size into one Bitmap.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                        if(currentChoose.equals("cl_cardFront")){
                            iv_cardFront.setImageBitmap(bitmap);
                        }else{
                            iv_cardBack.setImageBitmap(bitmap);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (popDialog != null) popDialog.dismiss();

                    break;
            }

        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or album app may be in front when this screen is recreated.
        outState.putString("currentChoose", currentChoose);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    protected void onDestroy()
    {
        // 释放资源
        if (webView != null)
        {
            // Before the view is detached and destroyed, empty content is loaded and the history
            // cleared; nulling the field stops any later use of the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


}
