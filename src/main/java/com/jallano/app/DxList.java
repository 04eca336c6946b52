/*
 * Loads the messages for one holiday group from a web endpoint, turns the returned HTML list items
 * into plain-text entries and shows them in a list. onCreate shows a loading dialog and starts the
 * request. The success callback passes the body to formatHtml, which either binds the entries
 * through initContacts or shows the empty view. Each of these paths, as well as a network error,
 * dismisses the loading dialog. Tapping an entry opens a dialog to send the text, send it with
 * today's date as the send time, or copy it to the clipboard.
 */
package com.jallano.app;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.adapter.DxListAdapter;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.TimeStampUtil;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class DxList extends HfyActivity {

    private LinearLayout noData;
    private List<DxInfo> dxList = new ArrayList<>();
    /**
     * Holiday group id from the intent, 0 when it can't be read; sent as holidayId in the request.
     */
    private int mGroupId;
    private Dialog loadingDialog;
    private TextView tvTitle;
    private ImageButton btn_back;
    private DxListAdapter mAdapter;
    private String groupName;
    private Context context;
    private CustomDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dx_list);
        context = this;
        // Shown before the request starts and dismissed on success, on an empty result or on a
        // network error.
        loadingDialog = CustomDialog.loadingDialog(this);
        loadingDialog.show();
        //获取传递过来的分组id
        getGroupid();
        //获取名称
        groupName = this.getIntent().getExtras().getString("groupName");
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText(groupName);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noData = (LinearLayout) findViewById(R.id.noData);
        getDxList(mGroupId);
    }

    private void getGroupid() {
        try {
            // getInt gives 0 when the key is absent; the catch covers a missing extras bundle, for
            // which getExtras() returns null.
            mGroupId = this.getIntent().getExtras().getInt("groupId");
        } catch (Exception e) {
            mGroupId = 0;
        }
    }

    /**
     * Builds a new adapter over the parsed entries; a tap hands that entry's text to the choice
     * dialog.
     */
    private void initContacts(List contactList) {

        loadingDialog.dismiss();
        RecyclerView rView = (RecyclerView) findViewById(R.id.slv_dxList);
        rView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rView.setLayoutManager(mLayoutManager);
        mAdapter = new DxListAdapter(this, contactList);
        mAdapter.setOnItemClickListener(new DxListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DxInfo dx = (DxInfo) mAdapter.getItem(position);
                showChooseDialog(dx.getContent());
            }
        });
        rView.setAdapter(mAdapter);

    }

    //节日短信点击
    private void showChooseDialog(String tmpCon) {
        // Dialog width is 80% of the display width, e.g. a 1080 px wide display gives 864.
        Integer width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        mDialog = new CustomDialog(context, width, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_more_send,
                R.style.Theme_dialog, Gravity.CENTER, 0);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and closes the dialog; other keys fall through to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        LinearLayout ll_send = (LinearLayout) mDialog.findViewById(R.id.ll_send);
        LinearLayout ll_deferredSend = (LinearLayout) mDialog.findViewById(R.id.ll_sendTime);
        LinearLayout ll_copy = (LinearLayout) mDialog.findViewById(R.id.ll_copy);
        ll_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are stopped before anything happens, and the dialog stays open.
                if (CommonUtil.isVisitor(context)) {
                    return;
                }
                ((HfyApplication) getApplication()).sendTmpCon = tmpCon;
                // The message text reaches Send through the application's sendTmpCon field rather
                // than the intent; an empty sendTime is passed here.
                Intent intent = new Intent();
                intent.setClass(context, Send.class);
                intent.putExtra("sendTime", "");
                intent.putExtra("sendType", "1");
                startActivity(intent);
                mDialog.dismiss();
            }
        });
        ll_deferredSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isVisitor(context)) {
                    return;
                }
                ((HfyApplication) getApplication()).sendTmpCon = tmpCon;
                // Same as the send option, except that sendTime carries today's date from
                // TimeStampUtil.
                String today = TimeStampUtil.getStringDateShort();
                Intent intent1 = new Intent();
                intent1.setClass(context, Send.class);
                intent1.putExtra("sendTime", today);
                intent1.putExtra("sendType", "1");
                startActivity(intent1);
                mDialog.dismiss();
            }
        });
        ll_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the text on the system clipboard as plain text, then confirms with an
                // alert.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", tmpCon));
                CustomDialog.showAlertDialog(context, "复制成功", null);
                mDialog.dismiss();
            }
        });
    }

    //获取短信列表
    private void getDxList(int groupId) {
        String url = "http://api.holiday-sms.example/Holiday.ashx";
        // POST request with action holidayDtl and holidayId set to the group id; the body arrives
        // as a string in onSuccess.
        OkGo.<String>post(url).tag(this)
                .params("action", "holidayDtl")
                .params("holidayId", groupId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String html = response.body();
                        formatHtml(html);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure the loading dialog is closed and an alert is shown, and the
                        // list is never built.
                        loadingDialog.dismiss();
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }


    private void formatHtml(String html) {
        List<DxInfo> tmpDxList = new ArrayList<DxInfo>();
        // Splitting on the closing tag leaves one piece per item, and only pieces containing "<li"
        // are parsed; e.g. "<ul><li>A</li><li>B</li></ul>" gives "<ul><li>A", "<li>B" and "</ul>",
        // yielding A and B.
        String[] tmpStrArr = html.split("</li>");
        for (int i = 0; i < tmpStrArr.length; i++) {
            DxInfo dxInfo = new DxInfo();
            if (tmpStrArr[i].contains("<li")) {
                // Jsoup parses the fragment and keeps only the text of its li element, dropping
                // any markup inside it.
                dxInfo.content = Jsoup.parse(tmpStrArr[i]).select("li").text();
                tmpDxList.add(dxInfo);
            }
        }
        // initContacts dismisses the loading dialog itself, so only the empty branch dismisses it
        // here.
        if (tmpDxList.size() > 0) {
            initContacts(tmpDxList);
            noData.setVisibility(View.GONE);
        } else {
            loadingDialog.dismiss();
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one message's plain text; formatHtml sets content directly, and getContent is read
     * when an entry is tapped.
     */
    public class DxInfo {
        private String content;

        public String getContent() {
            return content;
        }

        public void DxInfo() {
            this.content = content;
        }
    }
}
