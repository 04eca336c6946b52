/*
 * Shows the signed-in user's payment records. onCreate shows a loading dialog and posts a
 * getPayList request with the user's token and name. The reply body is HTML, which formatHtml cuts
 * into li items and reads with Jsoup into PayInfo rows. A non-empty list goes to a RecyclerView
 * through PayListAdapter, an empty one shows the noData panel, whose tap opens Recharge, and a
 * failed request shows an alert.
 */
package com.jallano.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.adapter.PayListAdapter;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PayList extends HfyActivity {

    private TextView tvTitle;
    private Dialog loadingDialog;
    private Context context;
    private ImageButton btn_back;
    /**
     * Empty-state panel; it doubles as a link to the Recharge screen.
     */
    private LinearLayout noData;
    private TextView tip1,tip2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        context = this;
        loadingDialog = CustomDialog.loadingDialog(this);
        // The loading dialog stays up until formatHtml runs, which dismisses it on both the data
        // path and the empty path, or until the request fails.
        loadingDialog.show();
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("消费记录");

        //返回事件
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        getPayList();

        noData = (LinearLayout) findViewById(R.id.noData);
        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);
        // Draws tip2 underlined so it reads as a link; setFlags sets the paint's whole flag set to
        // this one value.
        tip2.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context,Recharge.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Called only with a non-empty list; it dismisses the dialog, then binds the records. The
     * second setLayoutManager replaces the first, so the view ends up with one vertical
     * LinearLayoutManager.
     */
    private void initContacts(List<PayInfo> list){
        loadingDialog.dismiss();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.slv_payList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the list built in formatHtml, and each call builds a fresh adapter.
        PayListAdapter adapter = new PayListAdapter(this ,list);
        recyclerView.setAdapter(adapter);


    }

    private void getPayList(){

        // tag(this) marks the request with this activity so OkGo can cancel it by tag.
        OkGo.<String>post("https://api.example/submit_ajax.ashx").tag(this)
                .params("action", "getPayList")
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> res) {
                        // Every successful reply, whatever its content, goes to formatHtml, which
                        // decides between the list and the empty state.
                        formatHtml(res.body());
                    }

                    @Override
                    public void onError(Response<String> res) {
                        // On failure the dialog is closed here because formatHtml never runs. The
                        // noData panel stays in whatever state the layout defines.
                        super.onError(res);
                        loadingDialog.dismiss();
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }

    /**
     * Each "</li>" ends one record, so splitting on it gives one chunk per li plus whatever
     * follows the last one. For example, "<li>a</li><li>b</li>\n" gives two records, while a
     * chunk without an li (an empty body, trailing text) is skipped, so the empty state shows.
     */
    private void formatHtml(String htmlStr){

        List<PayInfo> list = new ArrayList();
        String[] html = htmlStr.split("</li>");
        for(int n=0;n<html.length;n++){

            // A PayInfo is built for every chunk, but it is added only when the chunk holds an li.
            PayInfo pay = new PayInfo();
            if(html[n].contains("<li")) {
                Document doc = Jsoup.parse(html[n]);
                Elements el = doc.select("li span.span1");
                Elements el2 = doc.select("li span.span2");
                // text() on no matches returns "", so an li without these spans still adds a row
                // with blank fields. Several matches in one chunk are joined with spaces.
                Elements el3 = doc.select("li span.span3");

                // span1, span2 and span3 text fill payCount, payPrice and payTime, in that order.
                String payCount = el.text();
                String payPrice = el2.text();
                String payTime = el3.text();

                pay.payCount = payCount;
                pay.payPrice = payPrice;
                pay.payTime = payTime;
                list.add(pay);
            }

        }
        // Both branches close the loading dialog; the list branch does so inside initContacts.
        if(list.size() > 0){
            initContacts(list);
            noData.setVisibility(View.GONE);
        }else {
            loadingDialog.dismiss();
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row holder for one record. PayList writes the private fields directly, which Java allows
     * from the enclosing class.
     */
    public class PayInfo{

        private String payCount;
        private String payPrice;
        private String payTime;

        public String getPayCount() {
            return payCount;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getPayTime() {
            return payTime;
        }

        public void PayInfo() {
            this.payCount = payCount;
            this.payPrice = payPrice;
            this.payTime = payTime;
        }
    }


}
