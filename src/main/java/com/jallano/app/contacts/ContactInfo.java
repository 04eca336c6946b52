/*
 * Holds one phone number of a device contact, together with the contact's name, its index letter
 * for the alphabetic list, the ids of the groups it belongs to and whether the user has ticked it.
 */
package com.jallano.app.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：一个号码一条，带所在群组、拼音首字母和勾选状态
 */
public class ContactInfo {
    // raw_contact_id
    public int ContactId;
    public String userNumber;
    public String contactName;
    // 拼音首字母，A-Z 或 #
    public String sortLetters;
    // 所在群组的 id
    public List<Integer> GroupId = new ArrayList<>();
    /**
     * Starts as false until setIsChecked is called.
     */
    public boolean isChecked;

    public int getContactId() {
        return ContactId;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
