/*
 * Wraps the message-centre actions used by the MMS and voice screens. It starts the send
 * activities with a template id, posts delete, list, send and image-upload requests, and fetches a
 * remote image off the main thread. Every network method reads the username and token from the
 * shared HfyApplication.userInfo, so a user must be signed in before any of them is called.
 * Requests are form posts sent through OkGo, and the server chooses the operation from the action
 * field. Results reach the user either as a CustomDialog alert or as a new activity started from
 * the callback. GetImage instead hands its decoded bitmap back to the caller through a Handler
 * message.
 */
package com.jallano.app.mms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.RxTool.RxImageTool;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.vms.Addtvtemp;
import com.jallano.app.vms.SendVms;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds no state; each method builds its own request or intent, so a fresh instance can serve each
 * call.
 */
public class MmsUtil {

    /**
     * 跳转彩信发送
     *
     * @param context
     * @param model_id
     */
    public void GotoMmsSend(Context context, Integer model_id) {
        // The template id goes in as an Integer extra under modelId, while GotoVmsSend stores the
        // same key as a String, so each receiver must read the matching type.
        Intent intent = new Intent();
        intent.setClass(context, SendMms.class);
        intent.putExtra("modelId", model_id);
        context.startActivity(intent);
    }

    /**
     * 跳转语音发送
     *
     * @param context
     * @param model_id
     * @param modelTitle
     */
    public void GotoVmsSend(Context context, Integer model_id, String modelTitle) {
        Intent intent = new Intent();
        intent.setClass(context, SendVms.class);
        // toString() throws if model_id is null, so callers must pass a real id.
        intent.putExtra("modelId", model_id.toString());
        intent.putExtra("modelTitle", modelTitle);

        context.startActivity(intent);
    }

    /**
     * 删除彩信模板
     *
     * @param context
     * @param model_id
     */
    public void DelMmsModel(Context context, Integer model_id) {
        // The shared userInfo must already be set; if it is null this line throws before any
        // request is sent.
        UserInfo userInfo = HfyApplication.userInfo;
        String username = userInfo.getUsername();
        String token = userInfo.getToken();

        // This action names the template with the id field.
        OkGo.<String>post("https://app.msgcenter.example/hfy_Ajax.ashx")
                .params("username", username)
                .params("token", token)
                .params("id", model_id)
                .params("action", "DelDraftMMS")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 删除语音模板
     *
     * @param context
     * @param model_id
     */
    public void DelVmsModel(Context context, Integer model_id) {

        UserInfo userInfo = HfyApplication.userInfo;
        String username = userInfo.getUsername();
        String token = userInfo.getToken();

        // Voice templates send the same value as mouldID rather than id, under a different action
        // from the MMS delete.
        OkGo.<String>post("https://app.msgcenter.example/hfy_Ajax.ashx")
                .params("username", username)
                .params("token", token)
                .params("mouldID", model_id)
                .params("action", "deleteVMSmould")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }
                });
    }

    /**
     * 获取彩信图片列表
     *
     * @param context
     */
    public void GetPicList(Context context) {
        UserInfo userInfo = HfyApplication.userInfo;
        String username = userInfo.getUsername();
        String token = userInfo.getToken();
        OkGo.<String>post("https://app.msgcenter.example/hfy_Ajax.ashx")
                .params("username", username)
                .params("token", token)
                .params("action", "SelectPic")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 发送彩信
     *
     * @param context
     * @param mmsTitle
     * @param mmsContent
     * @param mmsMobile
     */
    public void SendMMS(Context context, String mmsTitle, String mmsContent, String mmsMobile, String mms_time) {
        UserInfo userInfo = HfyApplication.userInfo;
        String username = userInfo.getUsername();
        String token = userInfo.getToken();

        // A null time becomes an empty string so the mmsTime field is still posted with the other
        // fields.
        if (mms_time == null) {
            mms_time = "";
        }
        OkGo.<String>post("https://pc.msgcenter.example/hfy_Ajax.ashx")
                .params("username", username)
                .params("token", token)
                .params("mmsTitle", mmsTitle)
                .params("mmsContent", mmsContent)
                .params("mmsMobile", mmsMobile)
                .params("mmsTime", mms_time)
                .params("action", "appsendMMS")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String resp = new String(response.body());
                        JSONObject json = JSON.parseObject(resp);
                        String status = json.getString("Status");
                        String msg = json.getString("msg");
                        // A missing or empty Status means the reply can't be judged, so a generic
                        // error alert is shown and nothing else runs.
                        if (status == null || status.length() <= 0) {
                            CustomDialog.showAlertDialog(context, "发送时未知错误，请与客服联系！", null);
                            return;
                        }

                        // Only the exact string "1" counts as success; any other status, such as
                        // "0", shows the failure alert with the server's msg appended.
                        if ("1".equals(status)) {
                            CustomDialog.showAlertDialog(context, "彩信发送成功", null);
                        } else {
                            CustomDialog.showAlertDialog(context, "彩信发送失败:" + msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 定时彩信
     */
    public void SendMmsInTime() {

    }

    /**
     * 彩信上传图片
     *
     * @param context
     * @param photoPath
     */
    public void UploadPic(Context context, String photoPath) {
        // Defaults sendType to "mms", which routes the uploaded image to SendMms.
        UploadPic(context, photoPath, "mms");
    }

    /**
     * 彩信上传图片
     *
     * @param context
     * @param photoPath
     * @param sendType
     */
    public void UploadPic(Context context, String photoPath, final String sendType) {
        UserInfo userInfo = HfyApplication.userInfo;
        String username = userInfo.getUsername();
        String token = userInfo.getToken();

        Integer fileSize = 0;
        //文件是否存在
        File photoFile = new File(photoPath);
        // A missing file returns quietly, with no alert and no request.
        Boolean fileExist = photoFile.exists();
        if (!fileExist) {
            return;
        }
        String fileName = "";
        //文件大小
        try {
            // Compresses the picture within bounds of 600 and 800 before encoding; any exception
            // while reading or encoding shows an alert and stops the upload.
            Bitmap imgBitmap = RxImageTool.getCompressBitmap(photoPath, 600, 800);
            // Integer division of the bitmap's in-memory byte count, so for a 1,920,000-byte
            // bitmap, /1024 gives 1875 and /8 then gives 234.
            fileSize = imgBitmap.getByteCount() / 1024 / 8;
            // fileName carries the whole image as Base64 text, which is posted as imgFilename.
            fileName = CommonUtil.bitmapToBase64(imgBitmap);
        } catch (Exception e) {
            CustomDialog.showAlertDialog(context, "读取文件时出错", null);
            return;
        }

        OkGo.<String>post("https://pc.imgcenter.example/hfy_Ajax.ashx")
                .params("username", username)
                .params("token", token)
                .params("imgFilesize", fileSize)
                .params("imgFilename", fileName)
                .params("imgFiletype", "jpg")
                .params("action", "newAppImgMms")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String resp = new String(response.body());
                        JSONObject json = JSON.parseObject(resp);
                        // Without imgSrc in the reply the upload counts as failed, and the
                        // server's msg is shown instead.
                        if (json.getString("imgSrc") == null) {
                            CustomDialog.showAlertDialog(context, json.getString("msg"), null);
                            return;
                        }
                        // imgSrc comes back as a path on the image host, so the host is prefixed
                        // to build the full URL passed on as imgUrl.
                        String imgSrc = "http://pc.imgcenter.example" + json.getString("imgSrc");

                        Intent intent = new Intent();

                        // Only "mms" goes to SendMms; any other sendType, including null, goes to
                        // Addtvtemp.
                        if ("mms".equals(sendType)) {
                            intent.setClass(context, SendMms.class);
                        } else {
                            intent.setClass(context, Addtvtemp.class);
                        }

                        intent.putExtra("imgUrl", imgSrc);
                        // The caller is finished once the target starts, so context must be an
                        // Activity or the cast throws.
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Downloads the image at imgSrc and delivers it as the obj of a message sent to handler. The
     * bitmap arrives on the handler's own thread, not the caller's.
     */
    public void GetImage(String imgSrc, Handler handler) {
        final String src = imgSrc;

        final Handler myHandler = handler;
        // Network access runs on a new thread because Android does not allow it on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(src);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    //得到网络返回的输入流
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it can't decode, and that null is still
                    // posted to the handler.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);

                    is.close();

                    // obtainMessage binds the message to myHandler, so its handleMessage receives
                    // the bitmap.
                    Message msg = myHandler.obtainMessage();

                    msg.obj = bitmap;
                    myHandler.sendMessage(msg);

                } catch (Exception e) {

                    // On any failure the error is only printed and no message is sent, so the
                    // handler receives nothing for that request.
                    e.printStackTrace();

                }
            }
        }).start();
    }
}
