/*
 * Reads the stored user's name and asks RechargeUtils.showVmsAmount to fetch the video SMS
 * balance, passing no view and false.
 */
package com.jallano.app.vms;

import android.content.Context;

import com.jallano.app.utils.RechargeUtils;
import com.jallano.app.utils.UserInfo;

public class VmsUtil {

    /**
     * 获取视频短信余额，存入 UserInfo.vmsPoint
     *
     * @param context
     */
    public static void getVmsAmount(Context context) {
        UserInfo userInfo = new UserInfo(context);
        RechargeUtils.showVmsAmount(null, userInfo.getUsername(), false);
    }
}
