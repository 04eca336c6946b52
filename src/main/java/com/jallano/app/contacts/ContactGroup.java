/*
 * Reads and edits the device's contact groups through the Android contacts provider, and builds
 * contact lists tagged with the groups each contact belongs to. Group rows live in
 * ContactsContract.Groups, while a membership is a Data row of the group-membership MIME type
 * whose DATA1 holds the group id and whose RAW_CONTACT_ID names the contact. GetLocalContact reads
 * phone rows and drops duplicate and empty numbers. It then merges in every membership row from
 * getGrouped through initGroupInfo, which needs both lists sorted by contact id, and finally
 * orders the result by sort letter.
 */
package com.jallano.app.contacts;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ContactGroup {

    /**
     * Supplies the ContentResolver for every query and the permission check; it is set once in the
     * constructor.
     */
    private Context context;

    public ContactGroup(Context context) {
        this.context = context;
    }

    /**
     * 获取所有的分组信息
     *
     * @return
     */
    public List<GroupInfo> getAllGroupInfo() {
        List<GroupInfo> mGroupInfo = new ArrayList<GroupInfo>();
        // Starts as null so the finally block closes the cursor only if the query returned one.
        Cursor cur = null;
        try {
            // One entry per group row, and each row runs its own getGroupCount query, so n groups
            // cost n + 1 provider queries.
            cur = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);
            while (cur.moveToNext()) {
                GroupInfo mInfo = new GroupInfo();
                int id = cur.getInt(cur.getColumnIndex(ContactsContract.Groups._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Groups.TITLE));
                mInfo.setGroupId(id);
                mInfo.setGroupName(name);
                int count = getGroupCount(id);
                mInfo.setCount(count);
                mGroupInfo.add(mInfo);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return mGroupInfo;
    }


    /**
     * Recounts members from an in-memory contact list instead of the provider: a group's count is
     * the number of contacts whose GroupId list contains its id. The given groups are changed in
     * place and the same list is returned. Example: contacts with GroupId [1, 2] and [2] give
     * group 2 a count of 2 and group 1 a count of 1.
     */
    public List<GroupInfo> getAllGroupInfo(List<ContactInfo> infos, List<GroupInfo> groups) {
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo groupInfo = groups.get(i);
            int id = groupInfo.getGroupId();
            int count = 0;
            for (int j = 0; j < infos.size(); j++) {
                if (infos.get(j).GroupId.contains(id)) {
                    count = count + 1;
                }
            }
            groupInfo.setCount(count);
        }
        return groups;
    }


    /**
     * 根据分组ID查询分组中的联系人的数量
     *
     * @param groupid
     * @return
     */
    public int getGroupCount(int groupid) {
        // Counts membership Data rows for the group, so the result is the number of such rows; the
        // ascending sort on DATA1 has no effect on the count.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID};
        String selectByGroupid = ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                + "' and " + ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "=?";
        // The id goes in as a selection argument, so the provider binds it as a value instead of
        // splicing it into the SQL.
        String[] selectionArgs = new String[]{groupid + ""};
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selectByGroupid,
                selectionArgs,
                ContactsContract.CommonDataKinds.GroupMembership.DATA1 + " asc");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 根据联系人GroupId查询联系人
     *
     * @param groupId
     * @return
     */
    public List<ContactInfo> getAllContactsByGroupId(int groupId) {
        // Finds the member raw-contact ids first, then runs one more Data query per member to fill
        // in its phone number and name.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID};
        String selectByGroupid = ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                + "' and " + ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "=?";
        String[] selectionArgs = new String[]{groupId + ""};
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selectByGroupid,
                selectionArgs,
                ContactsContract.CommonDataKinds.GroupMembership.DATA1 + " asc");
        List<ContactInfo> infos = new ArrayList<ContactInfo>();
        while (cursor.moveToNext()) {
            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID));
            ContactInfo info = new ContactInfo();
            // ContactId holds the raw contact id here, the same kind of id GetLocalContact and
            // getGrouped store.
            info.ContactId = contactId;
            Uri uri = Uri.parse("content://com.android.contacts/data");
            Cursor dataCursor = context.getContentResolver().query(uri, null, "raw_contact_id=?",
                    new String[]{contactId + ""}, null);
            while (dataCursor.moveToNext()) {
                String data = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                String type = dataCursor.getString(dataCursor.getColumnIndex("mimetype"));
                // If a contact has several phone rows, the last one read wins. The name row also
                // sets the sort letter from the pinyin of the name's first character.
                if ("vnd.android.cursor.item/phone_v2".equals(type)) {//手机
                    info.userNumber = data;
                } else if ("vnd.android.cursor.item/name".equals(type)) {  //名字
                    info.setContactName(data);
                    String pinyinName = Pinyin.toPinyin(info.contactName.charAt(0));
                    info.setSortLetters(getSortKey(pinyinName));
                }
            }
            dataCursor.close();
            infos.add(info);
        }
        // Members come back ordered by sort letter, not in the order the membership query returned
        // them.
        Collections.sort(infos, new ContactUtils.Mycomparator());
        cursor.close();
        return infos;
    }

    /**
     * 添加联系人分组
     *
     * @param GroupName
     */
    public void addContactGroup(String GroupName) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, GroupName);
        context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
    }


    /**
     * 按分组ID删除分组 必须 加上 caller_is_syncadapter=true这个后缀
     *
     * @param ID 删除的分组ID
     */
    public void delContactGroup(int ID) {
        // The caller_is_syncadapter query parameter makes the provider remove the group row rather
        // than only mark it as deleted.
        context.getContentResolver().delete(Uri.parse(ContactsContract.Groups.CONTENT_URI + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true"), ContactsContract.Groups._ID + "=" + ID, null);
    }

    /**
     * 按分组名称删除分组 必须 加上 caller_is_syncadapter=true这个后缀
     *
     * @param Title 删除的分组名称
     */
    public void delContactGroup(String Title) {
        // Removes every group whose title equals Title, so groups sharing one name are deleted
        // together.
        context.getContentResolver().delete(Uri.parse(ContactsContract.Groups.CONTENT_URI + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true"), ContactsContract.Groups.TITLE + "=?", new String[]{Title});
    }

    /**
     * 更新组名称
     *
     * @param OldName
     * @param NewName
     * @param GroupId
     */
    public void renameContactGroup(String OldName, String NewName, int GroupId) {
        // Targets the single group row by its id; only the title column changes.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, GroupId);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, NewName);
        context.getContentResolver().update(uri, values, null, null);
    }


    /**
     * 把联系人加入组
     *
     * @param contactId 联系人ID
     * @param groupId   组ID
     */
    public void addContactToGroup(int contactId, int groupId) {
        // A membership is one Data row: the contact's raw id, the group id in DATA1 and the
        // group-membership MIME type. These are the same three columns delContactToGroup matches
        // on.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.CommonDataKinds.GroupMembership.DATA1, groupId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * 删除联系人从联系人组
     *
     * @param contactId 联系人ID
     * @param groupId   组ID
     */
    public void delContactToGroup(int contactId, int groupId) {
        // Deletes every row that matches contact, group and MIME type, so repeated membership rows
        // go in one call.
        context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "=? and " + ContactsContract.Data.MIMETYPE + " =?", new String[]{"" + contactId, groupId + "", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE});
    }

    /**
     * 从SQlite中获取本地通讯录
     *
     * @return
     */
    public List<ContactInfo> GetLocalContact() {
        // Builds the phone-book list: one entry per distinct cleaned number, tagged with its group
        // ids and sorted by sort letter. Without READ_CONTACTS it queries nothing and returns an
        // empty list.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        List<ContactInfo> ContactList = new ArrayList<ContactInfo>();
        Set<String> s = new HashSet<String>();
        if (isHaveReadPermission()) {
            // Ordering by raw contact id means that when two contacts share a number, the one with
            // the smaller id is kept.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            while (cursor.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                // GetMobile keeps only digits and drops a leading 86, so "138-0000" and "+86
                // 1380000" both become "1380000" and the second is treated as a duplicate.
                contact.userNumber = ContactUtils.GetMobile(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                contact.contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contact.ContactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));

                // A contact without a display name is shown and sorted by its number instead.
                if (StringUtils.isEmpty(contact.contactName)) {
                    contact.contactName = contact.userNumber;
                }

                // Only the first row for each number is kept. Rows whose number is empty after
                // cleaning are skipped and never recorded in the set.
                if (!s.contains(contact.userNumber)) {
                    if (StringUtils.isEmpty(contact.userNumber)) {
                        continue;
                    } else {
                        String pinyin = Pinyin.toPinyin(contact.contactName.charAt(0));
                        contact.sortLetters = getSortKey(pinyin);

                        s.add(contact.userNumber);
                        ContactList.add(contact);

                    }
                }
            }
            cursor.close();
            // Each grouped entry carries one group id, and entries come in raw-contact-id order.
            List<ContactInfo> Grouped = getGrouped();
            // initGroupInfo needs both lists in ascending contact id order; getGrouped sorts by
            // raw contact id and the contact list is re-sorted there.
            ContactList = initGroupInfo(ContactList, Grouped);
            // initGroupInfo left the list in id order, so it is sorted again by sort letter for
            // display.
            Collections.sort(ContactList, new ContactUtils.Mycomparator());
        }

        return ContactList;
    }

    /**
     * 获取所有已分组的联系人
     *
     * @return
     */
    private List<ContactInfo> getGrouped() {
        // Produces one ContactInfo per membership row holding a single group id, so a contact in
        // three groups appears three times. Rows are ordered by raw contact id, which
        // initGroupInfo relies on.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.GroupMembership.DATA1
        };
        List<ContactInfo> infos = new ArrayList<ContactInfo>();
        Cursor GroupCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'", null,
                ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID
        );

        while (GroupCursor.moveToNext()) {
            ContactInfo info = new ContactInfo();
            int groupid = GroupCursor.getInt(GroupCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.DATA1));
            int contactid = GroupCursor.getInt(GroupCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID));
            info.ContactId = contactid;
            info.GroupId.add(groupid);
            infos.add(info);
        }
        GroupCursor.close();
        return infos;
    }


    /**
     * 初始化GroupInfo
     *
     * @param allNumber
     * @param infos
     * @return
     */
    private List<ContactInfo> initGroupInfo(List<ContactInfo> allNumber, List<ContactInfo> infos) {
        // Merges membership rows into contacts in one pass, like merging two sorted lists.
        // allNumber is sorted by id here, and infos must already be in ascending id order. Each
        // contact collects the group id of every row that has its id.
        int NumLen = allNumber.size();
        int GroupLen = infos.size();
        Collections.sort(allNumber, new ContactUtils.IdComparator());

        if (NumLen != 0 && GroupLen != 0) {
            // Contacts with an id above the largest grouped id can have no memberships, so the
            // loop returns as soon as it reaches one.
            int GroupMax = infos.get(infos.size() - 1).ContactId;
            int i = 0, j = 0;
            // Example: contacts 3 and 5 against rows (3,g1), (3,g2), (5,g1). Contact 3 adds g1 and
            // g2, then stops at the row for 5 with last still 0. Contact 5 restarts at 0, moves
            // last past both rows for 3, and adds g1.
            for (; i < NumLen; ) {
                ContactInfo single = allNumber.get(i);
                if (single.ContactId > GroupMax) {
                    return allNumber;
                }
                // 下一个联系人从第一次匹配的位置继续查找
                int last = j;
                for (; j < GroupLen; j++) {
                    ContactInfo contactInfo = infos.get(j);
                    // The rows are sorted, so a larger id ends the scan for this contact.
                    if (contactInfo.ContactId > single.ContactId) {
                        break;
                    }
                    if (single.ContactId == contactInfo.ContactId) {
                        single.GroupId.add(contactInfo.GroupId.get(0));
                    } else {
                        // A row with a smaller id can match neither this contact nor any later
                        // one, so the restart point moves past it.
                        last = j + 1;
                    }
                }
                i++;
                // j goes back to the first match, so a contact id that shows up twice still sees
                // the same memberships.
                j = last;
            }
        }
        return allNumber;
    }

    /**
     * 删除调两个列表一样的数据
     *
     * @param ContactList
     * @param Grouped
     * @return
     */
    private List<ContactInfo> removeAll(List<ContactInfo> ContactList,
                                        List<ContactInfo> Grouped) {
        for (ContactInfo c : ContactList) {
            for (ContactInfo c1 : Grouped) {
                if (c.ContactId == c1.ContactId) {
                    ContactList.remove(c);
                }
            }
        }
        return ContactList;
    }

    public String getSortKey(String sortKeyString) {

        // Takes the first character, upper-cased, and keeps it only if it lies from "A" to "Z".
        // For example "zhang" gives "Z" and "9" gives "#".
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.compareTo("A") >= 0 && key.compareTo("Z") <= 0) {
            return key;
        }
        return "#";  //获取首字母
    }

    /**
     * 此联系人是否存在于此组
     *
     * @param contactInfo
     * @param GroupId
     * @return
     */
    public boolean isInGroup(ContactInfo contactInfo, int GroupId) {
        // Linear scan of the contact's group ids; a contact with no ids is never in a group.
        int len = contactInfo.GroupId.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (contactInfo.GroupId.get(i) == GroupId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 去掉号码中的非数字字符
     */
    public static String replaceSpaceStr(String str) {

        // Blank or null input gives "". Otherwise only ASCII digits are kept. When the trimmed
        // input starts with "+86", the first two kept digits are cut. Example: "+86 138 1234"
        // keeps "861381234" and returns "1381234".
        if (StringUtils.isBlank(str)) {
            return "";
        } else {
            StringBuffer stringbuffer = new StringBuffer();
            int len = str.length();
            String temp;
            for (int i = 0; i < len; i++) {
                temp = str.substring(i, i + 1);
                if (isNumeric(temp)) {
                    stringbuffer.append(temp);
                }
            }
            // 处理+86开头的号码
            String tempstr = stringbuffer.toString();

            if (str.trim().startsWith("+86")) {
                tempstr = tempstr.substring(2, tempstr.length());
            }

            return tempstr;
        }


    }

    private static boolean isNumeric(String str) {
        // Each call gets exactly one character, so this tests whether that character is an ASCII
        // digit.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();

    }

    /**
     * 判断是否有开启读通讯录权限
     *
     * @return
     */
    private boolean isHaveReadPermission() {
        // Gates GetLocalContact: when READ_CONTACTS is not granted, no contact query is made.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

}
