/*
 * Shows every device contact for picking, with the same search box, select-all, invert and letter
 * index as the group picker, but with no group filtering. initData takes the contact list cached
 * in HfyApplication, loading it through ContactGroup.GetLocalContact when it is null or empty, so
 * contactList refers to the cached list itself. Checks made in the list are written onto those
 * ContactInfo objects. enter() puts contactList back into the cache and then either finishes
 * (source "send", the default) or opens Send. onCreate runs initWidget before initData so the
 * views that initContacts needs are already found.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.adapter.ContactListAdapter;
import com.jallano.app.contacts.ContactGroup;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.contacts.widget.SideBar;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;

import java.util.ArrayList;
import java.util.List;

public class AllContactList extends HfyActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {
	private Context context;
	/**
	 * Decides what enter() does: "send" finishes, and any other value opens Send.
	 */
	private String source;
	private ImageButton btn_back, btn_adds;
	private TextView tvTitle;

	/**
	 * After initData this is the HfyApplication cache list, so check flags set here are seen by
	 * anything that later reads that cache.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	private SideBar mSideBar;
	private TextView mDialog;
	private ContactListAdapter mAdapter;
	private FrameLayout frameLayout;
	private RecyclerView rView;
	private LinearLayout noData;
	private TextView tip1;
	private RadioButton radioAll, radioReverse;
	private EditText tv_searchContent;
	private ImageView iv_searchClose;
	private ConstraintLayout cl_searchBox; // 搜索框
	private Boolean isShowSearch = false; // 是否显示搜索
	private LinearLayout ll_moreBottom;
	/**
	 * Rebuilt on each search edit. It only holds the filtered view shown while searching.
	 */
	private List<ContactInfo> searchList = new ArrayList<ContactInfo>();
	private Button btnEnter; // 确定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		context = this;
		// With the default argument, a missing "source" key yields "send".
		source = getIntent().getExtras().getString("source", "send");
		tvTitle = findViewById(R.id.label_title);
		tvTitle.setText("全部联系人");

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_adds = (ImageButton) findViewById(R.id.btn_adds);
		btn_adds.setBackgroundResource(R.drawable.ic_btn_search);
		btn_adds.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cl_searchBox = (ConstraintLayout) findViewById(R.id.cl_searchBox);
		tv_searchContent = (EditText) findViewById(R.id.tv_searchContent);
		iv_searchClose = (ImageView) findViewById(R.id.iv_searchClose);
		// Only toggles visibility. Hiding the box here keeps the typed filter and the filtered
		// list, unlike the close icon below.
		btn_adds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowSearch) {
					cl_searchBox.setVisibility(View.GONE);
					isShowSearch = false;
				} else {
					cl_searchBox.setVisibility(View.VISIBLE);
					isShowSearch = true;
				}
			}
		});
		// Clearing the text fires afterTextChanged with an empty string, which restores the full
		// contactList before the box hides.
		iv_searchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_searchContent.setText("");
				HfyApplication.hideKeyboard((Activity) context);
				cl_searchBox.setVisibility(View.GONE);
				isShowSearch = false;
			}
		});
		ll_moreBottom = findViewById(R.id.ll_moreBottom);
		// The bottom save/cancel bar is hidden here, so confirming goes only through btnEnter.
		ll_moreBottom.setVisibility(View.GONE);
		tv_searchContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// This is a substring match on the name and on the number returned by
				// ContactGroup.replaceSpaceStr. For example, typing "Li" keeps every contact whose
				// name contains "Li". Each edit builds a new list and adapter, while checks stay
				// on the ContactInfo objects.
				String content = tv_searchContent.getText().toString();
				if (content.length() >= 1) {
					searchList = new ArrayList<ContactInfo>();
					int len = contactList.size();
					for (int i = 0; i < len; i++) {
						String contactName = contactList.get(i).getContactName();
						String number = ContactGroup.replaceSpaceStr(contactList.get(i).getUserNumber());
						if (contactName.contains(content) || number.contains(content)) {
							searchList.add(contactList.get(i));
						}
					}
					initContacts(searchList);
				} else {
					// An empty box shows every contact again.
					initContacts(contactList);
				}
			}
		});
		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		// initWidget must run first because initContacts uses rView, noData and frameLayout found
		// there.
		initWidget();
		initData();
	}

	// 初始化数据
	private void initData() {
		contactList = ((HfyApplication) getApplication()).contactList;
		ContactGroup cg = new ContactGroup(context);
		// The cache counts as absent when it is null or empty. The loaded list is stored back so
		// later reads reuse it.
		if (contactList == null || contactList.size() < 1) {
			contactList = cg.GetLocalContact();
			((HfyApplication) getApplication()).contactList = contactList;
		}
		initContacts(contactList);
	}
	/**
	 * A new adapter is built per call, also for an empty list, so select all and invert never act
	 * on rows of an earlier list. The item listener writes the check onto the ContactInfo itself,
	 * so selections survive filtering.
	 */
	private void initContacts(List<ContactInfo> list){
		if (list.size() >= 1) {
			noData.setVisibility(View.GONE);
			rView.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.VISIBLE);
			rView.setLayoutManager(new LinearLayoutManager(context));
			LinearLayoutManager manager = new LinearLayoutManager(context);// 布局管理器
			rView.setLayoutManager(manager);

			// The adapter wraps the given list directly, so positions index into whichever list is
			// on screen.
			mAdapter = new ContactListAdapter(context, list);
			mAdapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position, boolean isChecked) {
					// The click reports the new check state, and storing it on the ContactInfo
					// keeps it across searches and in the cache.
					ContactInfo contactInfo = (ContactInfo) mAdapter.getItem(position);
					contactInfo.setIsChecked(isChecked);
				}
			});
			rView.setAdapter(mAdapter);
		} else {
			mAdapter = new ContactListAdapter(context, list);
			noData.setVisibility(View.VISIBLE);
			rView.setVisibility(View.GONE);
			frameLayout.setVisibility(View.GONE);
		}
	}
	// 初始化Widget
	private void initWidget() {
		// The side bar shows the touched letter in mDialog and reports it to
		// onTouchingLetterChanged.
		mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
		mDialog = (TextView) findViewById(R.id.school_friend_dialog);
		frameLayout = (FrameLayout) findViewById(R.id.frameNav);
		rView = (RecyclerView) findViewById(R.id.slv_contactList);
		noData = (LinearLayout) findViewById(R.id.noData);
		tip1 = (TextView) findViewById(R.id.tip1);
		mSideBar.setTextView(mDialog);
		mSideBar.setOnTouchingLetterChangedListener(this);

		radioAll = (RadioButton) findViewById(R.id.radioAll);
		radioReverse = (RadioButton) findViewById(R.id.radioReverse);
		radioAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard tests the full contactList. With a filter that matches nothing, the
				// loops below see an empty adapter and do nothing.
				if(contactList == null || contactList.size() < 1){
					return;
				}
				// The button text holds the state. "全选" checks every displayed row and switches
				// the text to "取消"; the other branch unchecks every displayed row and switches it
				// back. Hidden rows during a search keep their flags.
				if (radioAll.getText().equals("全选")) {
					for(int i = 0; i < mAdapter.getItemCount(); i++){
						((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
					}
					radioAll.setText("取消");
				} else {
					int size = mAdapter.getItemCount();
					for (int i = 0; i < size; i++) {
						((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
					}
					radioAll.setText("全选");
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		radioReverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contactList == null || contactList.size() < 1){
					return;
				}
				// Flips every displayed row's flag. For example, two checked rows and one
				// unchecked row become two unchecked rows and one checked row. The select-all
				// label is not touched.
				for (int i = 0; i < mAdapter.getItemCount(); i++) {
					if(((ContactInfo) mAdapter.getItem(i)).getIsChecked()){
						((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
					}else{
						((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	private void enter(){
		((HfyApplication) getApplication()).contactList = contactList;
		if(source.equals("send")){
			finish();
		} else {
			// Send is started with an empty "sendTime" extra. finish() is not called on this path,
			// so this activity stays on the back stack.
			Intent intent = new Intent();
			intent.setClass(context, Send.class);
			intent.putExtra("sendTime", "");
			startActivity(intent);
		}
	}
	// 通过拼音寻找位置
	public void onTouchingLetterChanged(String s) {
		// Position starts at 0, so without an adapter the list scrolls to the top. A match scrolls
		// its first row to the top edge: if the first "M" contact is row 12, row 12 becomes the
		// first visible row. With no match, only a tag containing "#" scrolls to row 0.
		int position = 0;
		if(mAdapter != null) {
			position = getPosByTag(s);
		}
		if (position != -1) {
			LinearLayoutManager manager = (LinearLayoutManager) rView.getLayoutManager();
			manager.scrollToPositionWithOffset(position, 0);
		} else if (s.contains("#")) {
			// 定位 #
			LinearLayoutManager manager = (LinearLayoutManager) rView.getLayoutManager();
			manager.scrollToPositionWithOffset(0, 0);
		}
	}

	/**
	 * The index comes from the list on screen (the adapter's list, filtered while searching). -1
	 * means an empty tag or no match.
	 */
	private int getPosByTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return -1;
		}
		for (int i = 0; i < mAdapter.getItemCount(); i++) {
			if (tag.equals(((ContactInfo) mAdapter.getItem(i)).getSortLetters())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * These activity-level TextWatcher callbacks are empty. Filtering runs in the watcher attached
	 * to the search box in onCreate.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) { }
}
