package com.jallano.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallano.app.utils.HfyApplication;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import host.Account;
import host.AppServer;
import host.ContactsProvider;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-ins (started by TestHfyApplication), screens, clicks and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Starts at a random point below 50,000,000 and only counts up, so no two calls in this run
     * get the same number.
     */
    private static final AtomicInteger PHONES = new AtomicInteger(new Random().nextInt(50000000));
    protected AppServer server;
    protected HfyApplication app;

    @Before
    public void setUpStandIns() {
        server = AppServer.get();
        app = (HfyApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** Runs the main looper once (what is posted to it now). */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on OkHttp's threads). */
    protected void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds, checking every 10 ms. The looper runs before each check, so
        // replies that OkHttp's threads posted to the main thread get handled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // Fails the test once the deadline has passed without the condition holding.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** From now on every OkGo request fails as with no network (the next test's application points OkGo at the server again). */
    protected void offline() {
        // The interceptor throws before any connection is made, so each request reaches the app's
        // failure path as an IOException.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> { throw new IOException("offline"); }).build());
    }

    /** From now on keeps the URL of each request the app sends, as the app wrote it (the stand-in still answers). */
    protected List<String> requestUrls() {
        List<String> urls = new CopyOnWriteArrayList<>();
        OkHttpClient.Builder client = OkGo.getInstance().getOkHttpClient().newBuilder();
        // Index 0 puts this ahead of every interceptor already in the client, so it sees the URL
        // before any of them can rewrite it.
        client.interceptors().add(0, chain -> {
            urls.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        });
        OkGo.getInstance().setOkHttpClient(client.build());
        return urls;
    }

    /** From now on each reply of the stand-in reaches the app with a line break after its last character. */
    protected void repliesEndWithANewline() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            okhttp3.Response r = chain.proceed(chain.request());
            // string() consumes the body, so a new body with the same content type replaces it.
            return r.newBuilder().body(ResponseBody.create(r.body().contentType(), r.body().string() + "\n")).build();
        }).build());
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // Makes the intent name this class, so an intent taken from nextStarted() or built without
        // a component still opens this screen.
        intent.setClass(app, type);
        // setup() drives the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here instead of silently doing nothing.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the newest dialog, once one shows. */
    protected String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return textIn(ShadowDialog.getLatestDialog());
    }

    protected String textIn(Dialog dialog) {
        View msg = dialog.findViewById(R.id.alterMsg);
        // Empty when the dialog has no alterMsg view.
        return msg instanceof TextView ? ((TextView) msg).getText().toString() : "";
    }

    /** Presses the newest dialog's OK button. */
    protected void confirm() {
        click(ShadowDialog.getLatestDialog(), R.id.btn_submit);
    }

    protected void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }
    /** The next screen the app started, waiting for it (system intents such as the camera's are passed over), must be this one. */
    protected Intent started(Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // The assignment in the condition does the work: it drops intents with no component
            // (implicit or system ones) until a screen's intent or none is left. Being inside
            // waitFor, it polls again on the next round.
            while ((next[0] = nextStarted()) != null && next[0].getComponent() == null) { }
            return next[0] != null;
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Measures and lays the view out at exactly this size (lists then hold their rows). */
    protected static void layout(View view, int width, int height) {
        // EXACTLY makes the view take this size no matter what its layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Opens the popup menu of this button and picks the item. */
    protected void pickMenuItem(Activity activity, int button, int item) {
        click(activity, button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly instead of tapping the shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Presses 发送 (btn_send); returns the alert's message after pressing its OK. */
    protected String sendAlert(Activity activity) {
        click(activity, R.id.btn_send);
        String message = dialogMessage();
        confirm();
        return message;
    }

    /** Selects a tab of MainActivity's bottom bar and waits until the tab shows this view. */
    protected void showTab(Activity main, int tab, int view) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        waitFor(() -> main.findViewById(view) != null);
    }

    /** Opens MainActivity (passing over what its start asks for), shows the console tab and taps this entry; returns the screen it starts, which must be of this class. */
    protected Intent fromConsole(int entry, Class<?> type) {
        MainActivity main = open(MainActivity.class);
        while (nextStarted() != null) { }                  // the contacts tab's permission request
        showTab(main, R.id.navigation_console, entry);
        click(main, entry);
        return started(type);
    }

    /** A phone number no other test of this run uses: the head (e.g. "130") and eight more digits. */
    protected static String newPhone(String head) {
        // The modulo keeps the counter to eight digits. For example, 1234567 gives "139" +
        // "01234567".
        return head + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    protected static String newPhone() {
        return newPhone("139");
    }

    /** A new stand-in account under a fresh number. */
    protected Account newAccount() {
        return server.addAccount(newPhone(), "secret88");
    }

    /** A new stand-in account under a fresh number, with this SMS balance in yuan. */
    protected Account newAccount(String yuan) {
        Account account = newAccount();
        account.amount = new BigDecimal(yuan);
        return account;
    }

    /** Welcome → Login, as the app starts; the first-open agreement is accepted where it shows. */
    protected Login openLogin() {
        open(Welcome.class);
        Login login = open(Login.class, started(Login.class));
        // The agreement dialog shows only on the first open, so it is accepted only if it is up.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            confirm();
        }
        return login;
    }

    /** Ticks the screen's agreement box (chkAgree) unless it is ticked. */
    protected void tickAgreement(Activity activity) {
        CheckBox box = (CheckBox) activity.findViewById(R.id.chkAgree);
        // performClick, unlike setChecked, also runs the box's click listener.
        if (!box.isChecked()) box.performClick();
        assertTrue(box.isChecked());
    }

    /** On Login: types the phone and password, ticks the agreement box, presses 登录. */
    protected void logIn(Login login, String phone, String password) {
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        tickAgreement(login);
        click(login, R.id.btn_login);
    }

    /** Logs the stand-in account in from the app's start (Welcome → Login); returns the MainActivity it starts. */
    protected Intent logIn(Account account) {
        logIn(openLogin(), account.phone, account.password);
        return started(MainActivity.class);
    }

    /** Enters as a guest (游客) from the app's start; returns the MainActivity it starts. */
    protected Intent enterAsGuest() {
        click(openLogin(), R.id.layout_yk);
        return started(MainActivity.class);
    }
}
