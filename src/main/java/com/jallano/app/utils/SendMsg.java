/*
 * Submits a message-send request for the logged-in user and reports the server's reply in a
 * dialog. The constructor takes the shared UserInfo from the application object. sendPubMsg then
 * posts the stored username and token with the recipients, text, send type and send time. When the
 * reply's status is "1", it updates the stored balance before showing the server's msg text.
 */
package com.jallano.app.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class SendMsg {

    private UserInfo userInfo;
    private Context context;

    public SendMsg(Context context){
        // The cast requires the context's application object to be an HfyApplication; any other
        // application class throws ClassCastException.
        HfyApplication hfyApplication = (HfyApplication) context.getApplicationContext();
        // Holds the application's UserInfo object itself, so the balance update after a send is
        // visible wherever that object is used.
        userInfo = hfyApplication.userInfo;
        this.context = context;
    }
    public  void sendPubMsg(String hm, String nr,String bsdx,String sendTime) {
        OkGo.<String>post("https://push.api-host.example/submit_ajax.ashx")
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("receive", hm)
                .params("msg", nr)
                .params("action", "sendMsg2")
                .params("sendtype", bsdx)
                .params("sendtime", sendTime)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = new String(response.body());
                        JSONObject jsonObject = JSON.parseObject(body);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        // Only status "1" updates the balance. setAmount(String) also recomputes
                        // and stores the point count derived from the new amount.
                        if (status.equals("1")) {
                            userInfo.setAmount(jsonObject.getString("amount"));

                        }
                        // The dialog appears for success and failure alike and shows whatever msg
                        // the server returned.
                        CustomDialog.showAlertDialog(context, msg, null);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }
}
