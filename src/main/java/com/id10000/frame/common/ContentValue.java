/*
 * Holds app-wide constants: directories under the external storage root, broadcast action names,
 * header and id pairs that tag kinds of notices, search category labels, key strings, connection
 * state labels and request names for friend, group, company and discussion lists. Every field is
 * static, and the path values are computed once, when the class is first loaded, from the external
 * storage directory at that moment. All values are strings except DB_VERSION.
 */
package com.id10000.frame.common;

import android.os.Environment;

import java.io.File;

/**
 * Only static constants are declared here, so the class is used through its fields and never needs
 * an instance.
 */
public class ContentValue {
	// 系统SD卡目录
	public final static String PATH = Environment.getExternalStorageDirectory().toString()+File.separator+"ID"+File.separator;
	/**
	 * IMAGE_PATH, DOWNLOAD_PATH and the log path end with a separator, so a file name can be
	 * appended directly, e.g. IMAGE_PATH + "a.jpg".
	 */
	public final static String IMAGE_PATH = PATH + "images" + File.separator;
	public final static String DOWNLOAD_PATH = PATH + "download" + File.separator;
	/**
	 * VIDEO_PATH has no trailing separator, unlike the other directories, so File.separator must
	 * be added before a file name.
	 */
	public final static String VIDEO_PATH = PATH + "video" ;
	/**
	 * The timestamp is read once at class load, so CAMERA_PATH names the same file for the whole
	 * life of the process and every use of it points at that one path.
	 */
	public final static String CAMERA_PATH = PATH + "images" + File.separator + "IMG_CAMERA_"+ System.currentTimeMillis() + ".jpg";

	/**
	 * Action strings that tag broadcasts; a sender and its receiver must use the same constant,
	 * and each value has to stay distinct from the others so that one receiver does not match
	 * another's broadcast.
	 */
	public static final String CENTER_BROADCAST = "com.id10000.ui.CenterActivity.CenterBroadcast";
	public static final String CUSTOMER_BROADCAST = "com.id10000.ui.customer.CustomerActivity.CustomerBroadReciever";
	public static final String VOICE_BROADCAST = "com.id10000.ui.media.VoiceActivity.CustomerBroadReciever";

	public static final String OLDFRIEND_BROADCAST = "com.id10000.ui.oldfriend.OldFriendActivity.OldFriendBroadcastReceiver";
	public static final String FACEADDFRIENDBROADCAST = "com.id10000.ui.findfriend.FindFriendFacToFaceActivity2.AddFriendBroadCastReceiver";
	public static final String CRMMSGBROADCAST = "com.id10000.ui.CrmMainActivity.CrmMsgBroadCastReceiver";
	public static final String PRIVATECIRCLE_BROADCAST = "com.id10000.ui.privatecircle.PrivateCircleHomeActivity.PrivateCircleBroadcastReciever";
	public static final String QUEUE_BROADCAST = "com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever";
	public static final String WEBBROADCAST = "com.id10000.ui.TrendsDetailActivity.WebBroadCastReceiver";
	public static final String MEMO_BROADCAST = "com.id10000.ui.notice.NoticeListActivity.MemoBroadReciever";
	public static final String COMPANYNOTICE_BROADCAST = "com.id10000.ui.companynotice.CompanyNoticeActivity.CompanyNoticeBroadcast";
	public static final String COMPANYTRENDS_BROADCAST = "com.id10000.ui.companynotice.CompanyNoticeActivity.CompanyTrendsBroadcast";
	public static final String CUSTOMERMSG_BROADCAST = "com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever";

	public static final String PAY_BROADCAST = "com.id10000.ui.wallet.PayNoticeActivity.PayBroadcastReceiver";
	public static final String ONSCREEN_BROADCAST = "com.id10000.ui.onscreen.OnscreenActivity.OnscreenReciever";
	/**
	 * ONSCREEN2_BROADCAST is a separate action from ONSCREEN_BROADCAST; the two values differ, so
	 * a receiver for one does not get the other.
	 */
	public static final String ONSCREEN2_BROADCAST = "com.id10000.broadcast.OnscreenBroadcast";
	public static final String AUTH_KEY = "www.10000.com";
	public static final String SERVICE_BROADCAST ="com.id10000.ui.ServiceActivity.ServiceBroadcast";
	public static final String SENDMSG_BROADCAST = "com.id10000.ui.SendMsgActivity.SendMsgBroadReciever";
	
	// 会议提醒广播常量
	public final static String meetingremindHeader = "_meetingremind";
	/**
	 * Each notice kind pairs a Header suffix with an id string; the ids are strings, so they are
	 * compared as text, not as numbers.
	 */
	public final static String meetingremindFid = "25";
	// 待办工作广播常量
	public final static String todotaskHeader = "_todotask";
	public final static String todotaskFid = "24";
	// 我的待审广播常量
	public final static String toexamineHeader = "_toexamine";
	public final static String toexamineFid = "23";
	// 我的汇报广播常量
	public final static String workersummeryHeader = "_workersummery";
	public final static String workersummeryFid = "26";
	// 我的汇总广播常量
	public final static String mysummeryHeader = "_mysummery";
	public final static String mysummeryFid = "27";
	// 我的申请广播常量
	public final static String myapplyHeader = "_myapply";
	public final static String myapplyFid = "28";
	//邀异地登录广播
	public final static String longdistanceloginHeader = "_longdistancelogin";
	public final static String longdistanceloginFid ="29";

	// 好友申请 _applynotice;
	public final static String applyFriendHeader = "_applynotice";
	/**
	 * Friend requests, accepted requests and request replies all use the header "_applynotice", so
	 * only the Fid values 12, 11 and 13 tell them apart.
	 */
	public final static String applyFriendFid = "12";
	// 接受别人好友请求 _applynotice;
	public final static String applyCompanyHeader = "_applynotice";
	public final static String applyCompanyFid = "11";
	// 回复好友申请 _applynotice;
	public final static String applyCompanyReslutHeader = "_applynotice";
	public final static String applyCompanyReslutFid = "13";
	// 通知回复 _notice;
	public final static String noticeHeader = "_notice";
	public final static String noticeFid = "14";
	// 客户关怀 _customer;
	public final static String customerHeader = "_customer";
	public final static String customerFid = "15";
	// 待阅通知 _conotice;
	public final static String conoticeHeader = "_conotice";
	public final static String conoticeFid = "16";
	// 群聊转通知 _applynotice;
	public final static String discussionnoticeFid = "17";
	// 回复失败消息 _applynotice;
	public final static String msgFailHeader = "_applynotice";
	/**
	 * Failed-message notices also share "_applynotice" and differ only by id 18.
	 */
	public final static String msgFailFid = "18";
	// 通讯录好友 _contactsfriends;
	public final static String contactsFriendsHeader = "_contactsfriends";
	public final static String contactsFriendsFid = "19";
	// 同校好友推荐 _oldfriend;
	public final static String oldFriendHeader = "_oldfriend";
	/**
	 * oldFriendId is named differently from the other ...Fid fields but plays the same role for
	 * the "_oldfriend" header.
	 */
	public final static String oldFriendId = "20";
	// 系统通知 _applynotice;
	public final static String systemNoticeHeader = "_applynotice";
	/**
	 * System notices are the fourth kind on "_applynotice", told apart by id 21.
	 */
	public final static String systemNoticeFid = "21";
	// 电子钱包支付响应回调_pay;
	public final static String payHeader = "_pay";
	/**
	 * payFid starts with an underscore, unlike the other ids, so it does not equal the plain
	 * string "22".
	 */
	public final static String payFid = "_22";
	// 公撰写 _pc;
	public final static String pcHeader = "_pc";
	// 公撰写回复收件人_oa;
	public final static String oaHeader = "_oa";
	// 讨论组广播常量
	public final static String discussionHeader = "_discussion";
	// 好友申请通知
	public final static String discussionNoticeHeader = "_applynotice";

	// 个人、企业、群组、通讯录;
	public final static String searchNameGroup = "个人";
	/**
	 * Search category labels are Chinese display text, so any code matching on them must use these
	 * constants rather than translated words.
	 */
	public final static String searchNameCom = "企业";
	public final static String searchNameDis = "群组";
	public final static String searchNamePhone = "通讯录";
	public final static String RECENTLYIMAGEDATA = "recentlyImageData";

	// 异常日志路径
	public final static String EXCEPTION_DIE_PATH = PATH + "log" + File.separator;
	// 软键盘默认高度键值
	public final static String DEFAULT_KEYBOARD_HIGHT = "default_keyboard_heght";
	// 软键盘历史高度键值
	public final static String KEYBOARD_HIGHT = "keyboard_heght";

	/**
	 * Connection state is held as one of these three strings, meaning offline, connecting and
	 * online, and is compared with equals.
	 */
	public static final String UDPSTATE_DOWNLINE = "downline";//掉线
	public static final String UDPSTATE_LINEING = "lineing";//正在连接
	public static final String UDPSTATE_UPLINE = "upline";//在线

	public final static String ISSHOWNOTICE = "isShowNotice";// 横幅是否显示
	/**
	 * DB_VERSION is the only int constant in the class.
	 */
	public final static int DB_VERSION = 80;// 数据库版本号

	/**
	 * Key strings for the skin id and skin file name; reads and writes of a value must use the
	 * same key.
	 */
	public static final String SKINID = "skinId";// 皮肤ID
	public static final String SKINFILE = "skinFile";// 皮肤文件名

	// 同步id
	public static final String SYNCID = "sync_id1";

	/**
	 * Key strings for the locus configuration's content, state and time.
	 */
	public static final String LOCUSCONFCONTENT = "locusconfContent";
	public static final String LOCUSCONFSTATE = "locusconfState";
	public static final String LOCUSCONFTIME = "locusconfTime";
	/**
	 * Key strings for three skin time values, kept apart by the F, S and E in their names.
	 */
	public static final String SKINFTIME = "skinFtime";
	public static final String SKINSTIME = "skinStime";
	public static final String SKINETIME = "skinEtime";

	// 获取用户好友列表
	public static final String GETUSERFIRENDLIST = "getUserFirendList2";
	// 获取用户群组列表
	public static final String GETUSERGROUPLIST = "getUserGroupList2";
	// 获取公司部门
	public static final String GETCOMPANYBRANCHS = "getCompanyBranchs2";
	// 获取公司人员
	public static final String GETCOMPANYUSERS = "getCompanyUsers2";
	// 获取讨论组列表
	public static final String GETDISCUSSTION = "getDiscusstion2";
	// 根据讨论组id获取讨论组内容
	public static final String GETDISCUSSIONDETAIL = "getDiscussionDetail2";



	/** 缺勤考勤提醒开关 存放对应用户的id列表 */
	public static final String ATTENDANCE_REMIND_SWITCH_UID = "attendance_remind_switch_uid";
	/** 私人圈未读个数记录 */
	public static final String PRIVATE_CIRCLE_UID_COUNT = "private_circle_uid_count";
	/** 私人圈未读头像记录 */
	public static final String PRIVATE_CIRCLE_UID_HEADER = "private_circle_uid_header";
	/** 私人圈未读头像地址 */
	public static final String PRIVATE_CIRCLE_UID_HDURL = "private_circle_uid_hdurl";
	/** 未接来电提示 */
	public static final String MISSED_CALL_COUNT_UID = "missed_call_count_uid";

}
