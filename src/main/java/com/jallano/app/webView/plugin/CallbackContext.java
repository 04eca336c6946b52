/*
 * Sends a native result back to page JavaScript. An OK PluginResult goes to callSuccess, and any
 * other status goes to callErr. Each reads its target from the public field funcSuccess or
 * funcErr, which must be set before a result is sent. A name without the matching prefix makes the
 * call do nothing. The name is turned into a javascript: call and run through the view's execJs.
 * The success and error overloads wrap their argument in an OK or ERROR PluginResult.
 */
package com.jallano.app.webView.plugin;

import android.util.Log;

import com.jallano.app.webView.QinsonWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext  {

	private static final String LOG_TAG = "QinsonWebViewPlugin";
	private String callbackId;
	private QinsonWebView webView;
	private int changingThreads;
	protected boolean finished;
	public String funcSuccess;
	public String funcErr;
	public CallbackContext(String callbackId, QinsonWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isChangingThreads() {
		return changingThreads > 0;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void sendPluginResult(PluginResult pluginResult) {

		Log.i("hfytest", "开始回调" + "." );
		// Status is compared by ordinal, so ERROR and every other non-OK status go to callErr.
		if (pluginResult.getStatus() == PluginResult.Status.OK.ordinal()) {
			this.callSuccess(pluginResult);
		} else {
			this.callErr(pluginResult);
		}
	}

	public boolean isSuccess(String funcName) {
		if (funcName == null) {
			return false;
		}

		String name = funcName.toLowerCase();
		// The prefix check ignores case but needs index 0, so "Success_done" passes and
		// "on_success_done" fails.
		return name.indexOf("success_") == 0;
	}

	public boolean isErr(String funcName) {
		if (funcName == null) {
			return false;
		}
		
		String name = funcName.toLowerCase();
		return name.indexOf("err_") == 0;
	}

	public void callSuccess(PluginResult pluginResult) {
		String funcName = this.funcSuccess;
		if (this.isSuccess(funcName)) {
			String result = pluginResult.getMessage();
			Log.i("hfytest", result);
			// "success_onDone(x)" becomes "onDone(x)", giving startIndex 7, endIndex 8 and
			// methodName "onDone". A bare "onDone" gets "()" appended, so both indexes are 7.
			funcName = funcName.replace("success_", "");
			//没有括号的按无参方法处理
			if (funcName.indexOf('(') < 0) funcName += "()";
			int startIndex = funcName.indexOf('(') + 1;
			int endIndex = funcName.indexOf(')');
			String methodName = funcName.substring(0, startIndex - 1);
			String param = funcName.substring(startIndex, endIndex);
			Log.i("hfytest","javascript:" + methodName + "(\"" + result + "\")");

			// Equal indexes mean empty parentheses, so the call has no argument. Otherwise the
			// text in the parentheses is ignored and the message is inserted unquoted, so the page
			// evaluates it as a JavaScript expression.
			if (startIndex == endIndex) {
				//无参方法
				webView.execJs("javascript:" + methodName + "()", null);
			} else {
				//有参方法
				webView.execJs("javascript:" + methodName + "(" +  result + ")", null);
			}

		}
	}

	public void callErr(PluginResult pluginResult) {
		String funcName = this.funcErr;
		if (this.isErr(funcName)) {
			String result = pluginResult.getMessage();
			funcName = funcName.replace("err_", "");
			//没有括号的按无参方法处理
			if (funcName.indexOf('(') < 0) funcName += "()";
			int startIndex = funcName.indexOf('(') + 1;
			int endIndex = funcName.indexOf(')');
			String methodName = funcName.substring(0, startIndex - 1);
			String param = funcName.substring(startIndex, endIndex);
			Log.e("hfytest" , methodName);
			Log.e("hfytest", param);
			// With arguments, JSONObject.quote turns the message into an escaped string literal.
			// String.valueOf makes a null message the text "null".
			if (startIndex == endIndex) {
				//无参方法
				webView.execJs("javascript:" + methodName + "()", null);
			} else {
				//有参方法
				webView.execJs("javascript:" + methodName + "(" + JSONObject.quote(String.valueOf(result)) + ")", null);
			}
		}
	}

	/**
	 * Helper for success callbacks that just returns the Status.OK by default
	 *
	 * @param message The message to add to the success result.
	 */
	public void success(JSONObject message) {
		// Each success overload wraps its value in an OK result and goes through sendPluginResult.
		this.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(String message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(byte[] message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(int message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

 public void success() {
		this.sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

 /**
  * Each error overload builds an ERROR result, which sendPluginResult routes to callErr.
  */
 public void error(JSONObject message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

 public void error(String message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

 public void error(int message) {
		this.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

}
