package com.id10000.adapter.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.id10000.R;

import java.util.List;

/**
 * 地图选点的地点列表，打勾的一行是当前选中的地点
 */
public class ControlsMapAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PoiInfo> list;
	private int notifyTip;// 选中的位置

	public ControlsMapAdapter(LayoutInflater inflater, List<PoiInfo> list) {
		this.inflater = inflater;
		this.list = list;
		this.notifyTip = 0;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_controls_place, null);
			holder = new ViewHolder();
			holder.place_name = (TextView) convertView.findViewById(R.id.place_name);
			holder.place_adress = (TextView) convertView.findViewById(R.id.place_adress);
			holder.place_select = (ImageView) convertView.findViewById(R.id.place_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiInfo info = list.get(position);
		holder.place_name.setText(info.name);
		holder.place_adress.setText(info.address);
		if (notifyTip == position) {
			holder.place_select.setVisibility(View.VISIBLE);
		} else {
			holder.place_select.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public int getNotifyTip() {
		return notifyTip;
	}

	public void setNotifyTip(int notifyTip) {
		this.notifyTip = notifyTip;
	}

	private static class ViewHolder {
		private TextView place_name;
		private TextView place_adress;
		private ImageView place_select;
	}
}
