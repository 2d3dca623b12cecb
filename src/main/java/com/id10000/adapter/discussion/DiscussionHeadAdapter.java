/*
 * Adapts discussion members into head tiles that show an avatar and a name, where an entity whose
 * id is -1 stands for an add button instead of a member. getView reuses a recycled tile only when
 * it carries this adapter's holder tag, then fills it through either the add-button branch or the
 * member branch. Member names come from nameMap keyed by fid, then markname, nickname and fid in
 * turn.
 */
package com.id10000.adapter.discussion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DiscussionHeadAdapter extends BaseAdapter {

	private Context context;

	private List<DiscussionUserEntity> list;
	
	/**
	 * Optional; when null the map lookup is skipped.
	 */
	private HashMap<String, String> nameMap;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options;

	public DiscussionHeadAdapter(List<DiscussionUserEntity> list, HashMap<String, String> nameMap, DisplayImageOptions options, Context context) {
		this.list = list;
		this.nameMap = nameMap;
		this.context = context;
		this.options = options;
	}

	public int getCount() {
		return this.list.size();
	}

	public DiscussionUserEntity getItem(int position) {
		// A position past the end gives null, and getView then returns null.
		return position<list.size() ? list.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionUserEntity entity = getItem(position);
		
		if(entity == null){
			return null;
		}

		String markname = entity.getMarkname();
		String nickname = entity.getNickname();
		String fid = entity.getFid();
		String head = entity.getHeader();
		String hdurl = entity.getHdurl();
		entity.getState();

		ViewHolder holder;

		if (convertView == null || convertView.getTag(R.id.tag_discussion_head) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discussion_head, null);
			holder = new ViewHolder();
			holder.headIV=(ImageView) convertView.findViewById(R.id.discussion_head);
			holder.nameTV=(TextView) convertView.findViewById(R.id.discussion_name);
			holder.iv_frame=(ImageView) convertView.findViewById(R.id.iv_frame);
			convertView.setTag(R.id.tag_discussion_head, holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.tag_discussion_head);
		}

		// Both branches set the frame's visibility because a recycled tile may switch between the
		// add button and a member.
		if(entity.getId() == -1L){ // 添加按钮

			holder.headIV.setImageResource(R.drawable.add_btn);
			holder.iv_frame.setVisibility(View.GONE);
			holder.nameTV.setText(R.string.add);

		}else{

			holder.iv_frame.setImageResource(R.drawable.layer_head_white_btn);
			holder.iv_frame.setVisibility(View.VISIBLE);
			
			// 设置图像
			StringUtils.getIsNotUrl(hdurl, head, holder.headIV, options, imageLoader);

			// 设置名字
			if (nameMap!=null && !TextUtils.isEmpty(nameMap.get(fid))) {
				holder.nameTV.setText(nameMap.get(fid));
			} else if (StringUtils.isNotEmpty(markname)) {
				holder.nameTV.setText(markname);
			} else if (StringUtils.isNotEmpty(nickname)) {
				holder.nameTV.setText(nickname);
			} else {
				holder.nameTV.setText(fid);
			}

		}
		return convertView;
	}


	private static class ViewHolder {
		private ImageView headIV;
		private TextView nameTV;
		private ImageView iv_frame;
	}

	public List<DiscussionUserEntity> getList() {
		return list;
	}

	/**
	 * Only replaces the reference; notifyDataSetChanged is needed to redraw.
	 */
	public void setList(List<DiscussionUserEntity> list) {
		this.list = list;
	}
}
