/*
 * Robolectric tests for the three package screens (SMS, MMS, VMS), the PayCallback order screen
 * and the recharge and consumption records. Screens are opened through open(...), and each one
 * they start is read back through started or nextStarted. Balances and records come from the host
 * Account through the fake server. HfyWechatPay and HfyAliPay are switched between paid and unpaid
 * through their static setPaid. That state outlives a test, so resetPayment clears it after each
 * one.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.pay.HfyAliPay;
import com.jallano.app.pay.HfyWechatPay;
import com.jallano.app.vms.RechargeVMS;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;

import host.Account;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 50 (package screens), 51 (order and payment) and 52 (recharge and consumption records). */
public class PayJobsTest extends AppTest {
    @After
    public void resetPayment() {
        // Both payment flags are static, so a paid state left by one test would make another
        // test's unpaid payment succeed.
        HfyWechatPay.setPaid(false);
        HfyAliPay.setPaid(false);
    }

    // ---------------------------------------------------------------- jobs through the screens

    @Test
    public void job50_packageScreensShowBalancesAndOpenOrders() {
        // 8.00 yuan at 0.08 per message gives the 100 SMS shown below.
        Account a = logIn("8.00");
        a.mmsPoints = 37;
        a.vmsPoints = 12;
        Recharge sms = open(Recharge.class, fromConsole(R.id.msg_cz, Recharge.class));
        assertEquals("短信余额：100 条", text(sms, R.id.amount));
        click(sms, R.id.setMeal2);
        // On the SMS screen, the second package row orders code 32.
        assertEquals(32, started(PayCallback.class).getIntExtra("payType", 0));
        click(sms, R.id.btn_recharge2);
        RechargeMMS mms = open(RechargeMMS.class, started(RechargeMMS.class));
        // The MMS balance arrives asynchronously. 37 comes from mmsPoints.
        waitFor(() -> text(mms, R.id.amount).equals("彩信余额：37条"));
        click(mms, R.id.btn_recharge3);
        RechargeVMS vms = open(RechargeVMS.class, started(RechargeVMS.class));
        waitFor(() -> text(vms, R.id.amount).equals("视频短信余额：12条"));
        click(vms, R.id.ll_goTel);
        // The phone row starts a dial Intent, not a screen inside the app.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void job51_unpaidStaysThenPaidCreditsSmsPoints() {
        logIn("8.00");
        Recharge sms = open(Recharge.class, fromConsole(R.id.msg_cz, Recharge.class));
        click(sms, R.id.setMeal1);
        PayCallback pay = open(PayCallback.class, started(PayCallback.class));
        // Row 1 is code 31: 500 messages for 36 yuan.
        assertEquals("500条短信套餐(36元）", text(pay, R.id.setMeal_desc));
        assertEquals("¥36.00", text(pay, R.id.setMeal_money));
        // The first payment method is checked when the screen opens.
        assertTrue(((CheckBox) pay.findViewById(R.id.payTypeBox1)).isChecked());

        // HfyWechatPay is still unpaid, so the attempt shows a 支付失败 toast, starts nothing and
        // keeps PayCallback open.
        click(pay, R.id.btn_pay);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertNull(nextStarted());
        assertFalse(pay.isFinishing());

        HfyWechatPay.setPaid(true);
        click(pay, R.id.btn_pay);
        Recharge after = open(Recharge.class, started(Recharge.class));
        // A paid order adds 500 to the 100 already there, giving 600, and returns to Recharge.
        assertEquals("短信余额：600 条", text(after, R.id.amount));
    }

    @Test
    public void job52_recordsListTheServersRows() {
        Account a = logIn("8.00");
        // The account stamps the recharge with its own time, which the row must show.
        a.recharge("500条短信套餐", new BigDecimal("36"));
        a.pays.add(new Account.Record("2024-05-01 09:30:00", "短信3条", "0.24元"));
        Recharge sms = open(Recharge.class, fromConsole(R.id.msg_cz, Recharge.class));

        RechargeList recharges = open(RechargeList.class, menu(sms, R.id.rechargeList));
        waitFor(() -> rows(recharges, R.id.slv_rechargeList) == 1);
        // Rows read as name|amount|time. 36 is shown as 36.00元.
        assertEquals("500条短信套餐|36.00元|" + a.recharges.get(0).time, row(recharges, R.id.slv_rechargeList, 0));
        assertEquals(View.GONE, recharges.findViewById(R.id.noData).getVisibility());

        PayList pays = open(PayList.class, menu(sms, R.id.payList));
        waitFor(() -> rows(pays, R.id.slv_payList) == 1);
        assertEquals("短信3条|0.24元|2024-05-01 09:30:00", row(pays, R.id.slv_payList, 0));
    }

    // ---------------------------------------------------------------- what the jobs rest on

    /** Every row of the three package screens opens PayCallback with its own code; row 9 and the phone row dial. */
    @Test
    public void packageRowsCarryTheirCodesAndNavButtonsSwitchScreens() {
        logIn("8.00");
        int[] rows = {R.id.setMeal1, R.id.setMeal2, R.id.setMeal3, R.id.setMeal4, R.id.setMeal5, R.id.setMeal6,
                R.id.setMeal7, R.id.setMeal8};
        // The SMS screen has 8 package rows and the MMS and VMS screens 6 each. Only the first
        // codes[s].length entries of rows are tapped.
        int[][] codes = {{31, 32, 33, 34, 45, 46, 47, 49}, {101, 102, 103, 104, 105, 106}, {201, 202, 203, 204, 205, 206}};
        Activity[] screens = {open(Recharge.class), open(RechargeMMS.class), open(RechargeVMS.class)};
        Class<?>[] nav = {Recharge.class, RechargeMMS.class, RechargeVMS.class};
        int[] navIds = {R.id.btn_recharge1, R.id.btn_recharge2, R.id.btn_recharge3};
        for (int s = 0; s < 3; s++) {
            for (int i = 0; i < codes[s].length; i++) {
                click(screens[s], rows[i]);
                Intent next = nextStarted();
                assertEquals(PayCallback.class.getName(), next.getComponent().getClassName());
                assertEquals(codes[s][i], next.getIntExtra("payType", 0));
            }
            // Each screen's three nav buttons open all three screens, including itself.
            for (int n = 0; n < 3; n++) {
                click(screens[s], navIds[n]);
                assertEquals(screens[s].getClass().getSimpleName() + " nav " + (n + 1),
                        nav[n].getName(), nextStarted().getComponent().getClassName());
            }
            assertEquals(RechargeList.class.getName(), menu(screens[s], R.id.rechargeList).getComponent().getClassName());
            assertEquals(PayList.class.getName(), menu(screens[s], R.id.payList).getComponent().getClassName());
        }
        // Only the SMS screen has a ninth row. Like the phone row, it dials.
        click(screens[0], R.id.setMeal9);
        assertEquals("tel:4000000000", nextStarted().getDataString());
    }

    /** The balance in points is the server's yuan amount at 0.08 each, without float error. */
    @Test
    public void smsBalanceIsTheServerAmountInPoints() {
        // 0.80 / 0.08 = 10 messages exactly.
        Account a = logIn("0.80");
        assertEquals("0.80", a.amountText());
        assertEquals("短信余额：10 条", text(open(Recharge.class), R.id.amount));
    }

    /** A MMS balance reply that is empty, lacks the figure or holds no number leaves the screen open as it was. */
    @Test
    public void mmsAndVmsBalanceRepliesWithoutANumberKeepTheScreen() {
        logIn("8.00");
        // An empty body, a body without the key, and the key with an empty value.
        for (String body : new String[]{"", "{}", "{\"mmspoint\":\"\"}"}) {
            // A client that answers every request with status 200 and this body.
            OkHttpClient reply = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                    .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("text/html"), body)).build()).build();
            // Installed into OkGo, so both balance requests of the screen opened next get this
            // reply.
            OkGo.getInstance().setOkHttpClient(reply);
            RechargeMMS mms = open(RechargeMMS.class);
            // The dispatcher has no running calls only once both replies are in.
            waitFor(() -> reply.dispatcher().runningCallsCount() == 0);   // both balance requests answered
            idle();
            // The amount keeps the screen's starting text instead of a balance read from the
            // reply.
            assertEquals("可发短信：100 条", text(mms, R.id.amount));
            // The VMS screen gets the same replies, and the test only requires them to be handled
            // without throwing.
            open(RechargeVMS.class);   // the VMS balance reply too
            waitFor(() -> reply.dispatcher().runningCallsCount() == 0);
            idle();
        }
    }

    /** The order screen shows each package; the rows pick the SDK that is asked; MMS and VMS return to their screens. */
    @Test
    public void orderShowsEachPackageAndRowsSwitchMethod() {
        logIn("8.00");
        // Columns: code, expected description and price. The MMS and VMS prices use the full-width
        // ￥, while SMS uses ¥.
        Object[][] table = {
                {31, "500条短信套餐(36元）", "¥36.00"}, {32, "2000条短信套餐(136元）", "¥136.00"},
                {33, "5000条短信套餐(288元）", "¥288.00"}, {34, "1万条短信套餐(550元）", "¥550.00"},
                {45, "18888条短信套餐(998元)", "¥998.00"}, {46, "46888条短信套餐(2266元)", "¥2266.00"},
                {47, "95888条短信套餐(4288元)", "¥4288.00"}, {49, "20万条短信套餐(8700元)", "¥8700.00"},
                {101, "98元彩信套餐(500条）", "￥98.00"}, {102, "188元彩信套餐(1000条）", "￥188.00"},
                {103, "368元彩信套餐(2000条）", "￥368.00"}, {104, "898元彩信套餐(5000条）", "￥898.00"},
                {105, "1688元彩信套餐(1万条）", "￥1688.00"}, {106, "7988元彩信套餐(5万条）", "￥7988.00"},
                {201, "500条视频短信", "￥98.00"}, {202, "1000条视频短信", "￥268.00"}, {203, "2000条视频短信", "￥498.00"},
                {204, "5000条视频短信", "￥1098.00"}, {205, "10000条视频短信", "￥1980.00"}, {206, "30000条视频短信", "￥5680.00"}};
        for (Object[] row : table) {
            PayCallback pay = order((Integer) row[0]);
            assertEquals(row[1], text(pay, R.id.setMeal_desc));
            assertEquals(row[2], text(pay, R.id.setMeal_money));
        }

        HfyAliPay.setPaid(true);                 // only Alipay answers paid
        PayCallback pay = order(103);
        // Tapping the second method's row moves the check from box 1 to box 2.
        click(pay, R.id.payType2);
        assertFalse(((CheckBox) pay.findViewById(R.id.payTypeBox1)).isChecked());
        assertTrue(((CheckBox) pay.findViewById(R.id.payTypeBox2)).isChecked());
        click(pay, R.id.btn_pay);
        // Code 103 is an MMS package, so a successful payment returns to RechargeMMS.
        started(RechargeMMS.class);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // Switching back to the first method, which is still unpaid, fails and starts nothing.
        click(pay, R.id.payType1);
        assertTrue(((CheckBox) pay.findViewById(R.id.payTypeBox1)).isChecked());
        click(pay, R.id.btn_pay);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertNull(nextStarted());

        HfyWechatPay.setPaid(true);
        // Code 205 is a VMS package, so a paid order returns to RechargeVMS.
        click(order(205), R.id.btn_pay);
        started(RechargeVMS.class);
    }

    /** No records: the empty view shows and opens Recharge. */
    @Test
    public void emptyRecordsShowTheEmptyViewThatOpensRecharge() {
        logIn("8.00");
        RechargeList recharges = open(RechargeList.class);
        PayList pays = open(PayList.class);
        for (Activity list : new Activity[]{recharges, pays}) {
            View noData = list.findViewById(R.id.noData);
            waitFor(() -> noData.getVisibility() == View.VISIBLE);
            // On both lists, the empty view is clickable and leads to Recharge.
            assertTrue(noData.performClick());
            started(Recharge.class);
        }
    }

    /** Text after the last record adds no row; with no network the spinner closes and the failure shows. */
    @Test
    public void recordsSkipTrailingTextAndFailuresCloseTheSpinner() {
        Account a = logIn("8.00");
        a.pays.add(new Account.Record("2024-05-01 09:30:00", "短信3条", "0.24元"));
        // With a newline after the replies, the empty recharge list must still show noData, and
        // the one consumption record must stay a single row.
        repliesEndWithANewline();
        RechargeList recharges = open(RechargeList.class);
        waitFor(() -> recharges.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        PayList pays = open(PayList.class);
        waitFor(() -> rows(pays, R.id.slv_payList) == 1);
        assertEquals(View.GONE, pays.findViewById(R.id.noData).getVisibility());

        offline();
        for (Class<? extends Activity> type : Arrays.asList(RechargeList.class, PayList.class)) {
            // The dialog count before opening is the index of the first dialog this screen shows,
            // which is its spinner.
            int shown = ShadowDialog.getShownDialogs().size();
            open(type);
            waitFor(() -> "网络异常，请稍后重试".equals(textIn(ShadowDialog.getLatestDialog())));
            // The spinner has closed once the failure message shows.
            assertFalse(ShadowDialog.getShownDialogs().get(shown).isShowing());   // the spinner
            confirm();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A new account with this SMS balance in yuan, logged in from the app's start. */
    private Account logIn(String yuan) {
        Account a = newAccount(yuan);
        logIn(a);
        return a;
    }

    /** Taps "更多" and then a menu item; returns what it started. */
    private Intent menu(Activity screen, int item) {
        // btn_save is the 更多 button on these screens.
        pickMenuItem(screen, R.id.btn_save, item);
        return nextStarted();
    }

    private PayCallback order(int code) {
        // The Intent carries only the package code. open supplies the class.
        return open(PayCallback.class, new Intent().putExtra("payType", code));
    }

    private static int rows(Activity activity, int list) {
        RecyclerView rv = activity.findViewById(list);
        // Returns 0 while there is no adapter yet, so waits can poll before the list loads.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String row(Activity activity, int list, int index) {
        RecyclerView rv = activity.findViewById(list);
        // Laying the list out creates the row views, so findViewByPosition finds the index.
        layout(rv, 1080, 1920);
        View item = rv.getLayoutManager().findViewByPosition(index);
        return text(item, R.id.tv_name) + "|" + text(item, R.id.tv_amount) + "|" + text(item, R.id.tv_time);
    }
}
