// Stand-in for the app server's user store: one account of the server stand-in (AppServer), kept in memory.
// Tests read and set these fields directly.
package host;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Account {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100);

    public final String phone;
    public String password;
    public String token;                          // null when logged out; a new random one per login
    public BigDecimal amount = BigDecimal.ZERO;   // SMS balance in yuan, one message = 0.08
    public int mmsPoints;
    public int vmsPoints;
    public String authState = "0";                // "1" after the ID check
    public String trueName = "";
    public String companyName = "";
    public final List<String> signs = new ArrayList<>();   // each "【...】"
    public String qiandaoDate;                    // yyyy-MM-dd of the last sign-in reward
    public boolean mayQiandao;                    // the sign-in reward is only for accounts that recharged
    public String openid;                         // WeChat binding
    public String forgetToken;
    public final List<Sent> sent = new ArrayList<>();             // newest last
    public final List<Template> mmsDrafts = new ArrayList<>();
    public final List<Template> vmsTemplates = new ArrayList<>();
    public final List<String> images = new ArrayList<>();         // URLs of uploaded images
    public final List<Video> videos = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<Record> recharges = new ArrayList<>();
    public final List<Record> pays = new ArrayList<>();
    public final List<AuthCheck> authChecks = new ArrayList<>();

    public Account(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    /** A paid recharge: the balance grows by the price, the record is listed, the sign-in reward opens. */
    public synchronized void recharge(String name, BigDecimal yuan) {
        amount = amount.add(yuan);
        recharges.add(new Record(AppServer.now(), name, yuan.setScale(2, RoundingMode.HALF_UP) + "元"));
        mayQiandao = true;
    }

    public String amountText() {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** One accepted send: "sms", "mms" or "vms". */
    public static class Sent {
        public String type, time, sendTime, title, text, image, video;
        public final List<String> recipients = new ArrayList<>();
        public final List<String> names = new ArrayList<>();   // "" where the server knows no name
        public int units;                                        // messages charged
    }

    /** An MMS draft or a VMS template. isCheck: 0/3 审核中, 7/8 已审核, 9 审核通过, other 未通过. */
    public static class Template {
        public final int id = NEXT_ID.incrementAndGet();
        public String title = "", time = AppServer.now(), sign = "", text = "", image = "", video = "";
        public int isCheck;
    }

    public static class Video {
        public String name, url;

        public Video(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /** A recharge or a consumption row: name, price, time. */
    public static class Record {
        public String time, name, price;

        public Record(String time, String name, String price) {
            this.time = time;
            this.name = name;
            this.price = price;
        }
    }

    public static class AuthCheck {
        public String time, mobile;
        public byte[] cardFront, cardBack;
    }
}
