/*
 * Shows the video SMS send history. onCreate shows a loading dialog, wires the back button and the
 * empty-state view, which opens RechargeVMS, and then posts getVMSSendList. A reply containing the
 * token-failure text becomes an alert. Any other reply is HTML that formatHtml splits into one
 * SendedInfo per <li>. A non-empty list goes to initContacts, which builds the RecyclerView and a
 * tap handler that copies a record's recipients into the application's send draft and opens
 * SendVms. The loading dialog is dismissed on each of four outcomes: token failure, network error,
 * records, and no records.
 */
package com.jallano.app.vms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.adapter.SendedAdapter;
import com.jallano.app.adapter.SendedInfo;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 视频短信发送记录
 */
public class VmsSendlist extends HfyActivity {
    private SendedAdapter mAdapter;

    private TextView tvTitle;
    private ImageButton btn_back;
    /**
     * This field hides the inherited context field of the same name. onCreate sets it to this
     * activity, and the dialogs, intents and visitor check use it.
     */
    private Context context;

    private LinearLayout noData;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended);
        context = this;
        loadingDialog = CustomDialog.loadingDialog(this);
        loadingDialog.show();

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("视频短信发送记录");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        noData = (LinearLayout) findViewById(R.id.noData);
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, RechargeVMS.class);
                startActivity(intent);
            }
        });
        getSendedList();
    }

    /**
     * Called from formatHtml only when at least one record was parsed. It dismisses the loading
     * dialog first, then attaches a vertical list with the records in the order the server sent
     * them.
     */
    private void initContacts(List<SendedInfo> textList) {
        loadingDialog.dismiss();
        RecyclerView rlt_sended = (RecyclerView) findViewById(R.id.slv_sendedList);
        rlt_sended.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SendedAdapter(this, textList, "vms");
        // 再次发送：收件人放回发送草稿，回到视频短信发送页
        mAdapter.setOnItemClickListener(new SendedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The recipients and their count are stored on the application before the visitor
                // check. A visitor therefore still gets the draft set, but returns before SendVms
                // is started.
                SendedInfo info = (SendedInfo) mAdapter.getItem(position);
                ((HfyApplication) getApplication()).sendTmpRec = info.getRec();
                ((HfyApplication) getApplication()).sendTmpRecCount = info.getRecCount();
                if (CommonUtil.isVisitor(context)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, SendVms.class);
                startActivity(intent);
            }
        });
        rlt_sended.setAdapter(mAdapter);
    }

    /**
     * Requests the video SMS send history; the reply is HTML list items parsed by formatHtml.
     */
    private void getSendedList() {
        String action = "getVMSSendList";
        String requestUrl = "https://pc.sms-service.example/hfy_Ajax.ashx";
        PostRequest request = OkGo.<String>post(requestUrl)//
                .tag(this)//
                .params("action", action)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String res = response.body();
                //处理令牌失效情况
                if (res.indexOf("Token失效") >= 0) {
                    // Token failure is detected by substring. Any reply containing that text is
                    // treated as expired and is never parsed as a list.
                    loadingDialog.dismiss();
                    CustomDialog.showAlertDialog(context, "Token失效,请重新登录", null);
                } else {
                    formatHtml(res);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only a failed request comes here. The alert takes the place of the loading
                // dialog, and the list stays unbuilt.
                loadingDialog.dismiss();
                CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
            }
        });
    }

    /**
     * 将视频短信发送记录解析为接收人列表
     * Each record: <li data_rec="name,number;number"><div class="div1">time</div><div class="div3">content</div></li>
     */
    private void formatHtml(String res) {
        List<SendedInfo> textList = new ArrayList<>();
        // Splitting on the closing tag gives one piece per record. A blank piece, such as
        // whitespace after the last </li>, is dropped by the check below.
        String[] resList = res.split("</li>");
        for (int i = 0; i < resList.length; i++) {
            String text = resList[i];
            if (text.trim().isEmpty()) {
                continue;
            }
            // Jsoup accepts a piece that lacks its closing tag and still builds the li element, so
            // each select sees only this one record.
            Document doc = Jsoup.parse(text);
            Elements divList = doc.select("li div.div1");
            Elements liList = doc.select("li");
            Elements div3 = doc.select("li div.div3");
            // On an empty selection, text() and attr() both return "". A piece missing these parts
            // still becomes a record, with empty fields.
            String time = divList.text();
            String rec = liList.attr("data_rec");
            String content = div3.text();
            // Each ';' entry is one recipient, written either "name,number" or "number". For
            // "Li,13800000000;13900000000", recCount is 2, sbRecs is "13800000000,13900000000,"
            // and sbNames is "Li,".
            String[] splitArr = rec.split(";");
            StringBuilder sbRecs = new StringBuilder();
            StringBuilder sbNames = new StringBuilder();
            int recCount = 0;
            for (int j = 0; j < splitArr.length; j++) {
                recCount++;
                String[] temp = splitArr[j].split(",");
                if (temp.length > 1) {
                    sbRecs.append(temp[1] + ",");
                    sbNames.append(temp[0] + ",");
                } else if (temp.length > 0) {
                    sbRecs.append(temp[0] + ",");
                }
            }
            // This drops the trailing comma. A builder of 10 characters or fewer leaves rec empty
            // instead. In the example above, length 24 gives rec "13800000000,13900000000".
            if (sbRecs.length() > 10) {
                rec = sbRecs.toString().substring(0, sbRecs.length() - 1);
            } else {
                rec = "";
            }
            String recNames;
            // Names are cut to their first 1000 characters. The trailing comma is kept, so in the
            // example recNames stays "Li,".
            if (sbNames.length() > 1000) {
                recNames = sbNames.toString().substring(0, 1000);
            } else {
                recNames = sbNames.toString();
            }
            // When no entry carried a name, the list shows the joined numbers in place of names.
            if (recNames.length() < 1) {
                recNames = rec;
            }
            SendedInfo sendedInfo = new SendedInfo();
            sendedInfo.time = time;
            sendedInfo.recCount = recCount;
            sendedInfo.rec = rec;
            sendedInfo.recName = recNames;
            sendedInfo.sendContent = content;
            textList.add(sendedInfo);
        }
        // When nothing was parsed, the loading dialog is dismissed here and noData is shown;
        // tapping noData leads to RechargeVMS.
        if (textList.size() > 0) {
            initContacts(textList);
            noData.setVisibility(View.GONE);
        } else {
            loadingDialog.dismiss();
            noData.setVisibility(View.VISIBLE);
        }
    }
}
