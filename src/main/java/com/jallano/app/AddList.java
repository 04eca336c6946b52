/*
 * Lets the user pick device contacts to add to one group. The group id and name arrive as intent
 * extras. initData takes the contact list cached in HfyApplication, loading it through
 * ContactGroup.GetLocalContact when that cache is null or empty. It keeps in mContactList only the
 * contacts that ContactGroup.isInGroup reports outside the group, with their check cleared.
 * initContacts renders any list through a fresh ContactListAdapter, and the search box,
 * select-all, invert and side letter bar all act on whichever list that adapter holds. Checks live
 * on the ContactInfo objects, so enter() reads them from mContactList, adds each checked contact
 * to the group, reloads the cache, sets result code 101 and finishes.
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

public class AddList extends HfyActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {
	private Context context;
	private ImageButton btn_back, btn_adds;
	private TextView tvTitle;

	/**
	 * After initData this is the list cached in HfyApplication, or the one just loaded and stored
	 * there.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	/**
	 * Contacts not yet in the group: the full, unfiltered list that search filters and enter()
	 * scans. It holds the same ContactInfo objects as contactList.
	 */
	private List<ContactInfo> mContactList = new ArrayList<ContactInfo>();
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
	/**
	 * Rebuilt on each search edit. It only holds the current filtered view and is never read by
	 * enter().
	 */
	private List<ContactInfo> searchList = new ArrayList<ContactInfo>();

	private LinearLayout ll_addContact, ll_delContact;
	private Button btnEnter; // 确定
	private String mGroupName; // 当前群名称
	private Integer mGroupId; // 当前群ID
	private ImageView iv_addContact, iv_delContact;
	private TextView tv_addContact, tv_delContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		context = this;
		getGroupid();
		mGroupName = getIntent().getExtras().getString("mGroupName");
		tvTitle = findViewById(R.id.label_title);
		tvTitle.setText("加入成员");

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setBackgroundResource(R.drawable.ic_btn_close);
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
		// Only toggles the search box's visibility. Hiding it this way keeps the typed text and
		// the filtered list, unlike the close icon below.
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
		// Clearing the text fires afterTextChanged with an empty string, which shows the full
		// mContactList again before the box is hidden.
		iv_searchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_searchContent.setText("");
				HfyApplication.hideKeyboard((Activity) context);
				cl_searchBox.setVisibility(View.GONE);
				isShowSearch = false;
			}
		});
		tv_searchContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a plain substring test on the name and on the number returned by
				// ContactGroup.replaceSpaceStr. For example, typing "138" keeps every contact
				// whose name or processed number contains "138". A new list and adapter are built
				// on every edit. Check marks survive this because they are stored on the shared
				// ContactInfo objects.
				String content = tv_searchContent.getText().toString();
				if (content.length() >= 1) {
					searchList = new ArrayList<ContactInfo>();
					int len = mContactList.size();
					for (int i = 0; i < len; i++) {
						String contactName = mContactList.get(i).getContactName();
						String number = ContactGroup.replaceSpaceStr(mContactList.get(i).getUserNumber());
						if (contactName.contains(content) || number.contains(content)) {
							searchList.add(mContactList.get(i));
						}
					}
					initContacts(searchList);
				} else {
					// An empty box shows the whole unfiltered list again.
					initContacts(mContactList);
				}
			}
		});

		ll_addContact = (LinearLayout) findViewById(R.id.ll_addContact);
		iv_addContact = (ImageView) findViewById(R.id.iv_addContact);
		tv_addContact = (TextView) findViewById(R.id.tv_addContact);
		iv_addContact.setBackgroundResource(R.drawable.ic_btn_savecontact);
		tv_addContact.setText("保存");
		ll_addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom save action leads to the same enter() as the confirm button.
				enter();
			}
		});
		ll_delContact = (LinearLayout) findViewById(R.id.ll_delContact);
		iv_delContact = (ImageView) findViewById(R.id.iv_delContact);
		tv_delContact = (TextView) findViewById(R.id.tv_delContact);
		iv_delContact.setBackgroundResource(R.drawable.ic_btn_closecontact);
		tv_delContact.setText("取消");
		ll_delContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setText("确定");
		// initWidget later sets a new listener on this same button, which replaces this one; both
		// call enter().
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		// initWidget must run first because initContacts, reached from initData, uses rView,
		// noData and frameLayout found there.
		initWidget();
		initData();
	}

	/**
	 * A missing extras bundle throws, and the catch turns that into group id 0. A bundle without
	 * the key also yields 0, since Bundle.getInt defaults to 0.
	 */
	private void getGroupid() {
		try {
			mGroupId = getIntent().getExtras().getInt("mGroupId");
		} catch (Exception ex) {
			mGroupId = 0;
		}
	}

	/**
	 * Nulling both HfyApplication caches makes initData fall through to GetLocalContact, so the
	 * contact cache is filled from a fresh load.
	 */
	public void refresh(){
		((HfyApplication) getApplication()).contactList = null;
		((HfyApplication) getApplication()).groupList = null;
		initData();
	}
	// 初始化数据
	private void initData() {
		contactList = ((HfyApplication) getApplication()).contactList;
		ContactGroup cg = new ContactGroup(context);
		// The cache counts as absent when it is null or empty. In either case the contacts are
		// loaded and stored back for other screens.
		if (contactList == null || contactList.size() < 1) {
			contactList = cg.GetLocalContact();
			((HfyApplication) getApplication()).contactList = contactList;
		}
		int len = contactList.size();
		for (int i = 0; i < len; i++) {
			// Each contact is tested against mGroupId. For example, with 10 contacts of which 3
			// are already in the group, 7 are appended.
			boolean isInGroup = cg.isInGroup(contactList.get(i), mGroupId);
			if(!isInGroup){
				mContactList.add(contactList.get(i));
				// The appended element is the same object as in the cache, so clearing its flag
				// also clears it there. Each visit therefore starts with nothing checked.
				mContactList.get(mContactList.size()-1).setIsChecked(false);
			}
		}
		initContacts(mContactList);
	}
	/**
	 * An empty list hides the list and the side index and shows the noData view. The previous
	 * adapter stays attached but is hidden; mAdapter then holds the empty list, so select all and
	 * invert change no hidden row.
	 */
	private void initContacts(List<ContactInfo> list){
		if (list.size() >= 1) {
			noData.setVisibility(View.GONE);
			rView.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.VISIBLE);
			rView.setLayoutManager(new LinearLayoutManager(context));
			LinearLayoutManager manager = new LinearLayoutManager(context);// 布局管理器
			rView.setLayoutManager(manager);

			// The adapter wraps the given list directly, so item positions index into that list,
			// whether it is filtered or not.
			mAdapter = new ContactListAdapter(context, list);
			mAdapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position, boolean isChecked) {
					// The click reports the new check state. Writing it onto the ContactInfo keeps
					// it across refilters, because the same object sits in mContactList.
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
				// The guard tests mContactList, not the displayed list. When a filter matches
				// nothing, mAdapter holds an empty list and the loops below run zero times.
				if(mContactList == null || mContactList.size() < 1){
					return;
				}
				// The button's own text carries the state. While it reads "全选", every displayed
				// row is checked and the text becomes "取消"; otherwise every displayed row is
				// unchecked and the text goes back. Only rows in mAdapter change, so during a
				// search the hidden contacts keep their flags.
				if (radioAll.getText().equals("全选")) {
					int size = mAdapter.getItemCount();
					for (int i = 0; i < size; i++) {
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
				// Rebinds every row so the check boxes show the new flags.
				mAdapter.notifyDataSetChanged();
			}
		});
		radioReverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContactList == null || mContactList.size() < 1){
					return;
				}
				// Flips each displayed row. For example, checked, unchecked, checked becomes
				// unchecked, checked, unchecked. The select-all label is left as it was.
				int size = mAdapter.getItemCount();
				for (int i = 0; i < size; i++) {
					if(((ContactInfo) mAdapter.getItem(i)).getIsChecked()){
						((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
					}else{
						((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		// Replaces the listener set on this same button in onCreate, because a view keeps one
		// click listener.
		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}
	/**
	 * Scans all of mContactList rather than the displayed list, so contacts checked before or
	 * during a search are all added. With an empty list no contact is added, but the activity
	 * still refreshes and finishes.
	 */
	private void enter(){
		if (mContactList != null && mContactList.size() >= 1) {
			ContactGroup cg = new ContactGroup(context);
			int len = mContactList.size();
			for (int i = 0; i < len; i++) {
				if (mContactList.get(i).getIsChecked()) {
					cg.addContactToGroup(mContactList.get(i).getContactId(), mGroupId);
				}
			}
		}
		// Reloads the application contact cache after the group has changed.
		refresh();
		Intent intent = new Intent(context, ContactList.class);
		intent.putExtra("mGroupId", mGroupId);
		intent.putExtra("mGroupName",mGroupName);
		// The caller gets result code 101 when this activity finishes, with no result data
		// attached.
		setResult(101);
		finish();
	}
	// 通过拼音寻找位置
	public void onTouchingLetterChanged(String s) {
		// Position starts at 0, so without an adapter the list scrolls to the top. A matching
		// letter puts its first row at the top edge: if the first "B" contact is row 4, row 4
		// becomes the first visible row. With no match, only a tag containing "#" scrolls to row
		// 0; any other letter leaves the list where it is.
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
	 * Returns the index of the first contact on screen (the adapter's list) whose sort letter equals
	 * the tag. Returns -1 for an empty tag or when nothing matches.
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
	 * The activity's own TextWatcher callbacks do nothing. Search filtering runs in the anonymous
	 * watcher attached in onCreate.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) { }
}
