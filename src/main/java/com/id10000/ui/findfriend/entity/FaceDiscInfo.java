/*
 * Response holder: a code, a message and a data object listing FaceDiscEntity rows.
 */
package com.id10000.ui.findfriend.entity;

import java.util.ArrayList;

/*
 * ClassName  面对面之数据返回网络请求类
 */
public class FaceDiscInfo {

	public int code;
	public Data data;
	public String msg;

	public class Data {
		public ArrayList<FaceDiscEntity> list;
	}
}
