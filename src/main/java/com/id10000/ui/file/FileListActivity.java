/*
 * Lists the device's media and storage locations so the caller can pick files, then returns the
 * picked paths. On start it counts images, audio and video in the media store, counting only files
 * that exist and are not empty. Tapping a category or folder opens a detail screen for a result,
 * passing it the current selection, its total size and the single-choice flag. Each result
 * replaces that selection. The result then either closes this screen, sends the selection back to
 * the caller, or updates the size label and the send button.
 */
package com.id10000.ui.file;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.ContentValue;
import com.id10000.ui.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileListActivity extends BaseActivity {
	private LinearLayout photoLy,musicLy,videoLy,downloadLy,phonestoreLy,sdstoreLy;
	private TextView photoText,musicText,videoText,selectText;
	private Button sendBT;
	
	/**
	 * Read from the "onechoice" intent extra, default false. It is forwarded to every detail
	 * screen and decides which result sendFile returns.
	 */
	private boolean onechoice;//只支持单项选择
	private String onechoicePath;//单项选择的路径
	/**
	 * Replaced as a whole by each detail screen's result. It stays null until the first result
	 * that carries data.
	 */
	private ArrayList<String>selectList;
	private long selectSize;
	/**
	 * The "0.0" pattern keeps one decimal, so 1536 bytes becomes "1.5" before getSizeString adds
	 * the unit.
	 */
	private DecimalFormat df;//格式化文件大小
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inherited fields are set before super.onCreate so that they already hold values
		// while it runs.
		activity = this;
		layoutId=R.layout.activity_file_list;
		super.onCreate(savedInstanceState);	
		onechoice=getIntent().getBooleanExtra("onechoice", false);
		df = new DecimalFormat("0.0");
		initView();
		initPage();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.filelist);
		photoLy=(LinearLayout) findViewById(R.id.photoLy);
		musicLy=(LinearLayout) findViewById(R.id.musicLy);
		videoLy=(LinearLayout) findViewById(R.id.videoLy);
		
		downloadLy=(LinearLayout) findViewById(R.id.downloadLy);
		phonestoreLy=(LinearLayout) findViewById(R.id.phonestoreLy);
		sdstoreLy=(LinearLayout) findViewById(R.id.sdstoreLy);
		
		photoText=(TextView) findViewById(R.id.photoText);
		musicText=(TextView) findViewById(R.id.musicText);
		videoText=(TextView) findViewById(R.id.videoText);
		selectText=(TextView) findViewById(R.id.selectText);
		sendBT=(Button) findViewById(R.id.sendBT);
		// The SD entry is hidden when external storage is not mounted. onClick checks the state
		// again, because it can change after this runs.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			sdstoreLy.setVisibility(View.GONE);
		}
		
		photoLy.setOnClickListener(this);
		musicLy.setOnClickListener(this);
		videoLy.setOnClickListener(this);
		downloadLy.setOnClickListener(this);
		phonestoreLy.setOnClickListener(this);
		sdstoreLy.setOnClickListener(this);
		sendBT.setOnClickListener(this);
	}
	
	/**
	 * 初始化界面
	 */
	private void initPage() {
		// One counter is reused for the three queries and reset to zero before each of them.
		int count=0;
		Cursor photoCursor =getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
		Cursor musicCursor =getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
		Cursor videoCursor =getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
		if (photoCursor != null) {
			while (photoCursor.moveToNext()) {
				String path = photoCursor.getString(photoCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				File file=new File(path);
				// Only rows whose path exists on disk with a non-zero length are counted. For
				// example, 10 rows with 2 files gone shows "(8)". A null cursor leaves its label
				// unchanged.
				if (file.exists()&&file.length()>0) {
					count++;
				}
			}
			photoText.setText("("+count+")");
			photoCursor.close();
		}
		count=0;
		if (musicCursor != null) {
			while (musicCursor.moveToNext()) {
				String path = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				File file=new File(path);
				if (file.exists()&&file.length()>0) {
					count++;
				}
			}
			musicText.setText("("+count+")");
			musicCursor.close();
		}
		count=0;
		if (videoCursor != null) {
			while (videoCursor.moveToNext()) {
				String path = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				File file=new File(path);
				if (file.exists()&&file.length()>0) {
					count++;
				}	
			}
			videoText.setText("("+count+")");
			videoCursor.close();
		}
		// The starting label matches what getSizeString(0) produces.
		selectText.setText("已选0.0B");
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		Bundle bundle = null;
		super.onClick(view);
		// Each entry uses its own request code from 1 to 6. onActivityResult ignores the code and
		// handles every result the same way.
		switch (view.getId()) {
		case R.id.sendBT:
			sendFile();
			break;
		// Photos open a separate screen. All other entries open FileDetailActivity, given either a
		// media "type" or a folder "disPath".
		case R.id.photoLy:
			intent=new Intent();
			intent.setClass(this, PhotoDetailActivity.class);
			bundle=new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			bundle.putBoolean("onechoice", onechoice);
			intent.putExtras(bundle);
			startActivityForResult(intent,1);
			break;
		case R.id.musicLy:
			intent=new Intent();
			intent.setClass(this, FileDetailActivity.class);
			bundle=new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			bundle.putInt("contentText", R.string.music);
			bundle.putString("type", "1");
			bundle.putBoolean("onechoice", onechoice);
			intent.putExtras(bundle);
			startActivityForResult(intent,2);
			break;
		case R.id.videoLy:
			intent=new Intent();
			intent.setClass(this, FileDetailActivity.class);
			bundle=new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			bundle.putInt("contentText", R.string.video);
			bundle.putString("type", "2");
			bundle.putBoolean("onechoice", onechoice);
			intent.putExtras(bundle);
			startActivityForResult(intent,3);
			break;
		case R.id.downloadLy:
			intent=new Intent();
			intent.setClass(this, FileDetailActivity.class);
			bundle=new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			bundle.putInt("contentText", R.string.download_fold);
			bundle.putString("disPath", ContentValue.DOWNLOAD_PATH);
			bundle.putBoolean("onechoice", onechoice);
			intent.putExtras(bundle);
			startActivityForResult(intent,4);
			break;
		case R.id.phonestoreLy:
			intent=new Intent();
			intent.setClass(this, FileDetailActivity.class);
			bundle=new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			bundle.putInt("contentText", R.string.phone_store);
			// Phone storage browses from the filesystem root.
			bundle.putString("disPath", "/");
			bundle.putBoolean("onechoice", onechoice);
			intent.putExtras(bundle);
			startActivityForResult(intent,5);
			break;
		case R.id.sdstoreLy:
			intent=new Intent();
			intent.setClass(this, FileDetailActivity.class);
			bundle=new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			bundle.putInt("contentText", R.string.sd_store);
			// disPath is added only if storage is still mounted at click time. Otherwise the
			// bundle has no disPath.
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
				bundle.putString("disPath", Environment.getExternalStorageDirectory().getAbsolutePath());
			}
			bundle.putBoolean("onechoice", onechoice);
			intent.putExtras(bundle);
			startActivityForResult(intent,6);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送文件
	 */
	private void sendFile(){
		// In single-choice mode only onechoicePath is returned. Otherwise the selection is copied
		// in order into a String[] under "pathList".
		if(onechoice){
			Intent rt = new Intent();
			rt.putExtra("onechoicePath", onechoicePath);
			setResult(RESULT_OK, rt);
			finish();
		}else {
			String[] pathList=new String[selectList.size()];
			for(int i=0;i<pathList.length;i++){
				pathList[i]=selectList.get(i);
			}
			Intent rt = new Intent();
			rt.putExtra("pathList", pathList);
			setResult(RESULT_OK, rt);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data leaves the selection, the labels and the button unchanged.
		if(data!=null){
			boolean cancel=data.getBooleanExtra("cancel", false);
			boolean send=data.getBooleanExtra("send", false);
			// Each extra overwrites the stored value. A missing extra becomes null, or 0 for the
			// size.
			selectList=data.getStringArrayListExtra("selectList");
			selectSize=data.getLongExtra("selectSize", 0L);
			onechoicePath=data.getStringExtra("onechoicePath");
			// Cancel is checked before send, so a result with both flags closes this screen
			// without setting a result here.
			if(cancel){
				finish();
			}else if(send){
				sendFile();
			}else {
				selectText.setText("已选"+getSizeString(selectSize));
				// The button is enabled only when the total size is positive. Its label then shows
				// the number of selected paths, for example 3 paths gives a count of (3).
				if(selectSize>0L){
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
			}
		}
	}
	
	/**
	 * 将bytes转换成格式化后的大小返回
	 */
	private String getSizeString(long fileS) {  
        String fileSizeString="";  
        // The units step by 1024. For example, 1536 gives "1.5K", 5242880 gives "5.0M", and zero
        // or negative sizes give "0.0B".
        if (fileS<=0) {  
        	fileSizeString="0.0B";  
		}else if (fileS < 1024L) {  
            fileSizeString = df.format(fileS) + "B";  
        } else if (fileS < (1024L * 1024L)) {  
            fileSizeString = df.format(fileS/1024.0) + "K";  
        } else if (fileS < (1024L * 1024L * 1024L)) {  
            fileSizeString = df.format(fileS/(1024.0*1024.0)) + "M";  
        } else {  
            fileSizeString = df.format(fileS/(1024.0*1024.0*1024.0)) + "G";  
        }  
        return fileSizeString;  
	}

	@Override
	protected void leftClick() {
		// The top-left button closes the screen without setting a result.
		finish();
	}

}
