// Stand-in for the app's server (every *.example host the code posts to: submit_ajax.ashx, hfy_Ajax.ashx,
// Holiday.ashx, examineAjax.ashx, msgTest/, Auth/AuthP.ashx, and the image and video files). One small HTTP
// server on a free loopback port, doing the work in memory. Tests and the start only.
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class AppServer {
    static final String TOKEN_FAIL = "Token失效,请重新登录";
    static final BigDecimal PRICE = new BigDecimal("0.08");   // one SMS
    static final String IMG_HOST = "http://pc.imgcenter.example";

    private static AppServer instance;
    private final HttpServer http;
    private final Random random = new Random();

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>();        // phone -> last SMS code
    public final Map<String, String> wxCodes = new HashMap<>();      // WeChat sign-in code -> openid
    public final Map<String, byte[]> files = new HashMap<>();        // served path -> bytes
    public final List<String> stockImages = new ArrayList<>();       // material every account sees
    public final List<Account.Video> stockVideos = new ArrayList<>();
    public final List<Holiday> holidays = new ArrayList<>();
    public final Map<Integer, List<String>> texts = new LinkedHashMap<>();  // category or holiday id -> texts
    public final List<String> tests = new ArrayList<>();             // free tests sent: "sms:138...", "mms:", "vms:"
    private int nextFile = 1;

    public static class Holiday {
        public int id;
        public String name, date, week;   // date yyyy-MM-dd, week 星期X
    }

    public static synchronized AppServer get() {
        if (instance == null) {
            try {
                instance = new AppServer();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    private AppServer() throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Account addAccount(String phone, String password) {
        Account a = new Account(phone, password);
        accounts.put(phone, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new HashMap<>();
            form(uri.getRawQuery(), p);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            byte[] file = path.endsWith(".mp4") ? video() : files.get(path);
            if (file != null) {
                sendFile(ex, file, path);
                return;
            }
            String reply;
            synchronized (this) {
                reply = path.equals("/Auth/AuthP.ashx") ? authP(body) : action(host, p);
            }
            if (reply == null) {
                System.out.println("[server] not answered: " + ex.getRequestMethod() + " " + host + path + " " + p.get("action"));
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/html; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private String action(String host, Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        Account a = user(p);
        switch (action) {
            // ---- account
            case "login2S": return login2S(p);
            case "checkLoginS":
                if (!authOk(p)) return wrap(fail("请求已失效，请检查手机时间"));
                return wrap(a == null ? fail("登录已失效，请重新登录") : ok("登录成功").fluentPut("amount", a.amountText()));
            case "getValidate2S": return wrap(sendCode(p, true));
            case "forget_getValidateS": return wrap(sendCode(p, false));
            case "regS": return wrap(regS(p));
            case "forget_chkValidate": return wrap(forgetCheck(p));
            case "forget_resetPassword": return wrap(forgetReset(p));
            case "wxLoginThird1": return wxLogin1(p);
            case "wxLoginThird2": return wxLogin2(p);
            case "wxLoginThird3": return wxLogin3(p);
            case "loginOut": {
                Account out = accounts.get(p.get("username"));
                if (out != null) out.token = null;
                return ok("退出成功").toJSONString();
            }
            case "changePassword":
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                if (!a.password.equals(p.get("oldPassword"))) return fail("原密码错误").toJSONString();
                if (str(p, "newPassword").length() < 6) return fail("密码长度不能少于6位").toJSONString();
                a.password = p.get("newPassword");
                return ok("修改密码成功").toJSONString();
            case "getAccountInfo":
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                return ok("").fluentPut("trueName", a.trueName).fluentPut("companyName", a.companyName).toJSONString();
            case "updateAccountInfo":
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                a.trueName = str(p, "trueName");
                a.companyName = str(p, "companyName");
                return ok("企业信息已保存").toJSONString();
            case "feedback":
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                if (str(p, "content").trim().isEmpty()) return fail("反馈内容不能为空").toJSONString();
                a.feedback.add(p.get("content"));
                return ok("反馈成功").toJSONString();
            case "getAppPage": return page(str(p, "pageName"));

            // ---- SMS
            case "sendMsg3":
            case "sendMsg2": return sendSms(a, p);
            case "getSign": return a == null ? "" : String.join("\n", a.signs);
            case "saveSign":
                if (a == null) return wrap(fail(TOKEN_FAIL));
                a.signs.clear();
                for (String s : str(p, "sign").split("\n")) {
                    if (!s.trim().isEmpty()) a.signs.add(s.trim());
                }
                return wrap(ok("签名保存成功"));
            case "getSendlist2": return sentList(a, "sms");
            case "signIn18": return signIn(a);
            case "holidayList": {
                List<JSONObject> rows = new ArrayList<>();
                for (Holiday h : holidays) {
                    rows.add(new JSONObject(true).fluentPut("holidayId", String.valueOf(h.id)).fluentPut("holidayName", h.name)
                            .fluentPut("date", h.date).fluentPut("week", h.week));
                }
                return ok("").fluentPut("result", rows).toJSONString();
            }
            case "holidayDtl": {
                StringBuilder sb = new StringBuilder();
                for (String t : texts.getOrDefault(number(p.get("holidayId")), new ArrayList<>())) {
                    sb.append("<li>").append(esc(t)).append("</li>");
                }
                return sb.toString();
            }
            case "testMsgS":
                if (!authOk(p)) return fail("请求已失效").toJSONString();
                return freeTest("sms", p.get("mobile"));
            case "SendMMSTest": return freeTest("mms", p.get("mobile"));
            case "vms_sendTestTotal": return freeTest("vms", p.get("mobile"));

            // ---- MMS
            case "appsendMMS": {
                JSONObject r = sendMms(a, p);
                if (host.equals("pc.msgcenter.example")) {    // MmsUtil.SendMMS reads "Status" there
                    r.put("Status", r.remove("status"));
                }
                return r.toJSONString();
            }
            case "getMMSpoint": {
                Account m = accounts.get(p.get("username"));
                return new JSONObject(true).fluentPut("mmspoint", String.valueOf(m == null ? 0 : m.mmsPoints)).toJSONString();
            }
            case "SelectPic": {
                if (a == null) return TOKEN_FAIL;
                StringBuilder sb = new StringBuilder("<div class=\"phonebox\">");
                List<String> all = new ArrayList<>(a.images);
                all.addAll(stockImages);
                for (String src : all) sb.append("<img src=\"").append(esc(src)).append("\" />");
                return sb.append("</div>").toString();
            }
            case "newAppImgMms": {
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(str(p, "imgFilename").replaceAll("\\s", ""));
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                if (img.length == 0) return fail("图片上传失败").toJSONString();
                String path = "/upload/" + (nextFile++) + "." + (str(p, "imgFiletype").isEmpty() ? "jpg" : p.get("imgFiletype"));
                files.put(path, img);
                a.images.add(0, IMG_HOST + path);
                return ok("上传成功").fluentPut("imgSrc", path).toJSONString();
            }
            case "draftList2": return templates(a, a == null ? null : a.mmsDrafts);
            case "DelDraftMMS":
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                return remove(a.mmsDrafts, p.get("id"));
            case "getMMSSendList": return sentList(a, "mms");

            // ---- VMS
            case "APPmouldVMS": {
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                Account.Template t = new Account.Template();
                t.title = str(p, "videoTitle");
                t.sign = str(p, "sign");
                String[] c = content(str(p, "videoContent"));
                t.image = c[0];
                t.video = c[1];
                t.text = c[2];
                if (t.video.isEmpty() && t.image.isEmpty()) return fail("视频短信中必须要有一段视频或一张图片").toJSONString();
                a.vmsTemplates.add(t);
                return ok("提交成功，等待审核").toJSONString();
            }
            case "getVMSmouldList": return templates(a, a == null ? null : a.vmsTemplates);
            case "deleteVMSmould":
                if (a == null) return fail(TOKEN_FAIL).toJSONString();
                return remove(a.vmsTemplates, p.get("mouldID"));
            case "APPvmsSend": return sendVms(a, p);
            case "getVMSpoint": {
                Account v = accounts.get(p.get("username"));
                return "(" + new JSONObject(true).fluentPut("vmspoint", String.valueOf(v == null ? 0 : v.vmsPoints)).toJSONString() + ")";
            }
            case "getVMSSendList": return sentList(a, "vms");
            case "SelectVideo": {
                if (a == null) return TOKEN_FAIL;
                StringBuilder sb = new StringBuilder("<div class=\"phonebox\">");
                List<Account.Video> all = new ArrayList<>(a.videos);
                all.addAll(stockVideos);
                for (Account.Video v : all) {
                    sb.append("<video src=\"").append(esc(v.url)).append("\" title=\"").append(esc(v.name)).append("\"></video>");
                }
                return sb.append("</div>").toString();
            }

            // ---- records
            case "getRechargeList": return a == null ? "" : records(a.recharges);
            case "getPayList": return a == null ? "" : records(a.pays);
        }
        return null;
    }

    // ---------------------------------------------------------------- account actions

    private String login2S(Map<String, String> p) {
        if (!authOk(p)) return fail("请求已失效，请检查手机时间").toJSONString();
        Account a = accounts.get(p.get("txtUserName"));
        if (a == null || a.password.isEmpty() || !a.password.equals(p.get("txtPassword"))) {
            return fail("用户名或密码错误").toJSONString();
        }
        return loginInfo(a, "登录成功").toJSONString();
    }

    private JSONObject loginInfo(Account a, String msg) {
        a.token = token();
        return ok(msg).fluentPut("username", a.phone).fluentPut("token", a.token).fluentPut("amount", a.amountText())
                .fluentPut("authState", a.authState).fluentPut("sign", encode(String.join("\n", a.signs)));
    }

    private JSONObject sendCode(Map<String, String> p, boolean register) {
        if (!authOk(p)) return fail("请求已失效，请检查手机时间");
        String phone = str(p, "username");
        if (!isPhone(phone)) return fail("请填写正确的手机号码");
        if (register && accounts.containsKey(phone)) return fail("该手机号已注册，请直接登录");
        if (!register && !accounts.containsKey(phone)) return fail("该手机号未注册");
        newCode(phone, 6);
        return ok("验证码已发送");
    }

    private JSONObject regS(Map<String, String> p) {
        if (!authOk(p)) return fail("请求已失效，请检查手机时间");
        String phone = str(p, "txtUserName");
        if (!isPhone(phone)) return fail("请填写正确的手机号码");
        if (accounts.containsKey(phone)) return fail("该手机号已注册，请直接登录");
        if (codes.get(phone) == null || !codes.get(phone).equals(p.get("txtValidate"))) return fail("验证码错误");
        if (str(p, "txtPassword").length() < 6) return fail("密码长度不能少于6位");
        codes.remove(phone);
        Account a = addAccount(phone, p.get("txtPassword"));
        a.token = token();
        return ok("注册成功").fluentPut("token", a.token).fluentPut("amount", a.amountText());
    }

    private JSONObject forgetCheck(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        String code = codes.get(p.get("username"));
        if (a == null || code == null || !code.equals(p.get("validate"))) return fail("验证码错误");
        a.forgetToken = token();
        return ok("验证成功").fluentPut("forgetToken", a.forgetToken);
    }

    private JSONObject forgetReset(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        String code = codes.get(p.get("username"));
        JSONObject r = new JSONObject(true).fluentPut("status", false);
        if (a == null || a.forgetToken == null || !a.forgetToken.equals(p.get("forget_token"))
                || code == null || !code.equals(p.get("validate"))) {
            return r.fluentPut("Msg", "验证已失效，请重新获取验证码");
        }
        if (str(p, "password").length() < 6) return r.fluentPut("Msg", "密码长度不能少于6位");
        a.password = p.get("password");
        a.forgetToken = null;
        a.token = null;
        codes.remove(a.phone);
        return r.fluentPut("status", true).fluentPut("Msg", "密码重置成功");
    }

    private String wxLogin1(Map<String, String> p) {
        String code = str(p, "code");
        if (code.isEmpty()) return fail("微信授权失败").toJSONString();
        String openid = wxCodes.getOrDefault(code, "wx-" + code);
        for (Account a : accounts.values()) {
            if (openid.equals(a.openid)) return loginInfo(a, "登录成功").toJSONString();
        }
        return new JSONObject(true).fluentPut("status", "2").fluentPut("msg", "请绑定手机号").fluentPut("openid", openid).toJSONString();
    }

    private String wxLogin2(Map<String, String> p) {
        String phone = str(p, "username");
        if (!isPhone(phone)) return fail("请填写正确的手机号码").toJSONString();
        if (str(p, "openid").isEmpty()) return fail("微信授权已失效，请重新登录").toJSONString();
        newCode(phone, 4);
        return ok("验证码已发送").toJSONString();
    }

    private String wxLogin3(Map<String, String> p) {
        String phone = str(p, "username");
        String code = codes.get(phone);
        if (code == null || !code.equals(p.get("validate"))) return fail("验证码错误").toJSONString();
        if (str(p, "openid").isEmpty()) return fail("微信授权已失效，请重新登录").toJSONString();
        codes.remove(phone);
        Account a = accounts.get(phone);
        if (a == null) a = addAccount(phone, "");
        a.openid = p.get("openid");
        return loginInfo(a, "登录成功").toJSONString();
    }

    private String authP(byte[] body) {
        JSONObject j;
        try {
            j = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            j = null;
        }
        JSONObject r = new JSONObject(true);
        if (j == null) return r.fluentPut("status", "0").fluentPut("message", "参数错误").toJSONString();
        Account a = accounts.get(j.getString("username"));
        if (a == null || a.token == null || !a.token.equals(j.getString("token"))) {
            return r.fluentPut("status", "0").fluentPut("message", TOKEN_FAIL).toJSONString();
        }
        if (!isPhone(String.valueOf(j.getString("mobile")))) {
            return r.fluentPut("status", "0").fluentPut("message", "请填写正确的手机号码").toJSONString();
        }
        Account.AuthCheck c = new Account.AuthCheck();
        c.time = now();
        c.mobile = j.getString("mobile");
        c.cardFront = card(j.getString("cardFront"));
        c.cardBack = card(j.getString("cardBack"));
        if (c.cardFront.length == 0 || c.cardBack.length == 0) {
            return r.fluentPut("status", "0").fluentPut("message", "请上传身份证正反面照片").toJSONString();
        }
        a.authChecks.add(c);
        a.authState = "1";
        return r.fluentPut("status", "1").fluentPut("message", "实名认证成功").toJSONString();
    }

    private static byte[] card(String encoded) {
        try {
            return Base64.getMimeDecoder().decode(URLDecoder.decode(String.valueOf(encoded), "UTF-8").replaceAll("\\s", ""));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // ---------------------------------------------------------------- sending

    private String sendSms(Account a, Map<String, String> p) {
        if (a == null) return fail(TOKEN_FAIL).toJSONString();
        List<String> to = numbers(p.get("receive"));
        String msg = str(p, "msg");
        if (to.isEmpty()) return fail("收信人不能为空").toJSONString();
        if (msg.isEmpty()) return fail("短信内容不能为空").toJSONString();
        String when = scheduled(p.get("sendtype"), p.get("sendtime"));
        if (when == null) return fail("定时发送时间不正确").toJSONString();
        int units = to.size() * (msg.length() <= 70 ? 1 : (int) Math.ceil(msg.length() / 60f));   // as Send.java counts
        BigDecimal cost = PRICE.multiply(new BigDecimal(units));
        if (a.amount.compareTo(cost) < 0) return fail("您的短信余额不足，请先充值").toJSONString();
        a.amount = a.amount.subtract(cost);
        Account.Sent s = sent(a, "sms", to, when, units);
        s.text = msg;
        a.pays.add(new Account.Record(now(), "短信" + units + "条", cost.setScale(2, RoundingMode.HALF_UP) + "元"));
        return ok(when.isEmpty() ? "发送成功" : "定时短信已提交").fluentPut("amount", a.amountText()).toJSONString();
    }

    private JSONObject sendMms(Account a, Map<String, String> p) {
        if (a == null) return fail(TOKEN_FAIL);
        List<String> to = numbers(p.get("mmsMobile"));
        if (to.isEmpty()) return fail("收信人不能为空");
        String[] c = content(str(p, "mmsContent"));
        if (c[0].isEmpty() && c[2].isEmpty()) return fail("彩信内容不能为空");
        String when = scheduled(str(p, "mmsTime").isEmpty() ? "0" : "1", p.get("mmsTime"));
        if (when == null) return fail("定时发送时间不正确");
        if (a.mmsPoints < to.size()) return fail("您的彩信余额不足，请先充值");
        a.mmsPoints -= to.size();
        Account.Sent s = sent(a, "mms", to, when, to.size());
        s.title = str(p, "mmsTitle");
        s.image = c[0];
        s.text = c[2];
        a.pays.add(new Account.Record(now(), "彩信" + to.size() + "条", to.size() + "条"));
        return ok(when.isEmpty() ? "发送成功" : "定时彩信已提交").fluentPut("amount", String.valueOf(a.mmsPoints));
    }

    private String sendVms(Account a, Map<String, String> p) {
        if (a == null) return fail(TOKEN_FAIL).toJSONString();
        List<String> to = numbers(p.get("receiveMobile"));
        if (to.isEmpty()) return fail("收信人不能为空").toJSONString();
        Account.Template t = null;
        for (Account.Template x : a.vmsTemplates) {
            if (String.valueOf(x.id).equals(p.get("mouldID"))) t = x;
        }
        if (t == null) return fail("模板不存在").toJSONString();
        if (t.isCheck != 7 && t.isCheck != 8 && t.isCheck != 9) return fail("模板尚未审核通过，暂不能发送").toJSONString();
        String when = scheduled(p.get("sendtype"), p.get("sendtime"));
        if (when == null) return fail("定时发送时间不正确").toJSONString();
        if (a.vmsPoints < to.size()) return fail("您的视频短信余额不足，请先充值").toJSONString();
        a.vmsPoints -= to.size();
        Account.Sent s = sent(a, "vms", to, when, to.size());
        s.title = t.title;
        s.text = t.sign + t.text;
        s.image = t.image;
        s.video = t.video;
        a.pays.add(new Account.Record(now(), "视频短信" + to.size() + "条", to.size() + "条"));
        return ok("发送成功").toJSONString();
    }

    private Account.Sent sent(Account a, String type, List<String> to, String when, int units) {
        Account.Sent s = new Account.Sent();
        s.type = type;
        s.time = now();
        s.sendTime = when;
        s.units = units;
        s.recipients.addAll(to);
        for (String n : to) s.names.add("");
        a.sent.add(s);
        return s;
    }

    /** "" for now, the time for a valid scheduled send, null for a bad one. */
    private static String scheduled(String type, String time) {
        if (!"1".equals(type)) return "";
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(time));
            return d.getTime() > System.currentTimeMillis() ? time : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** "1,jpg|url,mp4|url,txt|base64;" into {image, video, text}. */
    private static String[] content(String content) {
        String[] r = {"", "", ""};
        for (String part : content.replace(";", "").split(",")) {
            int bar = part.indexOf('|');
            if (bar < 0) continue;
            String kind = part.substring(0, bar), value = part.substring(bar + 1);
            if (kind.equals("jpg") || kind.equals("gif") || kind.equals("png")) r[0] = value;
            if (kind.equals("mp4")) r[1] = value;
            if (kind.equals("txt")) {
                try {
                    r[2] = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    r[2] = "";
                }
            }
        }
        return r;
    }

    private String freeTest(String type, String mobile) {
        if (!isPhone(String.valueOf(mobile))) return fail("手机号码格式不正确").toJSONString();
        String key = type + ":" + mobile + ":" + today();
        if (tests.contains(key)) return fail("您发送得太频繁了").toJSONString();   // one test a type a phone a day
        tests.add(key);
        return ok("测试信息已发送").toJSONString();
    }

    private String signIn(Account a) {
        if (a == null) return fail(TOKEN_FAIL).toJSONString();
        if (today().equals(a.qiandaoDate)) return fail("您今天已经签到过了").toJSONString();
        if (!a.mayQiandao) return fail("本活动仅限充值用户参加").toJSONString();
        a.qiandaoDate = today();
        a.amount = a.amount.add(PRICE.multiply(new BigDecimal(18)));
        return ok("签到成功，获得18条短信").toJSONString();
    }

    // ---------------------------------------------------------------- lists

    private String sentList(Account a, String type) {
        if (a == null) return fail(TOKEN_FAIL).toJSONString();   // "Token失效" past index 0, as the lists test it
        StringBuilder sb = new StringBuilder();
        for (int i = a.sent.size() - 1; i >= 0; i--) {
            Account.Sent s = a.sent.get(i);
            if (!s.type.equals(type)) continue;
            List<String> rec = new ArrayList<>();
            for (int k = 0; k < s.recipients.size(); k++) {
                String name = k < s.names.size() ? s.names.get(k) : "";
                rec.add(name.isEmpty() ? s.recipients.get(k) : name + "," + s.recipients.get(k));
            }
            String shown = type.equals("sms") ? s.text : type.equals("vms") ? s.title : (s.text.isEmpty() ? s.title : s.text);
            sb.append("<li data_rec=\"").append(esc(String.join(";", rec))).append("\"><div class=\"div1\">")
                    .append(s.sendTime.isEmpty() ? s.time : s.sendTime).append("</div><div class=\"div3\">")
                    .append(esc(shown)).append("</div></li>");
        }
        return sb.toString();
    }

    private String templates(Account a, List<Account.Template> list) {
        if (a == null) return fail(TOKEN_FAIL).toJSONString();
        List<JSONObject> rows = new ArrayList<>();
        for (Account.Template t : list) {
            rows.add(new JSONObject(true).fluentPut("id", t.id).fluentPut("title", t.title)
                    .fluentPut("action_time", t.time).fluentPut("isCheck", t.isCheck));
        }
        return ok("").fluentPut("result", rows).toJSONString();
    }

    private String remove(List<Account.Template> list, String id) {
        for (Account.Template t : list) {
            if (String.valueOf(t.id).equals(id)) {
                list.remove(t);
                return ok("删除成功").toJSONString();
            }
        }
        return fail("模板不存在").toJSONString();
    }

    private static String records(List<Account.Record> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.size() - 1; i >= 0; i--) {
            Account.Record r = list.get(i);
            sb.append("<li><span class=\"span1\">").append(esc(r.name)).append("</span><span class=\"span2\">")
                    .append(esc(r.price)).append("</span><span class=\"span3\">").append(r.time).append("</span></li>");
        }
        return sb.toString();
    }

    private static String page(String name) {
        switch (name) {
            case "main_beian":
                return "<p>增值电信业务经营许可证：B2-20200000</p><p>备案号：京ICP备00000000号-1A</p>";
            case "config_tips_y":
                return "<p>1. 短信内容须带签名，如【某某公司】，签名请在“签名管理”中添加。</p>"
                        + "<p>2. 超过70字的短信按60字一条计费。</p>"
                        + "<p>3. 如有疑问请<a href=\"http://app.sms-service.example/kf.html\">联系客服</a>。</p>";
            case "about_tips_y":
                return "<p>短信群发平台为企业提供短信、彩信和视频短信群发服务。</p><p>服务时间：周一至周五 9:00-18:00</p>";
            case "about_menu_y":
                return "<ul><li class=\"title1\">公司简介：专注企业短信服务十余年。</li>"
                        + "<li class=\"title2\">联系我们：客服电话 400-000-0000</li></ul>";
            case "test_tip":
                return new JSONObject(true).fluentPut("mms_tip", "彩信测试仅在工作时间（8:00-20:00）发送")
                        .fluentPut("video_tip", "视频短信测试仅在工作时间（8:00-20:00）发送").toJSONString();
        }
        return "";
    }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        String[][] cats = {
                {"231", "您好，您预约的服务已安排在明天上午10点，请准时到店，如需改期请回复本短信。",
                        "尊敬的客户，您的订单已发货，请留意查收。", "温馨提示：本店国庆期间正常营业，欢迎光临。"},
                {"232", "尊敬的会员，您的积分即将到期，请尽快兑换礼品。", "会员日到店消费享双倍积分，期待您的光临。",
                        "感谢您成为我们的会员，生日当月到店可领取精美礼品一份。"},
                {"236", "愿您天天开心，事事顺心，家庭幸福，身体健康！", "祝您生日快乐，幸福安康！", "祝您工作顺利，万事如意！"},
                {"238", "新品上市，全场八折，活动仅限本周，欢迎选购。", "满200减50，数量有限，先到先得。",
                        "老客户专享福利：凭短信到店领取小礼品一份。"},
                {"270", "暑期班火热报名中，小班教学，名师授课，欢迎咨询。", "新学期报名开始，前20名报名享九折优惠。",
                        "免费试听课本周六开课，欢迎带孩子来体验。"},
                {"271", "本店新推出特色套餐，凭短信到店用餐享九折。", "周末家庭聚餐请提前订位，订位电话见店内公告。",
                        "感谢您的光临，下次到店消费赠送饮品一份。"},
                {"274", "年终大促，全场五折起，仅限三天。", "店庆特惠，进店有礼，消费满额再送好礼。", "清仓特价，最后两天，欲购从速。"},
                {"275", "天气转凉，注意添衣保暖。", "雨天路滑，出行注意安全。", "夏季炎热，请注意防暑降温，多喝水。"}};
        for (String[] c : cats) {
            List<String> list = new ArrayList<>();
            for (int i = 1; i < c.length; i++) list.add(c[i]);
            texts.put(Integer.valueOf(c[0]), list);
        }
        String[][] days = {{"301", "01-01", "元旦"}, {"302", "02-14", "情人节"}, {"303", "03-08", "妇女节"},
                {"304", "05-01", "劳动节"}, {"305", "06-01", "儿童节"}, {"306", "07-01", "建党节"}, {"307", "08-01", "建军节"},
                {"308", "09-10", "教师节"}, {"309", "10-01", "国庆节"}, {"310", "12-25", "圣诞节"}};
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        List<Holiday> next = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        String todayText = today();
        for (String[] d : days) {
            Calendar c = Calendar.getInstance();
            int year = today.get(Calendar.YEAR);
            if ((year + "-" + d[1]).compareTo(todayText) <= 0) year++;
            c.clear();
            c.set(year, Integer.parseInt(d[1].substring(0, 2)) - 1, Integer.parseInt(d[1].substring(3)));
            Holiday h = new Holiday();
            h.id = Integer.parseInt(d[0]);
            h.name = d[2];
            h.date = year + "-" + d[1];
            h.week = weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
            next.add(h);
            List<String> list = new ArrayList<>();
            list.add(d[2] + "快乐！祝您和家人幸福安康，万事如意！");
            list.add("值此" + d[2] + "之际，感谢您一直以来的支持，祝您节日愉快！");
            list.add(d[2] + "到了，送上最真诚的祝福，愿您天天开心！");
            texts.put(h.id, list);
        }
        next.sort((x, y) -> x.date.compareTo(y.date));
        holidays.addAll(next.subList(0, 6));

        stockImages.add(IMG_HOST + addFile("/upload/stock1.jpg", jpeg(new Color(0x3F, 0x9A, 0xE0))));
        stockImages.add(IMG_HOST + addFile("/upload/stock2.jpg", jpeg(new Color(0xE0, 0x7A, 0x3F))));
        stockVideos.add(new Account.Video("视频素材1", "http://vms.api-host.example/video/stock1.mp4"));
        stockVideos.add(new Account.Video("视频素材2", "http://vms.api-host.example/video/stock2.mp4"));
        files.put("/img/send.gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
    }

    private String addFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return path;
    }

    private static byte[] jpeg(Color color) {
        try {
            BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 120, 90);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every video URL serves the app's own bundled clip (an MP4 the build made), if there is one. */
    private static byte[] video() {
        try {
            return Files.readAllBytes(Paths.get("src/main/res/raw/video1.mp4"));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    // ---------------------------------------------------------------- helpers

    private Account user(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        return a != null && a.token != null && a.token.equals(p.get("token")) ? a : null;
    }

    /** The Auth scheme: timestamp in seconds, secretValue = md5hex(timestamp + "hfy"), within 10 minutes. */
    static boolean authOk(Map<String, String> p) {
        try {
            long ts = Long.parseLong(str(p, "timestamp"));
            return Math.abs(System.currentTimeMillis() / 1000 - ts) <= 600 && md5(ts + "hfy").equals(p.get("secretValue"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void newCode(String phone, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        codes.put(phone, code.toString());
        System.out.println("[server] code for " + phone + ": " + code);
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static List<String> numbers(String list) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String n : String.valueOf(list == null ? "" : list).split("[,，;\\s]+")) {
            if (!n.trim().isEmpty()) set.add(n.trim());
        }
        return new ArrayList<>(set);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static JSONObject ok(String msg) {
        return new JSONObject(true).fluentPut("status", "1").fluentPut("msg", msg);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject(true).fluentPut("status", "0").fluentPut("msg", msg);
    }

    /** One character each side, for the replies the code reads with substring(1, len-1). */
    private static String wrap(JSONObject j) {
        return "[" + j.toJSONString() + "]";
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static void form(String raw, Map<String, String> p) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Images, the GIF and videos; videos answer Range requests, as players ask for them. */
    private static void sendFile(HttpExchange ex, byte[] file, String path) throws IOException {
        String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && file.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            int from = r[0].isEmpty() ? Math.max(0, file.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            int to = r[0].isEmpty() || r[1].isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(r[1]));
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(file, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, file);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
