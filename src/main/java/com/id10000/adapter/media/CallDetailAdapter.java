/*
 * Renders per-call history rows of item_call_detail from a list of CallEntity records. Each row
 * shows an optional date header, the time and a status text derived from the call content. A
 * trailing icon is chosen from the call type and the "未接听" marker, the same way as in CallAdapter.
 * Rows have no click handling, and the list is held by reference and replaced through setList.
 */
package com.id10000.adapter.media;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CallEntity;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CallDetailAdapter extends BaseAdapter{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CallEntity> list;
	protected DisplayImageOptions options;
	private Activity activity;
	
	public CallDetailAdapter(List<CallEntity> list, Activity activity,DisplayImageOptions options) {
		super();
		this.list = list;
		this.activity = activity;
		this.options = options;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CallEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallEntity entity = getItem(position);
		String result=entity.getCallContent();
		if(entity==null){
			return null;
		}
		ViewHolder holder = null;
		// The holder is cached under the R.id.item_call_detail tag key; views without it are
		// inflated again.
		if (convertView != null && convertView.getTag(R.id.item_call_detail) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.item_call_detail);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_call_detail, null);
			holder = new ViewHolder();
			holder.ll_date = (LinearLayout) convertView.findViewById(R.id.ll_date);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.item_call_detail, holder);
		}
		// The raw content is set first and only replaced below when it matches one of three
		// markers, so unmatched content is shown as it is.
		holder.tv_content.setText(result);
		// Only records with a non-empty date show the header; GONE is set explicitly so a recycled
		// row cannot keep an old date header.
		if(StringUtils.isNotEmpty(entity.getDate())){
			holder.ll_date.setVisibility(View.VISIBLE);
			holder.tv_date.setText(entity.getDate());
		}else{
			holder.ll_date.setVisibility(View.GONE);
		}
		holder.tv_time.setText(entity.getCreateTimeText());
		// The checks run in order, so content containing both "未接听" and "已取消" shows "未接听". Content
		// containing "通话时长" is replaced by the formatted duration from getCallTimeText.
		if(result.contains("未接听")){
			holder.tv_content.setText("未接听");
		}else if(result.contains("已取消")){
			holder.tv_content.setText("已取消");
		}else if(result.contains("通话时长")){
			holder.tv_content.setText(entity.getCallTimeText());
		}
		// Type 0 uses the call_go drawables and any other type uses call_home, with the _no
		// variant when "未接听" appears; both branches always set an icon.
		if(entity.getCallType()==0){
			if(result.contains("未接听")){
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_go_no);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}else{
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_go);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}
		}else{
			if(result.contains("未接听")){
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_home_no);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}else{
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_home);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}
		}
		
		
		return convertView;
	}
	
	public List<CallEntity> getList() {
		return list;
	}

	public void setList(List<CallEntity> list) {
		this.list = list;
	}

	private static class ViewHolder {
		LinearLayout ll_date;
		TextView tv_date;
		TextView tv_time;
		TextView tv_content;
	}
}
