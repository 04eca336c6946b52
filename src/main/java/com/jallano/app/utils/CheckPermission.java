/*
 * Shows a permission explanation as a Snackbar with no timeout and returns it, so the caller can
 * dismiss it later, for example through HfyApplication.closePopWindow.
 */
package com.jallano.app.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * 权限说明提示
 */
public class CheckPermission {
    //显示申请权限的原因，一直显示，直到调用者关闭
    public static Snackbar showPermissionRationale(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        return snackbar;
    }
}
