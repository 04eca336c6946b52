/*
 * Lets the user pick a video for a template. onCreate wires the back button and calls initList,
 * which posts SelectVideo with the username and token. The HTML reply is parsed with Jsoup, and
 * each video tag inside the first phonebox element becomes a VmsModel holding its title and src.
 * initView then shows vmsList in a three-column grid backed by VmsAdapter.
 */
package com.jallano.app.vms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.view.HfyActivity;
import com.jallano.app.vms.adapter.VmsAdapter;
import com.jallano.app.vms.adapter.VmsModel;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 视频短信模板素材：视频选择。A tap on a video (VmsAdapter) returns its url to Addtvtemp as "vmsUrl".
 */
public class VmsView extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;

    private RecyclerView recyclerView;
    private VmsAdapter adapter;
    /**
     * The request callback fills this list before initView hands the same list object to
     * VmsAdapter.
     */
    private List<VmsModel> vmsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_list);

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("选择视频素材");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The request runs asynchronously. The RecyclerView has no adapter until the success
        // callback builds one.
        initList();
    }

    /**
     * Fetches the user's video materials as HTML and collects each video src (and title) under
     * the "phonebox" element.
     */
    private void initList() {
        String username = userInfo.getUsername();
        String token = userInfo.getToken();
        String url = "https://app.sms-service.example/hfy_Ajax.ashx";

        PostRequest request = OkGo.<String>post(url)//
                .params("username", username)
                .params("token", token)
                .params("action", "SelectVideo");

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Document doc = Jsoup.parse(response.body());
                // Only the first element with class phonebox is searched. When there is none, the
                // list stays empty and an empty grid is still built.
                Element preview = doc.getElementsByClass("phonebox").first();
                if (preview != null) {
                    Elements videoList = preview.getElementsByTag("video");
                    for (Element video : videoList) {
                        VmsModel vmsModel = new VmsModel();
                        // attr returns "" for a missing attribute, so a video lacking title or src
                        // is still added, with that field empty.
                        vmsModel.setName(video.attr("title"));
                        vmsModel.setVmsUrl(video.attr("src"));
                        vmsList.add(vmsModel);
                    }
                }
                // initView runs only on success. After onError, no adapter is ever set on the
                // RecyclerView.
                initView();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Builds a three-column video grid.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycley_imgView);
        //布局类型，网格类型3列
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VmsAdapter(this, vmsList);
        recyclerView.setAdapter(adapter);
    }
}
