/*
 * Runs the video-message screens end to end through the app's own navigation. Each test logs a new
 * account in and reaches SendVms from the console. It then moves between Addtvtemp, VmsTemp,
 * VmsView, ImgView2 and VmsPreview by clicking, and reopens the intents those clicks started. The
 * Account returned by login is what the app's requests act on: tests seed its signs, templates,
 * sent records, videos and points, then assert on them after the requests. Static app fields such
 * as vmsImg, vmsVideo, vmsBitmap, vmsModel and sendTmpRec carry choices between screens, and
 * several tests check that they are cleared after a submit or send.
 */
package com.jallano.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.mms.ImgView2;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.vms.Addtvtemp;
import com.jallano.app.vms.RechargeVMS;
import com.jallano.app.vms.SendVms;
import com.jallano.app.vms.VmsPreview;
import com.jallano.app.vms.VmsSendlist;
import com.jallano.app.vms.VmsTemp;
import com.jallano.app.vms.VmsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 43 to 49: VMS templates, preview, choosing, sending, records, videos. */
public class VmsJobsTest extends AppTest {
    /**
     * Addtvtemp shows this message after a template is accepted; job43 and templateRules both
     * compare against it.
     */
    private static final String DONE = "视频短信模板已成功提交，技术人员正在审核中，审核时间约为4个小时（工作时间内）";

    @Test
    public void job43_templateWithSignImageAndVideoIsSubmitted() {
        // The account starts with one sign, so adding a sign through the dialog must append to
        // acc.signs and to UserInfo's newline-joined sign string.
        Account acc = login(0, "【蓝鲸】");
        ActivityController<Addtvtemp> c = addtvtemp();
        Addtvtemp a = c.get();
        // The list is captured before the submit and read after it, so the final check covers the
        // requests that the submit makes.
        List<String> urls = requestUrls();
        click(a, R.id.ib_sign);
        Dialog signDialog = ShadowDialog.getLatestDialog();
        ((EditText) signDialog.findViewById(R.id.et_sign)).setText("新店");
        click(signDialog, R.id.btn_submit);
        // The spinner only fills after the sign request answers, so the test polls instead of
        // asserting right after the click.
        waitFor(() -> "【新店】".equals(((Spinner) a.findViewById(R.id.spinner_sign)).getSelectedItem()));
        assertEquals(Arrays.asList("【蓝鲸】", "【新店】"), acc.signs);
        assertEquals("【蓝鲸】\n【新店】", HfyApplication.userInfo.getSign());

        String img = pickImage(c);
        String video = pickVideo(c, 0);
        type(a, R.id.et_title, "春季新品");
        type(a, R.id.et_content, "全场八折，欢迎选购");
        click(a, R.id.btn_send);
        assertEquals(DONE, dialogMessage());
        assertTrue(urls.toString(), urls.containsAll(Arrays.asList("https://app.sms-service.example/submit_ajax.ashx",
                "https://pc.sms-service.example/hfy_Ajax.ashx")));
        assertEquals(1, acc.vmsTemplates.size());
        Account.Template t = acc.vmsTemplates.get(0);
        // The fields are joined in a fixed order. isCheck 0 is the state that VmsTemp lists as 审核中
        // in job45.
        assertEquals("春季新品|【新店】|" + img + "|" + video + "|全场八折，欢迎选购|0",
                t.title + "|" + t.sign + "|" + t.image + "|" + t.video + "|" + t.text + "|" + t.isCheck);
        // Concatenating the fields proves that all four are cleared: a null vmsImg or vmsVideo
        // would add the text "null" and fail the comparison.
        assertEquals("", text(a, R.id.et_title) + text(a, R.id.et_content) + app.vmsImg + app.vmsVideo);
        assertNull(app.vmsBitmap);
        assertEquals(View.GONE, a.findViewById(R.id.img_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vms_content).getVisibility());
    }

    @Test
    public void job44_previewShowsTheTemplateBeingMade() {
        login(0, "【蓝鲸】");
        ActivityController<Addtvtemp> c = addtvtemp();
        pickImage(c);
        String video = pickVideo(c, 0);
        type(c.get(), R.id.et_title, "春季新品");
        type(c.get(), R.id.et_content, "全场八折");
        click(c.get(), R.id.btn_preview);
        // The preview click only starts an intent; started returns it so that open can run
        // VmsPreview with the same extras.
        VmsPreview p = open(VmsPreview.class, started(VmsPreview.class));
        assertEquals("主题：春季新品", text(p, R.id.tv_title));
        assertEquals("全场八折", text(p, R.id.tv_content));
        // assertSame requires the very bitmap that was picked to be shown, not an equal one.
        assertSame(app.vmsBitmap, ((BitmapDrawable) ((android.widget.ImageView) p.findViewById(R.id.iv_img)).getDrawable()).getBitmap());
        VideoView v = (VideoView) p.findViewById(R.id.video_vms);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(video, shadowOf(v).getVideoPath());
        // Tapping the video starts playback; tapping the outer layout then finishes the preview.
        click(p, R.id.video_vms);
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        click(p, R.id.ll_main);
        assertTrue(p.isFinishing());
    }

    @Test
    public void job45_templatesListedChosenAndDeleted() {
        Account acc = login(0, "【蓝鲸】");
        // Three isCheck values are used here: 0 is listed as 审核中, 2 as 未通过 and 9 as 审核通过. The
        // boolean at the end of row() shows that only an approved row shows a send button.
        Account.Template t = template(acc, "新品上市", 0);
        template(acc, "旧品", 2);
        VmsTemp manage = open(VmsTemp.class, fromConsole(R.id.temp_tv, VmsTemp.class));
        RecyclerView rows = list(manage, R.id.recycler_view);
        assertEquals("新品上市 审核中 false", row(rows, 0));
        assertEquals("旧品 未通过 false", row(rows, 1));

        // The change is made on the shared account object, so the next template request from
        // SendVms sees the template as approved.
        t.isCheck = 9;   // the stand-in approves it
        ActivityController<SendVms> s = sendVms();
        choose(s);
        assertEquals("新品上市", text(s.get(), R.id.et_title));
        // vmsModel keeps the chosen template's id as a string, and the later send uses it.
        assertEquals(String.valueOf(t.id), app.vmsModel);

        click(s.get(), R.id.btn_alltvtemp);
        manage = open(VmsTemp.class, started(VmsTemp.class));
        assertEquals("视频短信所有模板", text(manage, R.id.label_title));
        rows = list(manage, R.id.recycler_view);
        assertEquals("新品上市 审核通过 true", row(rows, 0));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_send).performClick();
        Intent send = started(SendVms.class);
        // In manage mode the send button does not hand the template back; it starts SendVms with
        // modelId and modelTitle extras.
        assertEquals(String.valueOf(t.id) + " 新品上市", send.getStringExtra("modelId") + " " + send.getStringExtra("modelTitle"));

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        assertEquals("确定要删除当前模板吗？9", dialogMessage());
        confirm();
        // Deleting goes through a request, so the test waits until the account's list has shrunk
        // from two templates to one.
        waitFor(() -> acc.vmsTemplates.size() == 1);
        assertEquals("旧品", acc.vmsTemplates.get(0).title);
        assertEquals(1, rows.getAdapter().getItemCount());
        // A fresh layout rebinds row 0 with the remaining template. The next check proves that the
        // recycled row's send button was hidden again for an unapproved template.
        layout(rows, 1080, 1920);
        assertEquals("旧品 未通过 false", row(rows, 0));      // no send button left over from the approved row
    }

    @Test
    public void job46_sendChargesVmsPoints() {
        Account acc = login(5, "【蓝鲸】");
        template(acc, "新品上市", 9);
        ActivityController<SendVms> c = sendVms();
        SendVms s = c.get();
        choose(c);
        // The input has three entries, split on a full-width comma and a newline, but only two
        // distinct numbers. The dialog therefore charges 2 and the count shows 2.
        type(s, R.id.et_writeContact, "13800000001，13800000002\n13800000001");
        click(s, R.id.btn_send);
        assertEquals("本次视频短信的计费条数为:2条，是否确定发送？", dialogMessage());
        assertEquals("2 个", text(s, R.id.tv_recTotal));
        confirm();
        assertTrue(dialogMessage().startsWith("提交成功! 若无空号 到达率99%"));
        assertEquals(1, acc.sent.size());
        Account.Sent sent = acc.sent.get(0);
        assertEquals("vms 新品上市", sent.type + " " + sent.title);
        assertEquals(new HashSet<>(Arrays.asList("13800000001", "13800000002")), new HashSet<>(sent.recipients));
        // 5 points minus 2 charged recipients leaves 3.
        assertEquals(3, acc.vmsPoints);
        // After the send, the title, the recipients and the chosen template id must all be empty;
        // a null vmsModel would add "null" and fail.
        assertEquals("", text(s, R.id.et_title) + text(s, R.id.et_writeContact) + app.vmsModel);
    }

    @Test
    public void job47_sendListShowsVmsRecords() {
        Account acc = login(0, "【蓝鲸】");
        acc.sent.add(sent("vms", "新品上市", "13800000001", "13800000002"));
        acc.sent.add(sent("sms", "短信不在这里", "13800000003"));
        SendVms s = sendVms().get();
        // The sent list is opened from the btn_save menu through its sended item.
        pickMenuItem(s, R.id.btn_save, R.id.sended);
        VmsSendlist list = open(VmsSendlist.class, started(VmsSendlist.class));
        RecyclerView rows = list(list, R.id.slv_sendedList);
        // Only the vms record is listed; the sms record seeded beside it is left out.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2024-05-01 10:00:00|2位收件人：|新品上市", text(row, R.id.tv_time) + "|" + text(row, R.id.tv_recCount)
                + "|" + text(row, R.id.tv_content));
        row.findViewById(R.id.tv_sendAgain).performClick();
        started(SendVms.class);
        // Sending again puts the record's recipients, joined with commas, into sendTmpRec for
        // SendVms to read.
        assertEquals("13800000001,13800000002", app.sendTmpRec);
    }

    @Test
    public void job48_pickedVideoReturnsToTheTemplate() {
        Account acc = login(0, "【蓝鲸】");
        acc.videos.add(new Account.Video("我的视频", "http://vms.api-host.example/video/mine.mp4"));
        ActivityController<Addtvtemp> c = addtvtemp();
        click(c.get(), R.id.btn_tvsource);
        VmsView grid = open(VmsView.class, started(VmsView.class));
        RecyclerView rows = list(grid, R.id.recycley_imgView);
        // The account's single video comes first, ahead of the screen's own entries, for three
        // rows in all.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("我的视频", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvName));
        assertEquals("视频素材1", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tvName));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(grid.isFinishing());
        // Delivering the intent through newIntent to the existing controller returns to the same
        // Addtvtemp instance, which keeps any form input made so far.
        c.newIntent(started(Addtvtemp.class));
        VideoView v = (VideoView) c.get().findViewById(R.id.vms_content);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("http://vms.api-host.example/video/mine.mp4", shadowOf(v).getVideoURIString());
        assertEquals("http://vms.api-host.example/video/mine.mp4", app.vmsVideo);
    }

    @Test
    public void job49_videoScreensPlayTheBundledRawVideos() throws Exception {
        TvSource tv = open(TvSource.class);
        int[] views = {R.id.VideoView1, R.id.VideoView2, R.id.VideoView3, R.id.VideoView4, R.id.VideoView5, R.id.VideoView6};
        // The expected raw resource ids, in the same order as views.
        int[] raw = {2131886081, 2131886082, 2131886083, 2131886083, 2131886083, 2131886083};
        for (int i = 0; i < views.length; i++) {
            ShadowVideoView v = shadowOf((VideoView) tv.findViewById(views[i]));
            assertEquals("android.resource://com.jallano.app/" + raw[i], v.getVideoURIString());
            assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        }
        for (int n = 1; n <= 3; n++) {
            assertEquals("com.jallano.app:raw/video" + n, app.getResources().getResourceName(2131886080 + n));
            try (InputStream in = app.getResources().openRawResource(2131886080 + n)) {
                // read returns -1 only at end of stream, so a result of 0 or more proves that each
                // resource has at least one byte.
                assertTrue(in.read() >= 0);
            }
        }
        click(tv, R.id.btn_upload);
        UploadTv up = open(UploadTv.class, started(UploadTv.class));
        ShadowVideoView v = shadowOf((VideoView) up.findViewById(R.id.VideoView1));
        assertEquals("android.resource://com.jallano.app/2131886082", v.getVideoURIString());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
    }

    /** Addtvtemp's checks in order: sign, title (1..8), an image or a video, text (1..1000); the MMS image stays out. */
    @Test
    public void templateRules() {
        Account acc = login(0);
        ActivityController<Addtvtemp> c = addtvtemp();
        Addtvtemp a = c.get();
        // An image picked earlier for MMS sits in a shared field. The resume below must not show
        // it in the video template's image slot.
        app.mmsBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);   // an MMS image picked earlier
        // Pausing and resuming reruns the resume path, which is where the screen reads shared
        // state.
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.img_content).getVisibility());
        // login(0) was given no signs, so the sign check is the first one to fail.
        assertEquals("签名不能为空,请您先添加签名", sendAlert(a));

        click(a, R.id.ib_sign);
        Dialog signDialog = ShadowDialog.getLatestDialog();
        click(signDialog, R.id.btn_submit);
        // An empty sign name is refused in the dialog, and the account's signs stay unchanged.
        assertEquals("签名名称不能为空", dialogMessage());
        confirm();
        ((EditText) signDialog.findViewById(R.id.et_sign)).setText("蓝鲸");
        click(signDialog, R.id.btn_submit);
        waitFor(() -> "【蓝鲸】".equals(((Spinner) a.findViewById(R.id.spinner_sign)).getSelectedItem()));
        assertEquals(Arrays.asList("【蓝鲸】"), acc.signs);

        assertEquals("标题不能空", sendAlert(a));
        // Nine characters break the 8-character title limit; the eight entered next pass.
        type(a, R.id.et_title, "一二三四五六七八九");
        assertEquals("标题不能大于8个字", sendAlert(a));
        type(a, R.id.et_title, "一二三四五六七八");
        assertEquals("视频短信中必须要有一段视频或一张图片", sendAlert(a));
        String video = pickVideo(c, 0);
        assertEquals("视频彩信文字内容不能为空", sendAlert(a));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 1000; i++) text.append('好');
        // 1001 characters fail. The exact 1000 typed afterwards pass and are stored with length
        // 1000.
        type(a, R.id.et_content, text + "好");
        assertEquals("视频彩信文字内容不能大于1000个字", sendAlert(a));
        assertTrue(acc.vmsTemplates.isEmpty());
        type(a, R.id.et_content, text.toString());
        assertEquals(DONE, sendAlert(a));
        Account.Template t = acc.vmsTemplates.get(0);
        // Only a video was picked, so the stored image field is empty between the two bars.
        assertEquals("一二三四五六七八|" + video + "||1000", t.title + "|" + t.video + "|" + t.image + "|" + t.text.length());
    }

    /** SendVms refuses without a template, without recipients, and with too low a balance (offering RechargeVMS). */
    @Test
    public void sendRules() {
        // With 1 point, two recipients cost 2, which is more than the balance.
        Account acc = login(1, "【蓝鲸】");
        template(acc, "新品上市", 9);
        ActivityController<SendVms> c = sendVms();
        SendVms s = c.get();
        type(s, R.id.et_writeContact, "13800000001");
        // Recipients are present but no template is chosen, so the template check comes before the
        // recipient check.
        assertEquals("请先选择一个通过审核的视频短信模板", sendAlert(s));
        type(s, R.id.et_writeContact, "");
        choose(c);
        assertEquals("收信人不能为空，请选择至少一个收信人", sendAlert(s));
        type(s, R.id.et_writeContact, "13800000001,13800000002");
        click(s, R.id.btn_send);
        confirm();
        assertEquals("您的视频短信余额不足，先去充值获得足够的视频短信条数吧。", dialogMessage());
        confirm();
        // Confirming the low-balance message opens RechargeVMS; nothing is recorded as sent and
        // the points stay at 1.
        started(RechargeVMS.class);
        assertTrue(acc.sent.isEmpty());
        assertEquals(1, acc.vmsPoints);
    }

    // ---------------------------------------------------------------- the app's own paths

    /** A fresh stand-in account logged in from the app's start (Welcome → Login); the app then starts MainActivity. */
    private Account login(int vmsPoints, String... signs) {
        // The signs and points are set before logIn, so the app reads them when the login answers.
        Account acc = newAccount();
        acc.vmsPoints = vmsPoints;
        acc.signs.addAll(Arrays.asList(signs));
        logIn(acc);
        return acc;
    }

    private ActivityController<SendVms> sendVms() {
        // UserInfo.vmsPoint is static. Resetting it to -1 makes the wait below see this screen's
        // balance answer rather than a value left from an earlier test.
        UserInfo.vmsPoint = -1;
        ActivityController<SendVms> c = Robolectric.buildActivity(SendVms.class, fromConsole(R.id.send_tvmsg, SendVms.class)).setup();
        waitFor(() -> UserInfo.vmsPoint >= 0);   // VmsUtil.getVmsAmount answered
        return c;
    }

    private ActivityController<Addtvtemp> addtvtemp() {
        click(sendVms().get(), R.id.btn_addtvtemp);
        // Building from the intent that SendVms started gives Addtvtemp the extras the app itself
        // passes.
        return Robolectric.buildActivity(Addtvtemp.class, started(Addtvtemp.class)).setup();
    }

    /** SendVms "选择模板": VmsTemp in choose mode, the first row's send button hands its template back. */
    private void choose(ActivityController<SendVms> c) {
        click(c.get(), R.id.choose_tvtemp);
        Intent i = started(VmsTemp.class);
        // The extra isCheck set to "1" puts VmsTemp in choose mode; the title checked below
        // confirms it.
        assertEquals("1", i.getStringExtra("isCheck"));
        VmsTemp temp = open(VmsTemp.class, i);
        assertEquals("选择视频短信模板", text(temp, R.id.label_title));
        list(temp, R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_send).performClick();
        // The returning intent goes to the existing SendVms, so recipients typed before choosing
        // survive.
        c.newIntent(started(SendVms.class));
    }

    /** Addtvtemp "图片素材" → ImgView2 (vms) → first image → back in Addtvtemp, fetched and shown. */
    private String pickImage(ActivityController<Addtvtemp> c) {
        click(c.get(), R.id.btn_imgsource);
        Intent i = started(ImgView2.class);
        assertEquals("vms", i.getStringExtra("sendType"));
        ImgView2 grid = open(ImgView2.class, i);
        list(grid, R.id.recycley_imgView).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent back = started(Addtvtemp.class);
        c.newIntent(back);
        // The picked image is fetched asynchronously, so the wait lasts until vmsBitmap is set.
        waitFor(() -> app.vmsBitmap != null);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.img_content).getVisibility());
        // The imgUrl extra returned by ImgView2 becomes vmsImg, and the template submit sends that
        // value.
        assertEquals(back.getStringExtra("imgUrl"), app.vmsImg);
        return app.vmsImg;
    }

    /** Addtvtemp "视频素材" → VmsView → one video → back in Addtvtemp, shown. */
    private String pickVideo(ActivityController<Addtvtemp> c, int index) {
        click(c.get(), R.id.btn_tvsource);
        VmsView grid = open(VmsView.class, started(VmsView.class));
        list(grid, R.id.recycley_imgView).findViewHolderForAdapterPosition(index).itemView.performClick();
        c.newIntent(started(Addtvtemp.class));
        VideoView v = (VideoView) c.get().findViewById(R.id.vms_content);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(app.vmsVideo, shadowOf(v).getVideoURIString());
        return app.vmsVideo;
    }

    // ---------------------------------------------------------------- small helpers

    /** Waits until the screen's list got its adapter, then lays the screen out so the rows exist. */
    private RecyclerView list(Activity a, int id) {
        // The adapter is set when the list request answers, so it is missing at first.
        waitFor(() -> ((RecyclerView) a.findViewById(id)).getAdapter() != null);
        // Without a layout pass the RecyclerView has created no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(a.getWindow().getDecorView(), 1080, 1920);
        return (RecyclerView) a.findViewById(id);
    }

    private String row(RecyclerView rows, int position) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // Each row is compared as a string of the form title, state and whether the send button is
        // visible, for example "旧品 未通过 false".
        return text(row, R.id.model_title) + " " + text(row, R.id.model_state) + " "
                + (row.findViewById(R.id.btn_send).getVisibility() == View.VISIBLE);
    }

    private static Account.Template template(Account acc, String title, int isCheck) {
        Account.Template t = new Account.Template();
        t.title = title;
        t.isCheck = isCheck;
        acc.vmsTemplates.add(t);
        return t;
    }

    private static Account.Sent sent(String type, String title, String... to) {
        Account.Sent s = new Account.Sent();
        s.type = type;
        s.time = "2024-05-01 10:00:00";
        s.sendTime = "";
        s.title = title;
        s.text = title;
        s.recipients.addAll(Arrays.asList(to));
        // One empty name is added per number, so names stays index-aligned with recipients.
        for (String n : to) s.names.add("");
        return s;
    }
}
