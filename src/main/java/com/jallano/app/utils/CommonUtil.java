/*
 * Collects small helpers: a guest check that blocks a feature by prompting the user to register, a
 * check of the mainland mobile number format, and encoding of a bitmap as Base64 JPEG.
 */
package com.jallano.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.jallano.app.Register;

import java.io.ByteArrayOutputStream;

/**
 * 公共方法
 */
public class CommonUtil {

    /**
     * 是否游客：没有登录的用户名时提示去注册登录，并返回 true
     */
    public static boolean isVisitor(final Context context) {
        UserInfo userInfo = new UserInfo(context);//判断状态
        String username = userInfo.getUsername();
        // A missing or empty stored username counts as a guest. The method returns true at once,
        // and the move to the register page happens only after the user confirms the alert.
        if (TextUtils.isEmpty(username)) {
            CustomDialog.showAlertDialog(context, "您当前是游客登录，不能使用此功能。现在就去注册登录吧。", new CustomDialog.ResultCallBack() {
                @Override
                public void callback(boolean confirm) {
                    Intent intent = new Intent();
                    // NEW_TASK is needed when context is not an activity, and CLEAR_TASK drops the
                    // existing screens so that the register page starts a fresh stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, Register.class);
                    context.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 是否手机号码（大陆手机号：1开头，第二位3-9，共11位）
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // E.g. 13912345678 matches, 12912345678 fails on its second digit, and +8613912345678
        // fails because no prefix is allowed here.
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 图片转 base64（JPEG）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG at maximum quality, and NO_WRAP keeps the Base64 output on a
        // single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
