/*
 * Shows the device's contact groups in a list once the contacts permission is granted, and lets
 * the user pick groups as recipients for the Send screen. getPermissionInfo checks the permission
 * and sets HfyApplication.isGetAddress, which initShow uses to show either the list or a settings
 * hint. When the permission is granted, initData loads contacts and groups from the HfyApplication
 * cache or from ContactGroup, appends a group with id 0 for contacts without a group, and
 * initContacts binds the list to a GroupListAdapter. Adding, renaming and deleting go through
 * CustomDialog and ContactGroup and then call refresh, which clears both cached lists so the next
 * load reads them again. enter and the long-press send action set checked flags on the shared
 * contact list and store it back in HfyApplication before starting Send.
 */
package com.jallano.app.ui.contactGroup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jallano.app.AddList;
import com.jallano.app.ContactList;
import com.jallano.app.DxTest;
import com.jallano.app.PageHelp;
import com.jallano.app.R;
import com.jallano.app.Send;
import com.jallano.app.Video;
import com.jallano.app.adapter.GroupListAdapter;
import com.jallano.app.contacts.ContactGroup;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.contacts.ContactUtils;
import com.jallano.app.contacts.GroupInfo;
import com.jallano.app.utils.CheckPermission;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录主页面
 */
public class ContactGroupFragment extends Fragment {
    /**
     * Root view from onCreateView; every later findViewById on it relies on onCreateView having
     * run first.
     */
    private View view;
    /**
     * Rows shown by the adapter. After initData this is the same list as HfyApplication.groupList,
     * and it ends with the id-0 ungrouped entry.
     */
    private List<GroupInfo> groupList = new ArrayList<>();
    /**
     * Same list as HfyApplication.contactList. enter and the long-press send action write checked
     * flags on its items and store it back in the application object before Send starts.
     */
    private List<ContactInfo> contactList = new ArrayList<>();
    /**
     * Created in initContacts; the select buttons and enter read the checked flags on its rows.
     */
    private GroupListAdapter mAdapter;
    private RadioButton radioAll, radioReverse;
    /**
     * Used by both the add-group and rename dialogs, so opening one replaces the other's
     * reference.
     */
    private CustomDialog mDialog;//新建分组
    /**
     * Add-contact dialog.
     */
    private CustomDialog mcDialog;
    /**
     * Long-press menu dialog for a single group.
     */
    private CustomDialog mlDialog;
    private EditText contactName, userNumber,groupName;
    private Button btnEnter,setRbac;
    private Button btn_cancel,btn_submit;
    private TextView tv_more;
    private ImageView iv_videoPlay,iv_dxTest;
    protected HfyApplication hfyApplication;//全局变量
    /**
     * Request code sent with the contacts permission request in getPermissionInfo.
     */
    private final int REQUEST_CODE_ADDRESS = 1005;
    private RecyclerView slv_groupList;
    private LinearLayout ll_rbacSetting;
    /**
     * Rationale snackbar. It is kept so closePopWindow can dismiss it later.
     */
    private Snackbar snack;
    //是否获取通讯录
    private boolean isGetContact = false;

    /**
     * Set in onActivityCreated; the listeners and dialogs below all use this activity context.
     */
    private Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, so the fragment framework adds the view itself.
        view = inflater.inflate(R.layout.fragment_contact_group, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The view exists at this point, so the widgets can be wired and the permission checked.
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        // The cast works only if the app's Application class is HfyApplication; isGetAddress on it
        // is shared with initShow.
        hfyApplication=(HfyApplication)getActivity().getApplication();

        //点击显示更多选择
        tv_more = view.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(tv_more);
            }
        });

        //视频点击查看
        iv_videoPlay = view.findViewById(R.id.iv_videoPlay);
        iv_videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Video.class);
                startActivity(intent);
            }
        });

        //点击进入DxTest页面
        iv_dxTest = view.findViewById(R.id.iv_dxTest);
        iv_dxTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DxTest.class);
                startActivity(intent);
            }
        });

        //底部确定按钮
        btnEnter = view.findViewById(R.id.btnEnter);
        // initWidget sets a listener on this button again. setOnClickListener replaces the
        // previous listener, so a click calls enter once.
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enter();
            }
        });

        //设置去开通权限
        setRbac=view.findViewById(R.id.set_rbac);
        // Opens the app's system settings page, the way back once the permission request is no
        // longer shown.
        setRbac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSysSetting();
            }
        });

        //权限设置提示布局
        ll_rbacSetting=view.findViewById(R.id.ll_rbacSetting);


        //分组列表
        slv_groupList = view.findViewById(R.id.slv_groupList);

        //动态获取权限
        getPermissionInfo();

        // Runs after getPermissionInfo. The radio listeners check groupList first, so they do
        // nothing while no groups are loaded.
        initWidget();
    }

    /**
     * 进入系统设置界面
     */
    public void goSysSetting(){
        Intent intent = new Intent();
        // Details page for this package, where the user can grant the contacts permission by hand.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivity(intent);
    }

    //页面刷新
    public void refresh(){
        //清空联系人和群组
        ((HfyApplication)getActivity().getApplication()).contactList=null;
        ((HfyApplication)getActivity().getApplication()).groupList=null;

        // Both cached lists are now null, so if the permission is granted initData reloads
        // contacts and groups through ContactGroup instead of reusing stale data.
        getPermissionInfo();
    }

    //更多选项
    public void showMoreMenu(View view) {
        // The theme wrapper applies myPopupStyle to the popup menu only.
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.myPopupStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view, Gravity.RIGHT);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.group_more_pop_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Without READ_CONTACTS only the help item does anything; add, delete and refresh
                // are ignored because they need contact data.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    switch (menuItem.getItemId()) {
                        case R.id.addContact: {
                            addContact();
                            break;
                        }
                        case R.id.addGroup: {
                            addContactGroup();
                            break;
                        }
                        case R.id.delGroup: {
                            delContactGroup();
                            break;
                        }
                        case R.id.refresh: {
                            refresh();
                            break;
                        }
                        case R.id.faqs:
                            Intent intent = new Intent(context, PageHelp.class);
                            startActivity(intent);
                            break;
                    }
                }else{
                    if(menuItem.getItemId()==R.id.faqs){
                        Intent intent = new Intent(context, PageHelp.class);
                        startActivity(intent);
                    }
                }
                // Reports the click as not consumed; each action has already run by this point.
                return false;
            }
        });
    }

    //添加联系人
    private void addContact() {
        //dialog参数设置
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Dialog width is 80% of the display, e.g. 1080 px wide gives 864 px; the height wraps its
        // content.
        Integer windowWidth = (int) (display.getWidth() * 0.8);   //设置对话框的大小
        mcDialog = new CustomDialog(context, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.activity_add_contact_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);

        // Closing through the back key is handled by the key listener below.
        mcDialog.setCancelable(false);
        mcDialog.show();

        //通过点击系统返回键盘让窗口消失
        mcDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and consumes the key; every other key returns false and
                // is handled by the default dispatch.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //对Back按键事件进行处理
                    mcDialog.dismiss();
                    return true;
                } else {    //键盘事件交给上一层处理
                    return false;
                }
            }
        });

        //显示自定义对话框
        contactName = (EditText) mcDialog.findViewById(R.id.et_contactName);
        userNumber = (EditText) mcDialog.findViewById(R.id.et_userNumber);
        btn_cancel = (Button) mcDialog.findViewById(R.id.btn_cancel);
        btn_submit = (Button) mcDialog.findViewById(R.id.btn_submit);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mcDialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled to stop repeat taps from adding the contact twice. Each failed check
                // enables it again; on success the dialog closes.
                btn_submit.setEnabled(false);
                String name = contactName.getText().toString();
                String number = userNumber.getText().toString();

                // Name checks run before number checks, so only the first problem is reported.
                if (name.equals(null) || name.equals("")) {
                    CustomDialog.showAlertDialog(context, "联系人名称不能为空", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // The limit is more than 20 chars in String.length (UTF-16 units), so a
                // 20-character name passes.
                if(name.length()>20){
                    CustomDialog.showAlertDialog(context, "联系人名称不能超过20个字符", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                if (number.equals(null) || number.equals("")) {
                    CustomDialog.showAlertDialog(context, "联系电话不能为空", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // ContactUtils.IsUserNumber decides which numbers are accepted.
                if(ContactUtils.IsUserNumber(number)==false){
                    CustomDialog.showAlertDialog(context, "请输入正确的手机号码", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // The contact is written first; refresh then clears the cache so the new contact
                // appears in the counts.
                ContactUtils.addContact(context,name,number);

                mcDialog.dismiss();
                refresh();
            }
        });
    }

    //添加分组
    private void addContactGroup() {
        //dialog参数设置
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Integer windowWidth = (int) (display.getWidth() * 0.8);   //设置对话框的大小
        // Same size, style and layout as the rename dialog, which also uses mDialog.
        mDialog = new CustomDialog(context, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.activity_add_group_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);

        mDialog.setCancelable(false);
        mDialog.show();

        //通过点击系统返回键盘让窗口消失
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //对Back按键事件进行处理
                    mDialog.dismiss();
                    return true;
                } else {    //键盘事件交给上一层处理
                    return false;
                }
            }
        });

        //显示自定义对话框
        groupName = (EditText) mDialog.findViewById(R.id.et_groupName);
        btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        btn_submit = (Button) mDialog.findViewById(R.id.btn_submit);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled for the same reason as in addContact and enabled again on each failed
                // check.
                btn_submit.setEnabled(false);
                String name = groupName.getText().toString();
                if (name.equals(null) || name.equals("")) {
                    CustomDialog.showAlertDialog(context, "组名不能为空", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // Same 20-unit limit as contact names.
                if(name.length()>20){
                    CustomDialog.showAlertDialog(context, "组名不能超过20个字符", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                ContactGroup contactGroup = new ContactGroup(getActivity());
                // The new group appears only after refresh reloads groupList.
                contactGroup.addContactGroup(name);

                mDialog.dismiss();
                refresh();
            }
        });
    }

    //删除分组
    private void delContactGroup() {
        // Deletes every group whose row is checked, but only after the user confirms.
        CustomDialog.showConfirmDialog(context, "确定删除选中的分组吗？", new CustomDialog.ResultCallBack() {
            @Override
            public void callback(boolean result) {
                if (result) {
                    ContactGroup contactGroup = new ContactGroup(context);
                    // Reads checked flags on groupList, which the row checkboxes and the
                    // select-all and invert buttons set through the adapter's items.
                    int size = groupList.size();
                    for (int i = 0; i < size; i++) {
                        if (groupList.get(i).getIsChecked() == true) {
                            contactGroup.delContactGroup(groupList.get(i).getGroupId());
                        }
                    }
                    refresh();
                }
            }
        });
    }

    //重命名分组
    private void renameContactGroup(int mGroupId, String mGroupName) {
        //dialog参数设置
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Same 80% width as the add-group dialog; the layout is shared and only the prefill
        // differs.
        Integer windowWidth = (int) (display.getWidth() * 0.8);   //设置对话框的大小
        mDialog = new CustomDialog(context, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.activity_add_group_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);

        mDialog.setCancelable(false);
        mDialog.show();

        //通过点击系统返回键盘让窗口消失
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //对Back按键事件进行处理
                    mDialog.dismiss();
                    return true;
                } else {    //键盘事件交给上一层处理
                    return false;
                }
            }
        });

        //显示自定义对话框
        groupName = (EditText) mDialog.findViewById(R.id.et_groupName);
        btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        btn_submit = (Button) mDialog.findViewById(R.id.btn_submit);

        // Prefills the current name so the user edits it instead of retyping.
        groupName.setText(mGroupName);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_submit.setEnabled(false);
                String name = groupName.getText().toString();
                // Same empty-name and 20-unit checks as for a new group.
                if (name.equals(null) || name.equals("")) {
                    CustomDialog.showAlertDialog(context, "组名不能为空", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                if (name.length() > 20) {
                    CustomDialog.showAlertDialog(context, "组名不能超过20个字符", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                ContactGroup contactGroup = new ContactGroup(getActivity());
                // Receives the old name, the new name and the id.
                contactGroup.renameContactGroup(mGroupName, name, mGroupId);

                mDialog.dismiss();
                refresh();
            }
        });
    }

    //获取群组和联系人的群组信息
    public void initData() {
        // Logged at error level as a trace marker, not because of a failure.
        Log.e("hfytest","开始初始化通讯录");
        //从内存获取数据
        contactList = ((HfyApplication) getActivity().getApplication()).contactList;
        groupList = ((HfyApplication) getActivity().getApplication()).groupList;

        //获取手机通讯录联系人
        if (contactList == null || contactList.size() < 1) {
            ContactGroup contactGroup = new ContactGroup(context);
            contactList = contactGroup.GetLocalContact();

            //保存到内存中
            ((HfyApplication) getActivity().getApplication()).contactList = contactList;
        }

        //获取群组信息
        if (groupList == null || groupList.size() < 1) {
            //获取群组的信息
            ContactGroup contactGroup = new ContactGroup((getActivity()));
            // The first call reads all groups; the two-argument overload then gets the contacts
            // and those groups, and its result replaces groupList.
            groupList = contactGroup.getAllGroupInfo();//获取所有群组信息
            groupList = contactGroup.getAllGroupInfo(contactList, groupList);//获取联系人所在组的信息

            //获取未分组联系人数量
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setGroupId(0);
            groupInfo.setGroupName("未分组联系人");
            int count = 0;
            int totalSize = contactList.size();
            for (int i = 0; i < totalSize; i++) {
                if (contactList.get(i).GroupId.size() == 0) {
                    count++;
                }
            }
            groupInfo.setCount(count);

            // Appended after the device groups, so it is always the last row.
            groupList.add(groupInfo);

            //保存到内存中
            ((HfyApplication) getActivity().getApplication()).groupList = groupList;
        }

        //初始化联系人列表
        initContacts(groupList);
    }

    //初始化联系人列表
    public void initContacts(List list) {
        // Null means nothing was loaded, so the list keeps its current adapter.
        if(list==null){
            return;
        }

        // Found through the activity; this is the same view as slv_groupList.
        RecyclerView rvContactList = (RecyclerView) getActivity().findViewById(R.id.slv_groupList);

        // Any exception here, including a null lookup, returns before an adapter is created, which
        // leaves mAdapter unchanged.
        try {
            // 创建线性布局管理器 LinearLayoutManager 并设置 RecyclerView 的 LayoutManager 属性
            // 线性布局管理器支持两种方向：纵向与横向，默认为纵向
            rvContactList.setLayoutManager(new LinearLayoutManager(context));
            // 设置布局管理器
            rvContactList.setLayoutManager(new LinearLayoutManager(context));
        }catch (Exception e){
            return;
        }

        // 创建 RecyclerView 适配器对象
        mAdapter = new GroupListAdapter(context, list);

        //RecyclerView设置监听
        mAdapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isChecked, boolean isTextClick) {
                ((GroupInfo) mAdapter.getItem(position)).setIsChecked(isChecked);

                // A checkbox click only stores the checked state; a click on the text also opens
                // ContactList for that group, passing its id and name.
                if (isTextClick) {
                    int mGroupId = ((GroupInfo) mAdapter.getItem(position)).getGroupId();
                    String mGroupName = ((GroupInfo) mAdapter.getItem(position)).getGroupName();

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ContactList.class);
                    intent.putExtra("mGroupId", mGroupId);
                    intent.putExtra("mGroupName", mGroupName);
                    startActivity(intent);
                }
            }
        });
        // A long press opens the per-group menu with that row's id and name.
        mAdapter.setOnItemLongClickListener(new GroupListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                int mGroupId = ((GroupInfo) mAdapter.getItem(position)).getGroupId();
                String mGroupName = ((GroupInfo) mAdapter.getItem(position)).getGroupName();

                showLongClickMenu(view, mGroupId, mGroupName);
            }
        });

        // 将适配器设置到 RecyclerView 中
        rvContactList.setAdapter(mAdapter);
    }

    /**
     * Wires the select-all and invert buttons, which work on the adapter's rows.
     */
    private void initWidget() {
        radioAll = (RadioButton) view.findViewById(R.id.radioAll);
        radioReverse = (RadioButton) view.findViewById(R.id.radioReverse);
        radioAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is done when no groups are loaded.
                if (groupList == null || groupList.size() < 1) {
                    return;
                }

                // The button label holds the state: "全选" means the next press selects every row,
                // and the label then changes to "取消" so the next press clears them.
                if (radioAll.getText().equals("全选")) {
                    int size = mAdapter.getItemCount();

                    for (int i = 0; i < size; i++) {
                        ((GroupInfo) mAdapter.getItem(i)).setIsChecked(true);
                    }

                    radioAll.setText("取消");
                } else {
                    int size = mAdapter.getItemCount();

                    for (int i = 0; i < size; i++) {
                        ((GroupInfo) mAdapter.getItem(i)).setIsChecked(false);
                    }

                    radioAll.setText("全选");
                }

                // Redraws every row so the checkboxes match the new flags.
                mAdapter.notifyDataSetChanged();
            }
        });

        radioReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (groupList == null || groupList.size() < 1) {
                    return;
                }

                int size = mAdapter.getItemCount();

                // Flips each row on its own, e.g. rows checked as [on, off, off] become [off, on,
                // on].
                for (int i = 0; i < size; i++) {
                    if (((GroupInfo) mAdapter.getItem(i)).getIsChecked()) {
                        ((GroupInfo) mAdapter.getItem(i)).setIsChecked(false);
                    } else {
                        ((GroupInfo) mAdapter.getItem(i)).setIsChecked(true);
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        // Same button as in onActivityCreated; this listener replaces that one.
        btnEnter = (Button) view.findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enter();
            }
        });
    }

    /**
     * Turns the checked groups into checked contacts and opens Send.
     */
    private void enter() {
        //访客没有权限
        if (CommonUtil.isVisitor(context)) {
            return;
        }

        ContactGroup contactGroup = new ContactGroup(context);

        // Ids of checked rows, including 0 when the ungrouped row is checked. If mAdapter is null
        // the list stays empty.
        List<Integer> groupIdList = new ArrayList<>();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (((GroupInfo) mAdapter.getItem(i)).getIsChecked()) {
                    groupIdList.add(((GroupInfo) mAdapter.getItem(i)).getGroupId());
                }
            }
        }

        //更新联系人选中状态
        int size = contactList.size();
        // Clears every flag first so earlier selections do not carry over into this send.
        for (int i = 0; i < size; i++) {
            contactList.get(i).setIsChecked(false);
        }

        // With no groups checked, every contact stays unchecked and Send still opens.
        if (groupIdList.size() > 0) {
            // If every row is checked, every contact is checked without membership tests. For
            // example, 3 groups plus the ungrouped row with all 4 checked checks every contact.
            if (mAdapter.getItemCount() == groupIdList.size()) {
                for (int i = 0; i < contactList.size(); i++) {
                    contactList.get(i).setIsChecked(true);
                }
            } else {//选中对应联系人

                for (int i = 0; i < contactList.size(); i++) {
                    int groupIdSize = groupIdList.size();
                    for (int j = 0; j < groupIdSize; j++) {
                        // Id 0 selects contacts with no group; any other id goes through
                        // ContactGroup.isInGroup. A contact in two checked groups just gets the
                        // same flag set twice.
                        if (groupIdList.get(j) == 0) {
                            if (contactList.get(i).GroupId.size() == 0) {
                                contactList.get(i).setIsChecked(true);
                            }
                        } else {
                            if (contactGroup.isInGroup(contactList.get(i), groupIdList.get(j))) {
                                contactList.get(i).setIsChecked(true);
                            }
                        }
                    }
                }
            }
        }

        //保存到内存中
        ((HfyApplication) getActivity().getApplication()).contactList = contactList;

        // Send is started with sendTime "" and sendType "1"; the selection itself travels through
        // the application object.
        Intent intent = new Intent();
        intent.setClass(getActivity(), Send.class);
        intent.putExtra("sendTime", "");
        intent.putExtra("sendType", "1");
        startActivity(intent);
    }

    /**
     * 分组长按
     */
    private void showLongClickMenu(View view, int mGroupId, String mGroupName) {
        //dialog参数设置
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // 60% of the display width, e.g. 1080 px gives 648 px.
        Integer windowWidth = (int) (display.getWidth() * 0.6);   //设置对话框的大小
        mlDialog = new CustomDialog(context, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_pop_group_menu, R.style.Theme_dialog, Gravity.CENTER, 0);
        mlDialog.show();

        //通过点击系统返回键盘让窗口消失
        mlDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //对Back按键事件进行处理
                    mlDialog.dismiss();
                    return true;
                } else {    //键盘事件交给上一层处理
                    return false;
                }
            }
        });

        //获取布局控件
        TextView tvSendSMS = mlDialog.findViewById(R.id.tv_sendSMS);
        TextView tvDetail = mlDialog.findViewById(R.id.tv_detail);
        TextView tvRename = mlDialog.findViewById(R.id.tv_rename);
        TextView tvAddContact = mlDialog.findViewById(R.id.tv_addContact);
        TextView tvDelGroup = mlDialog.findViewById(R.id.tv_delGroup);

        // One Intent is shared by the menu actions; each sets its target class and extras just
        // before starting it.
        Intent intent = new Intent();

        //发送短信
        tvSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visitors cannot send, so the tap is ignored and the menu stays open.
                if (CommonUtil.isVisitor(context)) {
                    return;
                }

                //选中这个分组的联系人（0 为未分组）
                ContactGroup contactGroup = new ContactGroup(context);
                for (ContactInfo info : contactList) {
                    // Overwrites every contact's flag, so only this group is selected. Id 0 means
                    // no GroupId entries, matching the rule used in enter.
                    info.setIsChecked(mGroupId == 0 ? info.GroupId.size() == 0 : contactGroup.isInGroup(info, mGroupId));
                }
                ((HfyApplication) getActivity().getApplication()).contactList = contactList;

                intent.setClass(context, Send.class);
                intent.putExtra("sendTime", "");
                intent.putExtra("sendType", "1");
                startActivity(intent);

                mlDialog.dismiss();
            }
        });

        //查看明细
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ContactList for this group.
                intent.setClass(context, ContactList.class);
                intent.putExtra("mGroupId", mGroupId);
                intent.putExtra("mGroupName", mGroupName);
                startActivity(intent);

                mlDialog.dismiss();
            }
        });

        //重命名
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // renameContactGroup returns as soon as its dialog is shown; the rename and its
                // own refresh run later on submit.
                renameContactGroup(mGroupId, mGroupName);
                refresh();
                mlDialog.dismiss();
            }
        });

        //添加联系人
        tvAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the group to AddList as mGroupId and mGroupName.
                intent.setClass(context, AddList.class);
                intent.putExtra("mGroupId", mGroupId);
                intent.putExtra("mGroupName", mGroupName);
                startActivity(intent);

                mlDialog.dismiss();
            }
        });

        //删除分组
        tvDelGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group name is put in the confirmation text so the user sees which group will
                // be removed.
                CustomDialog.showConfirmDialog(context, "确定删除分组“" + mGroupName + "”吗？", new CustomDialog.ResultCallBack() {
                    @Override
                    public void callback(boolean result) {
                        if (result) {
                            ContactGroup contactGroup = new ContactGroup(context);
                            contactGroup.delContactGroup(mGroupId);
                            refresh();
                        }
                    }
                });

                // The menu closes at once; the confirmation dialog stays open on its own.
                mlDialog.dismiss();
            }
        });
    }

    /**
     * 初始化显示界面
     */
    public void initShow(){
        // isGetAddress chooses which view is shown: the group list or the settings hint. INVISIBLE
        // hides the other view but keeps its layout space.
        if(hfyApplication.isGetAddress){
            slv_groupList.setVisibility(View.VISIBLE);
            ll_rbacSetting.setVisibility(View.INVISIBLE);
        }else{
            slv_groupList.setVisibility(View.INVISIBLE);
            ll_rbacSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 动态获取权限
     */
    public void getPermissionInfo(){
        // Below API 23 the permission is granted at install, so data loads directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //是否有查看通讯录的权限，如果没有，请求权限
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                //先提示一下为什么要给通讯录的权限
                if(HfyApplication.userInfo.getIsFirstAuth()){
                    // On the first request only, a rationale snackbar explains the need, then read
                    // and write contacts access are requested together.
                    snack = CheckPermission.showPermissionRationale(view, "在发送短信，彩信，视频短信，活动/会议/通知时，需要选择通讯录成员才能发送。");
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS }, REQUEST_CODE_ADDRESS);

                    // Cleared so later checks skip the request and show only the settings hint.
                    HfyApplication.userInfo.setIsFirstAuth(false);

                    // Shows the hint until the permission is granted; a later refresh or reload is
                    // needed to load data.
                    hfyApplication.isGetAddress=false;
                    initShow();
                }else{
                    hfyApplication.isGetAddress=false;
                    initShow();
                }
            } else {
                // Granted: show the list, then load data into it.
                hfyApplication.isGetAddress=true;
                initShow();
                initData();
            }
        }else{
            hfyApplication.isGetAddress=true;
            initShow();
            initData();
        }
    }

    /**
     * 关闭提示信息弹出窗口
     */
    public void closePopWindow(){
        // snack stays null if the rationale was never shown.
        if(snack!=null){
            snack.dismiss();
        }
    }
}
