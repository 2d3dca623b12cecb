/*
 * Turns one page of roaming chat history with a friend, returned as JSON, into RecordMsgEntity
 * rows for a FriendRoamingActivity. Each JSON item becomes an entity whose msgdata XML is parsed
 * by a fresh pull parser: callBack203 for chat messages, callBack500 or callBack501 for file
 * records. callBack203 appends split-off text and image rows straight into the shared list field
 * before httpCallBack appends the main entity. A failure while handling one item skips only that
 * item, while a failure in the outer JSON abandons the page. The activity gets the page number and
 * then the list with the server total.
 */
package com.id10000.httpCallback;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.ui.record.FriendRoamingActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;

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
 * 拉取服务器好友漫游信息返回实体
 */
public class GetRecordMsgResp {

	private int total;// 所有条数
	/**
	 * Shared by httpCallBack and callBack203 and never cleared here, so it keeps every row added
	 * since construction.
	 */
	private List<RecordMsgEntity> list = new ArrayList<RecordMsgEntity>();
	private int pageInt;// 拉取第几页
	private FriendRoamingActivity activity;

	public GetRecordMsgResp(FriendRoamingActivity activity, int pageInt) {
		this.pageInt = pageInt;
		this.activity = activity;
	}

	/**
	 * 拉取好友信息结果
	 * 
	 * @param result
	 */
	public boolean httpCallBack(String result) {

		boolean bl = false;

		try {
			JSONObject jo = new JSONObject(result);

			// With any other code nothing is parsed and the activity is not updated, yet true is
			// still returned.
			if (jo.getString("code").equals("0")) {// 请求有结果
				JSONObject dataJs = jo.getJSONObject("data");
				total = dataJs.getInt("total");
				JSONArray listJs = dataJs.getJSONArray("list");
				for (int i = 0; i < listJs.length(); i++) {
					RecordMsgEntity entity = new RecordMsgEntity();
					JSONObject jo2 = (JSONObject) listJs.get(i);
					entity = (RecordMsgEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());

					// Per-item guard: an exception here, such as a non-numeric image width or a
					// Data element without a type attribute, skips only this item. Rows
					// callBack203 already split off into list before the failure stay there.
					try {
						XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = xmlPullParserFactory.newPullParser();
						parser.setInput(new StringReader(entity.getMsgdata()));

						// Only msg_type 203, 500 and 501 are listed; other types are passed over.
						if (entity.getMsg_type().equals("203")) {
							entity = callBack203(parser, entity);
							// A null type or type "1" keeps the entity out of the list.
							if (entity.getType() != null && !entity.getType().equals("1")) {
								list.add(entity);
							}
						} else if (entity.getMsg_type().equals("500")) {
							// File records are typed "6" up front because callBack500 and
							// callBack501 only fill file fields.
							entity.setType("6");
							entity = callBack500(parser, entity);
							list.add(entity);
						} else if (entity.getMsg_type().equals("501")) {
							entity.setType("6");
							entity = callBack501(parser, entity);
							list.add(entity);
						}
					} catch (Exception e) {
						continue;
					}
				}

				activity.setPageInt(pageInt);
				activity.setList(list, total);
			}
			bl = true;
		} catch (Exception e) {
			// Reached only when the outer JSON cannot be read, for example when code, data, total
			// or list is missing; false is returned and the activity is left as it was.
			e.printStackTrace();
		}
		return bl;
	}

	/**
	 * 解析聊天消息
	 * 
	 * @param parser
	 * @param entity
	 * @return
	 */
	public RecordMsgEntity callBack203(XmlPullParser parser, RecordMsgEntity entity) {
		// Folds each Data element of the msgdata XML into entity by its type attribute and returns
		// it at the closing MsgData tag; text and image parts of one message become separate rows.
		// Example: Data type 0 with text ok, then Data type 3 with w 200 and no h: a row holding
		// ok is copied out and listed, then entity becomes an image row with w 200, h 0, empty
		// content and the element's url and filepath.
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();

				if (parser.getEventType() == XmlPullParser.START_TAG && "Data".equals(tempName)) {

					// Text collected by earlier Data elements, which text, face and location
					// elements build on.
					String content = "";
					if (entity.getContent() == null) {
						content = "";
					} else {
						content = entity.getContent();
					}

					// Unlike callBack1103 in GetRecordCustomerMsgResp, this split happens whenever
					// the previous Data was an image, with or without a url, and width and height
					// are carried over.
					if (StringUtils.isNotEmpty(entity.getType()) && entity.getType().equals("3")) {
						RecordMsgEntity entity2 = new RecordMsgEntity();
						entity2.setIdolf(entity.getIdolf());
						entity2.setIdto(entity.getIdto());
						entity2.setIdfrom(entity.getIdfrom());
						entity2.setDate(entity.getDate());
						entity2.setTime(entity.getTime());
						entity2.setUnique_id(entity.getUnique_id());
						entity2.setMsg_type(entity.getMsg_type());
						entity2.setMsgdata(entity.getMsgdata());
						entity2.setType(entity.getType());
						entity2.setFilepath(entity.getFilepath());
						entity2.setUrl(entity.getUrl());
						entity2.setW(entity.getW());
						entity2.setH(entity.getH());

						entity.setContent("");
						list.add(entity2);
					}

					String type = parser.getAttributeValue(null, "type"); // 类型
					if (type.equals("0")) {// 文本消息
						entity.setContent(content + parser.nextText());
						entity.setType(type);
						entity.setUrl("");
					} else if (type.equals("2")) {// 表情消息
						// The face number is read from the attribute at index 1 and is 1-based: 3
						// picks faceList[2]; a number above the list length adds nothing, and type
						// 0 merges faces into the text row.
						int face = Integer.parseInt(parser.getAttributeValue(1));
						if (face <= ExpressionUtil.faceList.length) {
							entity.setContent(content + "&" + ExpressionUtil.faceList[face - 1]);
						}
						entity.setType("0");
					} else if (type.equals("3")) {// 图片消息
						if (StringUtils.isNotEmpty(entity.getContent())) {
							RecordMsgEntity entity2 = new RecordMsgEntity();
							entity2.setIdolf(entity.getIdolf());
							entity2.setIdto(entity.getIdto());
							entity2.setIdfrom(entity.getIdfrom());
							entity2.setDate(entity.getDate());
							entity2.setTime(entity.getTime());
							entity2.setUnique_id(entity.getUnique_id());
							entity2.setMsg_type(entity.getMsg_type());
							entity2.setMsgdata(entity.getMsgdata());
							entity2.setType(entity.getType());
							entity2.setContent(entity.getContent());
							list.add(entity2);
						}

						// Width and height default to 0 when the attribute is absent or empty; a
						// non-numeric value throws, and httpCallBack then skips the item.
						String w = parser.getAttributeValue(null, "w");
						String h = parser.getAttributeValue(null, "h");
						if (StringUtils.isNotEmpty(w)) {
							entity.setW(Integer.parseInt(w));
						} else {
							entity.setW(0);
						}
						if (StringUtils.isNotEmpty(h)) {
							entity.setH(Integer.parseInt(h));
						} else {
							entity.setH(0);
						}

						entity.setContent("");
						String filepath = parser.getAttributeValue(null, "filepath");
						String url = parser.getAttributeValue(null, "url");
						entity.setFilepath(filepath);
						entity.setUrl(url);

						entity.setType(type);
					} else if (type.equals("4")) {// 定位消息
						String x = parser.getAttributeValue(null, "x");
						String y = parser.getAttributeValue(null, "y");
						String location = x + "," + y;
						entity.setLocation(location);
						entity.setType(type);
						entity.setLabel(content + parser.nextText()); // 地址
					} else if (type.equals("5")) {// 语音消息
						String url = parser.getAttributeValue(null, "url");
						String filepath = parser.getAttributeValue(null, "filepath");

						// Voice rows carry fixed placeholder text as content; the audio is
						// referenced by url and filepath.
						entity.setContent("语音");
						entity.setFilepath(filepath);
						entity.setUrl(url);

						entity.setType("5");
					} else if (type.equals("6")) {// 文件消息
						String url = parser.getAttributeValue(null, "url");
						String name = parser.getAttributeValue(null, "name");
						String size = parser.getAttributeValue(null, "size");
						// File rows use the url attribute both as file path and as url, with fixed
						// placeholder text as content.
						entity.setContent("文件");
						entity.setType("6");
						entity.setFilename(name);
						entity.setFilepath(url);
						entity.setFilesize(size);
						entity.setUrl(url);
					} else if (type.equals("7")) {// 发送在线文件
						String name = parser.getAttributeValue(null, "name");
						// An online file is shown only as a text row naming the file, with url
						// cleared.
						entity.setContent("发来了在线文件：" + name);
						entity.setType("0");
						entity.setUrl("");
					} else if ("20".equals(type)) {// ID红包
						// Red packet rows keep the title both in content, after a fixed prefix,
						// and in target.
						String title = parser.getAttributeValue(null, "title");
						entity.setType(type);
						entity.setContent("[ID红包] " + title);
						entity.setTarget(title);
					} else if ("30".equals(type)) {// ID转账
						String title = parser.getAttributeValue(null, "title");
						String m = parser.getAttributeValue(null, "m");
						String tuid = parser.getAttributeValue(null, "tuid");
						entity.setType(type);
						// tuid is compared with the current user's uid: on a match the text names
						// the friend's nickname from the activity, otherwise it reads as a
						// transfer to the current user. The amount m is inserted as received, so m
						// 10 gives ￥10元.
						if (StringUtils.getUid().equals(tuid)) {
							entity.setContent("[ID转账] 转账给" + activity.fnickname + " ￥" + m + "元");
						} else {
							entity.setContent("[ID转账] 转账给你 ￥" + m + "元");
						}
						entity.setTarget(title);
					}
				}
				// tempName was read before any nextText call, so the end of a Data element never
				// matches MsgData here.
				if (parser.getEventType() == XmlPullParser.END_TAG && "MsgData".equals(tempName)) {
					return entity;
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the document ends without a MsgData end tag or after an XML or IO error;
		// entity is returned as far as it was filled.
		return entity;
	}

	/**
	 * 解析文件
	 * 
	 * @param parser
	 * @param entity
	 * @return
	 */
	public RecordMsgEntity callBack500(XmlPullParser parser, RecordMsgEntity entity) {
		// Copies the text of filesize, filemd5, filename, filetype, path and dstType into entity
		// and stops at the end tag of the lowercase data element; other tags are ignored.
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();

				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("filesize".equals(tempName)) {// 文件大小
						entity.setFilesize(parser.nextText());
					}
					if ("filemd5".equals(tempName)) {// 文件md5
						entity.setFilemd5(parser.nextText());
					}
					if ("filename".equals(tempName)) {// 文件名
						entity.setFilename(parser.nextText());
					}
					if ("filetype".equals(tempName)) {// 文件类型
						entity.setFiletype(parser.nextText());
					}
					if ("path".equals(tempName)) {// 文件路径
						entity.setFilepath(parser.nextText());
					}
					if ("dstType".equals(tempName)) {// 消息类型
						entity.setDstType(parser.nextText());
					}
				}

				if (parser.getEventType() == XmlPullParser.END_TAG && "data".equals(tempName)) {
					return entity;
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 解析文件
	 * 
	 * @param parser
	 * @param entity
	 * @return
	 */
	public RecordMsgEntity callBack501(XmlPullParser parser, RecordMsgEntity entity) {
		// Reads the same elements as callBack500 and stops at the same data end tag, giving the
		// same entity for the same input.
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();

				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("filesize".equals(tempName)) {// 文件大小
						entity.setFilesize(parser.nextText());
					}
					if ("filemd5".equals(tempName)) {// 文件md5
						entity.setFilemd5(parser.nextText());
					}
					if ("filename".equals(tempName)) {// 文件名
						entity.setFilename(parser.nextText());
					}
					if ("filetype".equals(tempName)) {// 文件类型
						entity.setFiletype(parser.nextText());
					}
					if ("path".equals(tempName)) {// 文件路径
						entity.setFilepath(parser.nextText());
					}
					if ("dstType".equals(tempName)) {// 消息类型
						entity.setDstType(parser.nextText());
					}
				}

				if (parser.getEventType() == XmlPullParser.END_TAG && "data".equals(tempName)) {
					return entity;
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
