/*
 * Holds the logged-in account's username, password, token, balance, point count, auth state,
 * sign-in date and signature. Each setter mirrors its value into LocalStorage, so a later init
 * restores it. Balance and points are linked at 0.08 per point: setting an amount derives points
 * by rounding up, and adding package points rewrites the stored amount from the points. The MMS
 * and video point counts are static, so all instances share them. Four first-auth flags live under
 * separate storage keys and are read from storage on every call.
 */
package com.jallano.app.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UserInfo {
    private Context context;
    private String username;
    private String password;
    private String token;

    private String amount;
    private int point;
    private String authState;
    private String qiandaoDate;//签到日期
    private String sign;
    private boolean isFirstOpen;//是否第一次打开APP
    public static int mmsPoint;//彩信点
    public static int vmsPoint;//视频短信点
    /**
     * Only caches the result of the most recent first-auth read. The four getters all overwrite
     * it.
     */
    private boolean isFirstAuth = true;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Restores the saved state from storage.
     */
    public UserInfo(Context context) {
        this.context = context;
        init(context);
    }

    /**
     * Saves the login fields through setLoginInfo with an empty sign, so the point count is
     * derived from amount. It then persists isFirstOpen.
     */
    public UserInfo(Context context, String username, String password, String token, String amount, String authState,boolean isFirstOpen,int point) {
        this.context = context;
        setLoginInfo(username, password, token, amount, authState,"");
        setIsFirstOpen(isFirstOpen);
    }

    public boolean getIsFirstAuth(){
        // When the key has never been written, the flag defaults to true.
        isFirstAuth = Boolean.parseBoolean(LocalStorage.get(context, "isFirstAuth", "true").toString());
        return isFirstAuth;
    }
    public void setIsFirstAuth(boolean isFirst){
        LocalStorage.put(context, "isFirstAuth", String.valueOf(isFirst));
    }
    public boolean getIsFirstAuth2(){
        isFirstAuth = Boolean.parseBoolean(LocalStorage.get(context, "isFirstAuth2", "true").toString());
        return isFirstAuth;
    }
    public void setIsFirstAuth2(boolean isFirst){
        LocalStorage.put(context, "isFirstAuth2", String.valueOf(isFirst));
    }
    public boolean getIsFirstAuth3(){
        isFirstAuth = Boolean.parseBoolean(LocalStorage.get(context, "isFirstAuth3", "true").toString());
        return isFirstAuth;
    }
    public void setIsFirstAuth3(boolean isFirst){
        LocalStorage.put(context, "isFirstAuth3", String.valueOf(isFirst));
    }
    public boolean getIsFirstAuth4(){
        isFirstAuth = Boolean.parseBoolean(LocalStorage.get(context, "isFirstAuth4", "true").toString());
        return isFirstAuth;
    }
    public void setIsFirstAuth4(boolean isFirst){
        LocalStorage.put(context, "isFirstAuth4", String.valueOf(isFirst));
    }

    public String getAuthState() {
        // A missing auth state reads as "0", the same value loginOut sets.
        if (authState == null) authState = "0";
        return authState;
    }

    public String getToken() {
        // Returns an empty string for a null token but leaves the field null.
        if (token == null) return "";
        return token;
    }

    public int getPoint(){
        return point;
    }

    public String getSign() {
        if(sign == null) sign = "";
        return sign;
    }

    public String getQiandaoDate() {
        return qiandaoDate;
    }

    public boolean getIsFirstOpen() {
        return isFirstOpen;
    }

    public void init(Context context) {
        username = LocalStorage.get(context, "username", "").toString();
        isFirstOpen = true;
        // An empty username means logged out. The remaining fields then keep their defaults.
        if (!username.equals("")) {
            password = LocalStorage.get(context, "password", "").toString();
            token = LocalStorage.get(context, "token", "").toString();
            amount = LocalStorage.get(context, "amount", "").toString();
            authState = LocalStorage.get(context, "authState", "").toString();
            // Every put of point in this class passes an int, which is what lets this cast unbox
            // the stored value.
            point = (int)LocalStorage.get(context, "point", 0);
            qiandaoDate = LocalStorage.get(context, "qiandaoDate", "").toString();
            sign = LocalStorage.get(context, "sign", "").toString();
        }
        // Read whether or not a user is logged in, so the flag that loginOut writes after clearing
        // storage is seen here.
        isFirstOpen = Boolean.parseBoolean(LocalStorage.get(context, "isFirstOpen", "true").toString());
    }

    public void setLoginInfo(String username, String password, String token, String amount, String authState,String sign) {
        setLoginInfo(context, username, password, token, amount, authState,sign);
    }

    public void setLoginInfo(Context context, String username, String password, String token, String amount, String authState,String sign) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.amount = amount;
        this.authState = authState;
        // amount must be a decimal string or null. Any other text, including an empty string,
        // makes BigDecimal throw.
        this.point = amount_point(amount);
        // The sign is URL-decoded once, and the decoded form is what gets stored.
        this.sign = Uri.decode(sign);
        LocalStorage.put(context, "username", username);
        LocalStorage.put(context, "password", password);
        LocalStorage.put(context, "token", token);
        LocalStorage.put(context, "amount", amount);
        LocalStorage.put(context, "authState", authState);
        LocalStorage.put(context, "point", point);
        LocalStorage.put(context, "sign", this.sign);
    }

    //按每点0.08元把余额换算成点数
    private int amount_point(String amount) {
        // Divides by 0.08 and rounds up. For example, "1.00" gives 12.5, which becomes 13 points.
        // This also assigns the point field as a side effect.
        if(amount != null)
            point = new BigDecimal(amount).divide(new BigDecimal("0.08"), 0, RoundingMode.CEILING).intValue();
        else
            point = 0;
        return point;
    }

    /**
     * Zero or negative points give "0". Because amount_point rounds up, the two conversions are
     * not exact inverses.
     */
    private String point_amount(int point){
        String amount = "0";
        if(point > 0)
            amount = String.valueOf(point * 0.08);
        return amount;
    }

    public void setQiandaoDate(String date){
        qiandaoDate = date;
        LocalStorage.put(context,"qiandaoDate",qiandaoDate);
    }

    public void setIsFirstOpen(Boolean isFirstOpen){
        this.isFirstOpen = isFirstOpen;
        if(isFirstOpen)
            LocalStorage.put(context,"isFirstOpen","true");
        else
            LocalStorage.put(context,"isFirstOpen","false");
    }

    //按充值套餐编号增加点数
    public void setAmount(Integer charge){
        int newPoint = getPoint();
        // charge is unboxed for the switch, so a null charge throws NullPointerException. Unknown
        // codes add nothing, but storage is still rewritten. Example: 100 points plus code 31
        // gives 600.
        switch (charge){
            case 0:
                newPoint += 18;
                break;
            case 31:
                newPoint += 500;
                break;
            case 32:
                newPoint += 2000;
                break;
            case 33:
                newPoint += 5000;
                break;
            case 34:
                newPoint += 10000;
                break;
            case 45:
                newPoint += 18888;
                break;
            case 46:
                newPoint += 46888;
                break;
            case 47:
                newPoint += 95888;
                break;
            case 49:
                newPoint += 200000;
                break;
        }
        // Only the point field and the stored values change. The in-memory amount field keeps its
        // old value until init reloads it from storage.
        point = newPoint;
        LocalStorage.put(context,"point",point);
        LocalStorage.put(context, "amount",point_amount(point));
        Log.d("tiantian",String.valueOf(point));
    }

    public void setAmount(String amount){
        this.amount = amount;
        LocalStorage.put(context, "amount", amount);
        // amount_point also sets the point field, so memory and storage stay in step here.
        LocalStorage.put(context, "point", amount_point(amount));
    }

    public void setAuthState(String authState){
        this.authState = authState;
        LocalStorage.put(context, "authState", authState);
    }

    public void setSign(String sign){
        this.sign = Uri.decode(sign);
        LocalStorage.put(context, "sign", this.sign);
    }
    public void loginOut() {
        this.password = this.token = this.amount = "";
        this.authState = "0";
        this.point = 0;
        // Clears all stored keys, including the first-auth flags. The username stays in memory but
        // is removed from storage, so the next init sees a logged-out user.
        LocalStorage.clear(context);
        // Written after the clear so that the next launch does not treat the app as opened for the
        // first time.
        setIsFirstOpen(false);
    }
}
