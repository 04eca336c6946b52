/*
 * Shows the holiday greeting mass-send screen. The header shows the holiday stored on the
 * application object, with either a day countdown or a send button. Below it is a list of holidays
 * taken from the same object. Header taps and list-row taps open either DxList for a holiday group
 * or Send to compose, and every Send screen opened here carries sendType "1". A loading dialog is
 * shown at start and is dismissed on both the empty-list and non-empty-list path.
 */
package com.jallano.app.ui.holiday;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.DxList;
import com.jallano.app.R;
import com.jallano.app.Send;
import com.jallano.app.adapter.HolidayListAdapter;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.HolidayInfo;
import com.jallano.app.utils.TimeStampUtil;
import com.jallano.app.view.HfyActivity;

import java.util.ArrayList;
import java.util.List;

public class PubHoliday extends HfyActivity {
    private Button btn_send;
    private ImageButton btn_back;
    private WebView webview;
    private TextView tvTitle,tv_holidayName,tv_date,tv_time;
    private LinearLayout noData;
    private HolidayListAdapter mAdapter;
    /**
     * Replaced in onCreate by the application's list, so this empty list only holds until then.
     */
    private List<HolidayInfo> holidayList = new ArrayList<>();
    /**
     * Created and shown in onCreate. It is dismissed by initContacts when the list has items, or
     * directly in onCreate when it is empty, so it closes on either path.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_holiday);
        //设置加载条
        loadingDialog = CustomDialog.loadingDialog(context);
        loadingDialog.show();

        // 顶部标题
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("节日祝福群发");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the holiday name or the date opens DxList for the holiday held on the
        // application object, not for a row of the list. Both listeners build the same intent.
        tv_holidayName = (TextView) findViewById(R.id.tv_holidayName);
        tv_holidayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DxList.class);
                intent.putExtra("groupId", ((HfyApplication) getApplication()).holidayId);
                intent.putExtra("groupName", ((HfyApplication) getApplication()).holidayName);
                startActivity(intent);
            }
        });
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DxList.class);
                intent.putExtra("groupId", ((HfyApplication) getApplication()).holidayId);
                intent.putExtra("groupName", ((HfyApplication) getApplication()).holidayName);
                startActivity(intent);
            }
        });
        tv_time = (TextView) findViewById(R.id.tv_time);

        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses today's short date string from TimeStampUtil as the send time. initView
                // makes this button visible only when there is no day count.
                String sendTime = TimeStampUtil.getStringDateShort();
                Intent intent = new Intent();
                intent.setClass(context, Send.class);
                intent.putExtra("sendTime",sendTime);
                intent.putExtra("sendType","1");
                startActivity(intent);
            }
        });

        noData = (LinearLayout) findViewById(R.id.noData);

        //上面显示内容
        initView();

        //列表显示内容
        holidayList = hfyApplication.holidayList;
        // With at least one holiday the list is built and the empty view hidden. Otherwise the
        // empty view is shown and the dialog is closed here, because initContacts is not called on
        // that path.
        if (holidayList.size() > 0) {
            initContacts(holidayList);
            noData.setVisibility(View.GONE);
        } else {
            //关闭加载条
            loadingDialog.dismiss();
            noData.setVisibility(View.VISIBLE);
        }
    }
    //初始化上面标题与文字
    private void initView() {
        // Fills the header from the application object. It must run after tv_time and btn_send are
        // bound in onCreate, since it sets their text and visibility. holidayTime must be non-null
        // because isEmpty is called on it.
        tv_holidayName.setText(hfyApplication.holidayName);
        tv_date.setText(hfyApplication.holidayDate);
        if (!hfyApplication.holidayTime.isEmpty()) {
            // For a holidayTime of "12" this renders 还有 12 天, with the number shown in large green
            // text.
            String titleStr = "还有<font color='#95D55B'><big> " + hfyApplication.holidayTime + " </big></font>天";
            Spanned title;
            // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                title = Html.fromHtml(titleStr,Html.FROM_HTML_MODE_LEGACY);
            } else {
                title = Html.fromHtml(titleStr);
            }
            tv_time.setText(title);
        } else {
            // With no day count the countdown is hidden and the send button is shown in its place.
            tv_time.setVisibility(View.GONE);
            btn_send.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the loading dialog, then binds an adapter over the given list. onCreate calls this
     * only when the list is non-empty.
     */
    private void initContacts(List<HolidayInfo> contactList) {
        //关闭加载条
        loadingDialog.dismiss();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.slv_holidayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new HolidayListAdapter(context, contactList);
        mAdapter.setOnItemClickListener(new HolidayListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean selectType,String btnType) {
                // selectType true means send to this holiday. Visitors are stopped by
                // CommonUtil.isVisitor before the send screen opens.
                if(selectType){
                    if(CommonUtil.isVisitor(context)){
                        return;
                    }
                    //选择联系人
                    Intent intent = new Intent();
                    intent.setClass(context, Send.class);
                    // A row tapped on its sendTime button passes that holiday's date as the send
                    // time; any other btnType passes an empty string. btnType must be non-null
                    // here.
                    if(btnType.equals("sendTime")){
                        intent.putExtra("sendTime",((HolidayInfo) mAdapter.getItem(position)).getDate());
                    }else {
                        intent.putExtra("sendTime","");
                    }
                    intent.putExtra("sendType","1");

                    startActivity(intent);
                }else {
                    // Any other tap opens DxList for that row's holiday. holidayId is parsed to an
                    // int, so a non-numeric id throws NumberFormatException here.
                    String holidayId = ((HolidayInfo) mAdapter.getItem(position)).getHolidayId();
                    String headName = ((HolidayInfo) mAdapter.getItem(position)).getHolidayName();
                    Intent intent = new Intent();
                    intent.setClass(context, DxList.class);
                    intent.putExtra("groupId", Integer.parseInt(holidayId));
                    intent.putExtra("groupName", headName);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }
}
