/*
 * Builds the account tab: the SMS balance, a masked username, MMS and video balances, the
 * auth-state panels and an HTML notice fetched from the server. Taps on its rows and counters are
 * routed to other screens. onCreateView inflates the layout kept in view, and onActivityCreated
 * binds the widgets from it, attaches the single btnClick listener and calls init. init reads the
 * shared userInfo and runs again on each onResume, so values changed in other screens show when
 * the tab returns.
 */
package com.jallano.app.ui.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallano.app.AboutApp;
import com.jallano.app.AboutPc;
import com.jallano.app.AuthPerson;
import com.jallano.app.Cert;
import com.jallano.app.ConfigAbout;
import com.jallano.app.ConfigAccount;
import com.jallano.app.ConfigTips;
import com.jallano.app.Qiandao;
import com.jallano.app.R;
import com.jallano.app.Recharge;
import com.jallano.app.Sended;
import com.jallano.app.Sign;
import com.jallano.app.mms.MmsSendlist;
import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.RechargeUtils;
import com.jallano.app.view.HfyFragment;
import com.jallano.app.vms.RechargeVMS;
import com.jallano.app.vms.VmsSendlist;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class MyFragment extends HfyFragment {
    private ConstraintLayout cl_cz, cl_sended, cl_setSign, cl_txltbzs, cl_wybjs, cl_aboutApp, cl_help, cl_wdkf, cl_wxts, cl_zhgl, cl_gszz, cl_renzheng,cl_mms_sended,cl_vms_sended;
    /**
     * Set to the hosting activity in onActivityCreated. The visitor checks and several intents in
     * btnClick use it.
     */
    private Context context;
    private ImageButton ib_qianDao, btn_back;
    private TextView text_Phone, text_total, text_caixin, text_shipin, tvTitle, tv_renzheng,tv_beian;
    private LinearLayout ll_renzheng,linearLayout17;
    /**
     * Root inflated in onCreateView. onActivityCreated looks up every widget through it, so it
     * must run after onCreateView has returned.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化变量
        userInfo = HfyApplication.userInfo;
        context=getActivity();
        // 顶部标题
        tvTitle = (TextView) view.findViewById(R.id.label_title);
        tvTitle.setText("我");
        // 顶部返回
        btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);

        text_Phone = (TextView) view.findViewById(R.id.text_Phone);
        text_total = (TextView) view.findViewById(R.id.text_total);
        text_caixin = (TextView) view.findViewById(R.id.text_caixin);
        text_shipin = (TextView) view.findViewById(R.id.text_shipin);
        ib_qianDao = (ImageButton) view.findViewById(R.id.ib_qianDao);

        // The three balance counters and the sign-in button share btnClick with the rows below;
        // the listener tells them apart by view id.
        text_total.setOnClickListener(btnClick);
        text_caixin.setOnClickListener(btnClick);
        text_shipin.setOnClickListener(btnClick);
        ib_qianDao.setOnClickListener(btnClick);
        // 布局
        ll_renzheng = (LinearLayout) view.findViewById(R.id.ll_renzheng);
        linearLayout17 = (LinearLayout) view.findViewById(R.id.linearLayout17);

        cl_cz = (ConstraintLayout) view.findViewById(R.id.cl_cz);
        cl_renzheng = (ConstraintLayout) view.findViewById(R.id.cl_renzheng);

        cl_sended = (ConstraintLayout) view.findViewById(R.id.cl_sended);
        cl_setSign = (ConstraintLayout) view.findViewById(R.id.cl_setSign);
        cl_txltbzs = (ConstraintLayout) view.findViewById(R.id.cl_txltbzs);
        cl_wybjs = (ConstraintLayout) view.findViewById(R.id.cl_wybjs);
        cl_aboutApp = (ConstraintLayout) view.findViewById(R.id.cl_aboutApp);
        cl_help = (ConstraintLayout) view.findViewById(R.id.cl_help);
        cl_wdkf = (ConstraintLayout) view.findViewById(R.id.cl_wdkf);
        cl_wxts = (ConstraintLayout) view.findViewById(R.id.cl_wxts);
        cl_zhgl = (ConstraintLayout) view.findViewById(R.id.cl_zhgl);
        cl_gszz = (ConstraintLayout) view.findViewById(R.id.cl_gszz);

        cl_mms_sended = (ConstraintLayout) view.findViewById(R.id.cl_mms_sended);
        cl_vms_sended = (ConstraintLayout) view.findViewById(R.id.cl_vms_sended);
        tv_beian = (TextView) view.findViewById(R.id.tv_beian);

        cl_cz.setOnClickListener(btnClick);
        cl_renzheng.setOnClickListener(btnClick);

        cl_sended.setOnClickListener(btnClick);
        cl_setSign.setOnClickListener(btnClick);
        cl_txltbzs.setOnClickListener(btnClick);
        cl_wybjs.setOnClickListener(btnClick);
        cl_aboutApp.setOnClickListener(btnClick);
        cl_help.setOnClickListener(btnClick);
        cl_wdkf.setOnClickListener(btnClick);
        cl_wxts.setOnClickListener(btnClick);
        cl_zhgl.setOnClickListener(btnClick);
        cl_gszz.setOnClickListener(btnClick);
        cl_mms_sended.setOnClickListener(btnClick);
        cl_vms_sended.setOnClickListener(btnClick);

        init();
    }

    // 初始化页面值
    private void init() {
        // 余额
        text_total.setText("短信余额 \n" + userInfo.getPoint() + "条");

        // 用户账号
        String phone = userInfo.getUsername();
        // A username that is empty or six characters or shorter shows as 游客. In that case the MMS
        // and video balance lookups are skipped, and those counters keep whatever they showed
        // before.
        if (TextUtils.isEmpty(phone) || phone.length() <= 6 ) {
            text_Phone.setText("游客");
        } else {
            StringBuilder newPhone = new StringBuilder();
            // Masks indices 3 to 6. For example, 13812345678 becomes 138****5678, and a
            // seven-character name 1234567 becomes 123****.
            for (int i = 0; i < phone.length(); i++) {
                char c = phone.charAt(i);
                // 第4到7位显示为*
                if (i >= 3 && i <= 6) {
                    c = '*';
                }
                newPhone.append(c);
            }
            text_Phone.setText(newPhone.toString());
            // RechargeUtils fills the MMS and video counters for this username, with the true flag
            // passed through as is.
            RechargeUtils.showMmsAmount(text_caixin,userInfo.getUsername(), true);
            RechargeUtils.showVmsAmount(text_shipin,userInfo.getUsername(), true);
        }
        // Auth state "0" shows the cl_renzheng row and linearLayout17 and hides ll_renzheng; any
        // other value reverses all three. getAuthState must not return null here.
        if (userInfo.getAuthState().equals("0")) {
            ll_renzheng.setVisibility(View.GONE);
            cl_renzheng.setVisibility(View.VISIBLE);
            linearLayout17.setVisibility(View.VISIBLE);
        } else {
            ll_renzheng.setVisibility(View.VISIBLE);
            cl_renzheng.setVisibility(View.GONE);
            linearLayout17.setVisibility(View.GONE);
        }

        getBeian();
    }

    /**
     * 获取app备案说明
     */
    public void getBeian() {
        // POSTs action getAppPage with pageName main_beian. Tagging the request with this fragment
        // lets OkGo cancel it by that tag. The response body is rendered as HTML into tv_beian; on
        // error, tv_beian keeps its previous text.
        OkGo.<String>post("http://app.sms-vendor.example/submit_ajax.ashx")
                .tag(this)
                .params("action", "getAppPage")
                .params("pageName", "main_beian")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //设置内容
                        tv_beian.setText(Html.fromHtml(response.body()));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * One listener serves every clickable widget and switches on the view id. Each case starts one
     * screen using the Intent created at the top of the call.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.cl_sended://已发短信
                    // The visitor-gated cases return without starting anything when
                    // CommonUtil.isVisitor is true. They are sent SMS, remote signature, recharge,
                    // authentication and sign-in.
                    if(CommonUtil.isVisitor(context)){
                        return;
                    }
                    intent.setClass(getActivity(), Sended.class);
                    startActivity(intent);
                    break;
                // The sent video and sent MMS lists open without the visitor check.
                case R.id.cl_vms_sended://已发视频
                    intent.setClass(context, VmsSendlist.class);
                    startActivity(intent);
                    break;
                case R.id.cl_mms_sended://已发彩信
                    intent.setClass(context, MmsSendlist.class);
                    startActivity(intent);
                    break;
                case R.id.cl_setSign://远程签名
                    if(CommonUtil.isVisitor(context)){
                        return;
                    }
                    intent.setClass(getActivity(), Sign.class);
                    startActivity(intent);
                    break;
                case R.id.cl_wybjs://我要被叫说明
                    intent.setClass(getActivity(), AboutPc.class);
                    startActivity(intent);
                    break;
                case R.id.cl_aboutApp://关于APP
                    intent.setClass(getActivity(), AboutApp.class);
                    startActivity(intent);
                    break;
                case R.id.cl_help://帮助中心
                    intent.setClass(getActivity(), ConfigAbout.class);
                    startActivity(intent);
                    break;
                case R.id.cl_wdkf://我的客服
                    // Opens the customer-service page through ACTION_VIEW with its own Intent,
                    // which lets another app such as a browser handle it.
                    Uri uri = Uri.parse("http://app.sms-vendor.example/kf.html");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    break;
                case R.id.cl_wxts://温馨提示
                    intent.setClass(getActivity(), ConfigTips.class);
                    startActivity(intent);
                    break;
                case R.id.cl_cz://充值消费
                    if(CommonUtil.isVisitor(context)){
                        return;
                    }
                    intent.setClass(getActivity(), Recharge.class);
                    startActivity(intent);
                    break;
                case R.id.cl_renzheng://身份认证
                // Both the auth row and the tv_renzheng id lead to AuthPerson, behind the visitor
                // check.
                case R.id.tv_renzheng:
                    if(CommonUtil.isVisitor(context)){
                        return;
                    }
                    intent.setClass(getActivity(), AuthPerson.class);
                    startActivity(intent);
                    break;
                case R.id.cl_zhgl://账号管理
                    intent.setClass(getActivity(), ConfigAccount.class);
                    startActivity(intent);
                    break;
                case R.id.cl_gszz://公司证照
                    intent.setClass(getActivity(), Cert.class);
                    startActivity(intent);
                    break;
                // Tapping a balance counter opens the matching recharge screen. Unlike cl_cz,
                // text_total leads to Recharge with no visitor check.
                case R.id.text_total://短信充值
                    intent.setClass(getActivity(), Recharge.class);
                    startActivity(intent);
                    break;
                case R.id.text_caixin://彩信充值
                    intent.setClass(getActivity(), RechargeMMS.class);
                    startActivity(intent);
                    break;
                case R.id.text_shipin://视频充值
                    intent.setClass(getActivity(), RechargeVMS.class);
                    startActivity(intent);
                    break;
                case R.id.ib_qianDao://签到
                    if(CommonUtil.isVisitor(context)){
                        return;
                    }
                    intent.setClass(getActivity(), Qiandao.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs init so the balances, auth panels and notice reflect changes made in other
        // screens. On first display this follows the call from onActivityCreated, so init runs
        // twice then.
        init();
    }
}
