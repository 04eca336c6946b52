/*
 * Runs the account flows end to end under Robolectric. Each job test opens the app's activities,
 * types into their views and taps their buttons. It then checks the alerts shown, the screens
 * started, what LocalStorage keeps and what the server's Account record holds afterwards. The
 * second group feeds each form bad input and checks the exact refusal text, and several also check
 * that the account or the stored token stays unchanged. State carries between steps through the
 * server, the static HfyApplication fields and LocalStorage, so restart rebuilds only the static
 * fields to mimic a new process.
 */
package com.jallano.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.LocalStorage;
import com.jallano.app.utils.UserInfo;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import host.Account;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 12 (start, agreement, login, guest, register, forgotten and changed password, WeChat login, account,
 * company info, feedback, ID check) through the app's own screens against the server stand-in, then the rules and
 * error branches they rest on.
 */
public class AccountJobsTest extends AppTest {
    /**
     * Alert text expected whenever a guest taps a member-only action. job4 expects it before each
     * start of Register.
     */
    private static final String GUEST = "您当前是游客登录，不能使用此功能。现在就去注册登录吧。";

    // ------------------------------------------------------------------ jobs

    @Test
    public void job1_freshInstallOpensLogin_storedTokenReachesMain_refusedTokenLandsOnLogin() {
        // On a fresh install, Welcome must start Login, and that intent is then used to open the
        // Login screen.
        open(Welcome.class);
        Login login = open(Login.class, started(Login.class));
        confirm();                                              // the first-open agreement
        Account a = server.addAccount(newPhone(), "secret1");
        logIn(login, a.phone, "secret1");
        started(MainActivity.class);

        // restart clears the static login state, but LocalStorage still holds the token from the
        // login above, so Welcome takes the stored-token path.
        restart();
        open(Welcome.class);                                    // checkLoginS with the stored token
        started(MainActivity.class);
        assertTrue(HfyApplication.isLogin);

        // Once the server-side token changes, the token stored on the device no longer matches, so
        // the next start must fall back to Login.
        synchronized (server) {
            a.token = "refused";
        }
        restart();
        open(Welcome.class);
        started(Login.class);
    }

    @Test
    public void job2_agreementShowsOnceWithLinks_andLoginRegisterWaitForTheBox() {
        open(Welcome.class);
        Login login = open(Login.class, started(Login.class));
        // The agreement is the newest dialog right after Login opens. Each of its two titled links
        // is checked by tapping its span and reading the screen it starts.
        Dialog agree = ShadowDialog.getLatestDialog();
        TextView msg = (TextView) agree.findViewById(R.id.alterMsg);
        assertEquals(app.getString(R.string.login_agree), msg.getText().toString());
        assertEquals(PageXieyi.class.getName(), openLink(msg, "《短信群发用户服务协议》"));
        assertEquals(PageYinsi.class.getName(), openLink(msg, "《短信群发隐私政策》"));
        click(agree, R.id.btn_submit);
        assertTrue(app.agree);

        // The number of shown dialogs must be unchanged after a restart and reopen. This proves
        // the agreement is not offered again, even though restart cleared app.agree.
        int shown = ShadowDialog.getShownDialogs().size();
        restart();
        open(Login.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        Account a = server.addAccount(newPhone(), "secret1");
        type(login, R.id.et_username, a.phone);
        keys(login, R.id.et_password, "secret1");               // typed key by key: the box stays as it is
        assertFalse(((CheckBox) login.findViewById(R.id.chkAgree)).isChecked());
        type(login, R.id.et_password, "secret1");               // pasted, not agreed since the start: it stays too
        assertFalse(((CheckBox) login.findViewById(R.id.chkAgree)).isChecked());
        // With the box unticked, both the login button and the WeChat entry refuse with the same
        // alert.
        click(login, R.id.btn_login);
        assertAlert("请先同意相关协议。");
        click(login, R.id.layout_wx);
        assertAlert("请先同意相关协议。");

        click(login, R.id.btn_register);
        Register reg = open(Register.class, started(Register.class));
        String phone = newPhone();
        fillRegister(reg, phone, "123456", "secret1");
        click(reg, R.id.btn_register);
        assertAlert("请先同意相关协议。");
        // The refused registration must not have created the account on the server.
        assertNull(server.account(phone));

        // The box is ticked on the first Login instance, and the login that follows must lead to
        // MainActivity.
        tickAgreement(login);
        click(login, R.id.btn_login);
        started(MainActivity.class);
    }

    @Test
    public void job3_loginStoresTokenAmountAndSign_andTheMeTabShowsTheAccount() {
        Account a = server.addAccount(newPhone(), "secret1");
        a.amount = new BigDecimal("8.00");
        a.signs.add("【某某公司】");
        // The list is taken before logging in, so it records the requests made by the login that
        // follows.
        List<String> asked = requestUrls();
        MainActivity main = open(MainActivity.class, logIn(a));
        // The submit endpoint must be requested over https and never over plain http.
        assertTrue(asked.contains("https://api.example/submit_ajax.ashx") && !asked.contains("http://api.example/submit_ajax.ashx"));
        assertEquals(a.token, stored("token"));
        assertEquals("8.00", stored("amount"));
        assertEquals("【某某公司】", stored("sign"));
        // point is read as an int with 0 as the fallback, and the login must have stored 100 under
        // it.
        assertEquals(100, LocalStorage.get(app, "point", 0));

        showTab(main, R.id.navigation_my, R.id.text_Phone);
        // The phone number is shown masked: the first three digits, four asterisks, then
        // everything from index 7. For 13812345678 that is 138****5678.
        assertEquals(a.phone.substring(0, 3) + "****" + a.phone.substring(7), text(main, R.id.text_Phone));
        click(main, R.id.cl_sended);                            // not a guest: the gate lets it through
        started(Sended.class);
    }

    @Test
    public void job4_guestEntersMain_andGuestOnlyActionsAskToRegister() {
        loggedIn("secret1");                                    // the guest comes after a switch of account
        // Switching account and confirming logs the member out, so the guest entry that follows
        // starts from a logged-out state.
        click(open(ConfigAccount.class), R.id.cl_logout);
        confirm();
        MainActivity main = open(MainActivity.class, enterAsGuest());
        showTab(main, R.id.navigation_my, R.id.text_Phone);
        assertEquals("游客", text(main, R.id.text_Phone));
        // Each of these five Me-tab entries must show the guest alert and then start Register.
        for (int id : new int[]{R.id.cl_sended, R.id.cl_setSign, R.id.cl_cz, R.id.ib_qianDao, R.id.cl_renzheng}) {
            click(main, id);
            assertAlert(GUEST);
            started(Register.class);
        }
        // The password-change entry on the account settings screen is gated the same way.
        ConfigAccount account = open(ConfigAccount.class);
        click(account, R.id.cl_changePwd);
        assertAlert(GUEST);
        started(Register.class);
    }

    @Test
    public void job5_registerWithTheSmsCode() {
        Login login = openLogin();
        click(login, R.id.btn_register);
        Register reg = open(Register.class, started(Register.class));
        String phone = newPhone();
        type(reg, R.id.et_username, phone);
        List<String> urls = requestUrls();
        click(reg, R.id.btn_code);
        // The code is sent asynchronously. Waiting until the server holds one avoids reading a
        // null code, and the URL list then holds exactly the one code request, over https.
        waitFor(() -> server.lastCode(phone) != null);
        assertHttps(urls, 1);
        fillRegister(reg, phone, server.lastCode(phone), "regpass1");
        tickAgreement(reg);
        click(reg, R.id.btn_register);
        started(MainActivity.class);
        Account a = server.account(phone);
        assertEquals("regpass1", a.password);
        assertEquals(a.token, stored("token"));
        assertEquals(phone, stored("username"));
        // A new account is stored with authState "0".
        assertEquals("0", stored("authState"));
    }

    @Test
    public void job6_forgottenPasswordIsResetByCode_newOneLogsInOldOneNot() {
        Account a = server.addAccount(newPhone(), "oldpass1");
        Login login = openLogin();
        click(login, R.id.tv_forget);
        ForgetPwd forget = open(ForgetPwd.class, started(ForgetPwd.class));
        type(forget, R.id.phoneNum, a.phone);
        List<String> urls = requestUrls();
        click(forget, R.id.btn_code);
        // The 发送成功 toast marks the end of the code request.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        fillForget(forget, a.phone, server.lastCode(a.phone), "newpass2", "newpass2");
        click(forget, R.id.btn_forgetPwd);
        assertAlert("找回密码成功，请重新登录");
        // Exactly three requests, all over https, are expected from the code request through to
        // the reset.
        assertHttps(urls, 3);
        started(Login.class);
        assertEquals("newpass2", a.password);

        // On the same Login screen, the old password is now refused and the new one accepted.
        logIn(login, a.phone, "oldpass1");
        assertAlert("用户名或密码错误");
        logIn(login, a.phone, "newpass2");
        started(MainActivity.class);
    }

    @Test
    public void job7_wechatLogin_unavailableHere_callbackBindsMobileAndLogsIn() {
        Login login = openLogin();
        tickAgreement(login);
        click(login, R.id.layout_wx);
        // WeChat is unavailable in this environment, so tapping the entry reports 第三方登录失败.
        assertAlert("第三方登录失败");

        String phone = newPhone();
        String code = "wxcode" + phone;
        open(Login.class, new Intent().putExtra("data", "ok:" + code));   // as the WeChat callback starts it
        // An "ok:" result with a code not yet bound leads to WxLogin_bindMobile, whose data extra
        // carries the openid.
        Intent bindIntent = started(WxLogin_bindMobile.class);
        String openid = bindIntent.getStringExtra("data");
        WxLogin_bindMobile bind = open(WxLogin_bindMobile.class, bindIntent);
        type(bind, R.id.et_phone, phone);
        click(bind, R.id.btn_sendCode);
        Intent checkIntent = started(WxLogin_checkValidate.class);
        // The validation screen receives the phone and the openid joined by a comma.
        assertEquals(phone + "," + openid, checkIntent.getStringExtra("data"));
        WxLogin_checkValidate check = open(WxLogin_checkValidate.class, checkIntent);
        // typeCode fills the four boxes one digit each. The correct code alone completes the login
        // and binds the openid to the account.
        typeCode(check, server.lastCode(phone));
        started(MainActivity.class);
        Account a = server.account(phone);
        assertEquals(openid, a.openid);
        assertEquals(a.token, stored("token"));
        assertEquals(phone, stored("username"));

        open(Login.class, new Intent().putExtra("data", "ok:" + code));   // bound now: logged in at once
        started(MainActivity.class);
        // An "err:" result shows the text after the prefix as the alert.
        open(Login.class, new Intent().putExtra("data", "err:用户取消了授权"));
        assertAlert("用户取消了授权");
    }

    @Test
    public void job8_changePasswordTwiceInOneInstall() {
        Account a = loggedIn("oldpass1");
        ConfigAccount account = open(ConfigAccount.class);
        click(account, R.id.cl_changePwd);
        ChangePwd change = open(ChangePwd.class, started(ChangePwd.class));
        fillChange(change, "oldpass1", "newpass2", "newpass2");
        List<String> urls = requestUrls();
        click(change, R.id.btn_changePwd);
        assertAlert("修改密码成功。");
        // Exactly one https request is made for the change.
        assertHttps(urls, 1);
        started(MainActivity.class);
        assertEquals("newpass2", a.password);

        change = open(ChangePwd.class);                         // the current password is the new one
        fillChange(change, "newpass2", "newpass3", "newpass3");
        click(change, R.id.btn_changePwd);
        assertAlert("修改密码成功。");
        assertEquals("newpass3", a.password);
    }

    @Test
    public void job9_exitFinishesMain_switchAccountLogsOut() throws Exception {
        Account a = loggedIn("secret1");
        // A running MainActivity is built first so the exit intent can be delivered to it through
        // the controller.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ConfigAccount account = open(ConfigAccount.class);
        click(account, R.id.cl_exit);
        Intent exit = started(MainActivity.class);
        // The exit entry sends exitCode "1", which is what asks MainActivity to finish.
        assertEquals("1", exit.getStringExtra("exitCode"));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);  // so it reaches onNewIntent
        main.newIntent(exit);
        // newIntent drives onNewIntent on the running activity, which must then be finishing.
        assertTrue(main.get().isFinishing());

        click(account, R.id.cl_logout);
        assertEquals("是否确定切换账号？", dialogMessage());
        // Cancelling the confirm dialog keeps the session, so the stored token is unchanged.
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertEquals(a.token, stored("token"));
        click(account, R.id.cl_logout);
        confirm();
        started(Login.class);
        // Confirming clears the server token to null and the stored token to "", and also resets
        // app.agree, so the agreement will be asked again.
        assertNull(a.token);
        assertEquals("", stored("token"));
        assertFalse(app.agree);
    }

    @Test
    public void job10_companyInfoShownAndUpdated() {
        Account a = loggedIn("secret1");
        a.trueName = "张三";
        a.companyName = "某某科技有限公司";
        ConfigAccount account = open(ConfigAccount.class);
        click(account, R.id.cl_userInfo);
        List<String> urls = requestUrls();
        // ConfigCompany loads the details asynchronously. The wait ends once the real-name field
        // shows the server's value.
        ConfigCompany company = open(ConfigCompany.class, started(ConfigCompany.class));
        waitFor(() -> text(company, R.id.et_trueName).equals("张三"));
        assertEquals("某某科技有限公司", text(company, R.id.et_companyName));
        assertEquals(a.phone, text(company, R.id.et_1));
        assertEquals("0", text(company, R.id.et_2));
        assertEquals("未认证", text(company, R.id.et_3));

        // An empty real name is refused before any save request.
        type(company, R.id.et_trueName, "");
        click(company, R.id.btn_submit);
        assertAlert("请先输入内容");
        type(company, R.id.et_trueName, "李四");
        type(company, R.id.et_companyName, "新公司");
        click(company, R.id.btn_submit);
        // Saving finishes the screen, and only then is the confirmation alert checked.
        waitFor(company::isFinishing);
        assertAlert("企业信息已保存");
        assertEquals("李四", a.trueName);
        assertEquals("新公司", a.companyName);
        // Two https requests are expected: the load and the save.
        assertHttps(urls, 2);

        ConfigCompany again = open(ConfigCompany.class);        // the token has expired: the refusal stays on screen
        waitFor(() -> text(again, R.id.et_trueName).equals("李四"));
        // The token changes only after the screen has loaded, so the load succeeds and only the
        // save is refused.
        synchronized (server) {
            a.token = "expired";
        }
        type(again, R.id.et_companyName, "另一公司");
        click(again, R.id.btn_submit);
        assertAlert("Token失效,请重新登录");
        // The expired-token alert leaves the screen open, and the server keeps the previous
        // company name.
        assertFalse(again.isFinishing());
        assertEquals("新公司", a.companyName);
    }

    @Test
    public void job11_feedbackRefusesEmpty_sendsFilled() {
        Account a = loggedIn("secret1");
        ConfigAbout about = open(ConfigAbout.class);
        click(about, R.id.cl_yjfk);
        Fankui fankui = open(Fankui.class, started(Fankui.class));
        // An empty submit is refused locally.
        click(fankui, R.id.btn_fankui);
        assertAlert("反馈内容不能为空");
        type(fankui, R.id.input_content, "希望增加更多短信模板");
        List<String> urls = requestUrls();
        click(fankui, R.id.btn_fankui);
        assertAlert("谢谢您的反馈。");
        assertHttps(urls, 1);
        // After the thank-you alert the screen is finishing, and the server holds exactly this one
        // feedback text.
        assertTrue(fankui.isFinishing());
        assertEquals(Collections.singletonList("希望增加更多短信模板"), a.feedback);
    }

    @Test
    public void job12_idCheckWithCameraAndGalleryCards() throws Exception {
        Account a = loggedIn("secret1");
        // Both permissions are granted up front, so neither choice triggers a run-time request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the package manager reports
        // a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Built through a controller so the activity can be recreated while the capture is
        // pending.
        ActivityController<AuthPerson> screen = Robolectric.buildActivity(AuthPerson.class).setup();
        AuthPerson auth = screen.get();
        click(auth, R.id.btn_submit);
        assertAlert("请上传完整需要审核的图片");

        click(auth, R.id.iv_cardFront);
        click(ShadowDialog.getLatestDialog(), R.id.choose_camera);
        ShadowActivity.IntentForResult shot = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        auth = screen.recreate().get();                         // recreated while the camera app is in front
        // currentPhotoPath is read from the recreated instance, so the test relies on the path
        // surviving recreation.
        Files.write(new File(auth.currentPhotoPath).toPath(), jpeg(Color.RED));   // the camera writes the photo
        // The capture result carries an empty data intent, so the front image can come only from
        // the file written above.
        shadowOf(auth).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        click(auth, R.id.iv_cardBack);
        click(ShadowDialog.getLatestDialog(), R.id.choose_album);
        ShadowActivity.IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked Uri is backed by a blue JPEG through the shadow content resolver.
        shadowOf(auth.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg(Color.BLUE)));
        shadowOf(auth).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        click(auth, R.id.btn_submit);
        assertAlert("手机号码不能为空");
        // 1234567 has only seven digits and is refused as a malformed number.
        type(auth, R.id.et_phone, "1234567");
        click(auth, R.id.btn_submit);
        assertAlert("请填写正确的手机号码");
        type(auth, R.id.et_phone, a.phone);
        // The working client is kept so it can be restored after the offline attempt.
        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        offline();
        click(auth, R.id.btn_submit);
        assertAlert("网络异常，请稍后重试");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertFalse(shown.get(shown.size() - 2).isShowing());  // the loading box, shown before the alert, is gone too
        OkGo.getInstance().setOkHttpClient(online);
        click(auth, R.id.btn_submit);
        // The retry with the restored client succeeds and returns to MainActivity.
        assertAlert("实名认证成功");
        started(MainActivity.class);
        assertEquals("1", a.authState);
        assertEquals(1, a.authChecks.size());
        assertEquals(a.phone, a.authChecks.get(0).mobile);
        // The server gets the mobile and both non-empty images. The new authState "1" reaches both
        // the static userInfo and LocalStorage.
        assertTrue(a.authChecks.get(0).cardFront.length > 0 && a.authChecks.get(0).cardBack.length > 0);
        assertEquals("1", HfyApplication.userInfo.getAuthState());
        assertEquals("1", stored("authState"));
    }

    // ------------------------------------------------------------------ rules and error branches

    @Test
    public void loginRefusesEmptyFieldsBadPhoneAndWrongPassword() {
        Account a = server.addAccount(newPhone(), "secret1");
        Login login = openLogin();
        // Each refusal is confirmed inside assertAlert before the next attempt, so the alerts do
        // not pile up.
        logIn(login, a.phone, "");
        assertAlert("用户名和密码不能为空");
        logIn(login, "", "secret1");
        assertAlert("用户名和密码不能为空");
        // Replacing the first two digits with 12 keeps the length but gives a number the screen
        // rejects.
        logIn(login, "12" + a.phone.substring(2), "secret1");
        assertAlert("请填写正确的手机号码");
        logIn(login, a.phone, "wrong99");
        assertAlert("用户名或密码错误");
        // None of the failed attempts starts a screen or stores a token.
        assertNull(nextStarted());
        assertEquals("", stored("token"));
    }

    @Test
    public void registerChecksPhoneFieldsPasswordLengthAndCode() {
        Account taken = server.addAccount(newPhone(), "secret1");
        Register reg = open(Register.class);
        tickAgreement(reg);
        click(reg, R.id.btn_code);
        assertAlert("手机号不能为空");
        // Putting 2 in place of the first digit gives a refused number of the same length.
        type(reg, R.id.et_username, "2" + taken.phone.substring(1));
        click(reg, R.id.btn_code);
        assertAlert("请填写正确的手机号码");
        type(reg, R.id.et_username, taken.phone);
        click(reg, R.id.btn_code);
        // An already registered number is refused before any code is sent.
        assertAlert("该手机号已注册，请直接登录");

        String phone = newPhone();
        type(reg, R.id.et_username, phone);
        click(reg, R.id.btn_code);
        waitFor(() -> server.lastCode(phone) != null);
        String code = server.lastCode(phone);
        fillRegister(reg, phone, "", "regpass1");
        click(reg, R.id.btn_register);
        assertAlert("请将信息填写完整");
        // 12345 is five characters, one short of the required six.
        fillRegister(reg, phone, code, "12345");
        click(reg, R.id.btn_register);
        assertAlert("您输入的密码长度不能少于6位");
        // otherCode changes every digit, so this code is wrong in every place.
        fillRegister(reg, phone, otherCode(code), "regpass1");
        click(reg, R.id.btn_register);
        assertAlert("验证码错误");
        assertNull(server.account(phone));
        assertNull(nextStarted());
    }

    @Test
    public void forgetPasswordChecksFieldsMatchAndCode() {
        Account a = server.addAccount(newPhone(), "oldpass1");
        ForgetPwd forget = open(ForgetPwd.class);
        type(forget, R.id.phoneNum, newPhone());
        click(forget, R.id.btn_code);
        assertAlert("该手机号未注册");
        // A leading 1 makes the number one digit longer than the account's number, and it is
        // refused.
        type(forget, R.id.phoneNum, "1" + a.phone);
        click(forget, R.id.btn_code);
        assertAlert("请填写正确的手机号码");

        type(forget, R.id.phoneNum, a.phone);
        click(forget, R.id.btn_code);
        waitFor(() -> server.lastCode(a.phone) != null);
        String code = server.lastCode(a.phone);
        fillForget(forget, a.phone, "", "newpass2", "newpass2");
        click(forget, R.id.btn_forgetPwd);
        assertAlert("请将信息填写完整");
        fillForget(forget, a.phone, code, "newpass2", "newpass3");
        click(forget, R.id.btn_forgetPwd);
        assertAlert("两次输入密码不一致");
        fillForget(forget, a.phone, otherCode(code), "newpass2", "newpass2");
        click(forget, R.id.btn_forgetPwd);
        assertAlert("验证码错误");
        assertEquals("oldpass1", a.password);
    }

    @Test
    public void wechatBindChecksPhoneAndOpenid_wrongCodeIsRefused() {
        // With "abc" as the openid, the phone checks pass first, and only then does the code
        // request fail with the authorization alert.
        WxLogin_bindMobile bind = open(WxLogin_bindMobile.class, new Intent().putExtra("data", "abc"));
        click(bind, R.id.btn_sendCode);
        assertAlert("手机号不能为空");
        type(bind, R.id.et_phone, "12345");
        click(bind, R.id.btn_sendCode);
        assertAlert("请输入正确的手机号");
        type(bind, R.id.et_phone, newPhone());
        click(bind, R.id.btn_sendCode);
        assertAlert("错误的授权码，请返回登录页重新操作");

        String phone = newPhone();
        bind = open(WxLogin_bindMobile.class, new Intent().putExtra("data", "wx-openid-" + phone));
        type(bind, R.id.et_phone, phone);
        click(bind, R.id.btn_sendCode);
        WxLogin_checkValidate check = open(WxLogin_checkValidate.class, started(WxLogin_checkValidate.class));
        // A wrong code leaves no account for the phone and starts no screen.
        typeCode(check, otherCode(server.lastCode(phone)));
        assertAlert("验证码错误");
        assertNull(server.account(phone));
        assertNull(nextStarted());

        check = open(WxLogin_checkValidate.class, new Intent().putExtra("data", phone + ","));   // an empty openid
        // An empty openid after the comma still opens the screen, titled 第三方免密登录.
        assertEquals("第三方免密登录", text(check, R.id.label_title));
    }

    @Test
    public void changePasswordChecksFieldsOldPasswordLengthAndMatch() {
        Account a = loggedIn("oldpass1");
        ChangePwd change = open(ChangePwd.class);
        fillChange(change, "oldpass1", "", "");
        click(change, R.id.btn_changePwd);
        assertAlert("请将信息填写完整");
        // oldpass9 differs from the account's password and is refused.
        fillChange(change, "oldpass9", "newpass2", "newpass2");
        click(change, R.id.btn_changePwd);
        assertAlert("请输入正确的旧密码");
        // new12 is five characters, below the minimum of six.
        fillChange(change, "oldpass1", "new12", "new12");
        click(change, R.id.btn_changePwd);
        assertAlert("您输入的密码长度不能少于6位");
        fillChange(change, "oldpass1", "newpass2", "newpass3");
        click(change, R.id.btn_changePwd);
        assertAlert("两次输入的新密码不一致");
        // None of the refused attempts changes the server password.
        assertEquals("oldpass1", a.password);
    }

    /** Gallery and camera each ask for their permission once with a reason, then point to the settings. */
    @Test
    public void authPersonPermissionPromptsAskOnceEach() {
        AuthPerson auth = open(AuthPerson.class);
        click(auth, R.id.iv_cardBack);
        click(ShadowDialog.getLatestDialog(), R.id.choose_album);
        ShadowActivity.PermissionsRequest asked = shadowOf(auth).getLastRequestedPermission();
        // The gallery asks with request code 200. The camera, below, asks with 100.
        assertEquals(200, asked.requestCode);
        int shown = ShadowDialog.getShownDialogs().size();
        // Refusing must add exactly one dialog, the manual-settings alert.
        refuse(auth);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertAlert("您没有允许此权限，请手动设置");

        click(auth, R.id.iv_cardBack);
        click(ShadowDialog.getLatestDialog(), R.id.choose_album);
        assertEquals("需要使用相机拍照及读取相册权限才能拍照或者从相册选择身份证完成实名认证，点击确定前往设置", dialogMessage());
        // The second tap shows the reason dialog instead of asking again, so the last permission
        // request is still the first one.
        assertSame(asked, shadowOf(auth).getLastRequestedPermission());
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);    // 取消 stays on the screen
        // Drains every intent started so far. After 取消, none may be the app settings screen.
        for (Intent i; (i = nextStarted()) != null; ) assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        click(auth, R.id.iv_cardBack);
        click(ShadowDialog.getLatestDialog(), R.id.choose_album);
        confirm();
        Intent settings;
        // Skips earlier intents until the settings screen. Confirming the reason dialog must have
        // started it.
        do {
            settings = nextStarted();
        } while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertNotNull(settings);

        click(auth, R.id.iv_cardFront);
        click(ShadowDialog.getLatestDialog(), R.id.choose_camera);
        // The camera choice makes its own first request, even though the gallery permission was
        // refused above.
        assertEquals(100, shadowOf(auth).getLastRequestedPermission().requestCode);

        // Drains pending for-result starts so the next read sees only the gallery pick.
        while (shadowOf(auth).getNextStartedActivityForResult() != null) { }
        click(auth, R.id.iv_cardBack);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);   // before Android 6 nothing is asked at run time
        // The real SDK level is restored in finally, so a failing click cannot leave the lowered
        // level for later tests.
        try {
            click(ShadowDialog.getLatestDialog(), R.id.choose_album);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Intent.ACTION_PICK, shadowOf(auth).getNextStartedActivityForResult().intent.getAction());
    }

    // ------------------------------------------------------------------ helpers

    /** The process starts again: the application reads the stored account anew. */
    private void restart() {
        // Only the static fields are rebuilt. LocalStorage and the server keep their data, and
        // app.agree is cleared, so any agreement dialog that stays hidden must rely on stored
        // state.
        HfyApplication.userInfo = new UserInfo(app);
        HfyApplication.isLogin = false;
        app.agree = false;
    }

    private static void assertHttps(List<String> urls, int count) {
        // The URL list itself is the failure message, so a wrong count shows every URL requested.
        assertEquals(urls.toString(), count, urls.size());
        for (String url : urls) assertTrue(url, url.startsWith("https://"));
    }

    private Account loggedIn(String password) {
        // Creates a server account with a fresh phone and logs it in. It returns the account so
        // tests can read or change its fields.
        Account a = server.addAccount(newPhone(), password);
        logIn(a);
        return a;
    }

    private void fillRegister(Register reg, String phone, String code, String password) {
        type(reg, R.id.et_username, phone);
        type(reg, R.id.et_codeNum, code);
        type(reg, R.id.et_password, password);
    }

    private void fillForget(ForgetPwd forget, String phone, String code, String pwd1, String pwd2) {
        type(forget, R.id.phoneNum, phone);
        type(forget, R.id.codeNum, code);
        type(forget, R.id.new_pwd1, pwd1);
        type(forget, R.id.new_pwd2, pwd2);
    }

    private void fillChange(ChangePwd change, String old, String pwd1, String pwd2) {
        type(change, R.id.old_pwd, old);
        type(change, R.id.new_pwd1, pwd1);
        type(change, R.id.new_pwd2, pwd2);
    }

    /** One digit a box, as the user types the code. */
    private void typeCode(WxLogin_checkValidate check, String code) {
        // The code needs at least four characters; only the first four are typed.
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4};
        for (int i = 0; i < 4; i++) {
            type(check, boxes[i], code.substring(i, i + 1));
        }
    }

    private static String otherCode(String code) {
        StringBuilder sb = new StringBuilder();
        // Adds one to each digit modulo 10. For example, 1239 becomes 2340, so every position
        // differs from the real code.
        for (char c : code.toCharArray()) sb.append((char) ('0' + (c - '0' + 1) % 10));
        return sb.toString();
    }

    /** The user refuses in the system's permission dialog. */
    private void refuse(Activity activity) {
        // The permission request shows up as an intent started for a result. Answering it with
        // every named permission denied plays the system dialog's refusal, and idle lets the
        // activity handle the answer.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** Types one key at a time. */
    private void keys(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        // Clears the field, then appends one character at a time, so each key arrives as a
        // separate text change.
        view.setText("");
        for (char c : text.toCharArray()) view.append(String.valueOf(c));
    }

    /** Taps a link span of the text as LinkMovementMethod does; gives the screen it opened. */
    private String openLink(TextView view, String title) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(title);
        ClickableSpan[] spans = text.getSpans(start, start + title.length(), ClickableSpan.class);
        // Exactly one span must cover exactly the title. A shorter, longer or doubled span fails
        // the test before onClick is called directly.
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + title.length(), text.getSpanEnd(spans[0]));
        spans[0].onClick(view);
        return nextStarted().getComponent().getClassName();
    }

    /** The newest alert says this; the user presses OK. */
    private void assertAlert(String message) {
        // Waits for a showing dialog that has text, so a showing dialog without text is passed
        // over. Then the text is compared and OK is pressed.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !textIn(d).isEmpty();
        });
        assertEquals(message, textIn(ShadowDialog.getLatestDialog()));
        confirm();
    }

    private String stored(String key) {
        // Missing keys read as "", so an absent value and a cleared one compare alike.
        return LocalStorage.get(app, key, "").toString();
    }

    private static byte[] jpeg(Color color) throws Exception {
        // Draws a 64 by 40 rectangle in a single colour and encodes it as JPEG. This gives
        // distinct, non-empty images for the two card sides.
        BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
