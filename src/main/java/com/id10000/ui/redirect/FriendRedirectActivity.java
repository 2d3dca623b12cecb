/*
 * Lets the user choose up to personLimit recipients from recent conversations, friends, company
 * branches and type "4" entries, then forwards one text, image or file to all of them. In wallet
 * mode a single tap opens the wallet send screen for that contact instead. onCreate takes the
 * payload from this app's own redirect intent, from an ACTION_SEND share, or from plain extras,
 * and rejects local paths inside the app's data directory. It also restores or demands a login,
 * then builds the views, the pager pages and the listeners. Every selection change goes through
 * selectList, refreshes whichever page adapters exist and rebuilds the avatar strip in
 * updateHeadLy. Sending goes through createSendDialog, then FileHttp for local files and MsgHttp
 * for the forward; progress, sendFileFail, sendTo and SendHandler update the dialog along the way.
 */
package com.id10000.ui.redirect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.SessionUser;
import com.id10000.adapter.group.GroupCompanyAdapter;
import com.id10000.adapter.group.GroupDiscussionAdapter;
import com.id10000.adapter.group.GroupFriendAdapter;
import com.id10000.adapter.redirect.FriendListAdapter;
import com.id10000.adapter.redirect.NoticeListAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.CompanyBranchsSql;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.GroupSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.service.IDService;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.id10000.http.FileHttp;
import com.id10000.http.MsgHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.LoginActivity;
import com.id10000.ui.wallet.SendWalletActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseActivity, which supplies the inherited fields used here: activity, layoutId, the top
 * bar views and the image options. It also supplies the base onClick that this class's onClick
 * calls first.
 */
public class FriendRedirectActivity extends BaseActivity {

    private LinearLayout friendly;
    private LinearLayout companyly;
    private LinearLayout discussionly;
    private LinearLayout noticely;
    private LinearLayout headLy;
    private FrameLayout sendBT;
    private ImageView sendBg;
    private ImageView sendline;
    private TextView tab_text;
    private TextView sendcount;
    private TextView sendTV;
    private ListView friendlist;

    /**
     * Read from the "fid" extra and passed unchanged as the first argument of every
     * MsgHttp.sendRedirectMsg call in sendTo.
     */
    private String fid;
    private ViewPager main_page;
    private GroupFriendAdapter adapter2;
    private GroupCompanyAdapter adapter3;
    private GroupDiscussionAdapter adapter4;
    private NoticeListAdapter adapter1;

    private EditText redirect_search;
    private FinalDb db;
    /**
     * cList and cfList are parallel lists: cfList.get(i) holds the members of branch cList.get(i).
     * The company page's child click reads cfList by group and child position, so initComData
     * rebuilds both together.
     */
    private List<CompanyBranchsEntity> cList = new ArrayList<CompanyBranchsEntity>();
    private List<List<FriendEntity>> cfList = new ArrayList<List<FriendEntity>>();
    /**
     * gList and gfList pair up the same way for the friend page: gfList.get(i) holds the members
     * of group gList.get(i), including the device group that initFriendData puts at index 0.
     */
    private List<GroupEntity> gList = new ArrayList<GroupEntity>();
    private List<List<FriendEntity>> gfList = new ArrayList<List<FriendEntity>>();

    /**
     * Payload to forward. sendTo and createSendDialog test text first, then imagepath, then
     * filepath, so only the first non-empty one is sent. A path that starts with "http" is treated
     * as already remote and is not uploaded.
     */
    private String text;
    private String imagepath;
    private String filepath;
    private String filename;
    private long filesize;

    private FriendListAdapter dialog_adapter;

    /**
     * Screen metrics captured in onCreate. density scales the avatar squares and the scroll offset
     * in updateHeadLy.
     */
    public float density;
    public int heightPixels;
    public int widthPixels;

    /**
     * Keys returned by FileHttp.sendRedirectFileMsg, one per upload started. stopFileupload hands
     * the whole list to MsgHttp.cancelFileupload, both from the dialog's cancel button and from
     * onDestroy.
     */
    private List<String> filekeys=new ArrayList<String>();

    /**
     * Chosen recipients. Each of the five add paths refuses to add once the size has reached
     * personLimit. Every change is followed by adapter refreshes and updateHeadLy, so the pages
     * and the avatar strip show the same selection.
     */
    public List<FriendEntity> selectList = new ArrayList<FriendEntity>();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Lock shared by SendHandler and updateHeadLy, including the avatar click handler. Progress
     * and success messages are therefore handled apart from a rebuild or removal in the avatar
     * strip.
     */
    private Object object = new Object();
    private LinearLayout groupLy;

    public boolean stopsend=false;
    private AlertDialog dialog;

    private SessionUser sessionUser;
    /**
     * Maximum size of selectList. The same number is shown in the toast that each add path raises
     * when a tap is refused.
     */
    private int personLimit = 22;
    public boolean wallet;//是否是钱包跳转
    /**
     * Default 1 when the extra is absent. Together with wallet, the value 1 reduces the pager to
     * the conversation page and the group page and limits search to type "4" entries.
     */
    public int wallettype=1;
    /**
     * Rows shown by the search result list. Section header rows carry a GroupEntity and are mixed
     * in with the contact rows; onPostExecute of the search task clears and refills it in place.
     */
    private List<FriendEntity> searchList = new ArrayList<FriendEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity and layoutId must be set before super.onCreate, because the base class uses
        // them when it builds the screen.
        activity = this;
        layoutId = R.layout.activity_friend_redirect;
        super.onCreate(savedInstanceState);
        sessionUser= PhoneApplication.getInstance().getSessionUser();
        db = FinalDb.create(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        heightPixels = dm.heightPixels;
        widthPixels = dm.widthPixels;

        fid = getIntent().getStringExtra("fid");
        wallet=getIntent().getBooleanExtra("wallet",false);
        wallettype=getIntent().getIntExtra("wallettype",1);
        Intent intent = getIntent();
        // The redirect flag marks an intent built by this app, as in the LoginActivity forward
        // below, which writes the same five payload keys this branch reads.
        boolean redirect = intent.getBooleanExtra("redirect", false);
        //先判断是否是自己的Activity跳转过来的
        if (redirect) {
            text = intent.getStringExtra("text");
            imagepath = intent.getStringExtra("imagepath");
            filepath=intent.getStringExtra("filepath");
            filename=intent.getStringExtra("filename");
            filesize=intent.getLongExtra("filesize",0l);
        } else {
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!StringUtils.isNotEmpty(text)) {
                        UIUtil.toastById(R.string.cantsendtext, Toast.LENGTH_SHORT);
                        FriendRedirectActivity.this.finish();
                    }
                } else if (type.startsWith("image/")) {
                    // handleSendImage sets imagepath only when it can resolve the stream to an
                    // existing file. An empty imagepath afterwards means the share could not be
                    // resolved.
                    handleSendImage(intent); // Handle single image being sent
                    if (!StringUtils.isNotEmpty(imagepath)) {
                        UIUtil.toastById(R.string.cantsendfile, Toast.LENGTH_SHORT);
                        FriendRedirectActivity.this.finish();
                    } else if (!imagepath.startsWith("http")) {

                        // A resolved local path is checked again for existence and non-zero
                        // length. An "http" path falls to the else branch and is refused, since a
                        // shared image must be a local file.
                        File file=new File(imagepath);
                        if(!(file.exists()&&file.length()>0)){
                            UIUtil.toastById(R.string.cantsendfile, Toast.LENGTH_SHORT);
                            FriendRedirectActivity.this.finish();
                        }
                    }else{
                        UIUtil.toastById(R.string.cantsendfile, Toast.LENGTH_SHORT);
                        FriendRedirectActivity.this.finish();
                    }
                } else {
                    UIUtil.toastById(R.string.cantsendfile, Toast.LENGTH_SHORT);
                    FriendRedirectActivity.this.finish();
                }
            } else {
                // Neither the redirect flag nor a typed ACTION_SEND. The payload is read from
                // plain extras, and the screen closes only when text, imagepath and filepath are
                // all empty.
                text = intent.getStringExtra(Intent.EXTRA_TEXT);
                imagepath = intent.getStringExtra("imagepath");
                filepath=intent.getStringExtra("filepath");
                filename=intent.getStringExtra("filename");
                filesize=intent.getLongExtra("filesize",0l);
                if(!StringUtils.isNotEmpty(text)&&!StringUtils.isNotEmpty(imagepath)&&!StringUtils.isNotEmpty(filepath)){
                    UIUtil.toastById(R.string.cantsendfile, Toast.LENGTH_SHORT);
                    FriendRedirectActivity.this.finish();
                }
            }
        }
        // The payload is checked against the app's own data directory whichever branch filled it.
        // If either path points inside it, both paths are cleared before finishing, so the code
        // below no longer holds them.
        if (isAppPrivateFile(imagepath) || isAppPrivateFile(filepath)) {
            imagepath = null;
            filepath = null;
            UIUtil.toastById(R.string.cantsendfile, Toast.LENGTH_SHORT);
            FriendRedirectActivity.this.finish();
        }
        // With no session in the application object, a stored uid in the default preferences is
        // enough to rebuild SessionUser field by field, register it and start IDService. Without a
        // stored uid the user is sent to login instead.
        if(sessionUser==null){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            if(StringUtils.isNotEmpty(pref.getString("uid",""))) {
                sessionUser = new SessionUser();
                sessionUser.setUid(pref.getString("uid", ""));
                sessionUser.setChannel(pref.getString("channel", ""));
                sessionUser.setUrl(pref.getString("url", ""));
                sessionUser.setLocation(pref.getString("location", ""));
                sessionUser.setCoid(pref.getLong("coid", 0));
                sessionUser.setCsright(pref.getInt("csright", 0));
                sessionUser.setTrack(pref.getString("track", ""));
                sessionUser.setAccess(pref.getInt("access", 0));
                PhoneApplication.getInstance().setSessionUser(sessionUser);
                //开启长连接
                startService(new Intent(this, IDService.class));
            }else{
                // Hands the payload to LoginActivity under the same keys and with redirect set to
                // true, so nothing collected above is lost when this screen finishes.
                Intent intent2 = new Intent();
                intent2.setClass(this, LoginActivity.class);
                intent2.putExtra("redirect", true);
                intent2.putExtra("text", text);
                intent2.putExtra("imagepath", imagepath);
                intent2.putExtra("filepath",filepath);
                intent2.putExtra("filename",filename);
                intent2.putExtra("filesize",filesize);
                startActivity(intent2);
                FriendRedirectActivity.this.finish();
            }
        }

        // initView must run first, because initPage and initListener use the views it looks up;
        // initPage also creates dialog_adapter before the listeners can use it.
        initView();
        initPage();
        initListener();
    }

    /**
     * Returns false for an empty path or one starting with "http", since neither names a local
     * file. Otherwise it compares canonical forms. Example: with data directory /data/data/app,
     * the path /sdcard/../data/data/app/x resolves to /data/data/app/x and returns true.
     */
    private boolean isAppPrivateFile(String path) {
        if (!StringUtils.isNotEmpty(path) || path.startsWith("http")) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended before startsWith so that a sibling such as
            // /data/data/app2 does not match /data/data/app.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as private, so onCreate refuses it rather than
            // forwarding something it could not check.
            return true;
        }
    }

    /**
     * Helper to handle receiving a single image through a share or send
     * intent
     *
     * @param intent The received intent
     */
    public void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String path = imageUri.getPath();
            // Takes the last path segment of the stream URI. A segment such as "42" is looked up
            // as a MediaStore image id; a segment that is not numeric means the URI path itself is
            // used as a file path.
            String _ids = path.substring(path.lastIndexOf("/") + 1, path.length());
            if (StringUtils.isNumeric(_ids)) {
                int _id = Integer.parseInt(_ids);
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Asks only for the id and DATA columns of the external images table; DATA gives
                // the file path on disk.
                Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=?", new String[]{_id + ""}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String _data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(_data);
                    // The path is kept only when it names a real, non-empty file; otherwise
                    // imagepath stays as it was and onCreate rejects the share.
                    if (file.isFile() && file.length() > 0) {
                        imagepath = _data;
                    }
                }
                // Closed outside the count check so that a cursor with zero rows is closed too.
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                File file = new File(path);
                if (file.isFile()) {
                    imagepath = path;
                }
            }
        }
    }

    /**
     * Looks up every view that the rest of the class uses. In wallet mode the title changes to
     * "select send target" and the bottom area with the avatar strip and send button is hidden,
     * because a tap there opens the wallet screen at once.
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.redirect);
        top_leftText.setText(R.string.back);
        groupLy=(LinearLayout)findViewById(R.id.groupLy);
        friendlist = (ListView)findViewById(R.id.friendlist);
        noticely=(LinearLayout)findViewById(R.id.noticely);
        friendly = (LinearLayout)findViewById(R.id.friendly);
        companyly = (LinearLayout)findViewById(R.id.companyly);
        discussionly = (LinearLayout)findViewById(R.id.discussionly);
        headLy = (LinearLayout)findViewById(R.id.headLy);
        redirect_search = (EditText)findViewById(R.id.redirect_search);
        tab_text=(TextView)findViewById(R.id.tab_text);
        main_page=(ViewPager)findViewById(R.id.main_page);
        sendBg=(ImageView)findViewById(R.id.sendBg);
        sendBT=(FrameLayout)findViewById(R.id.sendBT);
        sendcount=(TextView)findViewById(R.id.sendcount);
        sendTV=(TextView)findViewById(R.id.sendTV);
        sendline=(ImageView)findViewById(R.id.sendline);
        //钱包转发
        if(wallet){
            top_content.setText("选择发送对象");
            RelativeLayout main_bottom=(RelativeLayout)findViewById(R.id.main_bottom);//钱包转发,隐藏底部信息区域
            main_bottom.setVisibility(View.GONE);
        }
    }

    private void initPage(){
        // Hides the tabs whose pages getCount leaves out: friends and company in red packet mode,
        // and company when StringUtils.getCoid() is not positive.
        if(wallet&&wallettype==1){//红包只显示会话和群组
            friendly.setVisibility(View.GONE);
            companyly.setVisibility(View.GONE);
        }
        if(StringUtils.getCoid()<=0){//没有公司
            companyly.setVisibility(View.GONE);
        }
        // Page order by case. Red packet mode gives 0 conversations and 1 type "4" list. With a
        // company it gives 0 conversations, 1 friends, 2 company and 3 type "4" list. Without a
        // company it gives 0 conversations, 1 friends and 2 type "4" list.
        PagerAdapter adapter=new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0==arg1;
            }
            @Override
            public int getCount() {
                if(wallet&&wallettype==1) {//红包
                    return 2;
                }else{
                    if(StringUtils.getCoid()>0) {
                        return 4;//有公司
                    }else{
                        return 3;
                    }
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view=null;
                switch (position) {
                    case 0:
                        view = createNoticeView();
                        break;
                    case 1:
                        if(wallet&&wallettype==1){//钱包转发
                            view = createDiscussionView();
                        }else {
                            view = createFriendView();
                        }
                        break;
                    case 2:
                        if(StringUtils.getCoid()>0) {
                            view = createCompanyView();//有公司
                        }else{
                            view = createDiscussionView();
                        }
                        break;
                    case 3:
                        if(StringUtils.getCoid()>0) {
                            view = createDiscussionView();
                        }
                        break;
                }
                // The position is stored as the view tag so destroyItem can find the same view
                // again. A position with no view returns null and adds nothing.
                if(view!=null) {
                    view.setTag(position);
                    container.addView(view);
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Looks the page up by the tag set in instantiateItem rather than by trusting the
                // passed object.
                View view=container.findViewWithTag(position);
                if(view!=null)
                    container.removeView(view);
            }
        };
        main_page.setAdapter(adapter);
        // The limit is at least the page count minus one in every mode, so all pages are created
        // once and kept. Each create method therefore runs once, and adapter1 to adapter4 stay
        // bound to live lists.
        if(StringUtils.getCoid()>0) {
            main_page.setOffscreenPageLimit(4);
        }else{
            main_page.setOffscreenPageLimit(3);
        }
        main_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            // Mirrors the mapping in instantiateItem so the label under the tabs names the page
            // actually shown at each position.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tab_text.setText(R.string.lastest_friend);
                        break;
                    case 1:
                        if(wallet&&wallettype==1){//钱包转发
                            tab_text.setText(R.string.discussion);
                        }else {
                            tab_text.setText(R.string.friend);
                        }
                        break;
                    case 2:
                        if(StringUtils.getCoid()>0) {
                            tab_text.setText(R.string.company);
                        }else{
                            tab_text.setText(R.string.discussion);
                        }
                        break;
                    case 3:
                        if(StringUtils.getCoid()>0) {
                            tab_text.setText(R.string.discussion);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The search adapter is built here with searchList and an empty search string. Later
        // searches clear and refill searchList in place, never assigning a new list.
        tab_text.setText(R.string.lastest_friend);
        dialog_adapter=new FriendListAdapter(searchList,"",this);
        friendlist.setAdapter(dialog_adapter);
    }

    /**
     * Tab layouts get a touch listener for press feedback plus the activity's onClick. The send
     * button only needs onClick.
     */
    private void initListener() {
        noticely.setOnTouchListener(new ButtonTouchListener());
        friendly.setOnTouchListener(new ButtonTouchListener());
        companyly.setOnTouchListener(new ButtonTouchListener());
        discussionly.setOnTouchListener(new ButtonTouchListener());

        noticely.setOnClickListener(this);
        friendly.setOnClickListener(this);
        companyly.setOnClickListener(this);
        discussionly.setOnClickListener(this);
        sendBT.setOnClickListener(this);
        friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final FriendEntity friendEntity = (FriendEntity) parent.getItemAtPosition(position);
			
				 // Rows that carry a GroupEntity are section headers added by the search task and
				 // do nothing when tapped.
				 if(friendEntity != null && friendEntity.getGroupEntity() == null){
					 if(!wallet) {//不是钱包转发
						 boolean select = false;
						 Iterator<FriendEntity> iterator = selectList.iterator();
						 while (iterator.hasNext()) {
							 FriendEntity fEntity = iterator.next();
							 // A match needs both the same fid and the same type. In search
							 // results a tap only adds a recipient; tapping one that is already
							 // chosen leaves the selection unchanged.
							 if (fEntity.getFid().equals(friendEntity.getFid()) && fEntity.getType().equals(friendEntity.getType())) {
								 select = true;
								 break;
							 }
						 }
						 if (!select){
							 if (selectList.size() >= personLimit) {
								 UIUtil.toastByText(FriendRedirectActivity.this, "最多只能转发 " + personLimit + " 人", Toast.LENGTH_SHORT);
								 return;
							 }
							 selectList.add(friendEntity);
							 groupLy.setVisibility(View.GONE);
							 friendlist.setVisibility(View.VISIBLE);
							 // Clearing the field runs afterTextChanged with empty text, which
							 // shows the page area again, hides the result list and closes the
							 // keyboard. So after a pick the user is back on the pages.
							 redirect_search.setText("");
							 UIUtil.closeSoftKeyboard(FriendRedirectActivity.this);

							 if (dialog_adapter != null) {
								 dialog_adapter.notifyDataSetChanged();
							 }
							 if (adapter1 != null) {
								 adapter1.notifyDataSetChanged();
							 }
							 if (adapter2 != null) {
								 adapter2.notifyDataSetChanged();
							 }
							 if (adapter3 != null) {
								 adapter3.notifyDataSetChanged();
							 }
							 if (adapter4 != null){
								 adapter4.notifyDataSetChanged();
							 }
							 updateHeadLy();
						 }
					 }else{//跳转到钱包转发
						 // In wallet mode a search result is not collected; goSendWallet opens the
						 // wallet screen or refuses the user's own uid.
						 goSendWallet(friendEntity.getFid(), friendEntity.getType());
					 }
                }
			}
		});
        
        // Closes the keyboard when a touch on the result list ends. Returning false lets the list
        // still scroll and handle item clicks.
        friendlist.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					UIUtil.closeSoftKeyboard(FriendRedirectActivity.this);
				}
				return false;
			}
		});
        
        redirect_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			
			@SuppressLint("NewApi") 
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including clearing, first switches to the result list. The empty
				// branches below switch back.
				if(friendlist.getVisibility() != View.VISIBLE){
					groupLy.setVisibility(View.GONE);
					friendlist.setVisibility(View.VISIBLE);
				}
				// Escapes the text before it goes into SQL. Example: O'Neil 50% becomes O''Neil
				// 50[%]; the doubled quote keeps the quoted literal intact.
				String ss = s.toString().replaceAll("'", "''").replaceAll("%", "[%]");
				if (StringUtils.isNotEmpty(ss)) {
					AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
						List<FriendEntity> coList = new ArrayList<FriendEntity>();
						List<FriendEntity> frList = new ArrayList<FriendEntity>();
						List<FriendEntity> disList = new ArrayList<FriendEntity>();
						
						@Override
						protected Void doInBackground(Void... params) {
							  StringBuffer sb2 = new StringBuffer();
                            // Wraps the escaped text as a quoted LIKE pattern: ab becomes '%ab%'.
                            // Upper and lower case copies are passed to the FriendSql builders
                            // together with ss and the uid.
                            sb2.append("'%").append(ss).append("%'");

                            // Red packet mode searches only type "4" entries; otherwise three
                            // queries run for the company, personal and type "4" sections.
                            if(wallet&&wallettype==1) { //钱包转发
								List<DbModel> disdbmodelList=db.findDbModelListBySQL(
										FriendSql.getInstance().searchDc(ss, sb2.toString().toUpperCase(), sb2.toString().toLowerCase(), StringUtils.getUid()));
								disList.clear();
								for (int i =0; i < disdbmodelList.size(); i++){
									DbModel model=disdbmodelList.get(i);
	                                FriendEntity entity=new FriendEntity();
	                                entity.setId(model.getLong("id"));
	                                entity.setUid(model.getString("uid"));
	                                entity.setFid(model.getString("fid"));
	                                entity.setType(model.getString("type"));
	                                entity.setDescription(model.getString("description"));
	                                entity.setMarkname(model.getString("markname"));
	                                entity.setNickname(model.getString("nickname"));
	                                entity.setHeader(model.getString("header"));
	                                entity.setHdurl(model.getString("hdurl"));
	                                entity.setFpinyin(model.getString("fpinyin"));
	                                entity.setPlatform(model.getString("platform"));
	                                entity.setIsonline(model.getInt("isonline"));
	                                entity.setSpelling(model.getString("spelling"));
	                                disList.add(entity);
	                                }
							}else {
								List<DbModel> codbmodelList = db
										.findDbModelListBySQL(FriendSql.getInstance().searchCo(ss, sb2.toString().toUpperCase(), sb2.toString().toLowerCase(), StringUtils.getUid()));
								List<DbModel> frdbmodelList = db
										.findDbModelListBySQL(FriendSql.getInstance().searchFr(ss, sb2.toString().toUpperCase(), sb2.toString().toLowerCase(), StringUtils.getUid()));
								List<DbModel> disdbmodelList=db.findDbModelListBySQL(
										FriendSql.getInstance().searchDc(ss, sb2.toString().toUpperCase(),sb2.toString().toLowerCase(),StringUtils.getUid()));
								// The lists belong to this task instance, so clearing them only
								// affects this run.
								coList.clear();
								frList.clear();
								disList.clear();
								for (int i = 0; i < codbmodelList.size(); i++) {
									DbModel model = codbmodelList.get(i);
									FriendEntity entity = new FriendEntity();
									entity.setId(model.getLong("id"));
									entity.setUid(model.getString("uid"));
									entity.setFid(model.getString("fid"));
									entity.setType(model.getString("type"));
									entity.setDescription(model.getString("description"));
									entity.setMarkname(model.getString("markname"));
									entity.setNickname(model.getString("nickname"));
									entity.setHeader(model.getString("header"));
									entity.setHdurl(model.getString("hdurl"));
									entity.setFpinyin(model.getString("fpinyin"));
									entity.setPlatform(model.getString("platform"));
									entity.setIsonline(model.getInt("isonline"));
									entity.setSpelling(model.getString("spelling"));
									coList.add(entity);
								}

							for(int i=0;i<frdbmodelList.size();i++){
								DbModel model=frdbmodelList.get(i);
                                FriendEntity entity=new FriendEntity();
                                entity.setId(model.getLong("id"));
                                entity.setUid(model.getString("uid"));
                                entity.setFid(model.getString("fid"));
                                entity.setType(model.getString("type"));
                                entity.setDescription(model.getString("description"));
                                entity.setMarkname(model.getString("markname"));
                                entity.setNickname(model.getString("nickname"));
                                entity.setHeader(model.getString("header"));
                                entity.setHdurl(model.getString("hdurl"));
                                entity.setFpinyin(model.getString("fpinyin"));
                                entity.setPlatform(model.getString("platform"));
                                entity.setIsonline(model.getInt("isonline"));
                                entity.setSpelling(model.getString("spelling"));
                                frList.add(entity);
                                }
							for (int i =0; i < disdbmodelList.size(); i++){
								DbModel model=disdbmodelList.get(i);
                                FriendEntity entity=new FriendEntity();
                                entity.setId(model.getLong("id"));
                                entity.setUid(model.getString("uid"));
                                entity.setFid(model.getString("fid"));
                                entity.setType(model.getString("type"));
                                entity.setDescription(model.getString("description"));
                                entity.setMarkname(model.getString("markname"));
                                entity.setNickname(model.getString("nickname"));
                                entity.setHeader(model.getString("header"));
                                entity.setHdurl(model.getString("hdurl"));
                                entity.setFpinyin(model.getString("fpinyin"));
                                entity.setPlatform(model.getString("platform"));
                                entity.setIsonline(model.getInt("isonline"));
                                entity.setSpelling(model.getString("spelling"));
                                disList.add(entity);
                                }
                            }
	                        return null;
                        }
                    	
                        @Override
                        protected void onPostExecute(Void result) {
                        	
                        	 // The text is read again because the field may have been cleared
                        	 // while the query ran. In that case the results are dropped and the
                        	 // page area returns.
                        	 if (StringUtils.isNotEmpty(redirect_search.getText().toString())){
                        		 searchList.clear();
								 if(wallet&&wallettype==1){//钱包转发
									 if(disList != null && disList.size() >0){
										 // A FriendEntity whose GroupEntity is named "群组" serves
										 // as the section header. The click listener on friendlist
										 // skips such rows because getGroupEntity is not null.
										 FriendEntity fEntity = new FriendEntity();
										 GroupEntity gentity = new GroupEntity();
										 gentity.setName("群组");
										 fEntity.setGroupEntity(gentity);
										 searchList.add(fEntity);

										 for(FriendEntity f : disList){
											 // type2 records the section of each row: "1" for the
											 // "企业" section, "2" for "个人" and "4" for "群组".
											 f.setType2("4");
											 searchList.add(f);
										 }
										 dialog_adapter.setSearchString(ss);
										 dialog_adapter.notifyDataSetChanged();
									 }
								 }else{
									 // When all three lists are empty nothing is added, so
									 // searchList stays empty and the no-result handling below
									 // applies.
									 if ((coList == null||coList.size()==0)&&(frList == null||frList.size()==0)&&(disList==null||disList.size()==0)){
									 }else{
										 if(coList != null && coList.size() >0 ){
											 FriendEntity fEntity = new FriendEntity();
											 GroupEntity gentity = new GroupEntity();
											 gentity.setName("企业");
											 fEntity.setGroupEntity(gentity);
											 searchList.add(fEntity);

											 for(FriendEntity f : coList){
												 f.setType2("1");
												 searchList.add(f);
											 }
										 }
										 if(frList != null && frList.size() >0 ){
											 FriendEntity fEntity = new FriendEntity();
											 GroupEntity gentity = new GroupEntity();
											 gentity.setName("个人");
											 fEntity.setGroupEntity(gentity);
											 searchList.add(fEntity);
											 for(FriendEntity f : frList){
												 f.setType2("2");
												 searchList.add(f);
											 }
										 }

										 if(disList != null && disList.size() >0){
											 FriendEntity fEntity = new FriendEntity();
											 GroupEntity gentity = new GroupEntity();
											 gentity.setName("群组");
											 fEntity.setGroupEntity(gentity);
											 searchList.add(fEntity);

											 for(FriendEntity f : disList){
												 f.setType2("4");
												 searchList.add(f);
											 }
										 }
									 }
								 }
                        		// An empty result hides the dividers and sets isNullView to 1 on
                        		// the adapter; any result shows one-pixel dividers.
                        		if(searchList.size()<1){
                        			friendlist.setDividerHeight(0);
									dialog_adapter.isNullView=1;
								}else {
									friendlist.setDividerHeight(1);
								}
								dialog_adapter.setSearchString(ss);
								dialog_adapter.notifyDataSetChanged();
							}else{
								groupLy.setVisibility(View.VISIBLE);
								friendlist.setVisibility(View.GONE);
								UIUtil.closeSoftKeyboard(FriendRedirectActivity.this);
							}
						}
                    	
                    };
                    // From Honeycomb on, the task runs on the application's shared executor; older
                    // versions use plain execute.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    	mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[] {});
                    }else{
                    	mAsyncTask.execute();
                    }
                }else{
                	groupLy.setVisibility(View.VISIBLE);
					friendlist.setVisibility(View.GONE);
					UIUtil.closeSoftKeyboard(FriendRedirectActivity.this);
				}
			}
		});
	}

    /**
     * Builds the conversation page from UIUtil.getMsgNoticeList. Entries with the user's own fid
     * are removed. Red packet mode keeps only type "4"; otherwise types "1" to "5" are kept.
     */
    private View createNoticeView(){
        ListView listview=new ListView(this);
        listview.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listview.setDividerHeight(0);

        listview.setFastScrollEnabled(false);
        List<MsgViewEntity> list = UIUtil.getMsgNoticeList(db, null,false);
		Iterator<MsgViewEntity> iterator=list.iterator();//筛选会话
		while(iterator.hasNext()){
			MsgViewEntity entity=iterator.next();
			 if(wallet&&wallettype==1){//钱包转发
				 if(!entity.getFid().equals(StringUtils.getUid())&&"4".equals(entity.getType())){

				 }else{
					 iterator.remove();
				 }
			 }else if(!entity.getFid().equals(StringUtils.getUid())
				&&(("1".equals(entity.getType()))
				||("2".equals(entity.getType()))
				||("3".equals(entity.getType()))
				||("4".equals(entity.getType()))
				||("5".equals(entity.getType())))){		
			}else{
				iterator.remove();	
			}
		}

        // Outside wallet mode a "我的电脑" entry is put first, with fid and uid set to the user's own
        // uid, type "1" and header "_pc". This is the only own-uid entry left on this page.
        if(!wallet) {//不是钱包转发
            MsgViewEntity pc = new MsgViewEntity();
            pc.setUid(StringUtils.getUid());
            pc.setFid(StringUtils.getUid());
            pc.setType("1");
            pc.setName("我的电脑");
            pc.setHead("_pc");
            list.add(0, pc);
        }

        adapter1=new NoticeListAdapter(list,this,options);
        listview.setAdapter(adapter1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles by fid alone: an existing selection with the same fid is removed
				// whatever its type; otherwise a new entry is added if the limit allows.
				MsgViewEntity mv = (MsgViewEntity) parent.getItemAtPosition(position);
                if(!wallet) {//不是钱包转发
                    boolean select = false;
                    Iterator<FriendEntity> iterator = selectList.iterator();
                    while (iterator.hasNext()) {
                        FriendEntity f = iterator.next();
                        if (f.getFid().equals(mv.getFid())) {
                            iterator.remove();
                            select = true;
                            break;
                        }
                    }
                    if (!select) {
                        if (selectList.size() >= personLimit) {
                            UIUtil.toastByText(FriendRedirectActivity.this, "最多只能转发 " + personLimit + " 人", Toast.LENGTH_SHORT);
                            return;
                        }
                        // A FriendEntity is built from the conversation row, so selectList holds
                        // one element type whichever page a pick came from.
                        FriendEntity f = new FriendEntity();
                        f.setUid(mv.getUid());
                        f.setFid(mv.getFid());
                        f.setNickname(mv.getName());
                        f.setType(mv.getType());
                        f.setHdurl(mv.getHdurl());
                        f.setHeader(mv.getHead());
                        selectList.add(f);
                    }
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    if (adapter3 != null) {
                        adapter3.notifyDataSetChanged();
                    }
                    if (adapter4 != null) {
                        adapter4.notifyDataSetChanged();
                    }
                    updateHeadLy();
                }else{//钱包转发
                    goSendWallet(mv.getFid(),mv.getType());
                }
			}
		});
        return listview;
    }

    @SuppressLint("NewApi")
    private View createFriendView(){
        // Friend page: an expandable list with pull to refresh disabled, shared dividers and no
        // default group indicator. The header layout is inflated from item_friend_group and passed
        // to setHeaderView2.
        CopyOfFriendExpandListView friendlistview=new CopyOfFriendExpandListView(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        friendlistview.setLayoutParams(lp2);
        friendlistview.setMode(PullToRefreshBase.Mode.DISABLED);
        friendlistview.getRefreshableView().setDivider(this.getResources().getDrawable(R.drawable.list_divider));
        friendlistview.getRefreshableView().setChildDivider(this.getResources().getDrawable(R.drawable.list_divider));
        friendlistview.getRefreshableView().setDividerHeight(1);
        friendlistview.getRefreshableView().setGroupIndicator(null);
        friendlistview.getRefreshableView().setFastScrollEnabled(false);
        friendlistview.getRefreshableView().setSelector(R.color.black0);

        View header=LayoutInflater.from(activity).inflate(R.layout.item_friend_group, null);
        ImageView group_indicator=(ImageView)header.findViewById(R.id.group_indicator);
        group_indicator.setImageResource(R.drawable.group_indicator_click);
        header.setBackgroundResource(R.color.WHITE);
        friendlistview.setHeaderView2(header);
        adapter2=new GroupFriendAdapter(friendlistview,gList, gfList, this,options);
        friendlistview.setAdapter(adapter2);
        friendlistview.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
            	// The row is read straight from gfList by position, which is why gfList must line
            	// up with gList.
            	final FriendEntity friendEntity = gfList.get(groupPosition).get(childPosition);
            	if(!wallet) {//不是钱包转发,普通选人
            		boolean select = false;
                    Iterator<FriendEntity> iterator = selectList.iterator();
                    while (iterator.hasNext()) {
                        FriendEntity f = iterator.next();
                        // Removes a selected entry with the same fid unless that entry's type is
                        // "4", so an entry of type "4" with the same fid stays selected.
                        if (f.getFid().equals(friendEntity.getFid()) && (!"4".equals(f.getType()))) {
                            iterator.remove();
                            select = true;
                            break;
                        }
                    }
                    if (!select){
                        if (selectList.size() >= personLimit) {
                            UIUtil.toastByText(FriendRedirectActivity.this, "最多只能转发 " + personLimit + " 人", Toast.LENGTH_SHORT);
                            return false;
                        }
                        selectList.add(friendEntity);
                    }
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    if (adapter3 != null) {
                        adapter3.notifyDataSetChanged();
                    }
                    updateHeadLy();
                }else{//钱包转发
                    goSendWallet(friendEntity.getFid(), friendEntity.getType());
                }
                // Returning false lets the list run its own handling of the child click after this
                // one.
                return false;
            }
        });

        // The lists start empty; GetDataTask with key "1" fills gList and gfList on the UI thread
        // and then refreshes adapter2.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, new String[] { "1" });
        }else{
            new GetDataTask().execute(new String[] { "1" });
        }
        return friendlistview;
    }

    @SuppressLint("NewApi")
    private View createCompanyView(){
        CopyOfFriendExpandListView comlistview=new CopyOfFriendExpandListView(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        comlistview.setLayoutParams(lp2);
        comlistview.setMode(PullToRefreshBase.Mode.DISABLED);
        comlistview.getRefreshableView().setDivider(this.getResources().getDrawable(R.drawable.list_divider));
        comlistview.getRefreshableView().setChildDivider(this.getResources().getDrawable(R.drawable.list_divider));
        comlistview.getRefreshableView().setDividerHeight(1);
        comlistview.getRefreshableView().setGroupIndicator(null);
        comlistview.getRefreshableView().setFastScrollEnabled(false);
        comlistview.getRefreshableView().setSelector(R.color.black0);
        View header=LayoutInflater.from(activity).inflate(R.layout.item_friend_group, null);
        ImageView group_indicator=(ImageView)header.findViewById(R.id.group_indicator);
        group_indicator.setImageResource(R.drawable.group_indicator_click);
        header.setBackgroundResource(R.color.WHITE);
        comlistview.setHeaderView2(header);
        // Company page: same setup as the friend page, but bound to cList and cfList and loaded by
        // GetDataTask with key "2".
        adapter3=new GroupCompanyAdapter(comlistview, cList, cfList, this,options);
        comlistview.setAdapter(adapter3);
        comlistview.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {   	
            	// Read from cfList by position, so cfList must line up with cList as initComData
            	// builds it.
            	final FriendEntity friendEntity = cfList.get(groupPosition).get(childPosition);
            	if(!wallet) {//不是钱包转发,普通选人
                    boolean select = false;
                    Iterator<FriendEntity> iterator = selectList.iterator();
                    while (iterator.hasNext()) {
                        FriendEntity f = iterator.next();
                        if (f.getFid().equals(friendEntity.getFid()) && (!"4".equals(f.getType()))) {
                            iterator.remove();
                            select = true;
                            break;
                        }
                    }
                    if (!select){
                        if (selectList.size() >= personLimit) {
                            UIUtil.toastByText(FriendRedirectActivity.this, "最多只能转发 " + personLimit + " 人", Toast.LENGTH_SHORT);
                            return false;
                        }
                        selectList.add(friendEntity);
                    }
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    if (adapter3 != null) {
                        adapter3.notifyDataSetChanged();
                    }
                    updateHeadLy();
                }else{//钱包转发
                	goSendWallet(friendEntity.getFid(), friendEntity.getType());
                }
                return false;
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, new String[] { "2" });
        }else{
            new GetDataTask().execute(new String[] { "2" });
        }
        return comlistview;
    }
    private View createDiscussionView(){
        ListView dislistview=new ListView(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dislistview.setLayoutParams(lp2);
        dislistview.setDivider(null);
        dislistview.setFastScrollEnabled(false);
        dislistview.setSelector(R.color.black0);

        // Entries of type "4" owned by the current uid, newest id first.
        List<FriendEntity> dislist = db.findAllByWhere(FriendEntity.class, "uid ='" + StringUtils.getUid() + "' and type='4' order by id desc");

        adapter4 = new GroupDiscussionAdapter(dislist, this);
        dislistview.setAdapter(adapter4);

        dislistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendEntity fEntity = (FriendEntity)parent.getItemAtPosition(position);
                if(!wallet) {//不是钱包转发
                    boolean select = false;
                    Iterator<FriendEntity> iterator = selectList.iterator();
                    while (iterator.hasNext()) {
                        FriendEntity f = iterator.next();
                        // Unlike the friend and company pages, a match here requires the selected
                        // entry to be of type "4".
                        if (f.getFid().equals(fEntity.getFid()) && "4".equals(f.getType())) {
                            iterator.remove();
                            select = true;
                            break;
                        }
                    }
                    if (!select) {
                        if (selectList.size() >= personLimit) {
                            UIUtil.toastByText(FriendRedirectActivity.this, "最多只能转发 " + personLimit + " 人", Toast.LENGTH_SHORT);
                            return;
                        }
                        selectList.add(fEntity);
                    }
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                    if (adapter4 != null) {
                        adapter4.notifyDataSetChanged();
                    }
                    updateHeadLy();
                }else{//钱包转发
                    goSendWallet(fEntity.getFid(), fEntity.getType());
                }
			}
		});

        return dislistview;
    }

    /**
     * Does nothing when no payload is set. Text, or a path starting with "http", goes straight to
     * sendTo. A local file is first uploaded while this dialog shows its progress.
     */
    private void createSendDialog(){
        if(StringUtils.isNotEmpty(text)||StringUtils.isNotEmpty(imagepath)||StringUtils.isNotEmpty(filepath)) {
            dialog = new AlertDialog.Builder(this).create();
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_redirect_confirm, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The custom layout is installed after show(). The findViewById calls on the dialog
            // here and in progress rely on that layout being in place.
            dialog.show();
            dialog.setContentView(v);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(StringUtils.isNotEmpty(text)){
                sendTo(null);
            }else{
                if(StringUtils.isNotEmpty(imagepath)&&imagepath.startsWith("http")){
                    sendTo(imagepath);
                }else if(StringUtils.isNotEmpty(filepath)&&filepath.startsWith("http")){
                    sendTo(filepath);
                }else{
                    TextView redirect_title=(TextView)dialog.findViewById(R.id.redirect_title);
                    Button redirect_cancel=(Button)dialog.findViewById(R.id.redirect_cancel);
                    redirect_title.setText("正在上传文件");
                    // Cancel dismisses the dialog and cancels every upload key collected so far.
                    redirect_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if(StringUtils.isNotEmpty(imagepath)||StringUtils.isNotEmpty(filepath)) {
                                stopFileupload();
                            }
                        }
                    });
                    File file=null;
                    if(StringUtils.isNotEmpty(imagepath)){
                        file=new File(imagepath);
                    }else if(StringUtils.isNotEmpty(filepath)){
                        file=new File(filepath);
                    }
                    // For a local upload, filename and filesize are taken from the file itself,
                    // replacing any values from the intent.
                    if(file!=null){
                        filename=file.getName();
                        filesize=file.length();
                    }
                    // Draws the dialog at 0 percent with the file's size before the upload starts.
                    // Nothing is drawn when filesize is 0, since progress needs total above 0.
                    progress(filesize,0,0);
                    //上传文件
                    if(StringUtils.isNotEmpty(imagepath)) {
                        // Uploads the image with this activity passed in. The returned key is kept
                        // so the upload can be cancelled.
                        String filekey= FileHttp.getInstance().sendRedirectFileMsg(imagepath, db, this);
                        filekeys.add(filekey);
                    }else if(StringUtils.isNotEmpty(filepath)){
                        String filekey= FileHttp.getInstance().sendRedirectFileMsg(filepath, db, this);
                        filekeys.add(filekey);
                    }
                }
            }
        }
    }

    /**
     * Updates the upload dialog. Example: total 2048000, current 512000, speed 102400 give 25
     * percent, 0.75*2048000/102400 = 15 seconds left, and "500KB / 2000KB". Without a speed the
     * estimate stays 60 seconds, and a value under 1 shows as 1.
     */
    public void progress(long total, long current, long speed) {
        if (total > 0 && dialog != null) {
            int progress = (int) (current * 100 / total);
            if (progress >= 100) {
                progress = 100;
            }
            TextView redirect_content = (TextView) dialog.findViewById(R.id.redirect_content);
            ProgressBar sendProgress=(ProgressBar)dialog.findViewById(R.id.sendProgress);
            TextView redirect_progress = (TextView) dialog.findViewById(R.id.redirect_progress);
            sendProgress.setProgress(progress);
            int second = 60;
            if (speed > 0) {
                if ((int) (((100 - progress) / 100f) * total / speed) < 1) {
                    second = 1;
                } else {
                    second = (int) (((100 - progress) / 100f) * total / speed);
                }
            }
            // total>>10 divides by 1024 to give whole kilobytes for the text.
            String content = this.getResources().getString(R.string.redirectuploadcontent,filename,total>>10,second);
            redirect_content.setText(content);
            redirect_progress.setText(((total * progress / 100) >> 10) + "KB / " + (total >> 10) + "KB");
        }
    }

    /**
     * Shows the failure toast and closes the upload dialog if there is one.
     */
    public void sendFileFail(){
        UIUtil.toastById(R.string.upload_fail, Toast.LENGTH_SHORT);
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    /**
     * Proceeds only when a dialog exists, which createSendDialog guarantees. The confirm or upload
     * dialog is replaced by a "正在转发" progress dialog, which is passed to MsgHttp. Message kind 1
     * is text, 2 an image and 3 a file, with url holding the remote address when there is one.
     */
    public void sendTo(String url){
        if(dialog!=null) {
            if(dialog!=null){
                dialog.dismiss();
            }
            dialog = UIUtil.createProgressDialogByText(this, "正在转发");
            if(StringUtils.isNotEmpty(text)) {
                MsgHttp.getInstance().sendRedirectMsg(fid, selectList, 1, text, null, null, 0, 0, 0, dialog, this,db);
            }else if(StringUtils.isNotEmpty(imagepath)){
                File file=new File(imagepath);
                if(file.exists()&&file.length()>0) {
                    if(!StringUtils.isNotEmpty(filename)){
                        filename=file.getName();
                    }
                    if(filesize<=0){
                        filesize=file.length();
                    }
                }else if(!StringUtils.isNotEmpty(filename)){
                    // A missing file with no name gets one made from the first 12 characters of an
                    // MD5 of the path plus the current time, followed by the path's extension. For
                    // path/a.jpg that is twelve hash characters then ".jpg".
                    filename=MD5.GetMD5Code(imagepath + System.currentTimeMillis()).substring(0, 12)+imagepath.substring(imagepath.lastIndexOf("."));
              }
              int w=0;int h=0;
                // Image dimensions come from the file's decode options for local paths only; a
                // remote image is sent with 0 by 0.
                if(StringUtils.isNotEmpty(imagepath)&&(!imagepath.startsWith("http"))) {
                    BitmapFactory.Options options = PhotoUtils.getImageOptions(imagepath);
                    w = options.outWidth;
                    h = options.outHeight;
                }
                // Note the argument order: height comes before width in this call.
                MsgHttp.getInstance().sendRedirectMsg(fid, selectList, 2, imagepath, url, filename, filesize, h, w, dialog, this,db);
            }else if(StringUtils.isNotEmpty(filepath)){
                File file=new File(filepath);
                if(file.exists()&&file.length()>0) {
                    if(!StringUtils.isNotEmpty(filename)){
                        filename=file.getName();
                    }
                    if(filesize<=0){
                        filesize=file.length();
                    }
                }else if(!StringUtils.isNotEmpty(filename)){
                    filename=MD5.GetMD5Code(filepath + System.currentTimeMillis()).substring(0, 12)+filepath.substring(filepath.lastIndexOf("."));
                }
                MsgHttp.getInstance().sendRedirectMsg(fid, selectList, 3, filepath, url, filename, filesize, 0, 0, dialog, this,db);
            }
        }
    }

    /**
     * Shows forwarding progress by recipient count. Example: 10 recipients with 4 done give 40
     * percent and "4 / 10", and (10-4)*0.12 = 0.72 is raised to the 1 second minimum. With 22
     * recipients and none done, 2.64 gives 2.
     */
    public void sendProgress(int current){
        if (selectList.size() > 0 && dialog != null) {
            int progress = current * 100 / selectList.size();
            if(progress >=100){
                progress=100;
            }
            TextView redirect_content = (TextView) dialog.findViewById(R.id.redirect_content);
            ProgressBar sendProgress=(ProgressBar)dialog.findViewById(R.id.sendProgress);
            TextView redirect_progress = (TextView) dialog.findViewById(R.id.redirect_progress);
            sendProgress.setProgress(progress);
            String content = this.getResources().getString(R.string.redirectsendcontent,((selectList.size() - current) * 0.12 < 1) ? 1 : (int)((selectList.size() - current) * 0.12));
            redirect_content.setText(content);
            redirect_progress.setText(current+" / "+selectList.size());
        }
    }

    /**
     * Broadcasts type "1" to the CenterActivity action. When a MsgEntity is given, it also
     * broadcasts it under type "add2" to the SendMsgActivity action, before the progress dialog is
     * closed.
     */
    public void sendSuccess(MsgEntity msgEntity){
    	Intent intent1=new Intent();
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "1");
		sendBroadcast(intent1);
        if(msgEntity!=null){
            Intent intent2=new Intent();
            intent2.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
            intent2.putExtra("type", "add2");
            intent2.putExtra("msgEntity", msgEntity);
            sendBroadcast(intent2);
        }
        if(dialog!=null) {
            dialog.dismiss();
        }
        // Outcome dialog that cannot be dismissed by tapping outside: "继续转发" keeps the screen and
        // clears the selection, "关闭界面" finishes the activity.
        AlertDialog dialog2 = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
        Button sureBT = (Button) view.findViewById(R.id.sureBT);
        TextView message=(TextView)view.findViewById(R.id.message);
        message.setText(R.string.redirectsuccess);
        cancelBT.setText("继续转发");
        sureBT.setText("关闭界面");
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (dialog2.isShowing()) {
    				dialog2.dismiss();
    			}
                // Clearing the selection and refreshing every existing adapter lets the user
                // forward the same payload to a new set of recipients.
                selectList.clear();
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
                if (adapter4 != null) {
                    adapter4.notifyDataSetChanged();
                }
                updateHeadLy();
            }
        });
        sureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (dialog2.isShowing()) {
    				dialog2.dismiss();
    			}
                FriendRedirectActivity.this.finish();
            }
        });
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);
        dialog2.show();
        dialog2.setContentView(view);
        dialog2.getWindow().setGravity(Gravity.CENTER);
        dialog2.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Bound to the main looper, so senders on any thread reach the UI. what 1 carries an Integer
     * count for sendProgress, and what 2 carries a MsgEntity, possibly null, for sendSuccess;
     * other values are ignored.
     */
    public Handler SendHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
        	// Held while handling so a progress or success update cannot interleave with an avatar
        	// strip rebuild holding the same lock.
        	synchronized (object) {
                try {
                    switch (msg.what) {
                        case 1:
                            int current = (Integer) msg.obj;
                            sendProgress(current);
                            break;
                        case 2:
                        	MsgEntity msgEntity=(MsgEntity)msg.obj;
                            sendSuccess(msgEntity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
        }
    };

    /**
     * Loads page data after the screen is up. "1" is friends and "2" is company; the lists the
     * adapters show are filled on the UI thread, and the matching adapter is refreshed at once.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The page key is returned, so onPostExecute on the UI thread knows which lists to fill.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if("1".equals(result)){//获取好友信息
                    initFriendData();
                }
                if("2".equals(result)){//获取企业信息
                    initComData();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Exceptions while loading leave the lists as filled so far.
            if("1".equals(result)){//初始化好友列表
                initFriendPage();
            }
            if("2".equals(result)){//初始化企业列表
                initComPage();
            }
        }
    }

    /**
     * Rebuilds gList and gfList from scratch on each call, so a second load does not duplicate
     * groups. Friends of type "2" or "3" are matched to groups by gid; a friend whose gid matches
     * no group is not shown.
     */
    private void initFriendData(){
        if(db!=null) {
            gList.clear();
            gfList.clear();
            List<GroupEntity> gListt=getGroups();
            gList.addAll(gListt);
            Iterator<GroupEntity> it=gList.iterator();
            List<FriendEntity> gfListt = db.findAllByWhere(FriendEntity.class, "uid = '"+ StringUtils.getUid() +"' and type in ('2','3') order by spelling asc");
            while(it.hasNext()){
                GroupEntity group=it.next();
                List<FriendEntity> fList=new ArrayList<FriendEntity>();
                if(gfListt!=null&&gfListt.size()>0) {
                    for (FriendEntity f : gfListt) {
                        // gfList is read by index in the child click handler, so each inner list
                        // must sit at the same index as its group in gList. An inner list is added
                        // for every group, even when the friend query returned no rows.
                        if (group.getGid().equals(f.getGid())) {
                            fList.add(f);
                        }
                    }
                }
                gfList.add(fList);
            }

            // The device group with gid "-99" and its single "我的电脑" entry are inserted at index 0
            // of both lists together, keeping them aligned.
            if(!wallet) {//不是钱包转发
                GroupEntity pcGroup = new GroupEntity();
                pcGroup.setUid(StringUtils.getUid());
                pcGroup.setGid("-99");
                pcGroup.setName("我的设备");
                pcGroup.setCount(1);
                gList.add(0, pcGroup);

                List<FriendEntity> pcList = new ArrayList<FriendEntity>();
                FriendEntity pcFriend = new FriendEntity();
                pcFriend.setUid(StringUtils.getUid());
                pcFriend.setFid(StringUtils.getUid());
                pcFriend.setGid("-99");
                pcFriend.setNickname("我的电脑");
                pcFriend.setHeader("_pc");
                pcList.add(pcFriend);
                gfList.add(0, pcList);
            }
        }
    }

    private void initFriendPage(){
        if(adapter2!=null){
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Same rebuild for the company page: members of type "1" or "3" are placed under the branch
     * with an equal branchid, and every branch gets a list, even an empty one.
     */
    private void initComData(){
        if(db!=null) {
            cList.clear();
            cfList.clear();
            List<CompanyBranchsEntity> cListt=getCompanyBranchs();
            cList.addAll(cListt);
            Iterator<CompanyBranchsEntity> it=cList.iterator();
            List<FriendEntity> cfListt = db.findAllByWhere(FriendEntity.class, "uid = '"+ StringUtils.getUid() +"' and type in ('1','3') order by spelling asc");
            while(it.hasNext()){
                CompanyBranchsEntity group=it.next();
                List<FriendEntity> fList=new ArrayList<FriendEntity>();
                if(cfListt!=null&&cfListt.size()>0) {
                    for (FriendEntity f : cfListt) {
                        if (f.getBranchid() == group.getBranchid()) {
                            fList.add(f);
                        }
                    }
                }
                cfList.add(fList);
            }
        }
    }

    private void initComPage(){
        if(adapter3!=null){
            adapter3.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty list unless a UserEntity row exists for the current uid and
     * StringUtils.getCoid() is positive. Branches come back in query order, with some children
     * moved under their parents and renamed.
     */
    private List<CompanyBranchsEntity> getCompanyBranchs() {
        List<CompanyBranchsEntity> companysR = new ArrayList<CompanyBranchsEntity>();
        List<CompanyBranchsEntity> companys = new ArrayList<CompanyBranchsEntity>();
        List<UserEntity> userl = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
        if (userl != null && userl.size() > 0) {
            if (StringUtils.getCoid() > 0) {
                List<DbModel> gdbmodelList = db.findDbModelListBySQL(CompanyBranchsSql.getInstance().findbranchs(StringUtils.getCoid(), StringUtils.getUid()));
                // Ends up as the branchid of the last branch with pid 0, or 1 if there is none.
                // Only branches whose parent id is greater than this value are nested.
                long companyBranchid = 1;
                for (DbModel model : gdbmodelList) {
                    CompanyBranchsEntity coEntity = new CompanyBranchsEntity();
                    coEntity.setId(model.getLong("id"));
                    coEntity.setBranchid(model.getLong("branchid"));
                    coEntity.setCoid(model.getLong("coid"));
                    coEntity.setPid(model.getLong("pid"));
                    coEntity.setName(model.getString("name"));
                    coEntity.setCount(model.getInt("count"));
                    coEntity.setOnlineCount(model.getInt("onlinecount"));
                    companys.add(coEntity);
                    if (coEntity.getPid() == 0) {
                        companyBranchid = coEntity.getBranchid();
                    }
                }
                Iterator<CompanyBranchsEntity> it = companys.iterator();
                Map<Long, Integer> childIndex = new HashMap<Long, Integer>();
                while (it.hasNext()) {
                    CompanyBranchsEntity c = it.next();
                    boolean hasAdd = false;
                    for (int i = 0; i < companysR.size(); i++) {
                        CompanyBranchsEntity cc = companysR.get(i);

                        // Example with root 10: A (11, parent 10) is appended because 10 is not
                        // greater than 10. B (12, parent 11) goes right after A as "A / B", and C
                        // (13, parent 11) goes after B as "A / C". A child listed before its
                        // parent has no match and is appended.
                        if (c.getPid() == cc.getBranchid() && c.getPid() > companyBranchid) {
                            c.setName(cc.getName() + " / " + c.getName());

                            if (childIndex.containsKey(cc.getBranchid())) {
                                // With a parent at index 5, its first child goes to 6, the second
                                // to 7, and so on: the stored value counts the children placed.
                                companysR.add(childIndex.get(cc.getBranchid()) + i + 1, c);
                                childIndex.put(cc.getBranchid(), childIndex.get(cc.getBranchid()) + 1);

                            } else {
                                companysR.add(i + 1, c);
                                childIndex.put(cc.getBranchid(), 1);
                            }
                            hasAdd = true;
                            break;
                        }
                    }
                    // A branch with no placed parent keeps its name and goes to the end.
                    if (!hasAdd) {
                        companysR.add(c);
                    }
                }
            }
        }
        return companysR;
    }

    /**
     * Skips the row with gid "-1" and moves the gid "0" group to the front; if several rows have
     * gid "0", only the last is kept. Other groups keep their query order.
     */
    private List<GroupEntity> getGroups() {
        List<GroupEntity> groupList = new ArrayList<GroupEntity>();
        List<DbModel> gdbmodelList = db.findDbModelListBySQL(GroupSql.getInstance().findGroups(StringUtils.getUid()));
        GroupEntity myFdEntity=null;
        for (DbModel model : gdbmodelList) {
            if (!"-1".equals(model.getString("gid"))) {
                GroupEntity gEntity = new GroupEntity();
                gEntity.setId(model.getLong("id"));
                gEntity.setUid(model.getString("uid"));
                gEntity.setGid(model.getString("gid"));
                gEntity.setName(model.getString("name"));
                gEntity.setCount(model.getInt("count"));
                gEntity.setOnlineCount(model.getInt("onlinecount"));
                if("0".equals(model.getString("gid"))){ //我的好友
                    myFdEntity=gEntity;
                }else{
                    groupList.add(gEntity);
                }
            }
        }
        if(myFdEntity!=null){
            groupList.add(0,myFdEntity);
        }

        return groupList;
    }

    /**
     * Refuses the user's own uid unless the type is "4". Otherwise it opens SendWalletActivity
     * with notab, fid, ftype and wallettype, and closes this screen.
     */
    public void goSendWallet(String fid,String ftype){
        if(StringUtils.getUid().equals(fid)&&(!"4".equals(ftype))){
            UIUtil.toastByText(this,"不能对自己发红包",Toast.LENGTH_SHORT);
        }else {
            Intent intent = new Intent();
            intent.setClass(activity, SendWalletActivity.class);
            intent.putExtra("notab", true);
            intent.putExtra("fid", fid);
            intent.putExtra("ftype", ftype);
            intent.putExtra("wallettype", wallettype);
            startActivity(intent);
            FriendRedirectActivity.this.finish();
        }

    }

    /**
     * Rebuilds the avatar strip from selectList; an empty selection shows a placeholder and the
     * inactive send button style. The old views are removed first, so repeated calls never stack
     * avatars.
     */
    private void updateHeadLy(){
        headLy.removeAllViews();

        // Each avatar is 34 dp square with 3 dp on each side, so one slot takes 40 dp; at density
        // 2 that is 68 px plus 6 px margins.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(34*density), (int)(34*density));
        lp.leftMargin=(int)(3*density);
        lp.rightMargin=(int)(3*density);

        if(selectList.size()>0){
            synchronized (object) {
                try {
                    for (final FriendEntity f : selectList) {
                        FrameLayout fl = new FrameLayout(this);
                        fl.setLayoutParams(lp);
                        ImageView imageView = new ImageView(this);
                        ImageView imageViewBg = new ImageView(this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setBackgroundResource(0);
                        // The avatar image comes from either the hdurl or the header value,
                        // through StringUtils.getIsNotUrl and the shared image loader; a second
                        // view draws the click layer on top.
                        StringUtils.getIsNotUrl(f.getHdurl(), f.getHeader(), imageView, options,imageLoader);
                        imageViewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViewBg.setImageResource(R.drawable.layer_head_click);
                        fl.addView(imageView);
                        fl.addView(imageViewBg);
                        fl.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                synchronized (object) {
                                    try {
                                        boolean removed = false;
                                        Iterator<FriendEntity> iterator = selectList.iterator();
                                        while (iterator.hasNext()) {
                                            FriendEntity f2 = iterator.next();
                                            // same fid, and same type unless the selected entry has no type
                                            if (f2.getFid().equals(f.getFid()) && (StringUtils.isNotEmpty(f2.getType()) && f2.getType().equals(f.getType()) || !StringUtils.isNotEmpty(f2.getType()))) {
                                                iterator.remove();
                                                removed = true;
                                                break;
                                            }
                                        }
                                        // If nothing matched, the refresh and rebuild are skipped.
                                        if (!removed) {
                                            return;
                                        }
                                        if (adapter1 != null) {
                                            adapter1.notifyDataSetChanged();
                                        }
                                        if (adapter2 != null) {
                                            adapter2.notifyDataSetChanged();
                                        }
                                        if (adapter3 != null) {
                                            adapter3.notifyDataSetChanged();
                                        }
                                        if (adapter4 != null) {
                                            adapter4.notifyDataSetChanged();
                                        }
                                        // Rebuilding the strip removes the avatar just tapped,
                                        // because its entry is no longer in selectList.
                                        updateHeadLy();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        headLy.addView(fl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The active style shows the recipient count in white on the send button.
            sendBg.setBackgroundResource(R.drawable.sendmsg_btn);
            sendcount.setText(""+selectList.size());
            sendcount.setTextColor(this.getResources().getColor(R.color.WHITE));
            sendTV.setTextColor(this.getResources().getColor(R.color.WHITE));
            sendline.setBackgroundColor(Color.WHITE);
        }else{
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(lp);
            imageView.setImageResource(R.drawable.discussion_head);
            headLy.addView(imageView);

            sendBg.setBackgroundResource(R.drawable.preview);
            sendcount.setText("0");
            sendline.setBackgroundResource(R.drawable.vertical_line2);
        }
        // After 50 ms the strip scrolls to 40 dp times the child count. That is the full width of
        // the slots, and HorizontalScrollView clamps it to the end, so the newest avatar is
        // visible.
        PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				HorizontalScrollView headHs=(HorizontalScrollView) findViewById(R.id.headHs);
				headHs.scrollTo((int)(40*density*headLy.getChildCount()), 0);
			}
		}, 50);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendBT://发送
                // The send dialog opens only when at least one recipient is chosen.
                if(selectList.size()>0) {
                    createSendDialog();
                }
                break;
            case R.id.noticely:
                // A tap on the tab of the page already shown scrolls that list to its top instead
                // of switching pages.
                if(main_page.getCurrentItem() != 0) {
                    main_page.setCurrentItem(0,false);
                }else{
                    ((ListView)(main_page.getChildAt(0))).setSelection(0);//选择到最上面一个
                }
                break;
            case R.id.friendly:
                if(main_page.getCurrentItem() != 1) {
                    main_page.setCurrentItem(1,false);
                }else{
					// On the friend tab a repeat tap collapses every group the adapter marks with
					// click status 1, resets it to 0, and selects the first group.
					if(adapter2 != null){
						int groupCount = adapter2.getGroupCount();
						for (int i=0; i<groupCount; i++) {
							if(adapter2.getGroupClickStatus(i) == 1){
								((CopyOfFriendExpandListView)(main_page.getChildAt(1))).getRefreshableView().collapseGroup(i);
								adapter2.setGroupClickStatus(i, 0);
							}
						}
						((CopyOfFriendExpandListView)(main_page.getChildAt(1))).getRefreshableView().setSelectedGroup(0);
					}
                }
                break;
            case R.id.companyly:
                if(main_page.getCurrentItem() != 2) {
                    main_page.setCurrentItem(2,false);
                }else{
                	 if(adapter3 != null){
 						int groupCount = adapter3.getGroupCount();
 						for (int i=0; i<groupCount; i++) {
 							if(adapter3.getGroupClickStatus(i) == 1){
 								((CopyOfFriendExpandListView)(main_page.getChildAt(2))).getRefreshableView().collapseGroup(i);
 								adapter3.setGroupClickStatus(i, 0);
 							}
 						}
 						((CopyOfFriendExpandListView)(main_page.getChildAt(2))).getRefreshableView().setSelectedGroup(0);
 					}
                }
                break;
            case R.id.discussionly:
                // Same behaviour for the type "4" tab, which is meant to sit at position 3.
                if(main_page.getCurrentItem() != 3) {
                    main_page.setCurrentItem(3,false);
                }else{
                    ((ListView)(main_page.getChildAt(3))).setSelection(0);//选择到最上面一个
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back in the top bar closes the keyboard before finishing so it does not stay open over the
     * previous screen.
     */
    @Override
    protected void leftClick() {
    	UIUtil.closeSoftKeyboard(this);
    	FriendRedirectActivity.this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels any uploads started from this screen before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        stopFileupload();
        super.onDestroy();
    }

    /**
     * Passes every key collected in filekeys to MsgHttp.cancelFileupload; with no uploads started
     * the list is empty.
     */
    public void stopFileupload(){
        MsgHttp.getInstance().cancelFileupload(filekeys);
    }

}
