/*
 * Maps each server operation, listed as an Address constant with a readable label and an integer
 * code, to the string the client sends for it. getAddress turns an integer code back into its
 * constant by scanning all constants. getRequestUrl builds a full URL on every call by reading
 * five host prefixes from the PhoneApplication singleton and appending an endpoint path; most
 * constants use the base prefix, and smaller groups use the login, payment, CRM or OA prefix.
 * getUdpUrl returns a bare endpoint name with no host or slash, for a different subset of
 * constants. Both lookups return null for a constant they have no case for, so a new constant
 * needs a case in whichever method its callers use.
 */
package com.id10000.frame.net;

import com.id10000.PhoneApplication;

/**
 * Holds no state of its own; every member is static, and each URL is rebuilt from the
 * application's current prefixes on each call, so prefix changes made on PhoneApplication show up
 * in the next result.
 */
public class URI {

    /**
     * Each constant pairs a label with an integer code; the code is what getAddress matches, so
     * two constants sharing a code would make the later one unreachable through getAddress.
     */
    public static enum Address {
        /**
         * Codes start at 1 here and are written by hand on every constant rather than taken from
         * ordinal(), so reordering the declarations leaves each constant's code unchanged.
         */
        LOGIN("登陆", 1),
        GETMEMBERPROFILE("获取自己信息", 2),

        FIRENDLIST("获取联系人列表", 3),
        GROUPLIST("获取组列表", 4),
        SENDMSG("发送消息", 5),
        OFFLINEMSGS("获取离线消息", 6),
        SETLOGINSTAT("设置登录状态", 7),
        SETUSERINFO("设置用户信息", 8),
        GETONLINESTATS("获取登录状态", 9),
        GETCOMPANYBRANCHS("获取公司部门列表", 10),
        GETCOMPANYUSERS("获取公司员工列表", 11),
        RELOGIN("重新登陆,恢复信道", 12),
        SENDIMGMSG("发送图片消息", 13),
        GETCLIENTVERSION("获取版本号", 14),
        SETDISCUSSION("创建群组", 15),
        SENDMSGTODISCUSSION("发送群组消息", 16),
        GETDISCUSSTION("获取群组列表", 17),
        GETDISCUSSIONDETAIL("获取群组详细信息", 18),
        MSGRECEIPT("消息回执", 19),
        EXITDISCUSSION("退出群组", 20),
        REMOVEDISCUSSION("删除群组", 21),
        GETCOMPANYTRENDS("查询企业动态", 22),
        GETCOMPANYINFO("查询企业信息", 23),
        USERINFO("获取用户信息", 24),
        FINDCOMPANY("查询企业", 25),
        APPLYCOMPANY("申请加入企业", 26),
        APPLYCOMPANYRESULT("管理员同意加入企业", 27),
        FINDUSER("查询好友", 28),
        SENDVERIFYNOTIFY("发送好友申请", 29),
        GETUSERADDCONFIG("获取用户添加权限", 30),
        ADDUSER("添加用户", 31),
        GETCOJOIN("添加用户", 32),
        BAKADDRESSBOOK("备份通讯簿", 33),
        GETADDRESSBOOK("获取用户的通讯簿", 34),
        GETDISCMSG("群组漫游消息", 35),
        SETUSERGEO("定位信息搜集", 36),
        UPFILE("上传文件", 37),
        SETUSERREMARK("设置好友备注", 38),
        GETRECORDMSG("获取云消息记录", 39),
        REMOVERECORD("删除单条聊天记录 ", 40),
        CLEARRECORDMSG("删除针对某人的聊天记录  ", 41),
        GETDISCRECORDMSG("获取群组漫游消息  ", 42),
        REMOVEDISCRECORDMSG("删除群组单个聊天记录", 43),
        GETNOREGNUMBERS("批量获取未注册的个人号码", 44),
        REGINDIVIDUAL("批量获取未注册的个人号码", 45),
        SENDMESSAGE("发送短信", 46),
        SENDPROJECTPHONE("发送验证码", 47),
        SETPROJECTPHONE("绑定手机", 48),
        CUSTOMERSENDMSG("客服发送消息至访客", 49),
        MSGREAD("消息已阅", 50),
        CUSTOMERCALLEVALUATION("客服发送消息至访客", 51),
        SETCUSTOMERLOGINSTAT("设置客服登陆状态", 52),
        SETBUYERINFO("设置访客信息", 53),
        REMOVEBUYER("删除指定的客户", 54),
        SETBUYER("新建或更新客户信息", 55),
        GETSERVICEINFO("查询服务号信息", 56),
        SERVICEACTION("响应菜单事件", 57),
        VISITORLOGIN("转接客服", 58),
        GETCUSTOMERGROUPS("获取企业的客服分组列表", 59),
        GETCUSTOMERBYGIDS("根据分组ID获取客服列表", 60),
        GETALLUSERREPLY("获取用户的快捷回复列表", 61),
        GETALLCOMMONREPLY("获取企业的快捷回复列表", 62),
        GETUSERATTENDANCEINFO("考勤获取服务器时间", 63),
        SETOPINION("意见反馈", 64),
        SETUSERATTENDANCELOGS("提交考勤", 65),
        GETUSERATTENDANCELOG("获取考勤记录", 66),
        SETUSERREPLY("新建或编辑用户的快捷回复", 67),
        REMOVEUSERREPLY("批量删除用户快捷回复", 68),
        REMOVEGROUP("移除分组", 69),
        SETGROUP("设置分组", 70),
        GETUSERAPPLY("获取添加好友漫游 ", 71),
        IDENTIFICATECARD("扫名片 ", 72),
        GETNEARCOMPANY("企业感知 ", 73),
        GETNOTICE("获取企业公告 ", 74),
        SENDCOMPANYNOTICE("保存企业公告 ", 75),
        GETNOTICESTATE("获取企业公告已阅", 76),
        SETDISCUSSIONMSG("设置群组通知方式 ", 77),
        UPDATENOTICESTATE("设置群组通知方式 ", 78),
        GETFETCHNOTICE("历史公告 ", 79),
        GETRIGHTUSERINFO("获取好友关系 ", 80),
        REMOVENOTICE("删除企业公告", 81),
        GETCFG("获取接口配置", 82),
        SETCUSTOMERMOBILESATATE("设置客服手机状态，并推送客服离线消息", 83),
        ADDDPHONEANALYSISLOG("上传手机日志", 84),
        WORKBENCH("工作台", 85),
        GETUSERAPPLYTYPE("功能类型", 86),
        GETBOSSWORKBENCH("工作台红点", 87),
        SETUSERMEMO("备忘添加", 88),
        GETMEMO("获取备忘", 89),
        DELETEMEMO("备忘删除", 90),
        GETDISCINVITELIST("群组通知获取", 91),
        SETDISCINVITE("群组通知获取", 92),
        SETDISCUSSIONADMIN("群替换群主", 93),
        GETWORKINFO("获取工作资料", 94),
        GETUSERDKLOG("获取考勤记录月", 95),
        GETDAYLOGLIST("获取考勤记录日", 96),
        DELFRIEND("删除好友", 97),
        RESETPWD("获取考勤记录日", 98),
        GETOAINDEXINFO("OA主界面红点", 99),
        SETDISCUSSIONUSER("修改群组成员备注", 100),
        GETPROTECTPHONE("获取绑定的密保手机号", 101),
        SETPROTECTCODE("发送绑定短信", 102),
        SETPROTECTPHONE("设置密保手机", 103),
        DELPROTECTPHONE("解除密保手机", 104),
        GETUSERMSG("获取个人漫游聊天记录", 105),
        CHECKSYNCMSG("个人消息对比本地是否最新", 106),
        SENDREGISTVERIFYMSG("手机号注册获取短信验证码", 107),
        UPUSERADDRESSLIST("上传用户的手机通讯录信息", 108),
        SENDREGISTAUDIOMSG("手机号注册获取语音验证码", 109),
        BINDPHONE("ID号绑定手机号", 110),
        PHONETOUID("手机号转ID号", 111),
        GETUSERTRACKCONF("获取足迹设置信息", 112),
        SETUSERTRACKLOG("上传我的足迹", 113),
        GETUSERTRACKLOG("获取个人的足迹信息", 114),
        GETGAMEINFO("获取摇一摇信息", 115),
        SETGAMEVALUE("获取摇一摇结果", 116),
        FOLLOWPUBLIC("关注公众号", 117),
        GETMINEPUBLIC("获取我的公众号", 118),
        GETPUBLICINFO("获取公众号信息", 119),
        GETLASTTRACKLOG("获取最后一次足迹的信息", 120),
        SETTRACKSTATE("设置足迹开启状态", 121),
        GETUSEREXPRESS("获取用户自定义表情", 122),
        ADDUSEREXPRESS("增加用户自定义表情", 123),
        DELUSEREXPRESS("删除用户自定义表情", 124),
        SYNCDATA("增量同步数据 ", 125),
        GETFILEMD5("获取网络文件的MD5", 126),
        SETHONGBAO("发送红包", 127),
        CREATEORGANIZATION("创建企业", 128),
        GETHONGBAOINFO("获取红包信息", 129),
        GETHONGBAO("抢红包", 130),
        GETHONGBAOLIST("获取红包记录", 131),
        MYGETHONGBAO("收到的红包", 132),
        MYSETHONGBAO("发出的红包", 133),
        GETPASSWORD("找回密码", 134),
        GETID("找回ID号", 135),
        SENDREQUESTAUDIO("发送语音请求", 136),

        /**
         * From here on, codes follow the order the constants are listed in, not the order of the
         * cases in the switches below, which are arranged differently.
         */
        CREATEWEIBO("发布原创微博", 137),
        GETWEIBOLIST("获取微博时间流 ", 138),

        /**
         * This run of constants, codes 139 to 147, is routed to the payment prefix in
         * getRequestUrl, and each also has a snake_case name in getUdpUrl.
         */
        BONUS_BALANCE_PAY("红包余额支付", 139),
        SEND_MSG_CODE("发送验证码", 140),
        GET_MEMBER_INFO("获取钱包信息", 141),
        GET_BANK("获取银行列表", 142),
        MEMBER_BIND_CARD("绑定银行卡", 143),
        GET_MEMBER_CARDS("获取绑定银行卡", 144),
        SET_QUICK_PWD("设置支付密码", 145),
        UP_QUICK_PWD("修改支付密码", 146),
        MEMBER_WITHDRAWAL("提现", 147),

        CREATECOMMENT("发布微博评论", 148),
        REMOVEWEIBOCOMMET("删除微博评论", 149),
        REMOVEWEIBO("删除微博", 150),
        ZAMBIAONE("赞一个或取消赞", 151),
        GETWEIBO("获取单条微博详情", 152),
        GETUSERWEIBOLIST("获取指定用户的微博时间流", 153),
        GETCOMMENTLIST("获取指定微博的评论列表", 154),

        GETZAMBIALIST("取指定微博的赞列表 ", 155),
        VERI_CODE("验证验证码", 156),
        VERI_QUICK_PWD("验证支付密码", 157),
        GETWEIBOABOUTME("获取关于我的动态列表", 158),
        UNBIND_MEMBER_CARD( "解绑银行卡", 159),
        FIND_USER_V2("新版搜索好友", 160),

        CHECKSYNCDISCUSSIONMSG("同步群组消息 ", 161),

        WYMALLPROMOUSER("是不是万惠卡推广人", 162),
        GETHONGBAOTOP("获取红包排行榜", 163),
        GETPHONEBILL("获取手机充值面额", 164),
        GETPHONEINFO("获取手机信息", 165),

        MOBILE_BALANCE_PAY("手机充值，扫码支付钱包支付", 166),
        GETPHONEORDER("获取手机充值的订单号", 167),
        GETAROUND("雷达加好友", 168),
        BACKAROUND("雷达加好友", 169),
        GETSHAKE("摇一摇", 170),
        BALANCE_TRANSFER_ORDER("扫码支付获取订单号", 171),

        USERREPORT("用户举报", 172),
        GETNUMAROUND("数字加好友", 173),
        BACKNUMAROUND("退出数字加好友", 174),

        /**
         * These two, like several later CRM constants, resolve against the CRM prefix, which
         * getRequestUrl extends with "/api" before appending the path.
         */
        GETCUSTOMLIST("CRM客户模块",175),
        GETCRMINDEXDATA("CRM首页权限",176),

        ADDDISCUSSIONUSER("退出数字加好友",177),

        MLAUNCH("任务指派",178),

        GETPASSWORDNEW("新找回密码",179),

        GEONEARUSER("查找指定坐标附近的人",180),

        SETCUSTOMLEVEL("设置客户级别",181),

        GETTOUCHBIRTHDAY("生日管家",182),

        GETSELLLIST("CRM商机机会",183),
        GETCONTRACTLIST("CRM商机合同",184),
        SETSELLSTAGE("CRM更改销售阶段",185),

        GETINVITELIST("获取邀约日历数据列表",186),

        SETINVITE("创建邀约",187),

        GETTOUCHIDNAME("CRM获取指定客户下的联系人",188),
        GETCUSTOMIDNAME("CRM获取客户ID和名称",189),
        SETVISIT("创建拜访记录",190),
        GETMSGLIST("CRM提醒",191),
        GETVISITLIST("获取拜访记录",192),
        SEARCHDISCUSSION("获取拜访记录",193),
        ADDDISCUSSIONUSERS("批量新增讨论组成员",194),
        GETDISCINFO("获取群组信息",195),
        APPLYDISC("申请加入群组",196),
        ENDDISC("解散群组",197),
        DELVISIT("删除拜访记录",198),
        GETTEAMUID("CRM获取团队成员",199),

        /**
         * getRequestUrl has no case for this constant and returns null for it; only getUdpUrl
         * gives it a name, "ready_to_pay".
         */
        READY_TO_PAY("任务指派（红包支付）",200),


        GETNUMDISC("数字加群",201),
        SETNUMDISC("数字加群创建",202),
        BACKNUMDISC("退出数字加群",203),

        SETDISCUSSIONADM ("设置群组管理员 ",204),
        STOPDISCUSSION ("设置群组禁言 ",205),
        DELINVITE ("删除邀约",206),

        GETUSERONLINE ("删除邀约",207),

        GETSKIN("获取软件皮肤",208),

        GETFILEURL("获取秒传文件路径",209),

        /**
         * The semicolon ends the constant list; a new operation goes before it, needs a code not
         * used by any other constant, and needs a case in getRequestUrl, getUdpUrl or both, or the
         * lookup returns null.
         */
        SETFILEMD5("设置秒传信息",210);


        /**
         * Package-private and not final, so code in this package can overwrite the label directly,
         * bypassing setDesc.
         */
        String desc;
        /**
         * The integer code that getAddress compares against; like desc it is package-private and
         * mutable.
         */
        int value;

        /**
         * Enum constructors are private by rule in Java, so the constant list above is the only
         * place these pairs are created.
         */
        private Address(String desc, int value) {
            this.desc = desc;
            this.value = value;
        }

        /**
         * Returns the code currently stored, which setValue may have changed since the constant
         * was created.
         */
        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Enum constants are single shared instances, so a new label set here is seen by every
         * part of the program that reads this constant afterwards.
         */
        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * Changing a code here alters what getAddress returns for the old and new numbers for the
         * whole process, since the constant is shared; if the new code equals another constant's,
         * getAddress returns whichever comes first in declaration order.
         */
        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Linear search: for code 5 it checks LOGIN (1), GETMEMBERPROFILE (2), FIRENDLIST (3),
         * GROUPLIST (4) and then returns SENDMSG; cost grows with the number of constants, which
         * is large here.
         */
        public static Address getAddress(int value) {
            // values() hands back a fresh copy of the constant array on each call, so this loop
            // allocates every time getAddress runs.
            for (Address address : values()) {
                if (address.getValue() == value) {
                    return address;
                }
            }
            // Reached for any code no constant carries, such as 0, a negative number or one past
            // the last code, so callers must handle null.
            return null;
        }
    }

    /**
     * Builds a full URL by joining one of five prefixes with an endpoint path chosen by the
     * constant. A base prefix B and LOGIN give B + "/imLogin". Every path below starts with "/",
     * so a prefix that already ends in a slash produces a double slash. Constants with no case
     * here return null.
     */
    public static String getRequestUrl(Address token) {
        String url = null;
        // All five prefixes are read before the switch on every call, even though only one is
        // used, so each getter runs each time regardless of the token.
        String base_url = PhoneApplication.getInstance().getBase_url();

        String login_url=PhoneApplication.getInstance().getLogin_url();
        String pay_url=PhoneApplication.getInstance().getPay_url();
        // Only the CRM prefix gets "/api" added here; with a CRM prefix C, GETCUSTOMLIST yields C
        // + "/api/getCustomList". The paths in the CRM cases therefore omit "/api" themselves.
        String crm_url=PhoneApplication.getInstance().getCrm_url()+"/api";
        // Unlike the CRM prefix, the OA prefix is used as read, and the one OA case adds "/api" in
        // its own path.
        String oa_url=PhoneApplication.getInstance().getOa_url();
        // Switching on an enum calls ordinal() on it, so a null token throws NullPointerException
        // here rather than returning null.
        switch (token) {
            // The path name differs from the constant name, so the path cannot be derived from the
            // constant; each case spells it out.
            case LOGIN:
                url = base_url.concat("/imLogin");
                break;
            case GETMEMBERPROFILE:
                url = base_url.concat("/getMemberProfile");// 获取自己信息
                break;
            case SENDMSG:
                url = base_url.concat("/sendMsg");// 发送消息
                break;
            // The path keeps the same spelling as the constant, "Firend", so the string must stay
            // as written to reach the same endpoint.
            case FIRENDLIST:
                url = base_url.concat("/getUserFirendList");// 获取联系人列表
                break;
            case GROUPLIST:
                url = base_url.concat("/getUserGroupList");// 获取组列表
                break;
            case OFFLINEMSGS:
                url = base_url.concat("/offlineMsgs");// 获取离线消息
                break;
            case SETLOGINSTAT:
                url = base_url.concat("/setLoginStat");// 设置登录状态
                break;
            case SETUSERINFO:
                url = base_url.concat("/setUserInfo");// 修改用户资料
                break;
            case GETONLINESTATS:
                url = base_url.concat("/getOnlineStats");// 获取登录状态列表
                break;
            case GETCOMPANYBRANCHS:
                url = base_url.concat("/getCompanyBranchs");// 获取公司部门列表
                break;
            case GETCOMPANYUSERS:
                url = base_url.concat("/getCompanyUsers");// 获取公司员工列表
                break;
            case RELOGIN:
                url = base_url.concat("/reLogin");// 重新登陆,恢复信道
                break;
            case SENDIMGMSG:
                url = base_url.concat("/sendImgMsg");// 发送图片消息
                break;
            case GETCLIENTVERSION:
                url = base_url.concat("/getClientVersion");// 获取版本号
                break;
            case SETDISCUSSION:
                url = base_url.concat("/setDiscussion");// 创建群组
                break;
            case SENDMSGTODISCUSSION:
                url = base_url.concat("/sendMsgToDiscussion");// 发送群组消息
                break;
            case GETDISCUSSTION:
                url = base_url.concat("/getDiscusstion");// 获取群组列表
                break;
            case GETDISCUSSIONDETAIL:
                url = base_url.concat("/getDiscussionDetail");// 获取群组详细信息
                break;
            case MSGRECEIPT:
                url = base_url.concat("/msgReceipt");// 消息回执
                break;
            /**
             * 退出群组
             */
            case EXITDISCUSSION:
                url = base_url.concat("/exitDiscussion");
                break;
            /**
             * 删除群组
             */
            case REMOVEDISCUSSION:
                url = base_url.concat("/removeDiscussion");
                break;
            case GETCOMPANYTRENDS:
                url = base_url.concat("/getCompanyTrends");// 查询企业动态
                break;
            case GETCOMPANYINFO:
                url = base_url.concat("/getCompanyInfo");
                break;
            case USERINFO:
                url = base_url.concat("/getUserInfo");// 获取用户信息
                break;
            case FINDCOMPANY:
                url = base_url.concat("/findCompany");// 查询企业
                break;
            case APPLYCOMPANY:
                url = base_url.concat("/applyCompany");// 申请加入企业
                break;
            case APPLYCOMPANYRESULT:
                url = base_url.concat("/applyCompanyResult");
                break;
            case FINDUSER:
                url = base_url.concat("/findUser");// 查询好友
                break;
            case SENDVERIFYNOTIFY:
                url = base_url.concat("/sendVerifyNotify");// 发送好友申请
                break;
            case GETUSERADDCONFIG:
                url = base_url.concat("/getUserAddConfig");// 获取用户添加权限
                break;
            case ADDUSER:
                url = base_url.concat("/addUser"); // 添加用户
                break;
            case GETCOJOIN:
                url = base_url.concat("/getCoJoin"); // 添加用户
                break;
            case BAKADDRESSBOOK:
                url = base_url.concat("/bakAddressBook");// 备份用户通讯簿
                break;
            case GETADDRESSBOOK:
                url = base_url.concat("/getAddressBook");// 获取用户的通讯簿
                break;

            case GETDISCMSG:
                url = base_url.concat("/getDiscMsg"); // 获取群组漫游消息
                break;

            case SETUSERGEO:
                url = base_url.concat("/setUserGeo"); // 定位信息搜集
                break;
            case UPFILE:
                url = base_url.concat("/upFile"); // 上传文件
                break;

            case SETUSERREMARK:
                url = base_url.concat("/setUserRemark"); // 设置好友备注
                break;
            case GETRECORDMSG:
                url = base_url.concat("/getRecordMsg"); // 获取云消息记录
                break;

            // The path adds "Msg" to the constant's name; getUdpUrl uses the same
            // "removeRecordMsg" name for this constant.
            case REMOVERECORD:
                url = base_url.concat("/removeRecordMsg"); //删除单条聊天记录
                break;

            case CLEARRECORDMSG:
                url = base_url.concat("/clearRecordMsg"); //删除针对某人的聊天记录
                break;
            case GETDISCRECORDMSG:
                url = base_url.concat("/getDiscRecordMsg"); //获取群组漫游消息
                break;
            case REMOVEDISCRECORDMSG:
                url = base_url.concat("/removeDiscRecordMsg"); //删除群组单个聊天记录
                break;

            /**
             * 获取未注册的个人号码
             */
            case GETNOREGNUMBERS:
                url = base_url.concat("/getNoRegNumbers");
                break;

            // The shown enum gives this constant the same label as GETNOREGNUMBERS, but the path
            // here differs, so only the constant, not its label, picks the endpoint.
            case REGINDIVIDUAL:
                url = base_url.concat("/regIndividual");
                break;
            /**
             * 发送短信
             */
            case SENDMESSAGE:
                url = base_url.concat("/sendMessage");
                break;
            /**
             * 发送验证码
             */
            case SENDPROJECTPHONE:
                // This case and the next are the only ones using the login prefix, so changing
                // that prefix affects just these two operations.
                url = login_url.concat("/sendProjectPhone");
                break;
            /**
             * 绑定手机
             */
            case SETPROJECTPHONE:
                url = login_url.concat("/setProjectPhone");
                break;
            // This constant also has a case in getUdpUrl, with the same name minus the leading
            // slash.
            case CUSTOMERSENDMSG:
                //客服发送消息至访客
                url = base_url.concat("/customerSendMsg");
                break;
            case CUSTOMERCALLEVALUATION:
                url = base_url.concat("/customerCallEvaluation");
                break;
            case MSGREAD:
                //消息已阅
                url = base_url.concat("/msgRead");
                break;

            case SETCUSTOMERLOGINSTAT:
                //	设置客服登陆状态
                url = base_url.concat("/setCustomerLoginStat");
                break;
            case SETBUYERINFO:
                //设置访客信息
                url = base_url.concat("/setBuyerInfo");
                break;
            case REMOVEBUYER:
                //删除指定的客户
                url = base_url.concat("/removeBuyer");
                break;
            case SETBUYER:
                //新建或更新客户信息
                url = base_url.concat("/setBuyer");
                break;
            case GETSERVICEINFO:
                //查询服务号信息
                url = base_url.concat("/getServiceInfo");
                break;
            case SERVICEACTION:
                //响应菜单事件
                url = base_url.concat("/serviceAction");
                break;
            case VISITORLOGIN:
                //转接客服
                url = base_url.concat("/visitorLogin");
                break;

            case GETCUSTOMERGROUPS:
                //获取企业的客服分组列表
                url = base_url.concat("/getCustomerGroups");
                break;
            case GETCUSTOMERBYGIDS:
                //	根据分组ID获取客服列表
                url = base_url.concat("/getCustomerByGids");
                break;
            case GETALLUSERREPLY:
                //获取用户的快捷回复列表
                url = base_url.concat("/getAllUserReply");
                break;
            case GETALLCOMMONREPLY:
                //获取企业的快捷回复列表
                url = base_url.concat("/getAllCommonReply");
                break;
            case GETUSERATTENDANCEINFO:
                //考勤获取服务器时间
                url = base_url.concat("/getUserAttendanceInfo");
                break;
            case SETOPINION:
                //意见反馈
                url = base_url.concat("/setOpinion");
                break;
            case SETUSERATTENDANCELOGS:
                //提交考勤
                url = base_url.concat("/setUserAttendanceLogs");
                break;
            case GETUSERATTENDANCELOG:
                //获取考勤记录
                url = base_url.concat("/getUserAttendanceLog");
                break;
            case SETUSERREPLY:
                //新建或编辑用户的快捷回复
                url = base_url.concat("/setUserReply");
                break;
            case REMOVEUSERREPLY:
                //批量删除用户快捷回复
                url = base_url.concat("/removeUserReply");
                break;
            case REMOVEGROUP:
                //移除分组
                url = base_url.concat("/removeGroup");
                break;
            case SETGROUP:
                //设置分组
                url = base_url.concat("/setGroup");
                break;

            case GETUSERAPPLY:
                url = base_url.concat("/getUserApply");// 获取添加好友漫游
                break;
            case IDENTIFICATECARD:

                url = base_url.concat("/identificateCard");// 扫名片
                break;
            case GETNEARCOMPANY:

                url = base_url.concat("/getNearCompany");
                break;
            case GETNOTICE:

                url = base_url.concat("/getNotice");// 获取企业公告
                break;
            case SENDCOMPANYNOTICE:

                url = base_url.concat("/sendCompanyNotice");// 保存企业公告
                break;
            case GETNOTICESTATE:

                url = base_url.concat("/getNoticeState");// 获取企业公告已阅
                break;
            case SETDISCUSSIONMSG:

                url = base_url.concat("/setDiscussionMsg");// 设置群组通知状态
                break;
            case UPDATENOTICESTATE:

                url = base_url.concat("/updateNoticeState");
                break;
            case GETFETCHNOTICE:

                url = base_url.concat("/getFetchNotice");// 历史公告
                break;
            case GETRIGHTUSERINFO:

                url = base_url.concat("/getRightUserInfo");// 获取好友关系
                break;
            case REMOVENOTICE:
                url = base_url.concat("/removeNotice");// 删除企业公告
                break;
            case GETCFG:
                url = base_url.concat("/getCfg");// 获取接口配置
                break;
            // The path spells "State" correctly while the constant name does not; the string here,
            // not the constant's name, is what reaches the server.
            case SETCUSTOMERMOBILESATATE:
                url = base_url.concat("/setCustomerMobileState");// 设置客服手机状态，并推送客服离线消息
                break;
            // The constant name has a doubled "D" that the path does not.
            case ADDDPHONEANALYSISLOG:
                url = base_url.concat("/addPhoneAnalysisLog");// 上传手机日志
                break;
            case WORKBENCH:
                url = base_url.concat("/workbench");// 工作台
                break;
            case GETUSERAPPLYTYPE:
                url = base_url.concat("/getUserApplyType");// 功能类型
                break;
            case GETBOSSWORKBENCH:
                url = base_url.concat("/getBossWorkBench");// 工作台红点
                break;

            // The three memo paths here begin in lower case, while getUdpUrl gives the same three
            // constants names beginning with a capital letter.
            case SETUSERMEMO:
                url = base_url.concat("/setUserMemo");// 备忘添加
                break;

            case GETMEMO:
                url = base_url.concat("/getMemo");// 获取备忘
                break;
            case DELETEMEMO:
                url = base_url.concat("/deleteMemo");// 备忘删除
                break;
            case GETDISCINVITELIST:
                url = base_url.concat("/getDiscInviteList");// 获取群组通知列表
                break;
            case SETDISCINVITE:
                url = base_url.concat("/setDiscInvite");// 设置群组通知
                break;
            case SETDISCUSSIONADMIN:
                url = base_url.concat("/setDiscussionAdmin");// 群替换群主
                break;
            case GETWORKINFO:
                url = base_url.concat("/getWorkInfo");// 获取工作资料
                break;
            case GETUSERDKLOG:
                url = base_url.concat("/getUserDkLog");// 获取考勤记录月
                break;
            case GETDAYLOGLIST:
                url = base_url.concat("/getDayLogList");// 获取考勤记录日
                break;

            case RESETPWD:
                url = base_url.concat("/resetPwd");
                break;
            case GETOAINDEXINFO:
                url = base_url.concat("/getOaIndexInfo");// OA主界面红点
                break;
            case SETDISCUSSIONUSER:
                url = base_url.concat("/setDiscussionUser");// 修改群组成员备注
                break;
            // The path inserts "User" into the name; getUdpUrl returns the same
            // "getUserProtectPhone" name.
            case GETPROTECTPHONE:
                url = base_url.concat("/getUserProtectPhone");// 获取绑定的密保手机号
                break;
            case SETPROTECTCODE:
                url = base_url.concat("/setProtectCode");// 发送绑定短信
                break;
            case SETPROTECTPHONE:
                url = base_url.concat("/setProtectPhone");// 设置密保手机
                break;
            case DELPROTECTPHONE:
                url = base_url.concat("/delProtectPhone");// 解除密保手机
                break;
            case GETUSERMSG:
                url = base_url.concat("/getUserMsg");//获取个人漫游聊天记录
                break;
            case CHECKSYNCMSG:
                url = base_url.concat("/checkSyncMsg");//个人消息对比本地是否最新
                break;
            // Produces exactly the same URL as SENDMESSAGE, so the returned string alone cannot
            // tell the two operations apart.
            case SENDREGISTVERIFYMSG:
                url = base_url.concat("/sendMessage");// 手机号注册获取短信验证码
                break;
            case UPUSERADDRESSLIST:
                url = base_url.concat("/upUserAddressList");// 上传用户的手机通讯录信息
                break;

            case SENDREGISTAUDIOMSG:
                url = base_url.concat("/sendAudioMessage");// 手机号注册获取语音验证码
                break;
            // The path reads "getPhoneToUid", adding "get" to the constant's name.
            case PHONETOUID:
                url = base_url.concat("/getPhoneToUid");// 手机号转ID号
                break;
            case GETUSERTRACKLOG:
                url = base_url.concat("/getUserTrackLog");// 获取个人的足迹信息
                break;
            case FOLLOWPUBLIC:
                url = base_url.concat("/followPublic");// 关注公众号
                break;
            case GETMINEPUBLIC:
                url = base_url.concat("/getMinePublic");// 获取我的公众号
                break;
            case GETPUBLICINFO:
                url = base_url.concat("/getPublicInfo");// 获取公众号内容
                break;
            case GETGAMEINFO:
                url = base_url.concat("/getGameInfo");// 获取摇的信息
                break;
            case SETGAMEVALUE:
                url = base_url.concat("/setGameValue");// 获取结果信息
                break;
            case GETLASTTRACKLOG:
                url = base_url.concat("/getLastTrackLog");// 获取最后一次足迹的信息
                break;
            case SETTRACKSTATE:
                url = base_url.concat("/setTrackState");// 设置足迹开启状态
                break;
            case GETUSEREXPRESS:
                url = base_url.concat("/getUserExpress");// 获取自定义表情
                break;

            // The path names a batch endpoint, "addBatchUserExpress", though the constant has no
            // "Batch" in its name.
            case ADDUSEREXPRESS:
                url = base_url.concat("/addBatchUserExpress");// 增加用户自定义表情
                break;
            case DELUSEREXPRESS:
                url = base_url.concat("/delUserExpress");// 删除用户自定义表情
                break;
            case SYNCDATA:
                url = base_url.concat("/syncData");// 增量同步数据
                break;
            case GETFILEMD5:
                url = base_url.concat("/getFileMd5");// 获取网络文件的MD5
                break;

            case SETHONGBAO:
                url = base_url.concat("/setHongBao");// 发送红包
                break;
            case GETHONGBAOINFO:
                url = base_url.concat("/getHongBaoInfo");// 获取红包信息
                break;
            case GETHONGBAO:
                url = base_url.concat("/getHongBao");// 抢红包
                break;
            case GETHONGBAOLIST:
                url = base_url.concat("/getHongBaoList");// 获取红包记录
                break;
            case MYGETHONGBAO:
                url = base_url.concat("/myGetHongBao");// 收到的红包
                break;
            case MYSETHONGBAO:
                url = base_url.concat("/mySetHongBao");// 发出的红包
                break;
            case SENDREQUESTAUDIO:
                url = base_url.concat("/sendRequestAudio");// 发送语音请求
                break;
            case GETPASSWORD:
                url = base_url.concat("/getPassWord");// 找回密码
                break;
            case GETID:
                url = base_url.concat("/getId");
                break;
            // The constants from here through GETWEIBOABOUTME have no trailing label comment;
            // their enum labels carry the meaning instead.
            case CREATEWEIBO:
                url = base_url.concat("/createWeibo");
                break;
            case GETWEIBOLIST:
                url = base_url.concat("/getWeiboList");
                break;
            case GETUSERWEIBOLIST:
                url = base_url.concat("/getUserWeiboList");
                break;
            case GETWEIBO:
                url = base_url.concat("/getWeibo");
                break;
            case FIND_USER_V2:
                url = base_url.concat("/findUserV2");
                break;
            case GETWEIBOABOUTME:
                url = base_url.concat("/getWeiboAboutMe");
                break;

            // The payment cases from here to UNBIND_MEMBER_CARD all use the payment prefix with
            // snake_case paths that match the names getUdpUrl returns for the same constants.
            case BONUS_BALANCE_PAY:
                url = pay_url.concat("/bonus_balance_pay");
                break;
            case SEND_MSG_CODE:
                url = pay_url.concat("/send_msg_code");
                break;
            case GET_MEMBER_INFO:
                url = pay_url.concat("/get_member_info");
                break;
            case GET_BANK:
                url = pay_url.concat("/get_bank");
                break;
            case MEMBER_BIND_CARD:
                url = pay_url.concat("/member_bind_card");
                break;
            case GET_MEMBER_CARDS:
                url = pay_url.concat("/get_member_cards");
                break;
            case SET_QUICK_PWD:
                url = pay_url.concat("/set_quick_pwd");
                break;
            case UP_QUICK_PWD:
                url = pay_url.concat("/up_quick_pwd");
                break;
            case MEMBER_WITHDRAWAL:
                url = pay_url.concat("/member_withdrawal");
                break;

            case VERI_CODE:
                url = pay_url.concat("/veri_code");
                break;
            case VERI_QUICK_PWD:
                url = pay_url.concat("/veri_quick_pwd");
                break;
            case UNBIND_MEMBER_CARD:
                url = pay_url.concat("/unbind_member_card");
                break;

            case GETCOMMENTLIST:
                url = base_url.concat("/getCommentList");
                break;

            case WYMALLPROMOUSER:
                url = base_url.concat("/wymallPromoUser");
                break;
            case GETHONGBAOTOP:
                url = base_url.concat("/getHongBaoTop");
                break;
            case GETPHONEBILL:
                url = base_url.concat("/getPhoneBill");
                break;
            case GETPHONEINFO:
                url = base_url.concat("/getPhoneInfo");
                break;
            // Uses the payment prefix, while the neighbouring phone-top-up cases GETPHONEBILL,
            // GETPHONEINFO and GETPHONEORDER use the base prefix.
            case MOBILE_BALANCE_PAY:
                url = pay_url.concat("/mobile_balance_pay");
                break;
            case GETPHONEORDER:
                url = base_url.concat("/getPhoneOrder");
                break;
            case GETAROUND:
                url = base_url.concat("/getAround");
                break;
            case BACKAROUND:
                url = base_url.concat("/backAround");
                break;
            case GETSHAKE:
                url = base_url.concat("/getShake");
                break;
            // Uses the base prefix even though its snake_case path looks like the payment ones
            // above.
            case BALANCE_TRANSFER_ORDER:
                url = base_url.concat("/balance_transfer_order");
                break;
            case USERREPORT:
                url = base_url.concat("/userReport");
                break;
            case GETNUMAROUND:
                url = base_url.concat("/getNumAround");
                break;
            case ADDDISCUSSIONUSER:
                url = base_url.concat("/addDiscussionUser");
                break;
            // First of the CRM cases; the constant list gives no single block for them, so they
            // are scattered through the switch, each using crm_url, which already ends in "/api".
            case GETCUSTOMLIST:
                url = crm_url.concat("/getCustomList");
                break;
            case  GETCRMINDEXDATA:
                url = crm_url.concat("/getCrmIndexData");
                break;
            case GEONEARUSER:
                //	查找指定坐标附近的人
                url = base_url.concat("/geoNearUser");
                break;
            case GETPASSWORDNEW:
                //	新找回密码
                url = base_url.concat("/getPassWordNew");
                break;
            // The only case using the OA prefix; the "/api" segment comes from this path rather
            // than from the prefix.
            case MLAUNCH:
                //	任务指派
                url = oa_url.concat("/api/mlaunch");
                break;

            case SETCUSTOMLEVEL:
                //	设置客户级别
                url = crm_url.concat("/setCustomLevel");
                break;

            case GETTOUCHBIRTHDAY:
                //	生日管家
                url = crm_url.concat("/getTouchBirthDay");
                break;

            case GETSELLLIST:
                url = crm_url.concat("/getSellList");
                break;
            case GETCONTRACTLIST:
                url = crm_url.concat("/getContractList");
                break;
            case SETSELLSTAGE:
                url = crm_url.concat("/setSellStage");
                break;

            case GETINVITELIST:
                //	获取邀约日历数据列表
                url = crm_url.concat("/getInviteList");
                break;

            case SETINVITE:
                //	创建邀约日历
                url = crm_url.concat("/setInvite");
                break;

            case GETTOUCHIDNAME:
                //	获取指定客户下的联系人
                url = crm_url.concat("/getTouchIdName");
                break;
            case GETCUSTOMIDNAME:
                //	获取客户ID和名称
                url = crm_url.concat("/getCustomIdName");
                break;
            case SETVISIT:
                //	创建拜访记录
                url = crm_url.concat("/setVisit");
                break;
            case GETMSGLIST:
                url = crm_url.concat("/getMsgList");
                break;
            case GETVISITLIST:
                url = crm_url.concat("/getVisitList");
                break;
            // Returns to the base prefix between CRM cases, so the prefix must be checked case by
            // case rather than assumed from position in the switch.
            case SEARCHDISCUSSION:
                url = base_url.concat("/searchDiscussion");
                break;
            case ADDDISCUSSIONUSERS:
                url = base_url.concat("/addDiscussionUsers");
                break;
            case GETDISCINFO:
                url = base_url.concat("/getDiscInfo");
                break;
            case APPLYDISC:
                url = base_url.concat("/applyDisc");
                break;
            case ENDDISC:
                url = base_url.concat("/endDisc");
                break;
            case CREATECOMMENT:
                url = base_url.concat("/createComment");
                break;
            // Back on the CRM prefix; with CRM prefix C this gives C + "/api/delVisit".
            case DELVISIT:
                url = crm_url.concat("/delVisit");
                break;
            case GETTEAMUID:
                url = crm_url.concat("/getTeamUid");
                break;

            case GETNUMDISC:
                //	数字加群
                url = base_url.concat("/getNumDisc");
                break;
            case SETNUMDISC:
                //	数字加群创建
                url = base_url.concat("/setNumDisc");
                break;
            case BACKNUMDISC:
                url = base_url.concat("/backNumDisc");// 退出数字加群
                break;

            case SETDISCUSSIONADM:
                //	设置群组管理员
                url = base_url.concat("/setDiscussionAdm");
                break;

            case STOPDISCUSSION:
                //	设置群组禁言
                url = base_url.concat("/stopDiscussion");
                break;

            // Uses the CRM prefix, unlike the group-chat cases around it, which use the base
            // prefix.
            case DELINVITE:
                url = crm_url.concat("/delInvite");// 删除邀约
                break;

            case GETSKIN:
                url = base_url.concat("/getSkin");// 获取皮肤
                break;
            case GETFILEURL:
                url = base_url.concat("/getFileUrl");// 获取秒传文件路径
                break;

            // Last case; the switch has no default, so any constant without a case, for example
            // DELFRIEND, BINDPHONE, ZAMBIAONE or READY_TO_PAY, falls through and leaves url null.
            case SETFILEMD5:
                url = base_url.concat("/setFileMd5");// 设置秒传信息
                break;
        }
        // May be null, as explained above; callers get no exception for an unsupported constant
        // and must check the result themselves.
        return url;
    }

    /**
     * Returns only an endpoint name, with no prefix, no slash and no "/api", for a set of
     * constants that overlaps with getRequestUrl's but differs from it. Names usually match the
     * request path minus its slash, with exceptions such as the memo and DELFRIEND cases. Any
     * other constant, LOGIN or SENDMSG for example, yields null.
     */
    public static String getUdpUrl(Address token) {
        String url = null;
        // As in getRequestUrl, a null token throws NullPointerException at this switch.
        switch (token) {
            case GETCLIENTVERSION:
                url = "getClientVersion";
                break;// 获取版本号
            case REMOVERECORD:
                url = "removeRecordMsg";
                break;// 删除单条聊天记录
            case REMOVEDISCRECORDMSG:
                url = "removeDiscRecordMsg";
                break;// 删除群组单个聊天记录
            case CUSTOMERSENDMSG:
                //客服发送消息至访客
                url = "customerSendMsg";
                break;
            case GETUSERATTENDANCEINFO:
                //考勤获取服务器时间
                url = "getUserAttendanceInfo";
                break;
            case SETUSERATTENDANCELOGS:
                //提交考勤
                url = "setUserAttendanceLogs";
                break;
            case WORKBENCH:
                url = "workbench";// 工作台
                break;
            case GETUSERAPPLYTYPE:
                url = "getUserApplyType";// 功能类型
                break;
            case GETBOSSWORKBENCH:
                url = "getBossWorkBench";// 工作台红点
                break;

            // Starts with a capital "S", while getRequestUrl's path for the same constant starts
            // with "/setUserMemo"; the two methods therefore produce names differing in case for
            // this constant and the two after it.
            case SETUSERMEMO:
                url = "SetUserMemo";// 备忘添加
                break;

            case GETMEMO:
                url = "GetMemo";// 获取备忘
                break;
            case DELETEMEMO:
                url = "DeleteMemo";// 备忘删除
                break;
            case GETUSERDKLOG:
                url = "getUserDkLog";// 获取考勤记录月
                break;
            case GETDAYLOGLIST:
                url = "getDayLogList";// 获取考勤记录日
                break;
            case RESETPWD:
                url = "resetPwd";
                break;
            case GETOAINDEXINFO:
                url = "getOaIndexInfo";// OA主界面红点
                break;

            // Same name as getRequestUrl's path for this constant without the slash, which is why
            // it also differs from the constant's own name.
            case GETPROTECTPHONE:
                url = "getUserProtectPhone";// 获取绑定手机号
                break;
            case CHECKSYNCMSG:
                url = "checkSyncMsg";//个人消息对比本地是否最新
                break;
            case GETGAMEINFO:
                url = "getGameInfo";// 获取摇的信息
                break;
            case SETGAMEVALUE:
                url = "setGameValue";// 获取结果信息
                break;
            case SETTRACKSTATE:
                url = "setTrackState";// 设置足迹开启状态
                break;
            case SETHONGBAO:
                url = "setHongBao";// 发送红包
                break;
            case GETHONGBAOINFO:
                url = "getHongBaoInfo";// 获取红包信息
                break;
            case GETHONGBAO:
                url = "getHongBao";// 抢红包
                break;
            case GETHONGBAOLIST:
                url = "getHongBaoList";// 获取红包记录
                break;
            case MYGETHONGBAO:
                url = "myGetHongBao";// 收到的红包
                break;
            case MYSETHONGBAO:
                url = "mySetHongBao";// 发出的红包
                break;
            case SENDREQUESTAUDIO:
                url = "sendRequestAudio";// 发送语音请求
                break;
            case GETWEIBO:
                url = "getWeibo";// 获取单条微博详情
                break;
            // The payment names here have no payment prefix; unlike getRequestUrl, nothing in this
            // method decides which host a name belongs to.
            case BONUS_BALANCE_PAY:
                url = "bonus_balance_pay";
                break;
            case SEND_MSG_CODE:
                url = "send_msg_code";
                break;
            case GET_MEMBER_INFO:
                url = "get_member_info";
                break;
            case GET_BANK:
                url = "get_bank";
                break;
            case MEMBER_BIND_CARD:
                url = "member_bind_card";
                break;
            case GET_MEMBER_CARDS:
                url = "get_member_cards";
                break;
            case SET_QUICK_PWD:
                url = "set_quick_pwd";
                break;
            case UP_QUICK_PWD:
                url = "up_quick_pwd";
                break;
            case MEMBER_WITHDRAWAL:
                url = "member_withdrawal";
                break;

            case VERI_CODE:
                url = "veri_code";
                break;
            case VERI_QUICK_PWD:
                url = "veri_quick_pwd";
                break;
            case UNBIND_MEMBER_CARD:
                url = "unbind_member_card";
                break;

            case WYMALLPROMOUSER:
                url = "wymallPromoUser";
                break;
            case GETHONGBAOTOP:
                url = "getHongBaoTop";
                break;
            case GETPHONEBILL:
                url = "getPhoneBill";
                break;
            case GETPHONEINFO:
                url = "getPhoneInfo";
                break;
            case MOBILE_BALANCE_PAY:
                url = "mobile_balance_pay";
                break;
            case GETPHONEORDER:
                url = "getPhoneOrder";
                break;
            case GETSHAKE:
                url = "getShake";
                break;
            case BALANCE_TRANSFER_ORDER:
                url = "balance_transfer_order";
                break;

            case CREATECOMMENT:
                url = "createComment";
                break;

            // The name differs from the constant's, and getRequestUrl has no case for DELFRIEND,
            // so this is the only string the shown code gives for it.
            case DELFRIEND:
                url = "removeUser";
                break;

            // Like the two tracking cases and CREATEORGANIZATION below, this constant has a case
            // only in this method; getRequestUrl returns null for it.
            case BINDPHONE:
                url = "bindPhone";
                break;

            case GETUSERTRACKCONF:
                url = "getUserTrackConf";// 获取足迹配置
                break;
            case SETUSERTRACKLOG:
                url = "setUserTrackLog";// 上传我的足迹
                break;

            // The returned name, "applyCreateCompany", shares nothing with the constant's name, so
            // search by this string, not the constant, when matching server endpoints.
            case CREATEORGANIZATION:
                url = "applyCreateCompany";
                break;

            case REMOVEWEIBO:
                url = "removeWeibo";
                break;
            case REMOVEWEIBOCOMMET:
                url = "removeWeiboComment";
                break;

            // Named as the constant is, with the same spelling; the related GETZAMBIALIST constant
            // has a case in neither method and gets null from both.
            case ZAMBIAONE:
                url = "zambiaOne";
                break;


            // Only this method names this constant; getRequestUrl has no case for it.
            case CHECKSYNCDISCUSSIONMSG:
                //同步群组消息
                url = "checkSyncDiscussionMsg";
                break;

            case BACKNUMAROUND:
                url = "backNumAround";//退出数字加好友
                break;

            case READY_TO_PAY:
                url = "ready_to_pay";//任务指派（红包支付）
                break;


            // Last case; with no default, every constant not listed, such as LOGIN or GETSKIN,
            // leaves url null.
            case GETUSERONLINE:
                url = "getUserOnline";
                break;
        }
        // Null for any unlisted constant, as for getRequestUrl, so callers must check before using
        // the name.
        return url;
    }
}
