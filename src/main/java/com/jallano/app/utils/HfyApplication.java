/*
 * Holds app-wide state shared between screens: the logged-in user, drafts for text, multimedia and
 * video messages, contact data, the upcoming-holiday list and cached tip texts. It also offers
 * static helpers for the keyboard, the app's settings page and the storage permission. onCreate
 * loads the UserInfo and starts an asynchronous holiday request. When that request succeeds,
 * setHolidayList replaces holidayList and fills the nearest-holiday fields; screens that read them
 * before the response arrives see the empty defaults. Instance fields are reached by casting
 * getApplication() to this class, as Import does.
 */
package com.jallano.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.contacts.GroupInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全局变量：各页面共用的数据，以及收键盘、去系统设置、权限提示等公共方法
 */
public class HfyApplication extends Application {
    /**
     * Static and set in onCreate, so static helpers such as getPermissions can use it without a
     * context.
     */
    public static UserInfo userInfo;//用户信息
    public static boolean isLogin;//是否已登录
    public static int rechargeType;//充值编号，支付成功后按它增加点数

    //短信发送草稿
    public String sendTmpRec = "";//收件人
    /**
     * Must be kept in step with sendTmpRec by whatever changes the recipients; for example, Import
     * adds the number of imported numbers.
     */
    public int sendTmpRecCount = 0;//收件人数
    public String sendTmpCon = "";//内容

    //通讯录
    public List<ContactInfo> contactList;
    public List<GroupInfo> groupList;
    public boolean isGetAddress = false;//是否有读取通讯录的权限

    //节日
    public List<HolidayInfo> holidayList = new ArrayList<>();
    public String holidayName = "";//最近的节日名称
    public String holidayDate = "";//最近的节日日期
    public String holidayTime = "";//离最近的节日还有几天，当天为空
    public int holidayId;//最近的节日编号

    //彩信
    public boolean isMmsTime;//是否定时发送
    public String mmsImg = "";//图片地址
    public Bitmap mmsBitmap;//图片
    public String mmsTitle = "";//标题
    public String mmsContent = "";//内容

    //视频短信
    public boolean isVmsTime;//是否定时发送
    public String vmsVideo = "";//视频地址
    public String vmsImg = "";//图片地址
    public Bitmap vmsBitmap;//图片
    public String vmsModel = "";//模板编号
    public String vmsTitle = "";//模板标题

    //页面提示（取到后缓存，为空时页面自己去取）
    public String configTips;
    public String aboutTips;
    public String aboutMenu1;
    public String aboutMenu2;

    public boolean agree;//是否同意用户协议

    @Override
    public void onCreate() {
        super.onCreate();
        userInfo = new UserInfo(this);
        //节日列表
        getHolidayList();
    }

    /**
     * 取最近的节日列表
     */
    private void getHolidayList() {
        String url = "http://api.holiday-sms.example/Holiday.ashx";
        OkGo.<String>post(url).tag(this)
                .params("action", "holidayList")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        setHolidayList(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request changes nothing, so holidayList stays empty and the
                        // nearest-holiday strings stay blank.
                        super.onError(response);
                    }
                });
    }

    private void setHolidayList(String body) {
        JSONObject json = JSON.parseObject(body);
        // A body that parses to null, or any status other than "1", keeps the previous list and
        // fields.
        if (json == null || !"1".equals(json.getString("status"))) {
            return;
        }
        JSONArray result = json.getJSONArray("result");
        List<HolidayInfo> list = new ArrayList<>();
        // A missing result array still replaces the list with an empty one, and the
        // nearest-holiday fields then keep their earlier values.
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                JSONObject item = result.getJSONObject(i);
                list.add(new HolidayInfo(item.getString("holidayId"), item.getString("holidayName"),
                        item.getString("date"), item.getString("week")));
            }
        }
        holidayList = list;

        //最近的节日：第一个日期不早于今天的
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        for (int i = 0; i < list.size(); i++) {
            HolidayInfo info = list.get(i);
            // Zero-padded yyyy-MM-dd strings sort in date order, so compareTo finds the first
            // entry on or after today. This is the nearest holiday only if the server lists
            // holidays in ascending date order.
            if (info.getDate().compareTo(today) >= 0) {
                holidayName = info.getHolidayName();
                holidayDate = info.getDate();
                holidayId = Integer.parseInt(info.getHolidayId());
                try {
                    // Milliseconds between the two midnights, divided into days and rounded, so a
                    // 23- or 25-hour day around a clock change still counts as one day; e.g. a
                    // holiday 3 days away gives 3 × 86400000 / 86400000.0 = 3.
                    long days = Math.round((sdf.parse(holidayDate).getTime() - sdf.parse(today).getTime()) / 86400000.0);
                    holidayTime = days > 0 ? String.valueOf(days) : "";
                } catch (ParseException e) {
                    holidayTime = "";
                }
                break;
            }
        }
    }

    /**
     * 收起键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When no view has focus, the decor view's window token is used, so the keyboard is
            // still hidden for this activity's window.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 打开本应用的系统设置页（去开权限）
     */
    public static void goSysSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI with this app's name selects this app's details page in system settings.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 关闭权限提示
     */
    public static void closePopWindow(Snackbar snack) {
        if (snack != null) {
            snack.dismiss();
        }
    }

    /**
     * 申请读写相册的权限，第一次申请时显示申请原因；返回提示（没有提示时为 null）
     */
    public static Snackbar getPermissions(Activity activity) {
        Snackbar snack = null;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale appears only on the first request ever, because the flag is cleared
            // right after it is shown; later calls go straight to the system prompt.
            if (userInfo.getIsFirstAuth2()) {
                snack = CheckPermission.showPermissionRationale(activity.getWindow().getDecorView(), "需要读取相册权限才能选择图片、视频作为彩信和视频短信的素材。");
                userInfo.setIsFirstAuth2(false);
            }
            // Request code 300 identifies this request in the activity's
            // onRequestPermissionsResult, and write access is requested together with read access.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
        }
        // Null when the permission is already granted or when the rationale was shown on an
        // earlier call.
        return snack;
    }
}
