// Stand-in for the WeChat Pay and WeChat sign-in SDK, which cannot run here. Payment answers unpaid
// (the listener's onError), unless a test has called setPaid(true). Sign-in answers that WeChat is not
// available, with a text holding "失败".
package com.jallano.app.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallano.app.interfaces.OnSuccessAndErrorListener;

public class HfyWechatPay {

    private static boolean paid = false;

    /** Only a test calls this, to make payment answer paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Answers on the main thread, as the SDK's result would come back. */
    public static void hfyPay(Context context, String username, String token, String rechargeType,
                              String packageName, final OnSuccessAndErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onSuccess("");
                } else {
                    listener.onError("：微信支付不可用，未支付");
                }
            }
        });
    }

    public static String wxLogin(Context context) {
        return "微信登录失败：微信不可用";
    }
}
