/*
 * Lists group invitations for NoticeDiscussionActivity, using the same single placeholder row as
 * the approval adapter, picked by isNullView. Each real row shows an avatar, a display name, a
 * fixed prefix followed by disName, and either agree/reject buttons or a status label chosen by
 * decide. The buttons open no screen; they call DiscussionHttp.setDiscInvite with 1 or 2, the
 * entry id and the activity. Tapping the row does the same local friend lookup as the approval
 * adapter, keyed by invited_uid.
 */
package com.id10000.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.DiscInviteEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.NoticeDiscussionActivity;
import com.id10000.ui.SendMsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticeDiscussionAdapter extends BaseAdapter {
	/**
	 * Read only by the row tap handler.
	 */
	private FinalDb db;
	private List<DiscInviteEntity> list;
	private NoticeDiscussionActivity activity;
	private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Written by the owning activity; 1 shows empty content, 2 shows load failure, and any other
     * value shows preloading.
     */
    public int isNullView = 0;

    public NoticeDiscussionAdapter(List<DiscInviteEntity> list,
                                   NoticeDiscussionActivity activity, DisplayImageOptions options, FinalDb db) {
        this.list = list;
        this.activity = activity;
        this.options = options;
        this.db =db;
    }

    @Override
    public int getCount() {
        // An empty list reports one row for the placeholder; 0 entries gives 1 and 2 entries gives
        // 2.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public DiscInviteEntity getItem(int position) {
        // Past the end this returns null, which signals the placeholder row.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	NoticeViewHolder holder=null;
        final DiscInviteEntity entity = getItem(position);
        if (entity == null) {
            if (isNullView == 1) {
                // Placeholder views are inflated fresh and untagged, so the holder check below
                // never reuses one for a real row.
                view = LayoutInflater.from(activity).inflate(
                        R.layout.ptrlistview_nullcontent, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else if (isNullView == 2) {
                view = LayoutInflater.from(activity).inflate(
                        R.layout.ptrlistview_failloading, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                view = LayoutInflater.from(activity).inflate(
                        R.layout.ptrlistview_preloading, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
        } else {
        	final String hdurl = entity.getHdurl();
			final String head = entity.getHeader();
			final String markname = entity.getMarkname();
			final String nickname = entity.getNickname();
			// invited_uid serves as fid both for the name fallback and for the friend lookup.
			final String fid = entity.getInvited_uid();
			final String decide = entity.getDecide();
			final String disName = entity.getDisName();

            // The holder is stored under the R.id.item_notice_discussion key, which is what this
            // check looks for.
            if (view != null && view.getTag(R.id.item_notice_discussion) != null) {
            	holder = (NoticeViewHolder) view.getTag(R.id.item_notice_discussion);
            } else {
            	view = LayoutInflater.from(activity).inflate(
                        R.layout.item_notice_discussion, null);
            	holder = new NoticeViewHolder();

            	holder.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
            	holder.headImage = (ImageView) view .findViewById(R.id.headImage);
    			holder.msg_friend = (TextView) view .findViewById(R.id.msg_friend);
    			holder.msg_content = (TextView) view .findViewById(R.id.msg_content);
				holder.agreeBT = (Button) view.findViewById(R.id.agreeBT);
				holder.rejectBT = (Button) view.findViewById(R.id.rejectBT);
				holder.approvalTV = (TextView) view.findViewById(R.id.approvalTV);
		        view.setTag(R.id.item_notice_discussion,holder);
            }

            StringUtils.getIsNotUrl(hdurl, head, holder.headImage, options,
                    imageLoader);

            // The name falls back from markname to nickname to invited_uid.
            if (StringUtils.isNotEmpty(markname)) {
                holder.msg_friend.setText(markname);
            } else {
                if (StringUtils.isNotEmpty(nickname)) {
                    holder.msg_friend.setText(nickname);
                } else {
                	holder.msg_friend.setText(fid);
                }
            }
            // decide must be non-null because equals is called on it. Each branch sets all three
            // visibilities so a recycled row does not keep a previous entry's buttons or label,
            // and any value other than "1" or "2" shows both buttons.
            if (decide.equals("1")) {
                holder.agreeBT.setVisibility(View.GONE);
				holder.rejectBT.setVisibility(View.GONE);
				holder.approvalTV.setVisibility(View.VISIBLE);
				holder.approvalTV.setText("已同意");
			} else if (decide.equals("2")) {
				holder.agreeBT.setVisibility(View.GONE);
				holder.rejectBT.setVisibility(View.GONE);
				holder.approvalTV.setVisibility(View.VISIBLE);
				holder.approvalTV.setText("已拒绝");
			} else {
				holder.agreeBT.setVisibility(View.VISIBLE);
				holder.rejectBT.setVisibility(View.VISIBLE);
				holder.approvalTV.setVisibility(View.GONE);
			}
			// This text is set for every decide value; a null disName prints as "null" through
			// string concatenation.
			holder.msg_content.setText("申请加入群组 "+disName);

            holder.agreeBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the current uid, decision 1 and the entry id, and hands over the
					// activity. The adapter does not change the entry, so the row keeps its
					// buttons until decide changes and the list is redrawn.
					DiscussionHttp.getInstance().setDiscInvite(StringUtils.getUid(), 1, entity.getId(), activity);
				}
			});

			holder.rejectBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same call as agree, but with decision 2.
					DiscussionHttp.getInstance().setDiscInvite(StringUtils.getUid(), 2, entity.getId(), activity);
				}
			});
			
			holder.ll_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clause matches the current uid, invited_uid with single quotes doubled,
					// and friend types 1 to 3.
					List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + String.valueOf(entity.getInvited_uid()).replace("'", "''") + "' and type in ('1','2','3')");//根据此信息查找好友
					Intent intent;
					// A friend match opens a chat with that friend and finishes the notice
					// activity.
					if (flist != null && flist.size() > 0) {
						FriendEntity f = flist.get(0);
						intent = new Intent();
						intent.setClass(activity, SendMsgActivity.class);
						intent.putExtra("uid", f.getUid());
						intent.putExtra("fid", f.getFid());
						intent.putExtra("ftype", f.getType());
						intent.putExtra("fname", StringUtils.getUsername(f));
						intent.putExtra("leftText", R.string.notice);
						activity.startActivity(intent);
						activity.finish();
					} else {
						// With no friend match, a FriendEntity built from the invitation's name
						// and avatar fields opens the profile screen, and the notice activity
						// stays open.
						FriendEntity fEntity = new FriendEntity();
						fEntity.setUid(StringUtils.getUid());
						fEntity.setFid(entity.getInvited_uid());
						fEntity.setMarkname(entity.getMarkname());
						fEntity.setNickname(entity.getNickname());
						fEntity.setHdurl(entity.getHdurl());
						fEntity.setHeader(entity.getHeader());
						intent = new Intent();
						intent.setClass(activity, MyinfoActivity.class);
						intent.putExtra("fEntity", fEntity);
						activity.startActivity(intent);
					}
				}
			});
        }
        return view;
    }
    
    /**
     * Caches the seven child views of item_notice_discussion for reuse across binds.
     */
    private static class NoticeViewHolder{
    	private LinearLayout ll_view;
    	private ImageView headImage;
		private TextView msg_friend;
		private TextView msg_content;
		private Button agreeBT;
		private Button rejectBT;
		private TextView approvalTV;
    }

	public List<DiscInviteEntity> getList() {
		return list;
	}

	public void setList(List<DiscInviteEntity> list) {
		// The new list is read on the next getCount and getView calls and must not be null.
		this.list = list;
	}
    
}
