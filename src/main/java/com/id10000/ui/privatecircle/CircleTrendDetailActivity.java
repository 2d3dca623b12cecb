/*
 * Shows one circle post in full and lets the user like, forward, report, delete and comment on it.
 * The header holds the author, the content, the pictures or the forwarded parent post, and the
 * likers; the list under it holds the comments and their replies. When the intent carries the list
 * item and its user infos, initWeiboInfo shows them at once. initData then calls getNetData, whose
 * UDP reply goes through processData into infoMap, comments, initHeadData and handCommentsInfo;
 * load-more goes through getCommentList and processsCommentData. Comments sent here are added
 * locally as isCache 1 entries, and an isCache 2 entry is an empty placeholder row. finishResult
 * returns the sent comments, deleted ids and like state to the caller.
 */
package com.id10000.ui.privatecircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.adapter.privatecircle.CircleDetailReplyAdapter;
import com.id10000.adapter.privatecircle.ImageGridAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.photo.ImageUtils;
import com.id10000.frame.ui.MyGridView;
import com.id10000.frame.ui.back.RightFinishRelativeLayout;
import com.id10000.frame.ui.link.LinkBuilder;
import com.id10000.frame.ui.multiclicktextview.InputObject;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextViewUtil;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextviewClickListener;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.CircleActionPopu;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.PrivatecircleHttp;
import com.id10000.httpCallback.MsgContentResp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.privatecircle.entity.ChildsInfo;
import com.id10000.ui.privatecircle.entity.DetailCommentEntity;
import com.id10000.ui.privatecircle.entity.DetailCommentInfo;
import com.id10000.ui.privatecircle.entity.DetailCommentListInfo;
import com.id10000.ui.privatecircle.entity.DetailDeleteComEntity;
import com.id10000.ui.privatecircle.entity.DetailWeiboInfo;
import com.id10000.ui.privatecircle.entity.GetWeiboInfo;
import com.id10000.ui.privatecircle.entity.IdInfo;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.entity.ListWeiboInfo;
import com.id10000.ui.privatecircle.entity.ParentContent;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.entity.WeiboInfo;
import com.id10000.ui.privatecircle.entity.ZambiaEntity;
import com.id10000.ui.privatecircle.fragment.FaceFragment;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the adapter's UpdateCallback so that comment deletions made in the adapter come back
 * through updateData, which edits comments and records the deleted ids for the result.
 */
public class CircleTrendDetailActivity extends BaseActivity implements CircleDetailReplyAdapter.UpdateCallback {

    private PtrListView listView;
    private ImageView iv_circle_detail_headImage;
    private TextView tv_circle_detail_name;
    private TextView tv_circle_detail_date;
    private TextView tv_circle_detail_phone_type;
    private TextView tv_circle_detail_address;
    private ImageView iv_circle_detail_share_pics;
    private TextView tv_circle_detail__share_content;
    private LinearLayout btn_circle_detail_comment;//评论
    private LinearLayout btn_circle_detail_report;//举报
    private LinearLayout btn_circle_detail_support;//赞
    private LinearLayout btn_circle_detail_transmit;// 转发
    private TextView tv_circle_detail_content;// 正文
    private MyGridView gridView_Pics;// 图片
    private LinearLayout ll_circle_detail__share;// 转发
    private RelativeLayout rl_circle_support, rl_emptyView;// 点赞列表
    private TextView tv_circle_supporter_and_num;// 点赞人员和数量
    private View circleDetailHeaderView;
    private ImageView iv_pic_1;
    private DetailCommentInfo commentInfoCache;
    /**
     * Uid of the post's owner, from the intent. It is sent with every request, and the delete icon
     * is shown only when it equals localUid.
     */
    private String uid;
    private String weibo_id;
    /**
     * Paging cursor: the id of the last comment that came from the server. startLoadMoreComment
     * sends it as comment_id, so each load-more asks for the comments after it.
     */
    private String loadStartCommment_id;
    private View ll_circle_detail_content;
    private DisplayImageOptions options2;
    private TextView tv__bottom_zam;// 底部赞
    /**
     * Post being shown; it starts as the intent's listWeiboInfo and is replaced by the server copy
     * in processData. Listeners check it for null before acting.
     */
    private WeiboInfo weibo;
    /**
     * showFace is true while the emoji panel is open, and the layout listener then keeps the input
     * bar visible. initFaced makes the emoji pager get built only once.
     */
    private boolean showFace = false, initFaced = false;
    private LinearLayout faceLy;
    private ImageView iv_msg_face, iv_circle_detail_support, iv_circle_detail_delete;
    private ImageButton facePage1BT, facePage2BT, facePage3BT, facePage4BT, facePage5BT;
    private ViewPager facePage;
    private ArrayList<Fragment> faceViewList;
    private FragmentPagerAdapter facePageAdapter;
    private EditText et_msg;
    private Button bt_sendmsg;
    private CircleDetailReplyAdapter circleDetailReplyAdapter;
    private LinearLayout ll_comment;
    private RightFinishRelativeLayout rl_circle_detail;
    private ImageLoader imageLoader;
    private String pCommentId;//回复的评论的Id
    /**
     * -1 means a new top-level comment (set by the comment button through replyWeibo); any other
     * value means a reply. Read by handler case 100 when the send succeeds.
     */
    private int selectedPosition;
    /**
     * Trimmed text of the comment being sent, kept so that updateView can build the local entry
     * after the asynchronous reply.
     */
    private String sendContent;
    /**
     * Passed to sendWeiBoComment2, copied into the local reply in updateView, and returned as
     * "commfid".
     */
    private String fid;
    private CircleActionPopu actionPopu;
    private ArrayList<InfoEntity> listInfoEntities;
    /**
     * Comment that a reply targets; updateView finds it in comments by indexOf, so it must still
     * be in the list when the reply comes back.
     */
    private DetailCommentInfo commentInfo;
    private ListWeiboInfo listWeiboInfo;
    /**
     * Uid to user display data (nickname, avatar, anon flag) for the author, commenters, likers
     * and the local user. The adapter gets this same map object, so entries added here are visible
     * to it without passing the map again.
     */
    HashMap<String, InfoEntity> infoMap = new HashMap<String, InfoEntity>();
    /**
     * Backing list of the adapter; it holds server comments, local isCache 1 entries and at most
     * the placeholder isCache 2 rows added by handCommentsInfo.
     */
    List<DetailCommentInfo> comments = new ArrayList<DetailCommentInfo>();
    private String[] picPaths;
    /**
     * Result intent built up during the visit (weibo_id, like state, last comment target, deleted
     * post id) and returned by finishResult.
     */
    private Intent intentResult;
    /**
     * Key for the next entry in d_sparseArray; for example after two sends the entries sit under
     * keys 0 and 1.
     */
    private int commCount = 0;// 添加评论数
    /**
     * Each sent comment with its raw server reply, returned under "commArrJson" in finishResult.
     */
    private SparseArray<DetailCommentEntity> d_sparseArray;
    /**
     * Each deleted comment or reply, keyed by deletCount, returned under "deletedCommId".
     */
    private SparseArray<DetailDeleteComEntity> d_sparDeletCom;
    private Bundle d_bundle;
    private FinalDb db;
    private String localUid;
    private UserEntity userEntity;
    /**
     * Set when a comment page shorter than 6 arrives and reset on refresh; handCommentsInfo uses
     * it to turn off load-more.
     */
    private boolean isNomore;
    /**
     * Main-thread handler, also handed to the adapter. what 100 carries the new comment id after a
     * send; 200 and 300 carry a list position in arg1 and a pixel offset in arg2 for scrollList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    String id = (String) msg.obj;
                    // selectedPosition was set by replyWeibo before the send, so -1 here adds a
                    // top-level comment and any other value adds a reply to commentInfo.
                    updateView(selectedPosition, id);//更新界面
                    break;
                case 200://showInput
                    showKeyBoard();
                    scrollPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    scrollList();
                    break;
                // Same as 200, but the offset grows by the input bar's height, so the row is
                // lifted above the bar. With a list 1000 high, offset 200 and a bar 100 high, the
                // row top lands at 700 instead of 800.
                case 300://showInput
                    showKeyBoard();
                    scrollPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    scrollOffset += ll_comment.getHeight();//底部输入框的高度
                    scrollList();
                    break;
                default:
                    break;
            }
        }
    };
    private View line;
    private LinearLayout ll_circle_trend_detail;
    private ProgressBar fresh_progress;
    private int scrollPosition;
    private int scrollOffset;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and flags are set before super.onCreate. Then init reads the intent and
        // screen metrics, initView builds the views (it needs drawWidth from init), and initData
        // starts the network load once the views exist.
        layoutId = R.layout.activity_circle_trend_detail;
        activity = this;
        BACK_STATE = true;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
    }

    private void init() {
        // Image options for the avatar, header pictures and grid. They show a loading or failure
        // drawable, cache in memory and on disk, honour EXIF rotation and decode in RGB_565, which
        // uses two bytes per pixel instead of four.
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_load).showImageForEmptyUri(R.drawable.img_fail).showImageOnFail(R.drawable.img_fail).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
        uid = getIntent().getStringExtra("uid");
        weibo_id = getIntent().getStringExtra("weibo_id");
        db = FinalDb.create(this);
        localUid = StringUtils.getUid();
        // Row of the logged-in user, whose nickname and avatar processData copies into infoMap.
        // userEntity stays null when no row matches.
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid = '" + localUid + "'");
        if (ulist != null && ulist.size() > 0) {
            userEntity = ulist.get(0);
        }
        // Optional extras from the list screen. initWeiboInfo uses them only when both are
        // present, to show the post before the network reply comes.
        listWeiboInfo = (ListWeiboInfo) getIntent().getSerializableExtra("weibo");
        listInfoEntities = (ArrayList<InfoEntity>) getIntent().getSerializableExtra("infos");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        // Emoji size in pixels for doFaceText: 20 dp, so 60 px at density 3.
        drawWidth = (int) (20 * density);
        imageLoader = ImageLoader.getInstance();
        intentResult = new Intent();
        // weibo_id goes into the result on every exit, so the caller can tell which post the other
        // extras belong to.
        intentResult.putExtra("weibo_id", weibo_id);
        d_bundle = new Bundle();
        d_sparseArray = new SparseArray<DetailCommentEntity>();
        d_sparDeletCom = new SparseArray<DetailDeleteComEntity>();
    }

    /**
     * 显示传入的微博
     */
    private void initWeiboInfo() {

        // Without both extras nothing is shown here, and the header waits for processData.
        if (listWeiboInfo != null && listInfoEntities != null) {
            for (InfoEntity infoEntity : listInfoEntities) {
                infoMap.put(infoEntity.getUid(), infoEntity);
            }


            initHeadData(infoMap, listWeiboInfo);

            // Checks the header count so that the several callers that reach this point add
            // circleDetailHeaderView once only.
            if (listView.getHeaderViewsCount() < 2) {
                listView.addHeaderView(circleDetailHeaderView);
            }
            weibo = listWeiboInfo;
            // Null comments make handCommentsInfo add the empty placeholder row and create the
            // adapter, so the list has content before the server replies.
            handCommentsInfo(null, false);
        }
    }

    private float density;

    private int heightPixels;

    private int widthPixels;

    private int drawWidth;

    /**
     * findHeaderView must run before initListener, which sets a listener on the header's delete
     * icon. initWeiboInfo runs last because it needs the list and the header views.
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText("详情");
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
        listView = (PtrListView) findViewById(R.id.ptrf_listview);
        listView.setDivider(resources.getDrawable(R.drawable.circle_detail_list_divider));
        listView.setDividerHeight(DensityUtil.dip2px(activity, 12));

        // Inflated without a parent; it becomes part of the list only when addHeaderView is called
        // later.
        circleDetailHeaderView = View.inflate(activity, R.layout.circle_trend_detail_header, null);

        btn_circle_detail_comment = (LinearLayout) findViewById(R.id.btn_circle_detail_comment);
        btn_circle_detail_report = (LinearLayout) findViewById(R.id.btn_circle_detail_report);
        btn_circle_detail_support = (LinearLayout) findViewById(R.id.btn_circle_detail_support);
        iv_circle_detail_support = (ImageView) findViewById(R.id.iv_circle_detail_support);
        btn_circle_detail_transmit = (LinearLayout) findViewById(R.id.btn_circle_detail_transmit);
        tv__bottom_zam = (TextView) findViewById(R.id.tv_circle_trend_detail_bottom);

        rl_circle_detail = (RightFinishRelativeLayout) findViewById(R.id.rl_main);
        rl_emptyView = (RelativeLayout) findViewById(R.id.rl_emptyView);
        ll_circle_trend_detail = (LinearLayout) findViewById(R.id.ll_circle_trend_detail);
        line = findViewById(R.id.line);
        facePage1BT = (ImageButton) findViewById(R.id.facePage1BT);
        facePage2BT = (ImageButton) findViewById(R.id.facePage2BT);
        facePage3BT = (ImageButton) findViewById(R.id.facePage3BT);
        facePage4BT = (ImageButton) findViewById(R.id.facePage4BT);
        facePage5BT = (ImageButton) findViewById(R.id.facePage5BT);
        facePage = (ViewPager) findViewById(R.id.facePage);
        faceLy = (LinearLayout) findViewById(R.id.faceLy);
        iv_msg_face = (ImageView) findViewById(R.id.iv_msg_face);
        et_msg = (EditText) findViewById(R.id.et_msg);
        bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        findHeaderView();
        initListener();
        initWeiboInfo();// 先显示传入的微博
    }

    /**
     * Asks for the comments after loadStartCommment_id. The reply is handled in
     * processsCommentData, and the returned HTTP handle goes to addHttpHandler.
     */
    private void startLoadMoreComment() {
        LogUtils.d("加载更多评论：" + loadStartCommment_id);
        HttpHandler<String>httpHandler = getCommentList(uid, weibo_id, loadStartCommment_id, activity);
        addHttpHandler(httpHandler);
    }


    /**
     * Finds only the header views every post uses. The original-post picture area and the
     * forwarded area are found later by findHeaderViewContent or findHeaderViewShare, depending on
     * the post type.
     */
    private void findHeaderView() {
        //圈子信息区域
        iv_circle_detail_headImage = (ImageView) circleDetailHeaderView.findViewById(R.id.iv_circle_detail_headImage);
        tv_circle_detail_name = (TextView) circleDetailHeaderView.findViewById(R.id.tv_circle_detail_name);
        iv_circle_detail_delete = (ImageView) circleDetailHeaderView.findViewById(R.id.iv_circle_detail_delete);
        tv_circle_detail_date = (TextView) circleDetailHeaderView.findViewById(R.id.tv_circle_detail_date);
        tv_circle_detail_address = (TextView) circleDetailHeaderView.findViewById(R.id.tv_circle_detail_address);
        tv_circle_detail_phone_type = (TextView) circleDetailHeaderView.findViewById(R.id.tv_circle_detail_phone_type);
        //点赞区域
        rl_circle_support = (RelativeLayout) circleDetailHeaderView.findViewById(R.id.rl_circle_detail_support);
        tv_circle_supporter_and_num = (TextView) circleDetailHeaderView.findViewById(R.id.tv_circle_supporter_and_num);
        //正文区域
        ll_circle_detail_content = circleDetailHeaderView.findViewById(R.id.ll_circle_detail_content);
        ll_circle_detail_content.setVisibility(View.VISIBLE);
        tv_circle_detail_content = (TextView) ll_circle_detail_content.findViewById(R.id.tv_circle_detail_content);
        iv_pic_1 = (ImageView) circleDetailHeaderView.findViewById(R.id.iv_pic_1);


    }

    /**
     * 原创微博的图片区域
     */
    private void findHeaderViewContent() {
        // Called from initHeadData for original posts (type 0) only, so gridView_Pics stays null
        // for forwarded posts.
        gridView_Pics = (MyGridView) ll_circle_detail_content.findViewById(R.id.gridview_circle_detail__pics);
        gridView_Pics.setVisibility(View.VISIBLE);
    }


    /**
     * 转发区域
     */
    private void findHeaderViewShare() {
        // Called for forwarded posts (type 1) only; it makes the forwarded block visible and finds
        // its picture and text views.
        ll_circle_detail__share = (LinearLayout) circleDetailHeaderView.findViewById(R.id.ll_circle_detail__share);
        ll_circle_detail__share.setVisibility(View.VISIBLE);
        iv_circle_detail_share_pics = (ImageView) ll_circle_detail__share.findViewById(R.id.iv_circle_detail_share_pics);
        tv_circle_detail__share_content = (TextView) ll_circle_detail__share.findViewById(R.id.tv_circle_detail__share_content);

    }


    /**
     * Without a network only the spinner is hidden, and the screen keeps whatever initWeiboInfo
     * showed from the intent.
     */
    private void initData() {
        if (StringUtils.checkNet(activity, true)) {
            fresh_progress.setVisibility(View.VISIBLE);
            getNetData(true);
        } else {
            fresh_progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取微博详情
     *
     * @param flag 是否刷新
     */
    private void getNetData(final boolean flag) {
        // Fetches the full post with its first comments over the JNI UDP channel. The callback is
        // registered under the same number that is later passed to conversionAnd, so it is in
        // place before the request goes out. flag is passed on to processData as the refresh
        // switch.
        String url = URI.getUdpUrl(URI.Address.GETWEIBO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("weibo_id", weibo_id);
        params.addQueryStringParameter("dataType", "json");
        //回调注册
        Liblksjni.setBackMap(152, new UDPCallback() {

            @Override
            public void success(String strparam) {
                LogUtils.d("微博详情=" + strparam);
                fresh_progress.setVisibility(View.GONE);
                processData(strparam, flag);
            }

            @Override
            public void fail() {
                fresh_progress.setVisibility(View.GONE);
                listView.stopRefreshFail();
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 152, 152, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * An unparsable reply switches the screen to the empty view and hides the list, bottom bar and
     * divider line. A reply with code "0" and a non-null post fills the screen, and any other code
     * shows the server's msg as a toast.
     */
    private void processData(String responseInfo, boolean isfresh) {
        GetWeiboInfo getWeiboInfo;
        try {
            getWeiboInfo = GsonUtils.jsonTobean(responseInfo.trim(), GetWeiboInfo.class);
        } catch (JsonSyntaxException e) {
            rl_emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ll_circle_trend_detail.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            return;
        }
        if ("0".equals(getWeiboInfo.code) && getWeiboInfo.data.weibo != null) {
            //成功

            weibo = getWeiboInfo.data.weibo;
            List<InfoEntity> hosterInfos = getWeiboInfo.data.info;
            if (isfresh) {
                // On refresh the old comments and users are dropped so the reply replaces them
                // instead of adding to them. isNomore is cleared so load-more can come back.
                comments.clear();//刷新先清除之前的
                infoMap.clear();
                isNomore = false;
            }

            if (hosterInfos != null && hosterInfos.size() > 0) {
                for (int i = 0; i < hosterInfos.size(); i++) {
                    InfoEntity info = hosterInfos.get(i);
                    // A local friend name found by getFriendName replaces the server nickname
                    // before the entry is stored in infoMap.
                    String friendName = getFriendName(info.getUid());
                    if (!TextUtils.isEmpty(friendName))
                        info.setNickname(friendName);
                    infoMap.put(hosterInfos.get(i).getUid(), hosterInfos.get(i));
                }
            }
            // The local user's entry is always put in infoMap, so comments sent here can show a
            // name and avatar. The name is the friend-table name if any, or else the stored
            // profile nickname.
            InfoEntity info = new InfoEntity();
            info.setUid(localUid);
            String mName = getFriendName(localUid);
            if (TextUtils.isEmpty(mName))
                mName = userEntity.getNickname();
            info.setNickname(mName);
            info.setHdurl(userEntity.getHdurl());
            info.setHeader(userEntity.getHeader());
            infoMap.put(localUid, info);
            String weibo_uid = weibo.getUid();
            // The author's entry takes the post's anon flag. For an anonymous post (anon 1) its
            // nickname becomes "匿名", so the forward screen and the adapter show that name instead
            // of the real one.
            InfoEntity anonInfo = infoMap.get(weibo_uid);
            anonInfo.setAnon(weibo.getAnon());
            if (weibo.getAnon() == 1) {
                anonInfo.setNickname("匿名");
            }
            // The header is rebuilt only on refresh; the comments below are appended on every
            // successful reply.
            if (isfresh) {
                initHeadData(infoMap, weibo);//网络端获取微博成功后再次初始化界面
            }
            if (listView.getHeaderViewsCount() < 2)
                listView.addHeaderView(circleDetailHeaderView);
            // Only the detailed subclass carries a comment list. For a plain WeiboInfo the comment
            // rows are left as they are.
            if (weibo instanceof DetailWeiboInfo) {
                DetailWeiboInfo detailWeibo = (DetailWeiboInfo) weibo;
                List<DetailCommentInfo> weiboComments = detailWeibo.getComments();
                handCommentsInfo(weiboComments, true);//解析并显示评论列表
            }
            if (isfresh) {
                listView.stopRefresh();
            }
        } else {//失败
            String msg = getWeiboInfo.msg;
            UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
            listView.stopRefreshFail();
        }
    }


    /**
     * 处理评论列表
     *
     * @param weiboComments
     * @param isAdd         是否添加到评论列表
     */

    private void handCommentsInfo(List<DetailCommentInfo> weiboComments, boolean isAdd) {

        // Makes each comment and reply ready to display: its XML content is parsed to text and its
        // emoji codes become spans. Placeholder rows are skipped. It is also called with comments
        // itself and isAdd false just to re-render, because adding then would double every row.
        if (weiboComments != null && weiboComments.size() > 0) {
            for (int i = 0; i < weiboComments.size(); i++) {
                DetailCommentInfo commentInfo = weiboComments.get(i);
                int isCache = commentInfo.getIsCache();
                if (isCache == 2)
                    continue;
                // Only comments loaded from the server move the cursor, not local isCache 1
                // entries. If the server comments in the batch have ids a, b and c, the next
                // load-more asks for the comments after c.
                if (isCache != 1)
                    loadStartCommment_id = commentInfo.get_id();// 记录服务器的评论最后一个ID
                //解析评论xml数据
                String paserCommentContent = pullParser(commentInfo.getContent());

                // pullParser returns null when the content is not parsable XML, and the content is
                // then kept unchanged. Content that was already parsed therefore stays as it is on
                // later passes.
                if (!TextUtils.isEmpty(paserCommentContent))
                    weiboComments.get(i).setContent(paserCommentContent);
                //处理评论表情等
                SpannableString ssWeibo = ExpressionUtil.getInstance().doFaceText(this, commentInfo.getContent(), drawWidth, drawWidth);
                weiboComments.get(i).setSpannableContent(ssWeibo);
                //处理回复xml数据
                List<ChildsInfo> childs = weiboComments.get(i).getChilds();
                if (childs != null && childs.size() > 0) {

                    for (ChildsInfo child : childs) {
                        String pullParserChild = pullParser(child.getContent());
                        if (!TextUtils.isEmpty(pullParserChild))
                            child.setContent(pullParserChild);
                        SpannableString doFaceText = ExpressionUtil.getInstance().doFaceText(this, child.getContent(), drawWidth, drawWidth);
                        child.setSpannableContent(doFaceText);
                    }

                }

            }
            // Once real comments arrive, any empty placeholder row is removed.
            removeFakeData(2);
            if (isAdd) {
                comments.addAll(weiboComments);
            }

        } else {
            // An empty or null batch adds a placeholder row (isCache 2), so the list shows an
            // empty-state row under the header instead of nothing.
            DetailCommentInfo comInfoFake = new DetailCommentInfo();//空评论
            comInfoFake.setIsCache(2);
            comments.add(comInfoFake);
        }

        // Fewer than 6 rows in total, or a last page shorter than 6 (the page size requested in
        // getCommentList), is treated as having no further page, so only pull-to-refresh is
        // enabled. Otherwise load-more is enabled too.
        if (comments.size() < 6 || isNomore)
            listView.setMode(listView.PULL_FROM_START);
        else
            listView.setMode(listView.BOTH);

        // The adapter is created once and holds the same comments and infoMap objects as this
        // class; later calls only notify it. The handler passed in is the one that serves messages
        // 100, 200 and 300.
        if (circleDetailReplyAdapter == null) {
            circleDetailReplyAdapter = new CircleDetailReplyAdapter(weibo, comments, infoMap, options, CircleTrendDetailActivity.this, listView, handler);
            listView.setAdapter(circleDetailReplyAdapter);
            circleDetailReplyAdapter.setUpdateDataListener(this);
        } else {
            circleDetailReplyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every comment whose isCache equals cacheType (1 for local sends, 2 for
     * placeholders). It walks from the end so that removals do not shift the entries still to be
     * checked: for example, in [real, 2, 2] it removes the third entry and then the second.
     */
    private void removeFakeData(int cacheType) {
        List<DetailCommentInfo> infos = comments;
        for (int i = infos.size() - 1; i >= 0; i--) {
            DetailCommentInfo commentInfo = infos.get(i);
            if (infos.get(i).getIsCache() == cacheType) {
                infos.remove(commentInfo);
            }
        }
    }

    /**
     * Fills the header from one post and infoMap: author, time, place, device, like state, delete
     * icon, content, pictures or forwarded post, and the liker line. It returns without changes if
     * either argument is null.
     */
    private void initHeadData(HashMap<String, InfoEntity> infoMap, WeiboInfo weiboInfo) {
        if (infoMap == null || weiboInfo == null)
            return;
        //头像，昵称等
        final InfoEntity info = infoMap.get(weiboInfo.getUid());
        int anon = weiboInfo.getAnon();
        // A non-anonymous post shows the author's name, and a tap on the avatar opens
        // MyTrendActivity for that user. An anonymous post shows "匿名" and a gray avatar that
        // cannot be tapped.
        if (anon == 0) {

            tv_circle_detail_name.setText(info.getNickname());
            StringUtils.getIsNotUrl(info.getHdurl(), info.getHeader(), iv_circle_detail_headImage, options2, ImageLoader.getInstance());
            iv_circle_detail_headImage.setClickable(true);
            iv_circle_detail_headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyTrendActivity.class);
                    intent.putExtra("uid", info.getUid());
                    intent.putExtra("hdurl", info.getHdurl());
                    intent.putExtra("header", info.getHeader());
                    intent.putExtra("nickname", info.getNickname());
                    activity.startActivity(intent);
                }
            });
        } else {
            tv_circle_detail_name.setText("匿名");
            iv_circle_detail_headImage.setImageResource(R.drawable.head_gray);
            iv_circle_detail_headImage.setClickable(false);
        }
        //时间
        tv_circle_detail_date.setText(DateUtil.getTime(weiboInfo.getTime() * 1000));
        //地址与机型
        if (TextUtils.isEmpty(weiboInfo.getLoc()) || !weiboInfo.getLoc().contains(",") || weiboInfo.getLoc().split(",").length < 3)//包括""和null
            tv_circle_detail_address.setVisibility(View.GONE);
        else {
            tv_circle_detail_address.setVisibility(View.VISIBLE);
            tv_circle_detail_address.setText(weiboInfo.getLoc().split(",")[2]);
        }
        if (TextUtils.isEmpty(weiboInfo.getEqp())) {
            tv_circle_detail_phone_type.setVisibility(View.GONE);
        } else {
            tv_circle_detail_phone_type.setText(weiboInfo.getEqp());
            tv_circle_detail_phone_type.setVisibility(View.VISIBLE);
        }
        //点赞状态
        List<ZambiaEntity> zambias = weiboInfo.getZambia();
        if (zambias != null && zambias.size() > 0) {
            for (ZambiaEntity zambiaEntity : zambias) {
                if (localUid.equals(zambiaEntity.getUid())) {
                    tv__bottom_zam.setText("已赞");
                    iv_circle_detail_support.setBackgroundResource(R.drawable.circle_detail_support_press);
                    break;
                }
            }

        } else if (0 == weiboInfo.getZambia_cnt()) {
            tv__bottom_zam.setText("赞");
            iv_circle_detail_support.setBackgroundResource(R.drawable.circle_detail_support_normal);
        }
        //删除按钮
        if (localUid.equals(uid))
            iv_circle_detail_delete.setVisibility(View.VISIBLE);
        else
            iv_circle_detail_delete.setVisibility(View.GONE);
        //处理正文
        String parserContent = pullParser(weiboInfo.getContent());
        LogUtils.d("微博详情内容：" + parserContent);
        //处理解析后的正文
        if (!TextUtils.isEmpty(parserContent))
            weiboInfo.setContent(parserContent);

        SpannableString ssWeibo = ExpressionUtil.getInstance().doFaceText(this, weiboInfo.getContent(), drawWidth, drawWidth);
        weiboInfo.setSpannableContent(ssWeibo);
        tv_circle_detail_content.setText(weiboInfo.getSpannableContent());// 初始化正文
        // content is compared both with the empty string and with the empty MsgData element from
        // getEmptyString, because unparsed empty content still holds that element as its text.
        // Either way the view is hidden.
        final String content = tv_circle_detail_content.getText().toString();
        if (TextUtils.isEmpty(content) || getEmptyString().contentEquals(content)) {
            tv_circle_detail_content.setVisibility(View.GONE);
        } else {

            tv_circle_detail_content.setVisibility(View.VISIBLE);
            // A long press shows a one-item popup that copies the trimmed content to the
            // clipboard. The content is taken once when the header is built.
            tv_circle_detail_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    actionPopu = new CircleActionPopu(activity);
                    actionPopu.showCopyPopu(v);
                    actionPopu.setItemOnClickListener(new CircleActionPopu.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(ActionItem item, int position) {
                            ClipboardManager cmb = (ClipboardManager) activity
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(content.trim());
                            UIUtil.toastByText("已放入粘贴板", Toast.LENGTH_SHORT);
                        }
                    });
                    return true;
                }
            });
            // Turns web URLs in the content into tappable links.
            LinkBuilder.on(tv_circle_detail_content).addWebUrlLink().build();
        }

        //图片处理，type为0原创微博，type为1转发微博
        if (weiboInfo.getType() == 0) {//原创微博

            findHeaderViewContent();
            int size = weiboInfo.getPic() != null ? weiboInfo.getPic().size() : 0;
            if (weiboInfo.getPic() != null && weiboInfo.getPic().size() > 0) {//图片

                final List<PicEntity> pics = weiboInfo.getPic();
                // Full picture URLs in post order, passed to ImageTouchActivity as "filepaths" for
                // paging in the viewer.
                picPaths = new String[pics.size()];
                for (int i = 0; i < picPaths.length; i++) {
                    picPaths[i] = pics.get(i).getUrl();
                }
                if (size == 1) {
                    gridView_Pics.setVisibility(View.GONE);
                    iv_pic_1.setVisibility(View.VISIBLE);
                    // A single picture is shown in iv_pic_1 instead of the grid, at 160 dp. For a
                    // remote URL ending "a.jpg" at a width of 480 px, the request ends
                    // "a.jpg_480x480.jpg". Local paths are loaded as they are.
                    final int width = DensityUtil.dip2px(activity, 160);
                    String w = String.valueOf(width);
                    final PicEntity picEntity = pics.get(0);
                    String pic = picEntity.getUrl();
                    final StringBuffer sb = new StringBuffer();
                    if (pic.contains("http")) {
                        sb.append(pic).append("_").append(w).append("x").append(w).append(pic.substring(pic.lastIndexOf(".")));
                    } else {
                        sb.append(pic);
                    }
                    imageLoader.loadImage(sb.toString(), options2, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                            System.out.println("h:" + loadedBitmap.getHeight() + " w:" + loadedBitmap.getWidth());
                            // Remote images arrive already sized and are shown as they are. Local
                            // images are scaled so their longer side is width: with width 480, a
                            // 1000x500 bitmap becomes 480x240 and a 600x1200 one becomes 240x480.
                            if (sb.toString().contains("http")) {
                                iv_pic_1.setImageBitmap(loadedBitmap);
                            } else {
                                int w = loadedBitmap.getWidth();
                                int h = loadedBitmap.getHeight();
                                if (w > h) {
                                    h = width * h / w;
                                    w = width;
                                } else {
                                    w = width * w / h;
                                    h = width;
                                }
                                iv_pic_1.setImageBitmap(ImageUtils.zoomBitmap(loadedBitmap, w, h));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    iv_pic_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Every thumbnail slot gets the same single-picture URL; there is only
                            // one picture in this branch.
                            String[] imltemps = new String[picPaths.length];

                            for (int i = 0; i < picPaths.length; i++) {
                                imltemps[i] = sb.toString();
                            }
                            Intent intent = new Intent();
                            intent.setClass(activity, ImageTouchActivity.class);
                            intent.putExtra("filepaths", picPaths);
                            intent.putExtra("imltemps", imltemps);
                            intent.putExtra("filepath", picEntity.getUrl().replace("file://", ""));
                            activity.startActivity(intent);

                        }
                    });
                } else {
                    iv_pic_1.setVisibility(View.GONE);
                    gridView_Pics.setVisibility(View.VISIBLE);
                    // Two or more pictures go into a four-column grid through ImageGridAdapter.
                    gridView_Pics.setNumColumns(4);
                    ImageGridAdapter gridAdapter = new ImageGridAdapter(this, weiboInfo.getPic(), options2, 0, 4);
                    gridView_Pics.setAdapter(gridAdapter);
                    gridView_Pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Thumbnail URLs for the viewer: remote URLs get "_160x160" plus the
                            // extension appended, and local paths stay unchanged. For example a
                            // remote "a.png" becomes "a.png_160x160.png".
                            String[] imltemps = new String[picPaths.length];
                            for (int i = 0; i < picPaths.length; i++) {
                                StringBuffer sb = new StringBuffer();
                                sb.append(picPaths[i]);
                                if (picPaths[i].contains("http")) {
                                    sb.append("_160x160").append(picPaths[i].substring(picPaths[i].lastIndexOf(".")));
                                }
                                imltemps[i] = sb.toString();
                            }
                            PicEntity picEntity = (PicEntity) parent.getItemAtPosition(position);

                            Intent intent = new Intent();
                            intent.setClass(activity, ImageTouchActivity.class);
                            intent.putExtra("filepaths", picPaths);
                            intent.putExtra("imltemps", imltemps);
                            intent.putExtra("filepath", picEntity.getUrl().replace("file://", ""));
                            activity.startActivity(intent);
                        }
                    });
                }
            } else {
                gridView_Pics.setVisibility(View.GONE);
                iv_pic_1.setVisibility(View.GONE);
            }
        } else if (1 == weiboInfo.getType()) {//转发微博
            // A tap on the forwarded block opens another CircleTrendDetailActivity for the parent
            // post, using the parent's id and uid. It does nothing if the parent is null.
            findHeaderViewShare();
            final ParentContent parent_content = weiboInfo.getParent_content();
            ll_circle_detail__share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent_content == null)
                        return;
                    IdInfo weiboId = parent_content.get_id();
                    String uid = parent_content.getUid();
                    Intent intent = new Intent(activity, CircleTrendDetailActivity.class);
                    intent.putExtra("weibo_id", weiboId.get$id());
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });
            if (parent_content != null) {
                List<PicEntity> pic = parent_content.getPic();
                if (pic != null && pic.size() > 0) {
                    String picUrl = pic.get(0).getUrl();
                    StringBuffer sb = new StringBuffer();
                    // Only the first parent picture is shown, always requested with the "_160x160"
                    // suffix.
                    sb.append(picUrl).append("_160x160").append(picUrl.substring(picUrl.lastIndexOf(".")));
                    imageLoader.displayImage(sb.toString(), iv_circle_detail_share_pics, options);
                } else {
                    iv_circle_detail_share_pics.setVisibility(View.GONE);
                }
                String pullParserCont = pullParser(parent_content.getContent());
                if (!TextUtils.isEmpty(pullParserCont))
                    parent_content.setContent(pullParserCont);
                SpannableString transitWeibo = ExpressionUtil.getInstance().doFaceText(this, parent_content.getContent(), drawWidth, drawWidth);
                tv_circle_detail__share_content.setText(transitWeibo);
                // The forwarded text is hidden when it renders as the empty MsgData element;
                // otherwise its web links are made clickable.
                if (tv_circle_detail__share_content.getText().toString().contentEquals(getEmptyString())) {
                    tv_circle_detail__share_content.setVisibility(View.GONE);
                } else {
                    tv_circle_detail__share_content.setVisibility(View.VISIBLE);
                    LinkBuilder.on(tv_circle_detail__share_content).addWebUrlLink().build();
                }
            }
        }


        // Liker names are filled in from infoMap where known. One liker gives a single clickable
        // name with "1人觉得很赞"; more give comma-joined names with the count, for example 3 likers
        // give "3人觉得很赞". A tap opens MyTrendActivity for users who are known and not anonymous.
        List<ZambiaEntity> zambiaEntities = weiboInfo.getZambia();
        // A count of 0 hides the liker row, but the checks below show it again if the list still
        // has entries.
        if (weiboInfo.getZambia_cnt() == 0) {
            rl_circle_support.setVisibility(View.GONE);

        }
        if (zambiaEntities != null && zambiaEntities.size() > 0) {
            //更新数据
            for (int i = 0; i < zambiaEntities.size(); i++) {
                ZambiaEntity zambiaEntity = zambiaEntities.get(i);
                InfoEntity infoEntity2 = infoMap.get(zambiaEntity.getUid());
                if (infoEntity2 != null)
                    zambiaEntity.setName(infoEntity2.getNickname());
            }
            if (zambiaEntities.size() == 1) {
                rl_circle_support.setVisibility(View.VISIBLE);
                final ZambiaEntity zambiaInfo = zambiaEntities.get(0);
                String zambiaUid = zambiaInfo.getUid();
                final InfoEntity entity2 = infoMap.get(zambiaUid);
                MultiActionTextViewUtil.setTextViewClickString(tv_circle_supporter_and_num, zambiaInfo.getName(), 1, "1人觉得很赞", new MultiActionTextviewClickListener() {
                    @Override
                    public void onTextClick(InputObject inputObject) {
                        if(entity2 != null && entity2.getAnon() != 1) {
                            Intent intent = new Intent(activity, MyTrendActivity.class);
                            intent.putExtra("uid", entity2.getUid());
                            intent.putExtra("hdurl", entity2.getHdurl());
                            intent.putExtra("header", entity2.getHeader());
                            intent.putExtra("nickname", entity2.getNickname());
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            if (zambiaEntities.size() > 1) {// 大于1人
                rl_circle_support.setVisibility(View.VISIBLE);
                MultiActionTextViewUtil.setTextViewClickString(tv_circle_supporter_and_num, zambiaEntities, ",", zambiaEntities.size() + "人觉得很赞", new MultiActionTextviewClickListener() {
                    @Override
                    public void onTextClick(InputObject inputObject) {
                        String zambiaEntity = inputObject.getUid();
                        InfoEntity entity = infoMap.get(zambiaEntity);
                        if(entity != null && entity.getAnon() != 1) {
                            Intent intent = new Intent(activity, MyTrendActivity.class);
                            intent.putExtra("uid", entity.getUid());
                            intent.putExtra("hdurl", entity.getHdurl());
                            intent.putExtra("header", entity.getHeader());
                            intent.putExtra("nickname", entity.getNickname());
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        } else {
            rl_circle_support.setVisibility(View.GONE);

        }
    }


    private void initListener() {
        // Detects the soft keyboard from the height of the root view that the window does not
        // show. With a root 1920 high and a visible frame 1100 high the difference is 820, so the
        // bar is shown and the text field takes focus. A difference of 100 or less with the emoji
        // panel closed hides the bar.
        rl_circle_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取根布局的可视区域
                Rect r = new Rect();
                rl_circle_detail.getWindowVisibleDisplayFrame(r);
                // 获取根布局在window中不可视区域的高度(被其他View遮挡的区域高度)
                int heightDiff = rl_circle_detail.getRootView().getHeight() - (r.bottom - r.top);
                // 若不可视区域高度大于100，则键盘显示
                if (heightDiff <= 100 && !showFace) {

                    ll_comment.setVisibility(View.GONE);
                } else {
                    ll_comment.setVisibility(View.VISIBLE);
                    et_msg.setFocusable(true);
                    et_msg.requestFocus();
                }
            }
        });
        // 下拉刷新，加载更多
        listView.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole post with refresh on, which clears and
                // rebuilds comments and infoMap.
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                //从网络加载下一组评论
                startLoadMoreComment();
            }
        });
        // 评论
        btn_circle_detail_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (weibo != null && StringUtils.checkNet(activity, true)) {
                    // A null comment id and position -1 make the next successful send add a
                    // top-level comment.
                    replyWeibo(weibo_id, null, null, null, -1, null);
                }
            }
        });
        // 举报
        btn_circle_detail_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showReportDialog();
            }
        });
        // 赞
        btn_circle_detail_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (weibo != null && StringUtils.checkNet(activity, true)) {
                    // Sends a like for the post. On success the button shows "已赞", an empty
                    // ZambiaEntity is added to the local like list and "zam" 1 goes into the
                    // result. Otherwise the button is reset and "zam" is 0. Either way the post is
                    // reloaded so the like list comes from the server.
                    PrivatecircleHttp.getInstance().zambiaOne(uid, weibo_id, activity, new PrivatecircleHttp.WeiboCallback() {
                        @Override
                        public void weiboFinish(boolean finish) {
                            if (finish) {//成功
                                tv__bottom_zam.setText("已赞");
                                iv_circle_detail_support.setBackgroundResource(R.drawable.circle_detail_support_press);
                                weibo.getZambia().add(new ZambiaEntity());
                                intentResult.putExtra("zam", 1);
                            } else {//失败
                                tv__bottom_zam.setText("赞");
                                iv_circle_detail_support.setBackgroundResource(R.drawable.circle_detail_support_normal);
                                intentResult.putExtra("zam", 0);
                            }
                            getNetData(true);
                        }
                    });
                }
            }
        });
        // 转发
        btn_circle_detail_transmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (weibo != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TransmitCircleTrendActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("weibo_id", weibo.get_id());
                    // The author name comes from infoMap, which processData set to "匿名" for
                    // anonymous posts.
                    intent.putExtra("username", infoMap.get(weibo.getUid()).getNickname());
                    intent.putExtra("anon", weibo.getAnon());
                    List<PicEntity> pic;
                    // Forwarding a post that is itself a forward passes on the parent's content
                    // and first picture, so the chain points at the original. Otherwise the post's
                    // own content and picture are passed, with "pics" as "" when there is none.
                    if (1 == weibo.getType() && weibo.getParent_content() != null) {
                        pic = weibo.getParent_content().getPic();
                        intent.putExtra("wb_content", weibo.getParent_content().getContent());
                    } else {
                        pic = weibo.getPic();
                        intent.putExtra("wb_content", weibo.getContent());
                    }
                    if (pic != null && pic.size() > 0) {
                        intent.putExtra("pics", pic.get(0).getUrl());
                        intent.putExtra("w", pic.get(0).getW());
                        intent.putExtra("h", pic.get(0).getH());
                    } else {
                        intent.putExtra("pics", "");
                    }
                    activity.startActivity(intent);
                }
            }
        });
        //删除
        iv_circle_detail_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfirmDeleteDialog(weibo_id);
            }
        });
        // 表情
        iv_msg_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The keyboard is hidden first and the emoji panel appears 100 ms later, so the
                // two are not on screen at once. Closing the panel hides it and toggles the soft
                // keyboard.
                initFaced();
                if (!showFace) {
                    showFace = true;
                    hideKeyBoard();//先隐藏键盘
                    // 隐藏软键盘，延迟100毫秒显示face布局
                    PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                        public void run() {
                            iv_msg_face.setBackgroundResource(R.drawable.msg_keyboard2_btn);
                            faceLy.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    showFace = false;
                    iv_msg_face.setBackgroundResource(R.drawable.msg_face_btn);
                    faceLy.setVisibility(View.GONE);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // 输入框
        et_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap in the text field closes the emoji panel. false is returned so that the
                // EditText still handles the touch and places the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showFace = false;
                    faceLy.setVisibility(View.GONE);
                    iv_msg_face.setBackgroundResource(R.drawable.msg_face_btn);
                }
                return false;
            }
        });
        // 发送回复
        bt_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast. Otherwise the button is disabled until one of
                // the callbacks turns it back on, which prevents a second send while one is
                // pending.
                sendContent = et_msg.getText().toString().trim();
                if (TextUtils.isEmpty(sendContent)) {
                    UIUtil.toastByText("请输入评论内容", Toast.LENGTH_SHORT);
                } else {
                    bt_sendmsg.setClickable(false);
                    LogUtils.d(" uid==" + uid + " weibo_id==" + weibo_id + " pCommentId==" + pCommentId + " fid==" + fid + " sendContent==" + sendContent);
                    PrivatecircleHttp.getInstance().sendWeiBoComment2(uid, weibo_id, pCommentId, fid, sendContent, null, activity, new PrivatecircleHttp.WeiboCallback2() {
                        @Override
                        public void weiboFinish(String strparam) {

                            // Each server reply is recorded for the result before its code is
                            // checked, together with the target and the text.
                            DetailCommentEntity detailCommentEntity = new DetailCommentEntity();
                            detailCommentEntity.setFid(fid);
                            detailCommentEntity.setpCommentId(pCommentId);
                            detailCommentEntity.setStrparam(strparam);
                            detailCommentEntity.setSendContent(sendContent);
                            d_sparseArray.put(commCount++, detailCommentEntity);
                            intentResult.putExtra("commfid", fid);
                            intentResult.putExtra("pcommentid", pCommentId);
                            closeComment();//隐藏键盘和表情
                            try {
                                JSONObject jsonObject = new JSONObject(strparam);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // A successful reply has the shape
                                    // {"code":0,"data":{"id":{"$id":...}}}. The new id goes
                                    // through message 100 so that updateView inserts the local
                                    // copy using selectedPosition.
                                    String id = data.getJSONObject("id").getString("$id");
                                    Message message = Message.obtain();
                                    message.obj = id;
                                    message.what = 100;
                                    handler.sendMessage(message);
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);

                                }
                            } catch (JSONException e) {
                                // Any JSON error, including a missing data or id field, shows the
                                // network error toast and inserts nothing.
                                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                            }

                            bt_sendmsg.setClickable(true);
                            closeComment();//隐藏键盘和表情
                        }

                        @Override
                        public void weiboFail() {
                            bt_sendmsg.setClickable(true);
                            closeComment();//隐藏键盘和表情
                        }
                    });
                }

            }
        });
    }


    /**
     * Waits 300 ms for the keyboard and layout to settle, then places row scrollPosition so that
     * its top is scrollOffset above the list's bottom. With a list 1200 high and offset 300 the
     * row top is at 900.
     */
    private void scrollList() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int h = listView.getHeight();
                listView.setSelectionFromTop(scrollPosition, h - scrollOffset);
            }
        }, 300);


    }

    /**
     * Delayed by 100 ms so the field is focused and laid out first. It asks for the keyboard both
     * with showSoftInput and with toggleSoftInput.
     */
    private void showKeyBoard() {
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_msg, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
    }


    /**
     * index -1 appends a new top-level comment marked isCache 1 with the time in seconds;
     * removeFakeData(1) drops these entries when the next comment page arrives. Any other index
     * adds a reply to commentInfo and re-renders the list, and nothing happens if commentInfo is
     * no longer in comments.
     */
    public void updateView(int index, String id) {
        if (index == -1) {

            commentInfoCache = new DetailCommentInfo();
            commentInfoCache.setUid(localUid);
            IdInfo _weibo_id = new IdInfo();
            _weibo_id.set$id(weibo_id);
            commentInfoCache.set_weibo_id(_weibo_id);
            commentInfoCache.set_id(id);
            commentInfoCache.setContent(sendContent);
            commentInfoCache.setTime(System.currentTimeMillis() / 1000);
            commentInfoCache.setIsCache(1);
            ArrayList<DetailCommentInfo> cacheComms = new ArrayList<DetailCommentInfo>();
            if (commentInfoCache != null)
                cacheComms.add(commentInfoCache);

            if (cacheComms != null && cacheComms.size() > 0) {
                handCommentsInfo(cacheComms, true);
            }

            return;
        } else {
            int indexOf = comments.indexOf(commentInfo);
            if (indexOf < 0)
                return;
            DetailCommentInfo detailCommentInfo = comments.get(indexOf);

            ChildsInfo childs = new ChildsInfo();
            childs.setContent(sendContent);
            childs.setUid(localUid);
            childs.setFid(fid);
            IdInfo commentId1 = new IdInfo();
            commentId1.set$id(id);
            childs.set_id(commentId1);
            childs.setIsCache(1);
            if (detailCommentInfo.getChilds() == null) {
                detailCommentInfo.setChilds(new ArrayList<ChildsInfo>());
            }
            detailCommentInfo.getChilds().add(childs);
            handCommentsInfo(comments, false);
            return;

        }
    }

    /**
     * HTTP GET for the comments after comment_id, six at a time, with the reply handled in
     * processsCommentData. Failures are ignored, so load-more just stops.
     */
    public HttpHandler<String> getCommentList(String uid, String weibo_id, String comment_id, final Activity activity) {
        String url = URI.getRequestUrl(URI.Address.GETCOMMENTLIST);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("weibo_id", weibo_id);
        params.addQueryStringParameter("comment_id", comment_id);
        params.addQueryStringParameter("limit", "6");
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("评论列表：" + responseInfo.result);
                        processsCommentData(responseInfo.result);
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                });
        return handler;

    }

    /**
     * A non-empty page first removes local isCache 1 entries and then appends the page. A page of
     * 4, which is below the limit of 6, sets isNomore, and handCommentsInfo then allows only
     * pull-to-refresh. An empty page changes nothing.
     */
    protected void processsCommentData(String result) {
        DetailCommentListInfo commentListInfo;
        try {
            commentListInfo = GsonUtils.jsonTobean(result.trim(), DetailCommentListInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // All of data, list and info must be present. When the code is "0" but one is missing, the
        // method does nothing and shows no toast.
        if ("0".equals(commentListInfo.code) && commentListInfo.data != null && commentListInfo.data.list != null && commentListInfo.data.info != null) {

            List<DetailCommentInfo> commentList = commentListInfo.data.list;
            if (commentList != null && commentList.size() > 0) {
                removeFakeData(1);
                isNomore = commentList.size() < 6;
                List<InfoEntity> info = commentListInfo.data.info;
                for (InfoEntity infoEntity : info) {
                    infoMap.put(infoEntity.getUid(), infoEntity);
                }
                handCommentsInfo(commentList, true);
            }


        } else {
            String msg = commentListInfo.msg;
            UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected void leftClick() {
        // The top-left button and back both go through finishResult, so the caller gets the same
        // result either way.
        finishResult();
    }


    @Override
    public void onBackPressed() {
        finishResult();
    }

    /**
     * Always returns RESULT_OK with the sent-comment and deleted-comment arrays in a bundle under
     * "commArrJson", plus the extras put in intentResult earlier.
     */
    private void finishResult() {
        d_bundle.putSparseParcelableArray("commArrJson", d_sparseArray);
        d_bundle.putSparseParcelableArray("deletedCommId", d_sparDeletCom);
        intentResult.putExtra("commArrJson", d_bundle);
        setResult(Activity.RESULT_OK, intentResult);
        finish();
    }


    /**
     * 解析xml数据
     *
     * @param content
     * @return
     */
    public String pullParser(String content) {

        // A new pull parser is made for each call, and MsgContentResp extracts the text. Any
        // exception, including one from null content, leads to null, which every caller treats as
        // "keep the original content".
        String s = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            parser.setInput(new StringReader(content));
            MsgContentResp msgContentResp = new MsgContentResp();
            s = msgContentResp.httpCallBack(parser);

        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Bottom sheet with four report reasons. Each calls userReport with the logged-in uid, the
     * post owner uid, a fixed code pair and the post id, then closes.
     */
    public void showReportDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.circle_report_dialog, null);
        final String ruid = StringUtils.getUid();
        final String euid = uid;
        final String content = weibo_id;
        System.out.println("contnet===" + content);
        view.findViewById(R.id.rl_reporter1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivatecircleHttp.getInstance().userReport(ruid, euid, "2", "3", content);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rl_reporter2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivatecircleHttp.getInstance().userReport(ruid, euid, "2", "2", content);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rl_reporter3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivatecircleHttp.getInstance().userReport(ruid, euid, "2", "4", content);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rl_reporter4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivatecircleHttp.getInstance().userReport(ruid, euid, "2", "5", content);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // setContentView runs after show so that it replaces the layout AlertDialog sets up when
        // first shown. The window is then pinned to the bottom at full width.
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * 询问是否删除微博
     *
     * @param trendId
     */
    private void showConfirmDeleteDialog(final String trendId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
        Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
        Button sureBT = (Button) view.findViewById(R.id.sureBT);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(R.string.confirm_delete_trend);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PrivatecircleHttp.getInstance().removeWeibo(uid, trendId, activity, new PrivatecircleHttp.WeiboCallback() {
                    @Override
                    public void weiboFinish(boolean finish) {
                        intentResult.putExtra("deletedWebo_id", trendId);
                        finishResult();
                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 第一次弹出表情时初始化表情列表
     */

    private void initFaced() {
        // Builds the five emoji pages once; setOffscreenPageLimit(5) keeps all of them alive. The
        // page-change listener highlights the indicator button matching the selected page.
        if (!initFaced) {
            initFaced = true;
            faceViewList = new ArrayList<Fragment>();
            Fragment faceFragment0 = FaceFragment.newInstance(0);
            Fragment faceFragment1 = FaceFragment.newInstance(1);
            Fragment faceFragment2 = FaceFragment.newInstance(2);
            Fragment faceFragment3 = FaceFragment.newInstance(3);
            Fragment faceFragment4 = FaceFragment.newInstance(4);
            faceViewList.add(faceFragment0);
            faceViewList.add(faceFragment1);
            faceViewList.add(faceFragment2);
            faceViewList.add(faceFragment3);
            faceViewList.add(faceFragment4);
            facePageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), faceViewList);
            facePage.setAdapter(facePageAdapter);
            facePage.setOffscreenPageLimit(5);
            facePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {


                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {

                    switch (position) {
                        case 0:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg_click);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;

                        case 1:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg_click);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;

                        case 2:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg_click);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;

                        case 3:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg_click);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;

                        case 4:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg_click);
                            break;
                    }

                }
            });

        }
    }


    /**
     * 回复
     *
     * @param weibo_id
     * @param p_comment_id
     * @param fid
     * @param name
     * @param position
     */
    public void replyWeibo(String weibo_id, String p_comment_id, String fid, String name, int position, DetailCommentInfo detailCommentInfo) {
        // openComment clears the text and hint first, so the "回复" hint is set only when both name
        // and comment id are given. The stored target fields are read later by the send button and
        // by updateView.
        openComment();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(p_comment_id)) {
            et_msg.setHint("回复" + name);
        }
        this.pCommentId = p_comment_id;
        this.selectedPosition = position;
        this.fid = fid;
        this.commentInfo = detailCommentInfo;
    }

    public void openComment() {//弹出评论框

        // Clears the old text and hint, shows the bar, focuses the field and raises the keyboard.
        et_msg.getText().clear();
        et_msg.setHint("");
        ll_comment.setVisibility(View.VISIBLE);
        ll_comment.setFocusable(true);
        et_msg.requestFocus();
        StringUtils.showSystemKeyBoard(activity);
    }

    public void closeComment() {

        // Hides the keyboard, the bar and the emoji panel and clears the text; the send callbacks
        // call it after every reply.
        hideKeyBoard();
        ll_comment.setVisibility(View.GONE);
        showFace = false;
        et_msg.getText().clear();
        faceLy.setVisibility(View.GONE);

    }

    /**
     * 根据点击位置确定是否隐藏软键盘及评论框
     *
     * @param event
     * @return
     */

    private boolean isShouldHideInput(MotionEvent event) {
        // Returns false only for touches to the right of and below the bar's top-left corner in
        // window coordinates. For example, with the bar's top at 1700, a touch at y 900 returns
        // true.
        int[] location = {0, 0};
        ll_comment.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        if ((event.getX() > left) && (event.getY() > top)) {
            return false;
        } else {

            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every ACTION_DOWN outside the bar closes the bar, the emoji panel and the keyboard.
        // super is still called, so the touch also reaches its target view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (isShouldHideInput(event)) {
                hideSystemKeyBoard();
                ll_comment.setVisibility(View.GONE);
                et_msg.getText().clear();
                showFace = false;
                iv_msg_face.setBackgroundResource(R.drawable.msg_face_btn);
                faceLy.setVisibility(View.GONE);
                hideKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }


    public void hideSystemKeyBoard() {
        // Hides the keyboard only when some view has focus and a window token.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    public float getDensity() {
        return density;
    }


    public void setDensity(float density) {
        this.density = density;
    }


    public int getWidthPixels() {
        return widthPixels;
    }


    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }


    /**
     * Emoji size in pixels set in init; handCommentsInfo and initHeadData pass it to doFaceText.
     */
    public int getDrawWidth() {
        return drawWidth;
    }


    public void setDrawWidth(int drawWidth) {
        this.drawWidth = drawWidth;
    }


    public EditText getEt_msg() {
        return et_msg;
    }


    public void setEt_msg(EditText et_msg) {
        this.et_msg = et_msg;
    }

    /**
     * Key for the next entry in d_sparDeletCom, counting from 0.
     */
    private int deletCount = 0;

    @Override
    public void updateData(DetailCommentInfo commentInfo, ChildsInfo childs, int type) {
        // Type 1 removes a top-level comment and records its id. Type 2 removes one reply from its
        // parent and records the parent id with the reply id. The list is then re-rendered, and
        // removing the last comment leaves the empty placeholder row.
        if (type == 1) {

            comments.remove(commentInfo);

            DetailDeleteComEntity deleteComEntity = new DetailDeleteComEntity();

            deleteComEntity.setId(commentInfo.get_id());
            deleteComEntity.setWeibo_id(weibo_id);

            d_sparDeletCom.put(deletCount++, deleteComEntity);
        }

        if (type == 2) {
            int indexOf = comments.indexOf(commentInfo);
            if (indexOf >= 0)
                comments.get(indexOf).getChilds().remove(childs);

            DetailDeleteComEntity deleteComEntity = new DetailDeleteComEntity();
            deleteComEntity.setWeibo_id(weibo_id);
            deleteComEntity.setId(commentInfo.get_id());
            deleteComEntity.setChild_id(childs.get_id().get$id());
            d_sparDeletCom.put(deletCount++, deleteComEntity);
        }
        handCommentsInfo(comments, false);
    }


    /**
     * Builds the MsgData XML element with fixed attributes and no text. Content views whose
     * rendered text equals it are treated as empty and hidden.
     */
    public String getEmptyString() {
        StringBuffer stringBuffer = new StringBuffer("<MsgData underline=\"");
        stringBuffer.append(false).append("\" " + "color=\"0\" font=\"微软雅黑\" size=\"9\" " + "bold=\"").append(false).append("\"").append(" italic=\"").append(false).append("\">").append("</MsgData>");
        return stringBuffer.toString();
    }

    public String getFriendName(String friend_uid) {// 获取备注和昵称
        // Looks up the current user's friend row for friend_uid in the listed types and returns
        // the display name StringUtils.getUsername picks from it. Returns null when there is no
        // such row, so callers keep the server nickname.
        String name = null;
        // 转义单引号，防止拼接SQL被注入
        String safeFid = friend_uid == null ? null : friend_uid.replace("'", "''");
        List<FriendEntity> flist = db.findAllBySql(FriendEntity.class, "select description,markname,nickname from friendTB where " + " uid = '" + StringUtils.getUid() + "' and fid='" + safeFid + "' and type in ('1','2','3','5')");
        if (flist != null && flist.size() > 0) {
            FriendEntity friendEntity = flist.get(0);
            name = StringUtils.getUsername(friendEntity);
        }
        return name;
    }
}
