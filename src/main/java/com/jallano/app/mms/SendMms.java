/*
 * Composes and submits an image-plus-text MMS: a title, a body, one server-hosted image and a
 * recipient list, sent either now or at a chosen time. The draft lives in fields of the shared
 * application object, updated by text watchers and button actions, so it survives leaving for the
 * contact picker, Excel import or image chooser; initData reloads it on create and on every
 * restart. sendMMS validates the draft, asks for confirmation and hands off to sendPubMMS, which
 * posts to the gateway. On success the draft is wiped and an animated overlay is shown.
 */
package com.jallano.app.mms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.jallano.app.AllContactList;
import com.jallano.app.Import;
import com.jallano.app.R;
import com.jallano.app.Register;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.RechargeUtils;
import com.jallano.app.utils.TimeStampUtil;
import com.jallano.app.utils.UserInfo;
import com.jallano.app.utils.excel.ExcelUtil;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class SendMms extends HfyActivity {
	private Context context;
	private TextView et_title;
	private EditText et_writeContact;
	private TextView tv_writeContact;
	private Button btn_clear_text, btn_clear_img;
	private EditText et_content;
	private TextView tv_recTotal, tv_conTotal;
	private ImageButton btn_back;
	private TextView btn_save, tvTitle, choose_source;
	private TextView tv_noSign, tv_sendTip;
	private ImageView iv_chooseOpen, iv_chooseImport, ivImg, gifView;
	private Button btn_preview;
	private Button btn_savetotemp;
	/**
	 * Holds the application's shared contact list once initData runs; entries the picker marked
	 * checked are merged into the recipients.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	private TimePickerView pvTime;
	private Button btn_send, btn_sendTime;
	/**
	 * Working copies of the recipient string and body text; validation and sending read these
	 * rather than the views.
	 */
	private String tmp_rec, tmp_con;
	private int tmp_recCount;
	
	/**
	 * sendType "2" selects scheduled sending; sendTime holds the picked moment as "yyyy-MM-dd
	 * HH:mm:ss", or empty or null when none is chosen.
	 */
	private String sendType, sendTime;
	private String imgUrl;
	
	/**
	 * Runs on the main thread and receives the thumbnail Bitmap from MmsUtil.GetImage. It caches
	 * the bitmap in the application so initData can show it again after a restart.
	 */
	private Handler ImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			hfyApplication.mmsBitmap = bitmap;
			ivImg.setImageBitmap(bitmap);//显示网络图片
			ivImg.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcaixin);
		context = this;
		HfyApplication.hideKeyboard(this);
		initEvent();
		initData();
		myGetIntent(getIntent());
		initTimePicker();
	}

	/**
	 * Binds the views and wires listeners; onCreate calls it before initData, so every watcher is
	 * in place when initData first fills the fields.
	 */
	private void initEvent() {
		et_title = (TextView) findViewById(R.id.et_title);
		tvTitle = (TextView) findViewById(R.id.label_title);
		tvTitle.setText("编辑彩信");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_save = (TextView) findViewById(R.id.btn_save);
		btn_save.setText("更多");
		btn_save.setVisibility(View.VISIBLE);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(btn_save);
			}
		});
		
		tv_noSign = (TextView) findViewById(R.id.tv_noSign);
		tv_recTotal = (TextView) findViewById(R.id.tv_recTotal);
		tv_conTotal = (TextView) findViewById(R.id.tv_contentTotal);
		et_writeContact = (EditText) findViewById(R.id.et_writeContact);
		// Every edit, including setText calls from toClearAndShow, copies the raw recipient text
		// into the application and tmp_rec.
		et_writeContact.addTextChangedListener(new TextWatcher() {// 通讯录文字发生变化
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						((HfyApplication)getApplication()).sendTmpRec = et_writeContact.getText().toString();
						tmp_rec=et_writeContact.getText().toString();
						
					}
				});
		
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(new TextWatcher() {// 文字发生变化
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// The counter shows the raw length with newlines, but the stored copy has
					// newlines and tabs stripped, so the later length checks see the shorter
					// string.
					@Override
					public void afterTextChanged(Editable s) {
						int ct=s.length();
						tv_conTotal.setText(ct+"/600");//彩信内容计数
						
						String data = et_content.getText().toString().replaceAll("\n", "");
						data = data.replaceAll("\t", "");
						hfyApplication.mmsContent=data;
						tmp_con=data;
					}
				});
		choose_source = (TextView) findViewById(R.id.choose_source);
		choose_source.setOnClickListener(btnClick);
		tv_sendTip = (TextView) findViewById(R.id.tv_sendTip);//关于发送彩信的相关提示
		tv_sendTip.setOnClickListener(btnClick);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(btnClick);
		btn_sendTime = (Button) findViewById(R.id.btn_sendTime);
		btn_sendTime.setOnClickListener(btnClick);

		iv_chooseOpen = (ImageView) findViewById(R.id.iv_chooseOpen);
		iv_chooseOpen.setOnClickListener(btnClick);
		iv_chooseImport = (ImageView) findViewById(R.id.iv_chooseImport);
		iv_chooseImport.setOnClickListener(btnClick);
		tv_writeContact = findViewById(R.id.tv_writeContact);
		tv_writeContact.setOnClickListener(btnClick);
		
		ivImg = (ImageView) findViewById(R.id.img_content);
		btn_clear_img = findViewById(R.id.btn_clear_img);
		btn_clear_text = findViewById(R.id.btn_clear_text);
		// Clears the image URL in all three places it is held, because sendMMS tests only
		// hfyApplication.mmsImg.
		btn_clear_img.setOnClickListener(v -> {
			imgUrl = "";
			hfyApplication.mmsImg = "";
			hfyApplication.mmsBitmap = null;
			ivImg.setVisibility(View.GONE);
			ivImg.setImageBitmap(null);
		});
		btn_clear_text.setOnClickListener(v -> {
			et_content.setText("");
		});
		et_title.addTextChangedListener(new TextWatcher() {// 标题发生变化
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						hfyApplication.mmsTitle = et_title.getText().toString();
					}
				});
		
		btn_preview = (Button) findViewById(R.id.btn_preview);
		btn_preview.setOnClickListener(btnClick);
		// Passes null as the first argument, so nothing from this screen's views is handed to it.
		RechargeUtils.showMmsAmount(null, userInfo.getUsername(), false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the contact picker, importer or image chooser lands here, so freshly
		// checked contacts and the stored draft are reloaded.
		initData();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		myGetIntent(intent);
	}

	/**
	 * Called from onCreate and onNewIntent. The isMmsTime flag overrides any extra and forces
	 * scheduled mode, which shows the timed-send button instead of the immediate one.
	 */
	private void myGetIntent(Intent intent) {
		if (intent != null) {
			sendType = intent.getStringExtra("sendType");
			if (hfyApplication.isMmsTime) {
				sendType = "2";
			}
			String img = intent.getStringExtra("imgUrl");

			if (sendType != null && sendType.equals("2")) {
				btn_send.setVisibility(View.GONE);
				btn_sendTime.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.VISIBLE);
				btn_sendTime.setVisibility(View.GONE);
			}

			// A new imgUrl extra replaces the stored image and starts an asynchronous thumbnail
			// fetch whose result arrives in ImgHandler.
			if (img != null) {
				imgUrl = img;
				hfyApplication.mmsImg = img;
				MmsUtil mu = new MmsUtil();
				mu.GetImage(img, ImgHandler);//从彩信中心获取图片缩略图
			}
		}
	}

	/**
	 * 初始化MMS数据
	 */
	private void initData() {
		// Runs the visitor check first, which may show the registration prompt before the draft
		// loads.
		isVisitor();
		tmp_rec = hfyApplication.sendTmpRec;
		tmp_recCount = hfyApplication.sendTmpRecCount;
		tmp_con = hfyApplication.mmsContent;
		
		et_title.setText(hfyApplication.mmsTitle);

		if (hfyApplication.mmsBitmap != null) {
			ivImg.setImageBitmap(hfyApplication.mmsBitmap);
			ivImg.setVisibility(View.VISIBLE);
		}

		StringBuilder sb = new StringBuilder();
		contactList = hfyApplication.contactList;
		if (contactList != null) {
			int newCount = 0;
			// Each checked contact is appended with a leading comma and then unchecked, so a later
			// initData does not add it again. Duplicates and leading commas are left for
			// toClearAndShow to remove.
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).isChecked) {
					newCount++;
					sb.append("," + contactList.get(i).userNumber);
					contactList.get(i).setIsChecked(false);
				}
			}
			tmp_rec = tmp_rec + sb.toString();
			// Provisional only, because toClearAndShow recomputes the count from the deduplicated
			// set.
			tmp_recCount += newCount;
		}
		toClearAndShow(tmp_rec);
	}

	/**
	 * Normalises a recipient string: it drops spaces and newlines, turns full-width commas into
	 * ASCII commas, splits, keeps tokens longer than one character, and removes duplicates through
	 * a HashSet, so the order is not kept. Example: "138 0013 8000，13800138000,1" becomes three
	 * tokens; "1" is dropped and the two equal numbers merge, giving one recipient.
	 */
	private void toClearAndShow(String data) {
		List<String> recList = new ArrayList<String>();
		data = data.replaceAll(" ", "");
		data = data.replaceAll("\n", "");
		data = data.replaceAll("，", ",");

		if (data.length() > 10) {
			data += ",";
		}
		String[] str = data.split(",");

		Set<String> datas = new HashSet<String>();
		for (int i = 0; i < str.length; i++) {
			if (str[i].length() > 1) {
				datas.add(str[i]);
			}
		}

		// The joined set and its size are written back to the application, so the stored draft
		// always matches what is shown.
		tmp_rec = StringUtils.join(datas, ",");
		tmp_recCount = datas.size();

		((HfyApplication) getApplication()).sendTmpRec = tmp_rec;
		((HfyApplication) getApplication()).sendTmpRecCount = datas.size();

		// Over 5000 characters the editable field is swapped for a read-only preview of the first
		// 200 characters. Tapping the preview offers to clear the list.
		if (tmp_rec.length() > 5000) {
			String tip = tmp_rec.substring(0, 200);
			tv_writeContact.setVisibility(View.VISIBLE);
			et_writeContact.setVisibility(View.GONE);
			tv_writeContact.setText(tip + "...");
		} else {
			tv_writeContact.setVisibility(View.GONE);
			et_writeContact.setVisibility(View.VISIBLE);
			et_writeContact.setText(tmp_rec);
		}
		tv_recTotal.setText(tmp_recCount + " 个");
		// Setting the body fires the content watcher, which re-strips the text and stores it back
		// into the application.
		et_content.setText(tmp_con);
	}
	
	
	/**
	 * 显示更多选择菜弹出框
	 * 
	 * @param view
	 */
	public void showMoreMenu(View view) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(SendMms.this, R.style.myPopupStyle);
		PopupMenu popupMenu = new PopupMenu(ctw, view, Gravity.RIGHT);
		popupMenu.getMenuInflater().inflate(R.menu.caixin_more_pop_menu, popupMenu.getMenu());
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent();
				switch (item.getItemId()) {
					case R.id.empty:
						((HfyApplication) getApplication()).sendTmpRec = "";
						((HfyApplication) getApplication()).sendTmpRecCount = 0;
						initData();
						break;
					case R.id.kefu:
						Uri uri = Uri.parse("http://app.sms-service.example/kf.html");
						Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent2);
						break;
					
					case R.id.recharge:
						intent.setClass(context, RechargeMMS.class);
						startActivity(intent);
						break;
						
					case R.id.sended:
						intent.setClass(context, MmsSendlist.class);
						startActivity(intent);
						break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 点击事件
	 */
	private OnClickListener btnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.btn_preview: // 预览彩信
				Intent intent1 = new Intent();
				intent1.setClass(context, MmsPreview.class);

				// The preview receives the current field text directly, not the stripped copy in
				// tmp_con.
				intent1.putExtra("title", et_title.getText().toString());
				intent1.putExtra("content", et_content.getText().toString());

				startActivity(intent1);
				break;

			case R.id.iv_chooseOpen: // 从通讯录选择
				intent.setClass(context, AllContactList.class);
				intent.putExtra("source", "send");
				startActivity(intent);
				break;

			case R.id.iv_chooseImport: // Excel
				intent.setClass(context, Import.class);
				startActivity(intent);
				break;

			case R.id.choose_source: // 选择图片
				intent.setClass(context, ImgView2.class);
				startActivity(intent);
				break;

			case R.id.btn_send: // 发送
				sendMMS();
				break;

			case R.id.btn_sendTime:
				// A sendTime of two characters or fewer counts as unset, so the picker opens.
				// Choosing a time there calls sendMMS itself, and later taps send straight away.
				if (sendTime == null || sendTime.length() <= 2) {
					if (pvTime != null)
						pvTime.show(v);
				} else {
					sendMMS();
				}
				break;
			case R.id.tv_sendTip:
				showSendTips();
				break;
			case R.id.tv_writeContact:
				CustomDialog.showConfirmDialog(context,"收件人过长不可编辑，是需要清空收件人吗？", new CustomDialog.ResultCallBack() {
					@Override
					public void callback(boolean confirm) {
						// Only a confirmed dialog clears the recipients, both locally and in the
						// application, before reloading.
						if (!confirm) return;
						tmp_rec = "";
						tmp_recCount = 0;
						((HfyApplication) getApplication()).sendTmpRec = "";
						((HfyApplication) getApplication()).sendTmpRecCount = 0;
						initData();
					}
				});
				break;
			}
		}
	};

	private void showSendTips() {
		CustomDialog.showHtml(context, "MmsSendTip.html", null);
	}

	/**
	 * A user counts as a visitor only when both the stored username and the token are empty.
	 * Dismissing the alert opens registration in a fresh task, clearing the back stack.
	 */
	private void isVisitor() {
		UserInfo ui = new UserInfo(context);
		String username = ui.getUsername();
		String token = ui.getToken();

		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(token)) {
			CustomDialog.showAlertDialog(context, "您当前是游客登录，不能使用此功能。现在就去注册登录吧。",
					new CustomDialog.ResultCallBack() {
						@Override
						public void callback(boolean confirm) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.setClass(context, Register.class);
							context.startActivity(intent);
						}
					});
		}
	}
	
	/**
	 * 动画结束后提示提交成功
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000://定时器执行删除动画
				gifView.setVisibility(View.GONE);
				CustomDialog.showAlertDialog(context,
						"提交成功! 若无空号 到达率99％, 若无到达 全额退款。",null);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 设置默认选择
	 * 
	 * @param spinner
	 * @param value
	 */
	private void setSpinnerDefaultValue(Spinner spinner, String value) {

		// 对于每个Spinner在其对应的Adapter中一般都是定义一个ArrayList的mData，
		// 然后说明是Adapter中元素数目，
		// 用一个getItem(int position)获得对应下标的元素
		SpinnerAdapter apsAdapter = spinner.getAdapter();
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			if (TextUtils.equals(value, apsAdapter.getItem(i).toString())) {
				spinner.setSelection(i, true);// 默认选中项
				break;
			}
		}
	}
	
	/**
	 * Rechecks the draft in a fixed order: recipients, title present, title at most 8 characters,
	 * body present, scheduled time, body at most 1000 characters, image present. The first failure
	 * shows an alert and stops. Only after every check passes does the billing confirmation
	 * appear, and sending waits for the user's consent.
	 */
	public void sendMMS() {
		HfyApplication.hideKeyboard((Activity) context);//先收起键盘
		//处理一下收件人数据
		tmp_rec = ExcelUtil.getMobilesReturnStr(tmp_rec);
		toClearAndShow(tmp_rec);
		/** 彩信接收号码的验证 */
		if (TextUtils.isEmpty(tmp_rec) || tmp_recCount == 0) {
			CustomDialog.showAlertDialog(context, "收信人不能为空，请选择至少一个收信人",null);
			return;
		}
		/** 彩信标题验证 */
		final String finalTitle = et_title.getText().toString();
		if (finalTitle == null || finalTitle.length() == 0) {
			CustomDialog.showAlertDialog(context, "请填写彩信标题",null);
			return;
		}
		
		if (finalTitle.length() > 8) {
			CustomDialog.showAlertDialog(context, "彩信标题不能大于8个字",null);
			return;
		}
		
		/** 彩信内容验证 */
		if (TextUtils.isEmpty(tmp_con)) {
			CustomDialog.showAlertDialog(context, "彩信内容不能为空",null);
			return;
		}

		// In scheduled mode a missing time opens the picker, whose selection re-enters this
		// method. A past time is cleared so the next tap reopens the picker rather than resending.
		if (sendType != null && sendType.equals("2")) {
			if (sendTime == null || sendTime.length() == 0) {
				pvTime.show();
				return;
			} else {
				if (TimeStampUtil.isPastDate(sendTime)) {
					CustomDialog.showAlertDialog(context, "定时发送时间必须大于当前时间",null);
					sendTime = "";
					return;
				}
			}
		}

		final String finalTmpMsg = tmp_con;
		if (finalTmpMsg.length() > 1000) {
			CustomDialog.showAlertDialog(context, "彩信内容文字长度不能超过1000个字符",null);
			return;
		}

		if (hfyApplication.mmsImg == null || hfyApplication.mmsImg.length() == 0) {
			CustomDialog.showAlertDialog(context, "图片彩信内容中需要有一张图片",null);
			return;
		}

		// Captured before the asynchronous dialog so the callback sends exactly what was
		// validated.
		final String finalContacts = tmp_rec;
		final String finalSendTime = sendTime;
		// The billed count equals the number of distinct recipients, one unit per number.
		String message = "本次彩信的计费条数为:" + tmp_recCount + "条，是否确定发送？";
		CustomDialog.showConfirmDialog(context, message, new CustomDialog.ResultCallBack() {
			public void callback(boolean confirm) {
				if (confirm) {
					sendPubMMS(finalContacts, finalTitle, finalTmpMsg, finalSendTime);
				}
			}
		});
	}

	public void sendPubMMS(String tmp_rec, String mmsTitle, String mmsContent, String mmsTime) {
		/** 彩信内容中的图片格式 */
		String imgLabel = "1,jpg|" + hfyApplication.mmsImg.replace("http://pc.sms-gateway.example", "");
		
		/** 彩信内容中的正文格式 */
		String textLabel = ",txt|" + Base64.encodeToString(mmsContent.getBytes(), Base64.NO_WRAP) + ";";
		String mmsAllContent = imgLabel + textLabel;
		// A null schedule time is sent as an empty string, meaning immediate delivery.
		if (mmsTime == null) {
			mmsTime = "";
		}
		OkGo.<String>post("https://pc.sms-service.example/hfy_Ajax.ashx")
		.params("username", userInfo.getUsername())
		.params("token", userInfo.getToken())
		.params("mmsTitle", mmsTitle)
		.params("mmsContent", mmsAllContent)
		.params("mmsMobile", tmp_rec)
		.params("action", "appsendMMS")
		.params("mmsTime", mmsTime)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// Expects a JSON reply with status, msg and amount. Status "1" means accepted, and
				// amount replaces the user's cached MMS balance.
				JSONObject jsonObject = JSON.parseObject(response.body());
				String status = jsonObject.getString("status");
				String msg = jsonObject.getString("msg");
				if (status.equals("1")) {
					userInfo.mmsPoint = Integer.parseInt(jsonObject.getString("amount"));
					// The overlay is shown before the draft is cleared. Its success alert appears
					// later through the timer and handler.
					showGif();
					emptyData();
				} else {
					CustomDialog.showAlertDialog(context, msg, null);
				}
			}

			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}
	
	/**
	 * Resets the application draft apart from the title, which the cleared et_title watcher
	 * empties. It then reloads through initData, so the recipient field, count and body show the
	 * blank state.
	 */
	private void emptyData() {
		hfyApplication.mmsImg = "";//图片
		hfyApplication.mmsBitmap = null;
		hfyApplication.sendTmpRec = "";//收件人
		hfyApplication.sendTmpRecCount = 0;
		hfyApplication.mmsContent = "";//内容

		sendTime = "";
		// Resets the immediate-send button that picking a time had hidden.
		btn_send.setVisibility(View.VISIBLE);
		ivImg.setImageBitmap(null);
		ivImg.setVisibility(View.GONE);
		et_title.setText("");
		initData();
	}
	
	/**
	 * Builds the bottom-sheet date picker once. The range runs from now to 31 December of next
	 * year, with year, month, day, hour and minute columns and no seconds. The dialog container is
	 * stretched to full width with a dimmed backdrop.
	 */
	private void initTimePicker() {// Dialog 模式下，在底部弹出
		Calendar selectedDate = Calendar.getInstance();
		Calendar startDate = Calendar.getInstance();
		final Calendar endDate = Calendar.getInstance();
		endDate.set(endDate.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31);

		pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// Selecting a time stores it and goes straight back into validation and sending.
				sendTime = getTime(date);
				btn_send.setVisibility(View.GONE);
				sendMMS();
			}
		})

				.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
					@Override
					public void onTimeSelectChanged(Date date) {
						Log.i("pvTime", "onTimeSelectChanged");
					}
				}).setRangDate(startDate, endDate).setType(new boolean[]{true, true, true, true, true, false})
				.isDialog(true)// 是否显示为对话框样式
				.addOnCancelClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("pvTime", "onCancelClickListener");
					}
				}).setItemVisibleCount(7)
				.setLineSpacingMultiplier(2.0f).isAlphaGradient(true).build();
		
	
		Dialog mDialog = pvTime.getDialog();
		if (mDialog != null) {

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);

			params.leftMargin = 0;
			params.rightMargin = 0;
			pvTime.getDialogContainerLayout().setLayoutParams(params);

			Window dialogWindow = mDialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
				dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
				dialogWindow.setDimAmount(0.3f);// 设置背景变暗程度

			}
		}
	}

	/**
	 * Formats with the device's default time zone and locale; the result is the sendTime string
	 * sent to the gateway.
	 */
	private String getTime(Date date) {// 可根据需要自行截取数据显示
		Log.d("getTime()", "choice date millis: " + date.getTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * Shows a semi-transparent black overlay playing a remote GIF, skipping the memory cache so
	 * the animation is fetched again. After 2000 ms a background Timer posts message 1000, and the
	 * handler hides the overlay and shows the success alert.
	 */
	public void showGif() {
		gifView = (ImageView) findViewById(R.id.gifView);
		gifView.setBackgroundColor(Color.rgb(0, 0, 0));
		gifView.getBackground().setAlpha(100);
		Glide.with(this).load("https://msg.sms-service.example/img/send.gif").skipMemoryCache(true).into(gifView);//网络Gif
		gifView.setVisibility(View.VISIBLE);

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				System.out.println("----任务完成，删除动画-----");
				handler.sendEmptyMessage(1000);
			}
		}, 2000);
	}


}
