/*
 * Fetches the MMS and video-SMS point balances for a username with asynchronous OkGo POST
 * requests, stores each count in a static field on UserInfo, and can show it in a TextView. Both
 * methods follow the same path: they post the username and an action name, parse the JSON body in
 * onSuccess, read the point field, convert it to int, and then write one of two text layouts
 * chosen by isReturn. Any parse or conversion failure is printed and swallowed. In that case
 * neither the static balance nor the view changes.
 */
package com.jallano.app.utils;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class RechargeUtils {
    /**
     * 获取彩信余额
     * @param tv_point 显示彩信点数的控件
     * @param username
     */
    public static void showMmsAmount(final TextView tv_point, String username, final boolean isReturn) {
        //获取彩信余额
        OkGo.<String>post("http://mms.api-host.example/hfy_Ajax.ashx")
                .params("username",username)
                .params("action","getMMSpoint")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Copies the body to a String before it is parsed. Unlike the video
                        // method, no characters are stripped, so the body must already be plain
                        // JSON.
                        String string = new String(response.body());
                        try {
                            JSONObject jsonObject = JSON.parseObject(string);
                            String mmsPoint = jsonObject.getString("mmspoint");
                            // If mmspoint is absent or not an integer, parseInt throws here. The
                            // catch below then skips both the static update and the view update.
                            UserInfo.mmsPoint = Integer.parseInt(mmsPoint);
                            if(tv_point!=null){
                                // isReturn picks the layout. True puts the label and the count on
                                // two lines; false keeps them on one line, joined by a full-width
                                // colon.
                                if(isReturn)
                                    tv_point.setText("彩信余额\n"+mmsPoint+"条");
                                else
                                    tv_point.setText("彩信余额："+mmsPoint+"条");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only defers to the base callback. A network failure leaves the view
                        // showing whatever it had before.
                        super.onError(response);
                    }
                });
    }

    /**
     * 获取视频短信余额
     * @param tv_point
     * @param username
     */
    public static void showVmsAmount(final TextView tv_point, String username, final boolean isReturn) {
        //获取视频短信余额
        OkGo.<String>post("http://vms.api-host.example/hfy_Ajax.ashx")
                .params("username",username)
                .params("action","getVMSpoint")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Removes every parenthesis from the body, so a reply wrapped in
                        // parentheses becomes bare JSON. Parentheses inside values are removed as
                        // well.
                        String body = response.body().replace("(","").replace(")","");
                        try {
                            JSONObject jsonObject = JSON.parseObject(body);
                            String vmsPoint = jsonObject.getString("vmspoint");
                            // This static field is shared by all UserInfo instances, so any screen
                            // that reads it sees the latest successful query.
                            UserInfo.vmsPoint = Integer.parseInt(vmsPoint);
                            if(tv_point!=null){
                                if(isReturn)
                                    tv_point.setText("视频短信余额\n"+vmsPoint+"条");
                                else
                                    tv_point.setText("视频短信余额："+vmsPoint+"条");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }
}
