/*
 * Robolectric tests that drive the app's SMS screens against the in-process `AppServer`, then
 * check both what the screens show and what the server-side `Account` recorded. Each test first
 * calls `login`, which replaces the shared `account` field. Later assertions read that account's
 * `sent`, `signs` and balance, and the points held in `HfyApplication.userInfo`. Most sends go
 * through `send` and `ask`: the test builds `Send` with a `sendTime` extra, fills recipients and
 * content, presses a button, and reads the dialog that comes up. The `confirm` and `alert` calls
 * then follow the confirmation dialog and the server's reply in order.
 */
package com.jallano.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.ui.holiday.PubHoliday;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.SendMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import host.Account;
import host.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 to 29 (SMS: send, schedule, signs, history, sign-in reward, templates, free test, holidays, import). */
public class SmsJobsTest extends AppTest {
    /**
     * Set by every `login` call, so each test works on a fresh server account; tests read `sent`,
     * `signs`, `amount` and the sign-in flags from it.
     */
    private Account account;

    // ------------------------------------------------------------------ jobs

    @Test
    public void job21_sendNowToCleanedRecipientsChargesUnitsAndClearsDraft() {
        // The balance of 8.00 equals 100 points at 0.08 per unit, which is the rate the later
        // balance checks rely on.
        MainActivity main = login("8.00", "【测试】");
        click(main, R.id.navigation_console);
        click(main, R.id.send_msg);
        Send send = send(started(Send.class)).get();
        // Mixes a full-width comma, a space, a newline and a repeated number; the asserts below
        // expect two distinct numbers and a count of "2 个".
        type(send, R.id.et_writeContact, "13800138000，13900139000 13800138000\n");
        type(send, R.id.et_content, "周六店庆，全场八折");
        assertEquals("【测试】", ((Spinner) send.findViewById(R.id.spinner_sign)).getSelectedItem());
        click(send, R.id.btn_send);
        // Two recipients at one unit each, because 【测试】 plus the 9-character text stays within 70
        // characters.
        assertEquals("本次短信的计费条数为:2条，是否确定发送？", dialogMessage());
        assertEquals("2 个", text(send, R.id.tv_recTotal));
        confirm();
        alert("提交成功!");
        Account.Sent sent = account.sent.get(0);
        assertEquals(new HashSet<>(Arrays.asList("13800138000", "13900139000")), new HashSet<>(sent.recipients));
        assertEquals(2, sent.units);
        assertEquals("【测试】周六店庆，全场八折", sent.text);
        // An empty `sendTime` marks an immediate send, not a scheduled one.
        assertEquals("", sent.sendTime);
        // 8.00 minus 2 units at 0.08 leaves 7.84, and the point count drops from 100 to 98.
        assertEquals("7.84", account.amountText());
        assertEquals("7.84", HfyApplication.userInfo.getAmount());
        assertEquals(98, HfyApplication.userInfo.getPoint());
        // After a successful submit, the recipients, the content and the count are all reset.
        assertEquals("", text(send, R.id.et_writeContact));
        assertEquals("", text(send, R.id.et_content));
        assertEquals("0 个", text(send, R.id.tv_recTotal));

        List<String> asked = requestUrls();                     // SendMsg sends the same way
        new SendMsg(send).sendPubMsg("13800138000", "周六店庆", "0", "");
        alert("发送成功");
        // The list read before the call must afterwards hold exactly the push host's submit URL.
        assertEquals(Arrays.asList("https://push.api-host.example/submit_ajax.ashx"), asked);
    }

    @Test
    public void job21_numbersPickedInAllContactListLandInRecipients() {
        login("8.00", "【测试】");
        // Granted before the contact list opens so that `AllContactList` can read the contacts
        // inserted below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The stored numbers carry spaces or a +86 prefix, yet the rows are matched below on their
        // plain 11-digit forms.
        addContact("王五", "137 0013 7003");
        addContact("赵六", "13700137004");
        addContact("孙七", "+8613912345678");
        ActivityController<Send> c = send(new Intent());
        // The typed "8613912345679" stays as it is in the field, but the sent recipients below
        // hold "13912345679", so the 86 prefix is dropped only on submit.
        type(c.get(), R.id.et_writeContact, "13800138000,8613912345679");
        click(c.get(), R.id.iv_chooseOpen);
        Intent pick = started(AllContactList.class);
        assertEquals("send", pick.getStringExtra("source"));
        AllContactList list = open(AllContactList.class, pick);
        RecyclerView rows = layout(list, R.id.slv_contactList);
        // Ticks only the rows for 王五 and 孙七; 赵六 stays unselected and must not reach the
        // recipients.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tv_userNumber).matches("13700137003|13912345678")) {
                assertTrue(rows.getChildAt(i).findViewById(R.id.checkBox).performClick());
            }
        }
        click(list, R.id.btnEnter);
        assertTrue(list.isFinishing());
        // The picker has finished, so `Send` comes back to the front and must merge the picked
        // numbers into the typed ones.
        back(c);
        assertEquals(new HashSet<>(Arrays.asList("13800138000", "8613912345679", "13700137003", "13912345678")),
                recipients(c.get()));
        assertEquals("4 个", text(c.get(), R.id.tv_recTotal));
        // Sends whatever the field now holds, which is the four numbers merged above.
        ask(c.get(), text(c.get(), R.id.et_writeContact), "你好");
        confirm();
        alert("提交成功!");
        assertEquals(new HashSet<>(Arrays.asList("13800138000", "13912345679", "13700137003", "13912345678")),
                new HashSet<>(account.sent.get(0).recipients));
    }

    @Test
    public void job22_holidayDateHandedInIsSentScheduled_job28_holidayTab() {
        // The holiday list has to be loaded into the application before the holiday tab is opened.
        waitFor(() -> app.holidayList.size() > 0);
        MainActivity main = login("8.00", "【测试】");
        click(main, R.id.navigation_pubHoliday);
        PubHoliday holiday = open(PubHoliday.class, started(PubHoliday.class));
        AppServer.Holiday next = server.holidays.get(0), second = server.holidays.get(1);
        assertEquals(next.name, text(holiday, R.id.tv_holidayName));
        assertEquals(next.date, text(holiday, R.id.tv_date));
        // The countdown text is derived from the first holiday's date with `daysUntil`.
        assertEquals("还有 " + daysUntil(next.date) + " 天", text(holiday, R.id.tv_time));
        RecyclerView rows = layout(holiday, R.id.slv_holidayList);
        assertEquals(server.holidays.size(), rows.getAdapter().getItemCount());
        // Child 1 matches `server.holidays.get(1)` only because `layout` has laid the list out
        // tall enough to create both rows.
        View row = rows.getChildAt(1);
        assertEquals(second.name, text(row, R.id.tv_holidayName));
        assertEquals(second.date, text(row, R.id.tv_date));
        assertEquals(second.week, text(row, R.id.tv_week));
        // Tapping a holiday name opens its template group, keyed by the holiday id and titled by
        // its name.
        assertTrue(row.findViewById(R.id.tv_holidayName).performClick());
        Intent dx = started(DxList.class);
        assertEquals(second.id, dx.getIntExtra("groupId", 0));
        assertEquals(second.name, dx.getStringExtra("groupName"));

        // The scheduled-send link opens `Send` preset to 10:00:00 on the holiday's date, and hides
        // the immediate send button.
        assertTrue(row.findViewById(R.id.tv_dsqf).performClick());
        Send send = send(started(Send.class)).get();
        assertEquals("定时发送：" + second.date + " 10:00:00", text(send, R.id.tv_chkTime));
        assertTrue(((CheckBox) send.findViewById(R.id.chkTime)).isChecked());
        assertEquals(View.GONE, send.findViewById(R.id.btn_send).getVisibility());
        type(send, R.id.et_writeContact, "13800138000");
        type(send, R.id.et_content, second.name + "快乐");
        click(send, R.id.btn_sendTime);
        assertEquals("本次短信的计费条数为:1条，是否确定发送？", dialogMessage());
        confirm();
        alert("提交成功!");
        assertEquals(second.date + " 10:00:00", account.sent.get(0).sendTime);   // kept only with sendtype 1
    }

    @Test
    public void job22_pastTimeRefusedAndPickerSetsTheTime() {
        login("8.00", "【测试】");
        // A `sendTime` that is already in the past is refused when the scheduled send is pressed,
        // and nothing reaches the server.
        Send send = send(new Intent().putExtra("sendTime", "2020-01-01")).get();
        type(send, R.id.et_writeContact, "13800138000");
        type(send, R.id.et_content, "下周例会改到周三");
        click(send, R.id.btn_sendTime);
        assertEquals("定时发送时间必须大于当前时间", dialogMessage());
        confirm();
        assertTrue(account.sent.isEmpty());

        // Taken before the picker opens, so the picker's minimum date must fall within one minute
        // of it.
        long before = System.currentTimeMillis();
        click(send, R.id.tv_chkTime);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        DatePicker date = picker.getWindow().getDecorView().findViewWithTag("datePicker");
        TimePicker time = picker.getWindow().getDecorView().findViewWithTag("timePicker");
        assertEquals(View.VISIBLE, date.getVisibility());   // type: year, month, day, hour, minute
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(Math.abs(date.getMinDate() - before) < 60000);   // range starts now and ends on 31 December next year
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(date.getMaxDate());
        // `Calendar.MONTH` counts from zero, so 11 is December; the expected text is next year
        // followed by "-11-31".
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-11-31",
                end.get(Calendar.YEAR) + "-" + end.get(Calendar.MONTH) + "-" + end.get(Calendar.DAY_OF_MONTH));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Picks tomorrow at 09:30, which lies safely after now.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        time.setHour(9);
        time.setMinute(30);
        assertTrue(picker.getWindow().getDecorView().findViewWithTag("btnSubmit").performClick());
        idle();
        // The expected text is built the same way the screen shows it, for example "2027-03-05
        // 09:30:00".
        String when = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:30:00";
        assertEquals("定时发送：" + when, text(send, R.id.tv_chkTime));
        assertEquals("本次短信的计费条数为:1条，是否确定发送？", dialogMessage());   // a pick sends at once
        confirm();
        alert("提交成功!");
        assertEquals(when, account.sent.get(0).sendTime);
    }

    @Test
    public void job23_signAddedFromSendIsSavedAndSelected() {
        // Starts with one sign, so a successful add must leave exactly two.
        login("8.00", "【甲】");
        Send send = send(new Intent()).get();
        click(send, R.id.ib_sign);
        Dialog add = ShadowDialog.getLatestDialog();
        // Submitting the dialog with no name is refused first; the name is then entered into the
        // same dialog.
        click(add, R.id.btn_submit);
        assertEquals("签名名称不能为空", dialogMessage());
        confirm();
        ((TextView) add.findViewById(R.id.et_sign)).setText("乙 公司");
        // "乙 公司" is saved as 【乙公司】, with the space removed and the brackets added.
        click(add, R.id.btn_submit);
        // The sign is saved by a server round trip, so the test polls rather than asserting at
        // once.
        waitFor(() -> account.signs.size() == 2);
        assertEquals(Arrays.asList("【甲】", "【乙公司】"), account.signs);
        waitFor(() -> "【乙公司】".equals(((Spinner) send.findViewById(R.id.spinner_sign)).getSelectedItem()));
        // The signs are kept in user info as one newline-joined string, in list order.
        assertEquals("【甲】\n【乙公司】", HfyApplication.userInfo.getSign());
    }

    @Test
    public void job23_signScreenLoadsWrapsAndSavesTheList() {
        MainActivity main = login("8.00", "【甲】", "【乙】");
        click(main, R.id.navigation_console);
        click(main, R.id.cl_setSign);
        Sign sign = open(Sign.class, started(Sign.class));
        // The sign screen loads the two signs and shows them one per line.
        waitFor(() -> text(sign, R.id.et_sign).equals("【甲】\n【乙】"));
        // A bare "丙" gets brackets added, while the already bracketed 【丁】 is kept as it is.
        type(sign, R.id.et_sign, "丙\n【丁】");
        click(sign, R.id.btn_submit);
        // `alert` returns the whole message, so this checks the exact text and not just the part
        // waited for.
        assertEquals("签名保存成功", alert("签名保存成功"));
        confirm();
        assertEquals(Arrays.asList("【丙】", "【丁】"), account.signs);
        assertEquals("【丙】\n【丁】", text(sign, R.id.et_sign));
        assertEquals("【丙】\n【丁】", HfyApplication.userInfo.getSign());
        // An empty list is refused, and the server keeps the last saved signs.
        type(sign, R.id.et_sign, "");
        click(sign, R.id.btn_submit);
        assertEquals("签名不能为空", dialogMessage());
        assertEquals(Arrays.asList("【丙】", "【丁】"), account.signs);
    }

    @Test
    public void job24_sendedListsRecordsAndSendsAgain() {
        MainActivity main = login("8.00", "【测试】");
        // Each recipient is written "name,number"; a leading comma gives an empty name.
        record("2026-12-01 10:00:00", "【测试】旧消息", "张三,13800000001", ",13800000002");
        record("2026-12-02 11:00:00", "【测试】新消息", ",13900000003");
        click(main, R.id.navigation_my);
        click(main, R.id.cl_sended);
        Sended sended = open(Sended.class, started(Sended.class));
        waitFor(() -> ((RecyclerView) sended.findViewById(R.id.slv_sendedList)).getAdapter() != null);
        RecyclerView rows = layout(sended, R.id.slv_sendedList);
        // The later record is listed first.
        assertEquals(2, rows.getAdapter().getItemCount());
        View newest = rows.getChildAt(0), older = rows.getChildAt(1);
        assertEquals("2026-12-02 11:00:00", text(newest, R.id.tv_time));
        assertEquals("1位收件人：", text(newest, R.id.tv_recCount));
        assertEquals("13900000003", text(newest, R.id.tv_rec));   // no name: the number
        assertEquals("【测试】新消息", text(newest, R.id.tv_content));
        assertEquals("2位收件人：", text(older, R.id.tv_recCount));
        // The older record has two recipients, yet its row shows only the first one's name, 张三.
        assertEquals("张三", text(older, R.id.tv_rec));
        // Sending again opens `Send` with both of the record's numbers and its text filled in.
        assertTrue(older.findViewById(R.id.tv_sendAgain).performClick());
        Send send = send(started(Send.class)).get();
        assertEquals(new HashSet<>(Arrays.asList("13800000001", "13800000002")), recipients(send));
        assertEquals("【测试】旧消息", text(send, R.id.et_content));

        // With no records left, a freshly opened list shows its no-data view instead.
        account.sent.clear();
        Sended empty = open(Sended.class);
        waitFor(() -> empty.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void job25_qiandaoOncePerDayOnlyForRechargedUsers() {
        // Signs play no part here, so none are given.
        MainActivity main = login("8.00");
        // Marks the account as one that may claim the sign-in reward; it is cleared again later to
        // test the refusal.
        account.mayQiandao = true;
        click(main, R.id.navigation_my);
        click(main, R.id.ib_qianDao);
        Qiandao qiandao = open(Qiandao.class, started(Qiandao.class));
        click(qiandao, R.id.iv_qiandao);
        assertEquals("成功领取18条短信", alert("成功领取18条短信"));
        confirm();
        // 18 units at 0.08 add 1.44, so 8.00 becomes 9.44 and the points go from 100 to 118.
        assertEquals("9.44", account.amountText());
        assertEquals(118, HfyApplication.userInfo.getPoint());
        assertEquals("今日已领18条短信，请明日继续签到！", text(qiandao, R.id.tv_qiandao));
        // A second claim on the same day is refused and leaves the balance unchanged.
        click(qiandao, R.id.iv_qiandao);
        assertEquals("您今日已签到了，请明日继续签到", alert("您今日已签到了"));
        confirm();
        assertEquals("9.44", account.amountText());

        // Clearing the claim date rules out the once-per-day refusal, so only the recharge rule
        // can explain the alert that follows.
        account.qiandaoDate = null;
        account.mayQiandao = false;
        click(qiandao, R.id.iv_qiandao);
        alert("本活动仅限充值用户参加，您还未充值过，赶紧去充值吧");
        assertEquals("9.44", account.amountText());
    }

    @Test
    public void job26_templateRowSendsSchedulesOrCopies() {
        MainActivity main = login("8.00", "【测试】");
        click(main, R.id.navigation_ad);
        // The first template entry opens group 231.
        click(main, R.id.tv_1);
        Intent intent = started(DxList.class);
        assertEquals(231, intent.getIntExtra("groupId", 0));
        DxList dx = open(DxList.class, intent);
        assertEquals("通知短信", text(dx, R.id.label_title));
        waitFor(() -> ((RecyclerView) dx.findViewById(R.id.slv_dxList)).getAdapter() != null);
        RecyclerView rows = layout(dx, R.id.slv_dxList);
        // One row is expected for each template the server holds in group 231.
        assertEquals(server.texts.get(231).size(), rows.getAdapter().getItemCount());
        String first = server.texts.get(231).get(0), second = server.texts.get(231).get(1);
        assertEquals(first, text(rows.getChildAt(0), R.id.tv_content));

        // Copy puts the row's text on the system clipboard and confirms with a dialog.
        rowAction(rows, 0, R.id.ll_copy);
        assertEquals("复制成功", dialogMessage());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Send-now opens `Send` with the template text and the immediate button visible.
        rowAction(rows, 0, R.id.ll_send);
        Send now = send(started(Send.class)).get();
        assertEquals(first, text(now, R.id.et_content));
        assertEquals(View.VISIBLE, now.findViewById(R.id.btn_send).getVisibility());

        // Send-later opens `Send` with scheduling ticked and a time that starts with today's date.
        rowAction(rows, 1, R.id.ll_sendTime);
        Send later = send(started(Send.class)).get();
        assertEquals(second, text(later, R.id.et_content));
        assertTrue(((CheckBox) later.findViewById(R.id.chkTime)).isChecked());
        assertTrue(text(later, R.id.tv_chkTime).startsWith("定时发送：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void job27_freeTestsAndTheWorkHoursRule() throws Exception {
        MainActivity main = login("8.00");
        click(main, R.id.navigation_console);
        click(main, R.id.free_test);
        DxTest dx = open(DxTest.class, started(DxTest.class));
        // Reads the private tip fields by reflection and waits until both have been loaded.
        waitFor(() -> field(dx, "mmsTip").length() > 0 && field(dx, "vmsTip").length() > 0);
        // Ten digits do not make a mobile number, so the screen refuses it before any request is
        // made.
        type(dx, R.id.et_phone, "1380013800");
        click(dx, R.id.btn_sendTest);
        assertEquals("请输入正确的手机号", dialogMessage());
        confirm();
        // A fresh number, so that no earlier test send to it triggers the rate limit.
        String phone = newPhone("138");
        type(dx, R.id.et_phone, phone);
        click(dx, R.id.btn_sendTest);
        alert("发送成功");
        confirm();
        assertTrue(tested("sms", phone));
        // Resending at once to the same number is refused as too frequent.
        click(dx, R.id.btn_sendTest);
        alert("您发送得太频繁了！");
        confirm();

        // DxTest reads the hour from Calendar.getInstance(), which follows the default time zone: the branch the
        // clock gives runs as is, the other one under a time zone where it is 3 h or 12 h now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 8 to 19 inclusive count as working time, which matches the alert's 8:00-20:00.
        boolean work = hour >= 8 && hour <= 19;
        TimeZone zone = TimeZone.getDefault();
        try {
            // If the real clock is in working hours, the zone is shifted so that it reads 3 h for
            // the out-of-hours pass.
            if (work) hourNow(3);
            workHours(dx, false);   // first: the success alerts of the sends come 2 s later
            // Restores the real zone between the passes, so the second pass starts from the actual
            // clock.
            TimeZone.setDefault(zone);
            if (!work) hourNow(12);
            workHours(dx, true);
        } finally {
            // Runs even when an assertion fails, so the shifted zone cannot leak into later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void job29_importPutsFileNumbersIntoRecipients() throws Exception {
        login("8.00", "【测试】");
        ActivityController<Send> c = send(new Intent());
        type(c.get(), R.id.et_writeContact, "13800138000");
        click(c.get(), R.id.iv_chooseImport);
        // Built from the intent `Send` started, so that `Import` sees the same extras.
        ActivityController<Import> ic = Robolectric.buildActivity(Import.class, started(Import.class)).setup();
        Import imp = ic.get();
        click(imp, R.id.btn_choose);
        // The choose button asks the system for a file with `ACTION_GET_CONTENT`; the test answers
        // it below.
        ShadowActivity.IntentForResult pick = shadowOf(imp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = File.createTempFile("numbers", ".csv");
        // A header line, two valid rows, one invalid 12345, and a row holding the number already
        // typed; the count of 3 below means the header and 12345 are dropped.
        Files.write(file.toPath(), "姓名,手机\n张三,13700137001\n李四,13700137002\n无效,12345\n,13800138000\n"
                .getBytes(StandardCharsets.UTF_8));
        // Delivers the temporary file as the picked result, which makes `Import` read it, report
        // its count and finish.
        shadowOf(imp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("共导入3个手机号码", text(imp, R.id.tv_result));
        assertTrue(imp.isFinishing());
        back(c);
        assertEquals(new HashSet<>(Arrays.asList("13800138000", "13700137001", "13700137002")), recipients(c.get()));
        assertEquals("3 个", text(c.get(), R.id.tv_recTotal));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void emptyRecipientsNoSignAndEmptyTextEachGetTheirAlert() {
        // Logging in with no signs makes `Send` show its no-sign notice.
        login("8.00");
        Send send = send(new Intent()).get();
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_noSign).getVisibility());
        // The checks run in a fixed order: recipients first, then the sign, then the content.
        refused(send, "", "你好", "收信人不能为空，请选择至少一个收信人");
        refused(send, "12345, abc；1380013800", "你好", "收信人不能为空，请选择至少一个收信人");   // no mobile in it
        refused(send, "13800138000", "你好", "请先添加签名");
        click(send, R.id.ib_sign);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_sign)).setText("新店");
        // Adding 新店 from `Send` hides the no-sign notice and selects the new, bracketed sign.
        click(ShadowDialog.getLatestDialog(), R.id.btn_submit);
        waitFor(() -> send.findViewById(R.id.tv_noSign).getVisibility() == View.GONE);
        assertEquals("【新店】", ((Spinner) send.findViewById(R.id.spinner_sign)).getSelectedItem());
        refused(send, "13800138000", "", "短信内容不能为空");
        // None of the refusals reached the server.
        assertTrue(account.sent.isEmpty());
    }

    @Test
    public void billingUnitsByLengthThe300LimitAndOwnSign() {
        login("8.00", "【测试】");   // the sign is 4 characters
        Send send = send(new Intent()).get();
        // Each recipient is billed one unit up to 70 characters of sign plus text, and
        // ceil(length/60) units above that; for example, 121 characters gives 3 units, times 2
        // recipients = 6.
        String two = "13800138000,13900139000";
        assertEquals("本次短信的计费条数为:2条，是否确定发送？", ask(send, two, chars(66)));    // 70: one unit each
        assertEquals("本次短信的计费条数为:4条，是否确定发送？", ask(send, two, chars(67)));    // 71: 60-char units
        assertEquals("本次短信的计费条数为:4条，是否确定发送？", ask(send, two, chars(116)));   // 120
        assertEquals("本次短信的计费条数为:6条，是否确定发送？", ask(send, two, chars(117)));   // 121
        assertEquals("本次短信的计费条数为:10条，是否确定发送？", ask(send, two, chars(296)));  // 300
        // 4 + 297 = 301 characters, which is over the limit, so this is refused.
        refused(send, two, chars(297), "签名+短信内容文字长度不能超过300个字符");
        String own = "【自带】" + chars(296);   // carries its own sign: sent as written, 300 characters
        assertEquals("本次短信的计费条数为:10条，是否确定发送？", ask(send, two, own));
        confirm();
        alert("提交成功!");
        // The text went out exactly as written, without 【测试】 added in front.
        assertEquals(own, account.sent.get(0).text);
        assertEquals(10, account.sent.get(0).units);
    }

    @Test
    public void balanceAtOrBelowUnitsOffersRechargeAndServerRefusalIsShown() {
        login("0.16", "【测试】");   // 2 messages
        Send send = send(new Intent()).get();
        // 2 units against a 2-unit balance is refused on the phone, because the balance must
        // exceed the units needed.
        ask(send, "13800138000,13900139000", "你好");
        confirm();
        assertEquals("您的短信余额不足，先去充值获得足够的短信条数吧。", dialogMessage());
        confirm();
        // Accepting the low-balance dialog opens the recharge screen.
        started(Recharge.class);
        assertTrue(account.sent.isEmpty());

        account.amount = BigDecimal.ZERO;   // the server knows less than the phone
        // The phone still believes it has 0.16, so 1 unit passes its own check and the server's
        // refusal is shown instead.
        ask(send, "13800138000", "你好");
        confirm();
        alert("您的短信余额不足，请先充值");
        confirm();
        assertTrue(account.sent.isEmpty());
        assertEquals("13800138000", text(send, R.id.et_writeContact));   // the draft stays

        // With 0.16 back on the server, 1 unit goes through, leaving 0.08, which is 1 point.
        account.amount = new BigDecimal("0.16");
        ask(send, "13800138000", "你好");
        confirm();
        alert("提交成功!");
        assertEquals(1, HfyApplication.userInfo.getPoint());
        assertEquals("0.08", account.amountText());
    }

    /** Cancel on the long-recipient preview keeps the list; leaving Send or DxTest within 2 s of a send shows no alert. */
    @Test
    public void previewCancelKeepsRecipientsAndLeavingAfterSendShowsNoAlert() throws Exception {
        login("8.00", "【测试】");
        StringBuilder many = new StringBuilder("13800000000");
        // Builds 500 numbers, from 13800000000 up to 13800000499.
        for (int i = 1; i < 500; i++) many.append(',').append(13800000000L + i);
        // Recipients preloaded here make `Send` show the read-only preview instead of the editable
        // field.
        app.sendTmpRec = many.toString();
        Send send = send(new Intent()).get();
        // Tapping the preview offers to clear it; Cancel must leave the preview, the count and the
        // stored list untouched.
        click(send, R.id.tv_writeContact);
        assertEquals("收件人过长不可编辑，是需要清空收件人吗？", dialogMessage());
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_writeContact).getVisibility());
        assertEquals("500 个", text(send, R.id.tv_recTotal));
        assertEquals(500, app.sendTmpRec.split(",").length);

        app.sendTmpRec = "";
        ActivityController<Send> c = send(new Intent());
        ask(c.get(), "13800138000", "你好");
        confirm();
        // The gif view being visible means the send is in flight, so its result alert is still
        // pending.
        waitFor(() -> c.get().findViewById(R.id.gifView).getVisibility() == View.VISIBLE);
        ActivityController<DxTest> t = Robolectric.buildActivity(DxTest.class).setup();
        type(t.get(), R.id.et_phone, newPhone("138"));
        click(t.get(), R.id.btn_sendTest);
        waitFor(() -> t.get().findViewById(R.id.gifView).getVisibility() == View.VISIBLE);
        // Both screens are destroyed while their sends are pending.
        c.pause().stop().destroy();
        t.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        // Waits longer than the 2 s delay of the success alerts, then runs queued work, and
        // expects no new dialog.
        Thread.sleep(2500);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Text after the last record adds no row; with no network Sended and DxList close their spinner and say so. */
    @Test
    public void listsSkipTrailingTextAndFailuresCloseTheSpinner() {
        login("8.00");
        record("2026-12-01 10:00:00", "【测试】旧消息", ",13900000003");
        // Makes the server's replies end with a newline, which must not add an empty row to the
        // list.
        repliesEndWithANewline();
        Sended sended = open(Sended.class);
        waitFor(() -> ((RecyclerView) sended.findViewById(R.id.slv_sendedList)).getAdapter() != null);
        assertEquals(1, layout(sended, R.id.slv_sendedList).getAdapter().getItemCount());

        // With no network, each list screen must close its loading spinner and show the network
        // error.
        offline();
        for (Class<? extends Activity> type : Arrays.asList(Sended.class, DxList.class)) {
            int shown = ShadowDialog.getShownDialogs().size();
            // `DxList` takes its title and group from these extras; `Sended` receives them too.
            open(type, new Intent().putExtra("groupName", "通知短信").putExtra("groupId", 231));
            alert("网络异常，请稍后重试");
            // The first dialog a screen shows after the count is its spinner, which must already
            // be dismissed.
            assertFalse(ShadowDialog.getShownDialogs().get(shown).isShowing());   // the spinner
            confirm();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A new account on the stand-in, logged in through Welcome and Login; returns the main screen. */
    private MainActivity login(String amount, String... signs) {
        // Replaces the shared account, so assertions only ever see the current test's data.
        account = newAccount(amount);
        account.signs.addAll(Arrays.asList(signs));
        return open(MainActivity.class, logIn(account));
    }

    private ActivityController<Send> send(Intent intent) {
        // `Send` is always given a `sendTime` extra; an empty one means no preset schedule.
        if (!intent.hasExtra("sendTime")) intent.putExtra("sendTime", "");
        // Lets callers pass either a bare intent or one taken from `started`, which is then aimed
        // at `Send`.
        intent.setClass(app, Send.class);
        ActivityController<Send> c = Robolectric.buildActivity(Send.class, intent).setup();
        idle();
        return c;
    }

    /** Send comes back to the front after a picker screen. */
    private void back(ActivityController<Send> c) {
        // The full stop-and-restart cycle lets `Send` reload recipients handed over by the picker
        // screens when it resumes.
        c.pause().stop().restart().resume();
        idle();
    }

    /** Fills Send and presses 立即发送; returns the message of the dialog that shows. */
    private String ask(Send send, String to, String content) {
        type(send, R.id.et_writeContact, to);
        type(send, R.id.et_content, content);
        // A confirmation still open from an earlier `ask` is cancelled first, so that the press
        // below reaches `Send` and `dialogMessage` reads the new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null && before.isShowing() && before.findViewById(R.id.btn_cancel) != null) {
            click(before, R.id.btn_cancel);
        }
        click(send, R.id.btn_send);
        return dialogMessage();
    }

    private void refused(Send send, String to, String content, String alert) {
        assertEquals(alert, ask(send, to, content));
        confirm();
    }

    /** Waits for a shown dialog whose message holds the text; returns its message. */
    private String alert(String part) {
        // Polls until the latest dialog is showing and contains the part; the full message is
        // returned so that callers can compare it exactly.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && textIn(d).contains(part);
        });
        return textIn(ShadowDialog.getLatestDialog());
    }

    private void rowAction(RecyclerView rows, int row, int action) {
        // Tapping a row opens its action dialog; the chosen action is then clicked inside that
        // dialog.
        assertTrue(rows.getChildAt(row).performClick());
        idle();
        click(ShadowDialog.getLatestDialog(), action);
    }

    private static void hourNow(int hour) {
        // Picks the GMT offset that makes the local hour equal `hour`; for example, hour 3 at 15
        // UTC gives (3 - 15 + 36) % 24 - 12 = -12, so GMT-12, where it is 3. Adding 36 keeps the
        // remainder non-negative, and the result lies between -12 and +11.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utc + 36) % 24 - 12)));
    }

    /** MMS test, VMS test to a China Unicom number and to another one, inside or outside 8–19 h. */
    private void workHours(DxTest dx, boolean work) {
        // Fresh numbers avoid the rate limit; the prefixes decide which rule applies.
        String mms = newPhone("138"), unicom = newPhone("130"), other = newPhone("139");
        type(dx, R.id.et_phone2, mms);
        click(dx, R.id.btn_sendTest2);
        // Out of hours, the MMS test and the VMS test to 130 are refused with an alert and never
        // reach the server.
        if (!work) {
            assertEquals("彩信测试仅在工作时间（8:00-20:00）发送", dialogMessage());
            confirm();
        }
        type(dx, R.id.et_phone3, unicom);
        click(dx, R.id.btn_sendTest3);
        if (!work) {
            assertEquals("视频短信测试仅在工作时间（8:00-20:00）发送", dialogMessage());
            confirm();
        }
        type(dx, R.id.et_phone3, other);
        click(dx, R.id.btn_sendTest3);
        waitFor(() -> tested("vms", other));   // not China Unicom: sent at any hour
        if (work) {
            waitFor(() -> tested("mms", mms) && tested("vms", unicom));
        } else {
            // Checked right away, because the refusals happened before any request could be made.
            assertFalse(tested("mms", mms) || tested("vms", unicom));
        }
    }

    private boolean tested(String type, String phone) {
        // Holds the server's lock while scanning its test log, whose entries begin "type:phone:".
        synchronized (server) {
            return server.tests.stream().anyMatch(t -> t.startsWith(type + ":" + phone + ":"));
        }
    }

    private void record(String time, String text, String... nameAndNumber) {
        // Writes a sent record directly into the account, skipping the send screen.
        Account.Sent s = new Account.Sent();
        s.type = "sms";
        s.time = time;
        s.sendTime = "";
        s.text = text;
        for (String r : nameAndNumber) {
            // Each argument must contain a comma; ",13800000002" gives an empty name and the
            // number.
            s.names.add(r.split(",")[0]);
            s.recipients.add(r.split(",")[1]);
        }
        account.sent.add(s);
    }

    private void addContact(String name, String number) {
        ContentResolver resolver = app.getContentResolver();
        // Inserts an empty raw contact, then attaches to it one name row and one phone row.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // The same values object is reused for the phone row, so the name key is removed and only
        // the raw contact id carries over.
        v.remove(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private static RecyclerView layout(Activity activity, int id) {
        RecyclerView rows = activity.findViewById(id);
        // Gives the list a real size, so that it creates row views and `getChildAt` returns them.
        layout(rows, 1080, 4000);
        return rows;
    }

    private static HashSet<String> recipients(Send send) {
        // Splits the field on commas, so the set matches the recipients regardless of their order.
        return new HashSet<>(Arrays.asList(text(send, R.id.et_writeContact).split(",")));
    }

    private static String field(Object o, String name) {
        try {
            // Looks only in the object's own class, not in its superclasses.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String chars(int n) {
        char[] c = new char[n];
        // One repeated character, so the length in characters equals `n`.
        Arrays.fill(c, '字');
        return new String(c);
    }

    private static long daysUntil(String date) {
        Calendar today = Calendar.getInstance();
        // Sets today to midnight, so the difference counts whole days from the start of today.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        try {
            // Rounding absorbs an hour gained or lost to daylight saving; a date two days ahead
            // gives 172800000 ms / 86400000 = 2.
            return Math.round((new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() - today.getTimeInMillis()) / 86400000.0);
        } catch (java.text.ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
