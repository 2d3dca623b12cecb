package com.id10000.ui.media.entity;

import java.io.Serializable;

/**
 * ID电话的一次通话：信令里的transId、server、relay，双方id，呼出/接听和通话状态。
 * 在VoiceActivity、MediaService之间通过Intent传递，PhoneApplication保存当前通话。
 */
public class VoiceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String transId;// 通话标识
	private String server;// p2p服务器
	private String relay;// 中转服务器
	private String uid;// 自己的id
	private String fid;// 对方的id
	private int type;// 0呼出 1接听
	private int handletype;// 通话状态，1呼叫中，2通话中

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getRelay() {
		return relay;
	}

	public void setRelay(String relay) {
		this.relay = relay;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHandletype() {
		return handletype;
	}

	public void setHandletype(int handletype) {
		this.handletype = handletype;
	}
}
