/*
 * Shows one person's profile on a three-page ViewPager: personal details, their company, and their
 * work details inside the viewer's own company. It also offers add, delete and message buttons, or
 * agree and reject buttons when approving a request. onCreate reads the FriendEntity extra and the
 * screen metrics, initView binds the views, and initPage reloads that entity from the local
 * database, picks the buttons and the first page, fills each page from cached rows and starts one
 * server request. The public flush methods repaint one page each from an entity and can be called
 * with fresh data from outside this class; onActivityResult reloads the entity after remark or
 * group edits. The shared fEntity field is replaced on each reload, and every click listener reads
 * it at click time.
 */
package com.id10000.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.WorkInfoEntity;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.ChinaDate;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CompanyHttp;
import com.id10000.http.FriendHttp;
import com.id10000.http.UserHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the three page views in infolist for its whole life. Every flush method finds its widgets
 * through those views, so initPage must have filled the list before any flush runs.
 */
public class MyinfoActivity extends BaseActivity{
		
	private ImageView self_head;
	private  ProgressBar fresh_progress;
	/**
	 * Action buttons switched by initPage and delFriendSuccess; ll_agree and ll_reject are shown
	 * only in approval mode.
	 */
	private LinearLayout addFriendButton;
	private LinearLayout delFriendButton;
	private LinearLayout sendMsgButton;
	private LinearLayout ll_agree;	
	private LinearLayout ll_reject;
	
	private TextView nameTV;
	private TextView headinfoTV;
	private LinearLayout baseinfo;
	private ImageView baseinfoIV;
	private LinearLayout hiscompany;
	private ImageView hiscoIV;
	private LinearLayout workinfo;
	private ImageView workinfoIV;
	/**
	 * Arrow markers under the three tab headers; every branch that sets them leaves exactly one
	 * VISIBLE, matching the current page.
	 */
	private ImageView jiantou1;
	private ImageView jiantou2;
	private ImageView jiantou3;
	
	private ViewPager info_content;
	/**
	 * Pages in fixed order: 0 personal info, 1 company, 2 work info. The adapter hands out these
	 * same instances, so tags and texts set on their widgets survive paging.
	 */
	private List<View> infolist = new ArrayList<View>();
	private PagerAdapter adapter2;
	
	/**
	 * Person being shown. It is replaced by initPage, flushbaseinfo and onActivityResult, and the
	 * click listeners read it lazily.
	 */
	private FriendEntity fEntity;
	private FinalDb db ;
	/**
	 * True when the screen is opened to approve a friend request; false when the extra is absent.
	 */
	private boolean isApprpval;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private float density;
	private int scale;
	private int widthPx = 240;
	private DisplayImageOptions options2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and layoutId are assigned before super.onCreate, so they are already set when
		// the base class's onCreate runs.
		activity = this;
		layoutId = R.layout.activity_myinfo;
		super.onCreate(savedInstanceState);
		
		db = FinalDb.create(this);
		// The extra is required: initPage reads its fid at once and then swaps this copy for the
		// stored row when one exists.
		fEntity = (FriendEntity) getIntent().getSerializableExtra("fEntity");
		isApprpval=getIntent().getBooleanExtra("isApprpval", false);
		
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	density = dm.density;
    	// Integer multiple of the 240 px reference width, used to size the thumbnails. For
    	// example, 1080 px gives 1080 / 240 = 4 after truncation, so thumbnails are 200 px wide
    	// with 40 px of right padding.
    	scale = dm.widthPixels / widthPx;
    	// Thumbnail options: cached in memory only, never on disk. Pixels are decoded as RGB_565
    	// and the image is subsampled by an integer factor; placeholders cover loading, an empty
    	// URI and failure.
    	options2 = new DisplayImageOptions.Builder() 
    	.showImageOnLoading(R.drawable.photo_load) 
    	.showImageForEmptyUri(R.drawable.img_fail)
    	.showImageOnFail(R.drawable.img_fail) 
    	.cacheInMemory(true) 
    	.cacheOnDisk(false) 
    	.considerExifParams(true) 
    	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    	.bitmapConfig(Bitmap.Config.RGB_565) 
    	.build();
		// initView must run first, because initPage uses every view it binds.
		initView();
		initPage();
	}

	/**
	 * Binds the views and wires the five action buttons. Each button gets its own
	 * ButtonTouchListener and uses this activity as its click handler, which onClick dispatches by
	 * view id.
	 */
	private void initView() {		
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.viewinfo);
		
		fresh_progress = (ProgressBar)findViewById(R.id.fresh_progress);
		self_head = (ImageView) findViewById(R.id.self_head);
		addFriendButton = (LinearLayout) findViewById(R.id.addFriendButton);
		delFriendButton = (LinearLayout) findViewById(R.id.delFriendButton);
		sendMsgButton= (LinearLayout) findViewById(R.id.sendMsgButton);		
		ll_agree=(LinearLayout) findViewById(R.id.ll_agree);
		ll_reject=(LinearLayout) findViewById(R.id.ll_reject);
		
		nameTV = (TextView) findViewById(R.id.nameTV);
		headinfoTV = (TextView) findViewById(R.id.headinfoTV);
		baseinfo=(LinearLayout) findViewById(R.id.baseinfo);
		baseinfoIV=(ImageView) findViewById(R.id.baseinfoIV);
		hiscompany = (LinearLayout) findViewById(R.id.hiscompany);
		hiscoIV=(ImageView) findViewById(R.id.hiscompanyIV);
		workinfo=(LinearLayout) findViewById(R.id.workinfo);
		workinfoIV = (ImageView) findViewById(R.id.workinfoIV);
		jiantou1 = (ImageView) findViewById(R.id.jiantou1);
		jiantou2 = (ImageView) findViewById(R.id.jiantou2);
		jiantou3 = (ImageView) findViewById(R.id.jiantou3);
		
		info_content = (ViewPager) findViewById(R.id.info_content);	
		
		addFriendButton.setOnTouchListener(new ButtonTouchListener());
		delFriendButton.setOnTouchListener(new ButtonTouchListener());
		sendMsgButton.setOnTouchListener(new ButtonTouchListener());
		ll_agree.setOnTouchListener(new ButtonTouchListener());
		ll_reject.setOnTouchListener(new ButtonTouchListener());
		
		addFriendButton.setOnClickListener(this);
		delFriendButton.setOnClickListener(this);
		sendMsgButton.setOnClickListener(this);
		ll_agree.setOnClickListener(this);
		ll_reject.setOnClickListener(this);
	}

	/**
	 * Builds the screen once. It refreshes fEntity from the database, sets the buttons, prepares
	 * the three pages, installs the adapter and tab listeners, then starts one server request for
	 * the page shown first.
	 */
	private void initPage() {
		
		// Looks this person up in the viewer's friend table, limited to types 1, 2, 3 and 5.
		// Values go through sqlString, so they arrive quoted and escaped. With no match, the
		// entity from the intent is kept.
		List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid=" + sqlString(StringUtils.getUid()) + " and fid=" + sqlString(fEntity.getFid()) + " and type in ('1','2','3','5')");
		if(flist != null && flist.size() > 0) {
			fEntity = flist.get(0);
		}
		
		// Approval mode shows only agree and reject, whatever the relation.
		if(isApprpval){
			addFriendButton.setVisibility(View.GONE);
			delFriendButton.setVisibility(View.GONE);
			sendMsgButton.setVisibility(View.GONE);		
			ll_agree.setVisibility(View.VISIBLE);
			ll_reject.setVisibility(View.VISIBLE);
		}else{
			ll_agree.setVisibility(View.GONE);
			ll_reject.setVisibility(View.GONE);
			// When viewing oneself there is no add or delete, only the message button.
			if(StringUtils.getUid().equals(fEntity.getFid())){
				addFriendButton.setVisibility(View.GONE);
				delFriendButton.setVisibility(View.GONE);
				sendMsgButton.setVisibility(View.VISIBLE);		
			}else if(StringUtils.isNotEmpty(fEntity.getType()) && ("1".equals(fEntity.getType()) || "5".equals(fEntity.getType())
					|| "-1".equals(fEntity.getGid()) || "-2".equals(fEntity.getGid()))) {
				addFriendButton.setVisibility(View.VISIBLE);
				delFriendButton.setVisibility(View.GONE);
				sendMsgButton.setVisibility(View.VISIBLE);
			}else if(StringUtils.isNotEmpty(fEntity.getType()) && ("2".equals(fEntity.getType()) || "3".equals(fEntity.getType()))) {
				addFriendButton.setVisibility(View.GONE);
				delFriendButton.setVisibility(View.VISIBLE);
				sendMsgButton.setVisibility(View.VISIBLE);
			}else{
				delFriendButton.setVisibility(View.GONE);
			}
		}	
		
		// The three pages are inflated once with no parent; the adapter attaches them to the pager
		// later.
		View view1 = LayoutInflater.from(activity).inflate(R.layout.fragment_baseinfo, null, false);
		View view2 = LayoutInflater.from(activity).inflate(R.layout.fragment_hiscomany, null, false);
		View view3 = LayoutInflater.from(activity).inflate(R.layout.fragment_workinfo, null, false);	
		
		LinearLayout baseinfoLy = (LinearLayout) view1.findViewById(R.id.baseinfoLy);
		LinearLayout baseinfoLy2 = (LinearLayout) view1.findViewById(R.id.baseinfoLy2);
		// The base page holds two alternative layouts. A type 2 or 3 entry with a group keeps the
		// full one (baseinfoLy) and empties the short one; every other entry keeps only
		// baseinfoLy2. flushbaseinfo tells them apart by which one still has children, so exactly
		// one must be emptied here.
		if(StringUtils.isNotEmpty(fEntity.getType()) && ("2".equals(fEntity.getType()) || "3".equals(fEntity.getType()))
				 && StringUtils.isNotEmpty(fEntity.getGid())) {
			baseinfoLy2.removeAllViews();
		} else {
			baseinfoLy.removeAllViews();
		}
		
		// Insertion order fixes the page indexes 0, 1 and 2 used throughout.
		infolist.add(view1);
		infolist.add(view2);
		infolist.add(view3);
		
		// A colleague (same positive company id as the viewer) opens on the work tab; anyone else
		// opens on personal info. The same test later picks the first page and the first request.
		if(fEntity.getCoid() > 0) {
			if(StringUtils.getCoid() == fEntity.getCoid()) {
				baseinfoIV.setImageResource(R.drawable.baseinfo_btn);
				hiscoIV.setImageResource(R.drawable.hisco_btn);
				workinfoIV.setImageResource(R.drawable.workinfo_click);
				
				jiantou1.setVisibility(View.INVISIBLE);
				jiantou2.setVisibility(View.INVISIBLE);
				jiantou3.setVisibility(View.VISIBLE);
			} else {
				baseinfoIV.setImageResource(R.drawable.baseinfo_click);
				hiscoIV.setImageResource(R.drawable.hisco_btn);
				workinfoIV.setImageResource(R.drawable.workinfo_btn);
				
				jiantou1.setVisibility(View.VISIBLE);
				jiantou2.setVisibility(View.INVISIBLE);
				jiantou3.setVisibility(View.INVISIBLE);
			}
		} else {
			baseinfoIV.setImageResource(R.drawable.baseinfo_click);
			hiscoIV.setImageResource(R.drawable.hisco_btn);
			workinfoIV.setImageResource(R.drawable.workinfo_btn);
			
			jiantou1.setVisibility(View.VISIBLE);
			jiantou2.setVisibility(View.INVISIBLE);
			jiantou3.setVisibility(View.INVISIBLE);
		}
		
		// Fills each page in index order from locally cached data only; fresh server data arrives
		// through the flush methods.
		for(int i = 0; i < infolist.size(); i++) {
			if(i == 0) {
				// flush is false because adapter2 is still null at this point.
				flushbaseinfo(false, fEntity);
			}else if(i == 1) {
				LinearLayout hiscoLy = (LinearLayout) view2.findViewById(R.id.hiscoLy);
				RelativeLayout nohiscoLy = (RelativeLayout) view2.findViewById(R.id.nohiscoLy);
				TextView nohisco = (TextView) view2.findViewById(R.id.nohisco);
				TextView nohisco_pop = (TextView) view2.findViewById(R.id.nohisco_pop);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 30 dp converted to pixels, for example 90 px at density 3.0; the cast truncates
				// any fraction.
				lp.topMargin = (int) (30 * density);
				nohiscoLy.setLayoutParams(lp);
				// The prompt stays hidden, and the placeholder text stays blank until
				// flushbaseinfo(true, ...) sets it.
				nohisco_pop.setVisibility(View.GONE);
				if(fEntity.getCoid() > 0) {
					// With a company id, the cached company row fills the page if one exists;
					// otherwise the page is left as inflated.
					List<CompanyEntity> celist = db.findAllByWhere(CompanyEntity.class, "coid=" + fEntity.getCoid());
					if(celist != null && celist.size() > 0) {
						CompanyEntity cEntity = celist.get(0);
						flushHisCompany(false, cEntity, options);
					}
				} else {
					hiscoLy.setVisibility(View.GONE);
					nohiscoLy.setVisibility(View.VISIBLE);
					nohisco.setText("");
				}
			} else if(i == 2) {
				LinearLayout workinfoLy = (LinearLayout) view3.findViewById(R.id.workinfoLy);
				RelativeLayout noworkinfoLy = (RelativeLayout) view3.findViewById(R.id.noworkinfoLy);
				TextView noworkinfo = (TextView) view3.findViewById(R.id.noworkinfo);
				TextView noworkinfo_pop = (TextView) view3.findViewById(R.id.noworkinfo_pop);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (30 * density);
				noworkinfoLy.setLayoutParams(lp);
				noworkinfo_pop.setVisibility(View.GONE);
				// Work details are shown only for colleagues, meaning a positive company id equal
				// to the viewer's own.
				if(fEntity.getCoid() > 0 && fEntity.getCoid() == StringUtils.getCoid()) {
					// The work info row is keyed by the entity's uid and fid, both escaped through
					// sqlString.
					List<WorkInfoEntity> worinfolist = db.findAllByWhere(WorkInfoEntity.class, "uid=" + sqlString(fEntity.getUid()) + " and fid=" + sqlString(fEntity.getFid()));
					if(worinfolist != null && worinfolist.size() > 0) {
						WorkInfoEntity wEntity = worinfolist.get(0);
						flushWorkinfo(false, wEntity);
					}
				} else {
					workinfoLy.setVisibility(View.GONE);
					noworkinfoLy.setVisibility(View.VISIBLE);
					noworkinfo.setText("");
				}
			}
		}
		
		// Serves the prebuilt views instead of creating new ones. destroyItem only detaches a
		// view, and instantiateItem re-adds the same instance later, so contents and tags persist.
		adapter2 = new PagerAdapter() {
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the key, so an identity check is
				// enough.
				return view == object;
			}

			public int getCount() {
				return infolist.size();
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View view = infolist.get(position);
				container.addView(view);
				return view;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(infolist.get(position));
			}
		};
		info_content.setAdapter(adapter2);
		// A limit of 3 covers every neighbour of any of the three pages, so the pager keeps all
		// pages built.
		info_content.setOffscreenPageLimit(3);
		// The jump happens before the page listener is attached, so it triggers no request. The
		// request for the first page is made at the end of initPage instead.
		if(fEntity.getCoid() > 0) {
			if(StringUtils.getCoid() == fEntity.getCoid()) {
				info_content.setCurrentItem(2, false);
			} else {
				info_content.setCurrentItem(0, false);
			}
		} else {
			info_content.setCurrentItem(0, false);
		}
		
		info_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
			
				// Each selection updates the tab icons and arrows, then asks the server for fresh
				// data for that page, passing this activity along with the request.
				if(position == 0) {
					baseinfoIV.setImageResource(R.drawable.baseinfo_click);
					hiscoIV.setImageResource(R.drawable.hisco_btn);
					workinfoIV.setImageResource(R.drawable.workinfo_btn);
					
					jiantou1.setVisibility(View.VISIBLE);
					jiantou2.setVisibility(View.INVISIBLE);
					jiantou3.setVisibility(View.INVISIBLE);
					addHttpHandler(UserHttp.getInstance().getUserInfo(fEntity.getUid(), fEntity.getFid(), db, MyinfoActivity.this, null, null, options));//个人信息
				} else if(position == 1) {
					baseinfoIV.setImageResource(R.drawable.baseinfo_btn);
					hiscoIV.setImageResource(R.drawable.hisco_click);
					workinfoIV.setImageResource(R.drawable.workinfo_btn);
					
					jiantou1.setVisibility(View.INVISIBLE);
					jiantou2.setVisibility(View.VISIBLE);
					jiantou3.setVisibility(View.INVISIBLE);
					// With no company id, no company request is sent.
					if(fEntity.getCoid() > 0) {
						addHttpHandler(CompanyHttp.getInstance().getCompanyInfo(fEntity.getCoid(), db, MyinfoActivity.this, options, null, null));
					}
				} else if(position == 2) {
					baseinfoIV.setImageResource(R.drawable.baseinfo_btn);
					hiscoIV.setImageResource(R.drawable.hisco_btn);
					workinfoIV.setImageResource(R.drawable.workinfo_click);
					
					jiantou1.setVisibility(View.INVISIBLE);
					jiantou2.setVisibility(View.INVISIBLE);
					jiantou3.setVisibility(View.VISIBLE);
					// Work info is requested only for colleagues, the same condition flushWorkinfo
					// checks before showing details.
					if(fEntity.getCoid() > 0 && fEntity.getCoid() == StringUtils.getCoid()) {
						addHttpHandler(UserHttp.getInstance().getWorkInfo(fEntity.getUid(), fEntity.getFid(), fEntity.getCoid(), db, null, null, MyinfoActivity.this, null));
					}
				}
				
			}
			
		});
		
		// Tab headers jump straight to their page without animation; the page listener above then
		// updates the icons and sends the request.
		baseinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info_content.getCurrentItem() != 0) {
					info_content.setCurrentItem(0, false);
				}
			}
		});
		
		hiscompany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info_content.getCurrentItem() != 1) {
					info_content.setCurrentItem(1, false);
				}
			}
		});
		
		workinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info_content.getCurrentItem() != 2) {
					info_content.setCurrentItem(2, false);
				}
			}
		});
		
		// Initial refresh for the first page: work info for a colleague, personal info for anyone
		// else. Company info is fetched only when its tab is selected.
		if(fEntity.getCoid() > 0) {//更新信息
			if(StringUtils.getCoid() == fEntity.getCoid()) {//同一企业
				addHttpHandler(UserHttp.getInstance().getWorkInfo(fEntity.getUid(), fEntity.getFid(), fEntity.getCoid(), db, null, null, this, null));
			} else {
				addHttpHandler(UserHttp.getInstance().getUserInfo(fEntity.getUid(), fEntity.getFid(), db, this, null, null, options));
			}
		} else {
			addHttpHandler(UserHttp.getInstance().getUserInfo(fEntity.getUid(), fEntity.getFid(), db, this, null, null, options));				
		}
	}
	
	/**
	 * Repaints the header and page 0 from fEntityy, which also becomes the shared fEntity. With
	 * flush true it also notifies the adapter, fills the placeholder texts on pages 1 and 2, and
	 * may hide the add button. initPage calls it with false, before the adapter exists.
	 */
	public void flushbaseinfo(boolean flush, FriendEntity fEntityy) {
		fEntity = fEntityy;
		// Avatar priority: remote hdurl through ImageLoader, then a built-in drawable named head
		// plus the header value, then the default head.
		if(StringUtils.isNotEmpty(fEntity.getHdurl())) {
			ImageLoader.getInstance().displayImage(fEntity.getHdurl(), self_head, options);
		} else if(StringUtils.isNotEmpty(fEntity.getHeader())) {
			self_head.setImageResource(UIUtil.getImage("head" + fEntity.getHeader()));
		}else {
			self_head.setImageResource(R.drawable.head_default);
		}
		
		nameTV.setText(getheadname(fEntity.getNickname(), fEntity.getGender(), activity));
		// Second header line: the ID plus growth level icons, built by getheadinfo.
		headinfoTV.setText(getheadinfo(fEntity.getFid(), fEntity.getGrowth_cnt(), activity));
		
		View view = infolist.get(0);
		LinearLayout baseinfoLy = (LinearLayout) view.findViewById(R.id.baseinfoLy);
		LinearLayout baseinfoLy2 = (LinearLayout) view.findViewById(R.id.baseinfoLy2);
		TextView oldcountry = (TextView) view.findViewById(R.id.oldcountry);
		TextView country = (TextView) view.findViewById(R.id.country);
		TextView oldcountry2 = (TextView) view.findViewById(R.id.oldcountry2);
		TextView country2 = (TextView) view.findViewById(R.id.country2);
		// Each region TextView's tag holds the region id it last showed, so a lookup can be
		// skipped when the id has not changed. Tags are read from whichever layout is live; if
		// reading fails, both stay 0 and the regions are looked up again.
		int oldcontryTag = 0, countryTag = 0;
		try {
			if(baseinfoLy.getChildCount() > 0) {
				oldcontryTag = oldcountry.getTag() == null ? 0 : (int) oldcountry.getTag();
				countryTag = country.getTag() == null ? 0 : (int) country.getTag();
			} else if(baseinfoLy2.getChildCount() > 0) {
				oldcontryTag = oldcountry2.getTag() == null ? 0 : (int) oldcountry2.getTag();
				countryTag = country2.getTag() == null ? 0 : (int) country2.getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Label arrays are indexed by the stored value minus one, and 0 means unset. For example,
		// zodiac 3 shows zodiac[2].
		String[] zodiac = activity.getResources().getStringArray(R.array.zodiac);//生肖
		String[] horoscope = activity.getResources().getStringArray(R.array.horoscope);//星座
		String[] bloodtype = activity.getResources().getStringArray(R.array.bloodtype);//血型
		String[] schooledd = activity.getResources().getStringArray(R.array.schooled);
		
		// Builds one summary line from gender, age, birthday, zodiac, horoscope and blood type,
		// skipping each part that is unset.
		StringBuffer sb = new StringBuffer();
		if(StringUtils.isNotEmpty(fEntity.getGender())) {
			if("1".equals(fEntity.getGender())) {
				sb.append("男 ");
			} else if("2".equals(fEntity.getGender())) {
				sb.append("女 ");
			}
		}
		
		if(StringUtils.isNotEmpty(fEntity.getAge())) {
			sb.append(fEntity.getAge()).append("岁 ");
		}
		
		String birth = fEntity.getBirthday();
		// Only an eight-character yyyyMMdd birthday is used. bdtype 2 converts it through
		// ChinaDate and marks it lunar. Otherwise month and day print as stored, for example
		// 19900315 gives 03月15日(阳历).
		if(StringUtils.isNotEmpty(birth) && birth.length() == 8) {
			if(StringUtils.isNotEmpty(fEntity.getBdtype()) && "2".equals(fEntity.getBdtype())) {
				sb.append(ChinaDate.oneDay(Integer.parseInt(birth.substring(0, 4)), Integer.parseInt(birth.substring(4, 6)),
						Integer.parseInt(birth.substring(6, 8))));
				sb.append("(农历)");
			} else {
				sb.append(birth.substring(4, 6)).append("月").append(birth.substring(6, 8)).append("日");
				sb.append("(阳历)");
			}
		}
		
		if(fEntity.getZodiac() > 0) {
			sb.append("属").append(zodiac[fEntity.getZodiac() - 1]);
		}
		
		if(fEntity.getHoroscope() > 0) {
			sb.append(" ").append(horoscope[fEntity.getHoroscope() - 1]);
		}
		
		if(fEntity.getBloodtype() > 0) {
			sb.append(" ").append(bloodtype[fEntity.getBloodtype() - 1]);
		}
		
		StringBuffer llsb = new StringBuffer();
		// The oldcountry region is queried only when its id differs from the cached tag. On a
		// match llsb stays empty, and the TextView keeps its earlier text.
		if(oldcontryTag != fEntity.getOldcountry()) {
			List<DbModel> oldList = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfo(fEntity.getOldcountry()));
			if(oldList != null && oldList.size() > 0) {
				DbModel dbmodel = oldList.get(0);
				// Joins up to three name parts, result1 to result3, each followed by a space;
				// empty parts are skipped.
				if(StringUtils.isNotEmpty(dbmodel.getString("result1"))) {
					llsb.append(dbmodel.getString("result1")).append(" ");
				}
				if(StringUtils.isNotEmpty(dbmodel.getString("result2"))) {
					llsb.append(dbmodel.getString("result2")).append(" ");
				}
				if(StringUtils.isNotEmpty(dbmodel.getString("result3"))) {
					llsb.append(dbmodel.getString("result3")).append(" ");
				}
			}
		}
		
		StringBuffer llsb2 = new StringBuffer();
		// Same cached lookup for the country region, into llsb2.
		if(countryTag != fEntity.getCountry()) {
			List<DbModel> countryList = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfo(fEntity.getCountry()));
			if(countryList != null && countryList.size() > 0) {
				DbModel dbmodel = countryList.get(0);
				if(StringUtils.isNotEmpty(dbmodel.getString("result1"))) {
					llsb2.append(dbmodel.getString("result1")).append(" ");
				}
				if(StringUtils.isNotEmpty(dbmodel.getString("result2"))) {
					llsb2.append(dbmodel.getString("result2")).append(" ");
				}
				if(StringUtils.isNotEmpty(dbmodel.getString("result3"))) {
					llsb2.append(dbmodel.getString("result3")).append(" ");
				}
			}
		}
		
		// Full layout, kept only for type 2 or 3 entries with a group, as set up in initPage.
		if(baseinfoLy.getChildCount() > 0) {
			TextView des = (TextView) view.findViewById(R.id.des);
			RelativeLayout atgroupRy = (RelativeLayout) view.findViewById(R.id.atgroupRy);
			TextView atgroup = (TextView) view.findViewById(R.id.atgroup);
			TextView sign = (TextView) view.findViewById(R.id.sign);
			TextView single = (TextView) view.findViewById(R.id.single);
			TextView job = (TextView) view.findViewById(R.id.job);
			TextView schooled = (TextView) view.findViewById(R.id.schooled);
			TextView intrest = (TextView) view.findViewById(R.id.intrest);
			TextView email = (TextView) view.findViewById(R.id.email);
			TextView homepage = (TextView) view.findViewById(R.id.homepage);
			TextView addr = (TextView) view.findViewById(R.id.addr);
			RelativeLayout desRy =  (RelativeLayout) view.findViewById(R.id.desRy);
			
			LinearLayout ll_privatecircle_trend = (LinearLayout) view.findViewById(R.id.ll_privatecircle_trend);
			LinearLayout ll_privatecircle_images = (LinearLayout) view.findViewById(R.id.ll_privatecircle_images);
			
			//显示个人动态图片
			List<String> imgs = fEntity.getPics();
			System.out.println("个人好友imgs1====" + imgs);
			// Shows at most the first three pictures. Old thumbnails are removed only when a new
			// list is present, so a null or empty list leaves them in place.
			if(imgs != null && imgs.size() > 0) {
				ll_privatecircle_images.removeAllViews();
				int maxNum = 3;
				if(imgs.size() < 3) {
					maxNum = imgs.size();
				}

				for(int i = 0; i < maxNum; i++) {
					// Each thumbnail is 50 * scale px wide, fills the row height, and has 10 *
					// scale px of right padding.
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50 * scale, ViewGroup.LayoutParams.MATCH_PARENT);
					ImageView iv = new ImageView(activity);
					iv.setLayoutParams(lp);
					iv.setPadding(0, 0, 10 * scale, 0);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					StringBuffer sb1 = new StringBuffer();
					String pic = imgs.get(i);
					sb1.append(pic);
					// The thumbnail URL is the picture URL, then _140x140, then the original
					// extension; for example p/a.jpg becomes p/a.jpg_140x140.jpg.
					sb1.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
					
					imageLoader.displayImage(sb1.toString(), iv, options2);
					ll_privatecircle_images.addView(iv);
				}	
			}
			
			//个人专栏动态监听
			ll_privatecircle_trend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the trend screen with the person's fid passed as uid, plus avatar and
					// nickname. fEntity is read at click time, so a later reload is respected.
					Intent intent = new Intent();
					intent.setClass(MyinfoActivity.this, MyTrendActivity.class);
					intent.putExtra("uid", fEntity.getFid());
					intent.putExtra("hdurl", fEntity.getHdurl());
					intent.putExtra("header", fEntity.getHeader());
					intent.putExtra("nickname", fEntity.getNickname());
					activity.startActivity(intent);
				}
			});
			
			// A filled field shows in dack_gray; an empty one shows a hint string in hittext
			// color. The fields below follow the same pattern.
			if(StringUtils.isNotEmpty(fEntity.getDescription())) {
				des.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				des.setText(fEntity.getDescription());
			} else {
				des.setTextColor(activity.getResources().getColor(R.color.hittext));
				des.setText(R.string.undes);
			}
			
			// atgroup's tag caches the gid whose name is shown. The group table is queried only
			// when the tag is empty or differs, and the tag moves only once a group row is found.
			String gid = (String) atgroup.getTag();
			if(!StringUtils.isNotEmpty(gid) || !gid.equals(fEntity.getGid())) {
				List<GroupEntity> glist = db.findAllByWhere(GroupEntity.class, "gid=" + sqlString(fEntity.getGid()));
				if(glist != null && glist.size() > 0) {
					atgroup.setText(glist.get(0).getName());
					atgroup.setTag(fEntity.getGid());
				}
			}
			
			if(StringUtils.isNotEmpty(fEntity.getSign())) {
				sign.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				sign.setText(fEntity.getSign());
			} else {
				sign.setTextColor(activity.getResources().getColor(R.color.hittext));
				sign.setText(R.string.nowrite2);
			}
			
			single.setText(sb.toString());
			
			if(StringUtils.isNotEmpty(fEntity.getOccupation())) {
				job.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				job.setText(fEntity.getOccupation());
			} else {
				job.setTextColor(activity.getResources().getColor(R.color.hittext));
				job.setText(R.string.nowrite);
			}
			
			StringBuffer schooledSB = new StringBuffer();
			// Education label from schooledd, which is 1-based, followed by the school name; level
			// 0 shows the school alone.
			if(fEntity.getSchooled() > 0) {
				schooledSB.append(schooledd[fEntity.getSchooled() - 1]).append(" ").append(fEntity.getSchool());
			} else {
				schooledSB.append(fEntity.getSchool());
			}
			schooled.setText(schooledSB.toString());
			
			if(StringUtils.isNotEmpty(fEntity.getInterest())) {
				intrest.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				intrest.setText(fEntity.getInterest());
			} else {
				intrest.setTextColor(activity.getResources().getColor(R.color.hittext));
				intrest.setText(R.string.nowrite2);
			}
			
			if(StringUtils.isNotEmpty(fEntity.getEmail())) {
				email.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				email.setText(fEntity.getEmail());
			} else {
				email.setTextColor(activity.getResources().getColor(R.color.hittext));
				email.setText(R.string.nowrite);
			}
			
			if(StringUtils.isNotEmpty(fEntity.getHomepage())) {
				homepage.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				homepage.setText(fEntity.getHomepage());
			} else {
				homepage.setTextColor(activity.getResources().getColor(R.color.hittext));
				homepage.setText(R.string.nowrite);
			}
			
			if(StringUtils.isNotEmpty(fEntity.getAddr())) {
				addr.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				addr.setText(fEntity.getAddr());
			} else {
				addr.setTextColor(activity.getResources().getColor(R.color.hittext));
				addr.setText(R.string.nowrite);
			}
			
			// Region text and tag are replaced only when a lookup produced text, and replaceAll
			// strips any literal null the parts contained.
			if(StringUtils.isNotEmpty(llsb.toString())) {
				oldcountry.setText(llsb.toString().replaceAll("null", ""));
				oldcountry.setTag(fEntity.getOldcountry());
			}
			
			if(StringUtils.isNotEmpty(llsb2.toString())) {
				country.setText(llsb2.toString().replaceAll("null", ""));
				country.setTag(fEntity.getCountry());
			}
			
			// Remark editing returns with request code 3 and group choice with code 4. For both,
			// onActivityResult reloads the entity and repaints this page.
			desRy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, FriendRemarkActivity.class);
					intent.putExtra("uid", fEntity.getUid());
					intent.putExtra("fid", fEntity.getFid());
					intent.putExtra("description", fEntity.getDescription());
					activity.startActivityForResult(intent, 3);
				}
			});
			
			atgroupRy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, FriendGroupSelectActivity.class);
					intent.putExtra("gid", fEntity.getGid());
					intent.putExtra("uid", fEntity.getUid());
					intent.putExtra("fid", fEntity.getFid());
					activity.startActivityForResult(intent, 4);
				}
			});
			
		} else if(baseinfoLy2.getChildCount() > 0) {
			TextView sign2 = (TextView) view.findViewById(R.id.sign2);
			TextView single2 = (TextView) view.findViewById(R.id.single2);
			TextView intrest2 = (TextView) view.findViewById(R.id.intrest2);
			LinearLayout ll_privatecircle_trend2 = (LinearLayout) view.findViewById(R.id.ll_privatecircle_trend2);
			LinearLayout ll_privatecircle_images2 = (LinearLayout) view.findViewById(R.id.ll_privatecircle_images2);
			
			List<String> imgs = fEntity.getPics();
			System.out.println("imgs2====" + imgs);
			if(imgs != null && imgs.size() > 0) {
				ll_privatecircle_images2.removeAllViews();
				int maxNum = 3;
				if(imgs.size() < 3) {
					maxNum = imgs.size();
				}

				for(int i = 0; i < maxNum; i++) {
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50 * scale, ViewGroup.LayoutParams.MATCH_PARENT);
					ImageView iv = new ImageView(activity);
					iv.setLayoutParams(lp);
					iv.setPadding(0, 0, 10 * scale, 0);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					StringBuffer sb1 = new StringBuffer();
					String pic = imgs.get(i);
					sb1.append(pic);
					sb1.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
					
					imageLoader.displayImage(sb1.toString(), iv, options2);
					ll_privatecircle_images2.addView(iv);
				}
				
			}
			
			//个人专栏动态监听
			ll_privatecircle_trend2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyinfoActivity.this, MyTrendActivity.class);
					intent.putExtra("uid", fEntity.getFid());
					intent.putExtra("hdurl", fEntity.getHdurl());
					intent.putExtra("header", fEntity.getHeader());
					intent.putExtra("nickname", fEntity.getNickname());
					activity.startActivity(intent);
				}
			});
			
			if(StringUtils.isNotEmpty(fEntity.getSign())) {
				sign2.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				sign2.setText(fEntity.getSign());
			} else {
				sign2.setTextColor(activity.getResources().getColor(R.color.hittext));
				sign2.setText(R.string.nowrite2);
			}
			single2.setText(sb.toString());
			
			if(StringUtils.isNotEmpty(llsb.toString())) {
				oldcountry2.setText(llsb.toString().replaceAll("null", ""));
				oldcountry2.setTag(fEntity.getOldcountry());
			}
			
			if(StringUtils.isNotEmpty(llsb2.toString())) {
				country2.setText(llsb2.toString().replaceAll("null", ""));
				country2.setTag(fEntity.getCountry());
			}
			
			if(StringUtils.isNotEmpty(fEntity.getInterest())) {
				intrest2.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				intrest2.setText(fEntity.getInterest());
			} else {
				intrest2.setTextColor(activity.getResources().getColor(R.color.hittext));
				intrest2.setText(R.string.nowrite2);
			}
		}
		
		// Runs only when called with flush true, which happens once the adapter exists.
		if(flush) {
			adapter2.notifyDataSetChanged();
			
			// With no company, both later pages show the nohico text and their prompts get a touch
			// listener.
			if(fEntity.getCoid() <= 0) {
				View view2 = infolist.get(1);
				TextView nohisco = (TextView) view2.findViewById(R.id.nohisco);
				nohisco.setText(R.string.nohico);
				TextView nohisco_pop = (TextView) view2.findViewById(R.id.nohisco_pop);
				nohisco_pop.setOnTouchListener(new ButtonTouchListener());
				
				View view3 = infolist.get(2);
				TextView noworkinfo = (TextView) view3.findViewById(R.id.noworkinfo);
				noworkinfo.setText(R.string.nohico);
				TextView noworkinfo_pop = (TextView) view3.findViewById(R.id.noworkinfo_pop);
				noworkinfo_pop.setOnTouchListener(new ButtonTouchListener());
			} else if(fEntity.getCoid() != StringUtils.getCoid()) {
				View view3 = infolist.get(2);
				TextView noworkinfo = (TextView) view3.findViewById(R.id.noworkinfo);
				noworkinfo.setText(R.string.noworkinfo2);
			}
			
			// A type 2 or 3 entry in a group other than -1 or -2 hides the add button.
			if(StringUtils.isNotEmpty(fEntity.getType()) && ("2".equals(fEntity.getType()) || "3".equals(fEntity.getType()))
					 && StringUtils.isNotEmpty(fEntity.getGid()) && !"-1".equals(fEntity.getGid()) && !"-2".equals(fEntity.getGid())) {
				addFriendButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills page 1 from a company row. Whether details show depends on fEntity's company id, not
	 * entity's, so fEntity must be current before this is called. options is the image option set
	 * used for the logo.
	 */
	public void flushHisCompany(boolean flush, CompanyEntity entity, DisplayImageOptions options) {
		View view = infolist.get(1);
		LinearLayout hiscoLy = (LinearLayout) view.findViewById(R.id.hiscoLy);
		RelativeLayout nohiscoLy = (RelativeLayout) view.findViewById(R.id.nohiscoLy);
		if(fEntity.getCoid() > 0) {
			// Visibility is changed only when it differs from the target state.
			if(hiscoLy.getVisibility() != View.VISIBLE) {
				hiscoLy.setVisibility(View.VISIBLE);
			}
			
			if(nohiscoLy.getVisibility() == View.VISIBLE) {
				nohiscoLy.setVisibility(View.GONE);
			}
			
			ImageView company_head = (ImageView) view.findViewById(R.id.company_head);
			TextView his_coname = (TextView) view.findViewById(R.id.his_coname);
			TextView his_coid = (TextView) view.findViewById(R.id.his_coid);
			TextView his_cosign = (TextView) view.findViewById(R.id.his_cosign);
			TextView his_homepage = (TextView) view.findViewById(R.id.his_homepage);
			TextView his_phone = (TextView) view.findViewById(R.id.his_phone);
			TextView his_country = (TextView) view.findViewById(R.id.his_country);
			TextView his_address = (TextView) view.findViewById(R.id.his_address);
			TextView his_product = (TextView) view.findViewById(R.id.his_product);
			
			if(StringUtils.isNotEmpty(entity.getLogo())) {
				ImageLoader.getInstance().displayImage(entity.getLogo(), company_head, options);
			} else {
				company_head.setImageResource(R.drawable.head_default);
			}
			
			if(StringUtils.isNotEmpty(entity.getConame())) {
				his_coname.setVisibility(View.VISIBLE);
				his_coname.setText(entity.getConame());
			} else {
				his_coname.setVisibility(View.GONE);
			}
			
			// The company's own id is shown after a fixed label; an id of 0 or less hides the
			// line.
			if(entity.getCoid() > 0) {
				his_coid.setVisibility(View.VISIBLE);
				his_coid.setText("企业 ID 号：" + entity.getCoid());
			} else {
				his_coid.setVisibility(View.GONE);
			}
			
			if(StringUtils.isNotEmpty(entity.getCosign())) {
				his_cosign.setVisibility(View.VISIBLE);
				his_cosign.setText(entity.getCosign());
			} else {
				his_cosign.setVisibility(View.GONE);
			}
			
			if(StringUtils.isNotEmpty(entity.getCopage())) {
				his_homepage.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				his_homepage.setText(entity.getCopage());
			} else {
				his_homepage.setTextColor(activity.getResources().getColor(R.color.hittext));
				his_homepage.setText(R.string.nowrite3);
			}
			
			if(StringUtils.isNotEmpty(entity.getCophone())) {
				his_phone.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				his_phone.setText(entity.getCophone());
			} else {
				his_phone.setTextColor(activity.getResources().getColor(R.color.hittext));
				his_phone.setText(R.string.nowrite3);
			}
			
			// the tag holds the city id as a Long
			long his_countryTag = his_country.getTag() == null ? 0 : (long) his_country.getTag();
			// The city query runs only when the city differs from the one cached in the tag. On a
			// match ll is null, and the shown text stays.
			if(entity.getCocity() > 0) {
				his_country.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				List<DbModel> ll = his_countryTag == entity.getCocity() ? null : db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfo(entity.getCocity()));
				if(ll != null && ll.size() > 0) {
					DbModel dbmodel = ll.get(0);
					StringBuffer llsb = new StringBuffer();
					if(StringUtils.isNotEmpty(dbmodel.getString("result1"))) {
						llsb.append(dbmodel.getString("result1")).append(" ");
					}
					if(StringUtils.isNotEmpty(dbmodel.getString("result2"))) {
						llsb.append(dbmodel.getString("result2")).append(" ");
					}
					if(StringUtils.isNotEmpty(dbmodel.getString("result3"))) {
						llsb.append(dbmodel.getString("result3")).append(" ");
					}
					his_country.setText(llsb.toString().replaceAll("null", ""));
					his_country.setTag(entity.getCocity());
				}
			} else {
				his_country.setTextColor(activity.getResources().getColor(R.color.hittext));
				his_country.setText(R.string.nowrite3);
			}
			
			if(StringUtils.isNotEmpty(entity.getCoaddr())) {
				his_address.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				his_address.setText(entity.getCoaddr());
			} else {
				his_address.setTextColor(activity.getResources().getColor(R.color.hittext));
				his_address.setText(R.string.nowrite3);
			}
			
			if(StringUtils.isNotEmpty(entity.getProducekey())) {
				his_product.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				his_product.setText(entity.getProducekey());
			} else {
				his_product.setTextColor(activity.getResources().getColor(R.color.hittext));
				his_product.setText(R.string.nowrite3);
			}
			
			// Only a refresh after setup notifies the adapter; initPage passes false while
			// adapter2 is still null.
			if(flush) {
				adapter2.notifyDataSetChanged();
			}
		} else {
			// No company: details hidden, placeholder shown.
			if(hiscoLy.getVisibility() == View.VISIBLE) {
				hiscoLy.setVisibility(View.GONE);
			}
			
			if(nohiscoLy.getVisibility() != View.VISIBLE) {
				nohiscoLy.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fills page 2 from a work info row, but only when fEntity has the viewer's company; otherwise
	 * it shows the placeholder. fEntity must be current before this is called.
	 */
	public void flushWorkinfo(boolean flush, WorkInfoEntity entity) {
		View view = infolist.get(2);
		LinearLayout workinfoLy = (LinearLayout) view.findViewById(R.id.workinfoLy);
		RelativeLayout noworkinfoLy = (RelativeLayout) view.findViewById(R.id.noworkinfoLy);
		if(fEntity.getCoid() > 0 && fEntity.getCoid() == StringUtils.getCoid()) {
			if(workinfoLy.getVisibility() != View.VISIBLE) {
				workinfoLy.setVisibility(View.VISIBLE);
			}
			
			if(noworkinfoLy.getVisibility() == View.VISIBLE) {
				noworkinfoLy.setVisibility(View.GONE);
			}
			
			TextView workinfo_name = (TextView) view.findViewById(R.id.workinfo_name);
			TextView workinfo_branch = (TextView) view.findViewById(R.id.workinfo_branch);
			TextView workinfo_duty = (TextView) view.findViewById(R.id.workinfo_duty);
			TextView workinfo_office = (TextView) view.findViewById(R.id.workinfo_office);
			TextView workinfo_phone = (TextView) view.findViewById(R.id.workinfo_phone);
			TextView workinfo_jointime = (TextView) view.findViewById(R.id.workinfo_jointime);
			TextView workinfo_joindescription = (TextView) view.findViewById(R.id.workinfo_joindescription);
			
			if(StringUtils.isNotEmpty(entity.getNickname())) {
				workinfo_name.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				workinfo_name.setText(entity.getNickname());
			} else {
				workinfo_name.setTextColor(activity.getResources().getColor(R.color.hittext));
				workinfo_name.setText(R.string.noworkinfo);
			}
			
			try {
				// The branch name is cached by branchid in the tag, and the branch table is
				// queried only for a positive id that differs. Any exception here is printed and
				// leaves the branch text unchanged.
				long l = workinfo_branch.getTag() == null ? 0 : (long) workinfo_branch.getTag();
				if(entity.getBranchid() > 0 && l != entity.getBranchid()) {
					List<CompanyBranchsEntity> cblist = db.findAllByWhere(CompanyBranchsEntity.class, "branchid=" + entity.getBranchid());
					if(cblist != null && cblist.size() > 0) {
						CompanyBranchsEntity cbEntity = cblist.get(0);
						workinfo_branch.setText(cbEntity.getName());
						workinfo_branch.setTag(entity.getBranchid());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(StringUtils.isNotEmpty(entity.getDuty())) {
				workinfo_duty.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				workinfo_duty.setText(entity.getDuty());
			} else {
				workinfo_duty.setTextColor(activity.getResources().getColor(R.color.hittext));
				workinfo_duty.setText(R.string.noworkinfo);
			}
			
			if(StringUtils.isNotEmpty(entity.getOfficeaddr())) {
				workinfo_office.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				workinfo_office.setText(entity.getOfficeaddr());
			} else {
				workinfo_office.setTextColor(activity.getResources().getColor(R.color.hittext));
				workinfo_office.setText(R.string.nowrite);
			}
			
			if(StringUtils.isNotEmpty(entity.getSubphone())) {
				workinfo_phone.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				workinfo_phone.setText(entity.getSubphone());
			} else {
				workinfo_phone.setTextColor(activity.getResources().getColor(R.color.hittext));
				workinfo_phone.setText(R.string.noworkinfo);
			}
			
			// Join time has no hint, so an empty value leaves the previous text in place.
			if(StringUtils.isNotEmpty(entity.getJointime())) {
				workinfo_jointime.setText(entity.getJointime());
			}
			
			if(StringUtils.isNotEmpty(entity.getJobfunction())) {
				workinfo_joindescription.setTextColor(activity.getResources().getColor(R.color.dack_gray));
				workinfo_joindescription.setText(entity.getJobfunction());
			} else {
				workinfo_joindescription.setTextColor(activity.getResources().getColor(R.color.hittext));
				workinfo_joindescription.setText(R.string.nowrite2);
			}
			
			if(flush) {
				adapter2.notifyDataSetChanged();
			}
		} else {
			if(workinfoLy.getVisibility() == View.VISIBLE) {
				workinfoLy.setVisibility(View.GONE);
			}
			
			if(noworkinfoLy.getVisibility() != View.VISIBLE) {
				noworkinfoLy.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 获取标题name
	 * @param fname
	 * @param gender
	 * @param context
	 * @return
	 */
	private SpannableStringBuilder getheadname(String fname, String gender, Context context) {
		// Result is the name (or an empty string) and a space, then for gender 1 or 2 a # covered
		// by a boy or girl icon. For example, Li with gender 1 gives Li # with the # drawn as the
		// icon; any other gender adds nothing after the space.
		String s = "";
		if(StringUtils.isNotEmpty(fname)) {
			s = fname;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(s).append(" ");
		
		if(StringUtils.isNotEmpty(gender)) {
			if("1".equals(gender)) {
				ssb.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_boy, ImageSpan.ALIGN_BASELINE);
				// The span covers only the # just appended, and EXCLUSIVE_EXCLUSIVE keeps later
				// appends out of it.
				ssb.setSpan(span, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if("2".equals(gender)) {
				ssb.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_girl, ImageSpan.ALIGN_BASELINE);
				ssb.setSpan(span, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}

	/**
	 * 获取标题info
	 * @param fid
	 * @param growth_cnt
	 * @param context
	 * @return
	 */
	private SpannableStringBuilder getheadinfo(String fid, int growth_cnt, Context context) {
		// Starts with ID号：, the fid and two spaces. Each of the four counts from
		// StringUtils.getLevel then adds that many icons, so the returned array needs at least
		// four entries.
		SpannableStringBuilder spanString = new SpannableStringBuilder("ID号：" + fid).append("  ");
		
		int[] levels = StringUtils.getLevel(growth_cnt);
		
		if(levels[0] > 0) {
			for(int i = 0; i < levels[0]; i++) {
				// Each icon is a # covered by an ImageSpan, followed by a space.
				spanString.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_growth1, ImageSpan.ALIGN_BASELINE);
				spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		
		if(levels[1] > 0) {
			for(int i = 0; i < levels[1]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_growth2, ImageSpan.ALIGN_BASELINE);
				spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		
		if(levels[2] > 0) {
			for(int i = 0; i < levels[2]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_growth3, ImageSpan.ALIGN_BASELINE);
				spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		
		if(levels[3] > 0) {
			for(int i = 0; i < levels[3]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_growth4, ImageSpan.ALIGN_BASELINE);
				spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		
		// Weights 64, 16, 4 and 1 treat the four counts as base-4 digits. For example, {1, 0, 2,
		// 3} gives 64 + 8 + 3 = 75 and shows 75级; a total of 0 adds nothing.
		int level = levels[0] * 64 + levels[1] * 16 + levels[2] * 4 + levels[3];
		if(level > 0) {
			spanString.append(" ").append(level + "级");
		}
		return spanString;
	}

	private static String sqlString(Object value) {
		// String.valueOf turns any value, null included, into text. sqlEscapeString then wraps it
		// in single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public void startHttp() {
		// Shows the refresh spinner; the method is public and can be called from outside this
		// class.
		fresh_progress.setVisibility(View.VISIBLE);
	}

	public void stopHttp() {
		// INVISIBLE rather than GONE, so the spinner's space in the layout is kept.
		fresh_progress.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		
		// The base class sees every click first; the switch then handles this screen's buttons by
		// view id.
		super.onClick(v);
		switch(v.getId()){
		case R.id.addFriendButton:
			// Opens the confirmation screen for adding this person, passing the profile fields it
			// shows.
			if(fEntity != null) {
				String head = fEntity.getHeader();
				String hdurl = fEntity.getHdurl();
				String nickname = fEntity.getNickname();
				String gender = fEntity.getGender();
				String birthday = fEntity.getBirthday();
				String coname = fEntity.getConame();
				
				Intent intent = new Intent();
				intent.setClass(MyinfoActivity.this, FriendConfirmActivity.class);
				intent.putExtra("fid", fEntity.getFid());
				intent.putExtra("hdurl", hdurl);
				intent.putExtra("header", head);
				intent.putExtra("name", nickname);
				intent.putExtra("sex", gender);
				// The age extra carries the raw birthday string, not a computed age.
				intent.putExtra("age", birthday);
				intent.putExtra("coname", coname);
				intent.putExtra("leftText", R.string.viewinfo);
				startActivity(intent);
			}
			break;
		case R.id.delFriendButton:
			if(fEntity!=null){
				// Asks for confirmation in a custom dialog before deleting. Touching outside does
				// not close it, but the back key does.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final AlertDialog dialog = builder.create();
				LayoutInflater inflater =  LayoutInflater.from(activity);
				View view = inflater.inflate(R.layout.dialog_delfriend_confirm, null);
				Button cancelBT=(Button) view.findViewById(R.id.cancelBT);
				Button sureBT=(Button) view.findViewById(R.id.sureBT);
				sureBT.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						//删除好友操作
						FriendHttp.getInstance().delFriend(StringUtils.getUid(), fEntity.getFid(), fEntity.getType(), "1", db, MyinfoActivity.this);
					}
				});
				cancelBT.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});		
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				// setContentView comes after show(), because an AlertDialog installs its own
				// layout when first shown and would replace content set earlier.
				dialog.setContentView(view);
				dialog.getWindow().setGravity(Gravity.CENTER);
				// The window wraps its content and sits centered.
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
			break;
		case R.id.sendMsgButton:
			Intent intent2 = new Intent();
			intent2.setClass(MyinfoActivity.this, SendMsgActivity.class);
			intent2.putExtra("uid", fEntity.getUid());
			intent2.putExtra("fid", fEntity.getFid());
			intent2.putExtra("ftype", fEntity.getType());
			intent2.putExtra("fname", StringUtils.getUsername(fEntity));
			startActivity(intent2);
			// This screen closes once the message screen starts.
			finish();
			break;
		case R.id.ll_agree://同意
			Intent intent3 = new Intent();
			intent3.setClass(activity, NoticeFriendAgreeActivity.class);
			intent3.putExtra("fid", fEntity.getFid());
			intent3.putExtra("nickname", nameTV.getText().toString());
			intent3.putExtra("fgid", fEntity.getGid());
			intent3.putExtra("fmarkname", fEntity.getMarkname());
			intent3.putExtra("leftText", R.string.new_friend);
			// Agree and reject start with request codes 1 and 2; an OK result from either also
			// closes this screen through onActivityResult.
			startActivityForResult(intent3, 1);
			break;
		case R.id.ll_reject://拒绝
			Intent intent4 = new Intent();
			intent4.setClass(activity, NoticeFriendRejectActivity.class);
			intent4.putExtra("fid", fEntity.getFid());
			intent4.putExtra("leftText", R.string.new_friend);
			startActivityForResult(intent4, 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void leftClick() {

		finish();
	}
	
	/**
	 * Resets the buttons after a delete, by relation type: type 3 shows add and message, type 2
	 * shows add only, any other type changes nothing.
	 */
	public void delFriendSuccess(String type){
		if("3".equals(type)){
			addFriendButton.setVisibility(View.VISIBLE);
			delFriendButton.setVisibility(View.GONE);
			sendMsgButton.setVisibility(View.VISIBLE);
		}else if("2".equals(type)){
			addFriendButton.setVisibility(View.VISIBLE);
			delFriendButton.setVisibility(View.GONE);
			sendMsgButton.setVisibility(View.GONE);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode) {
    	case 1:
    		// An OK from agree or reject is passed on to this screen's caller before closing.
    		if (resultCode==RESULT_OK) {
                setResult(RESULT_OK);
                finish();
    	    }
    	    break;
    	case 2:
    		if (resultCode==RESULT_OK) {
                setResult(RESULT_OK);
                finish();
    	    }
    	    break;
    	case 3:
    		// Request codes 3 and 4 reload the stored row for the same uid and fid and repaint
    		// page 0 with flush true; with no stored row, nothing changes.
    		List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid = " + sqlString(fEntity.getUid()) + " and fid=" + sqlString(fEntity.getFid()) + " and type in ('1','2','3','5')");
    		if(flist != null && flist.size() > 0) {
    			fEntity = flist.get(0);
    			flushbaseinfo(true, fEntity);
    		}
    		break;
    	case 4:
    		List<FriendEntity> flist2 = db.findAllByWhere(FriendEntity.class, "uid = " + sqlString(fEntity.getUid()) + " and fid=" + sqlString(fEntity.getFid()) + " and type in ('1','2','3','5')");
    		if(flist2 != null && flist2.size() > 0) {
    			fEntity = flist2.get(0);
    			flushbaseinfo(true, fEntity);
    		}
    		break;
    	}
    }
	
}
