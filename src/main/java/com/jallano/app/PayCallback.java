/*
 * Confirms a recharge order and starts payment. The caller passes an int package code under the
 * extra key payType, and onCreate maps it to a description and a price label. Two rows let the
 * user pick WeChat or Alipay, with WeChat used unless changed. The pay button stores the code in
 * HfyApplication.rechargeType and then hands it to the chosen payment helper. On success both
 * paths record the code through userInfo.setAmount and open a recharge screen picked from the
 * code's range; on failure they show a toast and stay here.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallano.app.interfaces.OnSuccessAndErrorListener;
import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.pay.HfyAliPay;
import com.jallano.app.pay.HfyWechatPay;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.vms.RechargeVMS;

public class PayCallback extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;
    /**
     * Activity reference kept for the anonymous listeners and payment callbacks, which need a
     * Context for toasts and intents.
     */
    private Context context;

    private TextView setMeal_desc;   //套餐说明
    private TextView setMeal_money;  //金额

    private ConstraintLayout payType1;
    private ConstraintLayout payType2;
    private CheckBox payTypeBox1;
    private CheckBox payTypeBox2;

    private Button btn_pay;

    /**
     * Package code from the intent. Codes below 100, from 100 to 199, and 200 and up select the
     * three families of packages and the screen opened after payment.
     */
    private Integer rechargeType;
    /**
     * Chosen payment method, either "wechat" or "alipay". Only the two row listeners change it,
     * and the pay button reads it.
     */
    private String payType = "wechat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_callback);
        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("确认订单");

        /*获取传参*/
        Bundle bundle = getIntent().getExtras();
        // Expects the starting intent to carry extras. getInt returns 0 when the key is absent,
        // which reaches the default case below.
        rechargeType = bundle.getInt("payType");

        /*返回点击事件*/
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        setMeal_desc = (TextView) findViewById(R.id.setMeal_desc);
        setMeal_money = (TextView) findViewById(R.id.setMeal_money);

        payType1 = (ConstraintLayout) findViewById(R.id.payType1);
        payType2 = (ConstraintLayout) findViewById(R.id.payType2);
        payTypeBox1 = (CheckBox) findViewById(R.id.payTypeBox1);
        payTypeBox2 = (CheckBox) findViewById(R.id.payTypeBox2);

        btn_pay = (Button) findViewById(R.id.btn_pay);

        // Only the labels depend on the code; the code itself is passed unchanged to the payment
        // helpers. Any code without a case, such as 0 or 35, shows the 36-yuan package text.
        // rechargeType still keeps its original value and is the one passed on at payment.
        switch(rechargeType){

            case 31:
                setMeal_desc.setText("500条短信套餐(36元）");
                setMeal_money.setText("¥36.00");
                break;

            case 32:
                setMeal_desc.setText("2000条短信套餐(136元）");
                setMeal_money.setText("¥136.00");
                break;

            case 33:
                setMeal_desc.setText("5000条短信套餐(288元）");
                setMeal_money.setText("¥288.00");
                break;

            case 34:
                setMeal_desc.setText("1万条短信套餐(550元）");
                setMeal_money.setText("¥550.00");
                break;

            case 45:
                setMeal_desc.setText("18888条短信套餐(998元)");
                setMeal_money.setText("¥998.00");
                break;

            case 46:
                setMeal_desc.setText("46888条短信套餐(2266元)");
                setMeal_money.setText("¥2266.00");
                break;

            case 47:
                setMeal_desc.setText("95888条短信套餐(4288元)");
                setMeal_money.setText("¥4288.00");
                break;

            case 49:
                setMeal_desc.setText("20万条短信套餐(8700元)");
                setMeal_money.setText("¥8700.00");
                break;

            case 101:
                setMeal_desc.setText("98元彩信套餐(500条）");
                setMeal_money.setText("￥98.00");
                break;

            case 102:
                setMeal_desc.setText("188元彩信套餐(1000条）");
                setMeal_money.setText("￥188.00");
                break;

            case 103:
                setMeal_desc.setText("368元彩信套餐(2000条）");
                setMeal_money.setText("￥368.00");
                break;

            case 104:
                setMeal_desc.setText("898元彩信套餐(5000条）");
                setMeal_money.setText("￥898.00");
                break;

            case 105:
                setMeal_desc.setText("1688元彩信套餐(1万条）");
                setMeal_money.setText("￥1688.00");
                break;

            case 106:
                setMeal_desc.setText("7988元彩信套餐(5万条）");
                setMeal_money.setText("￥7988.00");
                break;

            case 201:
                setMeal_desc.setText("500条视频短信");
                setMeal_money.setText("￥98.00");
                break;

            case 202:
                setMeal_desc.setText("1000条视频短信");
                setMeal_money.setText("￥268.00");
                break;

            case 203:
                setMeal_desc.setText("2000条视频短信");
                setMeal_money.setText("￥498.00");
                break;

            case 204:
                setMeal_desc.setText("5000条视频短信");
                setMeal_money.setText("￥1098.00");
                break;

            case 205:
                setMeal_desc.setText("10000条视频短信");
                setMeal_money.setText("￥1980.00");
                break;

            case 206:
                setMeal_desc.setText("30000条视频短信");
                setMeal_money.setText("￥5680.00");
                break;

            default:
                setMeal_desc.setText("500条短信套餐(36元） ");
                setMeal_money.setText("¥36.00");
                break;
        }

        // Selecting a row sets payType and checks only its own box, so exactly one box ends up
        // checked after any tap.
        payType1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                payType = "wechat";
                payTypeBox1.setChecked(true);
                payTypeBox2.setChecked(false);
            }
        });

        // Mirror of the WeChat row, for Alipay.
        payType2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                payType = "alipay";
                payTypeBox1.setChecked(false);
                payTypeBox2.setChecked(true);
            }
        });

        // Payment runs from here, after the user has chosen a method. The code shown in the labels
        // and the code sent are the same rechargeType.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付前 设置充值编号 用于 支付成功返回并设置用户信息
                HfyApplication.rechargeType = rechargeType;

                //调用支付
                if(payType == "alipay") {
                    // Alipay path; any other payType value goes to wxPay.
                    aliPay(rechargeType);
                }else{
                    wxPay(rechargeType);
                }
            }
        });

    }

    //进行微信支付
    public void wxPay(Integer num){

        // Sends the user's name and token from userInfo, the code as a decimal string (102 becomes
        // "102") and the app package name. The result arrives through the listener.
        HfyWechatPay.hfyPay(this, userInfo.getUsername(), userInfo.getToken(), num.toString(),  "com.jallano.app",new OnSuccessAndErrorListener() {
            @Override
            public void onSuccess(String msg) {
                // Records the package code, not a yuan amount, through setAmount; PayResult.init
                // passes the same code.
                userInfo.setAmount(num);
                Intent intent = new Intent();
                // Routes by code range: 45 opens Recharge, 102 opens RechargeMMS, and 205 opens
                // RechargeVMS. This activity is not finished, so it stays on the back stack
                // beneath the new screen.
                if(num < 100) {
                    intent.setClass(context,Recharge.class);
                }else if(num < 200){
                    intent.setClass(context,RechargeMMS.class);
                }else{
                    intent.setClass(context,RechargeVMS.class);
                }
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                // Failure leaves userInfo unchanged and keeps the user on this screen, so the
                // other method can be tried.
                Toast.makeText(context, "支付失败"+error, Toast.LENGTH_LONG).show();
                return;
            }
        });
    }

    //进行支付宝支付
    public void aliPay(Integer num) {

        // Same flow as wxPay, but without the package-name argument. On success it also shows a
        // toast with the returned result before routing.
        HfyAliPay.hfyAliPay(this, userInfo.getUsername(), userInfo.getToken(), num.toString(), new OnSuccessAndErrorListener() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(context, "支付成功"+result, Toast.LENGTH_LONG).show();
                userInfo.setAmount(num);
                Intent intent = new Intent();
                // Routing is identical to wxPay, so the two range checks must be changed together.
                if(num < 100) {
                    intent.setClass(context,Recharge.class);
                }else if(num < 200){
                    intent.setClass(context,RechargeMMS.class);
                }else{
                    intent.setClass(context,RechargeVMS.class);
                }
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                // The error text from the helper is appended to the failure message.
                Toast.makeText(context, "支付失败"+error, Toast.LENGTH_LONG).show();
                return;
            }
        });

    }

}
