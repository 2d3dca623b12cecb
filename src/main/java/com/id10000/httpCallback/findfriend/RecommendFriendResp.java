/*
 * Parses the XML reply of recommended friends into RecommendFriend objects, one per element tag,
 * appended to recommendFriends in document order. Each child tag's text goes into the friend
 * opened by the latest element start. Numeric fields are set only when StringUtils.isNumeric
 * accepts the text, and the others are stored as strings. Any exception is printed and reported as
 * false, leaving the friends added so far in the list.
 */
package com.id10000.httpCallback.findfriend;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findfriend.entity.RecommendFriend;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RecommendFriendResp {
    public String code;
    public String msg;
    /**
     * Set up with the object and not cleared by httpCallback, so a second call on the same
     * instance adds to the first call's friends.
     */
    public ArrayList<RecommendFriend> recommendFriends = new ArrayList<RecommendFriend>();

    /**
     * Returns true only when the closing xml tag is reached with code "0". A child tag met before
     * any element start, or after one has closed, dereferences a null friend and ends the call
     * with false.
     */
    public boolean httpCallback(XmlPullParser parser) {
        RecommendFriend friend = null;
        try {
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
                        friend = new RecommendFriend();
                    }
                    if ("hdurl".equals(tempName)) {
                        friend.hdurl = parser.nextText();
                    }
                    // The uid tag fills the fid field.
                    if ("uid".equals(tempName)) {
                        friend.fid = parser.nextText();
                    }
                    if ("growth_cnt".equals(tempName)) {
                        String growthcount = parser.nextText();
                        // When isNumeric rejects the text, growthcount is left unchanged; the same
                        // holds for csright, country, age, gender and oldcountry below.
                        if (StringUtils.isNumeric(growthcount)) {
                            friend.growthcount = Integer.valueOf(growthcount);
                        }
                    }
                    if ("csright".equals(tempName)) {
                        String csright = parser.nextText();
                        if (StringUtils.isNumeric(csright)) {
                            friend.csright = Integer.valueOf(csright);
                        }
                    }
                    if ("header".equals(tempName)) {
                        friend.header = parser.nextText();
                    }
                    if ("coid".equals(tempName)) {
                        friend.coid = parser.nextText();
                    }
                    if ("nickname".equals(tempName)) {
                        friend.nickname = parser.nextText();
                    }
                    if ("country".equals(tempName)) {
                        String country = parser.nextText();
                        if (StringUtils.isNumeric(country)) {
                            // country and oldcountry are parsed as long, and the other numeric
                            // tags as int.
                            friend.country = Long.parseLong(country);
                        }
                    }
                    if ("birthday".equals(tempName)) {
                        friend.birthday = parser.nextText();
                    }
                    if ("age".equals(tempName)) {
                        String age = parser.nextText();
                        if (StringUtils.isNumeric(age)) {
                            friend.age = Integer.valueOf(age);
                        }
                    }
                    if ("gender".equals(tempName)) {
                        String gender = parser.nextText();
                        if (StringUtils.isNumeric(gender)) {
                            friend.gender = Integer.valueOf(gender);
                        }
                    }
                    if ("mobile".equals(tempName)) {
                        friend.mobile = parser.nextText();
                    }
                    if ("oldcountry".equals(tempName)) {
                        String oldcountry = parser.nextText();
                        if (StringUtils.isNumeric(oldcountry)) {
                            friend.oldcountry = Long.parseLong(oldcountry);
                        }
                    }
                    if ("coname".equals(tempName)) {
                        friend.coname = parser.nextText();
                    }
                    if ("isonline".equals(tempName)) {
                        friend.isonline = parser.nextText();
                    }
                    if ("stats".equals(tempName)) {
                        friend.stats = parser.nextText();
                    }
                    // The stats2 tag is stored in stats1.
                    if ("stats2".equals(tempName)) {
                        friend.stats1 = parser.nextText();
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {

                    // The end-tag block also runs right after nextText reads a child, but tempName
                    // then holds the child's name, so only a real element end appends.
                    if ("element".equals(tempName)) {
                        recommendFriends.add(friend);
                        friend = null;
                    }

                    if ("xml".equals(tempName)) {
                        return "0".equals(code);
                    }
                }

                parser.next();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }
}
