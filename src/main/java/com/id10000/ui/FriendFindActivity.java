/*
 * Searches users by keyword and lists the results page by page. The search button accepts clicks
 * only while the input has text. A click resets page to 0, clears the shared list, turns on
 * pull-from-end and asks FriendHttp.findFriend for page 0, and each pull-up asks for the next
 * page. updateList appends each page, decides whether more pages remain and switches between the
 * list and the empty view. Tapping a row opens MyinfoActivity with that entity, and a successful
 * request 1 closes this screen.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.FriendFindListAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshBase.Mode;
import com.id10000.frame.ui.flush.PullToRefreshBase.OnRefreshListener2;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.http.FriendHttp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class FriendFindActivity extends BaseActivity
{
	private int leftText;
	
	private EditText searchInput;
	
	private Button findBT;
	
	private PullToRefreshListView company_list;
	
	private FriendFindListAdapter adapter;
	
	/**
	 * One list is shared with the adapter: cleared on a new search, appended per page.
	 */
	private List<FriendEntity> list;
	
	/**
	 * Zero-based page index; updateList reads it to tell a first search from a later page.
	 */
	private int page = 0;
	
	private FinalDb db;
	
	private LinearLayout no_content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_add_find;
		super.onCreate(savedInstanceState);
		
		db = FinalDb.create(this);
		
		options =  new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.head_default)
		.showImageOnFail(R.drawable.head_default)
		.showImageOnLoading(R.drawable.head_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		leftText = getIntent().getIntExtra("leftText", R.string.tab_friend);
		
		initView();
		
		list = new ArrayList<FriendEntity>();
		adapter = new FriendFindListAdapter(StringUtils.getUid(),list,db,this,options);
		company_list.setAdapter(adapter);
		
		findBT.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling the button has to come after it;
		// it stays off until text is typed.
		findBT.setClickable(false);
		
		initListener();
		// Paging stays off until a search has been run.
		company_list.setMode(Mode.DISABLED);
	}
	
	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.add_friend);
		
		findBT = (Button) findViewById(R.id.findBT);
		searchInput = (EditText) findViewById(R.id.searchInput);
		
		company_list = (PullToRefreshListView) findViewById(R.id.company_list);
		
		no_content = (LinearLayout) findViewById(R.id.no_content);
	}
	
	private void initListener(){
		company_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendEntity entity = (FriendEntity) parent.getItemAtPosition(position);
				// Tags the entity with the current user's id before it is passed on.
				entity.setUid(StringUtils.getUid());
				Intent intent = new Intent();
				intent.setClass(activity, MyinfoActivity.class);
				intent.putExtra("fEntity", entity);
				activity.startActivity(intent);
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(TextUtils.isEmpty(s)){
					findBT.setBackgroundResource(R.drawable.search_no_bg);
					findBT.setClickable(false);
				}else{
					findBT.setBackgroundResource(R.drawable.search_btn);
					findBT.setClickable(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		company_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The button is disabled while a page loads so a new search cannot reset page and
				// list mid-load; updateList turns it back on. The query is read again from the
				// box, so edited text changes the next page's search.
				page++;
				findBT.setClickable(false);
				findBT.setBackgroundResource(R.drawable.search_no_bg);
				addHttpHandler(FriendHttp.getInstance().findFriend(searchInput.getText().toString(), page, FriendFindActivity.this));
			}
		});
		
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.findBT:
				// Stops any running pull indicator before the list is reset.
				freshComplete();
				
				page = 0;
				list.clear();
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				company_list.setMode(Mode.PULL_FROM_END);
				
				addHttpHandler(FriendHttp.getInstance().findFriend(searchInput.getText().toString(), page, this));
				break;
			default:
				break;
		}
	}
	
	/**
	 * An empty page after page 0 means the end: toast, paging off, button on again. An empty first
	 * page swaps the list for the no-content view.
	 */
	public void updateList(List<FriendEntity> flist){
		if(flist == null || flist.size() == 0){
			if(page > 0){
				UIUtil.toastById(R.string.islast, Toast.LENGTH_SHORT);
				company_list.setMode(Mode.DISABLED);
				findBT.setClickable(true);
				findBT.setBackgroundResource(R.drawable.search_btn);
			}else{
				company_list.setVisibility(View.GONE);
				no_content.setVisibility(View.VISIBLE);
				company_list.setMode(Mode.DISABLED);
			}
		}else{
			list.addAll(flist);
			
			if(list.size() == 0){
				company_list.setVisibility(View.GONE);
				no_content.setVisibility(View.VISIBLE);
				company_list.setMode(Mode.DISABLED);
			}else{
				company_list.setVisibility(View.VISIBLE);
				no_content.setVisibility(View.GONE);
			}
			
			// A page of fewer than 20 entries is taken as the last: with 20 on page 0 pull-up
			// stays on, with 7 on page 2 the end toast shows and paging turns off. A short first
			// page turns paging off without a toast.
			if(flist.size() == 0 || flist.size() < 20){
				if(page > 0)
					UIUtil.toastById(R.string.islast, Toast.LENGTH_SHORT);
				company_list.setMode(Mode.DISABLED);
			}
			
			// Clicks come back after every non-empty page, undoing the lock set in
			// onPullUpToRefresh.
			findBT.setClickable(true);
			findBT.setBackgroundResource(R.drawable.search_btn);
			
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void leftClick(){
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {  
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	        View v = getCurrentFocus();  
	        if (isShouldHideInput(v, event)) {                      
	            hideSystemKeyBoard();  
	        }  
	    }  
	    return super.dispatchTouchEvent(event);  
	}
	
	private boolean isShouldHideInput(View v, MotionEvent event) {
	    // Only the search box counts as a text field here; any other focused view, or none, hides
	    // the keyboard on touch.
	    if (v != null && (v.getId() == R.id.searchInput)) {  
	        int[] l = { 0, 0 };  
	        v.getLocationInWindow(l);  
	        int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
	                + v.getWidth();  
	        if (event.getX() > left && event.getX() < right  
	                && event.getY() > top && event.getY() < bottom) {  
	            return false;  
	        } else {  
	            return true;  
	        }  
	    }  
	    return true;  
	}
	
	public void hideSystemKeyBoard() {  
	    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);   
	    if (this.getCurrentFocus() != null)
	    	if (this.getCurrentFocus().getWindowToken() != null)   
	    		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			// RESULT_OK on request 1 closes this screen; an exception thrown by finish is ignored.
			case 1://添加好友成功回调
				if(resultCode == RESULT_OK){
					try
					{
						finish();
					} catch (Exception e) {}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Ends the pull-to-refresh indicator; onClick calls it before a new search.
	 */
	public void freshComplete(){
		company_list.onRefreshComplete();
	}
	
}
