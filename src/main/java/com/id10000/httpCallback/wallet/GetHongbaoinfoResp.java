/*
 * Parses the XML reply for one red packet's details, walking the document with an XmlPullParser in
 * forward-only stages: header (code, msg), then data, then hbinfo, then the list of claim records.
 * Fields from hbinfo go into a single WalletInfo, and each list element becomes a WalletRecord.
 * The outcome is decided at the closing xml tag. A code of "0" hands the WalletInfo and its
 * records to the WalletClickListener; otherwise any server message is shown as a toast. A parse
 * exception shows a generic network-error toast instead.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.MsgListAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GetHongbaoinfoResp {

    /**
     * Receives the parsed packet and its records when the reply succeeds; it is never checked for
     * null before use.
     */
    private MsgListAdapter.WalletClickListener listener;
    /**
     * Status pair read from the header stage; they decide between the listener callback and the
     * error toast.
     */
    private String code, msg;
    /**
     * Packet id supplied by the caller and copied into the result, since no hbid tag is read from
     * this reply.
     */
    private int hbid;

    public GetHongbaoinfoResp(int hbid, MsgListAdapter.WalletClickListener listener) {
        this.hbid = hbid;
        this.listener = listener;
    }

    /**
     * Consumes the parser from its current event to END_DOCUMENT and reports through the listener
     * or a toast; it returns nothing.
     */
    public void httpCallBack(XmlPullParser parser){
        // 0: header, 1: data, 2: hbinfo, 3: list of records
        int parseStep = 0;

        WalletInfo info = new WalletInfo();
        // Pre-fills the id so the listener receives it even though the reply never sets it.
        info.hbid = hbid;
        ArrayList<WalletRecord> list = new ArrayList<>();
        // Non-null only between an element start tag and its end tag; record tags outside that
        // window are ignored.
        WalletRecord entity = null;

        try {
            // A null parser skips the loop entirely, so neither the listener nor any toast is
            // triggered.
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // The name is captured before nextText moves the parser, so the END_TAG check
                // below still sees this tag's name.
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Stages only move forward. A code or msg tag that appears after data is no
                    // longer read.
                    if (parseStep == 0) {
                        if ("code".equals(tempName)) {
                            code = parser.nextText();
                        }
                        if ("msg".equals(tempName)) {
                            msg = parser.nextText();
                        }
                        if ("data".equals(tempName)) {
                            // The same event then falls into the stage-1 block, where "data"
                            // matches nothing.
                            parseStep = 1;
                        }
                    }
                    if (parseStep == 1) {
                        if ("state".equals(tempName)) {
                            String a_state = parser.nextText();
                            // Non-numeric or empty text leaves the WalletInfo default in place
                            // rather than throwing.
                            if (StringUtils.isNumeric(a_state)) {
                                info.state = Integer.parseInt(a_state);
                            }
                        }
                        if ("hbinfo".equals(tempName)) {
                            // From here on, stage-1 tags such as state are no longer read.
                            parseStep = 2;
                        }
                    }
                    if (parseStep == 2) {
                        if ("uid".equals(tempName)) {
                            info.uid = parser.nextText();
                        }
                        if ("hbstate".equals(tempName)) {
                            String a_hbstate = parser.nextText();
                            if (StringUtils.isNumeric(a_hbstate)) {
                                info.hb_state = Integer.parseInt(a_hbstate);
                            }
                        }
                        if ("type".equals(tempName)) {
                            String a_type = parser.nextText();
                            if (StringUtils.isNumeric(a_type)) {
                                info.type = Integer.parseInt(a_type);
                            }
                        }
                        if ("title".equals(tempName)) {
                            info.title = parser.nextText();
                        }
                        if ("name".equals(tempName)) {
                            info.name = parser.nextText();
                        }
                        if ("header".equals(tempName)) {
                            info.header = parser.nextText();
                        }
                        if ("hdurl".equals(tempName)) {
                            info.hdurl = parser.nextText();
                        }
                        // server sends seconds, stored as milliseconds
                        if ("ctime".equals(tempName)) {
                            String a_ctime = parser.nextText();
                            if (StringUtils.isNumeric(a_ctime)) {
                                // Appending three zeros scales the value, for example "1500000000"
                                // becomes 1500000000000.
                                info.ctime = Long.parseLong(a_ctime + "000");
                            }
                        }
                        if ("otime".equals(tempName)) {
                            String a_otime = parser.nextText();
                            if (StringUtils.isNumeric(a_otime)) {
                                info.otime = Long.parseLong(a_otime + "000");
                            }
                        }
                        if ("nob".equals(tempName)) {
                            String a_nob = parser.nextText();
                            if (StringUtils.isNumeric(a_nob)) {
                                info.nob = Integer.parseInt(a_nob);
                            }
                        }
                        if ("money".equals(tempName)) {
                            String a_money = parser.nextText();
                            // Money values use the decimal check, so text like "12.50" parses to
                            // 12.5f.
                            if (StringUtils.isDecimal(a_money)) {
                                info.money = Float.parseFloat(a_money);
                            }
                        }
                        if ("allmoney".equals(tempName)) {
                            String a_all_money = parser.nextText();
                            if (StringUtils.isDecimal(a_all_money)) {
                                info.allmoney = Float.parseFloat(a_all_money);
                            }
                        }
                        if ("list".equals(tempName)) {
                            // After this, uid, name, money and similar tags are routed to the
                            // current record, not to the packet info.
                            parseStep = 3;
                        }
                    }
                    if (parseStep == 3) {
                        if ("element".equals(tempName)) {
                            // Each element start begins a fresh record, replacing any unfinished
                            // one.
                            entity = new WalletRecord();
                        }
                        if (entity != null) {
                            if ("uid".equals(tempName)) {
                                entity.uid = parser.nextText();
                            }
                            if ("money".equals(tempName)) {
                                String a_money = parser.nextText();
                                if (StringUtils.isDecimal(a_money)) {
                                    entity.money = Float.parseFloat(a_money);
                                }
                            }
                            if ("name".equals(tempName)) {
                                entity.name = parser.nextText();
                            }
                            if ("header".equals(tempName)) {
                                entity.header = parser.nextText();
                            }
                            if ("hdurl".equals(tempName)) {
                                entity.hdurl = parser.nextText();
                            }
                            if ("luck".equals(tempName)) {
                                String a_luck = parser.nextText();
                                if (StringUtils.isNumeric(a_luck)) {
                                    entity.luck = Integer.parseInt(a_luck);
                                }
                            }
                            if ("lname".equals(tempName)) {
                                entity.lname = parser.nextText();
                            }
                            if ("ctime".equals(tempName)) {
                                String a_time = parser.nextText();
                                if (StringUtils.isNumeric(a_time)) {
                                    // Same seconds-to-milliseconds scaling as ctime on the packet,
                                    // for example "1600000000" becomes 1600000000000.
                                    entity.time = Long.parseLong(a_time + "000");
                                }
                            }
                        }
                    }
                }
                // This is also reached right after nextText in the same pass, because nextText
                // leaves the parser on the leaf's end tag; leaf names never match element or xml.
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("element".equals(tempName) && entity != null) {
                        // The record is committed only when its element closes, then cleared so
                        // stray tags before the next element are dropped.
                        list.add(entity);
                        entity = null;
                    }
                    // The result is reported only at the closing xml tag. Without that tag,
                    // nothing is reported.
                    if ("xml".equals(tempName)) {
                        // Only the exact string "0" counts as success; a missing code falls
                        // through to the message branch.
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            listener.callback(info, list);
                        } else if (StringUtils.isNotEmpty(msg)) {
                            UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Advances past the current event, which is the leaf's end tag when nextText was
                // used.
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or callback exception ends parsing and shows the generic network-error
            // toast.
            UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
        }
    }
}
