/*
 * Collects every contact on the device through the Android contacts provider and passes them, as
 * parallel string arrays, to BackupRecoveryHttp.bakAddressBook for upload. getContact walks the
 * contact list and stores each display name. For that contact, getContactInfo then fills in phone
 * numbers, home email, birthday, company, work and home street, and note, and getGroup finds the
 * contact's group memberships and hands each group row id to loadBirth, which appends the group
 * title. Every helper writes into the array slot indexed by the shared field count, so they only
 * work inside getContact's loop, after the arrays are allocated. The activity's stopbl flag is
 * read before each contact and again before the upload; once it is false the loop ends and nothing
 * is sent.
 */
package com.id10000.frame.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Groups;

import com.id10000.PhoneApplication;
import com.id10000.http.BackupRecoveryHttp;
import com.id10000.ui.backup.BackupAndRecoveryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetContactsInfo {
    /**
     * Supplies the content resolver, the progress bar maximum, the stopbl flag and dismiss, and is
     * also handed to bakAddressBook along with the arrays.
     */
    private BackupAndRecoveryActivity activity;
    private List<ContactsContract.Contacts> list;
    // 当前联系人下标，遍历结束后即为已备份条数
    int count = 0;
    /**
     * The arrays below are parallel: index i in each one holds data of the i-th contact row read
     * by getContact. A field a contact lacks stays null, and so does every slot past the point
     * where the loop stopped.
     */
    String name[];
    String addr[];
    String company[];
    /**
     * All kept numbers of one contact joined by commas, for example "a,b,c" after three distinct
     * numbers were read.
     */
    String tels[];
    String email[];
    String remark[];
    /**
     * Group titles of one contact joined by "%|%" instead of a comma, for example "x%|%y" for two
     * groups.
     */
    String group_name[];
    String birthday[];
    String home_addr[];
    private String uid;
    /**
     * Receives one empty message per contact before that contact is read. Its what field is the
     * zero-based index, so 3 contacts produce 0, 1, 2.
     */
    Handler handler;

    /**
     * Only stores its arguments; no query runs until getContact is called.
     */
    public GetContactsInfo(BackupAndRecoveryActivity activity, Handler handler,String uid) {
        this.activity = activity;
        this.handler = handler;
        this.uid = uid;
    }

    public void getContact() {
        // Resets the shared index so that a second run starts writing at slot 0 again; the arrays
        // are reallocated further down, so data from an earlier run is not kept.
        count = 0;
        // android 内容解析者
        ContentResolver resolver = activity.getContentResolver();
        // 查询联系人，得到联系人id、姓名
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER}, null,
                null, null);
        // Column positions are looked up once and reused for every row. HAS_PHONE_NUMBER is
        // requested but not read, so contacts without numbers are included too.
        int idindex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int nameindex = cursor
                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        // The row count sizes all nine arrays, so count can never go beyond count_sum - 1 inside
        // the loop.
        int count_sum = cursor.getCount();
        // With no contacts the cursor is closed, dismiss(5) is queued, and the method returns
        // before any array is allocated or any upload is attempted.
        if (count_sum == 0) {
            cursor.close();
            // dismiss is posted to the UI thread through the application object instead of being
            // called directly; getContact returns before it runs.
            PhoneApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.dismiss(5);
                }
            });
            return;
        }
        // The bar maximum is the contact count plus 40. With 100 contacts it is 140, while this
        // loop only sends the values 0 to 99.
        activity.setProgressMax(cursor.getCount() + 40);
        // Fresh arrays for each run; every slot starts as null, which is what the "!= null" checks
        // in the helpers rely on.
        name = new String[count_sum];
        addr = new String[count_sum];
        company = new String[count_sum];
        tels = new String[count_sum];
        email = new String[count_sum];
        remark = new String[count_sum];
        group_name = new String[count_sum];
        birthday = new String[count_sum];
        home_addr = new String[count_sum];
        // moveToNext is evaluated first, so the cursor advances even on the pass where stopbl
        // turns false. Clearing stopbl ends the loop after the current contact finishes and also
        // blocks the upload below.
        while (cursor.moveToNext() && activity.stopbl) {
            // The message goes out before the contact's details are read, so a value k means
            // contact k is now being processed.
            handler.sendEmptyMessage(count);// 发送消息
            String contactId = cursor.getString(idindex);
            String names = cursor.getString(nameindex);
            // The name is stored before the helpers run, so it is kept even if they fail for this
            // contact.
            name[count] = names;
            // 获取联系人的详细信息和所属分组
            try {
                // getContactInfo runs before getGroup, and both write to slot count. If
                // getContactInfo throws JSONException, getGroup is skipped for this contact, but
                // count still advances, so later contacts keep their own slots.
                getContactInfo(contactId);
                getGroup(contactId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Advancing here is what moves every helper to the next slot; after the loop, count
            // equals the number of contacts handled.
            count++;
        }
        cursor.close();
        // The upload only happens when the loop was not stopped. It sends the full arrays, whose
        // length is count_sum, including any trailing null slots.
        if (activity.stopbl) {
            BackupRecoveryHttp.getInstance().bakAddressBook(uid, name, addr, company, tels, email, remark, group_name, birthday, home_addr, activity);
        }
    }

    /**
     * 获取联系人的号码、邮箱、生日、公司、地址和备注
     */
    public void getContactInfo(String contactId) throws JSONException {
        list = new ArrayList<ContactsContract.Contacts>();
        // Reads all columns of every Data row that belongs to this contact id. One contact yields
        // rows of several mimetypes, such as phone, email, event, organization, postal and note,
        // which the loop sorts out one row at a time.
        Cursor cursor = activity
                .getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + "=" + contactId, null, null);
        // Each row is handled by whichever mimetype branch matches it. Rows of other mimetypes,
        // such as group membership, fall through without effect.
        while (cursor.moveToNext()) {
            String mimetype = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Data.MIMETYPE));
            // Phone rows: the TYPE value picks one of the eighteen type branches below. All of
            // them store the number the same way. TYPE_OTHER, TYPE_OTHER_FAX and TYPE_CUSTOM match
            // none of them, so those numbers are not kept.
            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {// 手机
                int phone_index = cursor.getInt(cursor
                        .getColumnIndex(Phone.TYPE));
                // The branches are independent ifs, but a row has only one TYPE value, so at most
                // one branch stores the number.
                if (phone_index == Phone.TYPE_MOBILE) {// 手机
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    // A number is appended only when it does not already occur as a substring of
                    // tels[count]. So reading "1", "2", "1" gives "1,2". A number contained in one
                    // that is already stored, such as "80" after "1800", is skipped as well.
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            // An empty existing string is replaced instead of appended to, so the
                            // result never begins with a comma.
                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        // The first number for this contact starts the string without a separator.
                        tels[count] = phoneNumber;
                    }
                }
                if (phone_index == Phone.TYPE_HOME) {// 住宅
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_WORK) {// 单位电话
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_FAX_WORK) {// 单位传真
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_FAX_HOME) {// 家庭传真
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_PAGER) {// 寻呼机
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_CALLBACK) {// 回拨号码
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_COMPANY_MAIN) {// 单位总机
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_RADIO) {// 无线装置
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_ASSISTANT) { // 助理
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }
                }
                if (phone_index == Phone.TYPE_CAR) {// 车载电话
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_WORK_PAGER) { // 单位寻呼机
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_ISDN) {// ISDN
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_MAIN) {// 总机
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_TELEX) {// 电报
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_TTY_TDD) {// 聋哑人专用电话
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_WORK_MOBILE) {// 单位手机
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
                if (phone_index == Phone.TYPE_MMS) {// 彩信电话
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (tels[count] != null) {
                        if (tels[count].indexOf(phoneNumber) == -1) {

                            if (tels[count].length() > 0) {
                                tels[count] += "," + phoneNumber;
                            } else {
                                tels[count] = phoneNumber;
                            }
                        }
                    } else {

                        tels[count] = phoneNumber;
                    }

                }
            }
            // Only home email addresses are kept. If several rows match, each one overwrites the
            // previous one, so the last row read wins.
            if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {// 邮箱
                int email_index = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
                if (email_index == Email.TYPE_HOME) {
                    String phoneEmail = cursor.getString(cursor.getColumnIndex(Email.DATA));
                    email[count] = phoneEmail;
                }
            }
            if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                    .equals(mimetype)) {
                // Only birthday events are stored; other event types, such as anniversaries, are
                // ignored. A later birthday row overwrites an earlier one.
                int birt_index = cursor.getInt(cursor
                        .getColumnIndex(Event.TYPE));
                if (birt_index == Event.TYPE_BIRTHDAY) {
                    String birt_name = cursor.getString(cursor
                            .getColumnIndex(Event.DATA));
                    birthday[count] = birt_name;
                }

            }
            if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    .equals(mimetype)) {
                // Only organization rows typed TYPE_CUSTOM are used, and only the company name
                // reaches the company array. Rows typed work or other leave company[count] null.
                int company_index = cursor.getInt(cursor
                        .getColumnIndex(Organization.TYPE));
                if (company_index == Organization.TYPE_CUSTOM) {
                    String company_name = cursor.getString(cursor
                            .getColumnIndex(Organization.DATA));
                    String job_title = cursor.getString(cursor
                            .getColumnIndex(Organization.TITLE));
                    String group = cursor.getString(cursor
                            .getColumnIndex(Organization.DEPARTMENT));
                    company[count] = company_name;

                }
            }
            if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                    .equals(mimetype)) {// 地址
                // Only the STREET column is kept, not city or postcode. Work streets go to addr
                // and home streets go to home_addr, each with the same substring-based dedupe and
                // comma joining as the phone numbers.
                int address_index = cursor.getInt(cursor
                        .getColumnIndex(StructuredPostal.TYPE));
                if (address_index == StructuredPostal.TYPE_WORK) {// 单位地址
                    String street = cursor.getString(cursor
                            .getColumnIndex(StructuredPostal.STREET));
                    // Same rule as for tels: a street is appended only if it is not already
                    // contained in the stored text. For example, "A" and then "B" give "A,B".
                    if (addr[count] != null) {
                        if (addr[count].indexOf(street) == -1) {
                            if (addr[count].length() > 0) {
                                addr[count] += "," + street;
                            } else {
                                addr[count] = street;
                            }
                        }
                    } else {
                        addr[count] = street;
                    }
                }
                if (address_index == StructuredPostal.TYPE_HOME) {// 家庭地址
                    String home = cursor.getString(cursor
                            .getColumnIndex(StructuredPostal.STREET));
                    // Home streets build a separate list, so a contact with one work and one home
                    // address keeps them in different arrays.
                    if (home_addr[count] != null) {
                        if (home_addr[count].indexOf(home) == -1) {
                            if (home_addr[count].length() > 0) {
                                home_addr[count] += "," + home;
                            } else {
                                home_addr[count] = home;
                            }
                        }
                    } else {
                        home_addr[count] = home;
                    }
                }
                if (address_index == StructuredPostal.TYPE_OTHER) {// 其他地址
                    String other = cursor.getString(cursor
                            .getColumnIndex(StructuredPostal.STREET));
                }
            }
            if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                    .equals(mimetype)) {
                // Note rows replace any earlier note for this contact, so only the last one read
                // is kept.
                String remark_name = cursor.getString(cursor
                        .getColumnIndex(Note.NOTE));
                remark[count] = remark_name;
            }

        }
        // The cursor is closed only after every row is processed; an exception thrown inside the
        // loop leaves this line unreached.
        cursor.close();
    }
    /**
     * Looks up the group row with the given id and appends its title to group_name[count]. It
     * therefore relies on the arrays and count set by getContact; called on its own before
     * getContact, group_name is still null.
     */
    public void loadBirth(String id) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            // The id is placed directly into the selection as Groups._ID = id. It comes from the
            // GROUP_ROW_ID column read in getGroup, and one id matches at most one group row.
            Cursor cursor = resolver.query(Groups.CONTENT_URI,	new String[] { Groups.TITLE }, Groups._ID + "="+ id, null, null);
            while (cursor.moveToNext()) {
                // Rows with a null title are skipped, so they add neither a name nor a separator.
                if (cursor.getString(cursor.getColumnIndex(Groups.TITLE))!=null) {
                    String name =cursor.getString(cursor.getColumnIndex(Groups.TITLE));
                    if (group_name[count] != null) {
                        // Titles are deduplicated by substring like the phone numbers, so a
                        // contact in the same group twice gets one entry.
                        if (group_name[count].indexOf(name) == -1) {
                            if (group_name[count].length() > 0) {
                                // The separator here is "%|%" instead of a comma. For groups "x"
                                // then "y" the slot becomes "x%|%y".
                                group_name[count] += "%|%" + name;
                            } else {
                                group_name[count] = name;
                            }
                        }
                    } else {
                        group_name[count] = name;
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGroup(String contactId) {
        // Only the group row id column is needed, because titles are fetched per id in loadBirth.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID};
        // 使用ContentResolver查找联系人所属分组
        String where = ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND "
                + ContactsContract.Data.MIMETYPE + " = '" +
                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' ";

        // The selection joins the contact id with the group membership mimetype, so only
        // membership rows for this contact come back. The mimetype is quoted because it is a
        // string value in the selection.
        Cursor cursor3 = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, projection, where, null, null);

        // Each membership row triggers one Groups query through loadBirth, so a contact in three
        // groups costs three extra queries, all appending to the same group_name slot.
        while (cursor3.moveToNext()) {
            String id = cursor3.getString(cursor3.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
            loadBirth(id);
        }
        // Closed after all memberships are processed; loadBirth handles its own errors, so this
        // line is reached unless the query or column lookup here fails.
        cursor3.close();
    }

}
