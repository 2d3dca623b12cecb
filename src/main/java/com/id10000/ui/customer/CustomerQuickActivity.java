/*
 * Lists quick-reply texts in up to two expandable groups: the user's own replies, and those stored
 * under the user's coid, both read from the local FinalDb. With type 0 the user checks one reply,
 * and the send button returns its text to the caller. With type 1 the bottom bar is hidden, and
 * tapping an own reply opens a copy, edit or delete popup. When nothing is cached, replies are
 * requested through CustomerInfoHttp.getAllUserReply. setList with type 1 replaces the cached rows
 * and rebuilds the groups. cList and cfList are parallel: group i's name map is at cList index i
 * and its replies at cfList index i, and groupid and childid index into both.
 */
package com.id10000.ui.customer;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.CustomerQuickListAdapter;
import com.id10000.db.entity.QuickEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.id10000.http.CustomerInfoHttp;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: CustomerQuickActivity
 * Function: 快捷回复 type 0:发送消息进入的快捷信息列表 1:配置快捷回复进入的快捷信息列表
 */
public class CustomerQuickActivity extends BaseActivity {

	private CopyOfFriendExpandListView listview;
	private Button bt_send;
	private LinearLayout ll_bottom;

	private List<QuickEntity> list = new ArrayList<QuickEntity>(); // 数据
	/**
	 * Together with childid, marks the single checked reply; -1 in both means nothing is selected.
	 */
	private int groupid = -1; // 选中组
	private int childid = -1; // 选中孩子
	/**
	 * 0 selects a reply to send, 1 manages replies; read from the type extra.
	 */
	private int type = 0; // 进入此界面的类型

	private int drawWidth;
	private ProgressBar fresh_progress;
	private float density;

	private String uid; // uid
	/**
	 * Looked up in userTB for uid; it stays null when no row is found.
	 */
	private Long coid; // coid
	private FinalDb db;
	private List<Map<String, String>> cList; // 组
	private List<List<QuickEntity>> cfList; // 数据
	private CustomerQuickListAdapter adapter; // 适配器
	private int widthPixels;
	private int heightPixels;
	private int leftText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		leftText = this.getIntent().getIntExtra("leftText", R.string.back);
		type = this.getIntent().getIntExtra("type", 0);
		activity = this;
		layoutId = R.layout.activity_customer_quick;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		// Converts 20 density-independent pixels to physical pixels, e.g. 40 at density 2.0.
		drawWidth = (int) (20 * density);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		uid = StringUtils.getUid();
		initView();
		initData();
		initListener();
	}

	/**
	 * 
	 * initView:初始化控件 .
	 * 
	 */
	private void initView() {

		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);

		if (type == 1) {
			top_content.setText(R.string.quick_admin);
		} else {
			top_content.setText(R.string.quick);
		}

		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText("新建");

		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		listview = (CopyOfFriendExpandListView) findViewById(R.id.main_companylist);
		bt_send = (Button) findViewById(R.id.bt_send);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		View detailsFoldView = LayoutInflater.from(this).inflate(
				R.layout.item_friend_group, null);
		ImageView group_indicator = (ImageView) detailsFoldView
				.findViewById(R.id.group_indicator);
		group_indicator.setImageResource(R.drawable.group_indicator_click);
		detailsFoldView.setBackgroundResource(R.drawable.white85);
		listview.setHeaderView2(detailsFoldView);

		bt_send.setOnClickListener(this);

		if (type == 1) {
			ll_bottom.setVisibility(View.GONE);
		}
	}

	public void controlView(String addpermit, String addquestion,
			String addanswer) {

	}

	/**
	 * 
	 * initData:初始化数据 .
	 * 
	 */
	private void initData() {
		bt_send.setText(R.string.sure);
		cList = new ArrayList<Map<String, String>>();
		cfList = new ArrayList<List<QuickEntity>>();
		adapter = new CustomerQuickListAdapter(listview, cList, cfList, type,
				activity);
		listview.setAdapter(adapter);
		// Without a positive coid nothing is loaded or requested, and the list stays empty.
		DbModel dbmodel = db
				.findDbModelBySQL("select coid from userTB where uid='" + uid
						+ "'");
		if (dbmodel != null) {
			coid = dbmodel.getLong("coid");
		}

		if (coid != null && coid > 0) {
			// This query only checks whether any cached reply exists; getListMsg then reads own
			// and coid replies separately. With nothing cached, the progress bar shows while the
			// replies are requested from the server.
			List<QuickEntity> mQuickEntities = db.findAllByWhere(
					QuickEntity.class, "uid='" + uid + "' or coid='" + coid
							+ "'");
			// 有数据显示数据
			if (mQuickEntities.size() > 0) {
				getListMsg();
			} else {
				// 正在加载
				fresh_progress.setVisibility(View.VISIBLE);
				updateView();
			}
		}
	}

	/**
	 * 
	 * initListener:初始化监听器 .
	 * 
	 */
	private void initListener() {
		listview.getRefreshableView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// In send mode a tap toggles one selection. Tapping the checked reply
						// clears it; tapping another reply unchecks the old one first. E.g. with
						// (0,2) checked, tapping (1,0) unchecks (0,2) and checks (1,0).
						if (type != 1) {
							// 点击选中状态
							if (groupid == groupPosition
									&& childid == childPosition) {
								groupid = -1;
								childid = -1;
								cfList.get(groupPosition).get(childPosition)
										.setIsCheck(false);
							} else {
								if (groupid != -1 && childid != -1) {
									cfList.get(groupid).get(childid)
											.setIsCheck(false);
								}
								groupid = groupPosition;
								childid = childPosition;
								cfList.get(groupPosition).get(childPosition)
										.setIsCheck(true);
							}
							adapter.notifyDataSetChanged();
						} else {
							// 第一组可复制、编辑、删除
							if (groupPosition == 0
									&& "我的快捷回复".equals(cList.get(0).get("name"))) {
								openDialog(
										v,
										cfList.get(groupPosition)
												.get(childPosition).getWords(),
										cfList.get(groupPosition).get(
												childPosition).getKid());
							}
						}
						// Returning false leaves the click unconsumed by this listener.
						return false;
					}
				});

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// 请求数据
				CustomerInfoHttp.getInstance().getAllUserReply(uid,
						"" + coid, CustomerQuickActivity.this);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.id10000.ui.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_send:
			// 发送快捷回复
			if (groupid != -1 && childid != -1) {
				Intent intent = new Intent();
				intent.putExtra("text", cfList.get(groupid).get(childid)
						.getWords());
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			} else {
				UIUtil.toastByText(activity, "请选择一个快捷回复", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * getListMsg:获取数据 .
	 * 
	 */
	private void getListMsg() {
		if (db != null) {
			list.clear();
			cfList.clear();
			cList.clear();
			// The selection is reset because group and child indices can change on each rebuild,
			// and a stale pair could point past the new lists.
			groupid = -1;
			childid = -1;

			List<QuickEntity> mQuickEntities = db.findAllByWhere(
					QuickEntity.class, "uid='" + uid + "'");

			// A group is added to both lists only when it has replies, which keeps cList and
			// cfList aligned. With no own replies, the coid group becomes index 0.
			if (mQuickEntities.size() > 0) {
				cfList.add(mQuickEntities);

				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "我的快捷回复");
				cList.add(map);
			}
			mQuickEntities = db.findAllByWhere(QuickEntity.class, "coid='"
					+ coid + "'");

			if (mQuickEntities.size() > 0) {
				cfList.add(mQuickEntities);

				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("name", "公用的快捷回复");
				cList.add(map2);
			}
			adapter.setfList(cfList);
			adapter.setgList(cList);
			adapter.notifyDataSetChanged();
			listview.setVisibility(View.VISIBLE);
			// 隐藏正在加载
			fresh_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.id10000.ui.BaseActivity#leftClick()
	 */
	@Override
	protected void leftClick() {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.id10000.ui.BaseActivity#rightClick()
	 */
	@Override
	protected void rightClick() {
		Intent intent = new Intent();
		intent.setClass(activity, CustomerQuickUpdateActivity.class);
		intent.putExtra("leftText", R.string.back);
		intent.putExtra("uid", uid);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * setList:加载数据. type为1时保存并刷新列表
	 * 
	 * @param list2
	 * @param type
	 */
	public void setList(List<QuickEntity> list2, int type) {
		// Replies always accumulate in list, but only a call with type 1 writes them. That call
		// deletes every cached reply for uid or coid, saves all entries accumulated since
		// getListMsg last cleared list (unchecked), rebuilds the groups from the database and ends
		// the refresh. A failed save stops the remaining saves, yet the rebuild still runs. The
		// type parameter shadows the field of the same name.
		list.addAll(list2);
		if (type == 1) {
			db.deleteByWhere(QuickEntity.class, "uid='" + uid + "' or coid='"
					+ coid + "'");
			try {
				for (QuickEntity entity : list) {
					entity.setIsCheck(false);
					db.save(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			getListMsg();
			cancel();
		}
	}

	/**
	 * 
	 * cancel:结束刷新.
	 * 
	 */
	public void cancel() {
		// Takes the list out of its refreshing state by calling both completion methods.
		listview.onRefreshComplete();
		listview.onRefreshFail();
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Request code 1 comes from the new-reply and edit screens. On RESULT_OK the whole reply
		// list is fetched again rather than patched locally.
		if (response == RESULT_OK) {
			switch (request) {
			// 刷新数据
			case 1:
				CustomerInfoHttp.getInstance().getAllUserReply(uid, "" + coid,
						this);
				break;
			default:
				break;
			}
		}
	}

	// 请求数据
	public void updateView() {
		CustomerInfoHttp.getInstance()
				.getAllUserReply(uid, "" + coid, this);

	}

	/**
	 * 工具提示窗口
	 * 
	 * @param v
	 */
	public void openDialog(View v, final String content, final String id) {
		// Builds a popup at the tapped row. Tags l_content1 to l_content3 select its copy, edit
		// and delete items, and the second label is set to R.string.edit.
		final PopupWindow popWindow = UIUtil.createLongPop(activity, v, 1, 2);

		LinearLayout l_content1 = (LinearLayout) popWindow.getContentView()
				.findViewWithTag("l_content1");
		LinearLayout l_content2 = (LinearLayout) popWindow.getContentView()
				.findViewWithTag("l_content2");
		LinearLayout l_content3 = (LinearLayout) popWindow.getContentView()
				.findViewWithTag("l_content3");
		TextView l_iconT2 = (TextView) popWindow.getContentView()
				.findViewWithTag("l_iconT2");
		l_iconT2.setText(R.string.edit);
		l_content1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				int currentapiVersion = Build.VERSION.SDK_INT;
				// android.content.ClipboardManager with ClipData exists from API 11 (HONEYCOMB);
				// older systems use the deprecated android.text.ClipboardManager.setText.
				if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cmb = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cd = ClipData.newPlainText("label", content);
					cmb.setPrimaryClip(cd);
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(content);
				}
				UIUtil.toastById(R.string.hascopy, Toast.LENGTH_SHORT);
			}
		});
		l_content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, CustomerQuickUpdateActivity.class);
				intent.putExtra("leftText", R.string.back);
				intent.putExtra("uid", uid);
				intent.putExtra("id", id);
				intent.putExtra("remark", content);
				// Request code 1 makes a saved edit trigger the reload in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		l_content3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// Deletion uses the reply's kid passed in as id.
				CustomerInfoHttp.getInstance().removeUserReply(uid, id,
						CustomerQuickActivity.this);
			}
		});
		// 在后台线程模拟一次触摸抬起事件
		new Thread(new Runnable() {
			@Override
			public void run() {
				Instrumentation inst = new Instrumentation();
				inst.sendPointerSync(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
			}
		}).start();
	}

}
