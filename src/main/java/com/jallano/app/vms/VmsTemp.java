/*
 * Lists the user's video SMS templates. onCreate reads the isCheck extra to pick the title, turns
 * the layout's save button into a 更多 menu and then posts getVMSmouldList. The JSON reply fills
 * modelList with one Model per element of result, tagged with the username. initView then hands
 * the list to ModelAdapter and shows either the list or noData. Creating a new template goes
 * through the menu to Addtvtemp.
 */
package com.jallano.app.vms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Video SMS template page: lists the user's templates (choose mode when isCheck is "1").
 */
public class VmsTemp extends HfyActivity {
	// 标题
	private TextView tvTitle;
	// 保存按钮
	private TextView btn_save;
	// 返回按钮
	private ImageButton btn_back;
	/**
	 * btn4 and btn5 are declared but never assigned here, so they stay null.
	 */
	private Context context;
	private Button btn4;
	private Button btn5;

	private RecyclerView recyclerView;
	private View noData;
	private ModelAdapter adapter;
	/**
	 * getModelList fills this list, and initView passes it to ModelAdapter. initView also reads
	 * its size to choose between showing the list and showing noData.
	 */
	private List<Model> modelList = new ArrayList<>();
	// "1": opened from SendVms to choose a template; a row's send button goes back to SendVms
	private String isCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvtemp);
		context = this;
		// The extra may be absent, giving null. The "1".equals form below compares without calling
		// a method on null, so null falls through to the all-templates title.
		isCheck = getIntent().getStringExtra("isCheck");
		tvTitle = (TextView) findViewById(R.id.label_title);
		tvTitle.setText("选择视频短信模板");
		if (!"1".equals(isCheck)) {
			tvTitle.setText("视频短信所有模板");
		}
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_save = (TextView) findViewById(R.id.btn_save);
		// The layout's save button is reused as the 更多 button that opens the popup menu.
		btn_save.setText("更多");
		btn_save.setVisibility(View.VISIBLE);
		// 返回事件监听
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VmsTemp.this.finish();
			}
		});
		//更多的按钮
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMoreMenu(btn_save);
			}
		});
		noData = findViewById(R.id.noData);
		getModelList();
	}

	/**
	 * Builds the template list once the request has answered.
	 */
	private void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		//分割线
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		//适配器
		adapter = new ModelAdapter(this, modelList);
		recyclerView.setAdapter(adapter);
		if (modelList.size() > 0) {
			noData.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * "更多" menu: "addtemp" opens Addtvtemp to write a new template.
	 */
	public void showMoreMenu(View v) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myPopupStyle);
		PopupMenu menu = new PopupMenu(ctw, v, Gravity.RIGHT);
		menu.getMenuInflater().inflate(R.menu.temp_more_pop_menu, menu.getMenu());
		menu.show();
		// The listener is attached after show(). Taps are delivered later on the same UI thread,
		// so it is in place before any item can be chosen.
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent();
				if (item.getItemId() == R.id.addtemp) {
					intent.setClass(context, Addtvtemp.class);
					startActivity(intent);
				}
				// Returning false reports the item as not handled. Any activity start above has
				// already been requested by then.
				return false;
			}
		});
	}

	/**
	 * 读取视频短信模板
	 * Rows get userId set, so ModelAdapter sends and deletes them as video templates.
	 */
	private void getModelList() {
		// Declared final so the callback can store it on each Model as userId.
		final String username = userInfo.getUsername();
		String token = userInfo.getToken();
		String url = "https://app.sms-service.example/hfy_Ajax.ashx";

		PostRequest request = OkGo.<String>post(url)//
				.params("username", username)//
				.params("token", token)//
				.params("action", "getVMSmouldList");

		request.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonRes = JSON.parseObject(response.body());
					String status = jsonRes.getString("status");
					// Only status "1" produces rows. Any other status shows a generic alert and
					// leaves modelList empty.
					if (status.equals("1")) {
						JSONArray resultList = jsonRes.getJSONArray("result");
						for (int i = 0; i < resultList.size(); i++) {
							JSONObject obj = resultList.getJSONObject(i);
							Model model = new Model();
							model.id = obj.getInteger("id");
							model.userId = username;
							// review state: 0/3 审核中, 7/8 已审核, 9 审核通过, others 未通过
							model.isCheck = obj.getInteger("isCheck");
							model.title = obj.getString("title");
							model.Date = obj.getString("action_time");
							modelList.add(model);
						}
					} else {
						CustomDialog.showAlertDialog(context, "出错了", null);
					}
				} catch (Exception e) {

				}
				// This sits after the try, so the page is built whether parsing succeeded, the
				// status was not "1", or parsing threw; an empty modelList shows noData.
				initView();
			}

			@Override
			public void onError(Response<String> response) {
				// On a network error only the base handler runs. initView is not called, so
				// neither the list nor noData is made visible.
				super.onError(response);
			}
		});
	}
}
