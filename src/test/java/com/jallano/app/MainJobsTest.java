/*
 * Robolectric tests that enter the main screen, either by logging in a fresh account or as a
 * guest, then tap its five bottom tabs, its entries and the screens they lead to. Each tap is
 * checked through the activity it starts, the dial or browse address it opens, or the guest prompt
 * it shows instead. Taps on the "me" and console tabs are driven as tables of view id and expected
 * target through opens and guestBlocked. enter drains every intent started while getting in, so
 * each later check sees only what the test's own taps caused. Back presses are run under a
 * temporary security manager that turns the app's exit request into a catchable exception.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallano.app.mms.ImgView2;
import com.jallano.app.mms.MmsSendlist;
import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.mms.SendMms;
import com.jallano.app.ui.ad.AdFragment;
import com.jallano.app.ui.console.ConsoleFragment;
import com.jallano.app.ui.contactGroup.ContactGroupFragment;
import com.jallano.app.ui.holiday.PubHoliday;
import com.jallano.app.ui.my.MyFragment;
import com.jallano.app.vms.RechargeVMS;
import com.jallano.app.vms.SendVms;
import com.jallano.app.vms.VmsSendlist;
import com.jallano.app.vms.VmsTemp;
import com.jallano.app.webView.plugin.HfyMainPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JzvdStd;
import host.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 to 20: the main screen and its tabs ("me", ads, console), about, help, certificate and the videos. */
public class MainJobsTest extends AppTest {
    /**
     * The prompt text a guest gets instead of a members-only screen; guestBlocked compares each
     * dialog's message with it.
     */
    private static final String GUEST = "您当前是游客登录，不能使用此功能。现在就去注册登录吧。";
    /**
     * TABS, ICONS and ICONS2 are parallel arrays: position i in each belongs to the same tab, and
     * assertIcons relies on that order.
     */
    private static final int[] TABS = {R.id.navigation_contactGroup, R.id.navigation_console,
            R.id.navigation_pubHoliday, R.id.navigation_ad, R.id.navigation_my};
    private static final int[] ICONS = {R.drawable.ic_btn_tellist, R.drawable.ic_btn_console,
            R.drawable.ic_btn_holiday, R.drawable.ic_btn_ad, R.drawable.ic_btn_config};
    private static final int[] ICONS2 = {R.drawable.ic_btn_tellist2, R.drawable.ic_btn_console2,
            R.drawable.ic_btn_holiday2, R.drawable.ic_btn_ad2, R.drawable.ic_btn_config2};

    /**
     * Walks all five tabs in menu order and checks the shown destination and the icon swap for
     * each; then checks the double back press that leaves the app.
     */
    @Test
    public void job13_fiveTabsSwapIconsAndBackTwiceCloses() {
        MainActivity main = enter(newAccount("8.00"));
        assertEquals(5, nav(main).getMenu().size());
        assertTrue(shown(main) instanceof ContactGroupFragment);
        assertIcons(main, R.id.navigation_contactGroup);
        tab(main, R.id.navigation_console);
        assertTrue(shown(main) instanceof ConsoleFragment);
        assertIcons(main, R.id.navigation_console);
        tab(main, R.id.navigation_pubHoliday);
        // The holiday tab starts an activity rather than showing a fragment, so the started intent
        // is checked instead.
        started(PubHoliday.class);
        assertIcons(main, R.id.navigation_pubHoliday);
        tab(main, R.id.navigation_ad);
        assertTrue(shown(main) instanceof AdFragment);
        assertIcons(main, R.id.navigation_ad);
        tab(main, R.id.navigation_my);
        Fragment me = shown(main);
        assertTrue(me instanceof MyFragment);
        assertIcons(main, R.id.navigation_my);
        tab(main, R.id.navigation_my);                      // the current tab again: not reloaded
        // Compared with == so that only the same instance passes, which proves the fragment was
        // not rebuilt.
        assertTrue(me == shown(main));
        assertIcons(main, R.id.navigation_my);

        // Baseline count, so the check below counts only the two warnings caused by these presses.
        int toasts = ShadowToast.shownToastCount();
        // The first press returns false: no exit was asked for, only the warning toast shows.
        assertFalse(back(main));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        sleep(3300);                                        // the window has passed: this press only warns again
        assertFalse(back(main));
        // Two more toasts, one warning per press.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        assertTrue(back(main));                             // within 3 s: the app closes
        // Besides asking the JVM to exit, the activity is also finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void job14_meTabShowsAccountAndOpensItsScreens() {
        // The points are set before entering, so the "me" tab must show these values rather than
        // defaults.
        Account a = newAccount("8.00");
        a.mmsPoints = 30;
        a.vmsPoints = 40;
        MainActivity main = enter(a);
        tab(main, R.id.navigation_my);
        // Polled with waitFor because these three texts are not yet set when tab returns.
        waitFor(() -> text(main, R.id.text_caixin).equals("彩信余额\n30条")
                && text(main, R.id.text_shipin).equals("视频短信余额\n40条")
                && text(main, R.id.tv_beian).contains("备案号：京ICP备00000000号-1A"));
        // The account holds 8.00 yuan; at 0.08 per message that is 8.00 / 0.08 = 100 messages.
        assertEquals("短信余额 \n100条", text(main, R.id.text_total));
        // The phone number is masked: its first three digits, four stars, then everything from
        // index 7. For example, 13812345678 shows as 138****5678.
        assertEquals(a.phone.substring(0, 3) + "****" + a.phone.substring(7), text(main, R.id.text_Phone));
        // The account is not verified, so the verify entry and its row show and the verified badge
        // row stays hidden. The authState "1" case below reverses all three.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_renzheng).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout17).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_renzheng).getVisibility());
        // In the table, both text_total and cl_cz lead to Recharge. The last pair is an address,
        // so opened expects a browse intent.
        opens(main, R.id.cl_sended, Sended.class, R.id.cl_vms_sended, VmsSendlist.class,
                R.id.cl_mms_sended, MmsSendlist.class, R.id.cl_setSign, Sign.class, R.id.cl_wybjs, AboutPc.class,
                R.id.cl_aboutApp, AboutApp.class, R.id.cl_help, ConfigAbout.class, R.id.cl_wxts, ConfigTips.class,
                R.id.cl_cz, Recharge.class, R.id.text_total, Recharge.class, R.id.text_caixin, RechargeMMS.class,
                R.id.text_shipin, RechargeVMS.class, R.id.cl_renzheng, AuthPerson.class,
                R.id.cl_zhgl, ConfigAccount.class, R.id.cl_gszz, Cert.class, R.id.ib_qianDao, Qiandao.class,
                R.id.cl_wdkf, "http://app.sms-vendor.example/kf.html");
    }

    @Test
    public void meTabForAGuestAndForAVerifiedAccount() {
        // A null account enters as a guest.
        MainActivity guest = enter(null);
        tab(guest, R.id.navigation_my);
        assertEquals("游客", text(guest, R.id.text_Phone));
        assertEquals("短信余额 \n0条", text(guest, R.id.text_total));
        guestBlocked(guest, R.id.cl_sended, R.id.cl_setSign, R.id.cl_cz, R.id.cl_renzheng, R.id.ib_qianDao);
        // These two entries stay open to guests.
        opens(guest, R.id.cl_aboutApp, AboutApp.class, R.id.text_caixin, RechargeMMS.class);
        click(guest, R.id.cl_sended);
        dialogMessage();
        confirm();                                          // the prompt's OK leads to Register
        // Masking keeps only the two bits under test; both must be set, so Register starts in a
        // new task that replaces the old back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started(Register.class).getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // 1.60 / 0.08 = 20, the balance checked below.
        Account a = newAccount("1.60");                     // 1.60 yuan buys 20 messages of 0.08
        // "1" marks the account as verified.
        a.authState = "1";
        MainActivity main = enter(a);
        tab(main, R.id.navigation_my);
        assertEquals("短信余额 \n20条", text(main, R.id.text_total));
        assertEquals(View.GONE, main.findViewById(R.id.cl_renzheng).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayout17).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_renzheng).getVisibility());
    }

    @Test
    public void job15_adsTabTipsAndCategories() {
        MainActivity main = enter(newAccount("8.00"));
        // Taken before the tab switch and checked after it: opening the tab must make exactly one
        // request, to the submit endpoint.
        List<String> asked = requestUrls();
        tab(main, R.id.navigation_ad);
        waitFor(() -> text(main, R.id.tv_tips).contains("超过70字的短信按60字一条计费"));
        assertEquals(Arrays.asList("https://app.sms-service.example/submit_ajax.ashx"), asked);
        // LinkMovementMethod is what makes links inside the tips text tappable.
        assertTrue(((TextView) main.findViewById(R.id.tv_tips)).getMovementMethod() instanceof LinkMovementMethod);
        // views and ids are parallel: tv_1 opens group 231, and so on up to tv_8, which opens 275.
        // The groupName extra must equal the tapped label's own text.
        int[] views = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8};
        int[] ids = {231, 232, 236, 238, 270, 271, 274, 275};
        Intent list = null;
        for (int i = 0; i < views.length; i++) {
            click(main, views[i]);
            list = started(DxList.class);
            assertEquals(ids[i], list.getIntExtra("groupId", 0));
            assertEquals(text(main, views[i]), list.getStringExtra("groupName"));
        }
        // list holds the intent from the last tap (tv_8), and the list screen built from it shows
        // this title.
        assertEquals("温馨短信", text(open(DxList.class, list), R.id.label_title));
        // tv_9 is not a group; it opens the help page.
        opens(main, R.id.tv_9, PageHelp.class);
    }

    @Test
    public void tipsOnceFetchedAreShownFromTheApplication() {
        // With tips already stored on the application, the tab shows them with no waiting, and
        // ConfigTips shows the same text.
        app.configTips = "<p>已取到的提示</p>";
        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_ad);
        // trim is needed because HTML rendering of a paragraph adds trailing line breaks.
        assertEquals("已取到的提示", text(main, R.id.tv_tips).trim());
        assertEquals("已取到的提示", text(open(ConfigTips.class), R.id.tv_con).trim());
    }

    @Test
    public void job16_consoleEntriesOpenTheirScreens() {
        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_console);
        // The banner and the service entry both dial the same tel: number, so opened expects
        // ACTION_DIAL. time_sendtvmsg leads to the VMS send list, not to SendVms.
        opens(main, R.id.console_banner, "tel:400-000-0000", R.id.cl_wdkf, "tel:400-000-0000",
                R.id.cl_wybjs, AboutPc.class, R.id.shipin_cz, RechargeVMS.class, R.id.tv_video, Video.class,
                R.id.mms_cz, RechargeMMS.class, R.id.online_cz, Recharge.class, R.id.msg_cz, Recharge.class,
                R.id.cl_cz, Recharge.class, R.id.free_test, DxTest.class, R.id.free_test2, DxTest.class,
                R.id.faqs, PageHelp.class, R.id.cl_gszz, Cert.class, R.id.cl_gywm, About.class,
                R.id.cl_wxts, ConfigTips.class, R.id.cl_setSign, Sign.class, R.id.send_caixin, SendMms.class,
                R.id.fs_caixin, SendMms.class, R.id.time_sendcaixin, SendMms.class, R.id.send_tvmsg, SendVms.class,
                R.id.fs_tvmsg, SendVms.class, R.id.time_sendtvmsg, VmsSendlist.class, R.id.temp_tv, VmsTemp.class,
                R.id.temp_caixin, ImgView2.class, R.id.send_msg, Send.class, R.id.fs_msg, Send.class,
                R.id.time_sendmsg, Send.class);
        // temp_msg starts no screen; it switches the bottom bar to the ads tab, which also moves
        // the selected icon there.
        click(main, R.id.temp_msg);
        assertEquals(R.id.navigation_ad, nav(main).getSelectedItemId());
        assertTrue(shown(main) instanceof AdFragment);
        assertIcons(main, R.id.navigation_ad);
    }

    @Test
    public void consoleForAGuestAndItsScheduledEntries() {
        MainActivity guest = enter(null);
        tab(guest, R.id.navigation_console);
        // Every entry that sends, recharges, tests or edits a template is refused to a guest.
        guestBlocked(guest, R.id.shipin_cz, R.id.tv_video, R.id.mms_cz, R.id.online_cz, R.id.msg_cz, R.id.cl_cz,
                R.id.free_test, R.id.free_test2, R.id.cl_setSign, R.id.send_caixin, R.id.fs_caixin, R.id.send_tvmsg,
                R.id.fs_tvmsg, R.id.time_sendcaixin, R.id.time_sendtvmsg, R.id.temp_tv, R.id.temp_caixin,
                R.id.send_msg, R.id.fs_msg, R.id.time_sendmsg);
        // The FAQ and "about us" entries stay open to guests.
        opens(guest, R.id.faqs, PageHelp.class, R.id.cl_gywm, About.class);

        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_console);
        // The scheduled MMS entry passes sendType "2" and sets the application's isMmsTime flag.
        // The plain send entry then clears the flag again.
        click(main, R.id.time_sendcaixin);
        assertEquals("2", started(SendMms.class).getStringExtra("sendType"));
        assertTrue(app.isMmsTime);
        click(main, R.id.send_caixin);
        started(SendMms.class);
        assertFalse(app.isMmsTime);
        // The flag is preset to true to prove that send_tvmsg clears it.
        app.isVmsTime = true;
        click(main, R.id.send_tvmsg);
        started(SendVms.class);
        assertFalse(app.isVmsTime);
        click(main, R.id.time_sendmsg);
        Intent send = started(Send.class);
        assertEquals("2", send.getStringExtra("sendType"));
        // The scheduled send passes an empty sendTime, not a missing extra.
        assertEquals("", send.getStringExtra("sendTime"));
        // The intent must carry SINGLE_TOP.
        assertTrue((send.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        click(main, R.id.send_msg);
        // The immediate send uses sendType "1", against "2" for the scheduled one.
        assertEquals("1", started(Send.class).getStringExtra("sendType"));
    }

    @Test
    public void job17_aboutAppAboutAndAboutPc() {
        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_my);
        click(main, R.id.cl_aboutApp);
        // The AboutApp screen is built from the very intent the tap produced.
        AboutApp about = open(AboutApp.class, started(AboutApp.class));
        waitFor(() -> text(about, R.id.tv_con).contains("短信群发平台为企业提供短信、彩信和视频短信群发服务")
                && text(about, R.id.textView21).equals("公司简介：专注企业短信服务十余年。")
                && text(about, R.id.textView31).equals("联系我们：客服电话 400-000-0000"));
        // The last two pairs are company web pages, so opened expects browse intents with these
        // data strings.
        opens(about, R.id.cl_gywm, About.class, R.id.cl_gszz, Cert.class, R.id.cl_xcsp, AppXc.class,
                R.id.cl_gsgw, "http://www.vendor.example/m/", R.id.cl_gsgw2, "http://cpa.vendor.example/m/index.html");
        // About is opened on its own, without an intent.
        About us = open(About.class);
        assertEquals("关于我们", text(us, R.id.label_title));
        assertTrue(text(us, R.id.tv_con).startsWith("短信群发是一款在线群发106短信的APP"));
        // main is still on the "me" tab, so cl_wybjs can be tapped there.
        click(main, R.id.cl_wybjs);
        AboutPc pc = open(AboutPc.class, started(AboutPc.class));
        assertEquals("电脑版说明", text(pc, R.id.label_title));
        assertTrue(text(pc, R.id.tv_con).contains("http://pc.sms-service.example/"));
    }

    @Test
    public void closingTheAccountAsksFirstAndCancelStays() {
        // AboutApp is opened directly, without going through the main screen.
        AboutApp about = open(AboutApp.class);
        click(about, R.id.cl_zx);
        assertEquals("帐户注销后将删除所有信息，请问是否注销？", dialogMessage());
        // The cancel button inside the dialog dismisses it, and nothing is started.
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertNull(nextStarted());
        click(about, R.id.cl_zx);
        dialogMessage();
        // Confirming opens a web page through a browse intent rather than closing the account on
        // the device.
        confirm();
        opened("http://app.service.example/kf.html");
    }

    @Test
    public void job18_helpMenuFaqAndTips() {
        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_my);
        click(main, R.id.cl_help);
        ConfigAbout help = open(ConfigAbout.class, started(ConfigAbout.class));
        opens(help, R.id.cl_cjwt, PageHelp.class, R.id.cl_wxts, ConfigTips.class, R.id.cl_yhxy, PageXieyi.class,
                R.id.cl_yszc, PageYinsi.class, R.id.cl_spcz, VideoPlay.class, R.id.cl_yjfk, Fankui.class);
        PageHelp faq = open(PageHelp.class);
        // The FAQ is an accordion of 14 rows, linearLayout1 to linearLayout14, with answers
        // linlay1 to linlay14 looked up by name. Opening row n shows only answer n. A second tap
        // on the same row hides it again.
        for (int n = 1; n <= 14; n++) {
            click(faq, id("linearLayout" + n));
            for (int m = 1; m <= 14; m++) {
                assertEquals("answer " + m + " after opening " + n, m == n ? View.VISIBLE : View.GONE,
                        faq.findViewById(id("linlay" + m)).getVisibility());
            }
            click(faq, id("linearLayout" + n));
            assertEquals(View.GONE, faq.findViewById(id("linlay" + n)).getVisibility());
        }
        // As with the ads tab, opening the tips screen must cause exactly one request, to the
        // submit endpoint.
        List<String> asked = requestUrls();
        ConfigTips tips = open(ConfigTips.class);
        waitFor(() -> text(tips, R.id.tv_con).contains("短信内容须带签名"));
        assertEquals(Arrays.asList("https://app.sms-service.example/submit_ajax.ashx"), asked);
    }

    @Test
    public void job19_certLoadsItsPage() throws Exception {
        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_my);
        click(main, R.id.cl_gszz);
        Cert cert = open(Cert.class, started(Cert.class));
        assertEquals("公司资质", text(cert, R.id.label_title));
        WebView web = cert.findViewById(R.id.web_main);
        // The page comes from the app's bundled assets, not from the network.
        assertEquals("file:///android_asset/www/Cert.html", shadowOf(web).getLastLoadedUrl());
        // The page's scripts reach the app through the interface named "hfy".
        assertTrue(shadowOf(web).getJavascriptInterface("hfy") instanceof HfyMainPlugin);
        // Reads the bundled page itself to confirm it exists and has the qualification text; the
        // try-with-resources block closes the stream.
        try (InputStream page = cert.getAssets().open("www/Cert.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("资质"));
        }
    }

    @Test
    public void job20_videoPlayerLikesAndShare() {
        MainActivity main = enter(newAccount("8.00"));
        tab(main, R.id.navigation_console);
        click(main, R.id.tv_video);
        Video video = open(Video.class, started(Video.class));
        assertPlayer(video);
        // Each row holds a view id, its default drawable and its toggled drawable. Two taps must
        // bring the default back.
        int[][] toggles = {{R.id.img_dz, R.drawable.dz, R.drawable.dz_2}, {R.id.img_xx, R.drawable.xx, R.drawable.xx_2}};
        for (int[] t : toggles) {
            assertEquals(t[1], image(video, t[0]));
            click(video, t[0]);
            assertEquals(t[2], image(video, t[0]));
            click(video, t[0]);
            assertEquals(t[1], image(video, t[0]));
        }
        click(video, R.id.img_zf);
        // Sharing goes through a chooser. The real ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("蓝鲸短信平台", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.bluewhale.example/"));
        // VideoPlay and AppXc are passed where a Video is expected, so they extend it and must
        // play the same source and title.
        assertPlayer(open(VideoPlay.class));
        assertPlayer(open(AppXc.class));
    }

    // ---------------------------------------------------------------- helpers

    /** From the screen the app opens (Welcome → Login): logs the account in, or enters as a guest (null). */
    private MainActivity enter(Account a) {
        // A guest enters through enterAsGuest's intent, an account through logIn's. The main
        // screen is then built from that intent.
        MainActivity main = open(MainActivity.class, a == null ? enterAsGuest() : logIn(a));
        while (nextStarted() != null) ;
        return main;
    }

    /** Pairs of view id and what a tap on it starts: a screen's class, or the tel:/http: address dialled or browsed. */
    private void opens(Activity screen, Object... table) {
        // The table is read in steps of two. An odd length throws ArrayIndexOutOfBounds. A
        // non-Integer in an id slot throws ClassCastException.
        for (int i = 0; i < table.length; i += 2) {
            click(screen, (Integer) table[i]);
            if (table[i + 1] instanceof Class) {
                started((Class<?>) table[i + 1]);
            } else {
                opened((String) table[i + 1]);
            }
        }
    }

    private void opened(String uri) {
        Intent next = nextStarted();
        // A tel: address must come as ACTION_DIAL and any other as ACTION_VIEW. The full data
        // string must match exactly.
        assertEquals(uri.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, next.getAction());
        assertEquals(uri, next.getDataString());
    }

    /** Each of these shows the guest prompt and opens nothing. */
    private void guestBlocked(Activity screen, int... views) {
        for (int view : views) {
            click(screen, view);
            assertEquals(GUEST, dialogMessage());
            assertNull(nextStarted());
            // Dismissed so the next tap's dialogMessage reads a fresh dialog, not this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private BottomNavigationView nav(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private void tab(MainActivity main, int item) {
        // performClick returns true only when a click listener handled the tap. idle follows so
        // the tab switch settles before any checks.
        assertTrue(nav(main).findViewById(item).performClick());
        idle();
    }

    private Fragment shown(MainActivity main) {
        // The nav host's child manager keeps the current destination as its primary navigation
        // fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The selected tab shows its "2" icon, every other tab its default one. */
    private void assertIcons(MainActivity main, int selected) {
        for (int i = 0; i < TABS.length; i++) {
            // getCreatedFromResId gives the drawable resource the icon was inflated from, so it
            // can be compared with the arrays.
            int icon = shadowOf(nav(main).getMenu().findItem(TABS[i]).getIcon()).getCreatedFromResId();
            assertEquals("icon of tab " + i, TABS[i] == selected ? ICONS2[i] : ICONS[i], icon);
        }
    }

    /** Presses back; true when the app asked the JVM to exit (stopped here so that the test run goes on). */
    private boolean back(MainActivity main) {
        // The current manager is kept so the finally block can put it back even when an assertion
        // fails.
        SecurityManager before = System.getSecurityManager();
        // The temporary manager allows every permission check, so the app runs as usual, and
        // refuses only exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status is carried in the message, so the catch block can check it.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Only a key-down event is sent.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return false;
        } catch (SecurityException e) {
            // The app must exit with status 0.
            assertEquals("exit 0", e.getMessage());
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    private void assertPlayer(Video video) {
        JzvdStd player = video.findViewById(R.id.jz_video);
        // Every player screen must be loaded with this source address and this title.
        assertEquals("http://video.bluewhale.example/xinwenzhongxin/video/appJs.mp4", player.jzDataSource.getCurrentUrl());
        assertEquals("蓝鲸传媒", player.jzDataSource.title);
    }

    private int image(Activity screen, int view) {
        // Returns the resource id the ImageView's current drawable was created from, so toggled
        // images can be compared by id.
        return shadowOf(((ImageView) screen.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name. findViewById(0) then finds nothing, and the
        // caller's getVisibility throws.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void sleep(long ms) {
        // Sleeps for real so the back-press window can run out. InterruptedException is wrapped so
        // test methods need not declare it.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
