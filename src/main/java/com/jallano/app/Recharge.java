/*
 * Lists SMS packages for purchase and routes each tap to another screen. Package rows one to eight
 * open PayCallback with a payType extra, while the phone row and the ninth package open the
 * dialer. The balance label is written from userInfo.getPoint() in onCreate and rewritten in
 * onResume, so it refreshes whenever the screen returns to the front. An optional string extra
 * named data is parsed into userInfo's amount on creation. Three top buttons switch between
 * Recharge, RechargeMMS and RechargeVMS, and a More popup leads to RechargeList and PayList.
 */
package com.jallano.app;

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

import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.vms.RechargeVMS;

public class Recharge extends HfyActivity {

    private TextView tvTitle, btn_save, amount;
    private ImageButton btn_back;
    private Context context;
    /**
     * setMeal1 to setMeal9 and ll_goTel all share the btnClick listener, which tells them apart by
     * view id.
     */
    private LinearLayout setMeal1, setMeal2, setMeal3, setMeal4, setMeal5, setMeal6, setMeal7, setMeal8, setMeal9, ll_goTel;
    /**
     * text_del1 to text_del8 are drawn with strike-through, set up in onCreate.
     */
    private TextView text_del1, text_del2, text_del3, text_del4, text_del5, text_del6, text_del7, text_del8;
    private Button btn_recharge1, btn_recharge2, btn_recharge3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;
        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("购买套餐");

        btn_back = findViewById(R.id.btn_back);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens MainActivity with a plain intent instead of calling finish().
                Intent intent = new Intent(Recharge.this, MainActivity.class);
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

        // 余额
        amount = findViewById(R.id.amount);
        // onResume runs right after onCreate and replaces this text with the 短信余额 wording, so that
        // wording is the one that ends up displayed.
        amount.setText("可发短信：" + userInfo.getPoint() + " 条");

        text_del1 = findViewById(R.id.text_del1);
        text_del2 = findViewById(R.id.text_del2);
        text_del3 = findViewById(R.id.text_del3);
        text_del4 = findViewById(R.id.text_del4);
        text_del5 = findViewById(R.id.text_del5);
        text_del6 = findViewById(R.id.text_del6);
        text_del7 = findViewById(R.id.text_del7);
        text_del8 = findViewById(R.id.text_del8);
        // Strike-through is added to the paint flags these TextViews already have, such as
        // anti-aliasing.
        text_del1.getPaint().setFlags(text_del1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del2.getPaint().setFlags(text_del2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del3.getPaint().setFlags(text_del3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del4.getPaint().setFlags(text_del4.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del5.getPaint().setFlags(text_del5.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del6.getPaint().setFlags(text_del6.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del7.getPaint().setFlags(text_del7.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del8.getPaint().setFlags(text_del8.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        setMeal1 = findViewById(R.id.setMeal1);
        setMeal2 = findViewById(R.id.setMeal2);
        setMeal3 = findViewById(R.id.setMeal3);
        setMeal4 = findViewById(R.id.setMeal4);
        setMeal5 = findViewById(R.id.setMeal5);
        setMeal6 = findViewById(R.id.setMeal6);
        setMeal7 = findViewById(R.id.setMeal7);
        setMeal8 = findViewById(R.id.setMeal8);
        setMeal9 = findViewById(R.id.setMeal9);
        setMeal1.setOnClickListener(btnClick);
        setMeal2.setOnClickListener(btnClick);
        setMeal3.setOnClickListener(btnClick);
        setMeal4.setOnClickListener(btnClick);
        setMeal5.setOnClickListener(btnClick);
        setMeal6.setOnClickListener(btnClick);
        setMeal7.setOnClickListener(btnClick);
        setMeal8.setOnClickListener(btnClick);
        setMeal9.setOnClickListener(btnClick);

        ll_goTel = findViewById(R.id.ll_goTel);
        ll_goTel.setOnClickListener(btnClick);

        // initAmount updates userInfo's amount, not the point count shown above, so the label does
        // not change here.
        initAmount();
        initRechargeNav();
    }

    protected void initRechargeNav() {
        btn_recharge1 = (Button) findViewById(R.id.btn_recharge1);
        btn_recharge2 = (Button) findViewById(R.id.btn_recharge2);
        btn_recharge3 = (Button) findViewById(R.id.btn_recharge3);
        // One Intent is shared by all three buttons; each click sets its target class again before
        // starting, so only the tapped button decides where it goes.
        final Intent intent = new Intent();
        // Tapping the first button starts this same Recharge screen again.
        btn_recharge1.setOnClickListener(view->{
            intent.setClass(context, Recharge.class);    //  短信充值
            startActivity(intent);
        });
        btn_recharge2.setOnClickListener(view->{
            intent.setClass(context, RechargeMMS.class);    //  彩信充值
            startActivity(intent);
        });

        btn_recharge3.setOnClickListener(view->{
            intent.setClass(context, RechargeVMS.class);
            startActivity(intent);
        });
    }

    private void initAmount(){
        System.out.println("test:开始更新余额");
        Intent intent = getIntent();
        // The extra is null when the caller did not supply it, and then the stored amount is left
        // alone.
        String data = intent.getStringExtra("data");
        if(data != null){
            // Integer.valueOf throws NumberFormatException for a non-numeric string, and nothing
            // here catches it.
            userInfo.setAmount(Integer.valueOf(data));
        }
    }

    public void showMoreMenu(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myPopupStyle);
        // Gravity.RIGHT aligns the popup with the right edge of the More button it is anchored to.
        PopupMenu popup = new PopupMenu(ctw, v, Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.recharge_pop_menu, popup.getMenu());
        // The listener is attached after show(); this still works because no item can be clicked
        // before the user acts.
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()){
                    case R.id.rechargeList:
                        intent.setClass(context, RechargeList.class);
                        startActivity(intent);
                        break;
                    case R.id.payList:
                        intent.setClass(context, PayList.class);
                        startActivity(intent);
                        break;
                }
                // Returns false for every item, so the click is reported as not consumed even
                // though the chosen screen has already been started.
                return false;
            }
        });
    }

    /**
     * Shared handler for the package rows and the phone row; it builds a fresh Intent per tap and
     * picks the target by view id.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NO_HISTORY keeps the started dialer or PayCallback screen out of the
            // back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            switch (v.getId()) {
                // 拨打电话
                case R.id.ll_goTel:
                // ll_goTel has no body of its own and falls through to setMeal9, so both open the
                // dialer.
                case R.id.setMeal9:
                    // ACTION_DIAL only fills in the number; the user still has to place the call.
                    intent.setAction(Intent.ACTION_DIAL);       // 跳转到拨号界面，同时传递电话号码
                    intent.setData(Uri.parse("tel:" + "4000000000"));
                    startActivity(intent);
                    break;

                // Each package passes its own payType code to PayCallback: 31 to 34 for setMeal1
                // to setMeal4, then 45, 46, 47 and 49 for setMeal5 to setMeal8. The switch has no
                // default, so any other id does nothing.
                case R.id.setMeal1:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 31);
                    startActivity(intent);
                    break;
                case R.id.setMeal2:
                    // 打开支付回调页面
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 32);
                    startActivity(intent);
                    break;
                case R.id.setMeal3:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 33);
                    startActivity(intent);
                    break;
                case R.id.setMeal4:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 34);
                    startActivity(intent);
                    break;

                case R.id.setMeal5:
                    // 打开支付回调页面
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 45);
                    startActivity(intent);
                    break;
                case R.id.setMeal6:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 46);
                    startActivity(intent);
                    break;
                case R.id.setMeal7:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 47);
                    startActivity(intent);
                    break;
                case R.id.setMeal8:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType", 49);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Also runs on the way back from PayCallback or any other screen, so the label shows
        // userInfo's current point count.
        super.onResume();
        if(amount != null) {
            amount.setText("短信余额：" + userInfo.getPoint() + " 条");
        }
    }
}
