/*
 * Shows a grid of device images from the MediaStore and lets the user pick several, or one, to
 * send, while keeping a running total of the picked files' sizes in bytes. onCreate reads any
 * earlier selection from the launching intent. initPage then builds parallel path and checked
 * arrays for the adapter, and initListener wires grid taps to toggle entries. selectList,
 * checkedlist and selectSize must stay in step: each selecting tap updates all three, then
 * refreshes the size label and the send button. Every exit finishes with RESULT_OK, and the extras
 * "send", "cancel" or neither tell the caller how the screen was left.
 */
package com.id10000.ui.file;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.file.PhotoDetailAdapter;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends BaseActivity{
	/**
	 * leftText holds a string resource id for the back label; width is the pixel size of one grid
	 * cell.
	 */
	private int leftText,width;
	private ArrayList<String> selectList;
	private String[] imgPathlist;
	private boolean[] checkedlist;
	/**
	 * When true, tapping an unchecked image ends the screen at once with that single path instead
	 * of adding it to selectList.
	 */
	private boolean onechoice;
	/**
	 * Sum of File.length() over the selected paths, in bytes; it travels in and out through intent
	 * extras so the caller's total carries across visits.
	 */
	private long selectSize;
	private GridView gridview;
	private TextView selectText;
	private Button sendBT;
	private PhotoDetailAdapter adapter;
	private LinearLayout nocontent;
	private DecimalFormat df;
	/**
	 * Most paths selectList may hold; a tap that would go past it shows a toast and changes
	 * nothing.
	 */
	private int filelimit=22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and layoutId are assigned before super.onCreate; the inherited top_* header
		// views are used only after it returns.
		activity=this;
		layoutId= R.layout.activity_photo_detail;
		super.onCreate(savedInstanceState);
		leftText = getIntent().getIntExtra("leftText",R.string.filelist);
		onechoice = getIntent().getBooleanExtra("onechoice",false);
		selectList = getIntent().getStringArrayListExtra("selectList");
		selectSize = getIntent().getLongExtra("selectSize",0);
		
		// A caller that passes no list gets an empty one, so contains, add and size below never
		// see null.
		if(selectList == null){
			selectList = new ArrayList<String>();
		}
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Three cells per row after taking 12dp off the screen width, e.g. 1080 px at density 3
		// gives (1080 - 36) / 3 = 348 px.
		width=(int) ((dm.widthPixels-12*dm.density)/3);
		df = new DecimalFormat("0.0");
		
		initView();
		initPage();
		initListener();
	}

	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_rightLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_rightText.setText(R.string.cancel);
		top_rightButton.setVisibility(View.GONE);
		top_content.setText(R.string.photo2);
		
		gridview = (GridView) findViewById(R.id.gridview);
		selectText = (TextView) findViewById(R.id.selectText);
		sendBT = (Button) findViewById(R.id.sendBT);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
	}
	
	private void initPage(){
		// The button state follows selectSize rather than the list length, though its label shows
		// the count.
		if(selectSize > 0){
			sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
			sendBT.setTextColor(getResources().getColor(R.color.WHITE));
			sendBT.setText("发送("+selectList.size()+")");
			sendBT.setEnabled(true);
		}else{
			sendBT.setBackgroundResource(R.drawable.preview);
			sendBT.setTextColor(getResources().getColor(R.color.GRAY));
			sendBT.setText("发送");
			sendBT.setEnabled(false);
		}
		selectText.setText("已选"+getSizeString(selectSize));
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		// Sorting _ID descending puts the highest ids first; a null cursor is treated like no
		// images.
		Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " desc");
		List<String> imagePathArray = new ArrayList<String>();
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					String imagepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(imagepath);
					// Rows whose file is gone or empty are dropped, so every grid entry has a size
					// that can be counted.
					if(file.exists() && file.length() > 0){
						imagePathArray.add(imagepath);
					}
				}
			}
			cursor.close();
		}
		if(imagePathArray.size() >0 ){
			imgPathlist=new String[imagePathArray.size()];
			checkedlist=new boolean[imagePathArray.size()];
			for(int i=0;i<imagePathArray.size();i++){
				imgPathlist[i]=imagePathArray.get(i);
				// Restores ticks for paths already in the incoming selection; a selected path that
				// is no longer on disk simply has no cell.
				checkedlist[i]=selectList.contains(imgPathlist[i]);
			}
		}else{
			// With nothing to show, the empty arrays still go to the adapter and the placeholder
			// view replaces the grid.
			imgPathlist = new String[]{};
			checkedlist = new boolean[]{};
			gridview.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
		adapter = new PhotoDetailAdapter(imgPathlist,checkedlist,this,width);
		gridview.setAdapter(adapter);
	}
	
	/**
	 * Picks the unit under which the value stays below 1024 and formats it to one decimal, e.g.
	 * 1536 gives 1536 / 1024.0 = 1.5, so "1.5K"; zero or negative gives "0.0B".
	 */
	private String getSizeString(long size){
		String sizeString = "0.0B";
		if(size<=0){
			sizeString="0.0B";
		}else{
			if(size<1024){
				sizeString=df.format(size)+"B";
			}else{
				if(size<1024*1024){
					sizeString=df.format(size/1024.0)+"K";
				}else{
					if(size < 1024*1024*1024){
						sizeString=df.format(size/(1024*1024.0))+"M";
					}else{
						sizeString=df.format(size/(1024*1024*1024.0))+"G";
					}
				}
			}
		}
		return sizeString;
	}
	
	private void initListener(){
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = new File(imgPathlist[position]);
				if(checkedlist[position]){
					checkedlist[position] = false;
					selectList.remove(imgPathlist[position]);
					// Subtracts the file's current length and floors the result at 0, so a file
					// that grew after it was picked cannot push the total below zero.
					selectSize = (selectSize-file.length()<0?0:selectSize-file.length());
					selectText.setText("已选"+getSizeString(selectSize));
				}else{
					// The limit is checked only when adding; unchecking always goes through.
					if(selectList.size() >= filelimit){
						UIUtil.toastById(PhotoDetailActivity.this, R.string.file_limit, Toast.LENGTH_SHORT);
						return;
					}
					// Checked again at tap time because the file may have been removed after the
					// query ran.
					if(file.exists() && file.length() >0){
						//选择完成后发送
						if(onechoice){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("send", true);
							bundle.putString("onechoicePath", file.getPath());
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent); 
							finish();
						}else{
							checkedlist[position] = true;
							selectList.add(imgPathlist[position]);
							selectSize = selectSize + file.length();
							selectText.setText("已选"+getSizeString(selectSize));
						}
					}else{
						UIUtil.toastById(PhotoDetailActivity.this, R.string.file_exists, Toast.LENGTH_SHORT);
						return;
					}
				}
				if(selectSize > 0){
					sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
					sendBT.setTextColor(getResources().getColor(R.color.WHITE));
					sendBT.setText("发送("+selectList.size()+")");
					sendBT.setEnabled(true);
				}else{
					sendBT.setBackgroundResource(R.drawable.preview);
					sendBT.setTextColor(getResources().getColor(R.color.GRAY));
					sendBT.setText("发送");
					sendBT.setEnabled(false);
				}
				// Redraws the grid so the toggled checkedlist entry shows.
				adapter.notifyDataSetChanged();
			}
		});
		sendBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; only the send button is handled here.
		super.onClick(v);
		switch(v.getId()){
		case R.id.sendBT:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("send", true);
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent); 
			finish();
			break;
		}
	}

	@Override
	protected void leftClick() {
		// The header's left item returns the selection without the "send" flag, so the caller gets
		// the list back but is not told to send.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selectList", selectList);
		bundle.putLong("selectSize", selectSize);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent); 
		finish();
	}

	@Override
	protected void rightClick() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Cancel returns only the flag and no list, although the result code is still RESULT_OK.
		bundle.putBoolean("cancel", true);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent); 
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selectList", selectList);
		bundle.putLong("selectSize", selectSize);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
