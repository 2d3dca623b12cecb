package com.id10000.ui.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.service.OAAdapter;
import com.id10000.adapter.work.ApplyTypeAdapter;
import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.locus.LocusBossActivity;
import com.id10000.ui.locus.LocusUserActivity;
import com.id10000.ui.service.entity.OAModel;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * OA 主界面：一格一个功能。带 url 的打开网页，带 mid 的先选申请类型，7、9、15、16 打开本地页面。
 */
public class OAActivity extends BaseActivity {

	/** 从锁屏消息进入时为 true，密码锁页面会带上它 */
	public boolean isOnscreen;

	private GridView gridview;
	private OAAdapter adapter;
	private List<OAModel> list = new ArrayList<OAModel>();
	private FinalDb db;
	private String oa_url;
	private int leftText;
	private int content;
	private String sid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_oa;
		super.onCreate(savedInstanceState);
		isOnscreen = getIntent().getBooleanExtra("isOnscreen", false);
		leftText = getIntent().getIntExtra("leftText", R.string.tab_app);
		content = getIntent().getIntExtra("content", R.string.oa);
		sid = getIntent().getStringExtra("sid");
		if (!StringUtils.isNotEmpty(sid)) {
			sid = "1";
		}
		oa_url = getResources().getString(R.string.oa_url);
		db = FinalDb.create(this);
		initView();
		initData();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(content);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	private void initData() {
		list.clear();
		addModel(1, R.drawable.idapp_toexamine2, R.string.work1, oa_url + "/my/apply", 0);
		addModel(2, R.drawable.idapp_myapply2, R.string.work2, oa_url + "/apply/?state_id=0", 0);
		if (StringUtils.hasThisAccess(4096)) {// 考勤统计
			addModel(3, R.drawable.idapp_attendancestatistics2, R.string.work3, oa_url + "/report/index", 0);
		}
		addModel(4, R.drawable.idapp_todotask2, R.string.work4, oa_url + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=", 0);
		addModel(5, R.drawable.idapp_wantreimbursement2, R.string.work6, null, 8);
		addModel(6, R.drawable.idapp_wantdayoff2, R.string.work7, null, 1);
		addModel(8, R.drawable.idapp_organizemeeting2, R.string.work8, oa_url + "/meeting/mt_launch", 0);
		addModel(9, R.drawable.idapp_assigntask2, R.string.work5, null, 0);
		addModel(10, R.drawable.idapp_sendapply2, R.string.work11, null, -1);
		if ("1".equals(StringUtils.getTrack())) {// 我的足迹
			addModel(7, R.drawable.idapp_myfootprint2, R.string.locus_user, null, 0);
		}
		if (StringUtils.hasThisAccess(65536)) {// 员工足迹
			addModel(15, R.drawable.idapp_workerfootprint2, R.string.work12, null, 0);
		}
		addModel(16, R.drawable.idapp_message, R.string.oa, null, 0);
		adapter = new OAAdapter(list, this);
		gridview.setAdapter(adapter);
	}

	private void addModel(int index, int icon, int name, String url, int mid) {
		OAModel model = new OAModel();
		model.index = index;
		model.icon = icon;
		model.name = getResources().getString(name);
		model.url = url;
		model.mid = mid;
		list.add(model);
	}

	@Override
	protected void leftClick() {
		// 从通知进入且只剩本页时，先打开主界面，免得返回后任务为空
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		leftClick();
	}

	public void goPage(String url, String name) {
		Intent intent = new Intent();
		intent.setClass(this, TrendsDetailActivity.class);
		intent.putExtra("leftText", content);
		intent.putExtra("url", url);
		intent.putExtra("content", name);
		startActivity(intent);
	}

	public void goLocusUser() {
		Intent intent = new Intent();
		intent.setClass(this, LocusUserActivity.class);
		intent.putExtra("uid", StringUtils.getUid());
		intent.putExtra("coid", StringUtils.getCoid());
		startActivity(intent);
	}

	public void goLocusBoss() {
		Intent intent = new Intent();
		intent.setClass(this, LocusBossActivity.class);
		intent.putExtra("uid", StringUtils.getUid());
		intent.putExtra("coid", StringUtils.getCoid());
		startActivity(intent);
	}

	public void goTaskLaunch() {
		Intent intent = new Intent();
		intent.setClass(this, TaskLaunchActivity.class);
		startActivity(intent);
	}

	/**
	 * OA 服务号的消息页
	 */
	public void goService() {
		Intent intent = new Intent();
		intent.setClass(this, ServiceActivity.class);
		intent.putExtra("leftText", content);
		intent.putExtra("content", R.string.oa);
		intent.putExtra("sid", sid);
		startActivity(intent);
	}

	/**
	 * mid 为 -1 时是全部申请类型，1 请假，8 报销。只有一种类型时直接打开，多种时先选择。
	 */
	public void createDialog(final int mid) {
		List<ApplyTypeEntity> atList = db.findAllByWhere(ApplyTypeEntity.class, "uid=? and coid=?",
				new String[] { String.valueOf(StringUtils.getUid()), String.valueOf(StringUtils.getCoid()) });
		List<ApplyTypeEntity> atList2 = new ArrayList<ApplyTypeEntity>();
		if (atList != null && atList.size() > 0) {
			for (ApplyTypeEntity at : atList) {
				if (mid == at.getMid()) {
					atList2.add(at);
				}
			}
		}

		if (atList2.size() == 1) {
			goPage(atList2.get(0).getUrl(), atList2.get(0).getName());
		} else if (atList2.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ListView listview = (ListView) view.findViewById(R.id.listview);
			listview.setAdapter(new ApplyTypeAdapter(atList2, this));
			Button cancelBT = (Button) view.findViewById(R.id.cancelBT);

			if (mid == -1) {
				title.setText("请选择申请类型");
			} else if (mid == 1) {
				title.setText("请选择请假类型");
			} else if (mid == 8) {
				title.setText("请选择报销类型");
			}

			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					ApplyTypeEntity entity = (ApplyTypeEntity) parent.getItemAtPosition(position);
					goPage(entity.getUrl(), entity.getName());
				}
			});
			cancelBT.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);

			dialog.show();
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);
		} else {
			UIUtil.toastById(R.string.noapplytype, Toast.LENGTH_SHORT);
		}
	}
}
