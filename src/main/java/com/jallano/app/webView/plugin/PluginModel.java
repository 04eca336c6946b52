/*
 * Base for plugins that hold a QinsonWebView and its context. Its helpers turn a "success_" or
 * "err_" prefixed function name into a JavaScript call. Unlike CallbackContext, the caller passes
 * both the name and the value, and any argument is sent as a quoted string literal.
 */
package com.jallano.app.webView.plugin;

import android.content.Context;
import android.util.Log;

import com.jallano.app.webView.QinsonWebView;

import org.json.JSONObject;

public class PluginModel {
    protected QinsonWebView webView;
    protected Context context;
    public PluginModel(QinsonWebView webView) {
        this.webView = webView;
        // A null view throws here, since the context is read from it.
        this.context = webView.getContext();
    }

    public boolean isSuccess(String funcName) {
        if (funcName == null) {
            return false;
        }

        String name = funcName.toLowerCase();
        // Matches only at index 0 and ignores case, as in CallbackContext.
        return name.indexOf("success_") == 0;
    }

    public boolean isErr(String funcName) {
        if (funcName == null) {
            return false;
        }

        String name = funcName.toLowerCase();
        return name.indexOf("err_") == 0;
    }

    public void callSuccess(String funcSuccess, String param) {
        String funcName = funcSuccess;
        if (this.isSuccess(funcName)) {
            // "success_onDone(v)" gives methodName "onDone" with startIndex 7 and endIndex 8. The
            // bracketed text p is only logged.
            funcName = funcName.replace("success_", "");
            //没有括号的按无参方法处理
            if (funcName.indexOf('(') < 0) funcName += "()";
            int startIndex = funcName.indexOf('(') + 1;
            int endIndex = funcName.indexOf(')');
            String methodName = funcName.substring(0, startIndex - 1);
            String p = funcName.substring(startIndex, endIndex);
            Log.e("hfytest" ,methodName);
            Log.e("hfytest", p);
            // The page receives the caller's param, quoted, with null sent as "null". Empty
            // parentheses call the function with no argument.
            if (startIndex == endIndex) {
                //无参方法
                webView.execJs("javascript:" + methodName + "()", null);
            } else {
                //有参方法
                webView.execJs("javascript:" + methodName + "(" + JSONObject.quote(String.valueOf(param)) + ")", null);
            }

        }
    }

    public void callErr(String funcErr, String param) {
        String funcName = funcErr;
        if (this.isErr(funcName)) {
            // "err_onFail(e)" becomes "onFail(e)", giving methodName "onFail" with startIndex 7
            // and endIndex 8.
            funcName = funcName.replace("err_", "");
            //没有括号的按无参方法处理
            if (funcName.indexOf('(') < 0) funcName += "()";
            int startIndex = funcName.indexOf('(') + 1;
            int endIndex = funcName.indexOf(')');
            String methodName = funcName.substring(0, startIndex - 1);
            String p = funcName.substring(startIndex, endIndex);
            Log.e("hfytest" , methodName);
            Log.e("hfytest", p);
            // As in callSuccess, the quoted param replaces the bracketed text.
            if (startIndex == endIndex) {
                //无参方法
                webView.execJs("javascript:" + methodName + "()", null);
            } else {
                //有参方法
                webView.execJs("javascript:" + methodName + "(" + JSONObject.quote(String.valueOf(param)) + ")", null);
            }
        }
    }

}
