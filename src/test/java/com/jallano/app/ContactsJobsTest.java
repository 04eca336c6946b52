package com.jallano.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.contacts.ContactGroup;
import com.jallano.app.contacts.ContactInfo;
import com.jallano.app.contacts.ContactUtils;
import com.jallano.app.contacts.ContactsUtils;
import com.jallano.app.mms.SendMms;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.UserUtils;
import com.jallano.app.vms.SendVms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 30-36: the contacts tab (MainActivity's start destination), contacts, groups, members and picking
 * recipients, against the contacts provider stand-in holding the contacts of seed().
 */
public class ContactsJobsTest extends AppTest {
    private static final String READ = Manifest.permission.READ_CONTACTS;
    private static final String WRITE = Manifest.permission.WRITE_CONTACTS;
    /**
     * The exact text the tab shows while the contact permissions are missing; showing() matches a
     * whole TextView text, not a substring.
     */
    private static final String RATIONALE = "在发送短信，彩信，视频短信，活动/会议/通知时，需要选择通讯录成员才能发送。";
    /**
     * One over the 20-character limit; nameAndNumberRules takes substring(1) to get exactly 20.
     */
    private static final String LONG_NAME = "一二三四五六七八九十一二三四五六七八九十一"; // 21 characters

    /**
     * Raw contacts 1-8 (艾米 repeats 安娜's number), groups 1 家人 {安娜, 陈晨} and 2 同事 {白雪, 陈晨, 程东, 丁一};
     * Tom and 3M客服 are in no group.
     */
    private void seed() {
        // Numbers are written in several forms so the lists can check normalising: "138 0000 0002"
        // becomes 13800000002, "+86 138-0000-0003" becomes 13800000003 and "8613900000006" becomes
        // 13900000006.
        String[][] people = {{"安娜", "13800000001"}, {"白雪", "138 0000 0002"}, {"陈晨", "+86 138-0000-0003"},
                {"程东", "13800000004"}, {"丁一", "13800000005"}, {"Tom", "8613900000006"},
                {"3M客服", "13900000007"}, {"艾米", "138 0000 0001"}};
        // Raw contact ids follow this order (安娜 is 1, 艾米 is 8), and the members table below refers
        // to them by id, so the order must not change.
        for (String[] p : people) ContactUtils.addContact(app, p[0], p[1]);
        // Groups get ids by creation order: 家人 is 1 and 同事 is 2.
        ContactGroup groups = new ContactGroup(app);
        groups.addContactGroup("家人");
        groups.addContactGroup("同事");
        // Each pair is {raw contact id, group id}; {3, 1} and {3, 2} put 陈晨 in both groups.
        int[][] members = {{1, 1}, {3, 1}, {2, 2}, {3, 2}, {4, 2}, {5, 2}};
        for (int[] m : members) groups.addContactToGroup(m[0], m[1]);
    }

    /**
     * Permissions are granted and contacts seeded before the screen opens, so the tab loads groups
     * at start instead of showing the permission rationale.
     */
    private MainActivity contactsTab() {
        shadowOf(app).grantPermissions(READ, WRITE);
        seed();
        return open(MainActivity.class);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void job30_tabListsGroupsAndAsksForPermissionOnce() {
        // Replaces the provider registered in setUp with one that records its cursors; it has to
        // come before seed() so the contacts land in this provider.
        Robolectric.setupContentProvider(Counted.class, "com.android.contacts");
        seed();
        MainActivity main = open(MainActivity.class);
        // With no permission granted, the tab shows the rationale and asks for READ and WRITE
        // together in one request.
        assertTrue(showing(main, RATIONALE));
        assertEquals(Arrays.asList(READ, WRITE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_rbacSetting).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.slv_groupList).getVisibility());
        click(main, R.id.set_rbac);
        // The settings button opens this app's details page in system settings.
        Intent settings = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.jallano.app", settings.getDataString());

        // A second open neither shows the rationale nor asks again, yet the settings panel stays
        // visible.
        MainActivity again = open(MainActivity.class);
        assertFalse(showing(again, RATIONALE));
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_rbacSetting).getVisibility());

        // Permissions are granted first and then the result is delivered to the first screen with
        // request code 1005; waitFor is needed because the list shows only after groups load.
        shadowOf(app).grantPermissions(READ, WRITE);
        main.onRequestPermissionsResult(1005, new String[]{READ, WRITE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> main.findViewById(R.id.slv_groupList).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_rbacSetting).getVisibility());
        // Ungrouped counts 2 (3M客服 and Tom): 艾米 is in no group, but her number is 安娜's and 安娜 is
        // in 家人, so she is not counted.
        assertEquals(Arrays.asList("家人(2)", "同事(4)", "未分组联系人(2)"), groupRows(main));
        // Clearing HANDED first keeps only the cursors that this getAllGroupInfo call opens; each
        // must be closed by the time it returns.
        Counted.HANDED.clear();
        assertEquals(2, new ContactGroup(app).getAllGroupInfo().size());
        for (Cursor c : Counted.HANDED) assertTrue(c.isClosed());
    }

    @Test
    public void job31_addContactChecksNameAndNumber() {
        MainActivity main = contactsTab();
        Dialog form = menu(main, R.id.addContact);
        // Checks run in this order: empty name, name over 20, empty number, too short (10 digits),
        // not starting with 1 (11 digits starting with 2); each refusal leaves the form open.
        refused(form, "联系人名称不能为空");
        text(form, R.id.et_contactName, LONG_NAME);
        refused(form, "联系人名称不能超过20个字符");
        text(form, R.id.et_contactName, "王五");
        refused(form, "联系电话不能为空");
        text(form, R.id.et_userNumber, "1380000000");
        refused(form, "请输入正确的手机号码");
        text(form, R.id.et_userNumber, "23800000008");
        refused(form, "请输入正确的手机号码");
        text(form, R.id.et_userNumber, "13800000008");
        // A valid entry closes the form, and the new contact, being in no group, raises the
        // ungrouped count from 2 to 3.
        click(form, R.id.btn_submit);
        assertFalse(form.isShowing());
        assertEquals(Arrays.asList("家人(2)", "同事(4)", "未分组联系人(3)"), groupRows(main));
        assertTrue(numbers(new ContactGroup(app).GetLocalContact()).contains("13800000008"));
    }

    @Test
    public void job32_groupsAreCreatedRenamedAndDeleted() {
        MainActivity main = contactsTab();
        Dialog form = menu(main, R.id.addGroup);
        refused(form, "组名不能为空");
        text(form, R.id.et_groupName, LONG_NAME);
        refused(form, "组名不能超过20个字符");
        text(form, R.id.et_groupName, "朋友");
        click(form, R.id.btn_submit);
        // A new group is placed after the existing ones and before the ungrouped row, with count
        // 0.
        assertEquals(Arrays.asList("家人(2)", "同事(4)", "朋友(0)", "未分组联系人(2)"), groupRows(main));

        // Position 2 is the new 朋友 group; the rename form opens prefilled with its current name.
        Dialog rename = longPress(main, 2, R.id.tv_rename);
        assertEquals("朋友", ((TextView) rename.findViewById(R.id.et_groupName)).getText().toString());
        text(rename, R.id.et_groupName, "");
        refused(rename, "组名不能为空");
        text(rename, R.id.et_groupName, "好友");
        click(rename, R.id.btn_submit);
        assertEquals(Arrays.asList("家人(2)", "同事(4)", "好友(0)", "未分组联系人(2)"), groupRows(main));

        // Ticks 家人 and 好友. Deleting them frees 安娜 only, since 陈晨 is still in 同事, so ungrouped goes
        // from 2 to 3.
        tick(groupRow(main, 0), R.id.checkBox4);
        tick(groupRow(main, 2), R.id.checkBox4);
        menu(main, R.id.delGroup);
        assertEquals("确定删除选中的分组吗？", dialogMessage());
        confirm();
        assertEquals(Arrays.asList("同事(4)", "未分组联系人(3)"), groupRows(main));

        // Deleting 同事 through the long-press menu leaves all seven distinct numbers ungrouped and
        // no group in the provider.
        longPress(main, 0, R.id.tv_delGroup);
        assertEquals("确定删除分组“同事”吗？", dialogMessage());
        confirm();
        assertEquals(Arrays.asList("未分组联系人(7)"), groupRows(main));
        assertTrue(new ContactGroup(app).getAllGroupInfo().isEmpty());
    }

    @Test
    public void job33_membersWithLettersJumpAndRemoval() {
        MainActivity main = contactsTab();
        // Position 1 is 同事 (group id 2).
        ContactList members = openGroup(main, 1);
        assertEquals("同事", text(members, R.id.label_title));
        assertEquals(Arrays.asList("白雪", "陈晨", "程东", "丁一"), rows(members, R.id.tv_contactName));
        // 陈晨 and 程东 share the letter C, so the second of them shows no header.
        assertEquals(Arrays.asList("B", "C", "", "D"), headers(members));
        // Side-index jumps scroll so that the letter's first row is on top: D is row 3 (丁一) and C
        // is row 1 (陈晨).
        jump(members, "D");
        assertEquals(3, firstShown(members));
        jump(members, "C");
        assertEquals(1, firstShown(members));

        // 陈晨 is selected through its check box and 程东 by tapping the whole row; both selections
        // are removed together.
        tick(row(members, 1), R.id.checkBox);
        row(members, 2).performClick();
        click(members, R.id.ll_delContact);
        assertEquals("确定要从分组中删除选中的联系人吗？", dialogMessage());
        confirm();
        assertEquals(Arrays.asList("白雪", "丁一"), rows(members, R.id.tv_contactName));
        // 陈晨 leaves group 2 but keeps group 1.
        ContactInfo chen = byName(new ContactGroup(app).GetLocalContact(), "陈晨");
        assertEquals(Arrays.asList(1), chen.GroupId);
    }

    @Test
    public void job34_addListFiltersJumpsOnScreenAndAdds() {
        MainActivity main = contactsTab();
        ContactList members = openGroup(main, 1);
        click(members, R.id.btn_adds);
        Intent add = nextStarted();
        // The add screen gets the group id (2 for 同事) and not the list position.
        assertEquals(2, add.getIntExtra("mGroupId", -1));
        AddList addList = open(AddList.class, add);
        assertEquals("加入成员", text(addList, R.id.label_title));
        // Only contacts outside the group are offered; 艾米 is folded into 安娜 through the shared
        // number.
        assertEquals(Arrays.asList("3M客服", "安娜", "Tom"), rows(addList, R.id.tv_contactName));
        jump(addList, "T");
        assertEquals(2, firstShown(addList));

        // On this screen btn_adds opens the search box; matching works on names ("安") and on parts
        // of numbers ("0006" finds Tom).
        click(addList, R.id.btn_adds);
        assertEquals(View.VISIBLE, addList.findViewById(R.id.cl_searchBox).getVisibility());
        type(addList, R.id.tv_searchContent, "安");
        assertEquals(Arrays.asList("安娜"), rows(addList, R.id.tv_contactName));
        type(addList, R.id.tv_searchContent, "0006");
        assertEquals(Arrays.asList("Tom"), rows(addList, R.id.tv_contactName));
        // Tom is ticked while filtered. With the later filter matching nothing, invert changes no
        // row, so Tom stays ticked.
        tick(row(addList, 0), R.id.checkBox);
        type(addList, R.id.tv_searchContent, "无此人");   // no match: invert touches no hidden row
        click(addList, R.id.radioReverse);
        click(addList, R.id.iv_searchClose);
        assertEquals(View.GONE, addList.findViewById(R.id.cl_searchBox).getVisibility());
        assertEquals(3, rows(addList, R.id.tv_contactName).size());
        // After closing search, row 1 (安娜) is selected by a tap, so Tom and 安娜 are added and the
        // screen finishes with result code 101.
        row(addList, 1).performClick();
        click(addList, R.id.btnEnter);
        assertTrue(addList.isFinishing());
        assertEquals(101, shadowOf(addList).getResultCode());

        // Delivering result 101 reloads the members: 安娜 and Tom join, giving six rows in letter
        // order.
        shadowOf(members).receiveResult(add, 101, null);
        assertEquals(Arrays.asList("安娜", "白雪", "陈晨", "程东", "丁一", "Tom"), rows(members, R.id.tv_contactName));
        assertTrue(byName(new ContactGroup(app).GetLocalContact(), "Tom").GroupId.contains(2));
    }

    @Test
    public void job35_allContactsPickRecipientsForEachSendScreen() {
        shadowOf(app).grantPermissions(READ, WRITE);
        seed();
        pickRecipients(Send.class);
        pickRecipients(SendMms.class);
        pickRecipients(SendVms.class);
    }

    /** From the screen's contacts icon to AllContactList, ticks 白雪 and 丁一, and back. */
    private void pickRecipients(Class<? extends Activity> type) {
        // The controller is kept so the screen can be stopped and restarted around the pick;
        // sendTime "" is the same extra the tab's sends carry.
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(type, new Intent(app, type).putExtra("sendTime", "")).setup();
        Activity send = screen.get();
        idle();
        click(send, R.id.iv_chooseOpen);
        Intent pick = nextStarted();
        assertEquals("send", pick.getStringExtra("source"));
        // Stopping and then restarting runs the return path, on which the send screen takes up the
        // chosen recipients.
        screen.pause().stop();
        AllContactList all = open(AllContactList.class, pick);
        assertEquals("全部联系人", text(all, R.id.label_title));
        // In AllContactList's order (3M客服, 安娜, 白雪, 陈晨, 程东, 丁一, Tom), row 2 is 白雪 and row 5 is 丁一.
        tick(row(all, 2), R.id.checkBox);
        row(all, 5).performClick();
        click(all, R.id.btnEnter);
        assertTrue(all.isFinishing());
        screen.restart().resume();
        idle();
        // Recipients arrive as comma-separated numbers in et_writeContact.
        assertEquals(set("13800000002", "13800000005"), recipients(send));
        // The next call expects exactly two numbers, so numbers left in the draft would break its
        // check.
        type(send, R.id.et_writeContact, "");   // the user clears the draft's recipients
    }

    @Test
    public void job36_tickedGroupsAndMembersBecomeSendRecipients() {
        MainActivity main = contactsTab();
        // A logged-in account is needed, otherwise btnEnter stops at the guest alert.
        logIn(main);
        tick(groupRow(main, 0), R.id.checkBox4);
        click(main, R.id.btnEnter);
        // 家人 gives 安娜's and 陈晨's numbers, the latter normalised.
        assertEquals(set("13800000001", "13800000003"), sendsTo());

        // Select all gives seven numbers: 艾米's duplicate is sent once.
        click(main, R.id.radioAll);
        click(main, R.id.btnEnter);
        assertEquals(set("13900000007", "13800000001", "13800000002", "13800000003", "13800000004",
                "13800000005", "13900000006"), sendsTo());

        // From a group's member screen, only the ticked members (白雪) are sent.
        ContactList members = openGroup(main, 1);
        tick(row(members, 0), R.id.checkBox);
        click(members, R.id.btnEnter);
        assertEquals(set("13800000002"), sendsTo());

        // the long-press menu's "发送短信" sends to that group alone
        longPress(main, 0, R.id.tv_sendSMS);
        assertEquals(set("13800000001", "13800000003"), sendsTo());
    }

    // ------------------------------------------------------------------ rules

    /** Numbers lose "+86"/"86", spaces and dashes; one row per number (first raw contact); letters and "#". */
    @Test
    public void contactListRules_numbersDuplicatesLettersAndFilteredIndex() {
        // AllContactList is opened straight from the intent, with the source extra a send screen
        // would put.
        shadowOf(app).grantPermissions(READ, WRITE);
        seed();
        AllContactList all = open(AllContactList.class, new Intent().putExtra("source", "send"));
        assertEquals(Arrays.asList("3M客服", "安娜", "白雪", "陈晨", "程东", "丁一", "Tom"),
                rows(all, R.id.tv_contactName));
        assertEquals(Arrays.asList("13900000007", "13800000001", "13800000002", "13800000003", "13800000004",
                "13800000005", "13900000006"), rows(all, R.id.tv_userNumber));
        // 3M客服 starts with a digit and goes under "#", placed first; the second C row shows no
        // header.
        assertEquals(Arrays.asList("#", "A", "B", "C", "", "D", "T"), headers(all));

        // while a filter is on, the side index looks the letter up in the filtered rows
        click(all, R.id.btn_adds);
        // The filter matches the five 138 numbers; inside them D is row 4.
        type(all, R.id.tv_searchContent, "1380000000");
        assertEquals(Arrays.asList("安娜", "白雪", "陈晨", "程东", "丁一"), rows(all, R.id.tv_contactName));
        jump(all, "D");
        assertEquals(4, firstShown(all));

        // select all and invert act on the rows on screen only
        click(all, R.id.radioAll);
        assertEquals("取消", text(all, R.id.radioAll));
        tick(row(all, 0), R.id.checkBox);
        click(all, R.id.radioReverse);
        click(all, R.id.iv_searchClose);
        assertEquals(Arrays.asList("安娜"), checkedNames(app.contactList));
        click(all, R.id.btn_adds);
        type(all, R.id.tv_searchContent, "无此人");   // no match: invert touches no hidden row
        click(all, R.id.radioReverse);
        click(all, R.id.iv_searchClose);
        assertEquals(Arrays.asList("安娜"), checkedNames(app.contactList));

        // the letter strips drawn over a list let a first contact without a letter through
        RecyclerView list = all.findViewById(R.id.slv_contactList);
        // A null sortLetters on the first contact must not break the letter strips; the draw only
        // has to finish without throwing.
        app.contactList.get(0).sortLetters = null;
        new ContactsUtils(all).initPinyin(all, list, app.contactList);
        layout(list, 1000, 1000);
        list.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));

        // getContacts reads the phone's contacts and the SIM's
        Robolectric.setupContentProvider(Sim.class, "icc");
        assertEquals(set("13900000007", "13800000001", "13800000002", "13800000003", "13800000004", "13800000005",
                "13900000006", "13700000008"), new HashSet<>(numbers(ContactUtils.getContacts(app))));
    }

    /** Select all / invert / the ungrouped row on the tab, an empty selection, and the guest gate. */
    @Test
    public void tabSendRules_selectAllInvertUngroupedAndGuest() {
        // As a guest, btnEnter shows the alert and starts nothing until OK, which then opens
        // Register.
        MainActivity main = contactsTab();
        click(main, R.id.btnEnter);
        assertEquals("您当前是游客登录，不能使用此功能。现在就去注册登录吧。", dialogMessage());
        assertNull(nextStarted());
        confirm();
        assertEquals(Register.class.getName(), nextStarted().getComponent().getClassName());

        logIn(main);
        // Select all toggles its label between 取消 and 全选; after two presses nothing is selected,
        // and Send opens with no recipients.
        click(main, R.id.radioAll);
        assertEquals("取消", text(main, R.id.radioAll));
        click(main, R.id.radioAll);
        assertEquals("全选", text(main, R.id.radioAll));
        click(main, R.id.btnEnter);
        assertEquals(set(), sendsTo());

        // With 家人 and 同事 ticked, invert leaves only the ungrouped row ticked.
        tick(groupRow(main, 0), R.id.checkBox4);
        tick(groupRow(main, 1), R.id.checkBox4);
        click(main, R.id.radioReverse);
        // The row view is captured before notifyDataSetChanged, so the tap below lands on a stale
        // view.
        View row = groupRow(main, 0);
        ((RecyclerView) main.findViewById(R.id.slv_groupList)).getAdapter().notifyDataSetChanged();
        tick(row, R.id.checkBox4);   // tapped before the list's next layout: let go
        assertEquals(Arrays.asList(false, false, true), groupTicks(main));
        click(main, R.id.btnEnter);
        // The ungrouped row sends Tom's and 3M客服's numbers.
        assertEquals(set("13900000006", "13900000007"), sendsTo());

        // The ungrouped screen hides adding and the bottom bar and labels its button 确定.
        ContactList ungrouped = openGroup(main, 2);
        assertEquals(Arrays.asList("3M客服", "Tom"), rows(ungrouped, R.id.tv_contactName));
        assertEquals(View.GONE, ungrouped.findViewById(R.id.btn_adds).getVisibility());
        assertEquals(View.GONE, ungrouped.findViewById(R.id.ll_moreBottom).getVisibility());
        assertEquals("确定", text(ungrouped, R.id.btnEnter));

        // 陈晨's second number is in both of 陈晨's groups
        ContentValues phone = new ContentValues();
        phone.put(Phone.RAW_CONTACT_ID, 3);
        phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "13800000009");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        app.contactList = null;   // read anew, as after a restart
        app.groupList = null;
        main = open(MainActivity.class);
        tick(groupRow(main, 0), R.id.checkBox4);
        click(main, R.id.btnEnter);
        assertEquals(set("13800000001", "13800000003", "13800000009"), sendsTo());
    }

    /** 20 characters is the longest name accepted; a number needs 11+ characters starting with "1". */
    @Test
    public void nameAndNumberRules_limitsAreInclusive() {
        MainActivity main = contactsTab();
        // Twenty characters is accepted; the new group is at index 2, after the two seeded ones.
        String twenty = LONG_NAME.substring(1);
        Dialog form = menu(main, R.id.addGroup);
        text(form, R.id.et_groupName, twenty);
        click(form, R.id.btn_submit);
        assertFalse(form.isShowing());
        assertEquals(twenty, new ContactGroup(app).getAllGroupInfo().get(2).getGroupName());

        form = menu(main, R.id.addContact);
        text(form, R.id.et_contactName, twenty);
        // "+8613800000009" is refused even though the lists would strip "+86", so the check
        // applies to the text as typed.
        text(form, R.id.et_userNumber, "+8613800000009");
        refused(form, "请输入正确的手机号码");
        // "12345678901" passes: only its length and leading 1 are checked, not a real prefix.
        text(form, R.id.et_userNumber, "12345678901");
        click(form, R.id.btn_submit);
        assertFalse(form.isShowing());
        assertEquals("12345678901", byName(new ContactGroup(app).GetLocalContact(), twenty).userNumber);
        assertEquals(Arrays.asList("家人(2)", "同事(4)", twenty + "(0)", "未分组联系人(3)"), groupRows(main));
    }

    // ------------------------------------------------------------------ helpers

    /** The contacts stand-in, keeping each cursor it hands out. */
    public static class Counted extends ContactsProvider {
        /**
         * HANDED is static and keeps growing across calls, so job30 clears it before the call it
         * checks.
         */
        static final List<Cursor> HANDED = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same cursor is recorded and returned, so when the caller closes it, isClosed
            // shows that.
            Cursor c = super.query(uri, projection, selection, args, order);
            HANDED.add(c);
            return c;
        }
    }

    /** A SIM's contacts (content://icc/adn), in a wrapper cursor as a phone's resolver hands them out. */
    public static class Sim extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The SIM row has only name and number columns, and its number carries spaces to test
            // normalising.
            MatrixCursor c = new MatrixCursor(new String[]{"name", "number"});
            c.addRow(new Object[]{"小林", "137 0000 0008"});
            return new CursorWrapper(c);
        }

        /**
         * Only query is used by these tests; the other members are inert.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void logIn(Activity screen) {
        String phone = newPhone();
        server.addAccount(phone, "123456");
        new UserUtils(screen).login(phone, "123456");
        waitFor(() -> phone.equals(HfyApplication.userInfo.getUsername()));
        started(MainActivity.class);
    }

    /** Picks an item of the tab's "更多" menu; returns the newest dialog. */
    private Dialog menu(MainActivity main, int item) {
        // The more button opens the popup; the chosen item's form dialog is then the newest one.
        pickMenuItem(main, R.id.tv_more, item);
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses a group's name and picks an entry of its menu; returns the newest dialog. */
    private Dialog longPress(MainActivity main, int position, int entry) {
        // The long press opens the group's menu dialog; after an entry is clicked, the newest
        // dialog is the one that entry opened.
        assertTrue(groupRow(main, position).findViewById(R.id.tv_groupName).performLongClick());
        idle();
        click(ShadowDialog.getLatestDialog(), entry);
        return ShadowDialog.getLatestDialog();
    }

    private ContactList openGroup(MainActivity main, int position) {
        // Tapping the group name starts ContactList; idle lets the start be recorded before it is
        // read.
        groupRow(main, position).findViewById(R.id.tv_groupName).performClick();
        idle();
        return open(ContactList.class, nextStarted());
    }

    /** The recipients of the Send screen just started; then clears them as the user would (they stay in the draft). */
    private Set<String> sendsTo() {
        // Every send from the contacts screens is expected to carry an empty sendTime.
        Intent intent = nextStarted();
        assertEquals("", intent.getStringExtra("sendTime"));
        Send send = open(Send.class, intent);
        Set<String> numbers = recipients(send);
        type(send, R.id.et_writeContact, "");
        return numbers;
    }

    private void text(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    /** Submitting the form shows this alert; after OK the form is still open. */
    private void refused(Dialog form, String message) {
        // The alert's OK must leave the form showing, so the next value can be typed into it.
        click(form, R.id.btn_submit);
        assertEquals(message, dialogMessage());
        confirm();
        assertTrue(form.isShowing());
    }

    private void tick(View row, int box) {
        assertTrue(row.findViewById(box).performClick());
        idle();
    }

    /** A row of a list, laid out tall enough to hold every row. */
    private static View rowOf(RecyclerView list, int position) {
        // At 5000 high every row gets a view holder; rows not laid out would give null.
        layout(list, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View groupRow(Activity main, int position) {
        return rowOf(main.findViewById(R.id.slv_groupList), position);
    }

    private View row(Activity screen, int position) {
        return rowOf(screen.findViewById(R.id.slv_contactList), position);
    }

    private List<String> groupRows(Activity main) {
        RecyclerView list = main.findViewById(R.id.slv_groupList);
        List<String> names = new ArrayList<>();
        // Each row is fetched after a fresh layout; the count comes from the adapter, not from
        // child views.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(rowOf(list, i), R.id.tv_groupName));
        }
        return names;
    }

    private List<Boolean> groupTicks(Activity main) {
        RecyclerView list = main.findViewById(R.id.slv_groupList);
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ticks.add(((android.widget.CheckBox) rowOf(list, i).findViewById(R.id.checkBox4)).isChecked());
        }
        return ticks;
    }

    /** The given text of each row shown (none when the list is hidden). */
    private List<String> rows(Activity screen, int textId) {
        RecyclerView list = screen.findViewById(R.id.slv_contactList);
        List<String> texts = new ArrayList<>();
        // A hidden list counts as showing no rows, whatever the adapter holds.
        if (list.getVisibility() != View.VISIBLE) return texts;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(rowOf(list, i), textId));
        }
        return texts;
    }

    /** Each row's letter header, "" where it is hidden. */
    private List<String> headers(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.slv_contactList);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A header hidden for a repeated letter is recorded as "".
            TextView header = rowOf(list, i).findViewById(R.id.tv_firstPinYin);
            letters.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
        }
        return letters;
    }

    /** Touches the side index on a letter. */
    private void jump(Activity screen, String letter) {
        // 27 entries in 270 pixels make each letter 10 high; y is the middle of its cell, so D
        // (index 3) is touched at 35.
        View bar = screen.findViewById(R.id.school_friend_sidrbar);
        layout(bar, 30, 270);
        float y = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) * 10 + 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, y, 0));
        // The floating letter view must show the touched letter before the touch is released.
        assertEquals(letter, text(screen, R.id.school_friend_dialog));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, y, 0));
    }

    /** The top row once the list is laid out one short row high. */
    private int firstShown(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.slv_contactList);
        // At 10 high only one row fits, so the first visible position is the row the jump scrolled
        // to.
        layout(list, 1000, 10);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private Set<String> recipients(Activity send) {
        Set<String> numbers = new HashSet<>();
        // Empty pieces are skipped, so an empty field gives an empty set rather than {""}.
        for (String n : text(send, R.id.et_writeContact).split(",")) {
            if (!n.isEmpty()) numbers.add(n);
        }
        return numbers;
    }

    private static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    private static List<String> numbers(List<ContactInfo> contacts) {
        List<String> numbers = new ArrayList<>();
        for (ContactInfo c : contacts) numbers.add(c.userNumber);
        return numbers;
    }

    private static List<String> checkedNames(List<ContactInfo> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactInfo c : contacts) if (c.isChecked) names.add(c.contactName);
        return names;
    }

    private static ContactInfo byName(List<ContactInfo> contacts, String name) {
        for (ContactInfo c : contacts) if (name.equals(c.contactName)) return c;
        // Fails the test when no contact has this name, instead of returning null.
        throw new AssertionError("no contact " + name);
    }

    /** Whether a text view on the screen holds exactly this text. */
    private static boolean showing(Activity screen, String text) {
        return holds(screen.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first through every view under this one; only exact text matches count.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (holds(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
