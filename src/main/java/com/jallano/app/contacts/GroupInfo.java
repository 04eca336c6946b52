package com.jallano.app.contacts;

import java.io.Serializable;

/**
 * One contact group as shown in the list; mCount is filled by ContactGroup either from the
 * provider or from loaded contacts.
 */
public class GroupInfo implements Serializable {

    private int mGroupId;   //联系人分组ID
    private String mGroupName;  //联系人分组名称
    private boolean mIsChecked; //是否被选中   true选中   false 未选中
    /**
     * Member count; it stays 0 until one of the ContactGroup counters sets it.
     */
    private int mCount; //分组中的联系人数量


    public GroupInfo() {

    }

    /**
     * 获取分组ID
     * @return
     */
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * 获取分组名称
     * @return
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * 获取选中状态
     * @return
     */
    public boolean getIsChecked() {
        return mIsChecked;
    }

    /**
     * 设置分组ID
     * @param id
     */
    public void setGroupId(int id) {
        mGroupId= id;
    }

    /**
     * 设置分组名称
     * @param name
     */
    public void setGroupName(String name) {
        mGroupName= name;
    }

    /**
     * 设置选中状态
     * @param checked
     */
    public void setIsChecked(boolean checked) {
        mIsChecked= checked;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

}
