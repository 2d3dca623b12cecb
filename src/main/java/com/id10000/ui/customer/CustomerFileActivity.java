/*
 * Shows one chat file's name, size and type icon, and lets the user either download it into the
 * download directory or open a local copy with another app. The file data comes from a stored
 * CustomerMsgEntity when id is positive, or from intent extras otherwise, and type decides which
 * success value means the file is ready to open. A download picks or reuses a target path and
 * saves it on the entity. It then hands the progress bar and label to CustomerMsgHttp, whose
 * HttpHandler is kept so errorView can cancel it. updateView and updateView2 switch the buttons
 * when the transfer ends, and leaving the screen sends a broadcast before finishing.
 */
package com.id10000.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.OpenFile;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.CustomerMsgHttp;
import com.id10000.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CustomerFileActivity extends BaseActivity{

	private int leftText;
	private ImageView iv_filetype;
	private TextView tv_filename;
	private TextView tv_filesize;
	private Button bt_download;
	private TextView bt_open;
	private LinearLayout ll_progress;
	private TextView tv_loading;
	private ProgressBar pb_progress;
	private ImageButton im_error;
	/**
	 * In-flight download request; null until the first download starts, cancelled by errorView.
	 */
	private HttpHandler<File> handler = null;
	
	private Long id = 0L;
	private String filename;
	private String filepath;
	private String filesize;
	private String success;
	
	/**
	 * Holds the file data for the whole screen after initData; updateView replaces it when a
	 * download finishes.
	 */
	private CustomerMsgEntity msgEntity;
	private FinalDb db;
	
	private String uid = "";
	private int type = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		leftText = getIntent().getIntExtra ("leftText",0);
		id = getIntent().getLongExtra("id", 0);
		filename = getIntent().getStringExtra("filename");
		filepath = getIntent().getStringExtra("filepath");
		filesize = getIntent().getStringExtra("filesize");
		success = getIntent().getStringExtra("success");
		// Selects how success is read: with 0 only "true" shows the open button; otherwise any
		// value except "no" does.
		type = getIntent().getIntExtra("type", 0);
		activity = this;
		layoutId = R.layout.activity_file_preview2;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.file_preview);
		
		iv_filetype = (ImageView)findViewById(R.id.iv_filetype);
		tv_filename = (TextView)findViewById(R.id.tv_filename);
		tv_filesize = (TextView)findViewById(R.id.tv_filesize);
		bt_download = (Button)findViewById(R.id.bt_download);
		bt_open = (Button)findViewById(R.id.bt_open);
		ll_progress = (LinearLayout)findViewById(R.id.ll_progress);
		tv_loading = (TextView)findViewById(R.id.tv_loading);
		pb_progress = (ProgressBar)findViewById(R.id.pb_progress);
		im_error = (ImageButton)findViewById(R.id.im_error);
		
		
	}
	
	private void initData(){
		// A positive id loads the stored row; the getters below assume findById found it.
		if(id>0){
			msgEntity = db.findById(id, CustomerMsgEntity.class);
		}else{
			// Without an id the entity is built only from the extras and has no target yet, so a
			// download will create one.
			msgEntity = new CustomerMsgEntity();
			msgEntity.setFilename(filename);
			msgEntity.setFilesize(filesize);
			msgEntity.setFilepath(filepath);
			msgEntity.setSuccess(success);
		}
		FileUtils.getFileType(iv_filetype, msgEntity.getFilename());
		if(type==0){
			if("true".equals(msgEntity.getSuccess())){
				bt_download.setVisibility(View.GONE);
				ll_progress.setVisibility(View.GONE);
				bt_open.setVisibility(View.VISIBLE);
			}
			tv_filename.setText(msgEntity.getFilename());
			// filesize must be a decimal integer string, or Long.valueOf throws. The same value,
			// capped at the largest int, is the progress maximum. For "2048" the bar max is 2048
			// and the label starts at formatFileSize(0)/formatFileSize(2048).
			tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
			
				// The cap keeps the cast from wrapping: a size of 3000000000 gives a max of
				// 2147483647 rather than a negative number.
				pb_progress.setMax((int) Math.min(Long.valueOf(msgEntity.getFilesize()), Integer.MAX_VALUE));
				tv_loading.setText("下载中..."+"("+FileUtils.formatFileSize(0)+"/"+FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize()))+")");
			
		}else{
			// For a nonzero type, "no" keeps the download controls; every other value, including
			// null, shows the open button.
			if("no".equals(msgEntity.getSuccess())){
				tv_filename.setText(msgEntity.getFilename());
				tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
				
					pb_progress.setMax((int) Math.min(Long.valueOf(msgEntity.getFilesize()), Integer.MAX_VALUE));
					tv_loading.setText("下载中..."+"("+FileUtils.formatFileSize(0)+"/"+FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize()))+")");
			
			}else{
				bt_download.setVisibility(View.GONE);
				ll_progress.setVisibility(View.GONE);
				bt_open.setVisibility(View.VISIBLE);
				
				tv_filename.setText(msgEntity.getFilename());
				tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
			}
		}
		
	}
	private void initListener(){
		
		bt_download.setOnClickListener(this);
		im_error.setOnClickListener(this);
		bt_open.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.im_error:
			errorView();
	
			break;
		case R.id.bt_download:// 下载
			bt_download.setVisibility(View.GONE);
			// The label is changed while the button is hidden, so if errorView shows it again it
			// offers to resume.
			bt_download.setText(R.string.download_recover);
			ll_progress.setVisibility(View.VISIBLE);
			
			if(FileUtils.isSdcardExist()){
				FileUtils.createDirFile(ContentValue.DOWNLOAD_PATH);
				String path = ContentValue.DOWNLOAD_PATH+msgEntity.getFilename();
				
				// A target saved from an earlier attempt is reused, so a retry writes to the same
				// file instead of choosing a new name.
				if(!StringUtils.isNotEmpty(msgEntity.getTarget())){
					path = FileUtils.NewFileName(path,0,path);
					// The resolved name must stay under the download directory; a filename whose
					// ".." segments lead out of it is refused, the controls are reset, and nothing
					// is created or saved.
					if(!isInsideDir(ContentValue.DOWNLOAD_PATH, path)){
						errorView();
						UIUtil.toastById(activity, R.string.file_fail, Toast.LENGTH_SHORT);
						break;
					}
					FileUtils.createNewFile(FileUtils.NewFileName(path, 0, path));
					// The target is set on the in-memory entity before the update, so even if the
					// database write fails and is only logged, this screen still uses the new
					// path.
					msgEntity.setTarget(path);
					try {
						db.update(msgEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					path = msgEntity.getTarget();
					FileUtils.createNewFile(msgEntity.getTarget());
				}
				
				// The returned handler is kept for errorView; the bar and label are passed so the
				// request can drive them.
				handler = CustomerMsgHttp.getInstance().fileDownload(StringUtils.getUid(), msgEntity, msgEntity.getFilepath(), msgEntity.getFilename(), db, CustomerFileActivity.this, pb_progress, tv_loading);
				
			}else{
				UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
			}
			break;
		
		case R.id.bt_open://查看
		
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Choice of path: type 0 always uses the download target; otherwise "ok" uses the
				// target and any other value the original filepath.
				File file = null;
				if(type==0){
					file = new File(msgEntity.getTarget());
				}else{
					if("ok".equals(msgEntity.getSuccess())){
						file = new File(msgEntity.getTarget());
					}else{
						file = new File(msgEntity.getFilepath());
					}
				}
				
					
					if(file.exists()){
						
						try {
							// This local String shadows the int field type for the rest of the
							// block.
							String type = OpenFile.getMIMEType(file);
							intent.setDataAndType(Uri.fromFile(file), type);
							startActivity(intent);
						} catch (Exception e) {
							UIUtil.toastById(activity, R.string.file_fail,Toast.LENGTH_SHORT);
						}
						
					}else{
						UIUtil.toastById(activity, R.string.file_no,Toast.LENGTH_SHORT);
					}
					
			} catch (Exception e) {
				UIUtil.toastById(activity, R.string.file_no,Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	public void updateList(List<FriendAddEntity> list){
		
	}

	/**
	 * Both paths are made canonical so ".." and symbolic links are resolved before comparing.
	 * Appending the separator rejects the directory itself and siblings sharing its prefix: with
	 * base /a/dl, /a/dl/x.txt passes, while /a/dl2/x.txt and /a/dl/../x.txt (canonical /a/x.txt)
	 * fail. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Sends a broadcast with that action and a "type" extra holding the String "10" through the
	 * application context, then closes; leftClick does the same, so both exits notify alike.
	 */
	public void onBackPressed(){
		
		Intent broad = new Intent();
		broad.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
		broad.putExtra("type", "10");
		PhoneApplication.getInstance().sendBroadcast(broad);
		finish();
	}
	@Override
	protected void leftClick() {
		
		Intent broad = new Intent();
		broad.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
		broad.putExtra("type", "10");
		PhoneApplication.getInstance().sendBroadcast(broad);
		finish();
	}
	
	/**
	 * On each ACTION_DOWN, hides the soft keyboard unless the touch lands strictly inside a
	 * focused view whose id is searchbarHeadLy; the event is always passed on.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Edges count as outside because the comparisons are strict; with no focused view the result
	 * is true, and hideSystemKeyBoard then finds no focus and does nothing.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean b = false;
		if (v != null && (v.getId() == R.id.searchbarHeadLy)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				b = false;
			} else {
				b = true;
			}
		} else {
			b = true;
		}
		return b;
	}


	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Called when the download completes; the new entity's target is what bt_open will then open.
	 */
	public void updateView(CustomerMsgEntity msgEntity){
		this.msgEntity = msgEntity;
		bt_download.setVisibility(View.GONE);
		ll_progress.setVisibility(View.GONE);
		bt_open.setVisibility(View.VISIBLE);
	}
	/**
	 * Restores the initial download label and hides progress, leaving bt_open as it was.
	 */
	public void updateView2(MsgEntity msgEntity){
		
		bt_download.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.GONE);
		bt_download.setText(R.string.download_file);
	}
	/**
	 * Cancels any running request so it stops driving the progress views; the button keeps
	 * whatever label it last had, which is download_recover once a download has started.
	 */
	public void errorView(){
		bt_download.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.GONE);
		if(handler!=null){
			handler.cancel();
		}
		
	}
}
