package com.id10000.ui.record.entity;

import java.io.Serializable;

/**
 * 讨论组聊天记录(漫游消息)的一条。前几个字段由服务端json按名字填入，其余由msgdata解析得到。
 */
public class DiscussionRecordMsgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 消息id
	private String uid;// 发送者
	private String discussion_id;// 讨论组id
	private String nickname;// 发送者昵称
	private String msg_type;
	private String msgdata;// 消息原文(xml)
	private String time;// 时间
	private String type;// 消息类型
	private String content;// 内容
	private String url;// 图片、语音或文件地址
	private String filepath;// 本地路径
	private String filename;// 文件名
	private String filesize;// 文件大小或语音秒数
	private String filemd5;
	private String filetype;
	private String dstType;
	private int w;// 图片宽
	private int h;// 图片高
	private String location;// 位置坐标
	private String label;// 地址
	private String target;// 红包、转账标题或语音本地文件
	private String title;// 投票标题
	private String voteid;// 投票id
	private String img;// 投票图片
	private CharSequence spannableContent;// 表情解析后的内容

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDiscussion_id() {
		return discussion_id;
	}

	public void setDiscussion_id(String discussion_id) {
		this.discussion_id = discussion_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsgdata() {
		return msgdata;
	}

	public void setMsgdata(String msgdata) {
		this.msgdata = msgdata;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getDstType() {
		return dstType;
	}

	public void setDstType(String dstType) {
		this.dstType = dstType;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVoteid() {
		return voteid;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public CharSequence getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(CharSequence spannableContent) {
		this.spannableContent = spannableContent;
	}
}
