/*
 * Binds customer-message conversations to list rows showing a head icon, a status overlay, the
 * contact name and an unread badge. A recycled view is reused when it carries a holder, and every
 * branch sets each view's state, so a recycled row keeps nothing from its previous entry. The
 * entry list can be read through getList and swapped through setList.
 */
package com.id10000.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.customer.CustomerMsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgCustomerNoticeAdapter extends BaseAdapter {

	private List<CustomerMsgEntity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CustomerMsgActivity activity;

	public MsgCustomerNoticeAdapter(List<CustomerMsgEntity> list,
			CustomerMsgActivity activity, DisplayImageOptions options) {
		this.list = list;
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomerMsgEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the list end gives null, and getView then returns no view for it.
		CustomerMsgEntity eEntity = getItem(position);
		if (eEntity == null) {
			return null;
		} else {
			String name = eEntity.getName();
			int unviewMsgCount = eEntity.getUnviewmsgcount();
			String isonline = eEntity.getState();
			String type = eEntity.getType();
			String platform = eEntity.getPlatform();
			NoticeViewHolder noticeViewHolder;
			// Reuses convertView only when it carries a holder under R.id.item_noticelist_head;
			// any other view is replaced by a fresh inflation.
			if (convertView == null
					|| convertView.getTag(R.id.item_noticelist_head) == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_noticelist_head, null);
				noticeViewHolder = new NoticeViewHolder();
				noticeViewHolder.headImage = (ImageView) convertView
						.findViewById(R.id.headImage);
				noticeViewHolder.layerImage = (ImageView) convertView
						.findViewById(R.id.layerImage);
				noticeViewHolder.notice_tip = (TextView) convertView
						.findViewById(R.id.notice_tip);
				noticeViewHolder.notice_friend_name = (TextView) convertView
						.findViewById(R.id.notice_friend_name);
				convertView.setTag(R.id.item_noticelist_head, noticeViewHolder);
			} else {
				noticeViewHolder = (NoticeViewHolder) convertView
						.getTag(R.id.item_noticelist_head);
			}
			// The off overlay needs a non-empty state, a type of "1", "2" or "3", and a state of
			// "6" or "7"; every other case gets the normal overlay. Example: type "2" with state
			// "7" is off, while type "4" with state "7" is not.
			if (StringUtils.isNotEmpty(isonline)
					&& ("1".equals(type) || "2".equals(type) || "3"
							.equals(type))) {
				if ("6".equals(isonline) || "7".equals(isonline)) {
					noticeViewHolder.layerImage
							.setBackgroundResource(R.drawable.layer_head_msgnotice_off_btn);
				} else {
					noticeViewHolder.layerImage
							.setBackgroundResource(R.drawable.layer_head_msgnotice_btn);
				}
			} else {
				noticeViewHolder.layerImage
						.setBackgroundResource(R.drawable.layer_head_msgnotice_btn);
			}

			// Platform "3" picks the weixin head drawable; null or any other platform gets the
			// customer drawable.
			if (platform != null && platform.equals("3")) {
				noticeViewHolder.headImage
						.setImageResource(R.drawable.weixin_head_btn);
			} else {
				noticeViewHolder.headImage
						.setImageResource(R.drawable.customer_iv_click);
			}
			noticeViewHolder.notice_friend_name.setText(name);
			// The badge hides at zero or below, shows the count from 1 to 99, and caps at "99+",
			// so 150 unread shows "99+".
			if (unviewMsgCount > 0) {
				noticeViewHolder.notice_tip.setVisibility(View.VISIBLE);
				if (unviewMsgCount > 99) {
					noticeViewHolder.notice_tip.setText("99+");
				} else {
					noticeViewHolder.notice_tip.setText("" + unviewMsgCount);
				}
			} else {
				noticeViewHolder.notice_tip.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Views of one item_noticelist_head row, kept on the row tag so lookups run once per
	 * inflation.
	 */
	private static class NoticeViewHolder {
		private ImageView headImage;
		private ImageView layerImage;
		private TextView notice_tip;
		private TextView notice_friend_name;
	}

	/**
	 * Returns the held list itself, so the caller's changes to it reach the adapter.
	 */
	public List<CustomerMsgEntity> getList() {
		return list;
	}

	/**
	 * Replaces only the reference; getCount and getView read the new list, and shown rows change
	 * once notifyDataSetChanged is called.
	 */
	public void setList(List<CustomerMsgEntity> list) {
		this.list = list;
	}

}
