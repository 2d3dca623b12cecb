/*
 * Parses the XML reply to a phone-bill request into a list of PhoneBill entries plus single tip,
 * tel, platform and area values. It hands them to PhoneBillActivity with the telparam given at
 * construction. A tag flag switches parsing from the top-level code and msg fields to the list
 * section once a list element starts. At the closing xml tag, a code of "0" triggers
 * getPhoneBillSuccess; otherwise a non-empty msg is toasted. Parse errors are printed and stop
 * further processing.
 */
package com.id10000.httpCallback.phonebill;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.contacts.PhoneBillActivity;
import com.id10000.ui.contacts.entity.PhoneBill;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取账单响应信息
 */
public class GetPhoneBillResp {

    private String code;
    private String msg;
    private PhoneBillActivity activity;
    private String telparam;

    public GetPhoneBillResp(String telparam, PhoneBillActivity activity) {
        this.telparam = telparam;
        this.activity = activity;
    }

    public void httpCallBack(XmlPullParser parser) {
        List<PhoneBill> list = new ArrayList<PhoneBill>();
        PhoneBill ele = null;
        String tip = null, tel = null, platform = null, area = null;
        // 0 while reading header fields and 1 from the first list start tag on; it never goes back
        // to 0, so a code or msg after the list is not read as a header field.
        int tag = 0;
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (tag == 0) {
                        if ("code".equals(tempName)) {
                            code = parser.nextText();
                        }
                        if ("msg".equals(tempName)) {
                            msg = parser.nextText();
                        }
                        if ("list".equals(tempName)) {
                            // This same event then falls into the tag == 1 block, where "list"
                            // matches nothing.
                            tag = 1;
                        }
                    }
                    if (tag == 1) {
                        if ("element".equals(tempName)) {
                            // Each element start opens a new PhoneBill, which the following id,
                            // money and pay_money tags fill in.
                            ele = new PhoneBill();
                        }
                        if ("id".equals(tempName)) {
                            String p = parser.nextText();
                            // Non-numeric ids are skipped and the field keeps its default: "42"
                            // sets 42, while "4a" is ignored.
                            if (StringUtils.isNumeric(p)) {
                                ele.id = Integer.parseInt(p);
                            }
                        }
                        if ("money".equals(tempName)) {
                            String p = parser.nextText();
                            // money and pay_money are parsed as floats only when isDecimal accepts
                            // the text; otherwise they keep their defaults.
                            if (StringUtils.isDecimal(p)) {
                                ele.money = Float.parseFloat(p);
                            }
                        }
                        if ("pay_money".equals(tempName)) {
                            String p = parser.nextText();
                            if (StringUtils.isDecimal(p)) {
                                ele.pay_money = Float.parseFloat(p);
                            }
                        }
                        // Inside the list, a msg tag is the tip text, not the top-level error
                        // message. tip, tel, platform and area hold one value each, so the last
                        // occurrence wins.
                        if ("msg".equals(tempName)) {
                            tip = parser.nextText();
                        }
                        if ("tel".equals(tempName)) {
                            tel = parser.nextText();
                        }
                        if ("platform".equals(tempName)) {
                            platform = parser.nextText();
                        }
                        if ("area".equals(tempName)) {
                            area = parser.nextText();
                        }
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // The null check keeps a closing element tag with no open PhoneBill from
                    // adding null; clearing ele afterwards stops the same object being added
                    // twice.
                    if ("element".equals(tempName) && ele != null) {
                        list.add(ele);
                        ele = null;
                    }
                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            // The list passed on holds every element closed before the closing xml
                            // tag.
                            activity.getPhoneBillSuccess(telparam, list, tip, tel, platform, area);
                        } else if (StringUtils.isNotEmpty(msg)) {
                            UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                        }
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
