/*
 * Binds a list of CallEntity call records to item_call rows for a list shown by CallActivity. For
 * each row, getView reuses a cached ViewHolder or inflates a new one. It then fills in the avatar,
 * name and time, and picks one of four trailing icons from the call type and whether the content
 * contains "未接听". The call area of each row opens VoiceActivity for that record's uid and fid. The
 * list is held by reference and swapped through setList.
 */
package com.id10000.adapter.media;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CallEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.media.CallActivity;
import com.id10000.ui.media.VoiceActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CallAdapter extends BaseAdapter{
	/**
	 * Shared singleton loader; it is passed with options to StringUtils.getIsNotUrl to load each
	 * avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CallEntity> list;
	protected DisplayImageOptions options;
	private CallActivity activity;

	public CallAdapter(List<CallEntity> list,CallActivity activity,DisplayImageOptions options) {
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
		// Ids are just positions, so they do not stay attached to a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallEntity entity = getItem(position);
		if(entity==null){
			return null;
		}
		ViewHolder holder = null;
		// The holder is stored under the R.id.item_call tag key; a recycled view without that key
		// is treated as new and inflated again rather than reused.
		if (convertView != null && convertView.getTag(R.id.item_call) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.item_call);
		} else {
			// Inflated with a null parent, so the root layout params declared in the layout are
			// not applied from the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_call, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
			convertView.setTag(R.id.item_call, holder);
		}
		StringUtils.getIsNotUrl(entity.getHdurl(), entity.getHeader(), holder.iv_head,options,imageLoader);
		holder.tv_name.setText(entity.getName());
		holder.tv_content.setText(entity.getCreateTimeText());
		// Every branch sets a drawable, so a recycled row never keeps its previous record's icon.
		// Example: callType 0 with content containing "未接听" gets call_go_no, and callType 1
		// without it gets call_home.
		if(entity.getCallType()==0){
			if(entity.getCallContent().contains("未接听")){
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_go_no);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}else{
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_go);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}
		}else{
			if(entity.getCallContent().contains("未接听")){
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_home_no);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}else{
				Drawable callDraw = activity.getResources().getDrawable(R.drawable.call_home);
				holder.tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, callDraw, null);
			}
		}
		// A new listener is set on every bind because the row may be recycled; it captures this
		// position's final entity, so a tap uses the record currently shown.
		holder.ll_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VoiceActivity.class);
				intent.putExtra("uid", entity.getUid());
				intent.putExtra("fid", entity.getFid());
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	

	public List<CallEntity> getList() {
		return list;
	}

	/**
	 * Only replaces the reference; the list view does not redraw until notifyDataSetChanged is
	 * called on the adapter.
	 */
	public void setList(List<CallEntity> list) {
		this.list = list;
	}

	private static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_content;
		LinearLayout ll_call;
	}

}
