package com.id10000.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.NoticeAdapter;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.media.entity.VoiceEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的消息标签：最近会话列表(msg_viewTB)，可置顶、删除，点开进入对应的聊天或通知界面。
 * 列表第一行可显示无网络、掉线或通话中的提示栏。
 */
public class NoticeFragment extends Fragment {
	private CenterActivity activity;
	private FinalDb db;
	private ListView lv_notice;
	private NoticeAdapter adapter;
	private List<MsgViewEntity> list = new ArrayList<MsgViewEntity>();
	private DisplayImageOptions options;
	/** 正在加载时又要求刷新，加载完再刷新一次 **/
	private boolean loading, flushAgain;

	public static NoticeFragment newInstance() {
		return new NoticeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice, container, false);
		activity = (CenterActivity) getActivity();
		db = FinalDb.create(activity);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		lv_notice = (ListView) view.findViewById(R.id.lv_notice);
		adapter = new NoticeAdapter(list, activity, options);
		lv_notice.setAdapter(adapter);
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MsgViewEntity entity = adapter.getItem(position);
				if (entity == null) {
					return;
				}
				if (entity.getId() == -1) {
					// 通话提示栏回到通话界面
					VoiceEntity voiceEntity = PhoneApplication.getInstance().getVoiceEntity();
					if (adapter.isCall() && !adapter.isNoNet() && !adapter.isDownline() && voiceEntity != null) {
						Intent intent = new Intent();
						intent.setClass(activity, VoiceActivity.class);
						intent.putExtra("uid", voiceEntity.getUid());
						intent.putExtra("fid", voiceEntity.getFid());
						intent.putExtra("type", voiceEntity.getType());
						startActivity(intent);
					}
					return;
				}
				Intent intent = UIUtil.enterSubPageIntent(entity.getFid(), R.string.tab_msg, entity.getName(),
						entity.getType(), activity);
				startActivity(intent);
			}
		});
		updateLineState();
		flush();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			flush();
		}
	}

	public List<MsgViewEntity> getList() {
		return list;
	}

	/**
	 * 从数据库重新读取会话列表
	 */
	@SuppressLint("NewApi")
	public void flush() {
		if (activity == null || db == null) {
			return;
		}
		if (loading) {
			flushAgain = true;
			return;
		}
		loading = true;
		AsyncTask<Void, Void, List<MsgViewEntity>> task = new AsyncTask<Void, Void, List<MsgViewEntity>>() {
			@Override
			protected List<MsgViewEntity> doInBackground(Void... params) {
				try {
					return UIUtil.getMsgNoticeList(db, activity, true);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<MsgViewEntity> result) {
				loading = false;
				if (result != null) {
					list.clear();
					list.addAll(result);
					adapter.notifyDataSetChanged();
				}
				activity.updateNoticetip();
				activity.updateApptip();
				if (flushAgain) {
					flushAgain = false;
					flush();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			task.execute();
		}
	}

	/**
	 * 根据网络和连接状态显示无网络或掉线提示栏
	 */
	public void updateLineState() {
		if (adapter == null) {
			return;
		}
		boolean noNet = !UIUtil.checkNet();
		adapter.setNoNet(noNet);
		adapter.setDownline(!noNet && ContentValue.UDPSTATE_DOWNLINE.equals(PhoneApplication.getInstance().getLinestate()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * ID电话状态：handletype为1、2时显示通话中提示栏，其他(0挂断、3结束)隐藏。
	 */
	public void updateCall(int handletype, String timeTalkText) {
		if (adapter == null) {
			return;
		}
		if (handletype == 1 || handletype == 2) {
			adapter.setCall(true);
			adapter.setCallType(0);
			if (StringUtils.isNotEmpty(timeTalkText)) {
				adapter.setCallText(timeTalkText);
			}
		} else {
			adapter.setCall(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 置顶
	 */
	public void to_up(String uid, String fid, String type) {
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().to_up(uid, fid, type));
		db.exeSqlInfo(sqlInfo);
		flush();
	}

	/**
	 * 取消置顶
	 */
	public void cancel_to_up(String uid, String fid, String type) {
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().cancel_to_up(uid, fid, type));
		db.exeSqlInfo(sqlInfo);
		flush();
	}

	/**
	 * 从列表删除一个会话，聊天记录保留
	 */
	public void removeNotice(MsgViewEntity entity) {
		db.delete(entity);
		list.remove(entity);
		adapter.notifyDataSetChanged();
		flush();
	}
}
