/*
 * Response holder: a code, a message and a data object listing FaceToFriendEntity rows.
 */
package com.id10000.ui.findfriend.entity;

import java.util.ArrayList;

/*
 * ClassName  面对面之人查询
 */
public class FaceToFaceInfo {

	public int code;
	public Data data;
	public String msg;

	public class Data {
		public ArrayList<FaceToFriendEntity> list;
	}
}
