/*
 * Lists the file attachments of a TaskLaunchMoreActivity. A TaskContent of type 0 is drawn as an
 * add tile, and one of type 3 as a file with its name and a delete button. Rows are recycled
 * through a holder tagged under R.id.tag_taskfile, and taps on the logo or the delete button are
 * forwarded to the activity's addFile and deleteFile.
 */
package com.id10000.adapter.tasklaunch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.FileUtils;
import com.id10000.ui.tasklaunch.TaskLaunchMoreActivity;
import com.id10000.ui.tasklaunch.entity.TaskContent;

import java.util.List;

public class TaskFileAdapter extends BaseAdapter {

	private List<TaskContent> list;
	private TaskLaunchMoreActivity activity;

	public TaskFileAdapter(TaskLaunchMoreActivity activity, List<TaskContent> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public TaskContent getItem(int arg0) {
		return list != null && arg0 < list.size() ? list.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder vh = null;

		if (convertView != null && convertView.getTag(R.id.tag_taskfile) != null) {

			vh = (ViewHolder) convertView.getTag(R.id.tag_taskfile);

		} else {

			convertView = LayoutInflater.from(activity).inflate(R.layout.item_taskfile, null);;

			vh = new ViewHolder();
			vh.logo = (ImageView) convertView.findViewById(R.id.logo);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.delete = (ImageView) convertView.findViewById(R.id.delete);

			convertView.setTag(R.id.tag_taskfile, vh);

		}

		final TaskContent entity = getItem(position);

		// Both branches set every visibility explicitly, because a recycled row may still carry
		// the state of the other type; an entry of any other type leaves the row as it was.
		if (entity.type == 0) {
			vh.logo.setImageResource(R.drawable.addimgs);
			vh.name.setVisibility(View.GONE);
			vh.delete.setVisibility(View.GONE);
		} else if (entity.type == 3) {
			// Hands the logo view and the file content to FileUtils.getFileType; this branch sets
			// no image itself.
			FileUtils.getFileType(vh.logo, entity.content);
			vh.name.setVisibility(View.VISIBLE);
			vh.name.setText(entity.filename);
			vh.name.setTextColor(activity.getResources().getColor(R.color.dack_gray));
			vh.delete.setVisibility(View.VISIBLE);
		}

		// The type checks are repeated inside the listeners because the listeners are attached to
		// every row, so tapping a file's logo does nothing.
		vh.logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (entity.type == 0) {
					activity.addFile();
				}
			}
		});

		vh.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (entity.type == 3) {
					activity.deleteFile(entity);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView logo;
		private TextView name;
		private ImageView delete;
	}
}
