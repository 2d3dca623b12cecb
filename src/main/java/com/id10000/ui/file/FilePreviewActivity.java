/*
 * Shows one file attached to a message and lets the user download it, open it in an external
 * viewer, or forward it. The data comes either from a stored MsgEntity looked up by id, or from
 * intent extras placed in a new, unsaved entity. A download picks or reuses a local target under
 * the download folder, saves the target, and broadcasts an update for the message. It then starts
 * FileHttp, handing it the progress bar and the label, and keeps the handler so it can be
 * cancelled. updateView switches the screen to the finished state and errorView switches it back
 * to the download state. The online-preview path sets isSupport so that updateView also calls
 * openFile.
 */
package com.id10000.ui.file;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.OpenFile;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.FileHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;

import java.io.File;
import java.util.List;

public class FilePreviewActivity extends BaseActivity {
	/**
	 * Null until a download starts. errorView and onDestroy cancel it.
	 */
	private HttpHandler<File> handler=null;
	/**
	 * A value above 0 means the entity is loaded from the database. 0 means it is built from the
	 * extras.
	 */
	private Long id=0L;
	/**
	 * 0 versus any other value changes how success and size are read, and which path ll_open
	 * opens.
	 */
	private int type=0;
	private String filename;
	private String filepath;
	private String filesize;
	private String success;
	private LinearLayout ll_download,ll_open,ll_progress,ll_relay,ll_load;
	private TextView tv_filename,tv_filesize,tv_loading,tv_no_support,tv_recover;
	private ImageView iv_filetype,iv_download;
	private ProgressBar pb_progress;
	private ImageButton im_error;
	private FinalDb db;
	private Button bt_online_preview;
	private MsgEntity msgEntity;
	private WebView wv_html;
	/**
	 * Set only by the online-preview button. updateView and errorView clear it.
	 */
	private boolean isSupport=false;
	private int leftText;
	private LinearLayout ll_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate. leftText falls back to the back label.
		leftText = getIntent().getIntExtra("leftText", R.string.back);
		id=getIntent().getLongExtra("id", 0);
		filename=getIntent().getStringExtra("filename");
		filepath=getIntent().getStringExtra("filepath");
		filesize=getIntent().getStringExtra("filesize");
		success=getIntent().getStringExtra("success");
		type=getIntent().getIntExtra("type", 0);
		activity = this;
		layoutId = R.layout.activity_file_preview;
		super.onCreate(savedInstanceState);
		// The database is opened before initData, which looks up the entity by id.
		db = FinalDb.create(this);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.file_preview);
		iv_filetype = (ImageView) findViewById(R.id.iv_filetype);
		tv_filename = (TextView) findViewById(R.id.tv_filename);
		tv_filesize = (TextView) findViewById(R.id.tv_filesize);
		ll_download = (LinearLayout) findViewById(R.id.ll_download);
		ll_open = (LinearLayout) findViewById(R.id.ll_open);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		im_error = (ImageButton) findViewById(R.id.im_error);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		tv_recover = (TextView) findViewById(R.id.tv_recover);
		bt_online_preview = (Button) findViewById(R.id.bt_online_preview);
		tv_no_support=(TextView) findViewById(R.id.tv_no_support);
		ll_relay = (LinearLayout) findViewById(R.id.ll_relay);
		ll_load = (LinearLayout) findViewById(R.id.ll_load);
		wv_html= (WebView) findViewById(R.id.wv_html);
		// Zoom controls and wide viewport let the user zoom and pan the WebView's content.
		wv_html.getSettings().setBuiltInZoomControls(true);
		wv_html.getSettings().setUseWideViewPort(true);
		wv_html.getSettings().setSupportZoom(true);
		ll_1=(LinearLayout) findViewById(R.id.ll_1);
	}


	private void initData() {
		if (id>0) {
			msgEntity = db.findById(id, MsgEntity.class);
			// A record whose filepath is a remote http URL, and whose target is empty or also
			// http, is treated as not downloaded. Its target is cleared so that the next download
			// picks a new local path. The change lives only in memory until a download saves it
			// with db.update.
			if(msgEntity!=null&&StringUtils.isNotEmpty(msgEntity.getFilepath())&&msgEntity.getFilepath().startsWith("http")&&
					(StringUtils.isNotEmpty(msgEntity.getTarget())&&msgEntity.getTarget().startsWith("http")||!StringUtils.isNotEmpty(msgEntity.getTarget()))){
				msgEntity.setTarget(null);
				msgEntity.setSuccess("no");
			}
		}else {
			// An entity built from extras has no stored id, so the update broadcast is sent only
			// if getId() returns a value above 0.
			msgEntity = new MsgEntity();
			msgEntity.setFilename(filename);
			msgEntity.setFilesize(filesize);
			msgEntity.setFilepath(filepath);
			msgEntity.setSuccess(success);
		}
		// The file-type icon is chosen from the file name.
		FileUtils.getFileType(iv_filetype, msgEntity.getFilename());
		// For type 0, "true" or "ok" means downloaded, and a size that is not numeric is shown as
		// unknown. For other types only "no" means not downloaded. There the size is parsed
		// without a check, so it must be a decimal string.
		if (type==0) {
			if ("true".equals(msgEntity.getSuccess())||"ok".equals(msgEntity.getSuccess())) {
				ll_download.setVisibility(View.GONE);
				ll_progress.setVisibility(View.GONE);
				ll_open.setVisibility(View.VISIBLE);
				ll_relay.setVisibility(View.VISIBLE);
			}
			tv_filename.setText(msgEntity.getFilename());
			if (StringUtils.isNumeric(msgEntity.getFilesize())) {
				tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
				// ProgressBar takes an int, so the maximum is capped at Integer.MAX_VALUE. Any
				// size above it sets the same maximum.
				pb_progress.setMax((int) Math.min(Long.valueOf(msgEntity.getFilesize()), Integer.MAX_VALUE));
				tv_loading.setText("下载中...("+ FileUtils.formatFileSize(0)+"/"+FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize()))+")");
			}else {
				tv_filesize.setText("未知大小");
			}
		}else {
			if ("no".equals(msgEntity.getSuccess())) {
				tv_filename.setText(msgEntity.getFilename());
				tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
				pb_progress.setMax((int) Math.min(Long.valueOf(msgEntity.getFilesize()), Integer.MAX_VALUE));
				tv_loading.setText("下载中...("+ FileUtils.formatFileSize(0)+"/"+FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize()))+")");
			}else {
				ll_download.setVisibility(View.GONE);
				ll_progress.setVisibility(View.GONE);
				ll_open.setVisibility(View.VISIBLE);
				ll_relay.setVisibility(View.VISIBLE);
				tv_filename.setText(msgEntity.getFilename());
				tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
			}
		}
	}

	private void initListener() {
		bt_online_preview.setOnClickListener(this);
		ll_download.setOnClickListener(this);
		im_error.setOnClickListener(this);
		ll_open.setOnClickListener(this);
		ll_relay.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		super.onClick(view);
		switch (view.getId()) {
		case R.id.bt_online_preview:
			isSupport=true;
			// If the download section is still visible, this downloads the same way ll_download
			// does, but with isSupport set so the file opens on completion. Otherwise it calls
			// openFile right away.
			if(ll_download.getVisibility()==View.VISIBLE) {
				ll_download.setVisibility(View.GONE);
				iv_download.setVisibility(View.GONE);
				tv_recover.setVisibility(View.VISIBLE);
				ll_progress.setVisibility(View.VISIBLE);
				ll_relay.setVisibility(View.GONE);
				bt_online_preview.setVisibility(View.GONE);
				// The download runs only when the SD card exists. Otherwise the screen shows a
				// toast, while the progress layout stays visible.
				if(FileUtils.isSdcardExist()){
					FileUtils.createDirFile(ContentValue.PATH);
					FileUtils.createDirFile(ContentValue.DOWNLOAD_PATH);
					// localFileName keeps only the last segment of the name, so "a/b.txt" becomes
					// "b.txt" inside DOWNLOAD_PATH.
					String path=ContentValue.DOWNLOAD_PATH+localFileName(msgEntity.getFilename());
					// With no target yet, FileUtils.NewFileName derives a path from the base path.
					// That file is created and the path is saved as the target. An existing target
					// is reused and created again.
					if(msgEntity.getTarget()==null){
						path = FileUtils.NewFileName(path, 0, path);
						FileUtils.createNewFile(FileUtils.NewFileName(path, 0,path));//创建输出文件
						msgEntity.setTarget(path);
						try {
							db.update(msgEntity);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if(msgEntity.getId()>0){
							Intent intent2 = new Intent();
							// Other code that listens for this action and the "type"/"id" extras
							// depends on them keeping these exact values.
							intent2.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
							intent2.putExtra("type", "update");
							intent2.putExtra("id", msgEntity.getId());
							PhoneApplication.getInstance().sendBroadcast(intent2);
						}
					}else{
						path=msgEntity.getTarget();
						FileUtils.createNewFile(msgEntity.getTarget());//创建输出文件
					}
					// The handler is kept so that errorView or onDestroy can stop the transfer.
					handler = FileHttp.getInstance().fileDownload(StringUtils.getUid(), msgEntity, msgEntity.getFilepath(), msgEntity.getFilename(), db, this, pb_progress, tv_loading);
				}else{
					UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
				}
			}else {
				openFile();
			}
			break;
		// These are the same download steps as online preview, but without isSupport, so
		// updateView does not open the file.
		case R.id.ll_download:
			ll_download.setVisibility(View.GONE);
			bt_online_preview.setVisibility(View.GONE);
			iv_download.setVisibility(View.GONE);
			tv_recover.setVisibility(View.VISIBLE);
			ll_progress.setVisibility(View.VISIBLE);
			ll_relay.setVisibility(View.GONE);
			if(FileUtils.isSdcardExist()){
				FileUtils.createDirFile(ContentValue.PATH);
				FileUtils.createDirFile(ContentValue.DOWNLOAD_PATH);
				String path=ContentValue.DOWNLOAD_PATH+localFileName(msgEntity.getFilename());
				if(msgEntity.getTarget()==null){
					path = FileUtils.NewFileName(path, 0, path);
					FileUtils.createNewFile(FileUtils.NewFileName(path, 0,path));//创建输出文件
					msgEntity.setTarget(path);
					try {
						db.update(msgEntity);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if(msgEntity.getId()>0){
						Intent intent2 = new Intent();
						intent2.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
						intent2.putExtra("type", "update");
						intent2.putExtra("id", msgEntity.getId());
						PhoneApplication.getInstance().sendBroadcast(intent2);
					}
				}else{
					path=msgEntity.getTarget();
					FileUtils.createNewFile(msgEntity.getTarget());//创建输出文件
				}
				handler = FileHttp.getInstance().fileDownload(StringUtils.getUid(), msgEntity, msgEntity.getFilepath(), msgEntity.getFilename(), db, this, pb_progress, tv_loading);
			}else{
				UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ll_open:
			try {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				File file = null;
				// Type 0 always opens the target. Other types open the target only when success is
				// "ok", and otherwise the local filepath.
				if (type==0) {
					file = new File(msgEntity.getTarget());
				}else {
					if ("ok".equals(msgEntity.getSuccess())) {
						file = new File(msgEntity.getTarget());
					}else {
						file = new File(msgEntity.getFilepath());
					}
				}
				// The MIME type comes from OpenFile. If no app can be started, a file_fail toast
				// is shown. A null path makes new File throw, and the outer catch shows file_no.
				if (file.exists()) {//判断文件是否存在
					try {  
						String type = OpenFile.getMIMEType(file);  
						intent.setDataAndType(Uri.fromFile(file), type); 
						startActivity(intent);  
					} catch (Exception e) {  
						UIUtil.toastById(activity, R.string.file_fail, Toast.LENGTH_SHORT);
					}  
				}else {
					UIUtil.toastById(activity, R.string.file_no, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				UIUtil.toastById(activity, R.string.file_no, Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
			break;
		case R.id.im_error:
			errorView();
			break;
		case R.id.ll_relay:
			intent=new Intent();
			intent.setClass(activity, FriendRedirectActivity.class);
			// Forwarding prefers a remote URL, then a non-empty filepath, then the target. The
			// size is sent as a long only when it is numeric.
			if(StringUtils.isNotEmpty(msgEntity.getFilepath())&&msgEntity.getFilepath().startsWith("http")) {
				intent.putExtra("filepath", msgEntity.getFilepath());
			}else if(StringUtils.isNotEmpty(msgEntity.getTarget())) {
				if(StringUtils.isNotEmpty(msgEntity.getFilepath())) {
					intent.putExtra("filepath",msgEntity.getFilepath());
				}else {
					intent.putExtra("filepath",msgEntity.getTarget());
				}
			}else {
				intent.putExtra("filepath", msgEntity.getFilepath());
			}
			intent.putExtra("filename", msgEntity.getFilename());
			if(StringUtils.isNumeric(msgEntity.getFilesize())) {
				intent.putExtra("filesize",Long.parseLong(msgEntity.getFilesize()));
			}
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void updateList(List<FriendAddEntity> friendAddlist) {

	}

	@Override 
	public void onBackPressed()  {
		// Back closes the screen without setting a result.
		finish();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	/**
	 * 更新界面显示
	 */
	public void updateView(MsgEntity msgentity){
		// The passed entity replaces the stored one, so later open and forward actions use its
		// target and success.
		this.msgEntity = msgentity;
		ll_download.setVisibility(View.GONE);
		// The file is opened automatically only after a download started from online preview.
		if(isSupport){
			openFile();
		}
		ll_progress.setVisibility(View.GONE);
		ll_open.setVisibility(View.VISIBLE);
		ll_relay.setVisibility(View.VISIBLE);
		isSupport=false;
	}

	/**
	 * 恢复错误通知界面
	 */
	public void errorView() {
		// Returns the screen to the download state and cancels any running download so it can be
		// retried.
		isSupport=false;
		ll_download.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.GONE);
		ll_relay.setVisibility(View.VISIBLE);
		if(handler!=null){
			handler.cancel();
		}

	}

	private void openFile() {
	}

	private static String localFileName(String name) {
		// Null passes through as null. A base name of "." or ".." becomes "_" or "__", so "../x"
		// gives "x" and ".." gives "__". The joined path therefore never names the download folder
		// or its parent.
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (".".equals(base) || "..".equals(base)) {
			return base.replace('.', '_');
		}
		return base;
	}
	
	/**
	 * 删除WebView
	 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and any download is cancelled so that nothing keeps running
        // after the screen is gone.
        if (wv_html != null) {
        	wv_html.destroy();
        }
        if(handler!=null){
        	handler.cancel();
        }
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// WebView.pauseTimers and resumeTimers act on every WebView in the process. They are
    	// paired here with the activity's pause and resume.
    	wv_html.resumeTimers();
    	
    }
    @Override
    protected void onPause() {
    	
    	super.onPause();
    	wv_html.pauseTimers();
    	
    }
}
