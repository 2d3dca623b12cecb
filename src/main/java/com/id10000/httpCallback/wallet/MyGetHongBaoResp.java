/*
 * Parses the paged list of red packets the user has received. It reads summary totals (count,
 * total money, lucky count) and one WalletInfo per list element. On a code of "0", each record's
 * display name is replaced from the local database: a friend lookup when mid is empty or "0",
 * otherwise a discussion-member lookup preferring markname over nickname. The result is then
 * posted to MyWalletRecordActivity on the UI thread. Every other outcome, including exceptions and
 * a missing closing xml tag, ends in the activity's failure callback.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.MyWalletRecordActivity;
import com.id10000.ui.wallet.entity.WalletInfo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MyGetHongBaoResp {

    private MyWalletRecordActivity activity;
    /**
     * Local database used only for name lookups after a successful parse.
     */
    private FinalDb db;
    private String code, msg;
    /**
     * Summary values from the data stage; they stay 0 when absent or non-numeric.
     */
    private int total;
    private float all_money;
    private int lucker;

    /**
     * Held as a field and handed to the activity as-is after name resolution.
     */
    private List<WalletInfo> list = new ArrayList<>();
    /**
     * Passed through unchanged to both the success and failure callbacks.
     */
    private boolean init;

    public MyGetHongBaoResp(MyWalletRecordActivity activity, boolean init, FinalDb db) {
        this.activity = activity;
        this.init = init;
        this.db = db;
    }

    // escapes single quotes for use inside a quoted SQL literal
    private static String sqlEscape(String value) {
        // Doubling quotes keeps a value inside its quoted SQL literal. For example, O'Neil becomes
        // O''Neil; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * On success, returns straight after posting to the UI thread. All other paths reach the
     * failure call at the end.
     */
    public void httpCallBack(XmlPullParser parser) {
        // 0: header, 1: data, 2: list of records
        int parseStep = 0;

        WalletInfo entity = null;
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parseStep == 0) {
                        if ("code".equals(tempName)) {
                            code = parser.nextText();
                        }
                        if ("msg".equals(tempName)) {
                            msg = parser.nextText();
                        }
                        if ("data".equals(tempName)) {
                            parseStep = 1;
                        }
                    }
                    // Summary tags are read only before list; after that, stage 1 no longer runs.
                    if (parseStep == 1) {
                        if ("total".equals(tempName)) {
                            String a_total = parser.nextText();
                            if (StringUtils.isNumeric(a_total)) {
                                total = Integer.parseInt(a_total);
                            }
                        }
                        if ("all_money".equals(tempName)) {
                            String a_all_money = parser.nextText();
                            if (StringUtils.isDecimal(a_all_money)) {
                                all_money = Float.parseFloat(a_all_money);
                            }
                        }
                        if ("lucker".equals(tempName)) {
                            String a_lucker = parser.nextText();
                            if (StringUtils.isNumeric(a_lucker)) {
                                lucker = Integer.parseInt(a_lucker);
                            }
                        }
                        if ("list".equals(tempName)) {
                            parseStep = 2;
                        }
                    }
                    if (parseStep == 2) {
                        if ("element".equals(tempName)) {
                            // Each element starts a new WalletInfo; tags outside an element are
                            // dropped because entity is null.
                            entity = new WalletInfo();
                        }
                        if (entity != null) {
                            if ("id".equals(tempName)) {
                                // The record's id tag is stored in uid, which the friend and
                                // discussion lookups below use as fid.
                                entity.uid = parser.nextText();
                            }
                            if ("hbid".equals(tempName)) {
                                String a_hbid = parser.nextText();
                                if (StringUtils.isNumeric(a_hbid)) {
                                    entity.hbid = Integer.parseInt(a_hbid);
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
                            if ("money".equals(tempName)) {
                                String a_money = parser.nextText();
                                if (StringUtils.isDecimal(a_money)) {
                                    entity.money = Float.parseFloat(a_money);
                                }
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
                            // server sends seconds, stored as milliseconds
                            if ("ctime".equals(tempName)) {
                                String a_ctime = parser.nextText();
                                if (StringUtils.isNumeric(a_ctime)) {
                                    entity.ctime = Long.parseLong(a_ctime + "000");
                                }
                            }
                            // mid selects which table resolves the display name later.
                            if ("mid".equals(tempName)) {
                                entity.mid = parser.nextText();
                            }
                        }
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // Committing at the element's end tag, then clearing, keeps each record
                    // separate.
                    if ("element".equals(tempName) && entity != null) {
                        list.add(entity);
                        entity = null;
                    }
                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            if (list != null && list.size() > 0) {
                                for (WalletInfo wi : list) {
                                    // An empty, null or "0" mid means a friend lookup. Any other
                                    // value is treated as a discussion id.
                                    if (!StringUtils.isNotEmpty(wi.mid) || "0".equals(wi.mid)) {
                                        // Only friend rows of types 1, 2, 3 or 5 for the current
                                        // user match; the first match supplies the name.
                                        List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + sqlEscape(wi.uid) + "' and type in ('1','2','3','5')");
                                        if (ll != null && ll.size() > 0) {
                                            FriendEntity f = ll.get(0);
                                            // If no row matches, the server-sent name is kept.
                                            wi.name = StringUtils.getUsername(f);
                                        }
                                    } else {
                                        List<DiscussionUserEntity> ll = db.findAllByWhere(DiscussionUserEntity.class, "did='" + sqlEscape(wi.mid) + "' and fid='" + sqlEscape(wi.uid) + "'");
                                        if (ll != null && ll.size() > 0) {
                                            DiscussionUserEntity du = ll.get(0);
                                            // Markname wins over nickname. If both are empty, the
                                            // server-sent name is kept.
                                            if (StringUtils.isNotEmpty(du.getMarkname())) {
                                                wi.name = du.getMarkname();
                                            } else if (StringUtils.isNotEmpty(du.getNickname())) {
                                                wi.name = du.getNickname();
                                            }
                                        }
                                    }
                                }
                            }
                            // Posted to the UI thread, so the parse itself may run on a background
                            // thread.
                            PhoneApplication.getInstance().runOnUiThread(() -> activity.myGetHongBaoList(init, total, all_money, lucker, list));
                            // Returning here skips the failure call below.
                            return;
                        } else if (StringUtils.isNotEmpty(msg)) {
                            // A toast is shown only for a non-empty msg, but the failure callback
                            // still runs after the loop.
                            UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                        }
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            // The exception is logged, then control falls through to the failure callback.
            e.printStackTrace();
        }

        // Reached after a non-zero code, an exception, a null parser, or a document with no
        // closing xml tag.
        activity.myGetHongBaoFail(init);
    }
}
