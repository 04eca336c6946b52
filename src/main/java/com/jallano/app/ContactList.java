/*
 * Shows the contacts of one group, or of no group when the passed group id is 0, and lets the user
 * check entries to remove them from the group, add more, or go on to the send screen. The full
 * contact list is cached on the application object. initData filters it into the shown list, and
 * initContacts binds that list to a new adapter. refresh clears the cache so the next load reads
 * the local contacts again. Check marks live on the ContactInfo entries themselves, which the
 * select-all, invert, delete and send actions read and write through the adapter, while a letter
 * side bar scrolls to the first contact with that sort letter.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.adapter.ContactListAdapter;
import com.jallano.app.contacts.ContactGroup;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.contacts.widget.SideBar;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends HfyActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {

    /**
     * Full contact list, taken from the application cache or reloaded; enter() writes check marks
     * into it and stores it back on the application.
     */
    private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
    /**
     * Subset of contactList shown for the current group; its entries are the same objects that sit
     * in contactList.
     */
    private List<ContactInfo> mContactList = new ArrayList<ContactInfo>();
    private Button btnEnter; //发送信息按钮
    private TextView mDialog; //字母显示对话框
    private ImageButton btn_back, btn_adds;
    private TextView tvTitle;
    private LinearLayout ll_addContact, ll_delContact, ll_moreBottom, noData;
    private FrameLayout frameLayout;
    private RecyclerView rView;
    private SideBar mSideBar;
    private ContactListAdapter mAdapter;
    private RadioButton radioAll, radioReverse;
    private TextView tip1;
    private ContactGroup contactGroup;
    private Context context;
    private String mGroupName;
    //传递过来的参数
    private Integer mGroupId;
    /**
     * Set once any contact is removed from the group, which makes the delete handler reload the
     * list.
     */
    private boolean isRefresh = false;//数据是否改变


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;
        //接收传递过来的分组id
        mGroupId = this.getIntent().getExtras().getInt("mGroupId");
        mGroupName = this.getIntent().getExtras().getString("mGroupName");

        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText(mGroupName);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_adds = (ImageButton) findViewById(R.id.btn_adds);
        btn_adds.setBackgroundResource(R.drawable.ic_btn_addcontact2);
        btn_adds.setVisibility(View.VISIBLE);
        ll_addContact = (LinearLayout) findViewById(R.id.ll_addContact);
        ll_delContact = (LinearLayout) findViewById(R.id.ll_delContact);
        btnEnter = (Button) findViewById(R.id.btnEnter);
        //绑定事件方法
        bindEvent();
        //未分组联系人
        if (mGroupId == 0) {
            btnEnter.setText("确定");
            btn_adds.setVisibility(View.GONE);
            ll_moreBottom = (LinearLayout) findViewById(R.id.ll_moreBottom);
            ll_moreBottom.setVisibility(View.GONE);
        }
        // Widgets such as noData and rView must be found before initData runs, because
        // initContacts uses them directly.
        initWidget();
        initData();

    }

    private void bindEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddList();
            }
        });
        ll_addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddList();
            }
        });
        ll_delContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.showConfirmDialog(context, "确定要从分组中删除选中的联系人吗？", new CustomDialog.ResultCallBack() {
                    @Override
                    public void callback(boolean ok) {
                        // After confirmation, each checked entry in the adapter is removed from
                        // this group one at a time, then the list is reloaded so the removed
                        // contacts disappear.
                        if (ok) {
                            contactGroup = new ContactGroup(context);
                            int c = mAdapter.getItemCount();
                            for (int i = 0; i < c; i++) {
                                ContactInfo ct = (ContactInfo) mAdapter.getItem(i);
                                if (ct.isChecked == true) {
                                    int cId = ct.getContactId();
                                    contactGroup.delContactToGroup(cId, mGroupId);
                                    isRefresh = true;
                                }
                            }
                            if (isRefresh) {
                                refresh();
                            }
                        }
                    }
                });
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    /**
     * 启动添加联系人
     */

    public void openAddList() {
        Intent intent = new Intent(context, AddList.class);
        intent.putExtra("mGroupId", mGroupId);//分组id
        intent.putExtra("mGroupName", mGroupName);//分组名称
        // Request code 100 is matched in onActivityResult, which reloads the list when the add
        // screen returns.
        startActivityForResult(intent, 100);
    }

    /**
     * Drops both cached lists so initData reads the local contacts again instead of reusing data
     * from before the group membership changed.
     */
    public void refresh() {
        //重置缓存,list标识缓存中是否有数据，null为没有
        HfyApplication hfyApplication = (HfyApplication) getApplication();
        hfyApplication.contactList = null;
        hfyApplication.groupList = null;
        initData();
    }

    private void initData() {
        contactList = ((HfyApplication) getApplication()).contactList;
        //分组实例化
        ContactGroup contactGroup = new ContactGroup(context);
        //联系人列表为空,重新获取
        if (contactList == null || contactList.size() < 1) {
            //获取本地联系人列表
            contactList = contactGroup.GetLocalContact();
            //存储联系人列表
            ((HfyApplication) getApplication()).contactList = contactList;
        }
        //显示在页面上的列表
        mContactList = new ArrayList<>();

        //获取未分组的联系人
        if (mGroupId == 0) {
            // For group 0 a contact qualifies when its GroupId list is empty; for any other id,
            // membership is decided by ContactGroup.isInGroup.
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).GroupId.size() == 0) {
                    mContactList.add(contactList.get(i));
                    // Clears the check mark on each shown contact; since these are the cached
                    // objects, the flag is also cleared in the application-wide list.
                    mContactList.get(mContactList.size() - 1).setIsChecked(false);
                }
            }
        } else {
            for (int i = 0; i < contactList.size(); i++) {
                if (contactGroup.isInGroup(contactList.get(i), mGroupId)) {
                    mContactList.add(contactList.get(i));
                    mContactList.get(mContactList.size() - 1).setIsChecked(false);
                }
            }
        }
        //显示列表
        initContacts(mContactList);
    }

    private void initContacts(List contactList) {
        // A new adapter is built on every load; with no contacts the list and the letter side bar
        // are hidden and the empty view is shown instead.
        if (contactList.size() >= 1) {
            noData.setVisibility(View.GONE);
            rView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
            rView.setLayoutManager(new LinearLayoutManager(context));
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rView.setLayoutManager(mLayoutManager);
            mAdapter = new ContactListAdapter(context, contactList);
            mAdapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, boolean isChecked) {
                    ContactInfo ct = (ContactInfo) mAdapter.getItem(position);
                    // The adapter reports the new check state and it is stored on the item, which
                    // is where the other actions read it.
                    ct.setIsChecked(isChecked);
                }
            });
            rView.setAdapter(mAdapter);
        } else {
            noData.setVisibility(View.VISIBLE);
            rView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void initWidget() {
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
                if (mContactList != null && mContactList.size() >= 1) {
                    // The button label doubles as its state: "全选" checks every item and switches
                    // the label, and any other label unchecks every item and switches it back.
                    if (radioAll.getText().equals("全选")) {
                        //列表全部变为选中状态
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            ((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
                        }
                        radioAll.setText("取消");
                    } else {
                        int c = mAdapter.getItemCount();
                        for (int i = 0; i < c; i++) {
                            ((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
                        }
                        radioAll.setText("全选");
                    }
                    // notifyDataSetChanged redraws all rows so their checkboxes match the changed
                    // flags.
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        radioReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContactList != null && mContactList.size() >= 1) {
                    // Inverts each item's flag, e.g. checked, unchecked, checked becomes
                    // unchecked, checked, unchecked.
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (((ContactInfo) mAdapter.getItem(i)).getIsChecked()) {
                            ((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
                        } else {
                            ((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Copies check marks from the shown list into the full list, stores that list on the
     * application, and opens the send screen unless the user is a visitor.
     */
    private void enter() {
        if (mContactList != null && mContactList.size() > 0 && mAdapter.getItemCount() > 0) {
            //从上次匹配的位置继续在原始列表中查找
            int j = 0;
            // The inner scan stops at the first larger ContactId, so matches are found only when
            // both lists are in ascending ContactId order; e.g. checked ids 3 and 7 against ids
            // 1,3,5,7,9: 3 matches at index 1 and the scan stops at 5, then it resumes at index 1
            // and matches 7 at index 3, stopping at 9.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                ContactInfo ct = (ContactInfo) mAdapter.getItem(i);
                if (ct.isChecked) {
                    int lastMatch = j;
                    for (; j < contactList.size(); j++) {
                        if (contactList.get(j).ContactId == ct.ContactId) {
                            contactList.get(j).isChecked = true;
                            lastMatch = j;
                        } else if (contactList.get(j).ContactId > ct.ContactId) {
                            break;
                        }
                    }
                    // Resetting j to the last match lets the next checked id start from there
                    // rather than from past the id that ended the scan.
                    j = lastMatch;
                }
            }
        }
        //存值
        ((HfyApplication) getApplication()).contactList = contactList;
        // The list is stored before the visitor check, so check marks are kept even when a visitor
        // is kept from reaching the send screen.
        if (CommonUtil.isVisitor(context)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, Send.class);
        // An empty sendTime with sendType "1" is the same pair of extras that DxList passes for
        // its send option.
        intent.putExtra("sendTime", "");
        intent.putExtra("sendType", "1");
        startActivity(intent);
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        // Position starts at 0, so with no adapter yet the list is scrolled to the top; otherwise
        // it is the first matching index or -1.
        int position = 0;
        if (mAdapter != null) {
            position = getPosByTag(s);
        }
        if (position != -1) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        } else if (s.contains("#")) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Linear search over the shown list that returns the first index whose sort letter equals the
     * tag, or -1 for an empty tag or no match.
     */
    private int getPosByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        for (int j = 0; j < mContactList.size(); j++) {
            if (tag.equals(mContactList.get(j).getSortLetters())) {
                return j;
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the add screen, including a cancel, reloads the list.
        if (requestCode == 100) {
            refresh();
        }
    }

    /**
     * The text-watcher callbacks have empty bodies, so nothing here reacts to text changes.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
