/*
 * Lists the queued entries stored in queueTB for one uid and display value, and lets the user
 * delete one from a bottom dialog. onCreate calls init, initView, initDate and initListener in
 * that order, because loading needs db from init and lv_list from initView. The list is shared by
 * the adapter, the delete handler and a broadcast receiver that removes or updates rows by qid.
 * Each change to the list ends with notifyDataSetChanged. Deleting also clears the entry's
 * queueValueTB rows and broadcasts type 1 to two other screens.
 */
package com.id10000.ui.privatecircle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.privatecircle.QueueListAdapter;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.service.QueueService;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class QueueActivity extends BaseActivity {
	private ListView lv_list;
	private QueueListAdapter adapter;
	/**
	 * Rows handed to the adapter. initDate replaces this initial empty list with the query result,
	 * and later edits call notifyDataSetChanged.
	 */
	private List<QueueEntity> list = new ArrayList<QueueEntity>();
	private List<QueueValueEntity> valueEntities = new ArrayList<QueueValueEntity>();
	private FinalDb db;
	private LinearLayout ll_nonet;
	private ImageView iv_close_net;
	private String uid;
	private int width;
	/**
	 * Taken from the "display" extra (default 0) and used as an exact match on the display column
	 * when loading.
	 */
	public int display = 0;
	private QueueBroadcastReciever queueBroadcastReciever;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_queue;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
		updateNetView(StringUtils.checkNet(activity, false));
	}

	private void init() {
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 67.5 dp to pixels and truncates the result: density 2.0 gives 135, and density
		// 1.5 gives 101 (from 101.25).
		width=(int) (67.5*dm.density);
		// A missing "uid" extra leaves uid null, which String.valueOf in initDate turns into the
		// text "null" in the query.
		uid=getIntent().getStringExtra("uid");
		display=getIntent().getIntExtra("display", 0);
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
		queueBroadcastReciever = new QueueBroadcastReciever();
		registerReceiver(queueBroadcastReciever, filter);
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.send_box);
		lv_list = (ListView) findViewById(R.id.lv_list);
		ll_nonet = (LinearLayout) findViewById(R.id.ll_nonet);
		iv_close_net = (ImageView) findViewById(R.id.iv_close_net);
		
	}

	private void initDate() {
		// escape quotes so the uid cannot break out of the SQL literal
		String safeUid = String.valueOf(uid).replace("'", "''");
		list = db.findAllBySql(QueueEntity.class, "select * from queueTB where uid ='" + safeUid + "' and display="+display);
		
		// Only the first row gets an image count, which is the number of its queueValueTB rows
		// with type 1 and fileState 0. On an empty result this is skipped and the adapter gets an
		// empty list.
		if(list.size()>0){
			DbModel dbModel = db.findDbModelBySQL("select count(id) as count from queueValueTB where qid="+list.get(0).getId()+" and type=1 and fileState =0 ");
			list.get(0).setImgCount(dbModel.getInt("count"));
		}
		
		adapter = new QueueListAdapter(uid,list, width, db,this);
		lv_list.setAdapter(adapter);
	}

	private void initListener() {
		// Closing only hides the banner; a later type 5 broadcast can show it again through
		// updateNetView.
		iv_close_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ll_nonet.setVisibility(View.GONE);
			}
		});
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final QueueEntity entity = (QueueEntity) arg0.getItemAtPosition(position);
				createMenuView( entity,position);
			}
		});
	}
	
	private void createMenuView(final QueueEntity entity,final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_1, null);
		RelativeLayout rl_item1 = (RelativeLayout) view.findViewById(R.id.rl_item1);
		TextView tv_item1 = (TextView) view.findViewById(R.id.tv_item1);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		
		tv_item1.setText(R.string.delete);
		rl_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry and every queueValueTB row whose qid is its id are deleted before the
				// in-memory list changes.
				db.delete(entity);
				db.deleteByWhere(QueueValueEntity.class, "qid="+entity.getId());
				long qid = entity.getId();
				// The row is found again by id. If it is no longer in the list, for example after
				// a type 1 broadcast, index stays -1 and nothing is removed.
				int index = -1;
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getId()==qid){
						index = i;
						break;
					}
				}
				if(index >= 0){
					list.remove(index);
				}
				adapter.notifyDataSetChanged();
				
				// Only deleting the row at index 0, the one whose image count initDate loads,
				// starts QueueService with type 1.
				if(index==0){
					Intent intent =new Intent(activity,QueueService.class);
					intent.putExtra("type", 1);
					activity.startService(intent);
				}
				
				Intent intent2 = new Intent();
				intent2.setAction("com.id10000.ui.privatecircle.PrivateCircleHomeActivity.PrivateCircleBroadcastReciever");
				intent2.putExtra("type", 1);
				sendBroadcast(intent2);
				
				Intent intent3 = new Intent();
				intent3.setAction("com.id10000.ui.TrendsDetailActivity.WebBroadCastReceiver");
				intent3.putExtra("type", 1);
				sendBroadcast(intent3);
				
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// setContentView comes after show(), because showing an AlertDialog installs its own
		// layout and would replace a view set earlier.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * true hides the no-network banner and false shows it. Callers pass the result of
	 * StringUtils.checkNet.
	 */
	public void updateNetView(boolean netState) {
		if (netState) {
			ll_nonet.setVisibility(View.GONE);
		} else {
			ll_nonet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * A receiver registered without a handler runs on the main thread, so it can edit the list and
	 * the adapter directly.
	 */
	public class QueueBroadcastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			long qid = intent.getLongExtra("qid", 0);
			
			// Each branch changes only the first row whose id equals qid. A missing qid is 0. With
			// no match, notifyDataSetChanged still runs.
			if(type ==1){
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getId()==qid){
						list.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}else if(type ==2){		//图片上传
				String imgFile = intent.getStringExtra("imgFile");	
				String content = intent.getStringExtra("content");	
				int progressInt = intent.getIntExtra("progressInt", 0);	
				// imgCount falls back to 1, not 0, when the extra is missing.
				int imgCount = intent.getIntExtra("imgCount", 1);
				
				// A missing imgFile or content extra arrives as null and overwrites the row's
				// value with null.
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getId()==qid){
						list.get(i).setImgFile(imgFile);
						list.get(i).setContent(content);
						list.get(i).setProgressInt(progressInt);
						list.get(i).setImgCount(imgCount);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}else if(type ==3){		//内容上传
				String content = intent.getStringExtra("content");	
				int progressInt = intent.getIntExtra("progressInt", 0);	
				
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getId()==qid){
						list.get(i).setContent(content);
						list.get(i).setProgressInt(progressInt);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}else if(type ==4){
				String content = intent.getStringExtra("content");	
				
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getId()==qid){
						list.get(i).setContent(content);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}else if(type ==5){		//网络状态变化
				updateNetView(StringUtils.checkNet(activity, false));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (queueBroadcastReciever!= null) {
			unregisterReceiver(queueBroadcastReciever);
		}
		super.onDestroy();
	}
}
