/*
 * Parses a discussion-group message response from an XmlPullParser into MsgEntity records.
 * httpCallBack walks the outer document, reads the top-level code and msg, and builds one entity
 * per element. Each element's msgdata text is itself XML, so it is read with a second pull parser
 * whose unrecognised start tags go to accept207. accept207 fills the entity and the instance lists
 * of file names, paths and sizes, and at the closing MsgData tag doMsg207 turns that state into
 * one or more entries of list. The list is returned once the closing xml tag is seen while code is
 * "0", otherwise null.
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
 * 解析讨论组消息
 */
public class GetDiscMsgResp {
	/**
	 * Top-level result code of the response; "0" is the only value under which httpCallBack
	 * returns the list.
	 */
	private String code;
	private String msg;
	/**
	 * Text of the last type 4 Data tag; it is not reset per element, and doMsg207 uses it as the
	 * content of location entries.
	 */
	private String locationAddress;  //位置绑定
	/**
	 * These three lists are indexed per attachment of the current element and are cleared at each
	 * new element; the path and size lists can be shorter than the name list, so readers check
	 * their sizes first.
	 */
	private List<String> filenameList = new ArrayList<String>();
	private List<String> filepathList = new ArrayList<String>();
	private List<String> filesizeList = new ArrayList<String>();
	/**
	 * Collects every entity produced; httpCallBack adds to it but never clears it, so repeated
	 * calls on one instance keep earlier entries.
	 */
	private List<MsgEntity> list = new ArrayList<MsgEntity>();
	/**
	 * Expects the parser positioned at or before the root; non-numeric id or time text throws
	 * NumberFormatException out of this method.
	 */
	public List<MsgEntity> httpCallBack(XmlPullParser xpp
            ) throws XmlPullParserException, IOException{
		MsgEntity msgEntity = null;
		while (xpp != null && xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
			String tempName = xpp.getName();
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if("code".equals(tempName)){
					setCode(xpp.nextText());
				}
				if("msg".equals(tempName)){
					setMsg(xpp.nextText());
				}
				// The null check means a nested element tag does not reset the entity being built.
				if("element".equals(tempName)&& msgEntity == null){
					filenameList.clear();  //清空
					filepathList.clear();
					filesizeList.clear();
					msgEntity = new MsgEntity();
					msgEntity.setUid(StringUtils.getUid());
				}
				// Child tags are read only between an element's start and end, when an entity
				// exists.
				if(msgEntity!=null){ //有数据时
					if("id".equals(tempName)){
						msgEntity.setMsgid(Integer.parseInt(xpp.nextText()));
					}else if("uid".equals(tempName)){
						msgEntity.setSrcid(xpp.nextText());
					}else if("discussion_id".equals(tempName)){  //群组
						String discussion_id = xpp.nextText();
						msgEntity.setFid(discussion_id);
						// The discussion id is used as both the folder and the destination;
						// doMsg207 later swaps roles based on the sender.
						msgEntity.setDstid(discussion_id);
					}else if("msg_type".equals(tempName)){
						msgEntity.setCode(xpp.nextText());
					}else if("time".equals(tempName)){
						// Seconds become milliseconds by appending three zeros, e.g. "1500" gives
						// 1500000.
						msgEntity.setCreatetime(Long.parseLong(xpp.nextText()+"000"));
					}
					if("msgdata".equals(tempName)){
						String msgData = xpp.nextText();
						if(StringUtils.isNotEmpty(msgData)){
							// Any failure inside the embedded XML is printed and swallowed, so the
							// outer parse continues with the next tag.
							try {
								XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
								XmlPullParser xpp2 = factory.newPullParser();
								xpp2.setInput(new StringReader(msgData));
								while (xpp2 != null && xpp2.getEventType()!= XmlPullParser.END_DOCUMENT) {
									String tempName2 = xpp2.getName();
									if("filesize".equals(tempName2)){
										msgEntity.setFilesize(xpp2.nextText());
									}else if("filemd5".equals(tempName2)){
										msgEntity.setFilemd5(xpp2.nextText());
									}else if("filename".equals(tempName2)){
										msgEntity.setFilename(xpp2.nextText());
									}else if("filetype".equals(tempName2)){
										msgEntity.setFiletype(xpp2.nextText());
									}else if("path".equals(tempName2)){
										msgEntity.setFilepath(xpp2.nextText());
									}else if("dstType".equals(tempName2)){
										msgEntity.setDstType(xpp2.nextText());
									}else if (xpp2.getEventType() == XmlPullParser.START_TAG){
										accept207(msgEntity,xpp2,tempName2);
									}else if (xpp2.getEventType() == XmlPullParser.END_TAG){
										// The entity is only split into list entries here; without
										// a closing MsgData tag nothing is added unless the code
										// is "500".
										if("MsgData".equals(tempName2)){
											doMsg207(msgEntity);
											break;
										}
									}
									xpp2.next();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			if (xpp.getEventType() == XmlPullParser.END_TAG){
				if("element".equals(tempName)){
					// Code "500" elements are added here as file entries; every other code relies
					// on doMsg207 having added them.
					if(msgEntity.getCode().equals("500")){
						msgEntity.setContent("文件");
						msgEntity.setCode("207");
						msgEntity.setType("4");
						msgEntity.setHasView("0");
						msgEntity.setLastRecord(String.valueOf(true));
						list.add(msgEntity);
					}
					msgEntity = null;
				}
				// A non-"0" code leaves the loop running to the end of the document, which then
				// returns null.
				if("xml".equals(tempName) && "0".equals(getCode())){
					return list;
				}
			}
			xpp.next();
		}
		return null;
	}
	
	/**
	 * The Data type attribute selects the message kind: it sets the entity type and filetype and
	 * appends to the attachment lists, while item tags add vote options.
	 */
	private void accept207(MsgEntity msgEntity,XmlPullParser xpp, String tempName
            ) throws XmlPullParserException, IOException{
		if("Data".equals(tempName)){
			String type = xpp.getAttributeValue(null, "type");
			// Text parts accumulate, so "a" followed by a face tag yields "a&" plus that face
			// string.
			String content = msgEntity.getContent()==null?"":msgEntity.getContent();
			if("0".equals(type)){ //表示纯文本
				msgEntity.setType("0");
				String cc =  xpp.nextText();
				msgEntity.setContent(content+cc);
			}
			if("1".equals(type)){ //表示图片
				msgEntity.setType("1");
				msgEntity.setFiletype("2");
				// Type 1 adds only a name, with no path or size entry.
				filenameList.add(xpp.getAttributeValue(1));
			}
			if("2".equals(type)){ //表示表情
				int face = Integer.parseInt(xpp.getAttributeValue(1));
				msgEntity.setType("0");
				// The attribute is 1-based, e.g. face 3 maps to faceList[2].
				if(face<=ExpressionUtil.faceList.length){
					msgEntity.setContent(content+"&"+ExpressionUtil.faceList[face-1]);
				}
			}
			if("3".equals(type)){ //接收到图片
				msgEntity.setType("1");
				msgEntity.setFiletype("2");
				String path = xpp.getAttributeValue(null, "filepath");
				String url = xpp.getAttributeValue(null, "url");
				String width = xpp.getAttributeValue(null, "w");
				String height = xpp.getAttributeValue(null, "h");
				String size = xpp.getAttributeValue(null, "size");
				
				filenameList.add(path);  //标识该群组ID下的群成员发来的图片文件名称
				filepathList.add(url);  //标识该群组ID下的群成员发来的图片路径
				
				//存储图片文件需要的信息,用逗号隔开
				StringBuffer property = new StringBuffer();
				// Stored as "w,h,size", e.g. 640, 480 and 2048 give "640,480,2048"; non-numeric
				// width or height give "0,0".
				if(StringUtils.isNumeric(width) && StringUtils.isNumeric(height)){
					property.append(width).append(",").append(height);
				}else{
					property.append(0).append(",").append(0);
				}
				if(StringUtils.isNumeric(size)){
					property.append(",").append(size);
				}else{
					property.append(",").append(0);
				}
				
				if(msgEntity.getImageProperty() == null) msgEntity.setImageProperty(new ArrayList<>());
				msgEntity.getImageProperty().add(property.toString());
			}
			if("4".equals(type)){ //接收到位置
				msgEntity.setType("3");
				msgEntity.setFiletype("3");
				String longitude = xpp.getAttributeValue(null, "x"); // 经度
				String latitud = xpp.getAttributeValue(null, "y") ;// 纬度
				// Coordinates become the filename as "x,y", and the tag text becomes the shared
				// location address.
				String fileN =longitude+ ","+latitud;
				msgEntity.setFilename(fileN);
				filenameList.add(fileN);  
				setLocationAddress(xpp.nextText());
			}
			
			if("5".equals(type)){ //接收到音频
				msgEntity.setType("5");
				msgEntity.setFiletype("5");
				String url = xpp.getAttributeValue(null, "url");
				// The filename is the part after the last slash, e.g. "a/b/c.amr" gives "c.amr".
				filenameList.add(url.substring(url.lastIndexOf("/")+1));
				filepathList.add(url);
			}
			
			if("6".equals(type)){ //接收到文件
				msgEntity.setType("4");
				msgEntity.setFiletype("4");
				String name = xpp.getAttributeValue(null, "name"); // 文件名
				String url = xpp.getAttributeValue(null, "url") ;
				String size = xpp.getAttributeValue(null, "size") ;
				filenameList.add(name);  
				filepathList.add(url);  
				filesizeList.add(size);
			}
			if("11".equals(type)){ //创建投票
				String img = xpp.getAttributeValue(null, "img"); // 投票图片
				String title = xpp.getAttributeValue(null, "title");
				String vote_id = xpp.getAttributeValue(null, "vote_id");
				// Vote and red-packet notices reuse the voteid field for their id.
				msgEntity.setAccept(true);
				msgEntity.setType("6");
				msgEntity.setTarget(img);
				msgEntity.setContent("创建了投票\""+title+"\"");
				if(StringUtils.isNumeric(vote_id)){
					msgEntity.setVoteid(Integer.parseInt(vote_id));
				}
				msgEntity.setFiletype("1");
			}
			
			if("12".equals(type)){ //参与投票
				String title = xpp.getAttributeValue(null, "title");
				String vote_id = xpp.getAttributeValue(null, "vote_id");
				msgEntity.setAccept(true);
				msgEntity.setType("6");
				msgEntity.setContent("参与本次投票\""+title+"\"");
				if(StringUtils.isNumeric(vote_id)){
					msgEntity.setVoteid(Integer.parseInt(vote_id));
				}
				msgEntity.setFiletype("2");
			}
			
			if("20".equals(type)){ //创建红包通知
				String title = xpp.getAttributeValue(null, "title");
				String hbid = xpp.getAttributeValue(null, "hbid");
				msgEntity.setAccept(true);
				msgEntity.setType("7");
				msgEntity.setContent("[ID红包] " + title);
				msgEntity.setTarget(title);
				if(StringUtils.isNumeric(hbid)){
					msgEntity.setVoteid(Integer.parseInt(hbid));
				}
			}
			
			if("21".equals(type)){ //红包信息,-3
				String hbid = xpp.getAttributeValue(null, "hbid");//红包id
				String uid = xpp.getAttributeValue(null, "uid");//领红包的uid
				String name = xpp.getAttributeValue(null, "name");//领红包人的name
				String hbuid = xpp.getAttributeValue(null, "hbuid");//发红包人的uid
				String hbname = xpp.getAttributeValue(null, "hbname");//发红包人的name
				msgEntity.setAccept(true);
				msgEntity.setType("-3");
				if(StringUtils.isNumeric(hbid)){
					msgEntity.setVoteid(Integer.parseInt(hbid));
				}
				// The claimer becomes the sender, so doMsg207 decides ownership by who claimed,
				// not who sent.
				msgEntity.setSrcid(uid);
				// Four cases come from comparing the current user with the sender and claimer uids
				// to pick the wording.
				if(StringUtils.getUid().equals(hbuid)) { //自己发的红包，包括自己领自己的
					if (StringUtils.getUid().equals(uid)) {
						msgEntity.setContent("你领取了自己发的 红包");
					} else {
						msgEntity.setContent(name+"领取了你发的 红包");
					}
				} else { //别人发的红包，自己领别人，别人领别人
					if (StringUtils.getUid().equals(uid)) {
						msgEntity.setContent("你领取了"+hbname+"发的 红包");
					} else {
						msgEntity.setContent(name+"领取了"+hbname+"发的 红包");
					}
				}

			}
		}
		// 解析投票选项 item 元素
		if("6".equals(msgEntity.getType()) && "item".equals(tempName)){
			// Options are attached only if a type 11 or 12 Data tag came earlier in the same
			// msgdata, since that sets type "6" and voteid.
			VoteEntity vote = new VoteEntity();
			vote.setUid(StringUtils.getUid());
			vote.setVoteid(msgEntity.getVoteid());
			vote.setName(xpp.nextText());
			if(msgEntity.getVoteList() == null) msgEntity.setVoteList(new ArrayList<>());
			msgEntity.getVoteList().add(vote);
		}
	}
	
	/**
	 * Does nothing when no Data tag set a type; otherwise fixes the direction and adds the entity
	 * or its split parts to list.
	 */
	private void doMsg207(MsgEntity msgEntity){
		if(StringUtils.isNotEmpty(msgEntity.getType())){
			boolean myMsg = false;
			if(StringUtils.isNotEmpty(msgEntity.getSrcid())){
				if(StringUtils.getUid().equals(msgEntity.getSrcid())){
					myMsg = true;
				}
			}
			// Re-setting dstid to itself leaves the discussion id as the destination for own
			// messages.
			if(myMsg){ //自己发送的消息
				msgEntity.setCode("207");
				msgEntity.setDiscussionUid(StringUtils.getUid());
				msgEntity.setSrcid(StringUtils.getUid());
				msgEntity.setDstid(msgEntity.getDstid());
			}else{
				// For others' messages the discussion becomes the source, the original sender is
				// kept as discussionUid, and the current user becomes the destination.
				msgEntity.setCode("207");
				msgEntity.setDiscussionUid(msgEntity.getSrcid());
				msgEntity.setSrcid(msgEntity.getDstid());
				msgEntity.setDstid(StringUtils.getUid());
			}
			// With attachments, any text is added as its own type 0 entry, followed by one entry
			// per file name.
			if(filenameList!=null && filenameList.size()>0){
				String content = msgEntity.getContent();
				if(StringUtils.isNotEmpty(content)){
					msgEntity.setContent(content);
					msgEntity.setFilename(null);
					msgEntity.setType("0");
					msgEntity.setHasView("0");
					msgEntity.setLastRecord(String.valueOf(true));
					list.add(msgEntity);
				}
				// Filetype is read before being cleared, and this clears it on the entity that may
				// already be in list.
				String filetype = msgEntity.getFiletype();
				msgEntity.setFiletype(null);
				// Each copy takes the shared fields, then the filetype picks content, name and the
				// path, size or image data at the same index.
				for(int i=0;i< filenameList.size();i++){
					MsgEntity mm = new MsgEntity();
					mm.setUid(StringUtils.getUid());
					mm.setSrcid(msgEntity.getSrcid());
					mm.setDstid(msgEntity.getDstid());
					mm.setDiscussionUid(msgEntity.getDiscussionUid());
					mm.setMsgid(msgEntity.getMsgid());
					mm.setCode(msgEntity.getCode());
					mm.setCreatetime(msgEntity.getCreatetime());
					mm.setType(msgEntity.getType());
					mm.setSuccess(String.valueOf(true));
					
					if("2".equals(filetype)){ 
						mm.setContent("图片");
						mm.setFilename(filenameList.get(i));
						if(filepathList!=null && filepathList.size()>i){
							mm.setFilepath(filepathList.get(i));
						}
						if(msgEntity.getImageProperty() != null && msgEntity.getImageProperty().size()>i){
							String[] property = msgEntity.getImageProperty().get(i).split(",");
							// Needs all three parts, e.g. "640,480,2048" gives width 640, height
							// 480, size "2048".
							if(property.length > 2){
								mm.setImaWidth(Integer.parseInt(property[0]));
								mm.setImaHeght(Integer.parseInt(property[1]));
								mm.setFilesize(property[2]);
							}
						}
						mm.setType("1");
						mm.setHasView("0");
						mm.setLastRecord(String.valueOf(true));
					}
					//位置绑定
					if("3".equals(filetype)){
						// The same address is used for every location entry of the element.
						if(StringUtils.isNotEmpty(getLocationAddress())) {
							mm.setContent(getLocationAddress());
						}else{
							mm.setContent("位置信息");
						}
						mm.setFilename(filenameList.get(i));
						mm.setType("3");
						mm.setHasView("0");
						mm.setLastRecord(String.valueOf(true));
					}
					if("4".equals(filetype)){
						mm.setContent("文件");
						mm.setFilename(filenameList.get(i));
						if(filepathList!=null && filepathList.size()>i){
							mm.setFilepath(filepathList.get(i));
						}
						if(filesizeList!=null && filesizeList.size()>i){
							mm.setFilesize(filesizeList.get(i));
						}
						// File entries get an empty success value instead of "true".
						mm.setSuccess("");
						mm.setType("4");
						mm.setHasView("0");
						mm.setLastRecord(String.valueOf(true));
					}
					if("5".equals(filetype)){
						try {
							mm.setContent("语音");
							mm.setFilename(filenameList.get(i));
							if(filepathList!=null && filepathList.size()>i){
								mm.setFilepath(filepathList.get(i));
							}
							mm.setType("5");
							mm.setHasView("0");
							mm.setLastRecord(String.valueOf(true));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					list.add(mm);
				}
			}else{
				// Without attachments the entity itself is added once, with its text content.
				msgEntity.setHasView("0");
				msgEntity.setLastRecord(String.valueOf(true));
				msgEntity.setSuccess(String.valueOf(true));
				list.add(msgEntity);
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

	/**
	 * 获取定位地址
	 */
	public String getLocationAddress() {
		return locationAddress;
	}

	/**
	 * 设置定位地址
	 */
	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}
}
