/*
 * Activity listing the user's multimedia message templates. onCreate wires the back button and a
 * More button whose popup menu can open SendMms, then posts a draftList2 request. The result array
 * of the JSON reply fills modelList with id, title and time. initView then attaches a vertical,
 * divided list backed by ModelAdapter.
 */
package com.jallano.app.mms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallano.app.R;
import com.jallano.app.adapter.Model;
import com.jallano.app.adapter.ModelAdapter;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MmsTemp extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;

    private TextView btn_save;

    private RecyclerView recyclerView;
    private ModelAdapter adapter;
    /**
     * Filled only by getModelList before the adapter is created; entries are appended and never
     * cleared.
     */
    private List<Model> modelList=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mms_temp);

        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("彩信群发所有模板");
        btn_back=findViewById(R.id.btn_back);
        btn_save=findViewById(R.id.btn_save);
        btn_save.setText("更多");
        btn_save.setVisibility(View.VISIBLE);


        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //更多的按钮
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PopupMenu
                showMoreMenu(btn_save);
            }
        });

        getModelList();


    }


    /**
     * Called from the request callback after modelList is filled, so the adapter starts with the
     * whole list.
     */
    private void initView(){
        recyclerView=findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //分割线，
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //适配器
        adapter=new ModelAdapter(this,modelList);
        recyclerView.setAdapter(adapter);
    }



    public void showMoreMenu(View v){
        //PopupMenu：上下文，，，，弹出的菜单
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myPopupStyle);

        // The themed wrapper applies myPopupStyle to this menu without changing the activity
        // theme, and Gravity.RIGHT aligns the popup to the anchor's right edge.
        PopupMenu menu=new PopupMenu(ctw,v, Gravity.RIGHT);
        //添加菜单
        menu.getMenuInflater().inflate(R.menu.temp_more_pop_menu,menu.getMenu());
        // The click listener is attached right after show(), which is still before any tap can
        // reach it.
        menu.show();
        //列表项点击事件
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public  boolean onMenuItemClick(MenuItem item) {

                Intent intent=new Intent();
                // Only the addtemp item acts; it opens SendMms to create a template.
                if (item.getItemId() == R.id.addtemp) {
                    intent.setClass(context, SendMms.class);
                    startActivity(intent);
                }
                // Returning false reports the click as not consumed; the navigation above has
                // already happened by then.
                return false;
            }
        });

    }

    /**
     * 读取模板
     */
    private void getModelList(){
        String username=userInfo.getUsername();
        String token=userInfo.getToken();
        String url="https://app.sms-service.example/hfy_Ajax.ashx";

        // Form POST with username, token and the draftList2 action; the reply is parsed as JSON.
        PostRequest request=  OkGo.<String>post(url)//
                .params("username",username )//
                .params("token",token )//
                .params("action","draftList2" );//

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonRes=JSON.parseObject(response.body());

                    String status=jsonRes.getString("status");
                    // Only status "1" counts as success, with the records under result; any other
                    // status shows an error dialog and adds nothing.
                    if (status.equals("1")){
                        JSONArray resultList=jsonRes.getJSONArray("result");

                        //模板
                        for (int i = 0; i <resultList.size() ; i++) {

                            JSONObject obj=resultList.getJSONObject(i);

                            Model model=new Model();

                            // Each record maps id, title and action_time onto a Model, with
                            // isCheck fixed at -1.
                            model.id=obj.getInteger("id");
                            model.isCheck=-1;
                            model.title=obj.getString("title");
                            model.Date=obj.getString("action_time");

                            modelList.add(model);
                        }

                    }else {
                        CustomDialog.showAlertDialog(context, "出错了", null);
                    }
                }catch (Exception e){

                }

                // Any exception above, such as a non-JSON body or a missing status, is caught and
                // ignored, and the list is still shown with the models added so far.
                initView();
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure only runs the default handling; initView is not called, so no
                // list appears.
                super.onError(response);
            }
        });


    }


    protected String doInBackground(String... params) {

        Document doc = null;
        try {
            doc = Jsoup.connect("http://home.meishichina.com/show-top-type-recipe.html").get();
            String html = doc.toString();
            String pic = Jsoup.parse(html).select(".bar-left").toString();

            Elements reclist= Jsoup.parse(pic).getElementsByTag("li");
            Log.d("element", reclist.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }




        return null;
    }
}
