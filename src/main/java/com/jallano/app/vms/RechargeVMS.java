/*
 * Shows a purchase screen for video-message packages: a count of messages the user can still send,
 * six package rows, and links to other recharge and history screens. onCreate binds the views and
 * listeners, then calls initRechargeNav to wire the three tabs that switch between recharge
 * screens. btnClick turns a package tap into a PayCallback launch carrying a payType, or opens the
 * dialer, and showMoreMenu opens a popup leading to PayList or RechargeList. The amount TextView
 * is the shared state: onCreate fills it from userInfo and then passes it to
 * RechargeUtils.showVmsAmount, and onResume repeats that call.
 */
package com.jallano.app.vms;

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

import com.jallano.app.MainActivity;
import com.jallano.app.PayCallback;
import com.jallano.app.PayList;
import com.jallano.app.R;
import com.jallano.app.Recharge;
import com.jallano.app.RechargeList;
import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.utils.RechargeUtils;
import com.jallano.app.view.HfyActivity;

public class RechargeVMS extends HfyActivity {

    private ImageButton btn_back;
    private TextView btn_save;
    /**
     * The six text_del views are the labels that onCreate draws with a strike-through line.
     */
    private TextView tvTitle,amount,text_del1,text_del2,text_del3,text_del4,text_del5,text_del6;

    private Button btn_recharge1,btn_recharge2,btn_recharge3;

    /**
     * All six setMeal rows and ll_goTel share the single btnClick listener, which tells them apart
     * by view id.
     */
    private LinearLayout setMeal1,setMeal2,setMeal3,setMeal4,setMeal5,setMeal6,ll_goTel;
    /**
     * Holds this activity so the anonymous listeners can build Intents, since inside them `this`
     * means the listener and not the activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vms_recharge);

        // Must be assigned before any listener can fire, because every click handler passes
        // context to Intent.setClass.
        context = this;

        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("视频短信购买套餐");

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_save = (TextView)findViewById(R.id.btn_save);
        // The toolbar's save slot is made visible and relabelled to act as the trigger for the
        // popup menu.
        btn_save.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity with a new Intent rather than calling finish() on this
                // activity.
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });
        btn_save.setText("更多");
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(btn_save);
            }
        });

        amount = (TextView)this.findViewById(R.id.amount);
        // userInfo is inherited from HfyActivity; its point value fills the label at once, before
        // the RechargeUtils call further down also receives this view.
        amount.setText("可发短信："+userInfo.getPoint()+" 条");
        text_del1 = (TextView)this.findViewById(R.id.text_del1);
        text_del2 = (TextView)this.findViewById(R.id.text_del2);
        text_del3 = (TextView)this.findViewById(R.id.text_del3);
        text_del4 = (TextView)this.findViewById(R.id.text_del4);
        text_del5 = (TextView)this.findViewById(R.id.text_del5);
        text_del6 = (TextView)this.findViewById(R.id.text_del6);

        // Strike-through is added to the paint flags the TextView already has, such as
        // anti-aliasing.
        text_del1.getPaint().setFlags(text_del1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del2.getPaint().setFlags(text_del2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del3.getPaint().setFlags(text_del3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del4.getPaint().setFlags(text_del4.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del5.getPaint().setFlags(text_del5.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        text_del6.getPaint().setFlags(text_del6.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        setMeal1 = (LinearLayout)findViewById(R.id.setMeal1);
        setMeal2 = (LinearLayout)findViewById(R.id.setMeal2);
        setMeal3 = (LinearLayout)findViewById(R.id.setMeal3);
        setMeal4 = (LinearLayout)findViewById(R.id.setMeal4);
        setMeal5 = (LinearLayout)findViewById(R.id.setMeal5);
        setMeal6 = (LinearLayout)findViewById(R.id.setMeal6);
        setMeal1.setOnClickListener(btnClick);
        setMeal2.setOnClickListener(btnClick);
        setMeal3.setOnClickListener(btnClick);
        setMeal4.setOnClickListener(btnClick);
        setMeal5.setOnClickListener(btnClick);
        setMeal6.setOnClickListener(btnClick);

        ll_goTel = (LinearLayout)findViewById(R.id.ll_goTel);
        ll_goTel.setOnClickListener(btnClick);

        // Has to run after setContentView, because it looks up the tab buttons in the inflated
        // layout.
        initRechargeNav();

        // onResume makes the same call, and Android runs onResume right after onCreate, so on
        // first launch this runs twice.
        RechargeUtils.showVmsAmount(amount, userInfo.getUsername(), false);
    }

    protected void initRechargeNav(){
        btn_recharge1 = (Button)findViewById(R.id.btn_recharge1);
        btn_recharge2 = (Button)findViewById(R.id.btn_recharge2);
        btn_recharge3 = (Button)findViewById(R.id.btn_recharge3);

        // One Intent is shared by all three tab listeners, and each click calls setClass before
        // starting it, so the latest tap decides the target. The third tab asks to start
        // RechargeVMS, the class of this same screen.
        final Intent intent = new Intent();

        btn_recharge1.setOnClickListener(v -> {
            intent.setClass(context,Recharge.class);
            startActivity(intent);
        });

        btn_recharge2.setOnClickListener(v -> {
            intent.setClass(context,RechargeMMS.class);
            startActivity(intent);
        });

        btn_recharge3.setOnClickListener(v -> {
            intent.setClass(context,RechargeVMS.class);
            startActivity(intent);
        });
    }

    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fresh Intent per click means no extras or action from an earlier click carry over.
            // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the back stack once the
            // user leaves it, and this applies to the dialer branch as well.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            switch (view.getId()) {
                // Each row maps to one payType by position: setMeal3 sends 203 and setMeal6 sends
                // 206. An id that matches no case starts nothing.
                case R.id.setMeal1:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",201);
                    startActivity(intent);
                    break;
                case R.id.setMeal2:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",202);
                    startActivity(intent);
                    break;
                case R.id.setMeal3:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",203);
                    startActivity(intent);
                    break;
                case R.id.setMeal4:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",204);
                    startActivity(intent);
                    break;
                case R.id.setMeal5:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",205);
                    startActivity(intent);
                    break;
                case R.id.setMeal6:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",206);
                    startActivity(intent);
                    break;
                case R.id.ll_goTel:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so it needs no call permission.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    startActivity(intent);
                    break;
            }
        }
    };

    public void showMoreMenu(View v) {
        // The theme wrapper applies myPopupStyle to the popup only, not to the activity.
        Context wrapper = new ContextThemeWrapper(this, R.style.myPopupStyle);
        PopupMenu popup = new PopupMenu(wrapper, v, Gravity.RIGHT);//第二个参数是绑定的那个view
        //获取菜单填充器
        MenuInflater inflater = popup.getMenuInflater();
        //填充菜单
        inflater.inflate(R.menu.recharge_pop_menu, popup.getMenu());
        //显示(这一行代码不要忘记了)
        popup.show();
        //绑定菜单项的点击事件
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case R.id.payList:
                        intent.setClass(context, PayList.class);
                        startActivity(intent);
                        break;
                    case R.id.rechargeList:
                        intent.setClass(context, RechargeList.class);
                        startActivity(intent);
                        break;
                }
                // Returns false for every item, including the two that start an activity.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count each time the screen comes back to the foreground, for example after
        // a launched PayCallback screen closes.
        RechargeUtils.showVmsAmount(amount, userInfo.getUsername(), false);
    }
}
