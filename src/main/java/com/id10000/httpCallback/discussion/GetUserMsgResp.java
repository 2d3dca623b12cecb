/*
 * Parses an offline-message XML response into a list of MsgEntity records for the discussion
 * identified by fid. httpCallBack walks the outer document and opens one record per element. It
 * reads each record's header tags and hands the nested XML in msgdata to accept203, tag by tag.
 * When the nested MsgData closes, doMsg203 turns the record and the attachments collected so far
 * into entries of list. The attachment lists and locationAddress are instance state shared by
 * those two methods, so one instance should parse one response.
 */
package com.id10000.httpCallback.discussion;

import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.text.ExpressionUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取离线消息响应的数据体
 *
 */
public class GetUserMsgResp {

	private String code;
	private String msg;
	/**
	 * Not reset per message; each type "4" Data overwrites it, and doMsg203 reads it for location
	 * entries.
	 */
	private String locationAddress;//位置信息
	/**
	 * These lists run in parallel by index, so entry i of each describes the same attachment. They
	 * are filled by accept203, read by doMsg203, and cleared whenever a new element starts.
	 */
	private List<String> filenameList = new ArrayList<String>();
	private List<String> filepathList = new ArrayList<String>();
	private List<String> filesizeList = new ArrayList<String>();
	/**
	 * Grows across the whole response and is returned only on a successful parse.
	 */
	private List<MsgEntity> list = new ArrayList<MsgEntity>();
	private String fid;

	/**
	 * fid is stamped on every record and on every attachment entry built from one.
	 */
	public GetUserMsgResp(String fid){
		this.fid=fid;
	}

	/**
	 * Returns the collected list only if the closing xml tag is reached with code "0". Otherwise
	 * it returns null, either after the loop reaches END_DOCUMENT or when xpp is null.
	 */
	public List<MsgEntity> httpCallBack(XmlPullParser xpp) throws XmlPullParserException, IOException {
		MsgEntity record = null;
		String tempName = null;
		while (xpp != null && xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
			tempName = xpp.getName();
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if ("code".equals(tempName)) {
					this.setCode(xpp.nextText());
				}
				if ("msg".equals(tempName)) {
					this.setMsg(xpp.nextText());
				}
				// 迭代离线消息
				if ("element".equals(tempName)&&record==null) {
					filenameList.clear();
					filepathList.clear();
					filesizeList.clear();
					record = new MsgEntity();
					record.setFid(fid);
					record.setUid(StringUtils.getUid());
				}
				if(record!=null){
					if ("idolf".equals(tempName)) {
						record.setRecord_id(Integer.parseInt(xpp.nextText()));
					}else if ("idto".equals(tempName)) {
						record.setDstid(xpp.nextText());
					}else if ("idfrom".equals(tempName)) {
						record.setSrcid(xpp.nextText());
					}else if ("msg_type".equals(tempName)) {
						record.setCode(xpp.nextText());
					}else if ("time".equals(tempName)) {//接口数据为秒
						// The server sends seconds, and appending "000" gives milliseconds. For
						// example, "1500000000" becomes 1500000000000.
						record.setCreatetime(Long.parseLong(xpp.nextText()+"000"));
					}else if ("type".equals(tempName)) {
						record.setType(xpp.nextText());
					}

					// The text of msgdata is itself an XML document, so a separate parser reads
					// it. Any exception there is printed, the rest of this message's nested data
					// is skipped, and the outer parse continues.
					if ("msgdata".equals(tempName)) {
						String p = xpp.nextText();
						if(StringUtils.isNotEmpty(p)){
							try{
								XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
								XmlPullParser xpp2 = factory.newPullParser();
								xpp2.setInput(new StringReader(p));

								while (xpp2 != null && xpp2.getEventType() != XmlPullParser.END_DOCUMENT) {
									String tempName2 = xpp2.getName();
									if ("filesize".equals(tempName2)) {
										record.setFilesize(xpp2.nextText());
									}else if ("filemd5".equals(tempName2)) {
										record.setFilemd5(xpp2.nextText());
									}else if ("filename".equals(tempName2)) {
										record.setFilename(xpp2.nextText());
									}else if ("filetype".equals(tempName2)) {
										record.setFiletype(xpp2.nextText());
									}else if ("path".equals(tempName2)) {
										record.setFilepath(xpp2.nextText());
									} else if ("dstType".equals(tempName2)) {
										record.setDstType(xpp2.nextText());
									} else if (xpp2.getEventType() == XmlPullParser.START_TAG) {
										accept203(record,xpp2,tempName2);
									}else if (xpp2.getEventType()==XmlPullParser.END_TAG){
										// The outer tag is matched as "msgdata", but the nested
										// root closes as "MsgData". Only that close triggers
										// doMsg203, and the break ends the nested loop there.
										if("MsgData".equals(tempName2)){
											doMsg203(record);
											break;
										}
									}
									xpp2.next();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}

					}

				}
			}
			if (xpp.getEventType() == XmlPullParser.END_TAG) {
				// 离线消息的节点已经迭代完毕，可以存储当前的数据
				if ("element".equals(tempName)) {
					// Records with code "500" become file entries here at element end, without
					// going through doMsg203.
					if(record.getCode().equals("500")){
						record.setContent("文件");
						record.setCode("203");
						record.setType("4");
						record.setHasView("0");
						record.setLastRecord("true");
						list.add(record);
					}
					// Clearing record lets the next element start a new message.
					record = null;
				}
				if ("xml".equals(tempName) && "0".equals(this.getCode())){
					return this.list;
				}
			}

			xpp.next();
		}

		return null;
	}



	/** 处理203消息中的MsgData节点*/
	private void accept203(MsgEntity record, XmlPullParser xpp2, String tempName) throws XmlPullParserException, IOException {

		// The type attribute selects how the Data node changes the record and which parallel lists
		// grow.
		if ("Data".equals(tempName)) {
			String tp = xpp2.getAttributeValue(null, "type");
			String content = record.getContent()==null ?"":record.getContent();
			if ("0".equals(tp)) {
				// 文本
				record.setType("0");
				String cc = xpp2.nextText();
				// Text Data nodes concatenate, so several text parts and faces build one content
				// string.
				record.setContent(new StringBuilder().append(content).append(cc).toString());
			} else if ("1".equals(tp)) {//一张图片
				record.setType("1");
				record.setFiletype("2");

				// Only a name is added, with no path. For that reason doMsg203 checks list sizes
				// before reading paths.
				filenameList.add(xpp2.getAttributeValue(1));
			} else if ("2".equals(tp)) {
				// 表情事件
				int face = Integer.parseInt(xpp2.getAttributeValue(1));
				record.setType("0");
				// The face number is 1-based. For example, face 3 appends "&" plus faceList[2].
				if(face<=ExpressionUtil.faceList.length)
					record.setContent(new StringBuilder().append(content).append("&").append(ExpressionUtil.faceList[face-1]).toString());

			} else if ("3".equals(tp)) {//图片
				record.setType("1");
				record.setFiletype("2");
				String filename = xpp2.getAttributeValue(null, "filepath");
				String fileurl = xpp2.getAttributeValue(null, "url");
				String w = xpp2.getAttributeValue(null, "w");
				String h = xpp2.getAttributeValue(null, "h");
				String size = xpp2.getAttributeValue(null, "size");
				filenameList.add(filename);
				filepathList.add(fileurl);
				// Builds "w,h,size", using 0 for any non-numeric part. For example, w=640, h=480
				// and a missing size give "640,480,0"; doMsg203 later splits this string back
				// apart.
				StringBuffer noprop = new StringBuffer();
				if(StringUtils.isNumeric(w)&&StringUtils.isNumeric(h)){
					noprop.append(w).append(",").append(h);
				}else{
					noprop.append(0).append(",").append(0);
				}
				if(StringUtils.isNumeric(size)){
					noprop.append(",").append(size);
				}else{
					noprop.append(",").append(0);
				}
				if(record.getImageProperty()==null){
					record.setImageProperty(new ArrayList<String>());
				}
				record.getImageProperty().add(noprop.toString());
			} else if ("4".equals(tp)) {//定位消息
				record.setType("3");
				record.setFiletype("3");
				String longitude = xpp2.getAttributeValue(null, "x");
				String latitud = xpp2.getAttributeValue(null, "y");
				String fileN = new StringBuilder().append(longitude).append(",").append(latitud).toString();
				record.setFilename(fileN);
				filenameList.add(fileN);
				this.setLocationAddress(xpp2.nextText());
			} else if ("5".equals(tp)) {//语音消息
				record.setType("5");
				record.setFiletype("5");
				String filepath = xpp2.getAttributeValue(null, "url");
				// The name is the text after the last "/". For example, ".../a/b.amr" gives
				// "b.amr", and a URL with no slash keeps the whole string.
				filenameList.add(filepath.substring(filepath.lastIndexOf("/")+1));
				filepathList.add(filepath);
			} else if ("6".equals(tp)) {//文件
				record.setType("4");
				record.setFiletype("4");
				String filename = xpp2.getAttributeValue(null, "name");
				String fileurl = xpp2.getAttributeValue(null, "url");
				String size = xpp2.getAttributeValue(null, "size");
				filenameList.add(filename);
				filepathList.add(fileurl);
				filesizeList.add(size);
			} else if ("7".equals(tp)) {
				String filename = xpp2.getAttributeValue(null, "name");
				String fileurl = xpp2.getAttributeValue(null, "url");
				// Type "7" counts as a file only when its url is non-empty.
				if(StringUtils.isNotEmpty(fileurl)){
					String size = xpp2.getAttributeValue(null, "size");
					record.setType("4");
					record.setFiletype("4");
					filenameList.add(filename);
					filepathList.add(fileurl);
					filesizeList.add(size);
				}
			} else if ("11".equals(tp)) {//投票
				String imgPath = xpp2.getAttributeValue(null, "img");
				String title = xpp2.getAttributeValue(null, "title");
				String vote_id = xpp2.getAttributeValue(null, "vote_id");

				// 投票创建结果
				record.setAccept(true);
				record.setType("6");
				record.setTarget(imgPath);
				record.setContent(new StringBuilder().append("创建了投票\"").append(title).append("\"").toString());
				if(StringUtils.isNumeric(vote_id)){
					record.setVoteid(Integer.parseInt(vote_id));
				}
				record.setFiletype("1");
			} else if ("12".equals(tp)) {//参与投票
				String title = xpp2.getAttributeValue(null, "title");
				String vote_id = xpp2.getAttributeValue(null, "vote_id");
				record.setAccept(true);
				record.setType("6");
				record.setContent(new StringBuilder().append("参与本次投票\"").append(title).append("\"").toString());
				if(StringUtils.isNumeric(vote_id)){
					record.setVoteid(Integer.parseInt(vote_id));
				}
				record.setFiletype("2");
			}else if ("20".equals(tp)) {//红包
				String title = xpp2.getAttributeValue(null, "title");
				String hb_id = xpp2.getAttributeValue(null, "hbid");
				// 红包创建结果
				record.setAccept(true);
				record.setType("7");
				record.setContent(new StringBuilder().append("[ID红包] ").append(title).toString());
				record.setTarget(title);
				if(StringUtils.isNumeric(hb_id)){
					// The red-packet id reuses the voteid field.
					record.setVoteid(Integer.parseInt(hb_id));
				}
			} else if ("30".equals(tp)) {//转账
				String title = xpp2.getAttributeValue(null, "title");
				String fileType = xpp2.getAttributeValue(null, "m");
				String tid = xpp2.getAttributeValue(null, "tid");
				// 转账创建结果
				record.setAccept(true);
				record.setType("9");
				record.setContent(new StringBuilder().append("[ID转账] ").append(title).toString());
				record.setTarget(title);
				if(StringUtils.isNumeric(tid)){
					record.setVoteid(Integer.parseInt(tid));
				}
				// The filetype comes directly from the m attribute.
				record.setFiletype(fileType);

			}
		}
		// Once Data has made the record type "6", each following item node adds one vote option
		// tied to the record's voteid.
		if ("6".equals(record.getType())) {
			if ("item".equals(tempName)) {
				VoteEntity vote = new VoteEntity();
				vote.setUid(StringUtils.getUid());
				vote.setVoteid(record.getVoteid());
				vote.setName(xpp2.nextText());
				if(record.getVoteList()==null)
					record.setVoteList(new ArrayList<VoteEntity>());
				record.getVoteList().add(vote);
			}
		}
	}
	
	/**
	 * Runs once per message, when the nested MsgData closes. A record without a type is dropped.
	 */
	private void doMsg203(MsgEntity record) {
		if(StringUtils.isNotEmpty(record.getType())){
			if(filenameList!=null&&filenameList.size()>0){
				String msgcontent = record.getContent();
				// Text that arrives alongside attachments is kept as a separate type "0" entry,
				// ahead of the attachment entries.
				if (StringUtils.isNotEmpty(msgcontent)) {
					record.setContent(msgcontent);
					record.setFilename(null);
					record.setType("0");
					record.setHasView("0");
					record.setLastRecord("true");
					list.add(record);
				} 

					// The filetype is read before being cleared on the record, because it decides
					// how each attachment entry is filled.
					String filetype = record.getFiletype();
					record.setFiletype(null);
					// One new entity is built per collected filename. Each copies the record's
					// header fields, and index i selects the matching path, size and image
					// property.
					for(int i=0;i<filenameList.size();i++){
						MsgEntity mm = new MsgEntity();
						mm.setUid(StringUtils.getUid());
						mm.setSrcid(record.getSrcid());
						mm.setDstid(record.getDstid());
						mm.setDiscussionUid(record.getDiscussionUid());
						mm.setMsgid(record.getMsgid());
						mm.setCode(record.getCode());
						mm.setCreatetime(record.getCreatetime());
						mm.setType(record.getType());
						mm.setSuccess("true");
						mm.setFid(fid);
						mm.setRecord_id(record.getRecord_id());
						if("2".equals(filetype)){//图片
							mm.setContent("图片");
							mm.setFilename(filenameList.get(i));
							if(filepathList!=null&&filepathList.size()>i){
								mm.setFilepath(filepathList.get(i));
							}
							if(record.getImageProperty()!=null&&record.getImageProperty().size()>i){
								String[] property = record.getImageProperty().get(i).split(",");
								// Needs all three parts. For example, "640,480,0" gives width 640,
								// height 480 and filesize "0".
								if(property.length>2){
									mm.setImaWidth(Integer.parseInt(property[0]));
									mm.setImaHeght(Integer.parseInt(property[1]));
									mm.setFilesize(property[2]);
								}
							}
							mm.setType("1");
							mm.setHasView("0");
							mm.setLastRecord("true");

						}
						if("3".equals(filetype)){//定位
							if(StringUtils.isNotEmpty(this.getLocationAddress())){
								mm.setContent(this.getLocationAddress());
							}else{
								mm.setContent("位置信息");
							}
							mm.setFilename(filenameList.get(i));
							mm.setType("3");
							mm.setHasView("0");
							mm.setLastRecord("true");
						}
						if("4".equals(filetype)){//文件
							mm.setContent("文件");
							mm.setFilename(filenameList.get(i));
							if(filepathList!=null&&filepathList.size()>i){
								mm.setFilepath(filepathList.get(i));
							}
							if(filesizeList!=null&&filesizeList.size()>i){
								mm.setFilesize(filesizeList.get(i));
							}
							mm.setSuccess("");
							mm.setType("4");
							mm.setHasView("0");
							mm.setLastRecord("true");

						}
						if("5".equals(filetype)){//语音
							try{	
								mm.setContent("语音");
								mm.setFilename(filenameList.get(i));
								if(filepathList!=null&&filepathList.size()>i){
									mm.setFilepath(filepathList.get(i));
								}
								mm.setType("5");

								mm.setHasView("0");
								mm.setLastRecord("true");
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						list.add(mm);
					}

			}else{
				// Messages without attachments, such as text, votes or transfers, are added as the
				// record itself.
				record.setHasView("0");
				record.setLastRecord("true");
				record.setSuccess("true");
				list.add(record);
			}
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}


}
