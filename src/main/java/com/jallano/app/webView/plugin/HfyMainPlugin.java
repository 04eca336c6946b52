/*
 * Methods exposed to page JavaScript through @JavascriptInterface, so they run on the WebView's
 * JavaBridge thread rather than the UI thread. They start MainActivity or Send from the view's
 * context, copy text to the clipboard, and answer a callback-style navContact by running a named
 * page function through execJs. The constructor casts its WebView, so it must be a QinsonWebView.
 */
package com.jallano.app.webView.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jallano.app.MainActivity;
import com.jallano.app.Send;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.webView.QinsonWebView;

public class HfyMainPlugin {
    private QinsonWebView webView;

    public HfyMainPlugin(WebView view) {
        this.webView = (QinsonWebView) view;
    }

    @JavascriptInterface
    public void navContact(String msg) {
        System.out.println("hfytest" + msg);
        // The one-argument form only prints msg before opening MainActivity.
        Intent intent = new Intent( webView.getContext(),MainActivity.class);
        webView.getContext().startActivity(intent);
    }

    @JavascriptInterface
    public String navContact(String msg, String callback) {
        Log.e("hfytest", msg);

        //把callback里面的空格删掉，前缀不分大小写
        String clearCallback = callback == null ? null : callback.replace(" ", "");
        if (clearCallback != null && clearCallback.toLowerCase().indexOf("success_") == 0) {
            //处理完清除success_
            clearCallback = clearCallback.substring("success_".length());
            //没有括号的按无参方法处理
            if (clearCallback.indexOf('(') < 0) clearCallback += "()";
            //处理完清除后开始截取（，）中的内容
            int startIndex = clearCallback.indexOf('(');
            int endIndex = clearCallback.indexOf(')');
            String methodName = clearCallback.substring(0, startIndex);
            String param = clearCallback.substring(startIndex + 1, endIndex);
            Log.e("hfytest" ,methodName);
            Log.e("hfytest", param);
            // Here startIndex is the parenthesis itself, so "onDone()" gives 6 and 7 and counts as
            // no-argument. With arguments, the page function receives the fixed string "OK", not
            // the bracketed text.
            if (startIndex + 1== endIndex) {
                //无参方法

                webView.execJs("javascript:" + methodName + "()", null);
            } else {
                //有参方法
                webView.execJs("javascript:" + methodName + "(\"" + "OK" + "\")", null);
            }

        }
        // JavaScript gets "ok" whatever the callback was, even null or without the prefix.
        return "ok";
    }

    @JavascriptInterface
    public void send(String msg, String sendTime) {
        //执行send方法  h5传入msg 发送时间
        Intent intent = new Intent( webView.getContext(), Send.class);
        intent.putExtra("msg",msg);
        intent.putExtra("sendTime",sendTime);
        webView.getContext().startActivity(intent);
    }

    /**
     * Delegating with "" means Send always finds a sendTime extra.
     */
    @JavascriptInterface
    public void send(String msg) {
        //执行send方法  h5传入msg
        send(msg, "");
    }

    @JavascriptInterface
    public void copy(String msg) {
        ClipboardManager cmb = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is the clip's description, and msg is stored as plain text.
        ClipData clipData = ClipData.newPlainText("Label", msg);
        cmb.setPrimaryClip(clipData);

        webView.post(new Runnable() {   // JS calls this on the JavaBridge thread; a dialog needs the UI thread
            public void run() {
                CustomDialog.showAlertDialog(webView.getContext(), "复制成功", null);
            }
        });
    }

}
