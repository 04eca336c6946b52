// Stand-in for the Alipay payment SDK, which cannot run here. Payment answers unpaid (the listener's
// onError), unless a test has called setPaid(true).
package com.jallano.app.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallano.app.interfaces.OnSuccessAndErrorListener;

public class HfyAliPay {

    private static boolean paid = false;

    /** Only a test calls this, to make payment answer paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Answers on the main thread, as the SDK's result would come back. */
    public static void hfyAliPay(Context context, String username, String token, String rechargeType,
                                 final OnSuccessAndErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onSuccess("");
                } else {
                    listener.onError("：支付宝不可用，未支付");
                }
            }
        });
    }
}
