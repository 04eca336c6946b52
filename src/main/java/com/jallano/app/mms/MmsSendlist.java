/*
 * Activity that shows the user's multimedia message send history and lets a record be reused for a
 * new send. onCreate shows a loading dialog and posts getMMSSendList. The HTML reply is split into
 * li chunks, each chunk is parsed into a SendedInfo with time, recipients, names and content, and
 * the resulting list goes to a SendedAdapter. An empty result shows the noData view, which opens
 * Recharge. Tapping a record copies its recipients, count and content into application-wide fields
 * and opens Send.
 */
package com.jallano.app.mms;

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
import com.jallano.app.Recharge;
import com.jallano.app.Send;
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
 * 彩信发送记录
 *
 */
public class MmsSendlist extends HfyActivity {
    private SendedAdapter mAdapter;
    private List<SendedInfo> sendedList = new ArrayList<>();


    private TextView tvTitle;
    private ImageButton btn_back;
    private Context context;

    private LinearLayout noData;

    private Dialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended);
        context=this;
        // The dialog is shown before the request and dismissed in initContacts or formatHtml, or
        // when the request fails or the token has expired.
        loadingDialog=CustomDialog.loadingDialog( this);
        loadingDialog.show();

        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("彩信发送记录");
        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The request starts before noData is looked up. The reply that uses noData arrives only
        // after onCreate returns, and by then noData is assigned.
        getSendedList();
        noData=findViewById(R.id.noData);
        // The empty-state view doubles as a link to the Recharge screen.
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context, Recharge.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called only from formatHtml with a non-empty list; it dismisses the loading dialog first and
     * then builds the vertical list.
     */
    private void initContacts(List<SendedInfo> textList) {
        loadingDialog.dismiss();
        RecyclerView rlt_sended =findViewById(R.id.slv_sendedList);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rlt_sended.setLayoutManager(mLinearLayoutManager);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rlt_sended.setLayoutManager(linearLayoutManager);
        mAdapter= new SendedAdapter(this, textList,"mms");
        //RecyclerView 设置点击事件
        mAdapter.setOnItemClickListener(new SendedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the tapped record through the adapter, so the position matches the list
                // passed in.
                String rec = ((SendedInfo) mAdapter.getItem(position)).getRec();
                int recCount = ((SendedInfo) mAdapter.getItem(position)).getRecCount();
                String content = ((SendedInfo) mAdapter.getItem(position)).getSendContent();
                //全局变量
                ((HfyApplication) getApplication()).sendTmpRec = rec;
                ((HfyApplication) getApplication()).sendTmpRecCount = recCount;
                ((HfyApplication) getApplication()).sendTmpCon = content;

                // The record is already copied into the application fields above, which is how
                // Send receives it; visitor accounts stop here without opening Send.
                if (CommonUtil.isVisitor(context)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, Send.class);
                intent.putExtra("sendTime", "");
                // sendType 2 and an empty sendTime go to Send alongside the application fields.
                intent.putExtra("sendType","2");
                startActivity(intent);
            }
        });
        rlt_sended.setAdapter(mAdapter);

    }


    private void getSendedList(){
        String action="getMMSSendList";
        String requestUrl="https://pc.sms-service.example/hfy_Ajax.ashx";
        // tag(this) marks the request with this activity, so OkGo can cancel it by that tag.
        PostRequest request=  OkGo.<String>post(requestUrl)//
                .tag(this)//
                .params("action",action)
                .params("token",userInfo.getToken() )
                .params("username",userInfo.getUsername());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // An expired-token reply is recognised by its marker text anywhere in the body and
                // is never parsed.
                String res=response.body();
                //处理令牌失效情况
                if (res.indexOf("Token失效")>=0){
                    loadingDialog.dismiss();
                    CustomDialog.showAlertDialog(context, "Token失效,请重新登录", null);
                }else{
                    formatHtml(res);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
            }
        });


    }

    /**
     * 将彩信发送记录解析为接收人列表
     */

    private void formatHtml(String res){
        // Splitting on </li> gives one chunk per record, each still holding its opening li tag so
        // Jsoup can select it; empty chunks are skipped.
        List<SendedInfo> textList=new ArrayList<>();

        String[] resList=res.split("</li>");
        for (int i = 0; i < resList.length; i++) {
            SendedInfo sendedInfo=new SendedInfo();


            String text = resList[i];

            if (text.isEmpty()){
                continue;
            }

            Document doc = Jsoup.parse(text);
            Elements divList = doc.select("li div.div1");
            Elements liList = doc.select("li");
            Elements div3 = doc.select("li div.div3");
            // text() joins the texts of all matches with spaces, while attr reads the first li
            // that has data_rec.
            String time=divList.text();
            String rec= liList.attr("data_rec");
            String content= div3.text();
            String regex = ";";
            // data_rec holds semicolon-separated entries, each either name,number or a number
            // alone.
            String[] splitArr = rec.split(regex);
            StringBuilder sbRecs = new StringBuilder();
            StringBuilder sbNames = new StringBuilder();
            int recCount = 0;
            // An empty split result, for example from data_rec ";", drops the whole chunk; an
            // empty data_rec still gives one blank segment and the chunk is kept.
            if (splitArr.length > 0) {
                for (int j = 0; j < splitArr.length; j++) {
                    // recCount counts every segment, including segments without a name.
                    recCount++;
                    String[] temp = splitArr[j].split(",");
                    // For "A,13800000000;B,13900000000" this builds the numbers
                    // "13800000000,13900000000," and the names "A,B,", and recCount ends at 2.
                    if (temp.length > 1) {
                        sbRecs.append(temp[1] + ",");
                        sbNames.append(temp[0] + ",");
                    } else if (temp.length > 0) {
                        sbRecs.append(temp[0] + ",");
                    }
                }
                // A number list is kept only when it is longer than 10 characters, minus its
                // trailing comma. A single short number such as "10086," (6 characters) leaves rec
                // empty.
                if (sbRecs.length() > 10) {
                    rec = sbRecs.toString().substring(0, sbRecs.length() - 1);

                } else {
                    rec = "";

                }
                String recNames="";
                // Names are cut to their first 1000 characters and keep their trailing comma.
                if (sbNames.length() > 1000) {
                    recNames = sbNames.toString().substring(0, 1000);

                }else {
                    recNames = sbNames.toString();
                }

                // When there are no names, the number list is shown as the recipient name.
                if (recNames.length() < 1 && rec.length() > 0) {
                    recNames = rec;
                }
                sendedInfo.time=time;
                sendedInfo.recCount=recCount;
                sendedInfo.rec=rec;
                sendedInfo.recName=recNames;
                sendedInfo.sendContent=content;
                textList.add(sendedInfo);
            }



        }
        // initContacts dismisses the loading dialog itself, so the else branch has to dismiss it
        // here.
        if (textList.size()>0){
            initContacts(textList);
            noData.setVisibility(View.GONE);
        }else {
            loadingDialog.dismiss();
            noData.setVisibility(View.VISIBLE);
        }
    }



}
