/*
 * Turns a JSON page of discussion-group chat history into DiscussionRecordMsgEntity rows and hands
 * them to a DiscussionRoamingActivity. httpCallBack reads code, total, info and list. Each row in
 * list is mapped to an entity by StringUtils.fromJsonToJava, and its msgdata XML is parsed by
 * callBack207, which fills type, content and media fields and can push split-off entries into the
 * shared list before the row itself is added. The page number, list, total and info are then
 * passed to the activity. callBack500 and callBack501 fill file fields from XML that uses
 * different tag names, and httpCallBack calls neither of them.
 */
package com.id10000.httpCallback;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.ui.record.DiscussionRoamingActivity;
import com.id10000.ui.record.entity.DiscussionRecordMsgEntity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取群聊天记录
 * 
 * 
 */
public class GetDiscRecordMsgResp {

	/**
	 * Receives the results: setPageInt is called first, then setList.
	 */
	private DiscussionRoamingActivity activity;
	// info
	private JSONObject jsInfo;
	// 总记录数
	private int total;
	// 已经查询的当前页
	private int pageInt;

	/**
	 * Both httpCallBack and callBack207 append here, so pieces split off from a row land before
	 * the row itself.
	 */
	private List<DiscussionRecordMsgEntity> list = new ArrayList<DiscussionRecordMsgEntity>();

	/**
	 * pageInt is passed back to the activity unchanged.
	 */
	public GetDiscRecordMsgResp(DiscussionRoamingActivity activity, int pageInt) {
		this.pageInt = pageInt;
		this.activity = activity;
	}

	/**
	 * Returns true whenever the JSON parses, even when code is not "0", in which case the activity
	 * is not called; it returns false on a JSON error, for example when the code key is missing.
	 */
	public boolean httpCallBack(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.getString("code").equals("0")) {
				JSONObject jdata = jo.getJSONObject("data");
				total = jdata.getInt("total");
				JSONArray jaList = jdata.getJSONArray("list");

				// Info is read only when the list has rows; with an empty list jsInfo keeps its
				// previous value, null on a new instance, and is passed on as it is.
				if (jaList.length() > 0) {
					jsInfo = jdata.getJSONObject("info");
				}

				for (int i = 0; i < jaList.length(); i++) {
					JSONObject rowData = (JSONObject) jaList.get(i);
					// 将json转换成实体对象
					DiscussionRecordMsgEntity temp = new DiscussionRecordMsgEntity();
					DiscussionRecordMsgEntity rEntity = (DiscussionRecordMsgEntity) StringUtils
							.fromJsonToJava(rowData, temp.getClass());
					// Each row gets its own parser because each msgdata is a separate XML
					// document; a row that throws is dropped silently and the rest continue.
					try {
						XmlPullParserFactory factory = XmlPullParserFactory
								.newInstance();
						// 生成PULL解析器
						XmlPullParser pullParser = factory.newPullParser();
						StringReader sr = new StringReader(
								rEntity.getMsgdata());
						pullParser.setInput(sr);
						rEntity = callBack207(pullParser, rEntity);

						// A null type also drops the row; copies split off by callBack207 have
						// already been added either way.
						if (rEntity.getType() != null
								&& !rEntity.getType().equals("1")) {// 类型不为1时加入列表
							list.add(rEntity);
						}
					} catch (Exception e) {
					}
				}

				activity.setPageInt(pageInt);
				activity.setList(list, total, jsInfo);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 解析消息内容
	 * 
	 * @param pullParser
	 * @param entity
	 * @return
	 */
	public DiscussionRecordMsgEntity callBack207(XmlPullParser pullParser,
			DiscussionRecordMsgEntity entity) {
		// Walks events up to the closing MsgData tag, treating each Data start tag as one segment.
		// Text and emoji segments append to content, so text "hi" followed by emoji "3" gives
		// "hi&" plus faceList[2]. Types 4, 11, 12 and 20 return at once and ignore any later
		// segments.
		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG
						&& "Data".equals(tempName)) {
					// Snapshot of the text gathered so far; null is treated as "".
					String mContent = entity.getContent();
					if (null == mContent) {
						mContent = "";
					}
					// When the previous segment left this entity as an image, that image is pushed
					// as its own copied entry and content is cleared, so an image followed by text
					// yields two entries.
					if (StringUtils.isNotEmpty(entity.getType())
							&& entity.getType().equals("3")) {// 图片类型，则拆分为单独一条
						DiscussionRecordMsgEntity copyEntity = new DiscussionRecordMsgEntity();
						copyEntity.setUid(entity.getUid());
						copyEntity.setDiscussion_id(entity.getDiscussion_id());
						copyEntity.setTime(entity.getTime());
						copyEntity.setMsg_type(entity.getMsg_type());

						copyEntity.setNickname(entity.getNickname());
						copyEntity.setMsgdata(entity.getMsgdata());
						copyEntity.setType(entity.getType());
						copyEntity.setFilepath(entity.getFilepath());
						copyEntity.setUrl(entity.getUrl());
						copyEntity.setW(entity.getW());
						copyEntity.setH(entity.getH());

						entity.setContent("");

						list.add(copyEntity);
					}
					// A Data tag without a type attribute leaves mType null; the equals call then
					// throws, and the catch below returns the entity as built so far.
					String mType = pullParser.getAttributeValue(null, "type");
					if (mType.equals("0")) {// 文本消息
						entity.setContent(mContent + pullParser.nextText());
						entity.setType(mType);
						entity.setUrl("");
					} else if (mType.equals("2")) {// 表情消息
						// valInt is a 1-based index into faceList: "3" gives faceList[2]; a value
						// above the list length adds nothing, but the type still becomes text.
						String value = pullParser.getAttributeValue(1);// 第二个属性的值
						int valInt = Integer.parseInt(value);
						if (valInt <= ExpressionUtil.faceList.length) {
							entity.setContent(mContent + "&"
									+ ExpressionUtil.faceList[valInt - 1]);
						}
						entity.setType("0");
					} else if (mType.equals("3")) {// 图片
						// Text gathered before an image is flushed as a separate entry with the
						// entity's current type, so the image that follows stands alone.
						if (StringUtils.isNotEmpty(entity.getContent())) {
							DiscussionRecordMsgEntity copyEntity = new DiscussionRecordMsgEntity();
							copyEntity.setUid(entity.getUid());
							copyEntity
									.setDiscussion_id(entity.getDiscussion_id());
							copyEntity.setTime(entity.getTime());
							copyEntity.setMsg_type(entity.getMsg_type());

							copyEntity.setNickname(entity.getNickname());
							copyEntity.setMsgdata(entity.getMsgdata());
							copyEntity.setType(entity.getType());
							copyEntity.setContent(entity.getContent());

							list.add(copyEntity);
						}

						entity.setContent("");

						String path = pullParser.getAttributeValue(null,
								"filepath");
						String imgurl = pullParser.getAttributeValue(null,
								"url");
						String wStr = pullParser
								.getAttributeValue(null, "w");
						String hStr = pullParser
								.getAttributeValue(null, "h");

						// A missing or empty w or h becomes 0.
						if (StringUtils.isNotEmpty(wStr)) {
							int w = Integer.parseInt(wStr);
							entity.setW(w);
						} else {
							entity.setW(0);
						}

						if (StringUtils.isNotEmpty(hStr)) {
							int h = Integer.parseInt(hStr);
							entity.setH(h);
						} else {
							entity.setH(0);
						}

						entity.setFilepath(path);
						entity.setUrl(imgurl);
						entity.setType(mType);

					} else if (mType.equals("4")) {// 位置
						String x = pullParser.getAttributeValue(null, "x");
						String y = pullParser.getAttributeValue(null, "y");
						// For example, x "1" and y "2" give "1,2".
						String s = x + "," + y;
						entity.setLocation(s);
						entity.setType(mType);
						// The label joins the text gathered earlier with this segment's text.
						entity.setLabel(mContent + pullParser.nextText());
						return entity;
					} else if (mType.equals("5")) {// 语音
						String url = pullParser.getAttributeValue(null, "url");
						String fpath = pullParser.getAttributeValue(null,
								"filepath");
						// Voice and file segments overwrite content with a fixed label instead of
						// appending to it.
						entity.setContent("语音");
						entity.setFilepath(fpath);
						entity.setUrl(url);
						entity.setType("5");
					} else if (mType.equals("6")) {// 文件
						String fsize = pullParser.getAttributeValue(null, "size");
						String name = pullParser.getAttributeValue(null, "name");
						String url = pullParser.getAttributeValue(null, "url");
						entity.setContent("文件");
						// The file's url attribute is stored in filepath.
						entity.setFilepath(url);
						entity.setFilename(name);
						entity.setFilesize(fsize);
						entity.setType("6");
					} else if (mType.equals("11")) {//投票
						String title = pullParser.getAttributeValue(null, "title");
						String voteid = pullParser.getAttributeValue(null, "vote_id");
						String img = pullParser.getAttributeValue(null, "img");
						entity.setType(mType);
						entity.setTitle(title);
						entity.setVoteid(voteid);
						entity.setImg(img);
						entity.setContent("创建了投票："+title);
						return entity;
					} else if (mType.equals("12")) {
						String title = pullParser.getAttributeValue(null, "title");
						String voteid = pullParser.getAttributeValue(null, "vote_id");
						String img = pullParser.getAttributeValue(null, "img");
						entity.setType(mType);
						entity.setTitle(title);
						entity.setVoteid(voteid);
						entity.setImg(img);
						entity.setType(mType);
						entity.setContent("参加了投票："+title);
						return entity;
					}else if("20".equals(mType)){
						String title = pullParser.getAttributeValue(null, "title");
						String hbid = pullParser.getAttributeValue(null, "hbid");
						entity.setType(mType);
						entity.setContent("[ID红包] "+title);
						entity.setTarget(title);
						entity.setVoteid(hbid);
						return entity;
					}
				}
				// The end of MsgData finishes the message.
				if (pullParser.getEventType() == XmlPullParser.END_TAG
						&& "MsgData".equals(tempName)) {
					return entity;
				}
				pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached at END_DOCUMENT or after an exception, with whatever fields were set by then.
		return entity;
	}

	/**
	 * 解析文件信息
	 * 
	 * @param pullParser
	 * @param entity
	 * @return
	 */
	public DiscussionRecordMsgEntity callBack500(XmlPullParser pullParser,
			DiscussionRecordMsgEntity entity) {
		// Copies the filesize, filename, filetype, path and dstType child texts into entity until
		// the closing data tag; a parse error is printed and the entity is returned partly filled.
		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("filesize".equals(tempName)) {
						entity.setFilesize(pullParser.nextText());
					}
					if ("filename".equals(tempName)) {
						entity.setFilename(pullParser.nextText());
					}
					if ("filetype".equals(tempName)) {
						entity.setFiletype(pullParser.nextText());
					}
					if ("path".equals(tempName)) {
						entity.setFilepath(pullParser.nextText());
					}
					if ("dstType".equals(tempName)) {
						entity.setDstType(pullParser.nextText());
					}
				}
				if (pullParser.getEventType() == XmlPullParser.END_TAG
						&& "data".equals(tempName)) {
					return entity;
				}
				pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}

	
	
/**
 * 解析文件信息（size、name、url 标签）
 * @param pullParser
 * @param entity
 * @return
 */
	public DiscussionRecordMsgEntity callBack501(XmlPullParser pullParser,
			DiscussionRecordMsgEntity entity) {
		// The same loop as callBack500, but it reads the size, name and url tags, and url goes
		// into filepath.
		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("size".equals(tempName)) {
						entity.setFilesize(pullParser.nextText());
					}
					if ("name".equals(tempName)) {
						entity.setFilename(pullParser.nextText());
					}
					if ("filetype".equals(tempName)) {
						entity.setFiletype(pullParser.nextText());
					}
					if ("url".equals(tempName)) {
						entity.setFilepath(pullParser.nextText());
					}
					if ("dstType".equals(tempName)) {
						entity.setDstType(pullParser.nextText());
					}
				}
				if (pullParser.getEventType() == XmlPullParser.END_TAG
						&& "data".equals(tempName)) {
					return entity;
				}
				pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
