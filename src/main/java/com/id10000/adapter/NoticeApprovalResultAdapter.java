/*
 * Renders read-only rows for NoticeApprovalResultActivity, one per friend-add entry, with the
 * company name, the apply or refuse text, and a status label. There are no buttons or click
 * handlers. Unlike the other two adapters, an empty list gives zero rows and no placeholder.
 */
package com.id10000.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.NoticeApprovalResultActivity;

import java.util.List;

public class NoticeApprovalResultAdapter extends BaseAdapter {
	
	private List<FriendAddEntity> list;
	private NoticeApprovalResultActivity activity;
	
	public NoticeApprovalResultAdapter(List<FriendAddEntity> list, NoticeApprovalResultActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The list must not be null, and an empty list leaves the list view blank.
		return list.size();
	}

	@Override
	public FriendAddEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NoticeViewHolder holder = null;
		final FriendAddEntity friendAddEntity = getItem(position);
		if (friendAddEntity == null) {
			// This is reached only for a position past the list end, which getCount never reports.
			return null;
		} else {
			final String applytext = friendAddEntity.getApplytext();
			final String refusetext = friendAddEntity.getRefusetext();
			final String state = friendAddEntity.getState();
			final String coname = friendAddEntity.getConame();

			if (view != null && view.getTag(R.id.tag_notice) != null) {
				holder = (NoticeViewHolder) view.getTag(R.id.tag_notice);
			} else {
				view = LayoutInflater.from(activity).inflate(
						R.layout.item_notice_approvalresult, null);
				holder = new NoticeViewHolder();
				
				holder.msg_friend = (TextView) view.findViewById(R.id.msg_friend);
				holder.msg_content = (TextView) view.findViewById(R.id.msg_content);
				holder.approvalTV = (TextView) view.findViewById(R.id.approvalTV);
				view.setTag(R.id.tag_notice, holder);
			}
			
			// An empty coname clears the text explicitly, so a recycled row does not keep the
			// previous company name.
			if (StringUtils.isNotEmpty(coname)) {
				holder.msg_friend.setText(coname);
			} else {
				holder.msg_friend.setText("");
			}
			
			// Only states "1" and "2" write msg_content and approvalTV. Any other state leaves
			// both views as the inflated layout or the reused row left them.
			if (state.equals("1")) {
				holder.msg_content.setText("验证：" + (applytext == null ? "" : applytext));
				holder.approvalTV.setText("已同意");
			} else if (state.equals("2")) {
				holder.msg_content.setText("理由：" + (refusetext == null ? "" : refusetext));
				holder.approvalTV.setText("已拒绝");
			} 
		}
		return view;
	}

	private static class NoticeViewHolder {
		private TextView msg_friend;
		private TextView msg_content;
		private TextView approvalTV;
	}

	public List<FriendAddEntity> getList() {
		return list;
	}

	public void setList(List<FriendAddEntity> list) {
		this.list = list;
	}


}
