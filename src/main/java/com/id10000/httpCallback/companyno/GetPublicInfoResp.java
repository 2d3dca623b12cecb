/*
 * Turns a public-account info reply into a CompanyEntity and stores it locally. The elements coid,
 * logo, menu, coname, cosign and auth_state are captured as they stream past; at the closing xml
 * tag, if code is "0" and coid is positive, the matching company row is updated or a new one
 * saved, and that entity is returned. Every other path, including a thrown exception from the
 * parser or database, returns null.
 */
package com.id10000.httpCallback.companyno;

import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetPublicInfoResp {

    // 状态码
    private String code;

    // 消息
    private String msg;

    private long coid;

    private String logo;

    private String menu;

    private String welcome;

    private String coname;

    private String cosign;

    private int auth_state;

    /**
     * Database used to look up and write the company row at the end of a successful parse.
     */
    private FinalDb db;

    public GetPublicInfoResp(FinalDb db) {
        this.db = db;
    }

    public CompanyEntity httpCallBack(XmlPullParser p) {

        try {
            while (p != null && p.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = p.getName();
                if (p.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(p.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(p.nextText());
                    }
                    if ("coid".equals(tempName)) {
                        String coidT = p.nextText();
                        // A non-numeric coid leaves the field at 0, which later blocks the
                        // database write and makes the method return null.
                        if (StringUtils.isNumeric(coidT)) {
                            this.coid = Long.parseLong(coidT);
                        }
                    }
                    if ("logo".equals(tempName)) {
                        this.logo = p.nextText();
                    }
                    if ("menu".equals(tempName)) {
                        this.menu = p.nextText();
                    }
                    if ("welcome".equals(tempName)) {
                        this.welcome = p.nextText();
                    }
                    if ("coname".equals(tempName)) {
                        this.coname = p.nextText();
                    }
                    if ("cosign".equals(tempName)) {
                        this.cosign = p.nextText();
                    }
                    if ("auth_state".equals(tempName)) {
                        String auth_stateT = p.nextText();
                        if (StringUtils.isNumeric(auth_stateT)) {
                            // auth_state likewise stays 0 when its text is not numeric.
                            this.auth_state = Integer.parseInt(auth_stateT);
                        }
                    }
                }
                if (p.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
                        // A successful code alone is not enough; without a positive coid the loop
                        // runs on and null is returned.
                        if (coid > 0) {
                            // The query matches on coid only; when several rows match, the first
                            // one returned is updated.
                            List<CompanyEntity> clist = db.findAllByWhere(CompanyEntity.class, "coid=" + coid);
                            CompanyEntity entity;
                            if (clist != null && clist.size() > 0) {
                                // An existing row keeps any columns not set here; only these six
                                // are overwritten before update.
                                entity = clist.get(0);
                                entity.setCoid(coid);
                                entity.setLogo(logo);
                                entity.setMenu(menu);
                                entity.setConame(coname);
                                entity.setCosign(cosign);
                                entity.setAuth_state(auth_state);
                                db.update(entity);
                            } else {
                                entity = new CompanyEntity();
                                entity.setCoid(coid);
                                entity.setLogo(logo);
                                entity.setMenu(menu);
                                entity.setConame(coname);
                                entity.setCosign(cosign);
                                entity.setAuth_state(auth_state);
                                db.save(entity);
                            }
                            // The returned entity is the object just written, so it reflects the
                            // reply rather than any older stored values for these fields.
                            return entity;
                        }
                    }
                }
                p.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
