/*
 * Robolectric tests that drive the MMS screens through the app's own navigation and check the
 * result on screen, in the requests made and in the host Account that the fake server keeps. Each
 * test logs a fresh account in, then follows each screen change by reading the Intent the app
 * started and building that activity with Robolectric. pickImage and returnTo take a SendMms
 * controller through stop, then restart, newIntent and resume, which is the path it takes when
 * ImgView2 sends an image back. The fields account and main are set only by logIn, so a test must
 * call it, directly or through composeFromConsole, before using them.
 */
package com.jallano.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.mms.ImgView2;
import com.jallano.app.mms.MmsPreview;
import com.jallano.app.mms.MmsSendlist;
import com.jallano.app.mms.MmsTemp;
import com.jallano.app.mms.SendMms;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.vms.Addtvtemp;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import host.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 37-42 (MMS): send now and scheduled, image library, upload, preview, send records, drafts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MmsJobsTest extends AppTest {
    /**
     * Two different recipient numbers. Tests compare recipients as sets, so the order the app
     * stores them in is never checked.
     */
    private static final String A = "13800000001", B = "13900000002";
    /**
     * Set anew by each logIn. Tests change its points, images, sent records and drafts to shape
     * what the server answers.
     */
    private Account account;
    /**
     * The MainActivity opened by the latest logIn. Only composeFromConsole taps its tabs.
     */
    private Activity main;

    @Test
    public void job37SendsMmsWithImageAndTwoRecipients() {
        // The recipients are joined with a full-width comma here, which must split numbers just as
        // an ASCII comma does.
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        SendMms s = c.get();
        fill(s, A + "，" + B, "新品上市", "春季新品到店\n欢迎光临");
        String img = pickImage(c, 0);
        // Recording starts after the image pick, so the single URL asserted below can only be the
        // send request.
        List<String> urls = requestUrls();
        click(s, R.id.btn_send);
        // Two recipients give two billed messages. The account starts with 10 points, so 8 are
        // left in both the Account and UserInfo.mmsPoint.
        assertEquals("本次彩信的计费条数为:2条，是否确定发送？", dialogMessage());
        confirm();
        assertEquals("提交成功! 若无空号 到达率99％, 若无到达 全额退款。", dialogMessage());
        assertEquals(Arrays.asList("https://pc.sms-service.example/hfy_Ajax.ashx"), urls);
        Account.Sent sent = account.sent.get(0);
        assertEquals("mms", sent.type);
        assertEquals("新品上市", sent.title);
        // The newline typed into the content is gone from the stored text, so the two lines arrive
        // joined.
        assertEquals("春季新品到店欢迎光临", sent.text);
        assertEquals(img, sent.image);
        // An empty sendTime marks an immediate send, as opposed to the scheduled time checked in
        // the next test.
        assertEquals("", sent.sendTime);
        assertEquals(new HashSet<>(Arrays.asList(A, B)), new HashSet<>(sent.recipients));
        assertEquals(8, account.mmsPoints);
        assertEquals(8, UserInfo.mmsPoint);
        // After success every field is cleared, since the three texts joined give "". The image is
        // hidden and app.mmsImg is emptied so the next message starts without one.
        assertEquals("", text(s, R.id.et_title) + text(s, R.id.et_writeContact) + text(s, R.id.et_content));
        assertEquals(View.GONE, s.findViewById(R.id.img_content).getVisibility());
        assertEquals("", app.mmsImg);
    }

    @Test
    public void job37ScheduledRefusesPastTimeThenSendsWithMmsTime() {
        // The scheduled entry shows btn_sendTime in place of btn_send. This is the only difference
        // from the immediate entry checked here.
        ActivityController<SendMms> c = composeFromConsole(R.id.time_sendcaixin);
        SendMms s = c.get();
        assertEquals(View.GONE, s.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_sendTime).getVisibility());
        // An ASCII comma this time, to cover the other separator.
        fill(s, A + "," + B, "周末特惠", "周末全场八折");
        pickImage(c, 1);
        click(s, R.id.btn_sendTime);
        Calendar end = Calendar.getInstance();            // the picker ends on 31 Dec of next year
        // The picker inside the dialog that btn_sendTime opened is found by its tag, and its
        // latest selectable date is read.
        end.setTimeInMillis(((DatePicker) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("datePicker")).getMaxDate());
        // Calendar.MONTH counts from zero, so December prints as 11.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-11-31",
                end.get(Calendar.YEAR) + "-" + end.get(Calendar.MONTH) + "-" + end.get(Calendar.DAY_OF_MONTH));
        pickTime(null);                                   // the picker opens on this minute: already past
        assertEquals("定时发送时间必须大于当前时间", dialogMessage());
        confirm();
        // The refused time sends nothing, and the form stays open for a second try.
        assertTrue(account.sent.isEmpty());
        click(s, R.id.btn_sendTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // pickTime returns the chosen moment formatted with seconds set to 0, so it can be
        // compared exactly with the stored sendTime.
        String when = pickTime(tomorrow);
        assertEquals("本次彩信的计费条数为:2条，是否确定发送？", dialogMessage());
        confirm();
        assertEquals("提交成功! 若无空号 到达率99％, 若无到达 全额退款。", dialogMessage());
        assertEquals(when, account.sent.get(0).sendTime);
        assertEquals("周末特惠", account.sent.get(0).title);
        // A scheduled send is charged like an immediate one: 10 - 2 = 8.
        assertEquals(8, account.mmsPoints);
    }

    @Test
    public void job37RulesEachFieldIsCheckedInTurn() {
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        SendMms s = c.get();
        // With every field empty, the recipient rule is reported first. Each later step fixes one
        // field, so each alert proves that all rules before it passed.
        assertEquals("收信人不能为空，请选择至少一个收信人", sendAlert(s));
        // The input mixes a full-width comma, a duplicate of A, the five-digit 12345, spaces and a
        // trailing semicolon. The field is rewritten to just A and B joined by commas, and the
        // count shows 2.
        fill(s, A + "，" + A + " 12345 " + B + ";", "", "");
        assertEquals("请填写彩信标题", sendAlert(s));
        assertEquals(new HashSet<>(Arrays.asList(A, B)), new HashSet<>(Arrays.asList(text(s, R.id.et_writeContact).split(","))));
        assertEquals("2 个", text(s, R.id.tv_recTotal));
        // Nine characters break the 8-character title limit, and the next line shows that exactly
        // 8 pass.
        type(s, R.id.et_title, "一二三四五六七八九");
        assertEquals("彩信标题不能大于8个字", sendAlert(s));
        type(s, R.id.et_title, "一二三四五六七八");
        assertEquals("彩信内容不能为空", sendAlert(s));
        // 1001 characters are refused and exactly 1000 are accepted, so the limit is inclusive.
        type(s, R.id.et_content, String.join("", Collections.nCopies(1001, "a")));
        assertEquals("彩信内容文字长度不能超过1000个字符", sendAlert(s));
        type(s, R.id.et_content, String.join("", Collections.nCopies(1000, "a")));
        assertEquals("图片彩信内容中需要有一张图片", sendAlert(s));
        pickImage(c, 0);
        account.mmsPoints = 1;                            // the server refuses: 2 recipients, 1 point
        // Every local rule passes now. The charge prompt still appears, and only the server's
        // answer refuses the send.
        click(s, R.id.btn_send);
        assertEquals("本次彩信的计费条数为:2条，是否确定发送？", dialogMessage());
        confirm();
        assertEquals("您的彩信余额不足，请先充值", dialogMessage());
        assertTrue(account.sent.isEmpty());
        // A refused send leaves the form filled so it can be sent again after a recharge.
        assertEquals("一二三四五六七八", text(s, R.id.et_title));

        StringBuilder many = new StringBuilder();         // 500 numbers: too long to edit, only clearable
        // Each entry is "137" plus the index padded to 8 digits, giving 11 digits. substring(1)
        // drops the comma in front of the first entry.
        for (int i = 0; i < 500; i++) many.append(",137").append(String.format("%08d", i));
        type(s, R.id.et_writeContact, many.substring(1));
        // After a full pause-to-resume cycle, the long list is reached through tv_writeContact,
        // which the next lines tap.
        c.pause().stop().restart().start().resume();
        click(s, R.id.tv_writeContact);
        assertEquals("收件人过长不可编辑，是需要清空收件人吗？", dialogMessage());
        // Cancelling keeps all 500 numbers.
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertEquals("500 个", text(s, R.id.tv_recTotal));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_writeContact).getVisibility());
        click(s, R.id.tv_writeContact);
        // Confirming clears the recipients both on screen and in app.sendTmpRec.
        confirm();
        assertEquals("0 个", text(s, R.id.tv_recTotal));
        assertEquals("", app.sendTmpRec);
    }

    @Test
    public void job38LibraryImageReturnsToSendMmsOrAddtvtemp() {
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        // An image URL unique to this account. Its file gets stock2's bytes so it decodes like a
        // real upload.
        String mine = "http://pc.imgcenter.example/upload/mine" + account.phone + ".jpg";
        // Server files are keyed by the path starting at "/upload", which is what the indexOf cut
        // yields.
        server.files.put(mine.substring(mine.indexOf("/upload")), server.files.get("/upload/stock2.jpg"));
        account.images.add(mine);
        // The grid lists the account's images before the stock ones, so row 0 is this image.
        assertEquals(mine, pickImage(c, 0));
        assertEquals(mine, app.mmsImg);

        // The same library, opened from Addtvtemp, must send its pick back there rather than to
        // SendMms.
        ActivityController<Addtvtemp> vms = start(Addtvtemp.class, new Intent(app, Addtvtemp.class));
        click(vms.get(), R.id.btn_imgsource);
        Intent toLib = started(ImgView2.class);
        assertEquals("vms", toLib.getStringExtra("sendType"));
        ImgView2 lib = start(ImgView2.class, toLib).get();
        // Three rows: the account image added above plus two stock images. Row 1 is stock1,
        // labelled 素材.
        RecyclerView grid = grid(lib, R.id.recycley_imgView, 3);
        assertEquals("素材", text(grid.getChildAt(1), R.id.tvName));
        assertTrue(grid.getChildAt(1).performClick());
        Intent back = started(Addtvtemp.class);
        assertEquals("http://pc.imgcenter.example/upload/stock1.jpg", back.getStringExtra("imgUrl"));
        assertTrue(lib.isFinishing());
        // Addtvtemp gets the pick through onNewIntent and shows the image later, hence the wait.
        vms.newIntent(back);
        waitFor(() -> shown(vms.get()) != null);
        // The image shown in Addtvtemp is checked by its width alone.
        assertEquals(120, shown(vms.get()).getWidth());
    }

    @Test
    public void job39GalleryImageIsCompressedUploadedAndShown() throws Exception {
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        click(c.get(), R.id.choose_source);
        // SendMms goes to the background while the library is in front, as pickImage does too.
        c.pause().stop();
        ImgView2 lib = next(ImgView2.class).get();
        // btn_save in the library opens the picture selector.
        click(lib, R.id.btn_save);
        started(PictureSelectorSupporterActivity.class);
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();   // the engine and result listener ImgView2 gave the selector

        File photo = photo();                            // what the gallery hands back: a large JPEG
        String[] compressed = {null};
        // The compression engine is called directly with the photo's Uri. Its callback records the
        // output path.
        config.compressFileEngine.onStartCompress(lib, new ArrayList<>(Collections.singletonList(Uri.fromFile(photo))),
                (source, path) -> compressed[0] = path);
        // Compression finishes off the main thread, so the test polls for the path.
        waitFor(() -> compressed[0] != null);
        assertEquals("压缩图片结束", dialogMessage());
        assertTrue(new File(compressed[0]).length() < photo.length());
        LocalMedia media = new LocalMedia();
        media.setCompressPath(compressed[0]);
        // The compressed file is handed to ImgView2's result listener, as if the user had
        // confirmed it, and this starts the upload.
        config.onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media)));

        Intent back = started(SendMms.class);
        String url = back.getStringExtra("imgUrl");
        // The account had no images, so the upload's URL is its first.
        assertEquals(url, account.images.get(0));
        assertTrue(lib.isFinishing());
        // Dropping the scheme and host from the URL leaves the server's file key.
        byte[] stored = server.files.get(url.replace("http://pc.imgcenter.example", ""));
        Bitmap up = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 1600x1200 photo is stored within 600x800.
        assertTrue(up.getWidth() <= 600 && up.getHeight() <= 800);
        returnTo(c, back);
        // SendMms shows the uploaded bitmap at its stored width.
        assertEquals(up.getWidth(), shown(c.get()).getWidth());
        assertEquals(url, app.mmsImg);
    }

    @Test
    public void job40PreviewShowsTitleTextAndImage() {
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        fill(c.get(), A, "新品上市", "春季新品到店");
        pickImage(c, 0);
        click(c.get(), R.id.btn_preview);
        MmsPreview p = next(MmsPreview.class).get();
        // The preview puts 主题： before the title.
        assertEquals("主题：新品上市", text(p, R.id.tv_title));
        assertEquals("春季新品到店", text(p, R.id.tv_content));
        // assertSame proves the preview shows the very Bitmap held in app.mmsBitmap, not a second
        // decode of it.
        assertSame(app.mmsBitmap, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.iv_img)).getDrawable()).getBitmap());
        // A tap on the preview's root closes it.
        click(p, R.id.ll_main);
        assertTrue(p.isFinishing());
    }

    @Test
    public void job41SendRecordsListFullNumbersAndEmptyState() {
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        // The send records are opened from SendMms's menu while the account has none.
        MmsSendlist empty = start(MmsSendlist.class, menu(c.get(), R.id.btn_save, R.id.sended, MmsSendlist.class)).get();
        waitFor(() -> empty.findViewById(R.id.noData).getVisibility() == View.VISIBLE);

        Account.Sent s = new Account.Sent();
        s.type = "mms";
        s.time = "2026-05-01 10:00:00";
        s.sendTime = "";
        s.title = "新品上市";
        s.text = "春季新品到店";
        s.recipients.addAll(Arrays.asList(A, B));
        // The names are empty, so the row shows bare numbers.
        s.names.addAll(Arrays.asList("", ""));
        account.sent.add(s);
        // A new screen instance is opened so the list loads again with the record present.
        MmsSendlist list = start(MmsSendlist.class, menu(c.get(), R.id.btn_save, R.id.sended, MmsSendlist.class)).get();
        View row = grid(list, R.id.slv_sendedList, 1).getChildAt(0);
        assertEquals("2026-05-01 10:00:00", text(row, R.id.tv_time));
        // The count comes from the two recipients.
        assertEquals("2位收件人：", text(row, R.id.tv_recCount));
        assertEquals(A + "," + B, text(row, R.id.tv_rec));       // the whole last number
        assertEquals("春季新品到店", text(row, R.id.tv_content));
        assertEquals(View.GONE, list.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void job42DraftsListDeleteAndAdd() {
        logIn();
        Account.Template first = new Account.Template(), second = new Account.Template();
        first.title = "开业大吉";
        first.isCheck = 9;
        second.title = "会员日";
        account.mmsDrafts.addAll(Arrays.asList(first, second));
        MmsTemp temp = start(MmsTemp.class, new Intent(app, MmsTemp.class)).get();
        RecyclerView rows = grid(temp, R.id.recycler_view, 2);
        View row = rows.getChildAt(0);
        assertEquals("开业大吉", text(row, R.id.model_title));
        // The date column shows the template's time field unchanged.
        assertEquals(first.time, text(row, R.id.model_date));
        assertEquals("未通过", text(row, R.id.model_state));     // the code gives every draft isCheck -1
        assertEquals(View.GONE, row.findViewById(R.id.btn_send).getVisibility());

        List<String> urls = requestUrls();
        assertTrue(row.findViewById(R.id.btn_del).performClick());
        assertEquals("确定要删除当前模板吗？-1", dialogMessage());
        confirm();
        // Deletion goes through the server asynchronously, so the test waits for the account's
        // list to shrink.
        waitFor(() -> account.mmsDrafts.size() == 1);
        assertTrue(urls.toString(), urls.contains("https://app.msgcenter.example/hfy_Ajax.ashx"));
        // The remaining draft is the second template object itself, and the list reloads to show
        // only it.
        assertSame(second, account.mmsDrafts.get(0));
        assertEquals("会员日", text(grid(temp, R.id.recycler_view, 1).getChildAt(0), R.id.model_title));

        // The menu's addtemp item opens SendMms, and menu asserts this through started.
        menu(temp, R.id.btn_save, R.id.addtemp, SendMms.class);
    }

    /** A failed records request and a refused upload are told, and neither leaves the screen as if it worked. */
    @Test
    public void failuresAreToldAndNotTakenForSuccess() throws Exception {
        ActivityController<SendMms> c = composeFromConsole(R.id.send_caixin);
        click(c.get(), R.id.choose_source);
        // Unlike job39, SendMms is not stopped here, and the library opens on top of it.
        ImgView2 lib = next(ImgView2.class).get();
        // The guard's clock is reset around the btn_save click so the selector's open is not
        // dropped as a second quick tap.
        forgetSelectorClick();
        click(lib, R.id.btn_save);
        forgetSelectorClick();
        started(PictureSelectorSupporterActivity.class);
        // With no token the upload is refused, and ImgView2 must show the message and not go back.
        account.token = null;                             // the session ended meanwhile
        LocalMedia media = new LocalMedia();
        media.setCompressPath(photo().getPath());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media)));
        assertEquals("Token失效,请重新登录", dialogMessage());
        assertFalse(lib.isFinishing());                   // not back in SendMms as if uploaded
        confirm();

        // Offline, the records request fails instead of returning an empty list.
        offline();
        start(MmsSendlist.class, new Intent(app, MmsSendlist.class));
        assertEquals("网络异常，请稍后重试", dialogMessage());
        confirm();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));   // the spinner is gone too
    }

    // ------------------------------------------------------------------ helpers

    /** The selector ignores an open within 600 ms of the last on its clock, which each test starts anew. */
    private static void forgetSelectorClick() throws Exception {
        // lastClickTime is a static field, so it is set through reflection with a null target.
        // Zero puts the last click far in the past.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** A new account with 10 MMS points, logged in from the app's start; main is the MainActivity it starts. */
    private void logIn() {
        account = newAccount();
        account.mmsPoints = 10;
        main = open(MainActivity.class, logIn(account));
    }

    /** Logs in, opens the console tab and taps one of its MMS entries. */
    private ActivityController<SendMms> composeFromConsole(int entry) {
        logIn();
        showTab(main, R.id.navigation_console, entry);
        click(main, entry);
        // The console tap starts SendMms, and next builds that screen from the started Intent.
        return next(SendMms.class);
    }

    /**
     * The three fields are typed in order: recipients, title, content.
     */
    private void fill(Activity s, String recipients, String title, String content) {
        type(s, R.id.et_writeContact, recipients);
        type(s, R.id.et_title, title);
        type(s, R.id.et_content, content);
    }

    /** choose_source -> ImgView2 -> tap the n-th image -> back in SendMms (singleTask) with it shown. */
    private String pickImage(ActivityController<SendMms> c, int n) {
        click(c.get(), R.id.choose_source);
        // SendMms is paused and stopped here so that returnTo can restart it as the system would.
        c.pause().stop();
        ImgView2 lib = next(ImgView2.class).get();
        // The wait is for every account and stock image to be listed, so row n exists.
        RecyclerView grid = grid(lib, R.id.recycley_imgView, account.images.size() + server.stockImages.size());
        assertTrue(grid.getChildAt(n).performClick());
        Intent back = started(SendMms.class);
        assertTrue(lib.isFinishing());
        returnTo(c, back);
        return back.getStringExtra("imgUrl");
    }

    private void returnTo(ActivityController<SendMms> c, Intent back) {
        // The order matches a singleTask activity brought back: onRestart and onStart, then
        // onNewIntent with imgUrl, then onResume.
        c.restart();
        c.newIntent(back);
        c.resume();
        // Both the visible bitmap and app.mmsBitmap must be set before the caller checks them,
        // because the image loads asynchronously.
        waitFor(() -> shown(c.get()) != null && app.mmsBitmap != null);
    }

    private Bitmap shown(Activity a) {
        ImageView iv = a.findViewById(R.id.img_content);
        // Returns null unless the view is visible and holds a BitmapDrawable, so waits can poll it
        // safely.
        return iv.getVisibility() == View.VISIBLE && iv.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    /** In the open time picker, sets the day (null keeps the one shown) and presses 确定; returns the time sent. */
    private String pickTime(Calendar day) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DatePicker date = root.findViewWithTag("datePicker");
        // Only the date changes. The hour and minute stay as the picker opened them.
        if (day != null) date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = root.findViewWithTag("timePicker");
        Calendar at = Calendar.getInstance();
        // The expected time is built from the pickers' own fields with the seconds set to 0. Both
        // the pickers and Calendar count months from zero.
        at.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
        assertTrue(root.findViewWithTag("btnSubmit").performClick());
        // idle runs the submit's work, so the resulting dialog is showing when the caller reads
        // it.
        idle();
        // Same pattern as the stored sendTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at.getTime());
    }

    /** Opens the "more" menu with the given button and picks an item; returns the screen it starts. */
    private Intent menu(Activity a, int button, int item, Class<?> next) {
        pickMenuItem(a, button, item);
        // started fails unless the menu item opened a screen of the given class.
        return started(next);
    }

    /** Waits until the list holds n rows, then lays it out so its rows exist. */
    private RecyclerView grid(Activity a, int id, int n) {
        waitFor(() -> {
            RecyclerView rv = a.findViewById(id);
            // The adapter's count is polled because rows arrive asynchronously.
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
        });
        RecyclerView rv = a.findViewById(id);
        // A 1080x1920 layout makes the RecyclerView create its row views. The count must then
        // equal n, so every row must fit.
        layout(rv, 1080, 1920);
        assertEquals(n, rv.getChildCount());
        return rv;
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // This fails fast if the app navigated to another screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c;
    }

    /** Opens the next screen of this type that the app started. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        return start(type, started(type));
    }

    private File photo() throws Exception {
        // A 1600x1200 image with a random colour on every fourth pixel in each direction.
        Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same file on every run.
        Random r = new Random(1);
        for (int y = 0; y < 1200; y += 4) {
            for (int x = 0; x < 1600; x += 4) b.setPixel(x, y, Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
        }
        File f = new File(app.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Noise saved at quality 100 keeps the JPEG large, above 70 KiB, so the later
            // compression has a measurable size drop.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(f.length() > 70 * 1024);
        return f;
    }
}
