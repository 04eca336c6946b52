/*
 * Collects phone numbers from the device contacts and the SIM card into one shared static list,
 * and offers helpers to clean numbers, sort entries and insert or delete contacts. getContacts
 * must run first. It resets the static contactList and fills it from the phone contacts.
 * GetSimContact then appends SIM entries to that same list before it is sorted by sort letter and
 * stripped of equal entries. GetNumber normalises numbers so that formatting and a +86 or 86
 * prefix don't make one number look like two.
 */
package com.jallano.app.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ContactUtils {
    private static TextView textView;

    private static ArrayList<ContactInfo> mailList = new ArrayList<ContactInfo>();
    private static String numberStr;
    private static String[] wNumStr = null;


    /**
     * Shared by getContacts and GetSimContact. It is replaced on every getContacts call, so a list
     * returned earlier is not touched by later calls.
     */
    private static ArrayList<ContactInfo> contactList;

    /**
     * Holds the cursor of the SIM query in progress and is closed once that query's rows are read.
     */
    private static Cursor mCursor = null;

    public static ArrayList<ContactInfo> getContacts(final Context context) {
        // getContacts resets the shared list and adds the phone list built in GetLocalContact; the
        // two SIM readers add to it.
        contactList = new ArrayList<ContactInfo>();
        // The phone contacts go in first, already de-duplicated by number.
        contactList.addAll(GetLocalContact(context));
        // Two SIM provider URIs are tried in turn; one that fails or returns no cursor adds
        // nothing.
        GetSimContact(context, "content://icc/adn");
        GetSimContact(context, "content://sim/adn");
        /**sort and remove duplicated data*/
        if (contactList.size() != 0) {
            Mycomparator comparator = new Mycomparator();
            Collections.sort(contactList, comparator);
            // removeDuplicateData changes the sorted list in place and decides equality with
            // ContactInfo.equals.
            contactList = (ArrayList<ContactInfo>) removeDuplicateData(contactList);
        }
        return contactList;
    }


    private static List<ContactInfo> GetLocalContact(Context context) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        List<ContactInfo> ContactList = new ArrayList<ContactInfo>();
        Set<String> s = new HashSet<String>();
        // There is no permission check here. An entry whose number cleans to "" is kept once,
        // because "" also goes into the set.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        while (cursor.moveToNext()) {
            ContactInfo contact = new ContactInfo();
            contact.userNumber = GetNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            contact.contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contact.ContactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            contact.isChecked = false;
            // The first row for each cleaned number wins, and later rows with the same number are
            // dropped.
            if (!s.contains(contact.userNumber)) {
                String pinyin = Pinyin.toPinyin(contact.contactName.charAt(0));
                contact.sortLetters = getSortKey(pinyin);

                s.add(contact.userNumber);
                ContactList.add(contact);
            }
        }
        cursor.close();
        return ContactList;
    }


    private static void GetSimContact(Context context, String tempnumberUrl) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(tempnumberUrl));

            Uri uri = intent.getData();
            mCursor = context.getContentResolver().query(uri, null, null, null, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ContactInfo contact = new ContactInfo();

                    int nameIdx = mCursor.getColumnIndex("name");
                    contact.contactName = mCursor.getString(nameIdx);
                    String pinyin = Pinyin.toPinyin(contact.contactName.charAt(0));
                    contact.sortLetters = getSortKey(pinyin);
                    int numberIdx = mCursor.getColumnIndex("number");
                    contact.userNumber = mCursor.getString(numberIdx);
                    contact.userNumber = GetNumber(contact.userNumber);
                    contact.isChecked = false;
                    // Only numbers that IsUserNumber accepts are appended, straight into the
                    // shared contactList, so getContacts must have created that list first.
                    if (IsUserNumber(contact.userNumber) && !IsContain(mailList, contact.userNumber))
                        contactList.add(contact);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing SIM provider, is logged and ignored so the phone
            // contacts are still returned.
            Log.i("eoe", e.toString());
        }
    }


    //判断是否已经包含
    private static boolean IsContain(ArrayList<ContactInfo> mailList2, String userNumber) {
        for (int i = 0; i < mailList2.size(); i++) {
            if (userNumber.equals(mailList2.get(i).userNumber))
                return true;
        }
        return false;
    }

    //判断是否已经包含
    private static boolean IsAlreadyCheck(String[] numbers, String number) {
        // Exact string match against each entry; an empty array gives false.
        for (int i = 0; i < numbers.length; i++) {
            if (number.equals(numbers[i]))
                return true;
        }
        return false;
    }

    //去掉可以自动补全的号码
    private String GetNotInContactNumber(String[] numbers, ArrayList<ContactInfo> contactList) {
        // 判断是否存在于contactList中
        String wnumbers = "";
        // Returns the valid numbers not found in contactList, each preceded by a comma, and blanks
        // the matched entries in the caller's array. Example: ["13812345678", "12"] with an empty
        // list gives ",13812345678", since "12" fails IsUserNumber.
        for (int i = 0; i < numbers.length; i++) {
            if (IsUserNumber(numbers[i])) {
                for (int j = 0; j < contactList.size(); j++) {
                    if (numbers[i].equals(contactList.get(j).userNumber)) {
                        numbers[i] = "";
                        break;
                    }
                }

                if (!numbers[i].equals("")) {
                    wnumbers += "," + numbers[i];
                }
            }
        }
        return wnumbers;
    }

    //标记可以自动补全的号码
    private static void DealWithAutoComplete(ArrayList<ContactInfo> contactList, String number) {
        // 判断是否存在于contactList中

        for (int j = 0; j < contactList.size(); j++) {
            // Marks each unchecked entry with this number as checked, appends ",number" to
            // numberStr and clears the shared text view. Entries that are already checked are left
            // alone.
            if (number.equals(contactList.get(j).userNumber) && contactList.get(j).isChecked == false) {
                contactList.get(j).isChecked = true;
                numberStr += "," + number;
                textView.setText("");
            }
        }
    }

    public static boolean IsUserNumber(String number) {
        // At least 11 characters and starting with "1": "13812345678" passes, "0201234567" does
        // not.
        if (number.length() >= 11) {
            if (number.startsWith("1"))
                return true;
        }
        return false;
    }

    public static String GetNumber(String number) {
        String pnumber = "";
        if (!TextUtils.isEmpty(number)) {
            // Removes hyphens, ASCII spaces and full-width spaces, then one leading "+86" or "86".
            // Example: "+86 138-1234-5678" becomes "13812345678"; empty or null input gives "".
            pnumber = number.replaceAll("-", "").replaceAll(" ", "").replaceAll("　","");

            if (pnumber.startsWith("+86")) {
                pnumber = pnumber.substring(3);
            } else if (pnumber.startsWith("86")) {
                pnumber = pnumber.substring(2);
            }
        }
        return pnumber;
    }

    public static String GetMobile(String tel) {
        if (StringUtils.isEmpty(tel)) {
            return "";
        }
        char[] arr = tel.toCharArray();
        String st = "";
        if (arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                // Keeps only characters from '0' to '9'. A leading "86" is then dropped, so "+86
                // (138)" becomes "138".
                if (arr[i] > '0' - 1 && arr[i] < '9' + 1) {
                    st += arr[i];
                }
            }
        }
        if (st.startsWith("86")) {
            st = st.substring(2);
        }
        return st;
    }

    /**
     * delete duplicated data
     *
     * @param list
     * @return
     */
    static List<ContactInfo> removeDuplicateData(List<ContactInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            // j runs backwards from the end so removing index j never shifts an index still to be
            // checked; each entry is compared with every later one.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    //用于排序的类
    public static class Mycomparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ContactInfo u1 = (ContactInfo) o1;
            ContactInfo u2 = (ContactInfo) o2;
            // Compares sortLetters with a Chinese-locale Collator. Contacts with the same letter
            // keep their earlier relative order because Collections.sort is stable.
            Collator c = Collator.getInstance(Locale.CHINA);
            return (c.compare(u1.sortLetters, u2.sortLetters));
        }
    }

    /**
     * Ascending by ContactId, as initGroupInfo needs.
     */
    public static class IdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ContactInfo u1 = (ContactInfo) o1;
            ContactInfo u2 = (ContactInfo) o2;
            if (u1.ContactId > u2.ContactId)
                return 1;
            else if (u1.ContactId < u2.ContactId)
                return -1;
            return 0;
        }
    }

    public static final String getSortKey(String sortKeyString) {

        // Same rule as ContactGroup.getSortKey, written with a regex: one upper-cased first
        // character from A to Z, else "#".
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        }

        return "#";  //获取首字母
    }


    /**
     * delete the contact
     *
     * @param context
     * @param rawContactId
     */
    public static void delete(Context context, long rawContactId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
        // Deletes the single raw contact addressed by the id appended to the URI.
        contentResolver.delete(rawContactUri, null, null);
    }

    /**
     * add contacts
     *
     * @param context
     */
    public static void addContact(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        context.startActivity(intent);
    }

    /**
     * add contacts
     *
     * @param context
     * @param name
     * @param phoneNumber
     */
    public static void addContact(Context context, String name, String phoneNumber) {
        // Three inserts share one ContentValues, which is cleared between them so keys from one
        // row don't carry into the next. The raw contact id parsed from the first insert links the
        // name and phone rows to it.
        ContentValues values = new ContentValues();
        //first insert empty data, create rawContact
        long rawContactId = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, values));
        values.clear();
        //add name to rawContact
        values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
        values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, name);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();
        //add phoneNumber to rawContact
        values.put(Phone.RAW_CONTACT_ID, rawContactId);
        values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, phoneNumber);
        // The phone row is stored with the mobile phone type.
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();


    }
}
