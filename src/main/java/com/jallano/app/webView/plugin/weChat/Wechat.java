/*
 * Bridges a page's Wechat.login call to HfyWechatPay.wxLogin and passes the returned text to the
 * page's error callback or its success callback.
 */
package com.jallano.app.webView.plugin.weChat;

import android.webkit.JavascriptInterface;

import com.jallano.app.pay.HfyWechatPay;
import com.jallano.app.webView.QinsonWebView;
import com.jallano.app.webView.plugin.PluginModel;

/**
 * 页面里的 window.Wechat：微信登录
 */
public class Wechat extends PluginModel {

    public Wechat(QinsonWebView webView) {
        super(webView);
    }

    /**
     * 页面调用 Wechat.login("success_fn(res)", "err_fn(msg)")，
     * 发起微信登录，结果含“失败”时回调 err_ 方法，否则回调 success_ 方法
     */
    @JavascriptInterface
    public void login(String funcSuccess, String funcErr) {
        // The WebView invokes JavascriptInterface methods on its JavaScript bridge thread, not on
        // the main thread.
        String result = HfyWechatPay.wxLogin(context);
        if (result.indexOf("失败") >= 0) {
            callErr(funcErr, result);
        } else {
            callSuccess(funcSuccess, result);
        }
    }
}
