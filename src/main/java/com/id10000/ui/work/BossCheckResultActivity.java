/*
 * Shows the result of the check: the current user's stored score, its update time, and a list of
 * the stored detail rows through WorkDetailAdapter. All data is read from the local database once,
 * in onCreate. Tapping a row whose use flag is not 1 shows a short toast, and the back control
 * finishes the activity.
 */
package com.id10000.ui.work;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.work.WorkDetailAdapter;
import com.id10000.db.entity.WorkDetailEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BossCheckResultActivity extends Activity implements View.OnClickListener{
	private LinearLayout work_back;
	private TextView work_content;
	private TextView fen,fen_time;
	private ListView detaillist;
	private FinalDb db;
	private WorkEntity wEntity;
	private WorkDetailAdapter adapter;
	private DisplayImageOptions options;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bosscheckresult);
		UIUtil.updateTranslucentStateResource(this,R.drawable.boss_status);
		db = FinalDb.create(this);
		// The head_default placeholder is shown while loading, for an empty address and on
		// failure; images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		work_back = (LinearLayout) findViewById(R.id.work_back);
		work_content = (TextView) findViewById(R.id.work_content);
		work_content.setText(R.string.checkresult);
		fen = (TextView) findViewById(R.id.fen);
		fen_time = (TextView) findViewById(R.id.fen_time);
		detaillist = (ListView) findViewById(R.id.detaillist);
	}
	private void initData(){
		List<WorkEntity> wlist = db.findAllByWhere(WorkEntity.class, "uid='"+StringUtils.getUid()+"'");
		if (wlist != null && wlist.size() > 0) {
			wEntity = wlist.get(0);
			fen.setText(""+wEntity.getScore());
			// The time is shown as month-day and 24-hour hour:minute, with no year.
			fen_time.setText(DateUtil.longToString("MM-dd HH:mm", wEntity.getUpdatetime()));
		}
		// The adapter gets the list as returned, without the null or empty check used for the
		// summary.
		List<WorkDetailEntity> wdList = db.findAllByWhere(WorkDetailEntity.class, "uid='"+StringUtils.getUid()+"'");
		adapter = new WorkDetailAdapter(wdList, this, options);
		detaillist.setAdapter(adapter);
	}
	
	private void initListener(){
		detaillist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				WorkDetailEntity wd = (WorkDetailEntity) arg0.getItemAtPosition(arg2);
				// Any use value other than 1 gets the nousetip toast; tapping a row with 1 does
				// nothing here.
				if (wd.getUse() != 1) {
					UIUtil.toastById(BossCheckResultActivity.this, R.string.nousetip, Toast.LENGTH_SHORT);
				}
			}
		});
		work_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_back:
			finish();
			break;
		default:
			break;
		}
	}
}
