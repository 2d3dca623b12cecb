/*
 * Holds three strings for one reply: host name, reply content and reply name.
 */
package com.id10000.ui.privatecircle.entity;

public class CircleReplyInfo{
	public String hostName;
	public String replyContent;
	public String replyName;
}
