/*
 * Lists plain strings, such as phone numbers, in rows built entirely in code with no layout file.
 * Each row is a vertical LinearLayout holding a single-line text view above a divider image. The
 * holder is cached under the tag_applytype key, so recycled rows only need their text replaced.
 */
package com.id10000.adapter.contacts;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;

import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter {
	private List<String> list;
	private Activity activity;

	public PhoneNumberAdapter(List<String> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null
				|| convertView.getTag(R.id.tag_applytype) == null) {
			convertView = new LinearLayout(activity);
			((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
			holder = new ViewHolder();
			holder.applytype = new TextView(activity);
			holder.applytypeline = new ImageView(activity);

			// The same params object, full width and content height, is shared by the text view
			// and the divider.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.applytype.setLayoutParams(lp);
			// The 10dp padding is converted to pixels by screen density: at density 2.0 each side
			// gets 20 px, and the int cast drops any fraction, so 1.5 gives 15 and 1.33 gives 13.
			float density = activity.getResources().getDisplayMetrics().density;
			holder.applytype.setPadding((int) (10 * density),
					(int) (10 * density), (int) (10 * density),
					(int) (10 * density));
			holder.applytype.setBackgroundResource(R.drawable.list_click2);

			// Dip units scale the text with screen density but, unlike sp, ignore the user's
			// font-size setting.
			holder.applytype.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.applytype.setTextColor(activity.getResources().getColor(R.color.dack_gray));
			// Keeps every row one line high, so long entries are cut off instead of wrapping.
			holder.applytype.setSingleLine(true);

			holder.applytypeline.setLayoutParams(lp);
			holder.applytypeline.setBackgroundResource(R.drawable.list_divider);

			((LinearLayout) convertView).addView(holder.applytype);

			((LinearLayout) convertView).addView(holder.applytypeline);

			convertView.setTag(R.id.tag_applytype, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_applytype);
		}

		String item = getItem(position);

		holder.applytype.setText(item);

		return convertView;
	}

	private static class ViewHolder {
		TextView applytype;
		ImageView applytypeline;
	}

}
