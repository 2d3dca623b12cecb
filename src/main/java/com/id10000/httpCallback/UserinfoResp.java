/*
 * Stores the user profile carried in a server reply into the local user table. httpCallBack builds
 * a fresh UserEntity when the data tag opens and fills it from the tags that follow; code and msg
 * are kept on the object. At the closing xml tag, and only if code is exactly "0", it looks up the
 * row for the uid given to the constructor. An existing row gets the parsed fields copied onto it
 * and is updated; otherwise the parsed entity itself is saved as a new row. The method returns at
 * that tag either way, and every exception is caught and printed.
 */
package com.id10000.httpCallback;

import android.database.DatabaseUtils;

import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserinfoResp implements HttpConnectionCallback {

    private String code;
    private String msg;
    private FinalDb db;
    private String uid;


    public UserinfoResp(String uid, FinalDb db) {
        this.uid = uid;
        this.db = db;
    }

    @Override
    public void httpCallBack(XmlPullParser parser) {
        // Local to one call, so each reply starts with no parsed profile. The field tags below
        // need data to have opened first, since only the data tag creates the entity.
        UserEntity userEntity = null;

        try {
            while (parser != null
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                String tempName = parser.getName();

                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(tempName)) {
                            this.setCode(parser.nextText());
                        }
                        if ("msg".equals(tempName)) {
                            this.setMsg(parser.nextText());
                        }
                        if ("data".equals(tempName)) {
                            // A second data element would replace the entity, so only the last one
                            // read reaches the database.
                            userEntity = new UserEntity();
                        }
                        if ("uid".equals(tempName)) {
                            userEntity.setUid(parser.nextText());
                        }
                        if ("header".equals(tempName)) {
                            userEntity.setHeader(parser.nextText());
                        }
                        if ("hdurl".equals(tempName)) {
                            userEntity.setHdurl(parser.nextText());
                        }
                        if ("nickname".equals(tempName)) {
                            userEntity.setNickname(parser.nextText());
                        }


                        if ("sign".equals(tempName)) {
                            userEntity.setSign(parser.nextText());
                        }
                        if ("gender".equals(tempName)) {
                            userEntity.setGender(parser.nextText());
                        }
                        if ("birthday".equals(tempName)) {
                            userEntity.setBirthday(parser.nextText());
                        }
                        // Numeric fields are set only when the text passes isNumeric; otherwise
                        // the setter is not called for that field.
                        if("coid".equals(tempName)){
                            String p = parser.nextText();
                            if(StringUtils.isNumeric(p))
                            userEntity.setCoid(Long.parseLong(p));
                        }
                        if("branchid".equals(tempName)){
                            String p = parser.nextText();
                            if(StringUtils.isNumeric(p))
                            userEntity.setBranchid(Long.parseLong(p));
                        }
                        if("growth_cnt".equals(tempName)){//成长值
                            String p = parser.nextText();
                            if(StringUtils.isNumeric(p))
                            userEntity.setGrowth(Long.parseLong(p));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("xml".equals(tempName)) {
                            if (StringUtils.isNotEmpty(this.code)
                                    && "0".equals(this.code)) {
                                try {
                                    // The lookup uses the uid passed to the constructor, not the
                                    // uid tag from the reply. Only the first matching row is
                                    // updated.
                                    List<UserEntity> list = this.db.findAllByWhere(UserEntity.class, "uid = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.uid)));
                                    if (list != null && list.size() > 0) {
                                        UserEntity userEntity2 = list.get(0);
                                        // Copies header, hdurl, nickname, sign, gender, birthday,
                                        // coid and growth. The stored row's other columns, such as
                                        // its uid, keep their values.
                                        userEntity2.setHeader(userEntity.getHeader());
                                        userEntity2.setHdurl(userEntity.getHdurl());
                                        userEntity2.setNickname(userEntity.getNickname());
                                        userEntity2.setSign(userEntity.getSign());
                                        userEntity2.setGender(userEntity.getGender());
                                        userEntity2.setBirthday(userEntity.getBirthday());
                                        userEntity2.setCoid(userEntity.getCoid());
                                        // logintime is reset to the current clock time in
                                        // milliseconds on every accepted refresh.
                                        userEntity2.setLogintime(new Date().getTime());

                                        userEntity2.setGrowth(userEntity.getGrowth());
                                        this.db.update(userEntity2);
                                    } else {
                                        // A new row gets onlinestatus 1 and mainPageIndex 1 and
                                        // keeps the uid parsed from the reply.
                                        userEntity.setOnlinestatus(1);
                                        userEntity.setMainPageIndex(1);
                                        userEntity.setLogintime(new Date().getTime());
                                        this.db.save(userEntity);
                                    }
                                } catch (Exception e) {
                                    // A storage error is printed, and the method still returns at
                                    // this tag.
                                    e.printStackTrace();
                                }
                            }
                            // Returns at the closing xml tag whatever the code, so nothing after
                            // it is parsed.
                            return;
                        }
                        break;
                    default:
                        break;
                }
                parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
