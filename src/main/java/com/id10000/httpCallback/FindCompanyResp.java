/*
 * Parses a company search reply into a list of CompanyEntity objects. Each "element" block builds
 * one entity: coid, trade and cocity are stored as longs only when StringUtils.isNumeric accepts
 * the text, while logo, coname and producekey are stored as given. The list is returned at the
 * closing "xml" tag whatever the code, and code and msg are kept for the caller to check. Null is
 * returned if the document ends first or parsing throws.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FindCompanyResp {
    /**
     * Created once and never cleared in this class, so a second call on the same instance appends
     * to the earlier results.
     */
    private List<CompanyEntity> list = new ArrayList<CompanyEntity>();
    private String code;
    private String msg;

    /**
     * Returns the collected list at the closing "xml" tag, or null on a null parser, an early
     * document end, or an exception.
     */
    public List<CompanyEntity> httpCallBack(XmlPullParser parser) {
        CompanyEntity entity = null;
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(parser.nextText());
                    }
                    if ("element".equals(tempName)) {
                        if (entity == null) {
                            entity = new CompanyEntity();
                        }
                    }
                    if ("coid".equals(tempName)) {
                        String p=parser.nextText();
                        // Text the check rejects leaves coid unset instead of throwing; trade and
                        // cocity follow the same rule.
                        if(StringUtils.isNumeric(p)){
                            entity.setCoid(Long.parseLong(p));
                        }
                    }
                    if ("logo".equals(tempName)) {
                        entity.setLogo(parser.nextText());
                    }
                    if ("coname".equals(tempName)) {
                        entity.setConame(parser.nextText());
                    }
                    if ("producekey".equals(tempName)) {
                        entity.setProducekey(parser.nextText());
                    }
                    if ("trade".equals(tempName)) {
                        String p=parser.nextText();
                        if(StringUtils.isNumeric(p)){
                            entity.setTrade(Long.parseLong(p));
                        }
                    }
                    if ("cocity".equals(tempName)) {
                        String p=parser.nextText();
                        if(StringUtils.isNumeric(p)){
                            entity.setCocity(Long.parseLong(p));
                        }
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("element".equals(tempName)) {
                        // Closing the element adds the company and resets entity, so each block
                        // yields exactly one list entry.
                        if (entity != null) {
                            list.add(entity);
                            entity = null;
                        }
                    }
                    if ("xml".equals(tempName)) {
                        // The list is returned without checking code, so a failed request can
                        // return an empty or partial list.
                        return list;
                    }
                }
                parser.next();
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
