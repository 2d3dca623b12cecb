/*
 * Feeds friend-add requests into a ListView, one row per FriendAddEntity, or a single full-size
 * placeholder row when the list is empty. The owning activity picks the placeholder with
 * setIsNullView and swaps data with setList. Neither setter refreshes the list, so
 * notifyDataSetChanged is still needed after them. Each request row shows an avatar, a name and
 * either agree/reject buttons or a status label chosen by the apply code. The buttons open the
 * agree or reject screen through startActivityForResult on the owning activity.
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
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.NoticeFriendAgreeActivity;
import com.id10000.ui.NoticeFriendApprovalActivity;
import com.id10000.ui.NoticeFriendRejectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticeFriendApprovalAdapter extends BaseAdapter {
  private List<FriendAddEntity> list;
  private NoticeFriendApprovalActivity activity;
  private ImageLoader imageLoader = ImageLoader.getInstance();
  private DisplayImageOptions options;
  /**
   * Chooses the placeholder layout for an empty list: 1 shows the empty-content layout, 2 the
   * load-failure layout, and any other value, including the initial 0, the preloading layout.
   */
  private int isNullView = 0;

  public NoticeFriendApprovalAdapter(List<FriendAddEntity> list, NoticeFriendApprovalActivity activity, DisplayImageOptions options) {
    this.list = list;
    this.activity = activity;
    this.options = options;
  }

  @Override
  public int getCount() {
    // An empty list still reports one row so getView can draw the placeholder; 0 items gives a
    // count of 1, while 3 items gives 3.
    return list.size() == 0 ? 1 : list.size();
  }

  public FriendAddEntity getItem(int position) {
    // Returns null at or past the end, which is how getView recognises the placeholder row at
    // position 0 of an empty list.
    return position < list.size() ? list.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final FriendAddEntity friendAddEntity = getItem(position);
    // Placeholder layouts are inflated fresh on each call and get no tag_notice tag, so if one is
    // later recycled for a real row, the tag check below forces a new row layout.
    if (friendAddEntity == null) {
      if (isNullView == 1) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
        // Both dimensions are MATCH_PARENT so the single placeholder row fills the list.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
      } else if (isNullView == 2) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
      } else {
        convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_preloading, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
      }
    } else {
      final String hdurl = friendAddEntity.getHdurl();
      final String head = friendAddEntity.getHeader();
      final String nickname = friendAddEntity.getNickname();
      final String answer = friendAddEntity.getAnswer();
      final int apply = friendAddEntity.getApply();
      final String reason = friendAddEntity.getReason();
      NoticeViewHolder viewHolder;
      // Only views carrying a NoticeViewHolder under tag_notice are reused; a null convertView or
      // a recycled placeholder gets a freshly inflated row and holder.
      if (convertView == null || convertView.getTag(R.id.tag_notice) == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_notice_approval, null);
        viewHolder = new NoticeViewHolder();
        viewHolder.ll_view = (LinearLayout) convertView.findViewById(R.id.ll_view);
        viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
        viewHolder.msg_friend = (TextView) convertView.findViewById(R.id.msg_friend);
        viewHolder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
        viewHolder.agreeBT = (Button) convertView.findViewById(R.id.agreeBT);
        viewHolder.rejectBT = (Button) convertView.findViewById(R.id.rejectBT);
        viewHolder.approvalTV = (TextView) convertView.findViewById(R.id.approvalTV);
        convertView.setTag(R.id.tag_notice, viewHolder);
      } else {
        viewHolder = (NoticeViewHolder) convertView.getTag(R.id.tag_notice);
      }
      StringUtils.getIsNotUrl(hdurl, head, viewHolder.headImage, options, imageLoader);
      // Falls back to the uid when the nickname is empty, so a missing nickname does not leave the
      // name line showing the previous row's text.
      if (StringUtils.isNotEmpty(nickname)) {
        viewHolder.msg_friend.setText(nickname);
      } else {
        viewHolder.msg_friend.setText(friendAddEntity.getUid());
      }
      // Only apply 0 shows both buttons and hides the status label; states 1 to 3 hide the buttons
      // and show a fixed label instead. Each branch sets the content text and all three
      // visibilities because the view may be recycled from a row in another state.
      if (apply == 0) {
        viewHolder.agreeBT.setVisibility(View.VISIBLE);
        viewHolder.approvalTV.setVisibility(View.GONE);
        viewHolder.msg_content.setText(answer);
        viewHolder.rejectBT.setVisibility(View.VISIBLE);
      } else if (apply == 1) {
        viewHolder.msg_content.setText(answer);
        viewHolder.agreeBT.setVisibility(View.GONE);
        viewHolder.rejectBT.setVisibility(View.GONE);
        viewHolder.approvalTV.setVisibility(View.VISIBLE);
        viewHolder.approvalTV.setText("已同意");
      } else if (apply == 2) {
        // State 2 shows the stored reason instead of the answer text used by the other states.
        viewHolder.msg_content.setText(reason);
        viewHolder.agreeBT.setVisibility(View.GONE);
        viewHolder.rejectBT.setVisibility(View.GONE);
        viewHolder.approvalTV.setVisibility(View.VISIBLE);
        viewHolder.approvalTV.setText("已拒绝");
      } else if (apply == 3) {
        viewHolder.msg_content.setText(answer);
        viewHolder.agreeBT.setVisibility(View.GONE);
        viewHolder.rejectBT.setVisibility(View.GONE);
        viewHolder.approvalTV.setVisibility(View.VISIBLE);
        viewHolder.approvalTV.setText("忽略");
      }
      // Listeners are replaced on every bind so they capture this row's entity and nickname, not
      // those of the row a recycled view showed before.
      viewHolder.agreeBT.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.setClass(activity, NoticeFriendAgreeActivity.class);
          intent.putExtra("fid", friendAddEntity.getUid());
          // The raw nickname is passed, so it can be empty even when the row displayed the uid.
          intent.putExtra("nickname", nickname);
          intent.putExtra("fgid", friendAddEntity.getGid());
          intent.putExtra("fmarkname", friendAddEntity.getMarkname());
          intent.putExtra("leftText", R.string.new_friend);
          // Request code 1 is shared with the reject path, so the activity's result handling
          // receives both screens under the same code.
          activity.startActivityForResult(intent, 1);
        }
      });
      viewHolder.rejectBT.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.setClass(activity, NoticeFriendRejectActivity.class);
          intent.putExtra("fid", friendAddEntity.getUid());
          intent.putExtra("leftText", R.string.new_friend);
          activity.startActivityForResult(intent, 1);
        }
      });
    }
    return convertView;
  }

  /**
   * Caches the child views of one request row so a recycled view is rebound without repeated
   * findViewById lookups.
   */
  private static class NoticeViewHolder {
    private LinearLayout ll_view;
    private ImageView headImage;
    private TextView msg_friend;
    private TextView msg_content;
    private Button agreeBT;
    private Button rejectBT;
    private TextView approvalTV;
  }

  public List<FriendAddEntity> getList() {
    return list;
  }

  public void setList(List<FriendAddEntity> list) {
    this.list = list;
  }

  public int getIsNullView() {
    return isNullView;
  }

  public void setIsNullView(int isNullView) {
    this.isNullView = isNullView;
  }

}
