/*
 * Fetches the user's recharge history with the getRechargeList action and shows it as a list. The
 * reply is HTML rather than JSON, so formatHtml splits it into li pieces and reads three spans
 * from each with Jsoup into RechargeInfo records. It hands the records to a RecyclerView through
 * RechargeListAdapter. A loading dialog is shown from the start and dismissed on the error, empty
 * and non-empty paths; with no records a noData panel appears, and a tap on it opens Recharge.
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

import com.jallano.app.adapter.RechargeListAdapter;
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

/**
 * 充值记录列表
 */
public class RechargeList extends HfyActivity {

    private Dialog loadingDialog;
    private ImageButton btn_back;
    private TextView tvTitle, tip1, tip2;
    private Context context;
    private LinearLayout noData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);
        context = this;

        // Shown before the request starts; each of the three outcome paths dismisses it.
        loadingDialog = CustomDialog.loadingDialog(this);
        loadingDialog.show();

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("充值记录");

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // formatHtml reads noData, which is only assigned below; this relies on the response
        // callback arriving after onCreate returns.
        getRechargeList();

        noData = findViewById(R.id.noData);
        tip1 = findViewById(R.id.tip1);
        tip2 = findViewById(R.id.tip2);
        // This sets the paint flags to underline alone, dropping any flags the TextView already
        // had instead of adding to them.
        tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, Recharge.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called only when at least one record was parsed; it dismisses the loading dialog and binds
     * the records to the list.
     */
    private void initContacts(List<RechargeInfo> rechargeLists) {
        loadingDialog.dismiss();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.slv_rechargeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RechargeListAdapter(this, rechargeLists));
    }

    private void getRechargeList() {
        // On error the spinner is dismissed and the failure is shown.
        OkGo.<String>post("https://app.sms-platform.example/submit_ajax.ashx")
                .tag(this)
                .params("action", "getRechargeList")
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();      // 请求得到的结果
                        // The whole body goes to formatHtml, which handles both the records case
                        // and the empty case.
                        formatHtml(body);
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
                    }
                });
    }

    private void formatHtml(String html) {
        List<RechargeInfo> lists = new ArrayList<>();
        // The reply is HTML, not JSON: each "</li>" ends one record, and every piece is parsed by
        // itself. Text after the last "</li>" also becomes a piece.
        String[] array = html.split("</li>");
        for(int i=0; i<array.length; i++){
            RechargeInfo item = new RechargeInfo();
            // Only pieces that open an li are records; empty, whitespace or other trailing pieces
            // are skipped.
            if(array[i].contains("<li")){
                // Jsoup wraps the fragment in a full document, so the li can still be selected
                // even though the split cut off its closing tag.
                Document doc = Jsoup.parse(array[i]);   //  按照xml思路解析
                Elements span1 = doc.select("li span.span1");
                Elements span2 = doc.select("li span.span2");
                Elements span3 = doc.select("li span.span3");

                // text() joins the text of all matching spans with spaces and gives an empty
                // string when none match. For example, a piece holding span1 "A", span2 "10" and
                // span3 "T" yields name A, price 10 and time T.
                String name = span1.text();
                String price = span2.text();
                String time = span3.text();
                item.rechargeName = name;
                item.rechargePrice = price;
                item.rechargeTime = time;
                lists.add(item);
            }
        }
        // Example: a body with two li blocks splits into two record pieces plus a trailing piece
        // without "<li", giving two records, so the list is shown and noData is hidden.
        if(lists.size() > 0) {
            initContacts(lists);
            noData.setVisibility(View.GONE);
        }else {
            loadingDialog.dismiss();
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One parsed recharge row. The enclosing activity writes the private fields directly, and the
     * getters give read access.
     */
    public class RechargeInfo {
        private String rechargeName;
        private String rechargePrice;
        private String rechargeTime;

        public String getRechargeName() {
            return rechargeName;
        }

        public String getRechargePrice() {
            return rechargePrice;
        }

        public String getRechargeTime() {
            return rechargeTime;
        }

        public void RechargeInfo() {
            this.rechargeName = rechargeName;
            this.rechargePrice = rechargePrice;
            this.rechargeTime = rechargeTime;
        }
    }

}
