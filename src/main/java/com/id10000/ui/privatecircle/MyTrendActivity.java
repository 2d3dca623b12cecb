/*
 * Shows a paged list of posts for either the signed-in user or a friend, in a pull-to-zoom list
 * whose header holds an avatar and a name. onCreate builds the views, then init picks self or
 * friend mode, and initHttp requests the first page of ten. jsonResult turns the JSON reply into
 * WeiboEntity items in tempList, and refreshList sets their date-header flags and appends them to
 * weiboEntivityList, which backs the adapter. The field weibo_id is the paging cursor shared by
 * these methods: it holds the tenth item's id after a full page and is empty otherwise, and
 * pull-up uses it to fetch the next page. onActivityResult adds a newly posted item locally
 * without a request.
 */
package com.id10000.ui.privatecircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.privatecircle.MyTrendAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.ui.CircleImageView;
import com.id10000.frame.ui.PullToZoomListView;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.httpCallback.MsgContentResp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.entity.ParentContent;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.entity.WeiboEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 隐私圈-我的动态页面
 */
public class MyTrendActivity extends BaseActivity implements PullToZoomListView.PullToZoomListViewListener {

	private PullToZoomListView lv_my_trend;
	private ProgressBar fresh_progress;
	private MyTrendAdapter adapter;
	private List<WeiboEntity> weiboEntivityList;
	/**
	 * Holds the entries parsed from one reply before refreshList appends them to
	 * weiboEntivityList; it is emptied before each load-more request and on every first load.
	 */
	private List<WeiboEntity> tempList;
	private RelativeLayout rl_emptyView;
	/**
	 * Paging cursor: the id of the last post of a full page, or empty when no further page is
	 * expected.
	 */
	private String weibo_id = "";
	private String hdurl = "";
	private String header = "";
	private String name = "";
	private CircleImageView user_avatar;

	private TextView tv_name;
	/**
	 * Starts as the "uid" intent extra; in friend mode init moves that value into fid and replaces
	 * uid with the signed-in user's id.
	 */
	private String uid;
	private String fid = "";

	private FinalDb db;
	private UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BACK_STATE = true;
		this.layoutId = R.layout.activity_my_trend2;
		this.activity = this;
		super.onCreate(savedInstanceState);
		// Order matters: initView creates db, adapter and reads uid, and initHead creates
		// user_avatar and tv_name, all of which init uses.
		initView();
		initHead();
		init();
		initListener();
		rl_emptyView.setVisibility(View.VISIBLE);
		lv_my_trend.setLoadFinish(true);
		// The first load passes the empty cursor with first=true, so the request carries no
		// weibo_id and starts from the newest posts.
		initHttp(weibo_id, true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Escapes single quotes for use inside a quoted SQL literal
	private static String sqlEscape(String value) {
		// Doubles each quote so the value stays inside the quoted literal, e.g. O'Neil becomes
		// O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	private void init() {

		// Self mode when the profile owner is the signed-in user: the header uses the locally
		// stored user row.
		if (StringUtils.getUid().equals(uid)) {
			adapter.setMe(true);
			List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,
					"uid = '" + sqlEscape(uid) + "'");

			if (ulist != null && ulist.size() > 0) {
				userEntity = ulist.get(0);
			}

			StringUtils.getIsNotUrl(userEntity.getHdurl(),
					userEntity.getHeader(), user_avatar, options,
					ImageLoader.getInstance());
			String userName = userEntity.getNickname();
			// Names longer than five characters are cut, e.g. "abcdefgh" shows as "abcde...".
			if (!TextUtils.isEmpty(userName) && userName.length() > 5) {
				userName = userName.substring(0, 5) + "...";
			}
			tv_name.setText(userName);
			top_content.setText("我的动态");
		} else {
			adapter.setMe(false);
			hdurl = getIntent().getStringExtra("hdurl");
			header = getIntent().getStringExtra("header");
			// From here fid is the profile owner and uid is the viewer, which the friend query
			// below and initHttp rely on.
			fid = uid;
			uid = StringUtils.getUid();

			// Only friend rows of type 1, 2, 3 or 5 give a display name; otherwise the "nickname"
			// intent extra is used.
			List<FriendEntity> flist = db.findAllByWhere(
					FriendEntity.class,
					"uid = '" + sqlEscape(uid) + "' and fid='" + sqlEscape(fid)
							+ "' and type in ('1','2','3','5')");

			FriendEntity friendEntity = null;
			if (flist != null && flist.size() > 0) {
				friendEntity = flist.get(0);
				name = StringUtils.getUsername(friendEntity);
			} else {
				name = getIntent().getStringExtra("nickname");
			}
			StringUtils.getIsNotUrl(hdurl, header, user_avatar, options,
					ImageLoader.getInstance());
			tv_name.setText(name);
			top_content.setText(name);

			// In friend mode the avatar opens MyinfoActivity with a FriendEntity rebuilt from this
			// screen's fid, avatar fields and name.
			user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendEntity fEntity = new FriendEntity();
					fEntity.setUid(StringUtils.getUid());
					fEntity.setFid(fid);
					fEntity.setHdurl(hdurl);
					fEntity.setHeader(header);
					fEntity.setNickname(name);
					Intent intent = new Intent();
					intent.setClass(MyTrendActivity.this, MyinfoActivity.class);
					intent.putExtra("fEntity", fEntity);
					startActivity(intent);
				}
			});

		}
	}

	private void initView() {
		db = FinalDb.create(activity);
		uid = getIntent().getStringExtra("uid");
		top_leftLy.setVisibility(View.VISIBLE);
		lv_my_trend = (PullToZoomListView) findViewById(R.id.pulltozoom_lv_mytrend);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		rl_emptyView = (RelativeLayout) findViewById(R.id.rl_emptyView);
		weiboEntivityList = new ArrayList<>();
		tempList = new ArrayList<>();
		adapter = new MyTrendAdapter(this, weiboEntivityList, uid);
		lv_my_trend.setAdapter(adapter);
	}

	private void initHead() {
		lv_my_trend.getHeaderView().setScaleType(
				ImageView.ScaleType.CENTER_CROP);
		lv_my_trend.getHeaderView().setImageResource(R.drawable.private_circle_bg);
		// Header height is 210 dp converted to pixels for this screen's density.
		lv_my_trend.setmHeaderHeight(DensityUtil.dip2px(activity, 210));
		View mHeaderView = getLayoutInflater().inflate(
				R.layout.layout_zoom_header_mytrend, null);
		user_avatar = (CircleImageView) mHeaderView
				.findViewById(R.id.user_avatar);
		tv_name = (TextView) mHeaderView.findViewById(R.id.tv_name);
		// The inflated avatar-and-name layout sits inside the list's zooming header container.
		lv_my_trend.getHeaderContainer().addView(mHeaderView);
		lv_my_trend.setHeaderView();
		lv_my_trend.setPullToZoomListViewListener(this);
	}

	private void initListener() {
	}

	public void initHttp(final String wb_id, final boolean first) {
		stopHttpHandler();

		if (first) {
			fresh_progress.setVisibility(View.VISIBLE);
			lv_my_trend.setLoadFinish(true);
		}
		String url = URI.getRequestUrl(URI.Address.GETUSERWEIBOLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		// The "fid" parameter names whose posts are fetched: uid in self mode, fid in friend mode,
		// matching the swap done in init.
		if (adapter.isMe()) {
			params.addQueryStringParameter("fid", uid);
		} else {
			params.addQueryStringParameter("fid", fid);
		}
		// Page size of ten; jsonResult treats an item at index 9 as the sign of a full page.
		params.addQueryStringParameter("limit", "10");

		// Callers pass the weibo_id field as wb_id, so both checks see the same cursor. Load-more
		// with a cursor sends it; load-more without one returns at once because no further page is
		// expected; a first load sends no cursor.
		if (!first && !weibo_id.equals("")) {
			params.addQueryStringParameter("weibo_id", wb_id);
			// removeAll with the list itself empties tempList.
			tempList.removeAll(tempList);
			rl_emptyView.setVisibility(View.GONE);
		} else {
			if (!first && wb_id.equals("")) {
				tempList.removeAll(tempList);
				rl_emptyView.setVisibility(View.GONE);
				fresh_progress.setVisibility(View.GONE);
				return;
			}
		}

		params.addQueryStringParameter("dataType", "json");

		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("MyTrendActivity2:responseInfo.result------>>" + responseInfo.result);
						rl_emptyView.setVisibility(View.GONE);
						jsonResult(responseInfo.result, first);
						fresh_progress.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						fresh_progress.setVisibility(View.GONE);
						// The empty view is shown again only when the first load failed and
						// nothing is on screen.
						if (first && weiboEntivityList.size() == 0) {
							rl_emptyView.setVisibility(View.VISIBLE);
						}
					}

				});
		addHttpHandler(handler);
	}

	protected void jsonResult(String result, boolean first) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			// Code 0 means success; any other code shows the server's "msg" text as a toast.
			if (jsonObject.getInt("code") == 0) {
				// A first load, such as pull-down, replaces everything, so both lists are emptied
				// and the adapter reattached before parsing.
				if (first) {
					weiboEntivityList.clear();
					tempList.clear();
					adapter.notifyDataSetChanged();
					lv_my_trend.setAdapter(adapter);
				}
				// Counts the placeholder insert below, so it happens at most once per reply.
				int cnt = 1;
				String today = (String) DateFormat.format("yyyy-M-dd",
						System.currentTimeMillis());
				JSONObject dataJo = jsonObject.getJSONObject("data");
				JSONArray listJa = dataJo.optJSONArray("list");
				// With no list on a first load, only a type -1 placeholder dated today with the
				// add-post flag is shown.
				if (first && listJa == null) {// 第一次加载且listJa为null
					WeiboEntity weiboEntity = new WeiboEntity();
					weiboEntity.setTime(System.currentTimeMillis());
					weiboEntity.setType(-1);
					weiboEntity.setDateShow(true);
					weiboEntity.setDate(today);
					weiboEntity.setAddTrendShow(true);

					tempList.add(weiboEntity);

					fresh_progress.setVisibility(View.GONE);
					rl_emptyView.setVisibility(View.GONE);

					refreshList(tempList, first);
				}else if((!first && listJa == null) || listJa.length() == 0){
					lv_my_trend.setLoadFinish(true);
				} else {
					int anon = 0;
					// Maps uid to profile info, used for reposted authors who are not found among
					// the local friends.
					JSONArray infoJa = dataJo.getJSONArray("info");

					Map<String, InfoEntity> infoMap = new HashMap<>();
					for (int i = 0; i < infoJa.length(); i++) {
						JSONObject infoJo = infoJa.getJSONObject(i);
						InfoEntity info = new InfoEntity();
						info.setUid(infoJo.getString("uid"));
						info.setHdurl(infoJo.getString("hdurl"));
						info.setHeader(infoJo.getString("header"));
						info.setNickname(infoJo.getString("nickname"));
						infoMap.put(infoJo.getString("uid"), info);
					}
					for (int i = 0; i < listJa.length(); i++) {

						JSONObject listJo = listJa.getJSONObject(i);

						WeiboEntity weiboEntity = new WeiboEntity();
						String _id = listJo.getString("_id");
						String uid = listJo.getString("uid");
						JSONArray picJa = listJo.getJSONArray("pic");
						List<PicEntity> picUrls = new ArrayList<>();
						for (int j = 0; j < picJa.length(); j++) {
							JSONObject picJo = picJa.getJSONObject(j);
							PicEntity picEntity = new PicEntity();
							picEntity.setUrl(picJo.getString("url"));
							picUrls.add(picEntity);
						}
						// The server time is in seconds; multiplying by 1000 gives milliseconds,
						// e.g. 1500 becomes 1500000.
						long time = listJo.getLong("time") * 1000L;
						int type = listJo.getInt("type");
						String temp = (String) DateFormat.format("yyyy-M-dd",
								time);

						// In self mode on a first load, a type -1 placeholder is put ahead of the
						// first post; i-- with continue makes the next pass parse index 0 again
						// into a fresh entity, and cnt becomes 2 so this runs once.
						if (adapter.isMe() && first && cnt == 1 && i == 0) {
							weiboEntity.setTime(System.currentTimeMillis());
							weiboEntity.setType(-1);
							weiboEntity.setDateShow(true);
							weiboEntity.setDate(today);
							weiboEntity.setAddTrendShow(true);

							tempList.add(weiboEntity);
							cnt++;
							i--;
							continue;
						}

						// The add-post flag is true on first loads and for posts not dated today;
						// on later pages posts dated today get false.
						if (first || !temp.equals(today)) {
							weiboEntity.setAddTrendShow(true);
						} else {
							weiboEntity.setAddTrendShow(false);
						}

						JSONObject parentJo = listJo
								.optJSONObject("parent_content");
						ParentContent parentContent = new ParentContent();
						List<PicEntity> pic = new ArrayList<PicEntity>();

						// A parent_content object marks a repost. A nonzero anon shows "匿名"
						// (anonymous); otherwise the name comes from the local friend row, else
						// from infoMap, else stays empty.
						if (parentJo != null) {
							anon = parentJo.getInt("anon");
							String fUid = parentJo.getString("uid");

							List<FriendEntity> flist = db.findAllByWhere(
									FriendEntity.class, "uid = '" + sqlEscape(StringUtils.getUid())
											+ "' and fid='" + sqlEscape(fUid)
											+ "' and type in ('1','2','3','5')");

							String paName = "";
							FriendEntity friendEntity;
							if (anon == 0) {
								if (flist != null && flist.size() > 0) {
									friendEntity = flist.get(0);
									paName = StringUtils
											.getUsername(friendEntity);
								} else {
									if (infoMap.containsKey(fUid)) {
										paName = infoMap.get(fUid)
												.getNickname();
									}
								}
							} else {
								paName = "匿名";
							}

							parentContent.setName(paName);
							String p_content = parentJo.getString("content");

							// Content containing "<" is treated as XML and converted to text; a
							// parse failure gives an empty string.
							if (p_content.contains("<")) {
								parentContent.setContent(XMLToString(p_content));
							} else {

								parentContent.setContent(p_content);
							}

							JSONArray picsJa = parentJo.getJSONArray("pic");
							for (int j = 0; j < picsJa.length(); j++) {
								JSONObject picJo = picsJa.getJSONObject(j);
								PicEntity picEntity = new PicEntity();
								picEntity.setUrl(picJo.getString("url"));
								pic.add(picEntity);
							}
							parentContent.setUid(parentJo.getString("uid"));
							// The parent post id is read from the nested object "_id" under the
							// key "$id".
							parentContent.setWeibo_id(parentJo.getJSONObject(
									"_id").getString("$id"));
						} else {
							// anon is shared across iterations, so it is reset for posts without a
							// parent.
							anon = 0;
							parentContent.setUid("");
							parentContent.setContent("");
							parentContent.setWeibo_id("");
						}

						parentContent.setPic(pic);

						weiboEntity.setParentContent(parentContent);
						weiboEntity.set_id(_id);
						weiboEntity.setUid(uid);
						weiboEntity.setPicUrls(picUrls);
						weiboEntity.setTime(time);
						weiboEntity.setType(type);
						weiboEntity.setAnon(anon);
						weiboEntity.setDateShow(true);
						String content = listJo.getString("content");

						if (content.contains("<")) {
							String str = XMLToString(content);
							// Converted text that is empty once StringUtils.clearSpecialChar has
							// been applied is stored as an empty string.
							if (StringUtils.clearSpecialChar(str).length() > 0) {
								weiboEntity.setContent(str);
							} else {
								weiboEntity.setContent("");
							}
						} else {
							weiboEntity.setContent(listJo.getString("content"));
						}

						weiboEntity.setDate(temp);

						tempList.add(weiboEntity);

						// Only the last iteration decides the cursor: ten posts end at i == 9 and
						// keep that post's id, while seven posts end at i == 6 and clear it.
						if (i == 9) {
							weibo_id = _id;
						} else {
							weibo_id = "";
						}
					}
					refreshList(tempList, first);
					fresh_progress.setVisibility(View.GONE);
				}

			} else {
				String msg = jsonObject.getString("msg");
				UIUtil.toastByText(this, msg, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * dateShow is true only on the first entry of each run of equal dates, e.g. dates A, A, B give
	 * true, false, true.
	 */
	public void refreshList(List<WeiboEntity> list, boolean first) {

		if (list.size() == 0) {
			lv_my_trend.setLoadFinish(true);

		} else {

			if (first) {
				String oldDate = "";
				for (WeiboEntity entity : list) {
					String date = entity.getDate();

					if (!date.equals(oldDate)) {
						entity.setDateShow(true);
						oldDate = date;
					} else {
						entity.setDateShow(false);
					}
				}
				weiboEntivityList.addAll(list);

			} else {

				// On later pages the run starts from the last shown entry's date, so a date
				// continuing across pages gets no second header; this reads the last element, so
				// the list must not be empty here.
				WeiboEntity entity = weiboEntivityList.get(weiboEntivityList
						.size() - 1);
				String date = entity.getDate();
				String oldDate = date;
				for (WeiboEntity weiboEntity : list) {
					String date2 = weiboEntity.getDate();

					if (!date2.equals(oldDate)) {
						weiboEntity.setDateShow(true);
						oldDate = date2;
					} else {
						weiboEntity.setDateShow(false);
					}
				}
				weiboEntivityList.addAll(list);
			}

			adapter.notifyDataSetChanged();
			// An empty cursor means the last page: loading is marked finished; otherwise the list
			// is marked as having more to load.
			if (weibo_id.equals("")) {
				fresh_progress.setVisibility(View.GONE);
				lv_my_trend.setLoadFinish(true);
			} else {
				lv_my_trend.setLoadFinish(false);
			}
			System.out.println("weibo_id=1111==" + weibo_id);
		}

	}

	/**
	 * Parses the XML with XmlPullParser and lets MsgContentResp extract the text; any exception
	 * yields "".
	 */
	public String XMLToString(String str) {
		String content = "";
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = xmlPullParserFactory.newPullParser();
			parser.setInput(new StringReader(str));
			MsgContentResp msgContentResp = new MsgContentResp();
			content = msgContentResp.httpCallBack(parser);
		} catch (Exception e) {

		}

		return content;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code once the result is RESULT_OK, building a local post dated now
		// from the returned content and image paths.
		if (resultCode == RESULT_OK) {
			new ArrayList<CharSequence>();
			ArrayList<CharSequence> imgsPathList = data
					.getCharSequenceArrayListExtra("imgsPathList");
			String content = data.getExtras().getString("content");
			System.out.println("content===" + content + ",,,imgsPathList.size()==="
					+ imgsPathList.size());
			long time = System.currentTimeMillis();
			String today = (String) DateFormat.format("yyyy-M-dd", time);
			WeiboEntity entity = new WeiboEntity();
			List<PicEntity> pic = new ArrayList<>();
			entity.setDate(today);
			entity.setTime(time);
			entity.setAddTrendShow(true);
			if (imgsPathList != null && imgsPathList.size() > 0) {
				for (int i = 0; i < imgsPathList.size(); i++) {
					PicEntity picEntity = new PicEntity();
					picEntity.setUrl("file://" + imgsPathList.get(i).toString());
					pic.add(picEntity);
				}

			}
			entity.setPicUrls(pic);

			if (content.contains("<")) {
				String str = XMLToString(content);
				String str2 = StringUtils.clearSpecialChar(str);
				if (str2.length() > 0) {
					entity.setContent(str);
				} else {
					entity.setContent("");
				}
			} else {
				entity.setContent(content);
			}

			// Inserted at index 1, after the entry at index 0, which in self mode is the add-post
			// placeholder.
			weiboEntivityList.add(1, entity);

			// The cursor is reset to the _id of the last list entry, so the next pull-up continues
			// after it.
			weibo_id = weiboEntivityList.get(weiboEntivityList.size() - 1)
					.get_id();
			System.out.println("weibo_id=2222==" + weibo_id);
			adapter.notifyDataSetChanged();

		}
	}


	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onPullDownToRefresh() {
		// Pull-down reloads from the newest posts, because first=true sends no cursor and clears
		// the lists on success.
		initHttp(weibo_id, true);
	}

	@Override
	public void onPullUpToRefresh() {
		// Pull-up loads the page after the current cursor, or stops at once when the cursor is
		// empty.
		initHttp(weibo_id, false);
	}
}
