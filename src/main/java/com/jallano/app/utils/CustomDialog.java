/*
 * Builds dialogs from a layout with a fixed window size, gravity and optional animation, and
 * offers ready-made alert, confirm, agreement, HTML and loading dialogs. The button dialogs all go
 * through showWithButtons. It shows a non-cancelable dialog and, through closeOnClick, binds
 * btn_submit to callback(true) and btn_cancel to callback(false), so the result reaches the caller
 * only when a button is tapped. Widths are fractions of the screen width: 80% for the message
 * dialogs and 90% for the HTML one.
 */
package com.jallano.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallano.app.R;

/**
 * 自定义弹窗：按布局、大小、位置显示；以及提示框、确认框、协议框、网页说明框和加载框
 */
public class CustomDialog extends Dialog {

    public interface ResultCallBack {
        void callback(boolean confirm);
    }

    /**
     * @param width     窗口宽
     * @param height    窗口高
     * @param layout    内容布局
     * @param style     主题
     * @param gravity   位置
     * @param animation 窗口动画，0 为不用
     */
    public CustomDialog(Context context, int width, int height, int layout, int style, int gravity, int animation) {
        // The content view is set in the constructor, before the window is adjusted, so
        // findViewById works on the dialog as soon as it is built.
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
        // Zero skips setWindowAnimations, leaving the style's window animation in place.
        if (animation != 0) {
            window.setWindowAnimations(animation);
        }
    }

    //屏幕宽的 80%
    private static int dialogWidth(Context context) {
        // E.g. a screen 1080 pixels wide gives a dialog 864 pixels wide.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
    }

    /**
     * 提示框，只有一个确定按钮，点确定后回调 true
     */
    public static void showAlertDialog(Context context, String msg, final ResultCallBack callBack) {
        CustomDialog dialog = showWithButtons(context, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_alert, callBack);
        ((TextView) dialog.findViewById(R.id.alterMsg)).setText(msg);
    }

    /**
     * 确认框，点确定回调 true，点取消回调 false
     */
    public static void showConfirmDialog(Context context, String msg, final ResultCallBack callBack) {
        CustomDialog dialog = showWithButtons(context, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_confirm, callBack);
        ((TextView) dialog.findViewById(R.id.alterMsg)).setText(msg);
    }

    /**
     * 用户协议框，点同意回调 true，点不同意回调 false；返回弹窗，调用者可以改写内容 alterMsg
     */
    public static CustomDialog showAgreeConfirmDialog(Context context, String msg, final ResultCallBack callBack) {
        // Height is 60% of the screen height, e.g. 1920 × 0.6 = 1152 pixels; the HTML dialog uses
        // 70% the same way.
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6);
        CustomDialog dialog = showWithButtons(context, dialogWidth(context), height, R.layout.dialog_agree, callBack);
        ((TextView) dialog.findViewById(R.id.alterMsg)).setText(msg);
        return dialog;
    }

    /**
     * 网页说明框：显示 assets/www 下的页面，点“我知道了”关闭并回调 true
     */
    public static void showHtml(Context context, String htmlName, final ResultCallBack callBack) {
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        CustomDialog dialog = showWithButtons(context, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9), height,
                R.layout.dialog_html, callBack);
        ((WebView) dialog.findViewById(R.id.web_html)).loadUrl("file:///android_asset/www/" + htmlName);
    }

    //按布局显示弹窗（返回键关不掉，保证回调）：确定 btn_submit 回调 true，取消 btn_cancel（有的话）回调 false
    private static CustomDialog showWithButtons(Context context, int width, int height, int layout, ResultCallBack callBack) {
        // Every button dialog uses the Theme_dialog style, centre gravity and no animation.
        CustomDialog dialog = new CustomDialog(context, width, height, layout, R.style.Theme_dialog, Gravity.CENTER, 0);
        dialog.setCancelable(false);
        dialog.show();
        // closeOnClick skips any id the layout lacks, so layouts that have only btn_submit work as
        // well.
        closeOnClick(dialog, R.id.btn_submit, true, callBack);
        closeOnClick(dialog, R.id.btn_cancel, false, callBack);
        return dialog;
    }

    private static void closeOnClick(final Dialog dialog, int id, final boolean result, final ResultCallBack callBack) {
        View button = dialog.findViewById(id);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback can open
                // another dialog or start an activity. A null callback only closes the dialog.
                dialog.dismiss();
                if (callBack != null) {
                    callBack.callback(result);
                }
            }
        });
    }

    /**
     * 加载框，调用者自己 show 和 dismiss
     */
    public static Dialog loadingDialog(Context context) {
        Dialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_loading, R.style.Theme_dialog, Gravity.CENTER, 0);
        // Unlike the button dialogs, the back key can cancel the loading dialog, but a touch
        // outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
