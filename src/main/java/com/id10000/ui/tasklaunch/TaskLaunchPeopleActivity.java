/*
 * Lets the user pick the people for a task in four roles, numbered 1 to 4, plus the reward
 * settings, and returns them to the caller as result extras. Each role is kept twice: as a grid
 * list (list1–list4 with TaskPeopleAdapter) and as a list-view list (list21–list24 with
 * TaskPeople2Adapter). Both lists of a role hold the same person objects, and each ends with
 * sentinel entries for its add and delete buttons. rewards_type decides which of the two layouts
 * is visible. Launch extras seed the lists in initPage, member and reward results arrive through
 * onActivityResult, and the public delPeople and updateMoney edit the lists in place. The confirm
 * button validates the lists and builds the result with getReturnIntent, while back and close go
 * through createFinishDialog.
 */
package com.id10000.ui.tasklaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.tasklaunch.TaskPeople2Adapter;
import com.id10000.adapter.tasklaunch.TaskPeopleAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.MyGridView;
import com.id10000.frame.ui.NoScrollListView;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.nineoldandroids.view.ViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：发布人员
 */
public class TaskLaunchPeopleActivity extends BaseActivity {

	private ImageView back;
	private TextView close;
	private MyGridView grid1, grid2, grid3, grid4;
	/**
	 * Each grid adapter wraps the list with the same number, in role order 1 to 4.
	 */
	private TaskPeopleAdapter adapter1, adapter2, adapter3, adapter4;// 负责人、执行人、督察人、考核人
	/**
	 * Holds the type 1 people followed by the sentinels appended by tasklaunch_add: an isadd entry
	 * and, when anyone precedes it, a separate isdelete entry. One person therefore gives size 3
	 * and an empty role gives size 1.
	 */
	private List<TaskPeople>  list1 = new ArrayList<TaskPeople>();
	private List<TaskPeople>  list2 = new ArrayList<TaskPeople>();
	private List<TaskPeople>  list3 = new ArrayList<TaskPeople>();
	private List<TaskPeople>  list4 = new ArrayList<TaskPeople>() ;

	/**
	 * Request code matched in onActivityResult for member-selection results.
	 */
	public final int MEMBER_RESULTCODE = 2;
	/**
	 * Request code used to start TaskLaunchRewardActivity and to match its result.
	 */
	public final int REWARD_RESULTCODE = 3;
	private TextView right;

	/**
	 * Each list-view adapter wraps the list with the same two-digit number, in role order 1 to 4.
	 */
	private   TaskPeople2Adapter adapter21, adapter22, adapter23, adapter24;// 负责人、执行人、督察人、考核人
	private NoScrollListView listview1,listview2,listview3,listview4;
	/**
	 * Holds the same type 1 person objects as list1 but ends in a single sentinel from
	 * tasklaunch_add2. That sentinel carries isadd and, when people precede it, isdelete as well,
	 * so one person gives size 2.
	 */
	private List<TaskPeople>list21 = new ArrayList<TaskPeople>();
	private List<TaskPeople>list22 = new ArrayList<TaskPeople>() ;
	private List<TaskPeople>list23 = new ArrayList<TaskPeople>() ;
	private List<TaskPeople>list24 = new ArrayList<TaskPeople>() ;

	/**
	 * 1 and 2 select the two reward layouts. Any other value means no reward: the reward icon is
	 * hidden and the grid layout is shown.
	 */
	public  int rewards_type ; 
	/**
	 * Only checked for being non-empty and passed through. Under rewards_type 1 a non-empty value
	 * makes an assessor in list4 mandatory.
	 */
	private String rewards ;
	/**
	 * In updateMoney, 1 shows and keeps only jmoney, 2 only fmoney, and 3 both.
	 */
	public  int reward_jctype;
	/**
	 * Chooses which roles receive the default amounts: 1 executors, 2 heads, 3 both.
	 */
	public  int reward_rytype ;
	/**
	 * Default amounts given to newly chosen people and, under rewards_type 2, pushed onto existing
	 * ones when a reward result arrives.
	 */
	private float reward_jmoney ;
	private float reward_fmoney ; 
	/**
	 * Tapping this row opens createSelectRewardView through onClick.
	 */
	private RelativeLayout reward_ry;//选择奖惩类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity  = this ;
		layoutId  = R.layout.activity_tasklaunchpeople ;
		super.onCreate(savedInstanceState);

		// initView must run before initPage, because initPage fills the lists and notifies the
		// adapters that initView creates.
		initView();
		initPage();
	}

	private void initView() {
		// Back and close both go through createFinishDialog, so unsaved reward settings can
		// trigger a confirmation.
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createFinishDialog();
			}
		});
		close = (TextView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createFinishDialog();
			}
		});

		// Confirm button: validates the visible role lists and returns the selection with
		// RESULT_OK.
		right = (TextView) findViewById(R.id.right);
		right.setOnTouchListener(new ButtonTouchListener());
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A size below 2 means no real person: an empty grid list holds only its add
				// sentinel, while one person already brings it to 3 (person, add, delete).
				if(rewards_type==1){
					if(list1.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "请选择负责人", Toast.LENGTH_SHORT);
						return ;
					}
					if(list2.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "请选择执行人", Toast.LENGTH_SHORT);
						return ;
					}
					// Under rewards_type 1 an assessor is required only when a rewards text was
					// set.
					if(StringUtils.isNotEmpty(rewards) && list4.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "已设置奖惩任务，请选择审批人", Toast.LENGTH_SHORT);
						return ;
					}
				}else if(rewards_type==2){
					// For rewards_type 2 the list-view lists are checked instead. An empty one
					// holds only its combined sentinel, so its size is 1.
					if(list21.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "请选择负责人", Toast.LENGTH_SHORT);
						return ;
					}
					if(list22.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "请选择执行人", Toast.LENGTH_SHORT);
						return ;
					}
					// Any head or executor with a positive jmoney or fmoney counts as a reward,
					// which makes an assessor in list24 mandatory. Example: a single executor with
					// fmoney 0.5 while list24 holds only its sentinel blocks confirmation.
					boolean norewards = true ;
					for(TaskPeople tc:list21){//负责人
						if(tc.jmoney>0||tc.fmoney>0){
							norewards = false ;
						}
					}
					for(TaskPeople tc:list22){//执行人
						if(tc.jmoney>0||tc.fmoney>0){
							norewards = false ;
						}
					}
					if(!norewards && list24.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "已设置奖惩任务，请选择审批人", Toast.LENGTH_SHORT);
						return ;
					}
				}else{
					// Without a reward type only a head and an executor are required.
					if(list1.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "请选择负责人", Toast.LENGTH_SHORT);
						return ;
					}
					if(list2.size()<2 ){
						UIUtil.toastByText(TaskLaunchPeopleActivity.this, "请选择执行人", Toast.LENGTH_SHORT);
						return ;
					}
				}

				// Hides the keyboard before the result is set and the activity finishes.
				UIUtil.closeSoftKeyboard(TaskLaunchPeopleActivity.this);

				//返回用户选择的人员
				setResult(Activity.RESULT_OK, getReturnIntent());
				finish();
			}
		});


		reward_ry = (RelativeLayout) findViewById(R.id.reward_ry);
		grid1 = (MyGridView) findViewById(R.id.grid1);
		grid2 = (MyGridView) findViewById(R.id.grid2);
		grid3 = (MyGridView) findViewById(R.id.grid3);
		grid4 = (MyGridView) findViewById(R.id.grid4);
		listview1 = (NoScrollListView) findViewById(R.id.listview1);
		listview2 = (NoScrollListView) findViewById(R.id.listview2);
		listview3 = (NoScrollListView) findViewById(R.id.listview3);
		listview4 = (NoScrollListView) findViewById(R.id.listview4);

		// The adapters keep references to these list objects. initPage, delPeople and
		// onActivityResult therefore change the lists in place and then call notifyDataSetChanged,
		// rather than assigning new lists.
		adapter1 = new TaskPeopleAdapter(list1,options,this);
		adapter2 = new TaskPeopleAdapter(list2,options,this);
		adapter3 = new TaskPeopleAdapter(list3,options,this);
		adapter4 = new TaskPeopleAdapter(list4,options,this);
		grid1.setAdapter(adapter1);
		grid2.setAdapter(adapter2);
		grid3.setAdapter(adapter3);
		grid4.setAdapter(adapter4);

		adapter21 = new TaskPeople2Adapter(list21,options,this);
		adapter22 = new TaskPeople2Adapter(list22,options,this);
		adapter23 = new TaskPeople2Adapter(list23,options,this);
		adapter24 = new TaskPeople2Adapter(list24,options,this);
		listview1.setAdapter(adapter21);
		listview2.setAdapter(adapter22);
		listview3.setAdapter(adapter23);
		listview4.setAdapter(adapter24);

		// The activity itself is the listener; the click lands in onClick, which dispatches on the
		// view id.
		reward_ry.setOnClickListener(this);
	}

	private void initPage() {
		// When the launching intent lacks these extras, the defaults are no reward type,
		// reward_jctype 1, reward_rytype 1 and zero amounts.
		rewards_type = getIntent().getIntExtra("rewards_type",0);
		rewards  = getIntent().getStringExtra("rewards");
		reward_jctype = getIntent().getIntExtra("reward_jctype",1);
		reward_rytype = getIntent().getIntExtra("reward_rytype",1);
		reward_jmoney = getIntent().getFloatExtra("reward_jmoney",0);
		reward_fmoney = getIntent().getFloatExtra("reward_fmoney",0);

		// Each incoming person is sorted by its type into both its grid list and its list-view
		// list as the same object, so money set through one list shows in the other. Types outside
		// 1–4 are dropped.
		ArrayList<TaskPeople>peoplelist = getIntent().getParcelableArrayListExtra("peoplelist");
		ImageView reward = (ImageView) findViewById(R.id.reward);
		LinearLayout taskpeople_ptly = (LinearLayout) findViewById(R.id.taskpeople_ptly);
		LinearLayout taskpeople_hbly = (LinearLayout) findViewById(R.id.taskpeople_hbly);
		
		if(peoplelist!=null&&peoplelist.size()>0){
			for(TaskPeople tp:peoplelist){
				switch(tp.type){
				case 1:
					list1.add(tp);
					list21.add(tp);
					break;
				case 2:
					list2.add(tp);
					list22.add(tp);
					break;
				case 3:
					list3.add(tp);
					list23.add(tp);
					break;
				case 4:
					list4.add(tp);
					list24.add(tp);
					break;
				}
			}
		}

		// Sentinels must be appended after the people. tasklaunch_add and tasklaunch_add2 decide
		// on the delete entry from the list size at that moment, and getReturnIntent treats the
		// last list-view element as the sentinel.
		tasklaunch_add(1);
		tasklaunch_add(2);
		tasklaunch_add(3);
		tasklaunch_add(4);
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		adapter4.notifyDataSetChanged();

		tasklaunch_add2(1);
		tasklaunch_add2(2);
		tasklaunch_add2(3);
		tasklaunch_add2(4);
		adapter21.notifyDataSetChanged();
		adapter22.notifyDataSetChanged();
		adapter23.notifyDataSetChanged();
		adapter24.notifyDataSetChanged();

		// The same three-way layout switch is repeated when a reward result arrives in
		// onActivityResult.
		if(rewards_type==1){
			reward.setVisibility(View.VISIBLE);
			reward.setImageResource(R.drawable.icon_reward);
			taskpeople_ptly.setVisibility(View.VISIBLE);
			taskpeople_hbly.setVisibility(View.GONE);
		}else if(rewards_type==2){
			reward.setVisibility(View.VISIBLE);
			reward.setImageResource(R.drawable.icon_rewardhb);
			taskpeople_ptly.setVisibility(View.GONE);
			taskpeople_hbly.setVisibility(View.VISIBLE);
		}else{
			reward.setVisibility(View.GONE);
			taskpeople_ptly.setVisibility(View.VISIBLE);
			taskpeople_hbly.setVisibility(View.GONE);
		}


	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only reward_ry is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reward_ry://选择奖惩类型
			createSelectRewardView();
			break;
		}
	}

	/**
	 * Reuses a two-row picker layout with its rows relabelled to choose the reward kind. Either
	 * row opens TaskLaunchRewardActivity under REWARD_RESULTCODE.
	 */
	private void createSelectRewardView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_selectpic, null);
		RelativeLayout cameraButton = (RelativeLayout) view
				.findViewById(R.id.camera);
		TextView textView_camera = (TextView) view
				.findViewById(R.id.textView_camera);
		RelativeLayout pictureButton = (RelativeLayout) view
				.findViewById(R.id.select_picture);
		TextView textView_picture = (TextView) view
				.findViewById(R.id.textView_picture);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		textView_camera.setText("红包奖惩");
		textView_picture.setText("普通奖惩");
		// This row asks for rewards_type 2 and passes along the current jctype, rytype and default
		// amounts.
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(TaskLaunchPeopleActivity.this, TaskLaunchRewardActivity.class);
				intent.putExtra("rewards_type", 2);
				intent.putExtra("reward_jctype", reward_jctype);
				intent.putExtra("reward_rytype", reward_rytype);
				intent.putExtra("reward_jmoney", reward_jmoney);
				intent.putExtra("reward_fmoney", reward_fmoney);
				startActivityForResult(intent, REWARD_RESULTCODE);
			}
		});
		// This row asks for rewards_type 1 and passes along only the rewards text.
		pictureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(TaskLaunchPeopleActivity.this, TaskLaunchRewardActivity.class);
				intent.putExtra("rewards_type", 1);
				intent.putExtra("rewards", rewards);
				startActivityForResult(intent, REWARD_RESULTCODE);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The content view is set after show, and the window gravity and size after that, so the
		// sheet sits full-width at the bottom.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * Appends the grid sentinels for one type: always an isadd entry, then an isdelete entry only
	 * if the list now holds more than that add entry. Example: list2 with two people becomes [p,
	 * p, add, delete], and an empty list2 becomes [add]. Old sentinels must already be gone, as
	 * they are in initPage and after the clear in onActivityResult. Types other than 1–4 do
	 * nothing.
	 */
	private void tasklaunch_add(int type) {

		switch(type){
		case 1:
			TaskPeople entity1 = new TaskPeople();
			entity1.isadd = true;
			entity1.type = 1 ;
			list1.add(entity1);
			if(list1.size()>1){
				TaskPeople entity11 = new TaskPeople();
				entity11.isdelete = true;
				entity11.type = 1 ;
				list1.add(entity11);
			}
			break ;
		case 2:
			TaskPeople entity2 = new TaskPeople();
			entity2.isadd = true;
			entity2.type = 2 ;
			list2.add(entity2);
			if(list2.size()>1){
				TaskPeople entity22 = new TaskPeople();
				entity22.isdelete = true;
				entity22.type = 2 ;
				list2.add(entity22);
			}
			break ;
		case 3:
			TaskPeople entity3 = new TaskPeople();
			entity3.isadd = true;
			entity3.type = 3 ;
			list3.add(entity3);
			if(list3.size()>1){
				TaskPeople entity33 = new TaskPeople();
				entity33.isdelete = true;
				entity33.type = 3 ;
				list3.add(entity33);
			}
			break ;
		case 4:
			TaskPeople entity4 = new TaskPeople();
			entity4.isadd = true;
			entity4.type = 4 ;
			list4.add(entity4);
			if(list4.size()>1){
				TaskPeople entity44 = new TaskPeople();
				entity44.isdelete = true;
				entity44.type = 4 ;
				list4.add(entity44);
			}
			break ;
		}
	}

	/**
	 * Appends one combined sentinel for the type, with isdelete set only when people precede it.
	 * This gives [p, add+delete] for one person and [add] for none.
	 */
	private void tasklaunch_add2(int type) {
		switch(type){
		case 1:
			TaskPeople entity1 = new TaskPeople();
			entity1.type = 1 ;
			entity1.isadd = true ;
			if(list21.size()>0){
				entity1.isdelete = true;
			}
			list21.add(entity1);
			break ;
		case 2:
			TaskPeople entity2 = new TaskPeople();
			entity2.type = 2 ;
			entity2.isadd = true ;
			if(list22.size()>0){
				entity2.isdelete = true;
			}
			list22.add(entity2);
			break ;
		case 3:
			TaskPeople entity3 = new TaskPeople();
			entity3.type = 3 ;
			entity3.isadd = true ;
			if(list23.size()>0){
				entity3.isdelete = true;
			}
			list23.add(entity3);
			break ;
		case 4:
			TaskPeople entity4 = new TaskPeople();
			entity4.type = 4 ;
			entity4.isadd = true ;
			if(list24.size()>0){
				entity4.isdelete = true;
			}
			list24.add(entity4);
			break ;
		}
	}

	//删除人员
	public void delPeople(TaskPeople entity){

		// Removes the person with the entity's uid from both lists of its type, matching by uid
		// rather than by object. The size checks run before removal: a grid list of 3 or fewer
		// entries, or a list-view list of 2 or fewer, means this is the last person. In that case
		// delete mode is switched off on the adapter.
		switch(entity.type){
		case 1:
			boolean nodelete1 = false ;
			if(list1.size()<=3){
				nodelete1 = true ;
				adapter1.showdelete = false ;
			}
			// Iterator.remove lets entries be dropped while the list is being walked, without a
			// ConcurrentModificationException.
			Iterator<TaskPeople> iterator1 = list1.iterator();
			while (iterator1.hasNext()) {    
				TaskPeople entity1 = iterator1.next();
				// The isNotEmpty guard keeps entries with an empty uid from matching. With four or
				// more entries, e.g. [A, B, add, delete], only A is removed and the delete
				// sentinel stays. With [A, add, delete], both A and the delete sentinel go,
				// leaving [add].
				if(StringUtils.isNotEmpty(entity1.uid)&&entity1.uid.equals(entity.uid)){
					iterator1.remove(); 
				}else if(entity1.isdelete && nodelete1){//如果只剩2个人-1个删除按钮
					iterator1.remove(); 
				}
			}   
			adapter1.notifyDataSetChanged();

			boolean nodelete21 = false ;
			// Two entries means one person plus the combined sentinel. The sentinel is kept, since
			// it is also the add button, but loses isdelete, so [A, add+delete] becomes [add].
			if(list21.size()<=2){
				nodelete21 = true ;
				adapter21.showdelete = false ;
			}
			Iterator<TaskPeople> iterator21 = list21.iterator();
			while (iterator21.hasNext()) {    
				TaskPeople entity21 = iterator21.next();
				if(StringUtils.isNotEmpty(entity21.uid)&&entity21.uid.equals(entity.uid)){
					iterator21.remove(); 
				}else if(entity21.isdelete && nodelete21){//如果只剩2个人-1个删除按钮
					entity21.isdelete = false ;
				}
			}   
			adapter21.notifyDataSetChanged();
			break ;
		// Cases 2 to 4 repeat the case 1 steps on their own lists and adapters.
		case 2:
			boolean nodelete2 = false ;
			if(list2.size()<=3){
				nodelete2 = true ;
				adapter2.showdelete = false ;
			}
			Iterator<TaskPeople> iterator2 = list2.iterator();
			while (iterator2.hasNext()) {    
				TaskPeople entity2 = iterator2.next();
				if(StringUtils.isNotEmpty(entity2.uid)&&entity2.uid.equals(entity.uid)){
					iterator2.remove(); 
				}else if(entity2.isdelete && nodelete2){//如果只剩2个人-1个删除按钮
					iterator2.remove(); 
				}
			}   
			adapter2.notifyDataSetChanged();

			boolean nodelete22 = false ;
			if(list22.size()<=2){
				nodelete22 = true ;
				adapter22.showdelete = false ;
			}
			Iterator<TaskPeople> iterator22 = list22.iterator();
			while (iterator22.hasNext()) {    
				TaskPeople entity22 = iterator22.next();
				if(StringUtils.isNotEmpty(entity22.uid)&&entity22.uid.equals(entity.uid)){
					iterator22.remove(); 
				}else if(entity22.isdelete && nodelete22){//如果只剩2个人-1个删除按钮
					entity22.isdelete = false ;
				}
			}   
			adapter22.notifyDataSetChanged();
			break ;
		case 3:
			boolean nodelete3 = false ;
			if(list3.size()<=3){
				nodelete3 = true ;
				adapter3.showdelete = false ;
			}
			Iterator<TaskPeople> iterator3 = list3.iterator();
			while (iterator3.hasNext()) {    
				TaskPeople entity3 = iterator3.next();
				if(StringUtils.isNotEmpty(entity3.uid)&&entity3.uid.equals(entity.uid)){
					iterator3.remove(); 
				}else if(entity3.isdelete && nodelete3){//如果只剩2个人-1个删除按钮
					iterator3.remove(); 
				}
			}   
			adapter3.notifyDataSetChanged();

			boolean nodelete23 = false ;
			if(list23.size()<=2){
				nodelete23 = true ;
				adapter23.showdelete = false ;
			}
			Iterator<TaskPeople> iterator23 = list23.iterator();
			while (iterator23.hasNext()) {    
				TaskPeople entity23 = iterator23.next();
				if(StringUtils.isNotEmpty(entity23.uid)&&entity23.uid.equals(entity.uid)){
					iterator23.remove(); 
				}else if(entity23.isdelete&& nodelete23){//如果只剩2个人-1个删除按钮
					entity23.isdelete = false ;
				}
			}   
			adapter23.notifyDataSetChanged();
			break ;
		case 4:
			boolean nodelete4 = false ;
			if(list4.size()<=3){
				nodelete4 = true ;
				adapter4.showdelete = false ;
			}
			Iterator<TaskPeople> iterator4 = list4.iterator();
			while (iterator4.hasNext()) {    
				TaskPeople entity4 = iterator4.next();
				if(StringUtils.isNotEmpty(entity4.uid)&&entity4.uid.equals(entity.uid)){
					iterator4.remove(); 
				}else if(entity4.isdelete && nodelete4){//如果只剩2个人-1个删除按钮
					iterator4.remove(); 
				}
			}   
			adapter4.notifyDataSetChanged();

			boolean nodelete24 = false ;
			if(list24.size()<=2){
				nodelete24 = true ;
				adapter24.showdelete = false ;
			}
			Iterator<TaskPeople> iterator24 = list24.iterator();
			while (iterator24.hasNext()) {    
				TaskPeople entity24 = iterator24.next();
				if(StringUtils.isNotEmpty(entity24.uid)&&entity24.uid.equals(entity.uid)){
					iterator24.remove(); 
				}else if(entity24.isdelete && nodelete24){//如果只剩2个人-1个删除按钮
					entity24.isdelete = false ;
				}
			}   
			adapter24.notifyDataSetChanged();
			break ;
		}
	}

	/**
	 * Cap of 2000 for both amounts: larger stored values are not prefilled, and larger typed
	 * values are cleared.
	 */
	private int maxJmoney =2000 ,maxFmoney = 2000;
	/**
	 * format1 prints two decimals and format2 prints no decimals; which one is used depends on
	 * StringUtils.isFloat2Number.
	 */
	private DecimalFormat format1 = new DecimalFormat( "0.00" ) ;
	private DecimalFormat format2 = new DecimalFormat( "0" ) ;

	//修改金额
	public void updateMoney(final TaskPeople entity){
		// Opens a dialog to edit one person's jmoney and fmoney, showing the fields that
		// reward_jctype allows. The values are written back into the entity only when the sure
		// button is pressed. Because the entity is shared, both of its lists see the change.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_tasklaunch_moneyedit, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final LinearLayout jmoneyly = (LinearLayout) view.findViewById(R.id.jmoneyly);
		final LinearLayout fmoneyly = (LinearLayout) view.findViewById(R.id.fmoneyly);
		final EditText jmoney_et = (EditText) view.findViewById(R.id.jmoney_et);
		final EditText fmoney_et = (EditText) view.findViewById(R.id.fmoney_et);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);

		// A reward_jctype outside 1–3 leaves both fields at whatever visibility the layout
		// defines.
		if(reward_jctype==1){
			jmoneyly.setVisibility(View.VISIBLE);
			fmoneyly.setVisibility(View.GONE);
		}else if(reward_jctype==2){
			jmoneyly.setVisibility(View.GONE);
			fmoneyly.setVisibility(View.VISIBLE);
		}else if(reward_jctype==3){
			jmoneyly.setVisibility(View.VISIBLE);
			fmoneyly.setVisibility(View.VISIBLE);
		}

		// Only amounts in the range (0, 2000] are prefilled: format2 is used when isFloat2Number
		// reports true, two decimals otherwise. A value of 0 or one above the cap leaves the field
		// empty.
		if(entity.jmoney>0&&entity.jmoney<=maxJmoney){
			if(StringUtils.isFloat2Number(entity.jmoney)){
				jmoney_et.setText(format2.format(entity.jmoney));
			}else{
				jmoney_et.setText(format1.format(entity.jmoney));
			}
		}else{
			jmoney_et.setText("");
		}
		if(entity.fmoney>0&&entity.fmoney<=maxFmoney){
			if(StringUtils.isFloat2Number(entity.fmoney)){
				fmoney_et.setText(format2.format(entity.fmoney));
			}else{
				fmoney_et.setText(format1.format(entity.fmoney));
			}
		}else{
			fmoney_et.setText("");
		}


		jmoney_et.setSelection(jmoney_et.getText().length());//设置光标到最后
		// Rebuilds the text as it would look after the edit (dest with dstart..dend replaced by
		// source[start..end]). It returns an empty string to reject the edit or null to accept it.
		// Text ending in a point is accepted unchecked so "12." can be typed; otherwise the text
		// must pass isDecimal and have at most two digits after the point. Example: "12.34" has
		// the point at 2 with length 5, so 2 < 2 fails and the edit is accepted; "12.345" gives 2
		// < 3 and is rejected.
		jmoney_et.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String sourcee = source.toString();
				String destt = dest.toString();
				String dd = destt.substring(0,dstart)+ sourcee.substring(start,end)+destt.substring(dend,destt.length());
				int index = dd.indexOf(".");
				if(index!=dd.length()-1){
					if(!StringUtils.isDecimal(dd)){
						return "";
					}else if(index!=-1 && index<dd.length()-3){
						return "";
					}
				}
				return null;
			}
		},new InputFilter.LengthFilter(7)});
		jmoney_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				EditText jmoney_et = (EditText) dialog.findViewById(R.id.jmoney_et);
				String s  = jmoney_et.getText().toString();
				if(StringUtils.isDecimal(s)&& Float.parseFloat(s)>maxJmoney){
					jmoney_et.setText("");
				}
			}
		});


		fmoney_et.setSelection(fmoney_et.getText().length());//设置光标到最后
		// The fmoney field gets the same filter, length limit and over-cap clearing, bound to
		// maxFmoney.
		fmoney_et.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String sourcee = source.toString();
				String destt = dest.toString();
				String dd = destt.substring(0,dstart)+ sourcee.substring(start,end)+destt.substring(dend,destt.length());
				int index = dd.indexOf(".");
				if(index!=dd.length()-1){
					if(!StringUtils.isDecimal(dd)){
						return "";
					}else if(index!=-1 && index<dd.length()-3){
						return "";
					}
				}
				return null;
			}
		},new InputFilter.LengthFilter(7)});
		fmoney_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				EditText fmoney_et = (EditText) dialog.findViewById(R.id.fmoney_et);
				String s2  = fmoney_et.getText().toString();
				if(StringUtils.isDecimal(s2)&& Float.parseFloat(s2)>maxFmoney){
					fmoney_et.setText("");
				}
			}
		});

		// Cancel dismisses without touching the entity.
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		sureBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or non-decimal text counts as 0. Amounts hidden for the current
				// reward_jctype are forced to 0, and under any other jctype the entity is left
				// unchanged.
				dialog.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				EditText jmoney_et = (EditText) dialog.findViewById(R.id.jmoney_et);
				EditText fmoney_et = (EditText) dialog.findViewById(R.id.fmoney_et);

				String jmoneys = jmoney_et.getText().toString();
				String fmoneys = fmoney_et.getText().toString();
				float jmoney = 0, fmoney = 0;
				if(StringUtils.isDecimal(jmoneys)){
					jmoney = Float.parseFloat(jmoneys); 
				}
				if(StringUtils.isDecimal(fmoneys)){
					fmoney = Float.parseFloat(fmoneys); 
				}
				if(reward_jctype==1){
					entity.jmoney = jmoney;
					entity.fmoney = 0;
				}else if(reward_jctype==2){
					entity.jmoney = 0;
					entity.fmoney = fmoney;
				}else if(reward_jctype==3){
					entity.jmoney = jmoney;
					entity.fmoney = fmoney;
				}

				// Only the list-view adapter of the entity's type is refreshed here.
				switch(entity.type){
				case 1:
					adapter21.notifyDataSetChanged();
					break ;
				case 2:
					adapter22.notifyDataSetChanged();
					break ;
				case 3:
					adapter23.notifyDataSetChanged();
					break ;
				case 4:
					adapter24.notifyDataSetChanged();
					break ;
				}
			}
		});
		//空白区域不能关闭
		dialog.setCanceledOnTouchOutside(false);
		// Back still closes the dialog, discarding the edits just like cancel.
		dialog.setCancelable(true);
		dialog.show();
		// The layout is attached after show at full width, and the keyboard is asked to appear for
		// the amount fields.
		dialog.setContentView(view, lp);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//显示输入法
	}

	//返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. An exception inside a branch is printed, and the
		// rest of that branch is skipped.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				case MEMBER_RESULTCODE://选择人员
					if(data!=null){
						// id carries the role type as text and member carries the chosen people. A
						// non-numeric id leaves type 0, which matches no branch below, so no list
						// is cleared or refilled.
						String id = data.getStringExtra("id");
						String member = data.getStringExtra("member");
						int type = 0 ;
						if(StringUtils.isNumeric(id)){
							type = Integer.parseInt(id);
						}
						// These copies keep the previous type 1 or type 2 list-view entries, so
						// amounts survive for people who are chosen again.
						List<TaskPeople>list21Temp  = new ArrayList<TaskPeople>() ;
						List<TaskPeople>list22Temp  = new ArrayList<TaskPeople>() ;

						// Heads and executors may not be empty. The check comes before the clear,
						// so a rejected result leaves those lists untouched. Supervisors and
						// assessors can be cleared down to nothing. Clearing also drops the
						// sentinels, which are re-appended further down.
						if(type==1){
							if(!StringUtils.isNotEmpty(member)){
								UIUtil.toastByText(this, "负责人不能为空", Toast.LENGTH_SHORT);
								return ;
							}
							list1.clear();
							list21Temp.addAll(list21);
							list21.clear();
						}else if(type==2){
							if(!StringUtils.isNotEmpty(member)){
								UIUtil.toastByText(this, "执行人不能为空", Toast.LENGTH_SHORT);
								return ;
							}
							list2.clear();
							list22Temp.addAll(list22);
							list22.clear();
						}else if(type==3){
							list3.clear();
							list23.clear();
						}else if(type==4){
							list4.clear();
							list24.clear();
						}

						if(StringUtils.isNotEmpty(member)){
							// member is parsed as ';'-separated people, each ','-separated into
							// uid, name, header and hdurl, with missing trailing fields left
							// unset. Example: "u1,n1,h1,url1;u2,n2" yields two people, the second
							// without header or hdurl.
							String[] mm = member.split(";");
							if(mm!=null&&mm.length>0){
								for(String m:mm){
									String[] sm = m.split(",");
									if(sm!=null){
										TaskPeople entity = new TaskPeople();
										entity.isadd = false ;
										entity.type = type;
										if(sm.length>0) entity.uid = sm[0];
										if(sm.length>1) entity.name = sm[1];
										if(sm.length>2) entity.header = sm[2];
										if(sm.length>3) entity.hdurl = sm[3];

										if(type==1){
											list1.add(entity);
											boolean hasThis = false ;
											// A head found by uid in the previous list keeps its
											// old jmoney and fmoney. A new head gets the defaults
											// when reward_rytype is 2 or 3, and otherwise keeps
											// whatever amounts a new TaskPeople starts with.
											for(TaskPeople p21 :list21Temp){
												if(entity.uid.equals(p21.uid)){
													entity.jmoney = p21.jmoney;
													entity.fmoney = p21.fmoney;
													hasThis = true ;
													break ;
												}
											}

											if(!hasThis&&(reward_rytype==2||reward_rytype==3)){//新选的负责人使用默认金额
												entity.jmoney = reward_jmoney;
												entity.fmoney = reward_fmoney;
											}
											list21.add(entity);
										}else if(type==2){
											list2.add(entity);

											boolean hasThis = false ;
											for(TaskPeople p22 :list22Temp){
												if(entity.uid.equals(p22.uid)){
													entity.jmoney = p22.jmoney;
													entity.fmoney = p22.fmoney;
													hasThis = true ;
													break ;
												}
											}

											// New executors get the defaults when reward_rytype is
											// 1 or 3.
											if(!hasThis&&(reward_rytype==1||reward_rytype==3)){
												entity.jmoney = reward_jmoney;
												entity.fmoney = reward_fmoney;
											}
											list22.add(entity);
										}else if(type==3){
											list3.add(entity);
											list23.add(entity);
										}else if(type==4){
											list4.add(entity);
											list24.add(entity);
										}
									}
								}
							}
						}

						// Re-appends the sentinels for this type, since the clear above removed
						// them.
						tasklaunch_add(type);
						tasklaunch_add2(type);
						if(type==1){
							adapter1.notifyDataSetChanged();
							adapter21.notifyDataSetChanged();
						}else if(type==2){
							adapter2.notifyDataSetChanged();
							adapter22.notifyDataSetChanged();
						}else if(type==3){
							adapter3.notifyDataSetChanged();
							adapter23.notifyDataSetChanged();
						}else if(type==4){
							adapter4.notifyDataSetChanged();
							adapter24.notifyDataSetChanged();
						}
					}
					break;
				case REWARD_RESULTCODE://选择奖惩
					// From now on closing the page asks for confirmation.
					saveRewards = true;
					
					// The reward settings returned by TaskLaunchRewardActivity replace the current
					// ones, using the same fallbacks as initPage.
					rewards_type = data.getIntExtra("rewards_type",0);
					reward_jctype = data.getIntExtra("reward_jctype",1);
					reward_rytype = data.getIntExtra("reward_rytype",1);
					reward_jmoney = data.getFloatExtra("reward_jmoney",0);
					reward_fmoney = data.getFloatExtra("reward_fmoney",0);
					rewards = data.getStringExtra("rewards");

					ImageView reward = (ImageView) findViewById(R.id.reward);
					LinearLayout taskpeople_ptly = (LinearLayout) findViewById(R.id.taskpeople_ptly);
					LinearLayout taskpeople_hbly = (LinearLayout) findViewById(R.id.taskpeople_hbly);
					if(rewards_type==1){
						reward.setVisibility(View.VISIBLE);
						reward.setImageResource(R.drawable.icon_reward);
						taskpeople_ptly.setVisibility(View.VISIBLE);
						taskpeople_hbly.setVisibility(View.GONE);
					}else if(rewards_type==2){
						reward.setVisibility(View.VISIBLE);
						reward.setImageResource(R.drawable.icon_rewardhb);
						taskpeople_ptly.setVisibility(View.GONE);
						taskpeople_hbly.setVisibility(View.VISIBLE);

						// For rewards_type 2 the defaults are pushed onto every real person,
						// overwriting earlier per-person edits. rytype 1 zeroes heads and gives
						// executors the defaults, 2 does the reverse, and 3 gives both the
						// defaults. Sentinels are skipped through their isadd or isdelete flag.
						if(reward_rytype==1){//负责人金额清零，执行人使用默认金额
							for(TaskPeople p1:list21){
								if(!p1.isadd&&!p1.isdelete){
									p1.jmoney = 0;
									p1.fmoney = 0;
								}
							}
							for(TaskPeople p2:list22){
								if(!p2.isadd&&!p2.isdelete){
									p2.jmoney = reward_jmoney;
									p2.fmoney = reward_fmoney;
								}
							}

							adapter21.notifyDataSetChanged();
							adapter22.notifyDataSetChanged();
						}else if(reward_rytype==2){
							for(TaskPeople p1:list21){
								if(!p1.isadd&&!p1.isdelete){
									p1.jmoney = reward_jmoney;
									p1.fmoney = reward_fmoney;
								}
							}
							for(TaskPeople p2:list22){
								if(!p2.isadd&&!p2.isdelete){//执行人金额清零
									p2.jmoney = 0;
									p2.fmoney = 0;
								}
							}

							adapter21.notifyDataSetChanged();
							adapter22.notifyDataSetChanged();
						}else if(reward_rytype==3){
							for(TaskPeople p1:list21){
								if(!p1.isadd&&!p1.isdelete){
									p1.jmoney = reward_jmoney;
									p1.fmoney = reward_fmoney;
								}
							}
							for(TaskPeople p2:list22){
								if(!p2.isadd&&!p2.isdelete){
									p2.jmoney = reward_jmoney;
									p2.fmoney = reward_fmoney;
								}
							}
							adapter21.notifyDataSetChanged();
							adapter22.notifyDataSetChanged();
						}
					}else{
						// With no reward type, the icon is hidden and the grid layout is shown;
						// amounts are left as they are.
						reward.setVisibility(View.GONE);
						taskpeople_ptly.setVisibility(View.VISIBLE);
						taskpeople_hbly.setVisibility(View.GONE);
					}

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set on any accepted reward result and never reset here, so every later close goes through
	 * the confirmation dialog.
	 */
	private boolean saveRewards = false;
	
	//关闭页面
	private void createFinishDialog() {
		//提示是否保存
		
		if(saveRewards){
			// Once reward settings have been changed, closing first asks for confirmation.
			// Confirming finishes without calling setResult, so the caller receives a cancelled
			// result with no data; cancelling only dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			View view  = LayoutInflater.from(this).inflate(R.layout.dialog_alert2, null);
			TextView titleTV = (TextView) view.findViewById(R.id.title);
			TextView contentTV = (TextView) view.findViewById(R.id.content);
			LinearLayout checkLy = (LinearLayout) view.findViewById(R.id.checkLy);
			Button sureBT = (Button) view.findViewById(R.id.sureBT);
			Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
			contentTV.setText("您已进行奖惩设置，关闭页面将不保存当前设置，确定关闭吗？");
			sureBT.setText(R.string.sure);
			cancelBT.setText(R.string.cancel);
			titleTV.setVisibility(View.GONE);
			checkLy.setVisibility(View.GONE);
			sureBT.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					UIUtil.closeSoftKeyboard(TaskLaunchPeopleActivity.this);
					finish();
				}
			});
			cancelBT.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					UIUtil.closeSoftKeyboard(TaskLaunchPeopleActivity.this);
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		}else{
			//处理键盘
			UIUtil.closeSoftKeyboard(this);
			// Without reward changes the page closes at once, again without setting a result.
			finish();
		}
	}

	/**
	 * Back is routed to the same confirmation path as the back and close views.
	 */
	@Override
	public void onBackPressed() {
		createFinishDialog();
	}

	/**
	 * On every finger lift, restores full opacity on image views looked up by id: 1000 plus the
	 * index for list1, 2000 for list2, 3000 for list3 and 4000 for list4. For example, ids 1000 to
	 * 1002 are checked when list1 holds 3 entries. Missing ids return null and are skipped. The
	 * event is always passed on to the default dispatch afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP){
			try {

				for(int i=0;i<list1.size();i++){
					ImageView img = (ImageView) findViewById(1000+i);
					if(img!=null){
						if(ViewHelper.getAlpha(img) != 1.0f){
							ViewHelper.setAlpha(img, 1.0f);
						}
					}
				}
				for(int i=0;i<list2.size();i++){
					ImageView img = (ImageView) findViewById(2000+i);
					if(img!=null){
						if(ViewHelper.getAlpha(img) != 1.0f){
							ViewHelper.setAlpha(img, 1.0f);
						}
					}
				}
				for(int i=0;i<list3.size();i++){
					ImageView img = (ImageView) findViewById(3000+i);
					if(img!=null){
						if(ViewHelper.getAlpha(img) != 1.0f){
							ViewHelper.setAlpha(img, 1.0f);
						}
					}
				}
				for(int i=0;i<list4.size();i++){
					ImageView img = (ImageView) findViewById(4000+i);
					if(img!=null){
						if(ViewHelper.getAlpha(img) != 1.0f){
							ViewHelper.setAlpha(img, 1.0f);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	//返回intent
	private Intent getReturnIntent(){

		// Only real people go into the result: sentinels are recognised by isadd or isdelete and
		// skipped.
		ArrayList<TaskPeople>peoplelist = new ArrayList<TaskPeople>();

		StringBuffer sb1 = new StringBuffer();
		// Only the first real head is taken because of the break, so head holds a single uid.
		for(TaskPeople p1 : list1){
			if(p1.type==1&&!p1.isadd&&!p1.isdelete){//负责人
				sb1.append(p1.uid);
				peoplelist.add(p1);
				break; 
			}
		}

		StringBuffer sb2 = new StringBuffer();//执行人
		// Executors are comma-joined. For example, [u1, u2, add, delete] gives "u1,u2" once the
		// trailing comma is cut.
		for(TaskPeople p2 : list2){
			if(p2.type==2&&!p2.isadd&&!p2.isdelete){
				sb2.append(p2.uid).append(",");
				peoplelist.add(p2);
			}
		}
		if(sb2.length()>0) sb2.delete(sb2.length()-1, sb2.length());

		StringBuffer sb3 = new StringBuffer();
		// Supervisors are joined the same way as executors.
		for(TaskPeople p3 : list3){
			if(p3.type==3&&!p3.isadd&&!p3.isdelete){
				sb3.append(p3.uid).append(",");
				peoplelist.add(p3);
			}
		}
		if(sb3.length()>0) sb3.delete(sb3.length()-1, sb3.length());

		StringBuffer sb4 = new StringBuffer();
		// Only the first real assessor is taken, so the comma appended after it is always cut
		// again, leaving one uid.
		for(TaskPeople p4 : list4){
			if(p4.type==4&&!p4.isadd&&!p4.isdelete){
				sb4.append(p4.uid).append(",");
				peoplelist.add(p4);
				break; 
			}
		}
		if(sb4.length()>0) sb4.delete(sb4.length()-1, sb4.length());

		Intent intent  = new Intent();
		intent.putExtra("head", sb1.toString());
		intent.putExtra("execute", sb2.toString());
		intent.putExtra("supervise", sb3.toString());
		intent.putExtra("assess", sb4.toString());

		// The reward settings are echoed back whatever the reward type.
		intent.putExtra("rewards_type",rewards_type);
		intent.putExtra("rewards",rewards);
		intent.putExtra("reward_jctype", reward_jctype);
		intent.putExtra("reward_rytype", reward_rytype);
		intent.putExtra("reward_jmoney", reward_jmoney);
		intent.putExtra("reward_fmoney", reward_fmoney);

		//红包奖惩
		if(rewards_type==2){
			// For rewards_type 2, each role's amounts are serialized as JSON-style text mapping
			// uid to {"1": jmoney, "2": fmoney}. The loop stops before the last element, which
			// must be the sentinel. Example: [A with jmoney 5 and fmoney 0.5, sentinel] gives
			// {"A":{"1":5,"2":0.50}}, provided isFloat2Number accepts 5 but not 0.5.
			StringBuffer sb21 = new StringBuffer();//负责人
			// A list with one element holds only the sentinel, so the text stays empty.
			if(list21!=null&&list21.size()>1){
				sb21.append("{");
				for(int i=0,size = list21.size();i<size-1;i++){
					TaskPeople p21 = list21.get(i);
					sb21.append("\"").append(p21.uid).append("\":{")
					.append("\"1\":");
					if(StringUtils.isFloat2Number(p21.jmoney)){
						sb21.append(format2.format(p21.jmoney));
					}else{
						sb21.append(format1.format(p21.jmoney));
					}
					sb21.append(",\"2\":");
					if(StringUtils.isFloat2Number(p21.fmoney)){
						sb21.append(format2.format(p21.fmoney));
					}else{
						sb21.append(format1.format(p21.fmoney));
					}
					sb21.append("},");
				}
				// Drops the comma after the last entry before closing the brace.
				sb21.delete(sb21.length() - 1, sb21.length());
				sb21.append("}");
			}

			// Executors are serialized the same way as heads.
			StringBuffer sb22 = new StringBuffer();//执行人
			if(list22!=null&&list22.size()>1){
				sb22.append("{");
				for(int i=0,size = list22.size();i<size-1;i++){
					TaskPeople p22 = list22.get(i);
					sb22.append("\"").append(p22.uid).append("\":{")
					.append("\"1\":");
					if(StringUtils.isFloat2Number(p22.jmoney)){
						sb22.append(format2.format(p22.jmoney));
					}else{
						sb22.append(format1.format(p22.jmoney));
					}
					sb22.append(",\"2\":");
					if(StringUtils.isFloat2Number(p22.fmoney)){
						sb22.append(format2.format(p22.fmoney));
					}else{
						sb22.append(format1.format(p22.fmoney));
					}
					sb22.append("},");
				}
				sb22.delete(sb22.length() - 1, sb22.length());
				sb22.append("}");
			}
			
			// These two extras are added only for rewards_type 2.
			intent.putExtra("rewards_head", sb21.toString());
			intent.putExtra("rewards_execute", sb22.toString());
			
		}

		// Carries the selected objects in role order: one head, all executors, all supervisors,
		// then one assessor.
		intent.putParcelableArrayListExtra("peoplelist",peoplelist);
		return intent;
	}
}
