/*
 * MemoUtils.getListUrl fills this pair with a part's list index and its url.
 */
package com.id10000.ui.notice.entity;

public class MemoFileEntity {

	public int i;
	public String url;
}
