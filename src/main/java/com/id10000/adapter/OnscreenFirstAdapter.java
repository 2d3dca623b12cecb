package com.id10000.adapter;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.onscreen.OnscreenActivity;

import java.util.List;

/**
 * 屏幕弹窗只有一个会话时的消息列表，每行一条已解析好表情的消息内容。
 */
public class OnscreenFirstAdapter extends BaseAdapter {
	private List<Spanned> list;
	private OnscreenActivity activity;

	public OnscreenFirstAdapter(List<Spanned> list, OnscreenActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	public void setList(List<Spanned> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Spanned getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_content;
		if (convertView == null || convertView.getTag(R.id.item_onscreen_first) == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_onscreen_first, null);
			tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.item_onscreen_first, tv_content);
		} else {
			tv_content = (TextView) convertView.getTag(R.id.item_onscreen_first);
		}
		tv_content.setText(getItem(position));
		return convertView;
	}
}
