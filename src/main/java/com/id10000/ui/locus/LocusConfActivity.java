/*
 * Shows and changes one user's tracking switch and the time windows it covers. On create it reads
 * the saved on/off flag for this uid from the default shared preferences, sets the checkbox from
 * it, and requests the config through LocusHttp, handing it this activity and the database.
 * Ticking the checkbox sends state 1 (on) or 2 (off) through LocusHttp. The public methods
 * updateView, setStateSuccess and setStateFail apply a config reply and the result of a state
 * change. All preference keys end with the uid, so each user keeps separate entries.
 */
package com.id10000.ui.locus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.locus.LocusConfWeekAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.LocusHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.locus.entity.LocusConfEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocusConfActivity extends BaseActivity {
	private ListView lv_list;
	private LocusConfWeekAdapter adapter;
	private FinalDb db;
	private CheckBox cb_locus_user;
	private String uid;
	SharedPreferences prefs;
	private Boolean isSwitch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_locus_conf;
		super.onCreate(savedInstanceState);
		// Order matters: init supplies db, uid and prefs, which initDate reads, and initView finds
		// the views that initDate and initListener use.
		init();
		initView();
		initDate();
		initListener();
	}
	@SuppressWarnings("deprecation")
	private void init() {
		db = FinalDb.create(this);
		uid = this.getIntent().getStringExtra("uid");
		prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.locus_user);
		cb_locus_user = (CheckBox) findViewById(R.id.cb_locus_user);
		lv_list = (ListView) findViewById(R.id.lv_list);
	}

	private void initDate() {
		// The flag defaults to false when nothing is saved for this uid, so a new user starts with
		// the list hidden.
		isSwitch = prefs.getBoolean("locusconfState"+uid, false);
		LocusHttp.getInstance().getUserTrackConf(uid, db, this);
		cb_locus_user.setChecked(isSwitch);
		// The list is only hidden here; when the flag is true it keeps whatever visibility the
		// layout gives it.
		if(!isSwitch){
			lv_list.setVisibility(View.GONE);
		}
	}
	private void initListener() {
		cb_locus_user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The list is shown or hidden at once, before any reply; if the change fails,
				// setStateFail puts the checkbox and list back.
				int state = 2;
				if (cb_locus_user.isChecked()) {
					state = 1;
					lv_list.setVisibility(View.VISIBLE);
				}else{
					lv_list.setVisibility(View.GONE);
				}
				LocusHttp.getInstance().setTrackState(state, LocusConfActivity.this, db);
				
			}
		});
	}
	@SuppressWarnings("deprecation")
	public void setStateSuccess(int state,long next_time) {
		SharedPreferences.Editor editor = prefs.edit();
		// Only switching on stores next_time; switching off leaves any earlier locusconfTime entry
		// as it was.
		if(state==1){
			editor.putBoolean("locusconfState"+uid, true);
			editor.putLong("locusconfTime"+uid, next_time);
			
		}else{
			editor.putBoolean("locusconfState"+uid, false);
		}
		editor.commit();
	}
	public void setStateFail(int state) {
		UIUtil.toastById(this, R.string.opera_fail, Toast.LENGTH_SHORT);
		// state is the state that was requested, so a failed switch-on unchecks the box and hides
		// the list, and a failed switch-off ticks it again and shows the list.
		if(state==1){
			cb_locus_user.setChecked(false);
			lv_list.setVisibility(View.GONE);
		}else{
			cb_locus_user.setChecked(true);
			lv_list.setVisibility(View.VISIBLE);
		}

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			default:
				break;
		}
	}
	public void save(String xzqh){
		
	}
	@SuppressWarnings("deprecation")
	public void updateView(String rst) {
		// With track_type "1", time_data is an array of days: each day adds a header entry (week,
		// sort = day index) and then one entry per [begin, end] pair (sort = pair index). With any
		// other type, time_data is a single object whose pairs become type 2 entries. For example,
		// two days holding one and two pairs give 5 entries.
		try {
			JSONObject obj=new JSONObject(rst);
			String track_type = obj.getString("track_type");
			List<LocusConfEntity> list = new ArrayList<LocusConfEntity>();
			if(track_type.equals("1")){
				JSONArray time_dataJA = obj.getJSONArray("time_data");
				for (int i = 0; i < time_dataJA.length(); i++) {
					JSONObject time_data = time_dataJA.getJSONObject(i);
					String week = time_data.getString("week");
					LocusConfEntity locusConfEntity = new LocusConfEntity();
					locusConfEntity.setWeek(week);
					locusConfEntity.setType(1);
					locusConfEntity.setSort(i);
					list.add(locusConfEntity);
					
					JSONArray timeJA = time_data.getJSONArray("time");
					for (int j = 0; j < timeJA.length(); j++) {
						LocusConfEntity locusConfEntity2 = new LocusConfEntity();
						String begin_time = timeJA.getJSONArray(j).getString(0);
						String end_time = timeJA.getJSONArray(j).getString(1);
						locusConfEntity2.setBeginTime(begin_time);
						locusConfEntity2.setEndTime(end_time);
						locusConfEntity2.setSort(j);
						locusConfEntity2.setType(1);
						list.add(locusConfEntity2);
					}
				}
			}else{
				JSONObject time_data = obj.getJSONObject("time_data");
				JSONArray timeJA = time_data.getJSONArray("time");
				for (int j = 0; j < timeJA.length(); j++) {
					LocusConfEntity locusConfEntity2 = new LocusConfEntity();
					String begin_time = timeJA.getJSONArray(j).getString(0);
					String end_time = timeJA.getJSONArray(j).getString(1);
					locusConfEntity2.setBeginTime(begin_time);
					locusConfEntity2.setEndTime(end_time);
					locusConfEntity2.setSort(j);
					locusConfEntity2.setType(2);
					list.add(locusConfEntity2);
				}
			}
			long next_time = obj.getLong("next_time");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("locusconfTime"+uid, next_time);
			editor.commit();
			adapter = new LocusConfWeekAdapter(list, LocusConfActivity.this);
			lv_list.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void leftClick() {
		
		this.finish();
	}
	@Override
	protected void rightClick() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
