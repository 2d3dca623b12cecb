package com.id10000.httpCallback;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.CustomerEntity;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.entity.OldFriendEntity;
import com.id10000.db.entity.SystemNoticeEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.db.entity.PayNoticeEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.frame.service.IDService;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通道上收到的通知(命令10101)。一条通知是一个xml文档：
 *
 * <pre>
 * &lt;xml&gt;
 *   &lt;cmd&gt;msg | dismsg | online | notice | customer&lt;/cmd&gt;
 *   &lt;srcid&gt;发送方&lt;/srcid&gt; &lt;dstid&gt;接收方(讨论组消息为讨论组id)&lt;/dstid&gt;
 *   &lt;msgid&gt;服务器消息id&lt;/msgid&gt; &lt;time&gt;秒&lt;/time&gt; &lt;guid&gt;..&lt;/guid&gt;
 *   &lt;MsgData&gt;&lt;Data type="0"&gt;文字&lt;/Data&gt;...&lt;/MsgData&gt;       (msg、dismsg)
 *   &lt;isonline&gt;..&lt;/isonline&gt; &lt;platform&gt;..&lt;/platform&gt;          (online，srcid为好友)
 *   &lt;fid&gt;..&lt;/fid&gt; &lt;ftype&gt;..&lt;/ftype&gt; &lt;name&gt;..&lt;/name&gt; &lt;head&gt;..&lt;/head&gt; &lt;content&gt;..&lt;/content&gt; (notice)
 *   &lt;coid&gt;..&lt;/coid&gt; &lt;state&gt;..&lt;/state&gt; &lt;text&gt;..&lt;/text&gt; &lt;nid&gt;..&lt;/nid&gt; &lt;title&gt;..&lt;/title&gt; (notice 7、8、11、12、19、20 的内容)
 *   &lt;oldfriend fid nickname header hdurl gender phone/&gt;...             (notice 16，往期新朋友，每人一个)
 *   &lt;name&gt;访客名&lt;/name&gt; &lt;platform&gt;..&lt;/platform&gt; &lt;site_id&gt;..&lt;/site_id&gt; &lt;MsgData&gt;..  (customer，srcid为访客unique_id)
 * &lt;/xml&gt;
 * </pre>
 *
 * msg是好友消息，dismsg是讨论组消息：消息存入msgTB，会话(msg_viewTB)未读数加1，通知聊天界面(add2)
 * 和主界面(type 1)刷新，交给OnscreenBroadcast弹出浮动消息，程序在后台时显示通知栏。online是好友上下线，通知主界面(type 3)。
 * notice是系统会话(好友申请、审批、企业通知、同校好友等，fid和ftype见ContentValue)：会话内容更新、
 * 未读数加1，通知主界面刷新并显示通知栏。customer是访客发给客服的消息：存入CustomerMsgTB(未读)，访客存入customerTB，
 * 客服会话(fid 15，type 10)更新，通知客服列表、客服聊天界面和主界面刷新。
 */
public class NoticeResp implements HttpConnectionCallback {
	private static final String NOTICE_TAG = "id10000_notice";
	private IDService service;
	private FinalDb db;

	private String cmd;
	private String srcid;
	private String dstid;
	private int msgid;
	private long time;
	private String guid;
	private String fid;
	private String ftype;
	private String name;
	private String head;
	private String content;
	private String platform;
	private String site_id;
	private int isonline;
	/** 审批结果(8)的企业、结果(1同意 2拒绝)和说明，企业公告(12)的公告id，公告和系统通知(19)的标题 **/
	private long coid;
	private String state;
	private String text;
	private long nid;
	private String title;
	/** 往期新朋友(16)：手机联系人里已加入的人 **/
	private List<OldFriendEntity> oldFriends = new ArrayList<OldFriendEntity>();
	/** MsgData解析出的消息 **/
	private MsgEntity msgEntity;

	public NoticeResp(IDService service) {
		this.service = service;
		this.db = FinalDb.create(service);
	}

	@Override
	public void httpCallBack(XmlPullParser parser) {
		clear();
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("cmd".equals(tempName)) {
						cmd = parser.nextText();
					} else if ("srcid".equals(tempName)) {
						srcid = parser.nextText();
					} else if ("dstid".equals(tempName)) {
						dstid = parser.nextText();
					} else if ("msgid".equals(tempName)) {
						String s = parser.nextText();
						msgid = StringUtils.isNumeric(s) ? Integer.parseInt(s) : 0;
					} else if ("time".equals(tempName)) {
						String s = parser.nextText();
						time = StringUtils.isNumeric(s) ? Long.parseLong(s) * 1000 : 0;
					} else if ("guid".equals(tempName)) {
						guid = parser.nextText();
					} else if ("fid".equals(tempName)) {
						fid = parser.nextText();
					} else if ("ftype".equals(tempName)) {
						ftype = parser.nextText();
					} else if ("name".equals(tempName)) {
						name = parser.nextText();
					} else if ("head".equals(tempName)) {
						head = parser.nextText();
					} else if ("content".equals(tempName)) {
						content = parser.nextText();
					} else if ("platform".equals(tempName)) {
						platform = parser.nextText();
					} else if ("site_id".equals(tempName)) {
						site_id = parser.nextText();
					} else if ("isonline".equals(tempName)) {
						String s = parser.nextText();
						isonline = StringUtils.isNumeric(s) ? Integer.parseInt(s) : 0;
					} else if ("coid".equals(tempName)) {
						String p = parser.nextText();
						coid = StringUtils.isNumeric(p) ? Long.parseLong(p) : 0;
					} else if ("state".equals(tempName)) {
						state = parser.nextText();
					} else if ("text".equals(tempName)) {
						text = parser.nextText();
					} else if ("nid".equals(tempName)) {
						String p = parser.nextText();
						nid = StringUtils.isNumeric(p) ? Long.parseLong(p) : 0;
					} else if ("title".equals(tempName)) {
						title = parser.nextText();
					} else if ("oldfriend".equals(tempName)) {
						OldFriendEntity o = new OldFriendEntity();
						o.setFid(parser.getAttributeValue(null, "fid"));
						o.setNickname(parser.getAttributeValue(null, "nickname"));
						o.setHeader(parser.getAttributeValue(null, "header"));
						o.setHdurl(parser.getAttributeValue(null, "hdurl"));
						o.setGender(parser.getAttributeValue(null, "gender"));
						o.setPhone(parser.getAttributeValue(null, "phone"));
						oldFriends.add(o);
					} else if ("MsgData".equals(tempName)) {
						msgEntity = new MsgEntity();
						parseMsgData(parser, msgEntity);
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
					doNotice();
					return;
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clear() {
		cmd = srcid = dstid = guid = fid = ftype = name = head = content = platform = site_id = null;
		state = text = title = null;
		coid = nid = 0;
		msgid = 0;
		time = 0;
		isonline = 0;
		msgEntity = null;
		oldFriends = new ArrayList<OldFriendEntity>();
	}

	/**
	 * 解析MsgData里的Data：0文字、2表情、3图片、4位置、5语音、6文件、11创建投票、12参与投票、20红包、21领取红包、30转账，
	 * 得到消息的type和内容，字段的用法与发送时(MsgHttp)和讨论组记录(GetDiscMsgResp)相同：消息type 0文字、1图片、3位置、
	 * 4文件、5语音、6投票(filetype 1创建、2参与，voteid为投票id，创建投票的item为选项，放在voteList)、7红包、
	 * -3领取红包(voteid为红包id)、9转账。
	 * 文字和表情连成一条文字消息(表情写成"&amp;"加表情名)。
	 */
	private void parseMsgData(XmlPullParser parser, MsgEntity m) throws Exception {
		StringBuilder text = new StringBuilder();
		m.setType("0");
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			String tempName = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG && "Data".equals(tempName)) {
				String type = parser.getAttributeValue(null, "type");
				if ("0".equals(type)) {
					text.append(parser.nextText());
				} else if ("2".equals(type)) {
					String index = parser.getAttributeValue(null, "sysfaceindex");
					if (StringUtils.isNumeric(index)) {
						int face = Integer.parseInt(index);
						if (face > 0 && face <= ExpressionUtil.faceList.length) {
							text.append("&").append(ExpressionUtil.faceList[face - 1]);
						}
					}
				} else if ("3".equals(type)) {// 图片
					m.setType("1");
					m.setTarget(parser.getAttributeValue(null, "url"));
					m.setFilepath(parser.getAttributeValue(null, "url"));
					m.setFilename(parser.getAttributeValue(null, "filepath"));
					m.setFilesize(parser.getAttributeValue(null, "size"));
					String w = parser.getAttributeValue(null, "w");
					String h = parser.getAttributeValue(null, "h");
					m.setImaWidth(StringUtils.isNumeric(w) ? Integer.parseInt(w) : 0);
					m.setImaHeght(StringUtils.isNumeric(h) ? Integer.parseInt(h) : 0);
					m.setContent("图片");
				} else if ("4".equals(type)) {// 位置：filename为"经度,纬度"，内容为地址
					m.setType("3");
					m.setFilename(parser.getAttributeValue(null, "x") + "," + parser.getAttributeValue(null, "y"));
					String address = parser.nextText();
					m.setContent(StringUtils.isNotEmpty(address) ? address : "位置信息");
				} else if ("5".equals(type)) {// 语音
					String url = parser.getAttributeValue(null, "url");
					m.setType("5");
					m.setFilepath(url);
					if (StringUtils.isNotEmpty(url)) {
						m.setFilename(url.substring(url.lastIndexOf("/") + 1));
					}
					m.setContent("语音");
				} else if ("6".equals(type)) {// 文件
					m.setType("4");
					m.setTarget(parser.getAttributeValue(null, "url"));
					m.setFilepath(parser.getAttributeValue(null, "url"));
					m.setFilename(parser.getAttributeValue(null, "name"));
					m.setFilesize(parser.getAttributeValue(null, "size"));
					m.setContent("文件");
				} else if ("11".equals(type) || "12".equals(type)) {// 投票：voteid为投票id，filetype 1创建、2参与
					m.setAccept(true);
					m.setType("6");
					m.setFiletype("11".equals(type) ? "1" : "2");
					if ("11".equals(type)) {
						m.setTarget(parser.getAttributeValue(null, "img"));
					}
					String voteId = parser.getAttributeValue(null, "vote_id");
					m.setVoteid(StringUtils.isNumeric(voteId) ? Integer.parseInt(voteId) : 0);
					m.setContent(("11".equals(type) ? "创建了投票\"" : "参与本次投票\"") + parser.getAttributeValue(null, "title") + "\"");
				} else if ("20".equals(type)) {// 红包：voteid为红包id
					m.setAccept(true);
					m.setType("7");
					m.setTarget(parser.getAttributeValue(null, "title"));
					String hbid = parser.getAttributeValue(null, "hbid");
					m.setVoteid(StringUtils.isNumeric(hbid) ? Integer.parseInt(hbid) : 0);
					m.setContent("[ID红包] " + m.getTarget());
				} else if ("21".equals(type)) {// 领取红包：voteid为红包id，uid、name领取人，hbuid、hbname发红包人
					m.setAccept(true);
					m.setType("-3");
					String hbid = parser.getAttributeValue(null, "hbid");
					m.setVoteid(StringUtils.isNumeric(hbid) ? Integer.parseInt(hbid) : 0);
					String uid = StringUtils.getUid();
					boolean myTake = uid.equals(parser.getAttributeValue(null, "uid"));
					String taker = myTake ? "你" : parser.getAttributeValue(null, "name");
					String sender = uid.equals(parser.getAttributeValue(null, "hbuid")) ? (myTake ? "自己" : "你")
							: parser.getAttributeValue(null, "hbname");
					m.setContent(taker + "领取了" + sender + "发的 红包");
				} else if ("30".equals(type)) {// 转账：voteid为转账id，filetype为金额
					m.setAccept(true);
					m.setType("9");
					m.setTarget(parser.getAttributeValue(null, "title"));
					m.setFiletype(parser.getAttributeValue(null, "m"));
					String tid = parser.getAttributeValue(null, "tid");
					m.setVoteid(StringUtils.isNumeric(tid) ? Integer.parseInt(tid) : 0);
					m.setContent("[ID转账] " + m.getTarget());
				}
			} else if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(tempName) && "6".equals(m.getType())) {// 投票选项
				VoteEntity vote = new VoteEntity();
				vote.setUid(StringUtils.getUid());
				vote.setVoteid(m.getVoteid());
				vote.setName(parser.nextText());
				if (m.getVoteList() == null) {
					m.setVoteList(new ArrayList<VoteEntity>());
				}
				m.getVoteList().add(vote);
			}
			if (parser.getEventType() == XmlPullParser.END_TAG && "MsgData".equals(tempName)) {
				break;
			}
			parser.next();
		}
		if ("0".equals(m.getType())) {
			m.setContent(text.toString());
		}
	}

	private void doNotice() {
		if ("msg".equals(cmd) || "dismsg".equals(cmd)) {
			doMsg("dismsg".equals(cmd));
		} else if ("online".equals(cmd)) {
			Intent intent = new Intent();
			intent.setAction(ContentValue.CENTER_BROADCAST);
			intent.putExtra("type", "3");
			intent.putExtra("uid", StringUtils.getUid());
			intent.putExtra("fid", srcid);
			intent.putExtra("isonline", isonline);
			intent.putExtra("platform", platform);
			PhoneApplication.getInstance().sendBroadcast(intent);
		} else if ("notice".equals(cmd) && StringUtils.isNotEmpty(fid) && StringUtils.isNotEmpty(ftype)) {
			doSystemNotice();
		} else if ("customer".equals(cmd)) {
			doCustomerMsg();
		}
	}

	/**
	 * 访客消息：字段的用法与客服发送时(CustomerMsgHttp)相同，type 0文字、3图片(url)、6文件(filepath为地址)
	 */
	private void doCustomerMsg() {
		if (msgEntity == null || StringUtils.isEmpty(srcid)) {
			return;
		}
		String uid = StringUtils.getUid();
		long createtime = time > 0 ? time : System.currentTimeMillis();
		CustomerMsgEntity m = new CustomerMsgEntity();
		m.setUid(uid);
		m.setUnique_id(srcid);
		m.setSrcid(srcid);
		m.setDstid(uid);
		m.setCreatetime(DateUtil.longToString("yyyy-MM-dd HH:mm:ss", createtime));
		m.setCurrenttime("" + createtime);
		m.setCode("1103");
		m.setMsgtype("0");
		m.setMsgid(msgid);
		m.setPlatform(platform);
		m.setContent(msgEntity.getContent());
		if ("1".equals(msgEntity.getType())) {
			m.setType("3");
			m.setUrl(msgEntity.getTarget());
			m.setFilepath(msgEntity.getFilename());
			m.setImaWidth(msgEntity.getImaWidth());
			m.setImaHeght(msgEntity.getImaHeght());
		} else if ("4".equals(msgEntity.getType())) {
			m.setType("6");
			m.setFilepath(msgEntity.getFilepath());
			m.setFilename(msgEntity.getFilename());
			m.setFilesize(msgEntity.getFilesize());
		} else {
			m.setType("0");
		}
		m.setHasView("0");
		m.setLastRecord("true");
		// 文件"true"为已下载(CustomerFileActivity)
		m.setSuccess("6".equals(m.getType()) ? "false" : "true");
		db.save(m);
		List<CustomerEntity> clist = db.findAllByWhere(CustomerEntity.class, "uid=? and unique_id=?",
				new String[] { uid, srcid });
		if (clist == null || clist.size() < 1) {
			CustomerEntity c = new CustomerEntity();
			c.setUid(uid);
			c.setUnique_id(srcid);
			c.setName(name);
			c.setSite_id(site_id);
			c.setPlatform(platform);
			db.save(c);
		}
		List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, "uid=? and fid=? and type=?",
				new String[] { uid, ContentValue.customerFid, "10" });
		if (mvlist != null && mvlist.size() > 0) {
			MsgViewEntity mv = mvlist.get(0);
			mv.setContent(m.getContent());
			mv.setTime(createtime);
			mv.setUnview(mv.getUnview() + 1);
			mv.setUnview2(mv.getUnview2() + 1);
			db.update(mv);
			createNotification(mv);
		}
		Intent listIntent = new Intent();
		listIntent.setAction(ContentValue.CUSTOMER_BROADCAST);
		listIntent.putExtra("type", "1");
		PhoneApplication.getInstance().sendBroadcast(listIntent);
		Intent msgIntent = new Intent();
		msgIntent.setAction(ContentValue.CUSTOMERMSG_BROADCAST);
		msgIntent.putExtra("type", "1");
		PhoneApplication.getInstance().sendBroadcast(msgIntent);
		Intent centerIntent = new Intent();
		centerIntent.setAction(ContentValue.CENTER_BROADCAST);
		centerIntent.putExtra("type", "1");
		centerIntent.putExtra("uid", uid);
		centerIntent.putExtra("fid", ContentValue.customerFid);
		centerIntent.putExtra("ftype", "10");
		PhoneApplication.getInstance().sendBroadcast(centerIntent);
	}

	/**
	 * 好友或讨论组消息
	 */
	private void doMsg(boolean isDis) {
		if (msgEntity == null || StringUtils.isEmpty(srcid)) {
			return;
		}
		String uid = StringUtils.getUid();
		String friendId = isDis ? dstid : srcid;
		// 已收到过的消息(同一guid)不再保存
		if (StringUtils.isNotEmpty(guid)) {
			List<MsgEntity> exist = db.findAllByWhere(MsgEntity.class, "uid=? and guid=?",
					new String[] { uid, guid });
			if (exist != null && exist.size() > 0) {
				return;
			}
		}
		FriendEntity fEntity = null;
		List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid=? and fid=?"
				+ (isDis ? " and type='4'" : " and type in ('1','2','3','5')"), new String[] { uid, friendId });
		if (flist != null && flist.size() > 0) {
			fEntity = flist.get(0);
		}
		long createtime = time > 0 ? time : System.currentTimeMillis();
		msgEntity.setUid(uid);
		msgEntity.setFid(friendId);
		msgEntity.setSrcid(isDis ? dstid : srcid);
		msgEntity.setDstid(uid);
		if (isDis) {
			msgEntity.setDiscussionUid(srcid);
		}
		msgEntity.setCode(isDis ? "207" : "203");
		msgEntity.setMsgtype("0");
		msgEntity.setMsgid(msgid);
		msgEntity.setGuid(guid);
		msgEntity.setCreatetime(createtime);
		msgEntity.setSuccess("true");
		msgEntity.setLastRecord("true");
		db.save(msgEntity);
		// 投票选项存入voteTB，聊天界面按uid和voteid读出显示在投票卡片上
		if (msgEntity.getVoteList() != null) {
			for (VoteEntity vote : msgEntity.getVoteList()) {
				db.save(vote);
			}
		}

		String ftype = isDis ? "4" : (fEntity != null ? fEntity.getType() : "1");
		List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, "uid=? and fid=? and type=?",
				new String[] { uid, friendId, ftype });
		MsgViewEntity mv;
		if (mvlist != null && mvlist.size() > 0) {
			mv = mvlist.get(0);
			mv.setUnview(mv.getUnview() + 1);
			mv.setUnview2(mv.getUnview2() + 1);
		} else {
			mv = new MsgViewEntity();
			mv.setUid(uid);
			mv.setFid(friendId);
			mv.setType(ftype);
			if (fEntity != null) {
				mv.setName(StringUtils.getUsername(fEntity));
				mv.setHead(fEntity.getHeader());
				mv.setHdurl(fEntity.getHdurl());
				mv.setIsonline(fEntity.getIsonline());
			} else {
				mv.setName(friendId);
			}
			mv.setUnview(1);
			mv.setUnview2(1);
		}
		mv.setContent(msgEntity.getContent());
		mv.setTime(createtime);
		mv.setMsgid(msgid);
		mv.setGuid(guid);
		mv.setState(0);
		if (mv.getId() > 0) {
			db.update(mv);
		} else {
			db.save(mv);
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(ContentValue.SENDMSG_BROADCAST);
		sendIntent.putExtra("type", "add2");
		sendIntent.putExtra("msgEntity", msgEntity);
		PhoneApplication.getInstance().sendBroadcast(sendIntent);
		Intent centerIntent = new Intent();
		centerIntent.setAction(ContentValue.CENTER_BROADCAST);
		centerIntent.putExtra("type", "1");
		centerIntent.putExtra("uid", uid);
		centerIntent.putExtra("fid", friendId);
		centerIntent.putExtra("ftype", ftype);
		PhoneApplication.getInstance().sendBroadcast(centerIntent);
		// 浮动消息，由OnscreenBroadcast按设置决定是否弹出
		Intent onscreenIntent = new Intent();
		onscreenIntent.setAction(ContentValue.ONSCREEN2_BROADCAST);
		onscreenIntent.putExtra("receiverType", "0");
		onscreenIntent.putExtra("onscreenType", 0);
		onscreenIntent.putExtra("uid", uid);
		onscreenIntent.putExtra("fid", friendId);
		onscreenIntent.putExtra("type", ftype);
		onscreenIntent.putExtra("time", createtime);
		onscreenIntent.putExtra("content", msgEntity.getContent());
		PhoneApplication.getInstance().sendBroadcast(onscreenIntent);
		createNotification(mv);
	}

	/**
	 * 系统会话：好友申请、审批、企业通知等
	 */
	private void doSystemNotice() {
		String uid = StringUtils.getUid();
		long createtime = time > 0 ? time : System.currentTimeMillis();
		List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, "uid=? and fid=? and type=?",
				new String[] { uid, fid, ftype });
		MsgViewEntity mv;
		if (mvlist != null && mvlist.size() > 0) {
			mv = mvlist.get(0);
			mv.setUnview(mv.getUnview() + 1);
			mv.setUnview2(mv.getUnview2() + 1);
		} else {
			mv = new MsgViewEntity();
			mv.setUid(uid);
			mv.setFid(fid);
			mv.setType(ftype);
			mv.setIsonline(1);
			mv.setUnview(1);
			mv.setUnview2(1);
		}
		if (StringUtils.isNotEmpty(name)) {
			mv.setName(name);
		}
		if (StringUtils.isNotEmpty(head)) {
			mv.setHead(head);
		}
		mv.setContent(content);
		mv.setTime(createtime);
		mv.setMsgid(msgid);
		if (mv.getId() > 0) {
			db.update(mv);
		} else {
			db.save(mv);
		}
		fileNotice(uid, createtime);
		if ("17".equals(ftype)) {// 交易通知：也记进交易通知页(PayNoticeActivity)的列表
			PayNoticeEntity pay = new PayNoticeEntity();
			pay.setUid(uid);
			pay.setType(1);
			pay.setCreatetime(createtime);
			pay.setTitle(content);
			db.save(pay);
			Intent payIntent = new Intent();
			payIntent.setAction(ContentValue.PAY_BROADCAST);
			payIntent.putExtra("payNotice", pay);
			PhoneApplication.getInstance().sendBroadcast(payIntent);
		}
		Intent centerIntent = new Intent();
		centerIntent.setAction(ContentValue.CENTER_BROADCAST);
		centerIntent.putExtra("type", "1");
		centerIntent.putExtra("uid", uid);
		centerIntent.putExtra("fid", fid);
		centerIntent.putExtra("ftype", ftype);
		centerIntent.putExtra("state", state);
		PhoneApplication.getInstance().sendBroadcast(centerIntent);
		createNotification(mv);
	}

	/**
	 * 通知的内容存入打开它的界面所读的表：审批结果(8)给NoticeApprovalResultActivity，
	 * 企业公告(12)给CompanyNoticeActivity(并广播给打开着的列表)，服务号(11)和企业号(20)的消息给
	 * ServiceActivity(并广播给打开着的服务页)，系统通知(19)给SystemNoticeActivity，往期新朋友(16)给
	 * OldFriendActivity(并广播给打开着的列表)
	 */
	private void fileNotice(String uid, long createtime) {
		if ("8".equals(ftype) && coid > 0) {
			List<FriendAddEntity> list = db.findAllByWhere(FriendAddEntity.class, "uid=? and coid=? and type='3'",
					new String[] { uid, String.valueOf(coid) });
			FriendAddEntity e = list != null && list.size() > 0 ? list.get(0) : new FriendAddEntity();
			e.setUid(uid);
			e.setFid(String.valueOf(coid));
			e.setType("3");
			e.setCoid(coid);
			e.setConame(name);
			e.setState(state);
			if ("1".equals(state)) {
				e.setApplytext(text);
				// 已加入该企业：好友标签据此重新获取公司分组(CenterActivity调FriendFragment.applyCompany)
				PhoneApplication.getInstance().getSessionUser().setCoid(coid);
			} else {
				e.setRefusetext(text);
			}
			if (e.getId() > 0) {
				db.update(e);
			} else {
				db.save(e);
			}
		} else if ("12".equals(ftype) && nid > 0) {
			CompanyNotice cn = new CompanyNotice();
			cn.setUid(uid);
			cn.setNoticeid(nid);
			cn.setTitle(title);
			cn.setContent1(content);
			cn.setCreatetime(createtime);
			cn.setState(1);
			db.save(cn);
			Intent intent = new Intent(ContentValue.COMPANYNOTICE_BROADCAST);
			intent.putExtra("type", 1);
			intent.putExtra("cnEntity", cn);
			PhoneApplication.getInstance().sendBroadcast(intent);
		} else if ("11".equals(ftype) || "20".equals(ftype)) {
			NoticeEntity n = new NoticeEntity();
			n.setUid(uid);
			n.setFid(fid);
			n.setType("11".equals(ftype) ? "2" : "3");
			n.setHasview("0");
			n.setCreatetime(createtime);
			n.setTitle(title);
			n.setContent(content);
			n.setServicetype("text");
			db.save(n);
			Intent intent = new Intent("com.id10000.ui.ServiceActivity.ServiceBroadcast");
			intent.putExtra("type", "1");
			PhoneApplication.getInstance().sendBroadcast(intent);
		} else if ("19".equals(ftype)) {
			SystemNoticeEntity sn = new SystemNoticeEntity();
			sn.setUid(uid);
			sn.setCreatetime(createtime);
			sn.setTitle(title);
			sn.setContent(content);
			db.save(sn);
		} else if ("16".equals(ftype)) {
			for (OldFriendEntity o : oldFriends) {
				db.save(o);
			}
			PhoneApplication.getInstance().sendBroadcast(new Intent(ContentValue.OLDFRIEND_BROADCAST));
		}
	}

	/**
	 * 通知栏id：1聊天和服务消息，2失败消息，3各类通知，4私人圈
	 */
	private int getNotificationId(String type) {
		if ("14".equals(type)) {
			return 2;
		} else if ("18".equals(type)) {
			return 4;
		} else if ("6".equals(type) || "7".equals(type) || "8".equals(type) || "12".equals(type)
				|| "13".equals(type) || "15".equals(type) || "16".equals(type) || "17".equals(type)
				|| "19".equals(type) || "20".equals(type)) {
			return 3;
		}
		return 1;
	}

	/**
	 * 为一个会话显示通知栏，点击进入该会话。程序在前台时不显示。
	 */
	public void createNotification(MsgViewEntity mv) {
		if (mv == null || service == null) {
			return;
		}
		try {
			if (!UIUtil.isBackground(service)) {
				return;
			}
			int id = getNotificationId(mv.getType());
			Intent intent = UIUtil.enterSubPageIntent(mv.getFid(), R.string.back, mv.getName(), mv.getType(), service);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(service, id, intent, flags);
			String text = mv.getContent() != null ? mv.getContent().replace("&", "") : "";
			if (mv.getUnview() > 1) {
				text = "[" + mv.getUnview() + "条]" + text;
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
			builder.setSmallIcon(R.drawable.ic_launcher_small);
			builder.setContentTitle(mv.getName());
			builder.setContentText(text);
			builder.setTicker(mv.getName() + ":" + text);
			builder.setWhen(mv.getTime());
			builder.setAutoCancel(true);
			builder.setContentIntent(pendingIntent);
			NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTICE_TAG, id, builder.getNotification());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
