/*
 * Turns a list of friend-add requests into rows for NoticeApprovalActivity, and shows a full-size
 * placeholder row when the list is empty. The placeholder is picked by isNullView: 1 means empty
 * content, 2 means load failure, and any other value means preloading. Each real row is bound
 * through a cached view holder. The row shows an avatar, a display name, the apply or refuse text,
 * and either agree/reject buttons or a fixed status label chosen by the entry's state. Agree and
 * reject open separate screens with request code 1, and tapping the row looks the sender up in the
 * local FinalDb friend table to open either a chat or a profile.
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
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.NoticeAgreeActivity;
import com.id10000.ui.NoticeApprovalActivity;
import com.id10000.ui.NoticeRejectActivity;
import com.id10000.ui.SendMsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticeApprovalAdapter extends BaseAdapter {
    /**
     * Used only by the row tap handler to search the local friend table.
     */
    private FinalDb db;

    private List<FriendAddEntity> list;
    private NoticeApprovalActivity activity;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The owning activity writes this field directly; it is read only when the list is empty and
     * the single placeholder row is drawn.
     */
    public int isNullView = 0;

    public NoticeApprovalAdapter(List<FriendAddEntity> list,
                                 NoticeApprovalActivity activity, DisplayImageOptions options, FinalDb db) {
        this.list = list;
        this.activity = activity;
        this.options = options;
        this.db = db;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder can be shown; for example, 0
        // entries gives 1 and 3 entries gives 3. The list must not be null.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public FriendAddEntity getItem(int position) {
        // Any position past the end returns null, which is how getView recognises the placeholder
        // at position 0 of an empty list.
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
            if (isNullView == 1) {
                // Placeholder views are inflated fresh on every call and never tagged with a
                // holder, and MATCH_PARENT in both directions makes the message fill the list
                // area.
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
            final String hdurl = friendAddEntity.getHdurl();
            final String head = friendAddEntity.getHeader();
            final String markname = friendAddEntity.getMarkname();
            final long id = friendAddEntity.getId();
            final String nickname = friendAddEntity.getNickname();
            final String fid = friendAddEntity.getFid();
            final String applytext = friendAddEntity.getApplytext();
            final String refusetext = friendAddEntity.getRefusetext();
            final String state = friendAddEntity.getState();

            // A recycled view is reused only if it carries a holder under tag_notice; a recycled
            // placeholder has none, so a real row layout is inflated in its place.
            if (view != null && view.getTag(R.id.tag_notice) != null) {
                holder = (NoticeViewHolder) view.getTag(R.id.tag_notice);
            } else {
                view = LayoutInflater.from(activity).inflate(
                        R.layout.item_notice_approval, null);
                holder = new NoticeViewHolder();

                holder.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
                holder.headImage = (ImageView) view.findViewById(R.id.headImage);
                holder.msg_friend = (TextView) view.findViewById(R.id.msg_friend);
                holder.msg_content = (TextView) view.findViewById(R.id.msg_content);
                holder.agreeBT = (Button) view.findViewById(R.id.agreeBT);
                holder.rejectBT = (Button) view.findViewById(R.id.rejectBT);
                holder.approvalTV = (TextView) view.findViewById(R.id.approvalTV);
                view.setTag(R.id.tag_notice, holder);
            }

            // Both hdurl and header go to StringUtils.getIsNotUrl together with the shared loader
            // and options, and that method decides how headImage is filled.
            StringUtils.getIsNotUrl(hdurl, head, holder.headImage, options,
                    imageLoader);

            // The name falls back from markname to nickname to fid; for example, an empty markname
            // with nickname "Li" shows "Li".
            if (StringUtils.isNotEmpty(markname)) {
                holder.msg_friend.setText(markname);
            } else {
                if (StringUtils.isNotEmpty(nickname)) {
                    holder.msg_friend.setText(nickname);
                } else {
                    holder.msg_friend.setText(fid);
                }
            }

            // state must be non-null here because equals is called on it. Every branch sets all
            // three visibilities, because a recycled row may still show the buttons or label of
            // the entry it displayed before. States "1", "2" and "4" show a fixed label, and any
            // other state counts as pending and shows both buttons.
            if (state.equals("1")) {
                // A null applytext becomes an empty string after the prefix rather than the text
                // "null".
                holder.msg_content.setText("验证：" + (applytext == null ? "" : applytext));
                holder.agreeBT.setVisibility(View.GONE);
                holder.rejectBT.setVisibility(View.GONE);
                holder.approvalTV.setVisibility(View.VISIBLE);
                holder.approvalTV.setText("已同意");
            } else if (state.equals("2")) {
                holder.msg_content.setText("拒绝：" + (refusetext == null ? "" : refusetext));
                holder.agreeBT.setVisibility(View.GONE);
                holder.rejectBT.setVisibility(View.GONE);
                holder.approvalTV.setVisibility(View.VISIBLE);
                holder.approvalTV.setText("已拒绝");
            } else if (state.equals("4")) {
                // State "4" shows the refuse text with no prefix.
                holder.msg_content.setText(refusetext == null ? "" : refusetext);
                holder.agreeBT.setVisibility(View.GONE);
                holder.rejectBT.setVisibility(View.GONE);
                holder.approvalTV.setVisibility(View.VISIBLE);
                holder.approvalTV.setText("已加入其他企业");
            } else {
                holder.agreeBT.setVisibility(View.VISIBLE);
                holder.rejectBT.setVisibility(View.VISIBLE);
                holder.approvalTV.setVisibility(View.GONE);
                // Pending rows show applytext as it is, with no prefix and no null substitution.
                holder.msg_content.setText(applytext);
            }

            // Listeners are reattached on every bind so they capture this entry's values, not
            // those of the entry the recycled view showed before.
            holder.agreeBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, NoticeAgreeActivity.class);
                    // Agree and reject send the same extras (id, fid, nickname, coid and a string
                    // resource id as leftText) and the same request code 1. The activity's result
                    // callback therefore cannot tell them apart by request code alone.
                    intent.putExtra("id", id);
                    intent.putExtra("fid", fid);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("coid", friendAddEntity.getCoid());
                    intent.setClass(activity, NoticeAgreeActivity.class);
                    intent.putExtra("leftText", R.string.new_colleague);
                    activity.startActivityForResult(intent, 1);
                }
            });

            holder.rejectBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, NoticeRejectActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("fid", fid);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("coid", friendAddEntity.getCoid());
                    intent.putExtra("leftText", R.string.new_colleague);
                    activity.startActivityForResult(intent, 1);
                }
            });

            holder.ll_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The where clause matches the current uid, this request's fid with single
                    // quotes doubled (O'Neil becomes O''Neil), and friend types 1 to 3.
                    // String.valueOf turns a null fid into the text "null".
                    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + String.valueOf(friendAddEntity.getFid()).replace("'", "''") + "' and type in ('1','2','3')");//根据此信息查找好友
                    Intent intent;
                    // When a friend row is found, the first match opens a chat screen and the
                    // notice activity finishes. Otherwise a FriendEntity is built from the request
                    // data and opens a profile screen, and the notice activity stays open.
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
                        FriendEntity fEntity = new FriendEntity();
                        fEntity.setUid(StringUtils.getUid());
                        fEntity.setFid(friendAddEntity.getFid());
                        fEntity.setMarkname(friendAddEntity.getMarkname());
                        fEntity.setNickname(friendAddEntity.getNickname());
                        fEntity.setHdurl(friendAddEntity.getHdurl());
                        fEntity.setHeader(friendAddEntity.getHeader());
                        intent = new Intent();
                        intent.setClass(activity, MyinfoActivity.class);
                        // FriendEntity travels as an Intent extra, so it must be Serializable or
                        // Parcelable for this call to compile.
                        intent.putExtra("fEntity", fEntity);
                        activity.startActivity(intent);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Holds the seven child views of item_notice_approval so rebinding skips findViewById.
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
        // Only the reference is swapped; getCount and getView read the new list on their next
        // call, so it must not be null.
        this.list = list;
    }
}
