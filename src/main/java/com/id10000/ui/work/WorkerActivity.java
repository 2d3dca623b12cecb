package com.id10000.ui.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.work.ApplyTypeAdapter;
import com.id10000.adapter.work.WorkerAdapter;
import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.NoScrollGridView;
import com.id10000.http.WorkHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkerActivity extends BaseActivity
{
	
	private LinearLayout work_back;
	private TextView nian;
	private TextView yueday;
	private TextView soulsoup;
	private NoScrollGridView gridview;
	
	private List<Icon> list = new ArrayList<Icon>();  
	private Calendar mCalendar = Calendar.getInstance();
	private WorkerAdapter adapter;
	private FinalDb db;
	
	private String oa_url;
	private List<ApplyTypeEntity> atList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		activity = this;
		layoutId = R.layout.fragment_worker;
		super.onCreate(savedInstanceState);
		oa_url = getResources().getString(R.string.oa_url);
		db = FinalDb.create(this);
		initView();
		initListener();
		initData();
		
		WorkHttp.getInstance().workbench(db, null, this, null);
		WorkHttp.getInstance().getUserApplyType(db, this, null, null);
		WorkHttp.getInstance().getBossWorkBench(null, this, null);
	}
	
	public void initView()
	{
		work_back = (LinearLayout) findViewById(R.id.work_back);
		nian = (TextView) findViewById(R.id.nian);
		yueday = (TextView) findViewById(R.id.yueday);
		soulsoup = (TextView) findViewById(R.id.soulsoup);
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
	}
	
	public void initData()
	{
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		nian.setText(mCalendar.get(Calendar.YEAR) + "");
		yueday.setText((mCalendar.get(Calendar.MONTH) + 1) + "月" + mCalendar.get(Calendar.DAY_OF_MONTH) + "日");
		
		atList = db.findAllByWhere(ApplyTypeEntity.class, "uid='"+StringUtils.getUid()+"' and coid="+StringUtils.getCoid());
		
		for (int i = 1; i < 10; i++)
		{
			if(i==3){//考勤统计
				if(!StringUtils.hasThisAccess(4096)){
					continue;
				}
			}
			
			Icon entity = new Icon();
			entity.index = i;
			if (i == 1)
			{
				entity.icon = R.drawable.idapp_toexamine2;
				entity.name = R.string.work1;
			}
			else if (i == 2)
			{
				entity.icon = R.drawable.idapp_myapply2;
				entity.name = R.string.work2;
			}
			else if (i == 3)
			{
				entity.icon = R.drawable.idapp_attendancestatistics2;
				entity.name = R.string.work3;
			}
			else if (i == 4)
			{
				entity.icon = R.drawable.idapp_todotask2;
				entity.name = R.string.work4;
			}
			else if (i == 5)
			{
				entity.icon = R.drawable.idapp_assigntask2;
				entity.name = R.string.work5;
			}
			else if (i == 6)
			{
				entity.icon = R.drawable.idapp_wantreimbursement2;
				entity.name = R.string.work6;
			}
			else if (i == 7)
			{
				entity.icon = R.drawable.idapp_wantdayoff2;
				entity.name = R.string.work7;
			}
			else if (i == 8)
			{
				entity.icon = R.drawable.idapp_organizemeeting2;
				entity.name = R.string.work8;
			}
			else if (i == 9)
			{
				entity.icon = R.drawable.idapp_sendapply2;
				entity.name = R.string.work11;
			}
			list.add(entity);
		}
		adapter = new WorkerAdapter(list, this);
		gridview.setAdapter(adapter);
	}
	
	/**
	 * 设置未读标记 （小红点儿）
	 * 
	 * @param tip
	 *            未读数量，长度不为6时全部清零
	 */
	public void setTip(int[] tip)
	{
		for (Icon entity : list)
		{
			
			if (tip == null || tip.length != 6)
			{
				entity.unview = 0;
			}
			else
			{
				switch (entity.index)
				{
					case 1:
						entity.unview = tip[0];
						break;
					case 2:
						entity.unview = tip[4];
						break;
					case 3:
						entity.unview = tip[3];
						break;
					case 4:
						entity.unview = tip[5];
						break;
					default:
						break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initListener()
	{
		
		work_back.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		gridview.setOnItemClickListener(new OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Icon entity = (Icon) parent.getItemAtPosition(position);
				iconClick(entity.index);
			}
		});
	}
	
	private void iconClick(int index)
	{
		Intent intent = new Intent();
		switch (index)
		{
			case 1:// 待审批
				intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
				intent.putExtra("leftText", R.string.work);
				intent.putExtra("url", oa_url+"/my/apply");
				intent.putExtra("contentText", R.string.work1);
				startActivityForResult(intent, 6);
				break;
			case 2:// 我的申请
				intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
				intent.putExtra("leftText", R.string.work);
				intent.putExtra("url", oa_url+"/apply/?state_id=0");
				intent.putExtra("contentText", R.string.work2);
				startActivityForResult(intent, 6);
				break;
			case 3:// 考勤统计
				intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
				intent.putExtra("leftText", R.string.work);
				intent.putExtra("url", oa_url+"/report/index");
				intent.putExtra("contentText", R.string.work3);
				startActivityForResult(intent, 6);
				break;
			case 4:// 待办任务
				intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
				intent.putExtra("leftText", R.string.work);
				intent.putExtra("url", oa_url+"/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
				intent.putExtra("contentText", R.string.work4);
				startActivityForResult(intent, 6);
				break;
			case 5:// 发起任务
				intent.setClass(WorkerActivity.this, TaskLaunchActivity.class);
				startActivityForResult(intent, 6);
				break;
			case 6:// 报销申请
				createDialog(8);
				break;
			case 7:// 请假申请
				createDialog(1);
				break;
			case 8:// 组织会议
				intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
				intent.putExtra("leftText", R.string.work);
				intent.putExtra("url", oa_url+"/meeting/mt_launch");
				intent.putExtra("contentText", R.string.work8);
				startActivityForResult(intent, 6);
				break;
			case 9:// 发送申请
				createDialog(-1);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 6:// 从工作台打开的页面返回后刷新
					WorkHttp.getInstance().getBossWorkBench(null, this, null);
					break;
				default:
					break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void createDialog(final int mid){
		
		List<ApplyTypeEntity> atList2 = new ArrayList<ApplyTypeEntity>();
		if(atList!=null && atList.size() > 0){
			for (ApplyTypeEntity at : atList)
			{
				if(mid==at.getMid()){
					atList2.add(at);
				}
			}
		}
		
		if(atList2.size()==1){
			Intent intent = new Intent();
			intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
			intent.putExtra("leftText", R.string.work);
			intent.putExtra("url", atList2.get(0).getUrl());
			intent.putExtra("content", atList2.get(0).getName());
			startActivityForResult(intent, 6);
		}else if(atList2.size() >1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ListView listview = (ListView) view.findViewById(R.id.listview);
			ApplyTypeAdapter adapter = new ApplyTypeAdapter(atList2, this);
			listview.setAdapter(adapter);
			Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
			
			if(mid==-1){
				title.setText("请选择申请类型");
			}else if(mid==1){
				title.setText("请选择请假类型");
			}else if(mid==8){
				title.setText("请选择报销类型");
			}
			
			listview.setOnItemClickListener(new OnItemClickListener()
			{
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					ApplyTypeEntity entity = (ApplyTypeEntity) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.setClass(WorkerActivity.this, TrendsDetailActivity.class);
					intent.putExtra("leftText", R.string.work);
					intent.putExtra("url", entity.getUrl());
					intent.putExtra("content", entity.getName());
					startActivityForResult(intent, 6);
				}
			});
			cancelBT.setOnClickListener(new OnClickListener()
			{
	
				@Override
				public void onClick(View v)
				{
					if (dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
	
			dialog.show();
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);

		}else{
			UIUtil.toastById(R.string.noapplytype, Toast.LENGTH_SHORT);
		}
		
	}

	public void setAtList(List<ApplyTypeEntity> atList)
	{
		this.atList = atList;
	}

	public void setwEntity(WorkEntity wEntity)
	{
		if(wEntity!=null && StringUtils.isNotEmpty(wEntity.getSoulsoup())){
			soulsoup.setText(Html.fromHtml(wEntity.getSoulsoup()));
		}
	}

}
