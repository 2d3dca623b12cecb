/*
 * Lets the user edit the extra options of a task being launched: an urgent flag, who can see
 * replies, and a list of attached files. initPage reads the current values from intent extras, the
 * user changes them with the checkbox, a bottom dialog and the file picker, and only the right
 * button sends them back through setResult; back and close finish without a result. The adapter
 * and the public addFile and deleteFile methods share one list. That list holds file entries
 * followed by a single type-0 entry that is kept last.
 */
package com.id10000.ui.tasklaunch;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.tasklaunch.TaskFileAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.NoScrollListView;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.tasklaunch.entity.TaskContent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskLaunchMoreActivity extends BaseActivity {
	private ImageView back;
	private TextView close;
	private TextView right;
	private CheckBox important;
	private TextView replay;
	private NoScrollListView filelistview;
	
	/**
	 * Shared with TaskFileAdapter, so each change must be followed by notifyDataSetChanged. New
	 * files go before the trailing type-0 entry.
	 */
	private List<TaskContent> list = new ArrayList<TaskContent>();
	private TaskFileAdapter adapter;
	private ArrayList<TaskContent> filelist;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * 6 MB, which is 6,291,456 bytes. A file must be strictly smaller than this to be accepted.
	 */
	private int limitI = 6 * 1024 * 1024;
	/**
	 * Accepted extensions. Each is compared case-insensitively with the text after the last dot,
	 * so "a.JPG" passes.
	 */
	private String[] filetype = new String[] { "gif", "jpg", "jpeg", "png",
			"rar", "zip", "doc", "docx", "txt", "xls", "xlsx", "ppt", "pptx",
			"wps", "pdf" };

	private RelativeLayout replay_ry;
	
	private String urgent;
	/**
	 * Holds "1" or "2" once the dialog is used. If the extra was absent and nothing is chosen, it
	 * stays null and is returned as null.
	 */
	private String reply_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		this.layoutId = R.layout.activity_tasklaunchmore;
		super.onCreate(savedInstanceState);
		// initView must run first, because initListener and initPage use the views it looks up.
		initView();
		initListener();
		initPage();
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtil.closeSoftKeyboard(TaskLaunchMoreActivity.this);
				finish();
			}
		});
		close = (TextView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtil.closeSoftKeyboard(TaskLaunchMoreActivity.this);
				finish();
			}
		});
		right = (TextView) findViewById(R.id.right);
		right.setOnTouchListener(new ButtonTouchListener());
		// Only this button returns the edited values, with RESULT_OK.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtil.closeSoftKeyboard(TaskLaunchMoreActivity.this);
				setResult(RESULT_OK,getReturnIntent());
				finish();
			}
		});
		important = (CheckBox) findViewById(R.id.important);
		filelistview = (NoScrollListView) findViewById(R.id.filelistview);

		//回复设置
		replay_ry = (RelativeLayout) findViewById(R.id.replay_ry);
		replay = (TextView) findViewById(R.id.replay);
	}
	
	private void initListener() {
		// The activity itself is the listener, so taps reach the onClick switch below.
		replay_ry.setOnClickListener(this);
	}
	
	private void initPage() {
		urgent = getIntent().getStringExtra("urgent");//1是，否则是非
		reply_type = getIntent().getStringExtra("reply_type");//1是参与人可见，2是其他执行人不可见
		filelist = getIntent().getParcelableArrayListExtra("filelist");
		
		// Any value other than "1", including null, leaves the box unchecked.
		if("1".equals(urgent)){
			important.setChecked(true);
		}else{
			important.setChecked(false);
		}
		
		// Only "2" shows the hidden-from-others text. The label is set here, but reply_type itself
		// keeps whatever value was passed in.
		if("2".equals(reply_type)){
			replay.setText("回复其他执行人不可见");
		}else{
			replay.setText("回复任务参与人可见");
		}

		if (filelist != null && filelist.size() > 0) {
			for (TaskContent entity : filelist) {
				list.add(entity);
			}
		}
		// This type-0 entry is added last. onActivityResult inserts new files before it, and
		// getReturnIntent filters it out.
		TaskContent tc = new TaskContent();
		tc.type = 0;
		list.add(tc);
		
		adapter = new TaskFileAdapter(this, list);
		filelistview.setAdapter(adapter);
	}
	
	/**
	 * Multiple selection is allowed (onechoice false). The chosen paths arrive in onActivityResult
	 * under FILECHOOSER_RESULTCODE.
	 */
	public void addFile() {
		Intent intent = new Intent();
        intent.setClass(this, FileListActivity.class);
        intent.putExtra("onechoice", false);
        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
	}
	
	/**
	 * Matches on the content path and removes only the first match. Entries with empty content,
	 * such as the type-0 entry, never match.
	 */
	public void deleteFile(TaskContent entity) {
		Iterator<TaskContent> iterator = list.iterator();
		while (iterator.hasNext()) {
			TaskContent tc = iterator.next();
			if (StringUtils.isNotEmpty(tc.content) && tc.content.equals(entity.content)) {
				iterator.remove();
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.replay_ry:
				createSelectReplayView();
				break;

			default:
				break;
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case FILECHOOSER_RESULTCODE: {
				// Null data, for example when the picker returns nothing, skips the whole block.
				if (null != data) {
					String[] filelist = data.getStringArrayExtra("pathList");// 文件路径
					// Each path is checked for type and then size. The first file that fails shows
					// a toast and breaks the loop, so later paths are skipped while earlier
					// accepted files stay in the list.
					for (int i = 0; i < filelist.length; i++) {
						File file = new File(filelist[i]);
						long length = file.length();
						String filename = file.getName();

						boolean hastype = false;
						// The extension is whatever follows the last dot. For example,
						// "report.final.PDF" gives "PDF", which matches "pdf". A name with no dot
						// is always rejected.
						if (filename.lastIndexOf(".") != -1) {
							String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
							for (int j = 0; j < filetype.length; j++) {
								if (filetype[j].equalsIgnoreCase(type)) {
									hastype = true;
									break;
								}
							}
						}
						if (!hastype) {
							UIUtil.toastByText(filename + " 不支持的文件类型", Toast.LENGTH_SHORT);
							break;
						}

						// For example, 5,000,000 bytes is added, while exactly 6,291,456 bytes is
						// rejected.
						if (length < limitI) {
							TaskContent entity = new TaskContent();
							entity.type = 3;
							entity.content = file.getPath();
							if (StringUtils.isNotEmpty(filename)) {
								// The name is stored without its extension: "report.final.pdf"
								// becomes "report.final".
								if (filename.lastIndexOf(".") != -1) {
									entity.filename = filename.substring(0, filename.lastIndexOf("."));
								} else {
									entity.filename = filename;
								}
							}
							entity.filesize = length;
							// Inserting at size()-1 keeps the type-0 entry last.
							if (list.size() > 0) {
								list.add(list.size() - 1, entity);
							} else {
								list.add(entity);
							}
						} else {
							// For the 6 MB limit, this yields "6.0M".
							String limitdesc = getSizeString(limitI);
							if (StringUtils.isNotEmpty(limitdesc)) {
								UIUtil.toastByText(file.getName() + " 大小不能超过" + limitdesc, Toast.LENGTH_SHORT);
							}
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			default:
				break;
		}
	}

	/**
	 * Reuses the item_selectpic layout and relabels its two rows as the two reply options. Picking
	 * a row updates both the label and reply_type, while cancel or an outside touch changes
	 * neither.
	 */
	private void createSelectReplayView() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.item_selectpic, null);
		RelativeLayout cameraButton = (RelativeLayout) view.findViewById(R.id.camera);
		TextView textView_camera = (TextView) view.findViewById(R.id.textView_camera);
		RelativeLayout pictureButton = (RelativeLayout) view.findViewById(R.id.select_picture);
		TextView textView_picture = (TextView) view.findViewById(R.id.textView_picture);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		textView_camera.setText("回复任务参与人可见");
		textView_picture.setText("回复其他执行人不可见");

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				replay.setText("回复任务参与人可见");
				reply_type = "1";
			}
		});
		pictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				replay.setText("回复其他执行人不可见");
				reply_type = "2";
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		// The window settings are applied after show, which places the dialog at the bottom at
		// full width with the dialogstyle animation.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * Divides by 1024, 1024² or 1024³ depending on range and formats to one decimal. For example,
	 * 1536 gives "1.5K", and 0 or any negative size gives "0.0B".
	 */
	private String getSizeString(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		String sizeString;
		if (size <= 0) {
			sizeString = "0.0B";
		} else if (size < 1024l) {
			sizeString = df.format(size) + "B";
		} else if (size < 1048576l) {
			sizeString = df.format((double) size / 1024.0) + "K";
		} else if (size < 1073741824l) {
			sizeString = df.format((double) size / 1048576.0) + "M";
		} else {
			sizeString = df.format((double) size / 1073741824.0) + "G";
		}
		return sizeString;
	}
	
	private Intent getReturnIntent() {
		Intent intent = new Intent();
		// Checked yields "1", unchecked yields an empty string rather than null.
		intent.putExtra("urgent", important.isChecked() ? "1" : "");//是否重要
		intent.putExtra("reply_type",reply_type);//可回复的类型
		ArrayList<TaskContent> ll = new ArrayList<TaskContent>();
		// Only entries with a type other than 0 are returned, so the trailing entry never leaves
		// this screen.
		for (TaskContent entity : list) {
			if (entity.type != 0) {
				ll.add(entity);
			}
		}
		intent.putParcelableArrayListExtra("filelist", ll);
		return intent;
	}
}
