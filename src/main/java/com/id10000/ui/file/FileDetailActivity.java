/*
 * File picker that lists audio (type "1") or video (type "2") from MediaStore, or any other type
 * as the contents of a folder starting at disPath. Each load runs in GetDataTask: flushData builds
 * list off the UI thread, then flushPage rebuilds the adapter, labels and send button. The
 * selection is kept as selectList (file paths) plus selectSize (their byte total); it is seeded
 * from the intent and returned through setResult. The top-left button and back walk up folder by
 * folder until disPath, then return the selection.
 */
package com.id10000.ui.file;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.file.FileDetailAdapter;
import com.id10000.adapter.file.FileEntity;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.OpenFile;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileDetailActivity extends BaseActivity {
	private TextView disPathTV, selectText, nocontentTV;
	private Button sendBT;
    private ProgressBar fresh_progress;
	private ListView listview;
	private LinearLayout nocontent;
	private String type, disPath;
	private List<FileEntity> list;
	/**
	 * Paths of the checked files. flushData marks an entry checked when its path is in here, so
	 * checks survive folder changes and re-entry.
	 */
	private ArrayList<String> selectList;
	/**
	 * Running byte total of the selection. It drives the send button's enabled state and the "已选"
	 * label.
	 */
	private long selectSize;
	private FileDetailAdapter adapter;
	/**
	 * At most 22 paths may be selected; a further tap only shows a toast.
	 */
	private int filelimit = 22;
	// 文件单位
	private DecimalFormat df;
	/**
	 * When true, the first allowed file tap returns that single path at once.
	 */
	private boolean onechoice;
	private int leftText, contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_file_detail;
		super.onCreate(savedInstanceState);
		onechoice = getIntent().getBooleanExtra("onechoice", false);
		leftText = getIntent().getIntExtra("leftText", R.string.filelist);
		contentText = getIntent().getIntExtra("contentText", R.string.filelist);
		type = getIntent().getStringExtra("type");
		disPath = getIntent().getStringExtra("disPath");
		selectList = getIntent().getStringArrayListExtra("selectList");
		selectSize = getIntent().getLongExtra("selectSize", 0);
		// Guards against a missing extra, so the later contains, add and remove calls always have
		// a list.
		if (selectList == null) {
			selectList = new ArrayList<String>();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The "0.0" pattern gives one decimal, so 1536 bytes becomes "1.5K".
		df = new DecimalFormat("0.0");
		initView();
		// The spinner shows during the load; flushPage hides it.
		fresh_progress.setVisibility(View.VISIBLE);
		// 获取数据
		new GetDataTask().execute(disPath);
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_rightLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_rightText.setText(R.string.cancel);
		top_rightButton.setVisibility(View.GONE);
		top_content.setText(contentText);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		listview = (ListView) findViewById(R.id.listview);
		disPathTV = (TextView) findViewById(R.id.disPathTV);
		selectText = (TextView) findViewById(R.id.selectText);
		sendBT = (Button) findViewById(R.id.sendBT);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
		nocontentTV = (TextView) findViewById(R.id.nocontentTV);
	}

	/**
	 * Runs on the background thread and replaces list with a new one. It never touches views;
	 * drawing is left to flushPage.
	 */
	private void flushData(String parentPath) {
		list = new ArrayList<FileEntity>();
		Cursor cursor = null;
		// The media branches ignore parentPath and sort newest first.
		if ("1".equals(type)) {
			String[] projection = { Media._ID, Media.DATA, Media.DATE_MODIFIED,
					Media.SIZE };
			cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					projection, null, null, Media.DATE_MODIFIED + " desc");
		} else if ("2".equals(type)) {
			String[] projection = { Video.Media._ID, Video.Media.DATA,
					Video.Media.DATE_MODIFIED, Video.Media.SIZE };
			cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, Video.Media.DATE_MODIFIED + " desc");
		} else {
			// A null or empty parentPath leaves list empty, so flushPage shows the no-content
			// view.
			if (StringUtils.isNotEmpty(parentPath)) {
				File file = new File(parentPath);
				File[] filelist = file.listFiles();
				if (filelist != null && filelist.length > 0) {
					for (int i = 0; i < filelist.length; i++) {
						// Names starting with "." are skipped. Files of zero length are skipped,
						// but empty folders are kept so they can still be opened.
						if (filelist[i] == null
								|| StringUtils.isEmpty(filelist[i].getName())) {
							continue;
						} else if (filelist[i].isDirectory()
								&& !filelist[i].getName().startsWith(".")) {
							FileEntity fileE = new FileEntity();
							// Joins with exactly one slash: "/sdcard/" and "/sdcard" both give
							// "/sdcard/a.txt". This keeps paths equal to those stored in
							// selectList.
							if (parentPath.endsWith("/")) {
								fileE.setPath(parentPath
										+ filelist[i].getName());
							} else {
								fileE.setPath(parentPath + "/"
										+ filelist[i].getName());
							}
							fileE.setName(filelist[i].getName());
							fileE.setFold(true);
							list.add(fileE);
						} else if (filelist[i].isFile()
								&& filelist[i].length() > 0
								&& !filelist[i].getName().startsWith(".")) {
							FileEntity fileE = new FileEntity();
							if (parentPath.endsWith("/")) {
								fileE.setPath(parentPath
										+ filelist[i].getName());
							} else {
								fileE.setPath(parentPath + "/"
										+ filelist[i].getName());
							}
							fileE.setName(filelist[i].getName());
							// A lastModified of 0 means the time is unknown, and the time fields
							// stay unset.
							if (filelist[i].lastModified() > 0) {
								fileE.setModifiedtime(filelist[i]
										.lastModified());
								fileE.setModifiedtimeString(DateUtil
										.longToString("yyyy-MM-dd HH:mm",
												filelist[i].lastModified()));
							}
							fileE.setSize(filelist[i].length());
							fileE.setSizeString(getSizeString(filelist[i]
									.length()));
							fileE.setMinetype(OpenFile.getMIMEType(filelist[i]));
							if (selectList.contains(fileE.getPath())) {
								fileE.setChecked(true);
							} else {
								fileE.setChecked(false);
							}
							fileE.setFold(false);
							list.add(fileE);
						}
					}
				}
				// 文件夹在前，同类按名称排序
				Collections.sort(list, new Comparator<FileEntity>() {
					@Override
					public int compare(FileEntity f1, FileEntity f2) {
						if (f1.isFold() && !f2.isFold()) {
							return -1;
						} else if (!f1.isFold() && f2.isFold()) {
							return 1;
						} else {
							// compareToIgnoreCase puts "Apple" before "banana" even though
							// uppercase sorts first in plain order.
							return f1.getName().compareToIgnoreCase(f2.getName());
						}
					}
				});
			}
		}
		// Only the media branches set cursor. The finally closes it even if reading a row throws.
		if (cursor != null) {
			try {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// The audio column constants also work for video rows, because both come from
					// MediaStore.MediaColumns.
					String path = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					File filee = new File(path);
					// Each row is checked against the disk; entries whose file is missing or empty
					// are dropped.
					if (!filee.exists() || filee.length() <= 0) {
						continue;
					}
					FileEntity file = new FileEntity();
					long modifiedtime = cursor.getLong(cursor
							.getColumnIndex(Media.DATE_MODIFIED)) * 1000;
					long size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
					String name = null, modifiedtimeString = null;
					// The name is the text after the last slash. A path with no slash leaves name
					// null.
					if (StringUtils.isNotEmpty(path)
							&& path.lastIndexOf("/") != -1) {
						name = path.substring(path.lastIndexOf("/") + 1,
								path.length());
					}
					if (modifiedtime > 0) {
						modifiedtimeString = DateUtil.longToString(
								"yyyy-MM-dd HH:mm", modifiedtime);
					}
					file.setPath(path);
					file.setName(name);
					file.setModifiedtime(modifiedtime);
					file.setModifiedtimeString(modifiedtimeString);
					file.setSize(size);
					file.setSizeString(getSizeString(size));
					if (selectList.contains(file.getPath())) {
						file.setChecked(true);
					} else {
						file.setChecked(false);
					}
					file.setFold(false);
					list.add(file);
				}
			}
			} finally {
				cursor.close();
			}
		}
	}

	private void flushPage(String parentPath) {
		fresh_progress.setVisibility(View.GONE);
		// Enablement follows the byte total, not the count; the label shows the count, e.g.
		// "发送(3)".
		if (selectSize > 0) {
			sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
			sendBT.setTextColor(getResources().getColor(R.color.WHITE));
			sendBT.setText("发送" + "(" + selectList.size() + ")");
			sendBT.setEnabled(true);
		} else {
			sendBT.setBackgroundResource(R.drawable.preview);
			sendBT.setTextColor(getResources().getColor(R.color.GRAY));
			sendBT.setText("发送");
			sendBT.setEnabled(false);
		}
		selectText.setText("已选" + getSizeString(selectSize));
		// The label is hidden for DOWNLOAD_PATH but still gets the text. leftClick and
		// onBackPressed read the current folder back from it.
		disPathTV.setVisibility(View.GONE);
		if (StringUtils.isNotEmpty(parentPath)) {
			disPathTV.setText(parentPath);
			if (!ContentValue.DOWNLOAD_PATH.equals(parentPath)) {
				disPathTV.setVisibility(View.VISIBLE);
			}
			// Below the start folder, the left button reads as a step back and the empty text says
			// the folder is empty.
			if (!disPath.equals(parentPath)) {
				top_leftText.setText(R.string.pre_step);
				nocontentTV.setText(R.string.fold_none);
			} else {
				top_leftText.setText(leftText);
				nocontentTV.setText(R.string.file_none);
			}
		}
		if (list != null && list.size() > 0) {
			listview.setVisibility(View.VISIBLE);
			nocontent.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
		// A fresh adapter is made for each load. initListener then sets the listeners again,
		// replacing the earlier ones.
		adapter = new FileDetailAdapter(list, type, this);
		listview.setAdapter(adapter);
		initListener();
	}

	// 格式化文件大小
	private String getSizeString(long size) {
		String sizeString = null;
		// Zero or negative gives "0.0B", 500 gives "500.0B", 1048576 gives "1.0M", and 1073741824
		// gives "1.0G".
		if (size <= 0) {
			sizeString = "0.0B";
		} else if (size < 1024) {
			sizeString = df.format(size) + "B";
		} else if (size < 1048576) {
			sizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			sizeString = df.format((double) size / 1048576) + "M";
		} else {
			sizeString = df.format((double) size / 1073741824) + "G";
		}
		return sizeString;
	}

	private void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileEntity file = (FileEntity) parent.getItemAtPosition(position);
				// A folder tap loads that folder in the background; a file tap toggles its
				// selection.
				if (file.isFold()) {
					fresh_progress.setVisibility(View.VISIBLE);
					new GetDataTask().execute(file.getPath());
				} else {
					boolean checked = file.isChecked();
					if (checked) {
						file.setChecked(false);
						selectList.remove(file.getPath());
						// The subtraction is floored at zero, so the total never goes negative if
						// the seeded selectSize was smaller than the files removed.
						selectSize = selectSize - file.getSize() < 0 ? 0
								: selectSize - file.getSize();
						selectText.setText("已选" + getSizeString(selectSize));
					} else {
						// The limit is checked before onechoice. With 22 paths already seeded,
						// even a one-choice tap only shows the toast.
						if (selectList.size() < filelimit) {
							if (onechoice) {
								// One-choice returns only the tapped path under "onechoicePath"
								// with send set; selectList is not returned.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("send", true);
								bundle.putString("onechoicePath", file.getPath());
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								file.setChecked(true);
								selectList.add(file.getPath());
								selectSize = selectSize + file.getSize();
								selectText.setText("已选"
										+ getSizeString(selectSize));
							}
						} else {
							UIUtil.toastById(FileDetailActivity.this, R.string.file_limit, Toast.LENGTH_SHORT);
							// Returns early because nothing changed, so the button refresh and the
							// redraw are skipped.
							return;
						}
					}
					if (selectSize > 0) {
						sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
						sendBT.setTextColor(getResources().getColor(
								R.color.WHITE));
						sendBT.setText("发送" + "(" + selectList.size() + ")");
						sendBT.setEnabled(true);
					} else {
						sendBT.setBackgroundResource(R.drawable.preview);
						sendBT.setTextColor(getResources()
								.getColor(R.color.GRAY));
						sendBT.setText("发送");
						sendBT.setEnabled(false);
					}
					// Entities are changed in place, so this redraw is what shows the new check
					// marks.
					adapter.notifyDataSetChanged();
				}
			}
		});
		sendBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendBT:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("send", true);
			// Send returns the whole selection with send set to true.
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void leftClick() {
		// The current folder is read from disPathTV. For example, with disPath "/sdcard" and the
		// label at "/sdcard/a/b", this loads "/sdcard/a". At disPath, it returns the selection
		// without the send flag.
		String nowPath = disPathTV.getText().toString();
		if (StringUtils.isNotEmpty(disPath) && !disPath.equals(nowPath)) {
			fresh_progress.setVisibility(View.VISIBLE);
			new GetDataTask().execute((new File(nowPath)).getParent());
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void rightClick() {
		// Cancel reports RESULT_OK too, carrying only the cancel flag and no selection.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancel", true);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as the top-left button.
		String nowPath = disPathTV.getText().toString();
		if (StringUtils.isNotEmpty(disPath) && !disPath.equals(nowPath)) {
			fresh_progress.setVisibility(View.VISIBLE);
			new GetDataTask().execute((new File(nowPath)).getParent());
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectList", selectList);
			bundle.putLong("selectSize", selectSize);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Any exception is caught, so onPostExecute still runs with whatever list flushData
			// built before it failed.
			try {
				// 获取数据
				flushData(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the requested path so that flushPage labels the screen with the folder that
			// was loaded.
			return params[0];
		}

		@Override
		protected void onPostExecute(String param) {
			// 重绘界面
			flushPage(param);
		}
	}
}
