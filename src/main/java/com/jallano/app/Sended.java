/*
 * Shows the user's SMS send history. On create it opens a loading dialog and posts the inherited
 * token and username to the SMS service. The reply is HTML: formatHtml cuts it into <li> items and
 * reads the time, recipients and content of each with Jsoup. It then either fills the RecyclerView
 * through initContacts or shows the noData panel, which opens Recharge when tapped. The loading
 * dialog closes on a token failure, on a network error, or once the list is built or found empty.
 * Tapping a record copies its recipients, count and content into the application object and opens
 * Send.
 */
package com.jallano.app;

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

import com.jallano.app.adapter.SendedAdapter;
import com.jallano.app.adapter.SendedInfo;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Sended extends HfyActivity {

	private Context context;

	private TextView tvTitle;

	private ImageButton btn_back;
	private LinearLayout noData;
	private List<SendedInfo> sendedList = new ArrayList<>();
	private SendedAdapter mAdapter;
	//菊花进度条
	private Dialog loadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sended);
		this.context = this;

		this.loadingDialog = CustomDialog.loadingDialog(Sended.this);
		this.loadingDialog.show();

		//初始化顶部
		this.tvTitle = this.findViewById(R.id.label_title);
		this.tvTitle.setText("短信发送记录");
		//返回
		this.btn_back = this.findViewById(R.id.btn_back);
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//获取短信发送列表
		this.getSendedList();


		// This is looked up after the request starts, but the reply arrives through a callback
		// after onCreate returns, so noData is set before formatHtml uses it.
		this.noData = this.findViewById(R.id.noData);
		this.noData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, Recharge.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Called only with a non-empty list; it closes the loading dialog and attaches a new adapter
	 * built on that list.
	 */
	private void initContacts(List<SendedInfo> sendedList) {
		//关闭菊花进度条
		this.loadingDialog.dismiss();

		RecyclerView slv_sendedList = this.findViewById(R.id.slv_sendedList);
		LinearLayoutManager layoutManager3 = new LinearLayoutManager(Sended.this);
		slv_sendedList.setLayoutManager(layoutManager3);
		LinearLayoutManager layoutManager = new LinearLayoutManager(Sended.this);
		slv_sendedList.setLayoutManager(layoutManager);
		mAdapter = new SendedAdapter(Sended.this, sendedList);
		mAdapter.setOnItemClickListener(new SendedAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				String tmprec = ((SendedInfo) mAdapter.getItem(position)).getRec();
				int tmpreccount = ((SendedInfo) mAdapter.getItem(position)).getRecCount();
				String tmpcon = ((SendedInfo) mAdapter.getItem(position)).getSendContent();
				((HfyApplication)getApplication()).sendTmpRec = tmprec;
				((HfyApplication)getApplication()).sendTmpRecCount = tmpreccount;
				((HfyApplication)getApplication()).sendTmpCon = tmpcon;
				// The record is already stored in the application fields above, so those fields
				// change even when the visitor check stops here.
				if (CommonUtil.isVisitor(context)){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, Send.class);
				intent.putExtra("sendTime", "");
				// Send gets an empty sendTime and sendType "2"; the record itself goes through the
				// application fields set above, not through the intent.
				intent.putExtra("sendType", "2");
				context.startActivity(intent);
			}
		});
		slv_sendedList.setAdapter(mAdapter);
	}

	//获取短信发送列表
	private void getSendedList() {
		OkGo.<String>post("http://sms-api.example/submit_ajax.ashx")
				.tag(this)
				.params("action", "getSendlist2")
				.params("token", userInfo.getToken())
				.params("username", userInfo.getUsername())
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						// A body containing "Token失效" is not parsed; the user is told to log in
						// again instead.
						if (response.body().indexOf("Token失效") >= 0 ){
							loadingDialog.dismiss();
							CustomDialog.showAlertDialog(context, "Token失效,请重新登录", null);
							return;
						}
						formatHtml(response.body());
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						loadingDialog.dismiss();
						CustomDialog.showAlertDialog(context, "网络异常，请稍后重试", null);
					}
				});
	}

	//格式化Html
	private void formatHtml(String html) {
		String[] lis = null;
		List<SendedInfo> sendedFormattedList = new ArrayList<>();
		String time, rec, recName, sendContent;
		int recCounts;
		// Splitting on </li> leaves one piece per item plus the markup around them; pieces without
		// "<li" are skipped, and each remaining piece is parsed on its own.
		lis = html.split("</li>");
		for (int i = 0; i < lis.length; i++) {
			SendedInfo sInfo = new SendedInfo();
			if (!lis[i].contains("<li")) {
				continue;
			}
			//短信时间
			Document document = Jsoup.parse(lis[i]);
			Elements webElementsTime = document.select("li div.div1");
			Elements webElementsRec = document.select("li");
			Elements webElementsSendContent = document.select("li div.div3");
			time = webElementsTime.text();
			// data_rec holds the recipients as entries separated by ';', each either "name,number"
			// or just "number".
			rec = webElementsRec.attr("data_rec");
			sendContent = webElementsSendContent.text();
			//拆分接收号码
			String[] recArray = rec.split(";");
			StringBuilder recBUff = new StringBuilder();;
			StringBuilder recNameBUff = new StringBuilder();
			// split always returns at least one element, so this branch runs for every item; an
			// empty data_rec gives recCounts 1, rec "" and recName "".
			if ( recArray.length > 0 ){
				recCounts = 0;
				for (int z = 0; z < recArray.length; z++) {
					// Worked example: "Ann,138;139" gives two entries, rec "138,139", recName
					// "Ann" and recCounts 2; an entry without a comma adds a number but no name.
					recCounts++;
					String[] msgtmp = recArray[z].split(",");
					if ( msgtmp.length > 1 ) {
						recBUff.append(msgtmp[1] + ",");
						recNameBUff.append(msgtmp[0] + ",");
					}else if( msgtmp.length > 0 ) {
						recBUff.append(msgtmp[0] + ",");
					}
				}
				if (recBUff.length() > 0){
					rec = recBUff.toString().substring(0, recBUff.length()-1);
				}else{
					rec = "";
				}
				// Names are cut to the first 10000 characters, which may split a name or keep a
				// trailing comma; with no names at all, recName falls back to the numbers.
				if (recNameBUff.length() > 10000){
					recName = recNameBUff.toString().substring(0, 10000);
				}else if (recNameBUff.length() > 0){
					recName = recNameBUff.toString().substring(0, recNameBUff.length()-1);
				}else{
					recName = rec;
				}
				sInfo.time = time;
				sInfo.recCount = recCounts;
				sInfo.rec = rec;
				sInfo.recName = recName;
				sInfo.sendContent = sendContent;
				sendedFormattedList.add(sInfo);
			}
		}
		// An empty list shows the noData panel in place of the RecyclerView.
		if (sendedFormattedList.size() > 0){
			this.initContacts(sendedFormattedList);
			this.noData.setVisibility(View.GONE);
		}else{
			//关闭菊花进度条
			this.loadingDialog.dismiss();
			this.noData.setVisibility(View.VISIBLE);
		}
	}
}
