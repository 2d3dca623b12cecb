/*
 * Lists the upload jobs waiting in QueueActivity, one row per QueueEntity, showing a local
 * thumbnail, a title prefixed by the kind of post, the content or "排队中", the picture count, and
 * the upload progress. The title prefix depends on the activity's display field: 2 means task
 * publishing, and any other value means trend posting. setList swaps the backing list that
 * getCount and getView read.
 */
package com.id10000.adapter.privatecircle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.QueueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.privatecircle.QueueActivity;

import java.util.List;

public class QueueListAdapter extends BaseAdapter {

	private List<QueueEntity> list;
	private String uid;
	private FinalDb db;
	private QueueActivity activity;
	private int width;

	public QueueListAdapter(String uid, List<QueueEntity> list, int width, FinalDb db, QueueActivity activity) {
		this.uid = uid;
		this.list = list;
		this.db = db;
		this.activity = activity;
		this.width = width;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public QueueEntity getItem(int position) {
		// Positions past the end return null instead of throwing, and getView then returns null
		// for that row.
		return position < list.size() ? list.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueueEntity queueEntity = getItem(position);
		if (queueEntity == null) {
			return null;
		}
		ListViewHolder vh;
		// The holder is stored under the key R.id.item_queue, so a recycled view without that tag
		// is inflated fresh rather than cast.
		if (convertView == null || convertView.getTag(R.id.item_queue) == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_queue, null);
			vh=new ListViewHolder();
			vh.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.pb_upload = (ProgressBar) convertView.findViewById(R.id.pb_upload);
			vh.tv_img_count = (TextView) convertView.findViewById(R.id.tv_img_count);
			convertView.setTag(R.id.item_queue, vh);
		}else {
			vh = (ListViewHolder) convertView.getTag(R.id.item_queue);
		}
		String title = queueEntity.getTitle();
		String content = queueEntity.getContent();
		int imgCount = queueEntity.getImgCount();
		int progressInt = queueEntity.getProgressInt();
		if (StringUtils.isNotEmpty(queueEntity.getImgFile())) {
			// Decodes the local file scaled to width by width, with queue_default shown both while
			// loading and on failure.
			BitmapLoader.getInstance().displayLocalBitmap(vh.iv_iamge,
					position, queueEntity.getImgFile(), width, width,
					R.drawable.queue_default, R.drawable.queue_default,
					false);
		}else {
			// Clears the image so a recycled row does not keep the previous job's thumbnail.
			vh.iv_iamge.setImageDrawable(null);
		}
		// Always replaced below by a prefixed title.
		vh.tv_title.setText(queueEntity.getTitle());
		if (StringUtils.isNotEmpty(title)) {
			if (activity.display == 2) {
				vh.tv_title.setText("发布任务：" + title);
			}else {
				vh.tv_title.setText("发表动态：" + title);
			}
		}else {
			if (activity.display == 2) {
				vh.tv_title.setText("发布任务：" + "上传文件");
			}else {
				vh.tv_title.setText("发表动态：" + "发表图片");
			}
		}
		if (imgCount > 0) {
			vh.tv_img_count.setVisibility(View.VISIBLE);
			vh.tv_img_count.setText(imgCount + "");
		}else {
			vh.tv_img_count.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(queueEntity.getContent())) {
			vh.tv_content.setText(content);
		}else {
			vh.tv_content.setText("排队中");
		}
		// The bar shows only once an image job reports progress above zero; INVISIBLE still
		// reserves its space, so the row layout does not shift when it appears.
		if (imgCount > 0 && progressInt > 0) {
			vh.pb_upload.setVisibility(View.VISIBLE);
			vh.pb_upload.setProgress(progressInt);
		}else {
			vh.pb_upload.setVisibility(View.INVISIBLE);//显示原始组件的位置
		}
		return convertView;
	}
	
	private static class ListViewHolder {
		private ImageView iv_iamge;
		private TextView tv_title;
		private TextView tv_content;
		private ProgressBar pb_upload;
		private TextView tv_img_count;
	}
	
	public List<QueueEntity> getList() {
		return list;
	}

	/**
	 * Replaces the list reference; later getCount and getView calls read the new list.
	 */
	public void setList(List<QueueEntity> list) {
		this.list = list;
	}
}
