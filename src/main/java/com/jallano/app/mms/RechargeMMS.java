/*
 * Shows the MMS package purchase screen: six package tiles, a row that dials support, tabs to the
 * other recharge screens and a pop-up menu of recharge and payment records. onCreate wires every
 * view and listener. onResume then asks the server for the current MMS balance each time the
 * screen comes to the foreground, writing it to both the label and the static UserInfo.mmsPoint.
 * Tapping a package does not pay on this screen; it opens PayCallback with a payType code for the
 * chosen package. The signed-in user comes from the userInfo field inherited from HfyActivity.
 */
package com.jallano.app.mms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.MainActivity;
import com.jallano.app.PayCallback;
import com.jallano.app.PayList;
import com.jallano.app.R;
import com.jallano.app.Recharge;
import com.jallano.app.RechargeList;
import com.jallano.app.utils.RechargeUtils;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.vms.RechargeVMS;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 彩信充值界面类
 */
public class RechargeMMS extends HfyActivity {
    /**
     * Set to this activity in onCreate; the listeners use it as the Context for their intents.
     */
    private Context context;
    private ImageButton btn_back;

    private TextView tvTitle;
    private TextView amount;
    private Button btn_recharge1, btn_recharge2, btn_recharge3;

    /**
     * Each gets a strike-through in onCreate.
     */
    private TextView text_del1, text_del2, text_del3, text_del4, text_del5, text_del6;

    private LinearLayout ll_goTel;
    private TextView btn_save;

    /**
     * Tappable package tiles, all sharing btnClick.
     */
    private LinearLayout setMeal1, setMeal2, setMeal3, setMeal4, setMeal5, setMeal6;

    /**
     * One listener for all six tiles and the dial row, dispatched on the tapped view's id; an id
     * with no case starts nothing.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // NO_HISTORY keeps the launched screen out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            switch (v.getId()) {
                // Tiles 1 to 6 map in order to payType 101 to 106, so setMeal4, for example, sends
                // 104.
                case R.id.setMeal1:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 101);
                    startActivity(intent);
                    break;
                case R.id.setMeal2:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 102);
                    startActivity(intent);
                    break;
                case R.id.setMeal3:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 103);
                    startActivity(intent);
                    break;
                case R.id.setMeal4:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 104);
                    startActivity(intent);
                    break;
                case R.id.setMeal5:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 105);
                    startActivity(intent);
                    break;
                case R.id.setMeal6:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 106);
                    startActivity(intent);
                    break;
                case R.id.ll_goTel:
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still places the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mms_recharge);
        // Must be set before any listener can fire, since they all build intents from it.
        this.context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("彩信购买套餐");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity as a new launch without finishing this activity.
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });
        btn_save.setText("更多");
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(btn_save);
            }
        });

        amount = (TextView) findViewById(R.id.amount);
        // First shows the inherited userInfo's point count; showAmount, run from onResume,
        // replaces this text with the MMS balance once its reply arrives.
        amount.setText("可发短信：" + userInfo.getPoint() + " 条");

        text_del1 = (TextView) findViewById(R.id.text_del1);
        text_del2 = (TextView) findViewById(R.id.text_del2);
        text_del3 = (TextView) findViewById(R.id.text_del3);
        text_del4 = (TextView) findViewById(R.id.text_del4);
        text_del5 = (TextView) findViewById(R.id.text_del5);
        text_del6 = (TextView) findViewById(R.id.text_del6);

        // OR-ing the flag keeps the paint's existing flags and adds only the strike-through.
        text_del1.getPaint().setFlags(text_del1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del2.getPaint().setFlags(text_del2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del3.getPaint().setFlags(text_del3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del4.getPaint().setFlags(text_del4.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del5.getPaint().setFlags(text_del5.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del6.getPaint().setFlags(text_del6.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        setMeal1 = (LinearLayout) findViewById(R.id.setMeal1);
        setMeal2 = (LinearLayout) findViewById(R.id.setMeal2);
        setMeal3 = (LinearLayout) findViewById(R.id.setMeal3);
        setMeal4 = (LinearLayout) findViewById(R.id.setMeal4);
        setMeal5 = (LinearLayout) findViewById(R.id.setMeal5);
        setMeal6 = (LinearLayout) findViewById(R.id.setMeal6);

        setMeal1.setOnClickListener(btnClick);
        setMeal2.setOnClickListener(btnClick);
        setMeal3.setOnClickListener(btnClick);
        setMeal4.setOnClickListener(btnClick);
        setMeal5.setOnClickListener(btnClick);
        setMeal6.setOnClickListener(btnClick);

        ll_goTel = (LinearLayout) findViewById(R.id.ll_goTel);
        ll_goTel.setOnClickListener(btnClick);

        // Wires the three recharge tabs at the top of the screen.
        initRechargeNav();

        RechargeUtils.showMmsAmount(amount, userInfo.getUsername(), false);
    }

    /**
     * Fetches the MMS balance for the current username and shows it in amount. It also stores the
     * balance in the static UserInfo.mmsPoint, where other screens can read it.
     */
    private void showAmount() {
        OkGo.<String>post("http://pc.msgcenter.example/hfy_Ajax.ashx")
                .params("username", userInfo.getUsername())
                .params("action", "getMMSpoint")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String resp = new String(response.body());
                        try {
                            JSONObject json = JSON.parseObject(resp);
                            String mmsPoint = json.getString("mmspoint");
                            // The balance is parsed before the label is set, so a missing or
                            // non-numeric mmspoint throws here and leaves both the static value
                            // and the text unchanged, with only a printed stack trace.
                            UserInfo.mmsPoint = Integer.parseInt(mmsPoint);
                            amount.setText("彩信余额：" + mmsPoint + "条");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * The three tabs share one Intent; each click resets its target class before starting, so no
     * earlier target carries over.
     */
    protected void initRechargeNav() {
        btn_recharge1 = (Button) findViewById(R.id.btn_recharge1);
        btn_recharge2 = (Button) findViewById(R.id.btn_recharge2);
        btn_recharge3 = (Button) findViewById(R.id.btn_recharge3);
        final Intent linkIntent = new Intent();

        btn_recharge1.setOnClickListener(v -> {
            linkIntent.setClass(context, Recharge.class);
            startActivity(linkIntent);
        });
        btn_recharge2.setOnClickListener(v -> {
            // The MMS tab starts another instance of this same screen.
            linkIntent.setClass(context, RechargeMMS.class);
            startActivity(linkIntent);
        });
        btn_recharge3.setOnClickListener(v -> {
            linkIntent.setClass(context, RechargeVMS.class);
            startActivity(linkIntent);
        });
    }

    /**
     * Shows the recharge-records and payment-records menu, themed by myPopupStyle and anchored to
     * v with right gravity.
     */
    public void showMoreMenu(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myPopupStyle);
        PopupMenu popup = new PopupMenu(ctw, v, Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.recharge_pop_menu, popup.getMenu());
        popup.show();
        // Setting the listener after show() still works, because item clicks only arrive after the
        // menu is on screen.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case R.id.rechargeList:
                        intent.setClass(context, RechargeList.class);
                        startActivity(intent);
                        break;
                    case R.id.payList:
                        intent.setClass(context, PayList.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // Both menu choices start their activity before returning; any other item does
                // nothing.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on every return to the foreground, such as coming back from
        // PayCallback after a purchase.
        showAmount();
    }
}
