/*
 * Lists MsgViewEntity rows for FriendRedirectActivity, each with a head image, a name and a
 * checkbox. Unless the activity's wallet flag is set, a row's checkbox is ticked when any entry in
 * the activity's selectList has the same fid; in wallet mode the checkbox is hidden. Head images
 * are loaded through StringUtils.getIsNotUrl with the DisplayImageOptions supplied by the caller.
 */
package com.id10000.adapter.redirect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private FriendRedirectActivity activity;
	private List<MsgViewEntity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	public NoticeListAdapter(List<MsgViewEntity> list, FriendRedirectActivity activity, DisplayImageOptions options) {
		this.list = list;
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		// Unlike the friend adapters, an empty list yields no placeholder row, so the list is
		// simply empty.
		return list.size();
	}

	@Override
	public MsgViewEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgViewEntity entity = getItem(position);
		if (entity == null) {
			return null;
		} else {
			String hurl = entity.getHdurl();
			String head = entity.getHead();
			String name = entity.getName();
			ViewHolder holder = null;
			// A holder is reused only from a view tagged with tag_redirect_friend. Any other
			// convertView is replaced by a freshly inflated item_friend_redirect_friend layout.
			if (convertView != null && convertView.getTag(R.id.tag_redirect_friend) != null) {
				holder = (ViewHolder) convertView.getTag(R.id.tag_redirect_friend);
			} else {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_redirect_friend, null);
				holder = new ViewHolder();
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
				holder.friendname = (TextView) convertView.findViewById(R.id.friendname);
				convertView.setTag(R.id.tag_redirect_friend, holder);
			}
			if (!activity.wallet) {
				boolean isSelect = false;
				// Selection is matched on fid alone; the entity type is not compared here.
				for (FriendEntity optionEntity : activity.selectList) {
					if (optionEntity.getFid().equals(entity.getFid())) {
						isSelect = true;
						break;
					}
				}
				// Both states are set explicitly because a recycled checkbox would otherwise keep
				// the previous row's check.
				if (isSelect) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			}else {
				holder.checkbox.setVisibility(View.GONE);
			}

			StringUtils.getIsNotUrl(hurl, head, holder.headImage, options, imageLoader);
			holder.friendname.setText(name);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView headImage;
		private TextView friendname;
		private CheckBox checkbox;
	}

}
