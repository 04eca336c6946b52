package com.jallano.app;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallano.app.mms.SendMms;
import com.jallano.app.vms.Addtvtemp;
import com.jallano.app.vms.SendVms;
import com.jallano.app.webView.HfyWebView;
import com.jallano.app.webView.QinsonWebView;
import com.jallano.app.webView.plugin.CallbackContext;
import com.jallano.app.webView.plugin.HfyMainPlugin;
import com.jallano.app.webView.plugin.weChat.Wechat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: WebActivity and its bridges, the tip pages, PayResult. */
public class WebJobsTest extends AppTest {

    @Test
    public void job53_webPageWithBridges() throws Exception {
        logIn(newAccount("8.00"));
        // The data extra names the page inside the www assets, and the title extra becomes the
        // header text.
        WebActivity web = open(WebActivity.class, new Intent().putExtra("data", "Ad.html").putExtra("title", "短信模板"));
        assertEquals("短信模板", text(web, R.id.label_title));
        WebView view = web.findViewById(R.id.web_main);
        assertEquals("file:///android_asset/www/Ad.html", shadowOf(view).getLastLoadedUrl());
        assertAsset("Ad.html");
        assertTrue(shadowOf(view).getJavascriptInterface("Wechat") instanceof Wechat);
        HfyMainPlugin hfy = (HfyMainPlugin) shadowOf(view).getJavascriptInterface("hfy");

        // The page passes only a date, and Send shows it as a timed send at 10:00:00 on that day.
        onJavaBridge(() -> hfy.send("国庆快乐！", "2030-10-01"));
        Send send = open(Send.class, started(Send.class));
        assertEquals("国庆快乐！", text(send, R.id.et_content));
        assertEquals("定时发送：2030-10-01 10:00:00", text(send, R.id.tv_chkTime));

        onJavaBridge(() -> hfy.copy("复制这段"));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制这段", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", dialogMessage());

        onJavaBridge(() -> hfy.navContact("contact"));
        started(MainActivity.class);

        // Tabs 2 and 3 reload the same WebView. Other tabs start MainActivity with the tab's index
        // as the data extra, for example "4" for navigation_my.
        BottomNavigationView nav = web.findViewById(R.id.nav_view);   // tabs 2, 3 load in place, the rest open MainActivity
        nav.setSelectedItemId(R.id.navigation_pubHoliday);
        assertEquals("file:///android_asset/www/pubHoliday.html", shadowOf(view).getLastLoadedUrl());
        nav.setSelectedItemId(R.id.navigation_my);
        assertEquals("4", started(MainActivity.class).getStringExtra("data"));
    }

    /** Page callbacks keep their case and may leave out the parentheses; confirm() asks; no http content on a page. */
    @Test
    public void callbacksConfirmAndMixedContent() throws Exception {
        WebActivity web = open(WebActivity.class, new Intent().putExtra("data", "Ad.html").putExtra("title", "短信模板"));
        QinsonWebView view = web.findViewById(R.id.web_main);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        HfyMainPlugin hfy = (HfyMainPlugin) shadowOf(view).getJavascriptInterface("hfy");
        Wechat wechat = (Wechat) shadowOf(view).getJavascriptInterface("Wechat");
        // The success_ prefix is stripped and the name's case is kept, so "success_showList()"
        // runs showList().
        onJavaBridge(() -> assertEquals("ok", hfy.navContact("contact", "success_showList()")));
        assertCalled(view, "showList()");
        // A name without parentheses gets them appended: "success_showList" also runs showList().
        onJavaBridge(() -> hfy.navContact("contact", "success_showList"));
        assertCalled(view, "showList()");
        // The login fails here, so the error callback runs: "err_onFail" becomes onFail().
        onJavaBridge(() -> wechat.login("success_onLogin(res)", "err_onFail"));   // WeChat is not available here
        assertCalled(view, "onFail()");
        // The argument is not passed into the page call; "ok" still produces onLogin() with empty
        // parentheses.
        wechat.callSuccess("success_onLogin", "ok");
        assertCalled(view, "onLogin()");
        CallbackContext context = new CallbackContext("1", view);
        context.funcSuccess = "success_onDone";
        context.success("ok");
        assertCalled(view, "onDone()");

        // The chrome client answers a page's confirm() with a native alert that shows the page's
        // message.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "file:///android_asset/www/Ad.html", "确定离开？", null);
        assertEquals("确定离开？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The tip pages: HfyWebView on SendVms and Addtvtemp, CustomDialog.showHtml from SendMms and SendVms. */
    @Test
    public void tipPagesAndPayResult() throws Exception {
        logIn(newAccount("8.00"));
        SendVms vms = open(SendVms.class);
        assertEquals("file:///android_asset/www/VmsSendTip.html", shadowOf((HfyWebView) vms.findViewById(R.id.web_tips)).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/VmsSendTip.html", htmlDialogUrl(vms));
        Addtvtemp mould = open(Addtvtemp.class);
        assertEquals("file:///android_asset/www/VmsMouldTip.html", shadowOf((HfyWebView) mould.findViewById(R.id.web_tips)).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/MmsSendTip.html", htmlDialogUrl(open(SendMms.class)));
        for (String page : new String[]{"VmsSendTip.html", "VmsMouldTip.html", "MmsSendTip.html"}) assertAsset(page);

        PayResult result = open(PayResult.class);
        click(result, R.id.btn_define);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps the screen's tip link and returns the page the dialog loads. */
    private String htmlDialogUrl(Activity screen) {
        click(screen, R.id.tv_sendTip);
        WebView html = ShadowDialog.getLatestDialog().findViewById(R.id.web_html);
        return shadowOf(html).getLastLoadedUrl();
    }

    private void assertAsset(String page) throws Exception {
        try (InputStream in = app.getAssets().open("www/" + page)) {
            // The first byte must be above zero: a missing file throws, and an empty file reads -1
            // and fails.
            assertTrue(in.read() > 0);
        }
    }

    private void assertCalled(WebView view, String js) {
        // Callbacks are posted back to the main looper, so it is drained before the last evaluated
        // script is read.
        idle();
        assertEquals("javascript:" + js, shadowOf(view).getLastEvaluatedJavascript());
    }

    /** Pages call the bridge on WebView's JavaBridge thread, not the UI thread. */
    private static void onJavaBridge(Runnable call) throws Exception {
        // A lambda cannot assign a local variable, so a one-slot array carries the failure out of
        // the thread.
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        // Rethrowing after join makes a failure on the bridge thread fail the test; otherwise it
        // would be lost with that thread.
        if (failed[0] != null) throw new AssertionError("bridge call failed", failed[0]);
    }
}
