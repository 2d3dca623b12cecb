package com.id10000.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.group.GroupManagerAdapter;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.GroupSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.swipelistview.SwipeListView;
import com.id10000.frame.ui.swipelistview.SwipeListViewListener;
import com.id10000.http.GroupHttp;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's editable friend groups in a swipe list, with a header row for adding a
 * group. Revealing a row's back view offers removal.
 */
public class GroupManagerActivity extends BaseActivity {
	private GroupManagerAdapter adapter;
	private SwipeListView listview;
	private List<GroupEntity> list;
	private FinalDb db;

	/** 屏幕的宽度 */
	private int widthPixels;
	/** 屏幕的密度 */
	private float density;
	private int leftText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		this.layoutId = R.layout.activity_group_manager;
		super.onCreate(savedInstanceState);

		leftText = getIntent().getIntExtra("leftText", R.string.back);
		db = FinalDb.create(this);

		// density converts dp values to pixels for sizes and margins below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		density = dm.density;
		widthPixels = dm.widthPixels;

		// 初始化view
		initView();

		// 得到数据
		list = getGroups();
		// 设置adapter
		adapter = new GroupManagerAdapter(list, this);
		// 添加headerView，必须在setAdapter之前
		listview.addHeaderView(getGroup_add());
		listview.setAdapter(adapter);

		initListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.group_manager);
		listview = (SwipeListView) findViewById(R.id.listview);
		// Leaves 60dp of the row visible when opened. For example, width 1080 px at density 3
		// gives 1080 - 180 = 900 px.
		listview.setOffsetLeft(widthPixels - 60 * density);// 最大滑动距离
	}

	/**
	 * 设置listview的滑动监听
	 */
	private void initListener() {
		// 设置滑动监听
		listview.setSwipeListViewListener(new SwipeListViewListener() {
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// Only one row stays open: every other visible row is closed when a swipe starts.
				int start = listview.getFirstVisiblePosition();
				int end = listview.getLastVisiblePosition();

				for (int i = start; i <= end; i++) {
					if (i != position) {
						listview.closeAnimate(i);
					}
				}
			}

			@Override
			public void onStartClose(int position, boolean right) {

			}

			@Override
			public void onOpened(int position, boolean toRight) {

			}

			@Override
			public void onMove(int position, float x) {

			}

			@Override
			public void onListChanged() {

			}

			@Override
			public void onLastListItem() {

			}

			@Override
			public void onFirstListItem() {

			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Positions include the header row, hence the -1. They are in reverse order, so
				// removing a higher index first leaves the lower ones unshifted.
				for (int position : reverseSortedPositions) {
					list.remove(position - 1);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onClosed(int position, boolean fromRight) {

			}

			@Override
			public void onClickFrontView(int position) {

			}

			@Override
			public void onClickBackView(int position) {
				// Position 0 is the add-group header, so group indexes are position - 1.
				GroupEntity gEntity = list.get(position - 1);
				if (gEntity != null) {
					DbModel model = db.findDbModelBySQL(FriendSql.getInstance().findGroupFCount(StringUtils.getUid(),
							gEntity.getGid()));
					// A group that still has friends is not removed: its row is closed and a tip
					// is shown instead of sending the request.
					if (model != null && model.getInt("count") > 0) {
						listview.closeAnimate(position);
						UIUtil.toastById(R.string.group_remove_tip2, Toast.LENGTH_SHORT);
					} else {
						addHttpHandler(GroupHttp.getInstance().removeGroup(StringUtils.getUid(), gEntity.getGid(),
								position, db, GroupManagerActivity.this));
					}
				}
			}

			@Override
			public void onChoiceStarted() {

			}

			@Override
			public void onChoiceEnded() {

			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {

			}

			@Override
			public int onChangeSwipeMode(int position) {
				return 3;
			}
		});
	}

	/**
	 * 得到添加分组的headerview
	 */
	private View getGroup_add() {
		LinearLayout view = new LinearLayout(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setFocusable(true);
		view.setClickable(true);

		LinearLayout group_add = new LinearLayout(this);
		// The header row is 50dp tall, with a 1 px divider below it.
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * density));
		group_add.setLayoutParams(lp);
		group_add.setGravity(Gravity.CENTER_VERTICAL);
		group_add.setBackgroundResource(R.drawable.list_click);

		ImageView icon_add = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 10);
		layoutParams.rightMargin = (int) (density * 10);
		icon_add.setLayoutParams(layoutParams);
		icon_add.setBackgroundResource(R.drawable.icon_add_btn);

		TextView textview = new TextView(this);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textview.setTextColor(getResources().getColor(R.color.BLACK));
		textview.setText(R.string.group_add);

		group_add.addView(icon_add);
		group_add.addView(textview);

		ImageView line = new ImageView(this);
		layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		line.setLayoutParams(layoutParams);
		line.setBackgroundResource(R.drawable.list_divider);

		view.addView(group_add);
		view.addView(line);

		group_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" means create. There is no gid or name yet.
				createDialog("1", null, null);
			}
		});

		return view;
	}

	/**
	 * 创建dialog
	 * 
	 * @param type
	 *            1--创建 其他--修改
	 */
	public void createDialog(final String type, final String gid, final String gname) {
		listview.closeOpenedItems();
		final Dialog dialog = new Dialog(this, R.style.MyDialog);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_confirm, null);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView title_tip = (TextView) view.findViewById(R.id.title_tip);
		final EditText content = (EditText) view.findViewById(R.id.content);

		if ("1".equals(type)) {
			title.setText(R.string.group_add2);
			title_tip.setText(R.string.group_add2_tip);
		} else {
			title.setText(R.string.group_editname);
			title_tip.setText(R.string.group_editname_tip);
			if (StringUtils.isNotEmpty(gname)) {
				content.setText(gname);
				content.requestFocus(gname.length());
			}
		}

		sureBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an empty name only shows a toast and the
				// user has to reopen the dialog.
				dialog.dismiss();
				String name = content.getText().toString();
				if (!StringUtils.isNotEmpty(name)) {
					UIUtil.toastById(R.string.group_name_hint, Toast.LENGTH_SHORT);
					return;
				}
				if ("1".equals(type)) {
					// The new group's order is the largest numeric orderr plus one, and
					// non-numeric values are ignored. For example, "2", "5", "x" gives "6", and an
					// empty list gives "1".
					int order = 0;
					for (GroupEntity entity : list) {
						String orderr = entity.getOrderr();
						if (StringUtils.isNumeric(orderr)) {
							int orderrr = Integer.parseInt(orderr);
							if (order < orderrr) {
								order = orderrr;
							}
						}
					}
					addHttpHandler(GroupHttp.getInstance().setGroup(StringUtils.getUid(), null, (order + 1) + "", name,
							db, GroupManagerActivity.this));
				} else {
					// An edit without a gid sends nothing.
					if (StringUtils.isNotEmpty(gid)) {
						addHttpHandler(GroupHttp.getInstance().setGroup(StringUtils.getUid(), gid, null, name, db,
								GroupManagerActivity.this));
					}
				}
			}
		});

		cancelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * density);
		lp.rightMargin = (int) (10 * density);
		// Touching outside does not close the dialog, but Back does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view, lp);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Keeps the soft keyboard from staying up after the dialog's input field is gone.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
	}

	/**
	 * Opens the given row after closing every other visible row, keeping at most one row open.
	 */
	public void openAnimate(int position) {
		int start = listview.getFirstVisiblePosition();
		int end = listview.getLastVisiblePosition();

		for (int i = start; i <= end; i++) {
			if (i != position) {
				listview.closeAnimate(i);
			}
		}
		listview.openAnimate(position);
	}

	public void dismiss(int position) {
		// The row is closed before it is dismissed.
		listview.closeAnimate(position);
		listview.dismiss(position);
	}

	/**
	 * Reloads groups from the database and closes any open row first, since the rows may shift.
	 */
	public void flushList() {
		listview.closeOpenedItems();
		list = getGroups();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	private List<GroupEntity> getGroups() {
		List<GroupEntity> groupList = new ArrayList<GroupEntity>();
		List<DbModel> gdbmodelList = db.findDbModelListBySQL(GroupSql.getInstance().findGroups(StringUtils.getUid()));
		for (DbModel model : gdbmodelList) {
			// Rows whose gid is "0", "-1" or "-2" are left out, so they can neither be renamed nor
			// removed here.
			if (!"0".equals(model.getString("gid")) && !"-1".equals(model.getString("gid"))
					&& !"-2".equals(model.getString("gid"))) {
				GroupEntity gEntity = new GroupEntity();
				gEntity.setId(model.getLong("id"));
				gEntity.setUid(model.getString("uid"));
				gEntity.setGid(model.getString("gid"));
				gEntity.setName(model.getString("name"));
				gEntity.setCount(model.getInt("count"));
				gEntity.setOnlineCount(model.getInt("onlinecount"));
				groupList.add(gEntity);
			}
		}
		return groupList;
	}

	@Override
	public void onBackPressed() {
		hideSystemKeyBoard();
		finish();
	}

	@Override
	protected void leftClick() {
		hideSystemKeyBoard();
		finish();
	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideSystemKeyBoard() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// There may be no focused view, in which case no keyboard is hidden.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
