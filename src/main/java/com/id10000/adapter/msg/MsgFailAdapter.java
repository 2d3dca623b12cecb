/*
 * Lists failed messages from MsgFailEntity records in item_msgfail rows. The row tap, resend
 * button and delete button each forward the record's id back to MsgFailActivity. Count and lookup
 * handle a null list or a position past the end, and binding is skipped when no entity is found.
 * The activity decides what each action does; the adapter only passes the id.
 */
package com.id10000.adapter.msg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MsgFailEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.msg.MsgFailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgFailAdapter extends BaseAdapter{

	private MsgFailActivity activity;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private List<MsgFailEntity> list;
	
	private DisplayImageOptions options;
	
	public MsgFailAdapter(List<MsgFailEntity> list, DisplayImageOptions options, MsgFailActivity activity) {
		this.list = list;
		this.activity = activity;
		this.options = options;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return list != null ? list.size() : 0;
	}

	@Override
	public MsgFailEntity getItem(int position) {
		// Positions at or past the end return null; getView then leaves the row unbound.
		return (list != null && position < list.size())? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_msgfail) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_msgfail);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_msgfail, null);
			holder = new ViewHolder();
			holder.itemLy = (LinearLayout) convertView.findViewById(R.id.itemLy);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.resendBT = (Button) convertView.findViewById(R.id.resendBT);
			holder.deleteBT = (Button) convertView.findViewById(R.id.deleteBT);
			holder.msg_friend = (TextView) convertView.findViewById(R.id.msg_friend);
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(R.id.tag_msgfail, holder);
		}
		
		MsgFailEntity entity = getItem(position);
		if (entity != null) {
			// The id is copied into a final local so that the three listeners below can capture
			// it.
			final long id = entity.getId();
			StringUtils.getIsNotUrl(entity.getHdurl(), entity.getHeader(),holder.headImage, options, imageLoader);
			holder.msg_friend.setText(entity.getFname());
			holder.msg_time.setText(entity.getTimeString());
			// The formatted content string takes priority, and the raw content is the fallback
			// when it is null.
			if (entity.getContentString() != null) {
				holder.msg_content.setText(entity.getContentString());
			} else {
				holder.msg_content.setText(entity.getContent());
			}
			// Listeners are reassigned on each bind, so a recycled row forwards the id of the
			// message it now shows.
			holder.itemLy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.itemClick(id);
				}
			});
			holder.resendBT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.resend(id);
				}
			});
			holder.deleteBT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.delete(id);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		
		private LinearLayout itemLy;
		
		private TextView msg_friend;   
		
		private TextView msg_time;  
		
		private TextView msg_content;
		
		private ImageView headImage;
		
		private Button resendBT;
		
		private Button deleteBT;
		
	}

}
