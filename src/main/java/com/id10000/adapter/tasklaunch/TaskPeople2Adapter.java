/*
 * Shows the people chosen for a task in TaskLaunchPeopleActivity, mixing person rows with
 * placeholder rows that carry add and delete tiles. A person row loads the head image and shows
 * the reward or penalty amount when the activity's reward_rytype covers that person's type. It
 * also offers an edit or delete action. Placeholder rows open MemberSelectActivity or toggle the
 * public showdelete flag. All rows share that flag: flipping it and calling notifyDataSetChanged
 * rebinds every row, which switches person rows to a delete icon and the placeholder label to
 * cancel.
 */
package com.id10000.adapter.tasklaunch;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.service.MemberSelectActivity;
import com.id10000.ui.tasklaunch.TaskLaunchPeopleActivity;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class TaskPeople2Adapter extends BaseAdapter {

	private List<TaskPeople> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TaskLaunchPeopleActivity activity;
	/**
	 * Read on every bind and by the listeners; in this class it is toggled only from the delete
	 * tile.
	 */
	public boolean showdelete = false;
	
	/**
	 * format1 always prints two decimals, e.g. 12.5 as 12.50; format2 prints none, e.g. 12.0 as
	 * 12.
	 */
	private DecimalFormat format1 = new DecimalFormat("0.00");
	private DecimalFormat format2 = new DecimalFormat("0");

	public TaskPeople2Adapter(List<TaskPeople> list, DisplayImageOptions options,
			TaskLaunchPeopleActivity activity) {
		this.list = list;
		this.options = options;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public TaskPeople getItem(int arg0) {
		return list != null && arg0 < list.size() ? list.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder vh = null;

		// A view tagged under another adapter's key is not reused here.
		if (convertView != null && convertView.getTag(R.id.tag_taskpeoplehb) != null) {

			vh = (ViewHolder) convertView.getTag(R.id.tag_taskpeoplehb);

		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_taskpeoplehb, null);

			vh = new ViewHolder();
			vh.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.desc = (TextView) convertView.findViewById(R.id.desc);

			vh.opera_line = convertView.findViewById(R.id.opera_line);
			vh.opera = (ImageView) convertView.findViewById(R.id.opera);

			vh.taskpeoplehb1 = (RelativeLayout) convertView.findViewById(R.id.taskpeoplehb1);
			vh.taskpeoplehb2 = (LinearLayout) convertView.findViewById(R.id.taskpeoplehb2);

			vh.taskpeoplehb_add = (LinearLayout) convertView.findViewById(R.id.taskpeoplehb_add);
			vh.headImage_add = (ImageView) convertView.findViewById(R.id.headImage_add);
			vh.name_add = (TextView) convertView.findViewById(R.id.name_add);

			vh.taskpeoplehb_del = (LinearLayout) convertView.findViewById(R.id.taskpeoplehb_del);
			vh.name_del = (TextView) convertView.findViewById(R.id.name_del);

			convertView.setTag(R.id.tag_taskpeoplehb, vh);
		}

		final TaskPeople entity = getItem(position);

		// A row is a person only when neither flag is set; otherwise the placeholder layout
		// taskpeoplehb2 replaces it.
		if (!entity.isadd && !entity.isdelete) {
			vh.taskpeoplehb1.setVisibility(View.VISIBLE);
			vh.taskpeoplehb2.setVisibility(View.GONE);

			StringUtils.getIsNotUrl(entity.hdurl, entity.header, vh.headImage, options, imageLoader);

			vh.name.setText(entity.name);

			if (entity.type == 1 || entity.type == 2) {
				// Amounts apply when reward_rytype 1 meets type 2, when 2 meets type 1, or when 3
				// meets either; e.g. reward_rytype 2 with a type 2 person hides desc.
				if ((activity.reward_rytype == 1 && entity.type == 2) || (activity.reward_rytype == 2 && entity.type == 1) || activity.reward_rytype == 3) {
					vh.desc.setVisibility(View.VISIBLE);
					
					String jmoneys;
					// When StringUtils.isFloat2Number accepts the amount, it is printed without
					// decimals; otherwise it gets two.
					if (StringUtils.isFloat2Number(entity.jmoney)) {
						jmoneys = format2.format(entity.jmoney);
					} else {
						jmoneys = format1.format(entity.jmoney);
					}
					
					String fmoneys;
					if (StringUtils.isFloat2Number(entity.fmoney)) {
						fmoneys = format2.format(entity.fmoney);
					} else {
						fmoneys = format1.format(entity.fmoney);
					}
					
					// reward_jctype 1 shows only the reward, 2 only the penalty and 3 both; for
					// any other value the text is not set.
					if (activity.reward_jctype == 1) {
						vh.desc.setText("奖 " + jmoneys + " 元");
					} else if (activity.reward_jctype == 2) {
						vh.desc.setText("罚 " + fmoneys + " 元");
					} else if (activity.reward_jctype == 3) {
						vh.desc.setText("奖 " + jmoneys + " 元，罚 " + fmoneys + " 元");
					}
				} else {
					vh.desc.setVisibility(View.GONE);
				}
			} else {
				vh.desc.setVisibility(View.GONE);
			}

			// In delete mode every person row shows the delete icon, whatever its type. Otherwise
			// the edit icon appears exactly where the amount does, and INVISIBLE keeps its space
			// in the layout.
			if (showdelete) {
				vh.opera_line.setVisibility(View.VISIBLE);
				vh.opera.setVisibility(View.VISIBLE);
				vh.opera.setImageResource(R.drawable.tasklaunch_people_delete);
			} else {
				if (entity.type == 1 || entity.type == 2) {
					if ((activity.reward_rytype == 1 && entity.type == 2) || (activity.reward_rytype == 2 && entity.type == 1) || activity.reward_rytype == 3) {
						vh.opera_line.setVisibility(View.VISIBLE);
						vh.opera.setVisibility(View.VISIBLE);
						vh.opera.setImageResource(R.drawable.tasklaunch_people_edit);
					} else {
						vh.opera_line.setVisibility(View.INVISIBLE);
						vh.opera.setVisibility(View.INVISIBLE);
					}
				} else {
					vh.opera_line.setVisibility(View.INVISIBLE);
					vh.opera.setVisibility(View.INVISIBLE);
				}
			}

			// The action follows showdelete as it stands at tap time, although a flip also rebinds
			// the row.
			vh.opera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (showdelete) {
						activity.delPeople(entity);
					} else {
						activity.updateMoney(entity);
					}
				}
			});
		} else {
			vh.taskpeoplehb1.setVisibility(View.GONE);
			vh.taskpeoplehb2.setVisibility(View.VISIBLE);

			// When both flags are set, both tiles are shown.
			if (entity.isadd && !entity.isdelete) {
				vh.taskpeoplehb_add.setVisibility(View.VISIBLE);
				vh.taskpeoplehb_del.setVisibility(View.GONE);
			} else if (!entity.isadd && entity.isdelete) {
				vh.taskpeoplehb_add.setVisibility(View.GONE);
				vh.taskpeoplehb_del.setVisibility(View.VISIBLE);
			} else {
				vh.taskpeoplehb_add.setVisibility(View.VISIBLE);
				vh.taskpeoplehb_del.setVisibility(View.VISIBLE);
			}

			// For types 1 and 4 the add tile reads switch once the list holds more than one entry;
			// e.g. one person plus this placeholder gives a count of 2.
			if (entity.type == 1 || entity.type == 4) {
				if (getCount() <= 1) {
					vh.name_add.setText(R.string.add);
					vh.headImage_add.setImageResource(R.drawable.head_tasklaunch_add);
				} else {
					vh.name_add.setText(R.string.switchh);
					vh.headImage_add.setImageResource(R.drawable.head_tasklaunch_switch);
				}
			} else {
				vh.name_add.setText(R.string.add);
				vh.headImage_add.setImageResource(R.drawable.head_tasklaunch_add);
			}

			if (showdelete) {
				vh.name_del.setText(R.string.cancel);
			} else {
				vh.name_del.setText(R.string.delete);
			}

			vh.taskpeoplehb_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Joins the uid of every entry, placeholders included, and drops the trailing
					// comma, so uids 5 and 7 give 5,7 and an empty list gives an empty string.
					StringBuffer sb = new StringBuffer();
					for (TaskPeople tp : list) {
						sb.append(tp.uid).append(",");
					}
					if (sb.length() > 0) {
						sb.delete(sb.length() - 1, sb.length());
					}

					// max is 20 by default, 1 for types 1 and 4, and 0 for type 2; the result is
					// delivered to the activity with request code 2.
					int max = 20;
					if (entity.type == 1 || entity.type == 4) {
						max = 1;
					}
					if (entity.type == 2) {
						max = 0;
					}

					Intent intent = new Intent();
					intent.setClass(activity, MemberSelectActivity.class);
					intent.putExtra("rhead", true);
					intent.putExtra("uids", sb.toString());
					intent.putExtra("id", entity.type + "");
					intent.putExtra("max", max);
					activity.startActivityForResult(intent, 2);
				}
			});

			vh.taskpeoplehb_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both branches invert the flag and then rebind every row.
					if (showdelete) {
						showdelete = false;
						TaskPeople2Adapter.this.notifyDataSetChanged();
					} else {
						showdelete = true;
						TaskPeople2Adapter.this.notifyDataSetChanged();
					}
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView headImage;
		private TextView name;
		private TextView desc;

		private View opera_line;
		private ImageView opera;

		private RelativeLayout taskpeoplehb1;
		private LinearLayout taskpeoplehb2;

		private LinearLayout taskpeoplehb_add;
		private ImageView headImage_add;
		private TextView name_add;

		private LinearLayout taskpeoplehb_del;
		private TextView name_del;
	}
}
