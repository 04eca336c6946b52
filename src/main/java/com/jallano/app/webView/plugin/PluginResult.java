/*
 * Holds a callback status as its enum ordinal (OK is 0, ERROR is 1). The message is already turned
 * into JavaScript literal text, and getMessage returns it unchanged.
 */
package com.jallano.app.webView.plugin;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件回调的结果：状态和已编码成 JS 字面量的消息（CallbackContext 把消息原样拼进 JS 调用）
 */
public class PluginResult {

    public enum Status {
        OK,
        ERROR
    }

    private final int status;
    private final String encodedMessage;

    /**
     * Uses the status name as the message, so new PluginResult(Status.OK) carries the quoted text
     * "OK".
     */
    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        // quote wraps the text in double quotes and escapes quotes and backslashes inside, so the
        // result is a valid string literal.
        this.encodedMessage = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = message.toString();
    }

    // 二进制数据以 Base64 文本传给页面
    public PluginResult(Status status, byte[] data) {
        this.status = status.ordinal();
        this.encodedMessage = JSONObject.quote(Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public PluginResult(Status status, int i) {
        this.status = status.ordinal();
        this.encodedMessage = "" + i;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return encodedMessage;
    }
}
