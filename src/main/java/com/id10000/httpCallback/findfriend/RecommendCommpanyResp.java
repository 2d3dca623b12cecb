/*
 * Parses the XML reply of recommended companies into RecommendCompany objects, one per element
 * tag, appended to recommendCompanies in document order. Child tags fill the company opened by the
 * latest element start, and its end tag appends that company and clears the reference. Unlike the
 * other replies here, parse errors are not caught but passed on to the caller.
 */
package com.id10000.httpCallback.findfriend;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findfriend.entity.RecommendCompany;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RecommendCommpanyResp {
    public String code;
    public String msg;
    /**
     * Created with the object and never cleared, so repeated calls on one instance append to it.
     */
    public ArrayList<RecommendCompany> recommendCompanies = new ArrayList<RecommendCompany>();

    /**
     * Returns whether code equals "0" at the closing xml tag, and false when the document ends
     * without one or the parser is null. A child tag outside an element throws
     * NullPointerException to the caller.
     */
    public boolean httpCallback(XmlPullParser parser) throws Exception {

        RecommendCompany commpany = null;

        while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            String tempName = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG) {

                if ("code".equals(tempName)) {
                    code = parser.nextText();
                }
                if ("msg".equals(tempName)) {
                    msg = parser.nextText();
                }
                if ("element".equals(tempName)) {
                    commpany = new RecommendCompany();
                }
                if ("coid".equals(tempName)) {
                    String coid = parser.nextText();
                    // Numeric fields are assigned only when isNumeric accepts the text. Otherwise
                    // coid, trade or cocity is left unchanged and parsing goes on.
                    if (StringUtils.isNumeric(coid)) {
                        commpany.coid = Long.parseLong(coid);
                    }
                }
                if ("logo".equals(tempName)) {
                    commpany.logo = parser.nextText();
                }
                if ("coname".equals(tempName)) {
                    commpany.coname = parser.nextText();
                }
                if ("producekey".equals(tempName)) {
                    commpany.producekey = parser.nextText();
                }
                if ("trade".equals(tempName)) {
                    String trade = parser.nextText();
                    if (StringUtils.isNumeric(trade)) {
                        commpany.trade = Integer.valueOf(trade);
                    }
                }
                if ("cocity".equals(tempName)) {
                    String cocity = parser.nextText();
                    if (StringUtils.isNumeric(cocity)) {
                        commpany.cocity = Integer.valueOf(cocity);
                    }
                }

            }
            if (parser.getEventType() == XmlPullParser.END_TAG) {

                if ("element".equals(tempName)) {
                    recommendCompanies.add(commpany);
                    commpany = null;
                }

                if ("xml".equals(tempName)) {
                    return "0".equals(code);
                }
            }

            parser.next();
        }
        return false;
    }

}
