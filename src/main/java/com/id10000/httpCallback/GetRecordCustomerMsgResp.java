/*
 * Turns one page of a customer's roaming message history, returned as JSON, into RecordMsgEntity
 * rows and hands them to a CustomerRoamingActivity. httpCallBack maps each JSON item to an entity,
 * then parses that item's msgdata XML with a fresh pull parser chosen by msg_type: callBack1103
 * for chat content, and callBack500 or callBack501 for file records. The list field is shared
 * state: callBack1103 appends split-off text or image rows to it directly while parsing, and
 * httpCallBack appends the main entity afterwards, so split-off rows come first. The activity
 * receives the page number and then the list with the server total.
 */
package com.id10000.httpCallback;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.ui.customer.CustomerRoamingActivity;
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
 * 拉取客户漫游信息返回实体
 * 
 */
public class GetRecordCustomerMsgResp {

	private int total;// 所有条数
	/**
	 * Filled by both httpCallBack and callBack1103 and never cleared here, so it holds every row
	 * added since construction.
	 */
	private List<RecordMsgEntity> list = new ArrayList<RecordMsgEntity>();
	private int pageInt;// 拉取第几页
	private CustomerRoamingActivity activity;

	public GetRecordCustomerMsgResp(CustomerRoamingActivity activity, int pageInt) {
		this.pageInt = pageInt;
		this.activity = activity;
	}

	/**
	 * 拉取客户漫游消息返回处理
	 */
	public boolean httpCallBack(String result) {

		boolean bl = false;

		try {
			JSONObject jo = new JSONObject(result);

			if (jo.getString("code").equals("0")) {// 请求有结果
				JSONObject dataJs = jo.getJSONObject("data");
				total = dataJs.getInt("total");
				JSONArray listJs = dataJs.getJSONArray("list");
				for (int i = 0; i < listJs.length(); i++) {
					RecordMsgEntity entity = new RecordMsgEntity();
					JSONObject jo2 = (JSONObject) listJs.get(i);
					// The empty entity only supplies its class; fromJsonToJava builds the object
					// that replaces it.
					entity = (RecordMsgEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());

					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					// msgdata holds the XML body of the message; each item gets its own parser so
					// the callBack method starts at the beginning of that document.
					parser.setInput(new StringReader(entity.getMsgdata()));

					// Only msg_type 1103, 500 and 501 are kept; items of any other type are passed
					// over without being listed.
					if (entity.getMsg_type().equals("1103")) {
						entity = callBack1103(parser, entity);
						// An entity whose type stays null (no Data element matched) or is "1" is
						// left out; rows split off inside callBack1103 are already in the list by
						// now.
						if (entity.getType() != null && !entity.getType().equals("1")) {
							list.add(entity);
						}
					} else if (entity.getMsg_type().equals("500")) {
						// File records are typed "6" before parsing, since callBack500 and
						// callBack501 only fill file fields.
						entity.setType("6");
						entity = callBack500(parser, entity);
						list.add(entity);
					} else if (entity.getMsg_type().equals("501")) {
						entity.setType("6");
						entity = callBack501(parser, entity);
						list.add(entity);
					}
				}

				activity.setPageInt(pageInt);
				activity.setList(list, total);
			}
			// True once the JSON has been read through, even when code is not "0" and the activity
			// was left untouched.
			bl = true;
		} catch (Exception e) {
			// An exception in any item, such as a missing JSON field or an error that escapes a
			// callBack method, abandons the whole page: the activity is not updated and false is
			// returned.
			e.printStackTrace();
		}
		return bl;
	}
	
	/**
	 * Walks the msgdata XML and folds each Data element into entity by its type attribute,
	 * splitting off separate rows when text and images are mixed. Example: Data type 0 with text
	 * hi, then type 2 with face 3, then type 3: after two steps content is hi&faceList[2] with
	 * type 0; at the image that text is copied into a new listed row, content is cleared, url and
	 * filepath are set and type becomes 3; the image entity is returned at the closing MsgData.
	 */
	public RecordMsgEntity callBack1103(XmlPullParser parser, RecordMsgEntity entity) {
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();

				if (parser.getEventType() == XmlPullParser.START_TAG && "Data".equals(tempName)) {

					// Text collected by earlier Data elements; later text and face elements append
					// to it.
					String content = "";
					if (entity.getContent() == null) {
						content = "";
					} else {
						content = entity.getContent();
					}

					// A Data element that follows an image with a url: the image is copied into
					// its own listed row, and entity is reused for what comes next.
					if (StringUtils.isNotEmpty(entity.getType()) && entity.getType().equals("3")) {
						if (StringUtils.isNotEmpty(entity.getUrl())) {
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
							
							entity.setContent("");
							list.add(entity2);
						}
					}

					String type = parser.getAttributeValue(null, "type"); // 类型
					if (type.equals("0")) {// 文本消息
						entity.setContent(content + parser.nextText());
						entity.setType(type);
						entity.setUrl("");
					} else if (type.equals("2")) {// 表情消息
						// The face number comes from the attribute at index 1 and is 1-based: 3
						// picks faceList[2]. A number above the list length leaves content
						// unchanged.
						int face = Integer.parseInt(parser.getAttributeValue(1));
						if (face <= ExpressionUtil.faceList.length) {
							entity.setContent(content + "&" + ExpressionUtil.faceList[face - 1]);
						}
						// Faces are stored as type 0 so they merge with surrounding text into one
						// text row.
						entity.setType("0");
					} else if (type.equals("3")) {// 图片消息
						// Text collected before the image becomes its own row, keeping the type it
						// had, for example 0.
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
						
						entity.setContent("");
						String filepath = parser.getAttributeValue(null, "filepath");
						String url = parser.getAttributeValue(null, "url");
						
						entity.setFilepath(filepath);
						entity.setUrl(url);
					
						entity.setType(type);
					} else if (type.equals("4")) {// 定位消息
						String x = parser.getAttributeValue(null, "x");
						String y = parser.getAttributeValue(null, "y");
						// Stored as x,y: x 12.5 and y 30 give 12.5,30; the element text, after any
						// earlier content, becomes the label.
						String location = x + "," + y;
						entity.setLocation(location);
						entity.setType(type);
						entity.setLabel(content + parser.nextText()); // 地址
					} else if (type.equals("6")) {// 文件消息
						String url = parser.getAttributeValue(null, "url");
						String name = parser.getAttributeValue(null, "name");
						String size = parser.getAttributeValue(null, "size");
						entity.setFilesize(size);
						entity.setFilename(name);
						// The url attribute is stored as the file path.
						entity.setFilepath(url);
						entity.setType(type);
					}
				}
				// tempName was read before any nextText call, so after nextText has moved to the
				// end of a Data element this test still sees Data and does not end early.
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
		// Copies the text of filesize, filemd5, filename, filetype, path and dstType elements into
		// entity and stops at the end of the data element; other tags are ignored. Names match
		// case-sensitively, so data here differs from the Data of chat messages.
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

				// tempName precedes any nextText call, so a field's own end tag never matches
				// data.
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
		// Reads the same elements as callBack500 and stops at the same data end tag, so both give
		// the same entity for the same input.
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
