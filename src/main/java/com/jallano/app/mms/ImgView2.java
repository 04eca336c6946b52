/*
 * Activity that lists the user's image materials in a three-column grid and lets them add one
 * more. On create it asks for permissions, wires the back and add buttons, posts a SelectPic
 * request, and then reads the sendType extra. The HTML reply is scraped for img tags inside the
 * first phonebox element, and each tag becomes an ImgModel; only then is the grid adapter built
 * from picList and sendType. Adding opens PictureSelector for one image, compresses it with Luban
 * and hands the compressed path to MmsUtil.UploadPic.
 */
package com.jallano.app.mms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jallano.app.R;
import com.jallano.app.pictureSelector.CustomPreviewAdapter;
import com.jallano.app.pictureSelector.ImgAdapter;
import com.jallano.app.pictureSelector.ImgModel;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.view.HfyActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * 彩信快速发送素材：图片选择器
 */
public class ImgView2 extends HfyActivity {


    private TextView tvTitle;
    private ImageButton btn_back;
    /**
     * Permission prompt returned by HfyApplication.getPermissions; it is closed again once the
     * permission result arrives.
     */
    private Snackbar snack;

    private TextView btn_save;

    private RecyclerView recyclerView;
    private ImgAdapter adapter;
    /**
     * Filled only by the SelectPic response and handed to ImgAdapter; entries are appended and
     * never cleared.
     */
    private List<ImgModel> picList = new ArrayList<>();

    /**
     * Passed to the upload and the adapter; it starts as mms and becomes vms only when an incoming
     * intent's sendType extra equals vms.
     */
    private String sendType = "mms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_list);
        // Assigned before anything else uses it, because getPermissions, the picker and every
        // dialog below take context.
        context = this;
        //取得权限
        snack = HfyApplication.getPermissions(context);

        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("我的图片素材");
        btn_back = findViewById(R.id.btn_back);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setText("添加+");
        btn_save.setVisibility(View.VISIBLE);


        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-image gallery picker; forResult reads getCompressPath, which is filled
                // from the path this compress engine reports back through call.
                PictureSelector.create(context)
                        .openGallery(SelectMimeType.ofImage())
                        .setSelectionMode(SelectModeConfig.SINGLE) // 单选
                        .setImageEngine(CustomPreviewAdapter.GlideEngine.createGlideEngine())
                        .setCompressEngine(new CompressFileEngine() {
                            @Override
                            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                                // Luban leaves files under 70 KB uncompressed (ignoreBy is in KB)
                                // and reports each source through the listener below.
                                Luban.with(context).load(source).ignoreBy(70)
                                        .setCompressListener(new OnNewCompressListener() {
                                            @Override
                                            public void onStart() {
                                                CustomDialog.showAlertDialog(context, "开始压缩图片", null);
                                            }

                                            @Override
                                            public void onSuccess(String source, File compressFile) {
                                                // call is the picker's channel for compressed paths;
                                                // when it is null there is nowhere to report, so no
                                                // dialog is shown either.
                                                if (call != null) {
                                                    CustomDialog.showAlertDialog(context, "压缩图片结束", null);
                                                    // Maps the original source to the compressed file's
                                                    // absolute path, which the result callback later
                                                    // reads.
                                                    call.onCallback(source, compressFile.getAbsolutePath());//返回压缩后的文件
                                                }
                                            }

                                            @Override
                                            public void onError(String source, Throwable e) {
                                                if (call != null) {
                                                    CustomDialog.showAlertDialog(context, "压缩图片出错", null);
                                                    // A null path is reported for the failed source, so
                                                    // the picker gets no compressed path for it.
                                                    call.onCallback(source, null);
                                                }

                                            }
                                        }).launch();
                            }
                        })
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // Single selection mode means the result holds one item, which is
                                // read at index 0.
                                MmsUtil ru = new MmsUtil();
                                ru.UploadPic(context, result.get(0).getCompressPath(), sendType);

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        initList();

        // Called directly so the launching intent's sendType is applied. initList has only queued
        // its request, so sendType is already set when the response builds the adapter.
        onNewIntent(getIntent());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the prompt that getPermissions opened in onCreate.
        HfyApplication.closePopWindow(snack);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String sendTp = intent.getStringExtra("sendType");
            // Any value other than vms, or a missing extra, leaves sendType unchanged, so a later
            // intent cannot switch it back to mms.
            if (sendTp != null) {
                if (sendTp.equals("vms")) {
                    sendType = "vms";
                }
            }

        }

    }


    private void initList() {
        // Credentials come from the shared userInfo held by the application object.
        HfyApplication hfyApp = (HfyApplication) context.getApplicationContext();
        UserInfo userInfo = hfyApp.userInfo;

        String username = userInfo.getUsername();
        String token = userInfo.getToken();
        String url = "https://app.sms-service.example/hfy_Ajax.ashx";

        // Form POST with username, token and the SelectPic action; the reply is treated as HTML,
        // not JSON.
        PostRequest request = OkGo.<String>post(url)//
                .params("username", username)
                .params("token", token)
                .params("action", "SelectPic");

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();

                Document doc = Jsoup.parse(body);

                // Only img tags inside the first element with class phonebox are read; if there is
                // no such element, the list stays empty.
                Element preview = doc.getElementsByClass("phonebox").first();
                if (preview != null) {
                    Elements imageList = preview.getElementsByTag("img");
                    if (imageList != null) {
                        for (Element img : imageList) {
                            ImgModel imgModel = new ImgModel();
                            imgModel.setName("素材");
                            // Each src attribute is stored exactly as written, with a fixed
                            // display name.
                            imgModel.setImageUrl(img.attr("src"));
                            picList.add(imgModel);

                        }
                    }
                }
                // Runs whether or not any images were found, so an empty reply still shows an
                // empty grid.
                initView();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On network failure only a dialog is shown; initView is not called, so no adapter
                // is attached.
                CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
            }
        });
    }


    private void initView() {
        recyclerView = findViewById(R.id.recycley_imgView);
        // If the layout has no such RecyclerView, setup stops with a dialog.
        if (recyclerView == null) {
            CustomDialog.showAlertDialog(this, "列表为空", null);
            return;
        }
        //布局类型，网格类型3列
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        //适配器
        adapter = new ImgAdapter(this, picList, sendType);

        if (adapter == null) {
            CustomDialog.showAlertDialog(this, "适配器为空", null);
            return;
        }


        // The adapter holds picList itself, together with the sendType read from the intent.
        recyclerView.setAdapter(adapter);
    }
}
