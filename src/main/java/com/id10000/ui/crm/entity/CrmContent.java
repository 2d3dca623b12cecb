/*
 * Serializable content record holding text, an audio time, a file name and size and an int type;
 * InviteDateEntity keeps one of these.
 */
package com.id10000.ui.crm.entity;

import java.io.Serializable;

public class CrmContent implements Serializable {
	private static final long serialVersionUID = 1l;
	public String content;// 邀约
	public long audiotime;
	public String filename;
	public long filesize;
	public int type;

}
