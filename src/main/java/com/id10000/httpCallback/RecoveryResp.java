/*
 * Parses a backup restore reply into contact and contact-group lists and hands both to the restore
 * activity on the UI thread. A state flag, set by the most recent list or group start tag, decides
 * whether field tags fill the current contact or the current group. A contact is committed when
 * its remark tag is read and a group when its name tag is read, so those tags must come last in
 * each record. At the closing xml tag both lists are posted to the activity through the
 * application's runOnUiThread.
 */
package com.id10000.httpCallback;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.ContactsEntity;
import com.id10000.db.entity.ContactsGroupEntity;
import com.id10000.ui.backup.BackupAndRecoveryActivity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类描述：备份恢复回调
 */
public class RecoveryResp {

    private String code;
    private String msg;
    private BackupAndRecoveryActivity activity;
    /**
     * Kept in a field, so a second call starts in whatever state the first one ended in.
     */
    private int state = 0;// 0联系人 1分组

    public RecoveryResp(BackupAndRecoveryActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unused")
    public List<ContactsEntity> httpCallBack(XmlPullParser xmlPullParser) {
        // Declared final so the posted Runnable can read the lists after this method has returned.
        final List<ContactsEntity> mContactsEntities = new ArrayList<ContactsEntity>();
        ContactsEntity mContactsEntity = new ContactsEntity();
        final List<ContactsGroupEntity> mContactsGroupEntities = new ArrayList<ContactsGroupEntity>();
        ContactsGroupEntity mContactsGroupEntity = new ContactsGroupEntity();
        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    // These checks run before the field checks on the same tag, so the list or
                    // group tag itself is examined under the new state.
                    if ("list".equals(tempName)) {
                        state = 0;
                    }
                    if ("group".equals(tempName)) {
                        state = 1;
                    }
                    if (state == 0) {
                        // code and msg are read only in contact state, so they must appear before
                        // any group tag or after a later list tag.
                        if ("code".equals(tempName)) {
                            setCode(xmlPullParser.nextText());
                        }

                        if ("msg".equals(tempName)) {
                            setMsg(xmlPullParser.nextText());
                        }

                        if ("name".equals(tempName)) {
                            mContactsEntity.setName(xmlPullParser.nextText());
                        }
                        if ("home_addr".equals(tempName)) {
                            mContactsEntity.setHome_addr(xmlPullParser.nextText());
                        }
                        if ("gid".equals(tempName)) {
                            mContactsEntity.setGid(xmlPullParser.nextText());
                        }
                        if ("tels".equals(tempName)) {
                            mContactsEntity.setTels(xmlPullParser.nextText());
                        }
                        if ("email".equals(tempName)) {
                            mContactsEntity.setEmail(xmlPullParser.nextText());
                        }
                        if ("birthday".equals(tempName)) {
                            mContactsEntity.setBirthday(xmlPullParser.nextText());
                        }
                        if ("company".equals(tempName)) {
                            mContactsEntity.setCompany(xmlPullParser.nextText());
                        }
                        if ("addr".equals(tempName)) {
                            mContactsEntity.setAddr(xmlPullParser.nextText());
                        }
                        // Example: name, tels and then remark yield one contact with those values.
                        // Fields after remark go into the next contact, and a record without
                        // remark is never added.
                        if ("remark".equals(tempName)) {
                            // remark 是联系人的最后一个字段
                            mContactsEntity.setRemark(xmlPullParser.nextText());
                            mContactsEntities.add(mContactsEntity);
                            mContactsEntity = new ContactsEntity();
                        }



                    } else if (state == 1) {
                        if ("gid".equals(tempName)) {
                            mContactsGroupEntity.setGid(xmlPullParser.nextText());
                        }
                        // In group state gid must come before name. A name tag with no gid before
                        // it adds a group whose gid is unset.
                        if ("name".equals(tempName)) {
                            mContactsGroupEntity.setName(xmlPullParser.nextText());
                            mContactsGroupEntities.add(mContactsGroupEntity);
                            mContactsGroupEntity = new ContactsGroupEntity();
                        }

                    }

                }
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    // The Runnable holds the lists themselves, which are read when it runs on the
                    // UI thread. A null activity skips delivery.
                    PhoneApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.addContacts(mContactsEntities, mContactsGroupEntities);
                            }
                        }
                    });
                }
                xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns null; the parsed lists reach callers only through the activity.
        return null;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;

    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
